package app.keystore;

/**
 * Runs the SDK's jobs: at once, after a delay, or as the one current job while it is not busy.
 */
public interface Scheduler {
	void submitDelayed(Job task);

	void submit(Job task);

	boolean isBusy();

	void startJob(Job job);
}
