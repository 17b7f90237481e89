/*
 * Sends the stored command batch by dispatching a CommandSendTask, either at once when the
 * connection is up or after the connection reports ready through onReady. The time of each
 * dispatch is kept so that resendIfStale skips sends made less than five seconds ago, while resend
 * always goes ahead.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSender implements ReadyCallback, MobileKeysCallback  {
    private static final long TIMEOUT_MILLIS = 5_000;
    private static final Logger LOG = LoggerFactory.getLogger(CommandSender.class);
    private final MobileKeysConnection connection;
    private final SecureElementService store;
    private final JobDispatcher scheduler;

    private long lastSentAt = 0L; // Track when last batch was sent

    public CommandSender(final JobDispatcher scheduler,
                         final MobileKeysConnection connection,
                         final SecureElementService store) {
        this.scheduler = scheduler;
        this.connection = connection;
        this.store = store;
    }

    private void sendBatch() {
        try {
            // The time is stamped before dispatch so that a failure can undo it. With lastSentAt
            // back at 0, the next resendIfStale sees the batch as stale and retries.
            lastSentAt = currentTimeMillis();
            scheduler.dispatch(new CommandSendTask(store, this));
        } catch (final Exception e) {
            lastSentAt = 0; // reset on error, so we can retry
        }
    }

    private void sendOrRegister() {
        if (connection.isConnected()) {
            sendBatch();
        } else {
            connection.addReadyCallback(this);
        }
    }

    private boolean isRecentlySent() {
        final long now = currentTimeMillis();
        // Example: a batch sent at 10_000 and checked at 13_000 gives 3_000, so it is still
        // recent. Checked at 15_000, the gap is 5_000, which is not below the limit, so the batch
        // is stale.
        return now - lastSentAt < TIMEOUT_MILLIS;
    }

    @Override
    public void onReady() {
        sendBatch();
        connection.connect();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void resend() {
        sendOrRegister();
    }

    public void resendIfStale() {
        if (!isRecentlySent()) {
            sendOrRegister();
        }
    }

    @Override
    public void handleMobileKeysTransactionCompleted() {
        // intentionally left blank
    }

    @Override
    public void handleMobileKeysTransactionFailed(final MobileKeysException e) {
        // intentionally left blank
    }
}
