/*
 * Reads the endpoint description from a secure element: openEndpoint opens a session,
 * buildEndpointInfo runs two object reads on it, and the session is closed once the result is
 * built. The credential data object, when present, is parsed, and resolveEnvironment matches its
 * environment code against an optional preset environment. Missing credential data gives an empty
 * record with no environment, while missing endpoint parameters fail the whole call.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.DataObject;
import com.assaabloy.seos.access.domain.EndpointParameters;

public class EndpointResolver {

    private final SecureElementService sessionFactory;
    private final DeviceInfo endpointMapper;
    /**
     * May be null; then only codes other than 4 can resolve, and any stored code is accepted
     * without a mismatch check.
     */
    private final Environment environment;

    public EndpointResolver(SecureElementService sessionFactory, DeviceInfo endpointMapper, Environment environment) {
        this.sessionFactory = sessionFactory;
        this.endpointMapper = endpointMapper;
        this.environment = environment;
    }

    /**
     * Returns the registry entry for the stored code, except for code 4, which returns the preset;
     * e.g. preset code 2 with stored code 2 gives findByCode(2), preset 4 with stored 4 gives the
     * preset, and preset 2 with stored 3 throws.
     */
    private Environment resolveEnvironment(CredentialData dobj) {
        int code = dobj.getEnvironmentCode();
        if (environment != null && environment.code() != code) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR,
                    StringDecoder.decodeWithTwoKeys("", (char) (XorKeySourceB.key() ^ 0xb86ed78f), (char) (XorKeySourceC.key() ^ 0xfcf45aad)));
        }
        // Code 4 can only be resolved through a preset environment.
        if (environment == null && code == 4) {
            throw new ApiException(InternalErrorCode.ENDPOINT_ERROR, StringDecoder.decodeWithThreeKeys("", (char) (XorKeySourceC.key() ^ 0xfcf45a7d), (char) (XorKeySourceB.key() ^ 0xb86ed742),
                    (char) (XorKeySourceC.key() ^ 0xfcf45aac)));
        }
        return code != 4 ? InvitationEnvironment.findByCode(dobj.getEnvironmentCode()) : environment;
    }

    private EndpointInfo buildEndpointInfo(Session session) {
        // Both reads are issued and their status checked before either payload is used, so a
        // failed status stops the call before any parsing.
        CommandResult cres = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_PARAMETERS));
        ResultChecker.checkResult(cres, StringDecoder.decodeWithTwoKeys("",
                (char) (XorKeySourceC.key() ^ 0xfcf45add),
                (char) (XorKeySourceC.key() ^ 0xfcf45aa3)));
        CommandResult dres = session.execute(Commands.getSeosObject(SeosObjects.dataObject(CredentialData.TAG)));
        ResultChecker.checkResult(dres, 
                StringDecoder.decodeWithTwoKeys("",
                        (char) (XorKeySourceB.key() ^ 0xb86ed784), 
                        (char) (XorKeySourceB.key() ^ 0xb86ed7a8)));
        CredentialData dobj;
        Environment environment;
        if (dres.hasResponseData()) {
            dobj = CredentialData.parse(((DataObject) dres.responseData()).seosData());
            environment = resolveEnvironment(dobj);
        } else {
            dobj = CredentialData.EMPTY;
            environment = null;
        }
        if (!cres.hasResponseData()) {
            throw new SecureElementException(
                    StringDecoder.decodeWithTwoKeys("",
                            (char) (XorKeySourceC.key() ^ 0xfcf45a19),
                            (char) (CharKeyC.key() ^ 0x58d0506d)));
        }
        // The mapper supplies the stored device id and is also passed on to the result as is.
        return new EndpointInfo(dobj, environment, (EndpointParameters) cres.responseData(), session.selectionResult(), endpointMapper.getStoredDeviceId(), endpointMapper);
    }

    public EndpointInfo openEndpoint() throws SessionException {
        Session session = null;
        try {
            try {
                // Only a SessionException from this first attempt triggers the fallback; one
                // thrown by the fallback open propagates to the caller.
                session = sessionFactory.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                session = sessionFactory.openSession(new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build());
            }
            return buildEndpointInfo(session);
        } finally {
            SessionCloser.close(session);
        }
    }

}
