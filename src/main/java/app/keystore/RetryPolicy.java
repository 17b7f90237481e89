package app.keystore;

import java.util.concurrent.TimeUnit;

/**
 * How {@link RetryFutureTask} repeats a failed call: the first delay and its unit, the factor the
 * delay grows by after each retry, and the number of retries.
 */
public interface RetryPolicy {
    int initialDelay();

    TimeUnit timeUnit();

    int multiplier();

    int maxAttempts();
}
