/*
 * Caches endpoint info and the mobile key list taken from the base class, and refreshes them when
 * the secure element changes. getEndpointInfo and listMobileKeys load a value on first use and
 * return the cached copy after that. onSecureElementChange reloads both values and builds a bit
 * mask: 1 means the endpoint changed and 2 means the keys changed. It hands that mask to the
 * executor inside a ListenerNotifier. The synchronized methods share the object's monitor, while
 * the listener set is guarded by its own lock. A preference change can rewrite the cached
 * endpoint's seos id through deviceInfo.
 */
package app.keystore

import android.content.SharedPreferences

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.EndpointInfo
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.MobileKeysListener
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener

import java.util.Queue
import java.util.concurrent.Executor

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MobileKeysCache(
    context: ConnectionContext,
    taskRunner: TaskRunner,
    configuration: ApiConfiguration,
    queue: Queue<CommandPacket>,
    sessionListener: SessionListener,
    endpointStore: EndpointStore,
    private val deviceInfo: DeviceInfo,
    appSettings: AppSettings,
    sessionFactory: SessionFactory,
    keyRepository: MobileKeyManager,
    private val executor: Executor,
    endpointResolver: EndpointResolver,
    filterConfig: FilterConfig,
    threadChecker: ThreadChecker,
) : BaseMobileKeys(
    context,
    taskRunner,
    configuration,
    queue,
    sessionListener,
    endpointStore,
    appSettings,
    sessionFactory,
    keyRepository,
    endpointResolver,
    filterConfig,
    threadChecker
), SecureElementListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    private var cachedEndpointInfo: EndpointInfo? = null
    private var cachedMobileKeys: List<MobileKey>? = null
    /**
     * Access is guarded by locking the set itself rather than the object monitor, so adding or
     * removing listeners never waits on a secure element refresh.
     */
    internal val listeners = HashSet<MobileKeysListener>()

    /**
     * Returns true only when a freshly loaded non-null value differs from the previous cache. On
     * any exception the cache is cleared, so the next getEndpointInfo call fetches again, and the
     * method reports no change.
     */
    private fun endpointInfoChanged(): Boolean {
        return try {
            val previous = cachedEndpointInfo
            val latest = super.getEndpointInfo()
            cachedEndpointInfo = latest
            latest != null && latest != previous

        } catch (ex: Exception) {
            cachedEndpointInfo = null
            false
        }
    }

    /**
     * On a first load the previous value is null, so any list that loads counts as a change. Lists
     * are compared with equals, not by identity.
     */
    private fun mobileKeysChanged(): Boolean {
        return try {
            val previous = cachedMobileKeys
              cachedMobileKeys = super.listMobileKeys()
            cachedMobileKeys != previous

        } catch (ex: Exception) {
            cachedMobileKeys = null
            false
        }
    }

    private fun notifyListeners(resultFlags: Int) {
        executor.execute(
          ListenerNotifier (
            this,
          resultFlags) )
    }

    override fun addListener(listener: MobileKeysListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    @Synchronized
    @Throws(MobileKeysException::class)
    override fun getEndpointInfo(): EndpointInfo {
        // A null cache means the value was never loaded or was cleared after a failed refresh.
        var result = cachedEndpointInfo
        if (result == null) {
            result = super.getEndpointInfo()
            cachedEndpointInfo = result
        }
        return result
    }

    @Synchronized
    @Throws(MobileKeysException::class)
    override fun listMobileKeys(): List<MobileKey> {
        var result = cachedMobileKeys
        if (result == null) {
            result = super.listMobileKeys()
            cachedMobileKeys = result
        }
        return result
    }

    @Synchronized
    override fun onSecureElementChange() {
        // For example, unchanged endpoint info with changed keys gives 2, and both changed gives
        // 3.
        var resultFlags = 0
        try {
            if (endpointInfoChanged()) {
                resultFlags = 1
            }
            if (mobileKeysChanged()) {
                resultFlags = resultFlags or 2
            }
        } catch (ex: Exception) {
            // ignored; flags collected so far are still reported
        } finally {
            // Running in finally means flags gathered before an exception are still delivered, but
            // a zero mask notifies no one.
            if (resultFlags != 0) {
                notifyListeners(resultFlags)
            }
        }
    }

    override fun onSharedPreferenceChanged(
      preferences: SharedPreferences,
      key: String?
    ) {
        val endpointInfo: EndpointInfo
        // With nothing cached, there is no endpoint to update, so the method returns early.
        when (val obj: Any? = cachedEndpointInfo) {
            is Boolean -> {
                if (!obj) {
                    return
                }
                endpointInfo = obj as EndpointInfo
            }

            is EndpointInfo -> {
                endpointInfo = obj as EndpointInfo
            }

            else -> {
                return
            }
        }
        if (key != null && key.endsWith(StringDecoder.decode("", (CharKeyC.key() xor 0xB86ED78E.toInt()).toChar(), (XorKeySourceC.key() xor 0xFCF45AA3.toInt()).toChar()))) {
            // The resolved id is applied only when the current seosId differs from the compared
            // string.
            if (StringDecoder.decode("", (CharKeyB.key() xor 0xE5C60FA).toChar(), (CharKeyC.key() xor 0xB86ED7AA.toInt()).toChar()) != endpointInfo.seosId) {
                endpointInfo.ѿ047F047Fѿ047F047F047F(
                    deviceInfo.resolveSeosId(
                        endpointInfo.seosId
                    )
                )
            }
        }
    }

    override fun removeListener(listener: MobileKeysListener) {
        synchronized(listeners) {

            listeners.remove(listener)
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(
            MobileKeysCache::class.java
        )
    }

}
