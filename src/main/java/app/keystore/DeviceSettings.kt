package app.keystore

/** What the start-up job (`DefaultEligibilityFactory`) loads before it reports: the endpoint's stored settings. */
interface DeviceSettings {
    fun loadSettings()
}
