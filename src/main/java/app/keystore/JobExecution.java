package app.keystore;

import java.util.concurrent.Executor;

/**
 * One run of a {@link Job}: prepares it, then hands its result to the executor. Done once the job
 * has been prepared.
 */
public class JobExecution implements Runnable {
	private final Job job;
	private final Executor executor;
	private volatile boolean done;

	public JobExecution(Job job, Executor executor) {
		this.job = job;
		this.executor = executor;
	}

	@Override
	public void run() {
		CallResult result;
		try {
			result = job.prepare();
		} finally {
			done = true;
		}
		if (result != null) {
			executor.execute(new ResultHandler(result));
		}
	}

	public boolean isDone() {
		return done;
	}
}
