package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.assaabloy.mobilekeys.api.DeviceEligibility;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device eligibility without the statistics server: the phone's radios decide. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEligibilityTest {

    @Test
    public void offlineEligibilityFollowsThePhonesRadios() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, false);

        DeviceEligibility bleOnly = DeviceEligibilityImpl.createOffline(context);
        assertTrue(bleOnly.bleVerified());
        assertEquals(OpeningType.values().length, bleOnly.verifiedBleOpeningTypes().size());
        assertFalse(bleOnly.nfcVerified());
        assertTrue(bleOnly.supportsTap());
        assertEquals(RssiSensitivity.NORMAL, bleOnly.recommendedRssiSensitivity());

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        DeviceEligibility nfcOnly = DeviceEligibilityImpl.createOffline(context);
        assertFalse(nfcOnly.bleVerified());
        assertTrue(nfcOnly.verifiedBleOpeningTypes().isEmpty());
        assertTrue(nfcOnly.nfcVerified());
        assertTrue(nfcOnly.supportsTap());
        assertFalse(nfcOnly.supportsSeamless());
    }
}
