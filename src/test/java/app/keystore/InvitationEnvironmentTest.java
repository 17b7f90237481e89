package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import org.junit.After;
import org.junit.Test;

/**
 * The rules an endpoint set-up rests on: the invitation code's format, the environment it picks,
 * that environment's URL pointed by the host setting, and the API error code a refused code gets.
 */
public class InvitationEnvironmentTest {

    @After
    public void clearHost() {
        System.clearProperty("selteno.host");
    }

    @Test
    public void invitationCodePicksItsEnvironmentOrIsRefused() throws Exception {
        assertTrue(InvitationCode.validateCodeFormat("6ABC-1234-EFGH-5678"));
        assertFalse(InvitationCode.validateCodeFormat("6abc-1234-EFGH-5678"));
        assertFalse(InvitationCode.validateCodeFormat("6ABC-1234-EFGH"));

        System.setProperty("selteno.host", "localhost:8443");
        Environment environment = InvitationEnvironment.fromInvitationCode("6ABC-1234-EFGH-5678");
        assertEquals(6, environment.code());
        assertTrue(environment.url(), environment.url().startsWith("https://localhost:8443"));
        assertEquals("localhost", environment.host());
        assertEquals(Environment.PROD, InvitationEnvironment.fromInvitationCode("0ABC-1234-EFGH-5678"));

        for (String code : new String[] {"4ABC-1234-EFGH-5678", "9ABC-1234-EFGH-5678", "ZABC-1234-EFGH-5678"}) {
            try {
                InvitationEnvironment.fromInvitationCode(code);
                fail(code);
            } catch (ApiException e) {
                assertEquals(MobileKeysApiErrorCode.INVALID_INVITATION_CODE, e.toMobileKeysException().getErrorCode());
            }
        }
    }
}
