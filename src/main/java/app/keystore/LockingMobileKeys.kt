package app.keystore

/** The mobile keys' lock that lets one reader channel at a time use the vault (`ActionHost`). Written from its callers. */
interface LockingMobileKeys {
    fun timedLock(): TimedLock
}
