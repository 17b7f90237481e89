/*
 * Adds extra TSM environments with fixed numeric codes alongside the library's PROD and
 * INTEGRATION ones, and resolves an environment from an invitation code, a numeric code or a
 * display name. Lookups scan ALL_ENVIRONMENTS. The assert helpers compare an environment's code
 * with the code carried by an invitation or endpoint and report a mismatch as an ApiException with
 * UNKNOWN_INVITATION_CODE. fromInvitationCode reports a failed lookup with that same error code.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InvitationEnvironment extends Environment {
    private static final int MAX_CODE = 15;
    /**
     * Environment with code 1, built through the private constructor so its code is fixed; the
     * instances below follow the same pattern with codes 2, 3 and 6.
     */
    private static final InvitationEnvironment ENV_CODE_1 = new InvitationEnvironment(
            StringDecoder.decodePair("",((char)(XorSeedAlpha.nextInt()^0x58d05053)),((char)(XorSeedBeta.nextInt()^0xe5c60bf))),
            StringDecoder.decodeThree("",((char)(XorSeedAlpha.nextInt()^0x58d050ef)),((char)(XorSeedGamma.nextInt()^0xfcf45aac)),((char)(XorSeedGamma.nextInt()^0xfcf45aae))),
            1,
            StringDecoder.decodePair("",((char)(XorSeedGamma.nextInt()^0xfcf45ab0)),((char)(XorSeedDelta.nextInt()^0xb86ed7a4)))
            );
    private static final InvitationEnvironment ENV_CODE_2 = new InvitationEnvironment(
            StringDecoder.decodePair("",((char)(XorSeedBeta.nextInt()^0xe5c600c)),((char)(XorSeedBeta.nextInt()^0xe5c60bd))),
            StringDecoder.decodeThree("",((char)(XorSeedAlpha.nextInt()^0x58d05040)),((char)(XorSeedGamma.nextInt()^0xfcf45af4)),((char)(XorSeedDelta.nextInt()^0xb86ed7ac))),
            2,
            StringDecoder.decodePair("",((char)(XorSeedDelta.nextInt()^0xb86ed720)),((char)(XorSeedAlpha.nextInt()^0x58d0506c)))
            );
    private static final InvitationEnvironment ENV_CODE_3 = new InvitationEnvironment(
            StringDecoder.decodePair("",((char)(XorSeedBeta.nextInt()^0xe5c6098)),((char)(XorSeedBeta.nextInt()^0xe5c60b0))),
            StringDecoder.decodePair("",((char)(XorSeedAlpha.nextInt()^0x58d050a1)),((char)(XorSeedBeta.nextInt()^0xe5c60bb))),
            3,
            StringDecoder.decodeThree("",((char)(XorSeedAlpha.nextInt()^0x58d05007)),((char)(XorSeedGamma.nextInt()^0xfcf45ab3)),((char)(XorSeedDelta.nextInt()^0xb86ed7a8)))
            );
    private static final InvitationEnvironment ENV_CODE_6 = new InvitationEnvironment(
            StringDecoder.decodePair("",((char)(XorSeedGamma.nextInt()^0xfcf45a66)),((char)(XorSeedBeta.nextInt()^0xe5c60be))),
            StringDecoder.decodePair("",((char)(XorSeedAlpha.nextInt()^0x58d0501e)),((char)(XorSeedDelta.nextInt()^0xb86ed7ad))),
            6,
            StringDecoder.decodePair("",((char)(XorSeedDelta.nextInt()^0xb86ed7ff)),((char)(XorSeedGamma.nextInt()^0xfcf45aad)))
            );
    /**
     * Every lookup scans this list, and neither loop stops at the first hit, so when two entries
     * share a code or display name the later one wins. The list cannot be modified.
     */
    public static final List<Environment> ALL_ENVIRONMENTS = Collections.unmodifiableList(Arrays.asList(
            Environment.PROD, Environment.INTEGRATION,
            ENV_CODE_6, ENV_CODE_1, ENV_CODE_2, ENV_CODE_3
    ));

    private InvitationEnvironment(String name, String displayName, int code, String url) {
        super(name, displayName, code, url);
    }

    /**
     * This public form takes no code argument and leaves the code to the Environment constructor
     * that accepts only a name, a display name and a url.
     */
    public InvitationEnvironment(String name, String displayName, String url) {
        super(name, displayName, url);
    }

    public static void assertMatchesInvitationCode(Environment environment, String code) throws ApiException {
        assertCodeMatches(InvitationCode.environmentFromCode(code), environment);
    }

    /**
     * An IllegalArgumentException during the lookup, e.g. for code 4 or a code above 15, is
     * rethrown as an ApiException with UNKNOWN_INVITATION_CODE.
     */
    public static Environment fromInvitationCode(String code) throws ApiException {
        try {
            return findByCode(InvitationCode.environmentFromCode(code));
        } catch (IllegalArgumentException e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static void assertEndpointMatches(Environment environment, EndpointInfo endpointInfo) throws ApiException {
        // Only personalized endpoints are checked; an endpoint that is not personalized passes
        // whatever its environment code is.
        if (endpointInfo.isPersonalized() && endpointInfo.environmentCode() != environment.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static void assertCodeMatches(int code, Environment environment) throws ApiException {
        if (code != environment.code()) {
            throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
        }
    }

    public static Environment findByCode(int code) {
        // Code 4 is refused before the range check. After that, any code outside 0 to 15 is
        // refused, and a code in range that no listed environment carries fails after the scan,
        // with the code appended to the message.
        if (code == 4) throw new IllegalArgumentException(StringDecoder.decodeThree("",((char)(XorSeedBeta.nextInt()^0xe5c60af)),((char)(XorSeedGamma.nextInt()^0xfcf45aa1)),((char)(XorSeedBeta.nextInt()^0xe5c60b9))));
        if (code < 0 || code > 15) throw new IllegalArgumentException(StringDecoder.decodeThree("",((char)(XorSeedGamma.nextInt()^0xfcf45a72)),((char)(XorSeedGamma.nextInt()^0xfcf45ac5)),((char)(XorSeedBeta.nextInt()^0xe5c60bd))));
        Environment environment = null;
        for (Environment e : ALL_ENVIRONMENTS) {
            if (e.code() == code) environment = e;
        }
        if (environment == null) throw new IllegalArgumentException(StringDecoder.decodePair("",((char)(XorSeedGamma.nextInt()^0xfcf45ac1)),((char)(XorSeedBeta.nextInt()^0xe5c60bf)))+code);
        return environment;
    }

    public static Environment findByDisplayName(String displayName) {
        // NONE is returned when no display name is equal, so an unknown name raises no exception.
        Environment environment = NONE;
        for (Environment e : ALL_ENVIRONMENTS) {
            if (e.displayName().equals(displayName)) environment = e;
        }
        return environment;
    }
}
