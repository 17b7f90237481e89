/*
 * Filters error-statistics items by their kind. It starts with a set of allowed kind names read
 * from shared preferences, falling back to every Kind. It then starts a background GET to an
 * endpoint made from a context string plus a device and app path, handing the response to
 * EventFilterSaver along with this instance. mapItem reads the mutable eventFilter field on every
 * call, so items are judged against whichever filter is current at that moment.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter

import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.HashSet
import java.util.concurrent.Executor

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * endpoint defaults to buildUrl's result, which is null when the context string cannot be parsed;
 * a null endpoint disables fetching entirely.
 */
class EventStatisticsFilter internal constructor(
    context: Context,
    appName: String,
    internal val preferences: SharedPreferences,
    private val apiClient: FilterConfig,
    private val endpoint: String? = buildUrl(ContextHelper.getContextString(context), appName),
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : ElementMapper {

    /**
     * Reassignable; the init block assigns it before any fetch starts.
     */
    internal var eventFilter: ValidEventFilter

    constructor(context: Context, appName: String) : this(
        context,
        appName,
        PreferenceStore.openPreferences(context),
        HttpApiClient()
    )

    init {
        // If the preference key is absent, getStringSet returns the non-null default of all kind
        // names, so every kind passes until a narrower set is stored.
        eventFilter = ValidEventFilter(
            preferences.getStringSet(
                StringCipher.decode(
                    "",
                    (CharKeyProvider.key() xor 0xe5c6099).toChar(),
                    (CharKeyProvider.key() xor 0xe5c6043).toChar(),
                    (CharKeySource.key() xor 0xfcf45aad.toInt()).toChar()
                ),
                kindNames()
            )!!
        )
        // Runs after eventFilter is set, so mapItem already works while the request is pending or
        // if it never completes.
        fetch()
    }

    /**
     * Collects the text of each Kind; duplicate texts collapse in the set.
     */
    private fun kindNames(): Set<String> = HashSet<String>().apply {
        for (k in ErrorConstants.Kind.values()) {
            add(k.asText())
        }
    }

    private fun fetch() {
        endpoint?.let {
            val task = newTask(
                apiClient.deferRequest(it, FilterConfig.HttpMethod.GET, null),
                FetchOptions,
                EventFilterSaver(this)
            )
            executeTask(task)
        }
    }

    private fun executeTask(task: AsyncTask<Void, Void, *>) {
        // Runs on the given executor with no parameters; the default thread pool lets tasks run in
        // parallel rather than one after another.
        task.executeOnExecutor(executor, *arrayOfNulls(0))

    }

    // Keeps the two always-reported kinds and any kind listed in the current filter; drops the rest.
    override fun mapItem(input: ErrorConstants): ErrorConstants? {
        // For example, a kind "X" that is neither KIND_A nor KIND_B and is absent from events
        // yields null.
        val kind = input.key.asText()
        if (!kind.equals(ErrorConstants.Kind.KIND_A.asText())
            && !kind.equals(ErrorConstants.Kind.KIND_B.asText())
            && !eventFilter.events.contains(kind)) {
            return null
        }
        return input
    }

    companion object {
        private val keyPartA = StringCipher.decode(
            "",
            (CharKeySource.key() xor 0xfcf45a9b.toInt()).toChar(),
            (CharKeyProvider.key() xor 0xe5c60b8).toChar(),
            (CharKeySupplier.key() xor 0x58d0506e).toChar()
        )
        private val keyPartB = StringCipher.decode(
            "",
            (CharKeySource.key() xor 0xfcf45a62.toInt()).toChar(),
            (CharKeySupplier.key() xor 0x58d05056).toChar(),
            (CharKeySource.key() xor 0xfcf45aaf.toInt()).toChar()
        )
        internal val logger: Logger = LoggerFactory.getLogger(EventStatisticsFilter::class.java)

        // Appends the user-agent path to the base URL; returns null if the URL is malformed.
        private fun buildUrl(contextString: String, appName: String) : String ? {
            val userAgent = userAgent(appName)
            try {
                val url = URL(contextString)
                // The multi-argument URI constructor percent-encodes illegal characters in the
                // path, such as spaces in a device model.
                return URI(url.protocol, null, url.host, url.port, url.path + userAgent, null, null)
                    .toURL()
                    .toExternalForm()

            } catch (e: MalformedURLException) {
                logger
            } catch (e: URISyntaxException) {
                logger
            }

            // Reached only after either parse exception.
            return null
        }

        private fun userAgent(appName: String) : String  {
            // Builds a decoded prefix, then manufacturer/model/release, then a second decoded
            // segment and appName with a trailing slash; e.g. "M", "X1", "13" and app "a" give
            // prefix+"M/X1/13"+segment+"a/".
            return StringBuilder(
                StringCipher.decode(
                    "",
                    (CharKeyProvider.key() xor 0xe5c60e7).toChar(),
                    (CharKeySource.key() xor 0xfcf45a83.toInt()).toChar(),
                    (CharKeyProvider.key() xor 0xe5c60b8).toChar()
                )
            ).apply {
                append(Build.MANUFACTURER)
                append('/')
                append(Build.MODEL)
                append('/')
                append(Build.VERSION.RELEASE)
                append(
                    StringCipher.decode(
                        "",
                        (CharKeySupplier.key() xor 0x58d0505e).toChar(),
                        (CharKeySupplier.key() xor 0x58d0501a).toChar(),
                        (CharKeySource.key() xor 0xfcf45aad.toInt()).toChar()
                    )
                )
                append(appName)
                append('/')
            }.toString()
        }
    }
}
