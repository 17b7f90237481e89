package app.keystore

/**
 * What the SDK reads and keeps about the phone (`PreferenceStore` implements it; `EndpointResolver`
 * and `MobileKeysCache` read it). Written from its callers and its implementation's overrides.
 */
interface DeviceInfo {
    fun generateDeviceId(): String
    fun getStoredDeviceId(): String?
    fun getOsVersionInfo(): String
    fun isBleSupported(): Boolean
    fun getStoredTimestamp(): Long
    fun getDeviceManufacturer(): String
    fun setStoredFlag(flag: Boolean)
    fun getAppVersionName(): String?
    fun getClockOffset(): Long
    fun putStoredString(value: String?)
    fun getStoredFlag(): Boolean
    fun setStoredSecret(secret: String?)
    fun getSimOperatorName(): String
    fun putStoredLong(key: String, value: Long)
    fun isNfcEnabled(): Boolean
    fun isHceAvailable(): Boolean
    fun isHceServiceEnabled(): Boolean
    fun hasHardwareFeature(): Boolean
    fun putStoredValue(value: String?)
    fun getPlatformName(): String
    fun getStoredLongForKey(key: String): Long
    fun getPrefsName(): String
    fun getStoredAlias(): String?
    fun getStoredKeyId(): String?
    fun ensureHceRegistered()
    fun getStoredToken(): String?
    fun getDeviceModel(): String

    /** The Seos id the endpoint goes by on this phone, for the id the vault holds (`MobileKeysCache`). */
    fun resolveSeosId(seosId: String?): String?
}
