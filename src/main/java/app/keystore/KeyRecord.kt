package app.keystore

import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * One step of moving the SDK's stored keys to their current store (`KeyStorage`,
 * `PreferencesMigrator`), run by `KeyMigrator`. Written from its callers.
 */
interface KeyRecord {
    @Throws(ApiException::class)
    fun migrate(): State

    /** READY: moved; SKIPPED: nothing to move; FAILED: could not be moved. */
    enum class State { READY, SKIPPED, FAILED }
}
