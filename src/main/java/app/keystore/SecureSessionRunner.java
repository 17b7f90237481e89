package app.keystore;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * SecureSessionRunner - executes a secure session, also handles readback and returns responses to the backend
 */
public class SecureSessionRunner {
    private final SecureElementService secureElementService;

    private final String userId;
    private final String credentialId;

    /**
     * API client interface instance
     */
    private FilterConfig filterConfig = new HttpApiClient();

    /**
     * Constructor
     * @param secureElementService The service used to open reader sessions.
     * @param userId The identifier for the user on the backend.
     * @param credentialId The credential identifier sent in the open request.
     */
    public SecureSessionRunner(SecureElementService secureElementService, String userId, String credentialId) {
        this.secureElementService = secureElementService;
        this.userId = userId;
        this.credentialId = credentialId;
    }

    /**
     * Sends the command APDUs to the session and collects the responses,
     * fetching remaining data while more data is reported.
     * Stops after the first response with an invalid status.
     * @param session the reader session to process the commands
     * @param commandAPDUs hex encoded command APDUs
     * @return hex encoded response APDUs
     */
    private List<String> processApdus(ReaderSession session,List<String> commandAPDUs) {
        List<String> responseApdus = new ArrayList<>(commandAPDUs.size());
        for (String s : commandAPDUs) {
            ApduCommand apduCommand = ApduCommand.parseHexString(s);
            ApduResult apduResult;

            while (true) {
                apduResult = session.process(apduCommand);
                responseApdus.add(apduResult.toHexString());
                if (!apduResult.isMoreDataStatus()) {
                    break;
                }
                apduCommand = SeosApduFactory.getResponseCommand(apduResult.status());
            }

            if (!apduResult.isValidStatus()) {
                return responseApdus;
            }
        }
        return responseApdus;
    }

    /**
     * Custom API Client Interface to send the HTTP Request
     */
    public void setFilterConfig(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    /**
     * Execute the APDU command secure session
     * @param queueName target passed with each request
     *
     * @throws ApiException2 in the case of an error getting the APDU response
     */
    public void execute(String queueName) throws ApiException2 {
        ReaderSession session = null;
        try {
            /* send open request */
            Gson gson = new Gson();
            String openJsonRequest = gson.toJson(new Open(userId, credentialId));

            ApiResponse postOpenResponse = filterConfig.sendRequestWithToken(queueName, openJsonRequest, FilterConfig.RequestType.OPEN, null);
            if (!postOpenResponse.isSuccessful()) {
                throw new QueueException(StringDecoder.decodePair("", (char) (CharKeyC.nextInt() ^ 0xfcf45abd), (char) (CharKeyC.nextInt() ^ 0xfcf45aa8)) + postOpenResponse.getMessage());
            }

            Apdus responseApdus = gson.fromJson(postOpenResponse.getBody(), Apdus.class);

            while (!responseApdus.getReadbackApdus().isEmpty()) {
                /* create a seos session per open request */
                if (session == null) {
                    session = secureElementService.openReaderSession(SeosConstants.getSeosAppletAid(), false);
                }

                /* execute apdu commands and post the results */
                List<String> features = processApdus(session, responseApdus.getReadbackApdus());
                Apdus sessionApdus = new Apdus(responseApdus.getSessionId(), features);

                /*  send readback request */
                String readbackJsonRequest = gson.toJson(sessionApdus);
                ApiResponse postReadbackResponse = filterConfig.sendRequestWithToken(queueName, readbackJsonRequest, FilterConfig.RequestType.READBACK, null);
                if (!postReadbackResponse.isSuccessful()) {
                    throw new QueueException(StringDecoder.decodeTriple("", (char) (CharKeyC.nextInt() ^ 0xfcf45a33), (char) (CharKeyA.nextInt() ^ 0x58d050f1), (char) (CharKeyC.nextInt() ^ 0xfcf45aaf)) + postReadbackResponse.getMessage());
                }

                /* parse next response from service */
                responseApdus = gson.fromJson(postReadbackResponse.getBody(), Apdus.class);

            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
