package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key migration job ({@code KeyMigrator}) over the SDK's own migration steps. */
@RunWith(RobolectricTestRunner.class)
public class KeyMigrationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ErrorConstants> reports = new ArrayList<>();
    private final SessionListener listener = new SessionListener() {
        @Override public void onStatus(String keyId, int keyType) { }
        @Override public void onEvent(ErrorConstants.ConfigCode code) { }
        @Override public void onResult(ErrorConstants status) { reports.add(status); }
        @Override public void onMessage(String message) { }
        @Override public void onComplete() { }
    };
    private final List<String> outcome = new ArrayList<>();
    private final MobileKeysCallback callback = new MobileKeysCallback() {
        @Override public void handleMobileKeysTransactionCompleted() { outcome.add("completed"); }
        @Override public void handleMobileKeysTransactionFailed(MobileKeysException e) { outcome.add("failed"); }
    };

    @Test
    public void aPhoneWithoutLegacyPreferencesHasNothingToMove() {
        CallResult result = new KeyMigrator(Collections.singletonList(new PreferencesMigrator(context, listener)),
                listener, callback).prepare();
        result.deliver();
        assertTrue(result.isSuccess());
        assertEquals(Collections.singletonList("completed"), outcome);
        assertTrue(reports.isEmpty());
    }
}
