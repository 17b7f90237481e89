package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.assaabloy.mobilekeys.api.ble.BleScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan callback starts the BLE scan service (ScanForegroundService is BleScanService). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCallbackTest {

    @Test
    public void invokingTheCallbackStartsTheScanService() {
        Application app = RuntimeEnvironment.getApplication();

        new ConnectionCallback(app).invoke();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), started.getComponent().getClassName());
    }
}
