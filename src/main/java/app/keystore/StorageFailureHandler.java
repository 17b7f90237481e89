/*
 * Job that, when prepared, resets the secure element service and returns an error result for the
 * given callback carrying DATA_STORAGE_DECRYPTION_FAILED.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public class StorageFailureHandler implements Job {
    private final MobileKeysCallback callback;
    private final SecureElementService sessionStore;

    public StorageFailureHandler(MobileKeysCallback callback, SecureElementService sessionStore) {
        this.callback = callback;
        this.sessionStore = sessionStore;
    }

    @Override
    public CallResult prepare() {
        // The reset happens first, so the store is already cleared by the time the error result is
        // returned.
        sessionStore.reset();
        return new ErrorCallResult(callback, new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED));
    }
}
