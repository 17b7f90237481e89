package com.assaabloy.mobilekeys.api.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import app.keystore.ApduExchange;
import app.keystore.ErrorSource;
import app.keystore.TimedLock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HCE service as the platform binds it: a reader's APDUs relayed to the vault through {@code ActionHost}. */
@RunWith(RobolectricTestRunner.class)
public class HceServiceTest {
    private final byte[] selectSeos = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()).toBytes();

    /** The service with NFC usable although no key is personalised (the vault is not in the build). */
    public static class UsableHceService extends HceService {
        @Override
        public boolean isNfcUsable() {
            return true;
        }
    }

    @Before
    public void initialize() {
        MobileKeysApi.getInstance().initialize(RuntimeEnvironment.getApplication(),
                new ApiConfiguration.Builder().setApplicationId("test").setApplicationDescription("test").build(),
                new ScanConfiguration.Builder(Collections.singletonList(new ManualOpeningTrigger()), 1).build());
    }

    @Test
    public void aReaderGetsNoAnswerWithoutPersonalisedKeys() {
        HceService service = Robolectric.setupService(HceService.class);
        assertNull(service.processCommandApdu(selectSeos, null));
    }

    @Test
    public void aCommandTheVaultCannotTakeIsAnsweredWithItsStatusAndReported() {
        List<ReaderConnectionInfoType> infos = new ArrayList<>();
        HceConnectionCallback callback = new HceConnectionCallback(RuntimeEnvironment.getApplication());
        callback.registerReceiver(new HceConnectionListener() {
            @Override
            public void onHceSessionOpened() {
            }

            @Override
            public void onHceSessionClosed(int status) {
            }

            @Override
            public void onHceSessionInfo(ReaderConnectionInfoType info) {
                infos.add(info);
            }
        });
        HceService service = Robolectric.setupService(UsableHceService.class);

        assertArrayEquals(StatusWord.UNKNOWN.toBytes(), service.processCommandApdu(selectSeos, null));
        service.onDeactivated(HceService.DEACTIVATION_LINK_LOSS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(ReaderConnectionInfoType.fromStatusWord(StatusWord.UNKNOWN)), infos);
        callback.unregisterReceiver();
    }

    /** The exchange the service relays through is ready while its reader session is open, and opens a new one after closing. */
    @Test
    public void anExchangeIsReadyWhileItsSessionIsOpenAndReopensAfterClosing() throws Exception {
        int[] opened = {0};
        MobileKeys keys = (MobileKeys) Proxy.newProxyInstance(MobileKeys.class.getClassLoader(), new Class<?>[] {MobileKeys.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("openReaderSession")) return null;
                    opened[0]++;
                    boolean[] open = {true};
                    return Proxy.newProxyInstance(ReaderSession.class.getClassLoader(), new Class<?>[] {ReaderSession.class},
                            (session, call, callArgs) -> {
                                if (call.getName().equals("close")) open[0] = false;
                                return call.getReturnType() == boolean.class ? open[0] : null;
                            });
                });
        ApduExchange exchange = new ApduExchange(keys, ErrorSource.HCE);

        exchange.connect();
        assertTrue(exchange.isReady());
        exchange.close();
        exchange.connect();
        assertTrue(exchange.isReady());
        assertEquals(2, opened[0]);
    }

    /** The vault's lock counts the milliseconds the service gives it: another holder waits, and waits out a back-off. */
    @Test
    public void theLockKeepsASecondHolderOutForTheBackOffInMilliseconds() {
        long[] nanos = {0};
        TimedLock lock = new TimedLock(() -> nanos[0]);
        Object first = new Object();
        Object second = new Object();

        assertTrue(lock.acquire(first));
        nanos[0] = 1_000_000L;
        assertFalse(lock.acquire(second));
        assertTrue(lock.releaseAfter(first, 750));
        nanos[0] = 2_000_000L;
        assertFalse(lock.acquire(second));
        nanos[0] = 752_000_000L;
        assertTrue(lock.acquire(second));
    }
}
