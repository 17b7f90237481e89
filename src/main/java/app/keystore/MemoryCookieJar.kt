/*
 * Holds OkHttp cookies in memory per host, kept only as long as the jar object lives.
 */
package app.keystore

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class MemoryCookieJar : CookieJar {
    private val cookies = hashMapOf<String, List<Cookie>>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies[url.host] ?: ArrayList()

    override fun saveFromResponse(url: HttpUrl, newCookies: List<Cookie>) {
        // Old cookies whose name matches any new one are dropped, then all new ones are appended.
        cookies[url.host] = cookies[url.host].orEmpty().filter { old -> newCookies.none { it.name == old.name } } + newCookies
    }
}
