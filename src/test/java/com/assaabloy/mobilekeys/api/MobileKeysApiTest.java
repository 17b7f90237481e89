package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.keystore.MobileKeysCache;
import app.keystore.ReaderConnectionManager;
import app.keystore.SocketSeosResource;

/** The SDK's object graph as {@code MobileKeysApi.initialize} builds it, and the jobs run from it. */
@RunWith(RobolectricTestRunner.class)
public class MobileKeysApiTest {
    private final MobileKeysApi api = MobileKeysApi.getInstance();

    private static ScanConfiguration scanConfiguration(int lockServiceCode) {
        return new ScanConfiguration.Builder(Collections.singletonList(new ManualOpeningTrigger()), lockServiceCode).build();
    }

    @Before
    public void initialize() {
        api.initialize(RuntimeEnvironment.getApplication(),
                new ApiConfiguration.Builder().setApplicationId("test").setApplicationDescription("test").build(),
                scanConfiguration(1));
    }

    @Test
    public void initializeBuildsTheGraphOnce() {
        assertTrue(api.isInitialized());
        assertTrue(api.getMobileKeys() instanceof MobileKeysCache);
        assertTrue(api.getReaderConnectionController() instanceof ReaderConnectionManager);
        MobileKeys keys = api.getMobileKeys();
        ScanConfiguration first = api.getReaderConnectionController().getScanConfiguration();
        assertNotNull(first);

        api.initialize(RuntimeEnvironment.getApplication(), new ApiConfiguration.Builder().build(), scanConfiguration(2));
        assertSame(keys, api.getMobileKeys());
        assertSame(first, api.getReaderConnectionController().getScanConfiguration());
    }

    @Test
    public void endpointSetupRefusesAMalformedInvitationCode() {
        AtomicReference<MobileKeysException> failure = new AtomicReference<>();
        api.getMobileKeys().endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                fail("set up with a malformed code");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                failure.set(e);
            }
        }, "ABCD-1234");
        assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, failure.get().getErrorCode());
    }

    @Test
    public void theKeyListStopsWhereTheVaultIsLoaded() {
        try {
            api.getMobileKeys().listMobileKeys();
            fail("keys listed without a vault");
        } catch (MobileKeysException e) {
            assertEquals(MobileKeysApiErrorCode.INTERNAL_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void theNetworkReaderStopsAtTheServerClientsHiddenCharset() {
        try {
            api.getReaderConnectionController().openNetworkReader("tcp://localhost:7000");
            fail("network reader opened");
        } catch (LinkageError e) {
            // SessionManager is an HttpApiClient, whose class set-up reads the hidden charset name
        }
    }

    @Test
    public void aReaderAddressWithAPathConnectsToItsHost() throws Exception {
        try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            Uri uri = Uri.parse("tcp://localhost:" + reader.getLocalPort() + "/reader/1");
            new SocketSeosResource(new NetworkParameters(2000, 2000), uri, 64).open();
            reader.accept().close();
        }
    }
}
