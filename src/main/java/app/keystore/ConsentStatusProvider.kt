package app.keystore

import android.content.Context
import android.content.SharedPreferences

import org.slf4j.LoggerFactory

class ConsentStatusProvider(private val context: Context) : EndpointStateSource {
    companion object {
        @JvmStatic
        fun one(): Int = 1

        @JvmStatic
        fun nine(): Int = 9

        // Shared state of the opaque checks below; they never change what a method returns.
        @JvmField
        var multiplier: Int = 10
        @JvmField
        var addend: Int = 1
        @JvmField
        var modulus: Int = 2
        @JvmField
        var guard: Int = 0
    }

    private val logger = LoggerFactory.getLogger(ConsentStatusProvider::class.java)!!

    override fun currentState(): EndpointState {
        val preferences = sharedPreferences(context)
        if (!hasStoredKey(preferences)) return EndpointState.UNKNOWN

        val multiplier = multiplier
        val addend = addend
        val modulus = modulus
        val loopCheck = multiplier * (addend + multiplier) % modulus
        if (loopCheck != 0) {
            ConsentStatusProvider.multiplier = nine()
            ConsentStatusProvider.guard = nine()
        }

        val encrypted = ConsentRules.saveConsent(
            createEvaluator(),
            createStorage(preferences),
            preferences
        )
        return if (encrypted) EndpointState.GRANTED else EndpointState.DENIED
    }

    // True when the first key is stored and the second one is not.
    private fun hasStoredKey(preferences: SharedPreferences): Boolean {
        var stored = false
        if (FlagEvaluator.Holder.isEnabled() && preferences.getString(
                StringDecoder.decode("", (RandomSource.getInt() xor 0xb86ed756.toInt()).toChar(), (SplitMix64.getInt() xor 0x58d05068).toChar()),
                null
            ) != null
        ) {
            val multiplier = multiplier
            if (multiplier * (addend + multiplier) % modulus != 0) {
                ConsentStatusProvider.multiplier = nine()
                guard = nine()
            }
            if (preferences.getString(
                    StringDecoder.decode("", (Xoroshiro128Plus.getInt() xor 0xfcf45a27.toInt()).toChar(), (XorShift128Plus.getInt() xor 0x0e5c60bf).toChar()),
                    null
                ) == null
            ) {
                stored = true
            }
        }
        return stored
    }

    fun createEvaluator(): SecureDataStorage {
        var value = 3
        try {
            while (true) {
                value /= 0
            }
        } catch (ignored: Exception) {
            multiplier = 38
            try {
                throw NullPointerException()
            } catch (ignoredAgain: Exception) {
                multiplier = nine()
                return StatusEvaluator(SecureKeyStorage(context))
            }
        }
    }

    fun createStorage(preferences: SharedPreferences): SecureDataStorage {
        if ((nine() + one()) * nine() % modulus != guard) {
            multiplier = nine()
            guard = 93
        }
        return KeyStoreCrypto(preferences)
    }

    private fun sharedPreferences(context: Context): SharedPreferences {
        val first = (SplitMix64.getInt() xor 0x58d050bf).toChar()
        val second = (XorShift128Plus.getInt() xor 0x0e5c60a7).toChar()
        val third = (Xoroshiro128Plus.getInt() xor 0xfcf45aae.toInt()).toChar()
        val multiplier = multiplier
        if ((addend + multiplier) * multiplier % modulus != guard) {
            ConsentStatusProvider.multiplier = nine()
            guard = nine()
        }
        return context.getSharedPreferences(
            StringDecoder.decodeKey("", first, second, third),
            Context.MODE_PRIVATE
        )
    }
}
