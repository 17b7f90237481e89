package app.keystore;

/**
 * Submits a job to its scheduler when run (after a delay, see {@link ScheduledRetry}).
 */
public class JobRunner implements Runnable {
	private final Scheduler scheduler;
	private final Job job;

	public JobRunner(Scheduler scheduler, Job job) {
		this.scheduler = scheduler;
		this.job = job;
	}

	@Override
	public void run() {
		scheduler.submit(job);
	}
}
