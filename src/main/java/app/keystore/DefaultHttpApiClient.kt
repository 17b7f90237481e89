package app.keystore

/**
 * The SDK's HTTP client without certificate pins, with the given timeouts (device eligibility).
 */
class DefaultHttpApiClient(connectTimeoutMs: Int, readTimeoutMs: Int, writeTimeoutMs: Int) :
    HttpApiClient(null, connectTimeoutMs, readTimeoutMs, writeTimeoutMs)
