package app.keystore

/** The one [ServiceHandle] the SDK shares (`DefaultServiceProvider`), chosen once for the platform by `SdkServiceSelector`. */
object SharedHolder {
    val provider: ServiceHandle by lazy { SdkServiceSelector() }
}
