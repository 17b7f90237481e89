package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.tsm.Environment;

/**
 * The endpoint this phone is in the enrolment server's eyes: its Seos id, whether it is
 * personalised (set up), the server (environment) it belongs to and the URL of its updates.
 */
public class EndpointInfo {
    private String seosId;
    private final boolean personalized;
    private final String directDownloadURL;
    private final String server;
    private final int environmentCode;

    public EndpointInfo(String seosId, boolean personalized, String directDownloadURL, String server, int environmentCode) {
        this.seosId = seosId;
        this.personalized = personalized;
        this.directDownloadURL = directDownloadURL;
        this.server = server;
        this.environmentCode = environmentCode;
    }

    /**
     * The endpoint as the vault holds it ({@code EndpointResolver}): the credential's serial is the
     * Seos id (as the device resolves it), a credential makes the endpoint personalised, the endpoint
     * parameters' data are its update URL (UTF-8; this build's layout, the real one is not in the
     * tree) and the environment gives the server's name and code.
     */
    public EndpointInfo(app.keystore.CredentialData credential, Environment environment,
                        com.assaabloy.seos.access.domain.EndpointParameters parameters,
                        com.assaabloy.seos.access.domain.SelectionResult selection, String deviceId,
                        app.keystore.DeviceInfo deviceInfo) {
        this(deviceInfo.resolveSeosId(credential.getSerial()), credential.isValid(),
                new String(parameters.seosData(), java.nio.charset.StandardCharsets.UTF_8),
                environment != null ? environment.displayName() : null,
                environment != null ? environment.code() : Environment.NONE.code());
    }

    public String getSeosId() {
        return seosId;
    }

    /**
     * Sets the Seos id (called under this name when the stored id changes).
     */
    public void ѿ047F047Fѿ047F047F047F(String seosId) {
        this.seosId = seosId;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public String getDirectDownloadURL() {
        return directDownloadURL;
    }

    /**
     * The display name of the endpoint's environment.
     */
    public String getServer() {
        return server;
    }

    public int environmentCode() {
        return environmentCode;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EndpointInfo)) {
            return false;
        }
        EndpointInfo info = (EndpointInfo) other;
        return personalized == info.personalized && environmentCode == info.environmentCode
                && java.util.Objects.equals(seosId, info.seosId)
                && java.util.Objects.equals(directDownloadURL, info.directDownloadURL)
                && java.util.Objects.equals(server, info.server);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(seosId, personalized, directDownloadURL, server, environmentCode);
    }
}
