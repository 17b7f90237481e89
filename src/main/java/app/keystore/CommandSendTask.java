package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/**
 * One batch send of {@link CommandSender}: the store whose commands are sent and the callback told
 * how it ended.
 */
public class CommandSendTask {
    private final SecureElementService store;
    private final MobileKeysCallback callback;

    public CommandSendTask(SecureElementService store, MobileKeysCallback callback) {
        this.store = store;
        this.callback = callback;
    }
}
