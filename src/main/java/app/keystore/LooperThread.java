/*
 * Runs an Android Looper on its own thread and exposes it as a TaskQueue. start blocks until that
 * thread has created the handler, so quit can post to it at once. Quitting happens on the looper
 * thread itself, after previously posted messages.
 */
package app.keystore;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LooperThread extends LooperThreadBase {
	private static final Logger logger = LoggerFactory.getLogger(LooperThread.class);

	private final Thread thread = new Thread(){
		@Override
		public void run() {
			Looper.prepare();
			// The Handler must be created here, after Looper.prepare on this thread, so that
			// posted tasks run on this looper.
			handler = new Handler();

			ready.release();

			Looper.loop();
		}
	};
	private final Semaphore ready;

	public LooperThread(String threadName){
		thread.setName(threadName);
		ready = new Semaphore(0);
	}

	public static final TaskQueue start(String threadName){
		LooperThread queue = new LooperThread(threadName);
		return queue.startAndWait();
	}

	private TaskQueue startAndWait(){
		thread.start();

		// wait until the looper thread has created its handler
		while (handler == null)
			ready.tryAcquire();

		return this;
	}

	public static Logger getLogger(){
		return logger;
	}

	@Override
	public void quit(){
		// Posting rather than quitting directly lets tasks already queued run first.
		handler.post(new QuitTask());
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	private class QuitTask implements Runnable {
		@Override
		public void run() {
			try {
				getLogger();
				handler.getLooper().quit();
			} catch (Exception e) {
			}
		}
	}
}
