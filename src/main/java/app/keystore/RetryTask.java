/*
 * Runnable that retries the target's scan with one attempt fewer: built with 3, it calls
 * scanWithRetry(2).
 */
package app.keystore;

public final class RetryTask implements Runnable {
   public final ReaderConnectionManager target;
   public final int attempts;

   public RetryTask(ReaderConnectionManager target, int attempts) {
      this.target = target;
      this.attempts = attempts;
   }

   @Override
   public final void run() {
      target.scanWithRetry(attempts-1);
   }
}
