package app.keystore

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey

// Does nothing beyond the non-null check on the key.
fun SetupAkeKey.requireKey() {}
