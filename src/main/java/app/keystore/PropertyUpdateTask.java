/*
 * Sends the app's current property values to the endpoint server, but only when they have changed
 * since the last successful upload. prepare builds a property map from the session's endpoint
 * info, storage and app info, digests it and compares the digest with the checksum held in
 * storage. On a mismatch it PUTs the map as JSON with the stored auth token. Only after a
 * successful response does it save the new checksum, so a failed upload is tried again on the next
 * run.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyUpdateTask implements Job {

    private static final Logger LOG = LoggerFactory.getLogger(PropertyUpdateTask.class);
    private final FilterConfig endpointApi;
    private final MobileKeysCallback callback;
    private final KeysApiHolder sessionState;
    private final ApplicationProperty[] properties;

    public PropertyUpdateTask(
            FilterConfig endpointApi,
            MobileKeysCallback callback,
            KeysApiHolder sessionState,
            ApplicationProperty... properties
    ) {
        this.endpointApi = endpointApi;
        this.callback = callback;
        this.sessionState = sessionState;
        // The varargs array is stored as given, and it is passed to the property mapper on each
        // prepare call.
        this.properties = properties;
    }

    /**
     * Computes an Adler-32 checksum over the non-empty property values.
     *
     * @param appProperties the properties for which to compute a checksum.
     * @return The checksum computed from the given properties.
     */
    public static long computeChecksum(Map<EndpointApiProperty, String> appProperties) {
        Adler32 checksum = new Adler32();
        // Adler-32 depends on byte order, so the result depends on the map's value iteration order
        // as well as the values themselves.
        for (String property : appProperties.values()) {
            // Null and empty values add no bytes, so maps that differ only in such entries give
            // the same checksum.
            if (property != null && !property.isEmpty()) {
                // Bytes come from the charset whose name StringDecoder returns.
                checksum.update(property.getBytes(Charset.forName(StringDecoder.decodeWithThreeKeys("", (char) (XorKeySourceB.key() ^ 0x58d050f8), (char) (CharKeyC.key() ^ 0xb86ed7de), (char) (CharKeyB.key() ^ 0xe5c60bb)))));
            }
        }
        return checksum.getValue();
    }

    private String buildDownloadUrl() {
        // Fills the endpoint's direct download URL template with its Seos id to form the PUT
        // target.
        return UrlTemplate.fill(sessionState.getEndpointInfo().getDirectDownloadURL(), sessionState.getEndpointInfo().getSeosId());
    }

    @Override
    public CallResult prepare() {

        Map<EndpointApiProperty, String> appInfoProperties = EndpointPropertyMapper.mapProperties(
                sessionState.getEndpointInfo(),
                sessionState.getStorage(),
                sessionState.getAppInfo(),
                properties
        );

        String checksum = DigestKt.digest(appInfoProperties);

        // When the digest matches the stored checksum, no request is sent.
        if (!checksum.equals(sessionState.getStorage().getPropertiesChecksum())) {
            try {
                UpdateProperties requestBody = new UpdateProperties().withProperties(appInfoProperties);
                Gson gson = new Gson();
                String str = gson.toJson(requestBody);
                FilterConfig.HttpMethod requestMethod = FilterConfig.HttpMethod.PUT;
                String downloadUrl = buildDownloadUrl();
                String userAuthToken = sessionState.getStorage().getAuthToken();
                ApiResponse transactionChannel = endpointApi.sendRequestWithToken(downloadUrl, str, requestMethod, userAuthToken);
                if (!transactionChannel.isSuccessful()) {
                    // A non-success response ends the task with an internal error whose message
                    // includes the response code and message; the stored checksum is left
                    // unchanged.
                    return new ErrorCallResult(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR, StringDecoder.decodeWithThreeKeys("", (char) (CharKeyB.key() ^ 0xe5c6038), (char) (XorKeySourceC.key() ^ 0xfcf45a3a), (char) (CharKeyB.key() ^ 0xe5c60ba)) + transactionChannel.getCode() + StringDecoder.decodeWithThreeKeys("", (char) (XorKeySourceC.key() ^ 0xfcf45a12), (char) (XorKeySourceC.key() ^ 0xfcf45a6a), (char) (XorKeySourceC.key() ^ 0xfcf45aae)) + transactionChannel.getMessage()));
                }
                sessionState.getStorage().setPropertiesChecksum(checksum);
                // The last-update time is recorded per Seos id, and only for personalized
                // endpoints.
                if (sessionState.getEndpointInfo().isPersonalized()) {
                    sessionState.getStorage().setLastPropertiesUpdate(sessionState.getEndpointInfo().getSeosId(), System.currentTimeMillis());
                }
            } catch (ApiException2 e) {
                e.getMessage();
                // A request failure raised as ApiException2 is wrapped as a server-communication
                // error for the callback.
                return new ErrorCallResult(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }
        // Both the unchanged and the successful paths end here with a result that carries only the
        // callback.
        return new ErrorCallResult(callback);
    }

}
