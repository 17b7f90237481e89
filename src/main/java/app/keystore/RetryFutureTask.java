/*
 * Runs a callable on a scheduled executor and reschedules itself after each failure, until the
 * callable succeeds or the policy's attempt limit is passed. The delay grows by the policy
 * multiplier after each retry. A non-null final result is handed to a ResultHandler on the same
 * executor, and set completes the future.
 */
package app.keystore;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryFutureTask extends FutureTask<RetryFutureTask.Result2>
{
	private static final Logger          LOG          = LoggerFactory.getLogger(RetryFutureTask.class);
	/**
	 * Used when the call throws: it is unsuccessful and has a null result, so nothing is
	 * dispatched.
	 */
	public static final         Result2 EMPTY_RESULT = new Result2(false, null);

	public static class Result2
	{
		final public boolean    success;
		final public CallResult result;

		public Result2(boolean success, CallResult result)
		{
			this.success = success;
			this.result = result;
		}
	}

	private final Callable<Result2>         callable;
	private final ScheduledExecutorService  executor;
	private final RetryPolicy               policy;
	private       int                       attempts = 0;
	/**
	 * The wait before the next retry, multiplied after each scheduling; for example, initial 100
	 * with multiplier 2 gives 100, 200, 400.
	 */
	private       int                       delay;

	public RetryFutureTask(ScheduledExecutorService executor,
					 Callable<Result2> callable, RetryPolicy policy)
	{
		super(callable);
		this.callable = callable;
		this.executor = executor;
		this.policy = policy;
		delay = policy.initialDelay();
	}

	private void scheduleRetry()
	{
		// The same task object is scheduled again, so attempts and delay carry over between runs.
		executor.schedule(this, delay, policy.timeUnit());
		delay *= policy.multiplier();
	}

	private void dispatch(CallResult result)
	{
		if (result != null)
		{
			executor.execute(new ResultHandler(result));
		}
	}

	@Override
	public void run()
	{
		Result2 res = EMPTY_RESULT;

		try
		{
			res = callable.call();
		}
		catch (Exception call)
		{
			LOG.warn("Call attempt failed", call);
		}

		if (!res.success)
		{
			// Pre-increment: with maxAttempts 3, failures one to three retry and the fourth gives
			// up, so the callable runs at most four times.
			if (++attempts > policy.maxAttempts())
			{
				Integer.valueOf(policy.maxAttempts());
				dispatch(res.result);
				set(res);
			}
			else
			{
				Integer.valueOf(attempts);
				scheduleRetry();
			}
		}
		else
		{
			dispatch(res.result);
			set(res);
		}
	}
}
