package app.keystore

/** The key of the default-settings report (`DefaultSettings`). Written from its callers. */
enum class Names : ErrorConstants.ErrorKey {
    PARAM_KEY;

    override fun asText(): String = name
    override fun asEventName(): String = name
}
