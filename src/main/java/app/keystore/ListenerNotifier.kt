package app.keystore

/**
 * Tells the mobile keys' listeners what changed in the vault (`MobileKeysCache.onSecureElementChange`):
 * bit 1 the endpoint, bit 2 the key list.
 */
class ListenerNotifier(private val mobileKeys: MobileKeysCache, private val flags: Int) : Runnable {
    override fun run() {
        val listeners = synchronized(mobileKeys.listeners) { mobileKeys.listeners.toList() }
        listeners.forEach { it.onStatus(flags) }
    }
}
