package com.selteno.utils;

import static org.junit.Assert.assertTrue;

import androidx.work.impl.WorkManagerImpl;

import com.alraria.mobilesdk.api.AlrariaMobileSdk;
import com.selteno.AppTestSupport;
import com.alraria.mobilesdk.config.ApiProvider;
import com.assaabloy.mobilekeys.api.MobileKeysApi;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreStandIn;

/** The app's beat check starts the lock SDK, whose start now gets past the mobile keys. */
@RunWith(RobolectricTestRunner.class)
public class BeatCheckTest {

    private static Object field(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (value != null) field.set(owner, value);
        return field.get(owner);
    }

    @Test
    public void beatCheckStartsTheLockSdkPastTheMobileKeys() throws Exception {
        AndroidKeyStoreStandIn.install();
        // The lock SDK is one per process: an earlier test of this JVM may have started it.
        GlobalContext.INSTANCE.stopKoin();
        field(AlrariaMobileSdk.INSTANCE.instance(), ApiProvider.class, "isInitialized", false);
        // ... and WorkManager, whose Koin factory the SDK's start sets up, is one per JVM too.
        Field workManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        workManager.setAccessible(true);
        workManager.set(null, null);
        WorkManagerImpl.setDelegate(null);

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.startBeatCheck("ABCD-EFGH-IJKL-MNOP");

        assertTrue(MobileKeysApi.getInstance().isInitialized());
        assertTrue((Boolean) field(AlrariaMobileSdk.INSTANCE.instance(), ApiProvider.class, "isInitialized", null));
        assertTrue((Boolean) field(app, MyApplication.class, "beatStarted", null));

        // The activation that the beat check starts calls the mobile keys on the main thread and
        // reports its result (here a failure: the vault that holds the endpoint is not in the build).
        Field activating = MyApplication.class.getDeclaredField("activating");
        activating.setAccessible(true);
        AppTestSupport.waitUntil(() -> {
            try {
                return !activating.getBoolean(app);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
