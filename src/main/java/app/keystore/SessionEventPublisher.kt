/*
 * Receives one broadcast action and turns its integer phase extra into listener callbacks. A flag
 * guards register and unregister, so repeated calls do nothing. Callbacks arrive only between a
 * successful register and unregister.
 */
package app.keystore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class SessionEventPublisher(
    private val context: Context,
    private val listener: Listener
) : BroadcastReceiver() {

    /**
     * Set only after registerReceiver succeeds, and cleared only after unregisterReceiver
     * succeeds.
     */
    private var registered = false

    interface Listener {
        fun onStateOne()
        fun onStateThree()
    }

    private fun buildIntentFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(
                StringDecoder.decode(
                    "",
                    (0xfcf45a26.toInt() xor XorKeySourceC.nextInt()).toChar(),
                    (0xe5c6088 xor CharKeyB.nextInt()).toChar(),
                    (0xb86ed7a8.toInt() xor CharKeyC.nextInt()).toChar()
                )
            )
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == StringDecoder.decodeAlt(
                "",
                (0xb86ed703.toInt() xor CharKeyC.nextInt()).toChar(),
                (0xfcf45aad.toInt() xor XorKeySourceC.nextInt()).toChar()
            )
        ) {
            // When the extra is missing the phase defaults to 1, so the intent triggers
            // onStateOne.
            val phase = intent.getIntExtra(
                StringDecoder.decode(
                    "",
                    (0xfcf45a16.toInt() xor XorKeySourceC.nextInt()).toChar(),
                    (0xfcf45ad0.toInt() xor XorKeySourceC.nextInt()).toChar(),
                    (0xe5c60b8 xor CharKeyB.nextInt()).toChar()
                ),
                1
            )
            // Phase 2 and any other value are ignored.
            when (phase) {
                1 -> listener.onStateOne()
                3 -> listener.onStateThree()
                else -> Unit
            }
        }
    }

    /**
     * If registration throws IllegalArgumentException, the flag stays false and a later call
     * retries.
     */
    fun register() {
        if (!registered) {
            try {
                context.registerReceiver(this, buildIntentFilter())
                registered = true
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    /**
     * If unregistering fails, the flag stays true and register remains a no-op.
     */
    fun unregister() {
        if (registered) {
            try {
                context.unregisterReceiver(this)
                registered = false
            } catch (_: IllegalArgumentException) {
            }
        }
    }
}
