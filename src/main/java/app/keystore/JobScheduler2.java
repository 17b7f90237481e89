/*
 * Runs jobs on one named scheduler thread, handing each JobExecution the executor supplied at
 * construction. startJob records its execution as the current one and rejects a new one while it
 * is unfinished. submit and submitDelayed never set the current execution, so isBusy ignores their
 * work.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobScheduler2 implements Scheduler {
	private static final Logger logger = LoggerFactory.getLogger(JobScheduler2.class);

	private final ScheduledExecutorService service =Executors.newSingleThreadScheduledExecutor(task -> {
		return new Thread(task, StringDecoder.decode("", (char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45acb), (char) (RandomSource.nextInt() ^ 0xb86ed7ac)));
	});
	private final Executor executor;

	/**
	 * Written only by startJob and read by isBusy, both under the instance lock, so the busy check
	 * and the replacement happen atomically.
	 */
	private JobExecution currentExecution;


	public JobScheduler2(Executor executor) {
		this.executor = executor;
	}


	@Override
	public void submitDelayed(Job task) {
		task.getClass().getSimpleName();
		// The runner is wrapped in a ScheduledRetry that is given the same single-thread service
		// and a delay from Timing.
		service.execute(new ScheduledRetry(service, new JobRunner(this, task), Timing.delay()));
	}

	@Override
	public synchronized void submit(Job task) {
		task.getClass().getSimpleName();
		service.execute(new JobExecution(task, executor));
	}


	@Override
	public synchronized boolean isBusy() {
		// if there is an ongoing operation
		return (currentExecution != null) && ! currentExecution.isDone();
	}

	@Override
	public synchronized void startJob(final Job job) {
		job.getClass().getSimpleName();
		if (isBusy())
			throw new ApiException(InternalErrorCode.SDK_BUSY);

		currentExecution = new JobExecution(job, executor);
		service.execute(currentExecution);
	}


}
