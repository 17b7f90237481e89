package app.keystore

/**
 * The enrolment server's per-endpoint URLs: "{seosId}" in a URL it gave stands for the endpoint.
 */
object UrlTemplate {
    @JvmStatic
    fun fill(url: String, seosId: String): String = url.replace("{seosId}", seosId)
}
