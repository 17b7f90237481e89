package app.keystore;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * When run, schedules its task on the service after the delay (milliseconds).
 */
public class ScheduledRetry implements Runnable {
	private final ScheduledExecutorService service;
	private final Runnable task;
	private final long delayMillis;

	public ScheduledRetry(ScheduledExecutorService service, Runnable task, long delayMillis) {
		this.service = service;
		this.task = task;
		this.delayMillis = delayMillis;
	}

	@Override
	public void run() {
		service.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
	}
}
