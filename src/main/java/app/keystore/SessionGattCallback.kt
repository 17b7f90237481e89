/*
 * Receives Android GATT callbacks and routes each one in one of two ways, based on the connector's
 * session state. In HANDOVER, with a delegate set, the raw callback goes to the delegate and
 * nothing is queued. Otherwise the callback is wrapped in an event object carrying this callback,
 * the gatt and the session, and passed to the task queue through enqueueFirst. The queue is held
 * only weakly, and the session's state is read on every callback, so the same instance can switch
 * routing while a connection stays open.
 */
package app.keystore

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.lang.ref.WeakReference
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The queue is reached only through listenerRef. The session supplies the state that picks the
 * route and is handed to every queued event. The delegate may be null, in which case handover
 * callbacks fall back to queueing.
 */
class SessionGattCallback(bleStore: TaskQueue, val session: BaseGattConnector, val delegate: BluetoothGattCallback?) : GattCallbackHandler() {

    /**
     * Weak, so this callback does not keep the queue alive. Once the queue is collected, get()
     * returns null and every later event is silently dropped.
     */
    val listenerRef = WeakReference(bleStore)
    private val logger: Logger = LoggerFactory.getLogger(SessionGattCallback::class.java)

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        StringBuilder().apply {
            append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3cdu3cdu3b5u3cdu3cdu3cd.ѷѷ0477ѷ0477ѷ0477() xor 0xb86ed72c.toInt()).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05064).toChar()))
            append(session.state)
            append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044Dэ044Dэээ("",
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d05045).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45a51.toInt()).toChar(),
                    (u3cdu3cdu3b5u3cdu3cdu3cdu3cd.ѷѷ04770477ѷѷ0477() xor 0xfcf45aad.toInt()).toChar()))
            append(status)
            append(u3b0u3b0u3b0u3b8u3b8u3b8u3b8.э044D044Dээээ("",
                    (u3cdu3b5u3b5u3cdu3cdu3cdu3cd.ѷ0477ѷ04770477ѷ0477() xor 0xe5c6081).toChar(),
                    (u3cdu3b5u3cdu3cdu3cdu3cdu3cd.ѷѷѷ0477ѷѷ0477() xor 0x58d0506c).toChar()))
            append(newState)
        }.toString()
        // During handover only a disconnect goes to the delegate. The return sits outside the
        // lambda, so a disconnect is never queued in HANDOVER, even with no delegate. Any other
        // newState during handover is still queued.
        when(session.state) {
            // On disconnect during a handover, forward to the delegate callback
            SessionState.HANDOVER -> {
                if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                    runOnDelegate {
                        it.onConnectionStateChange(gatt, status, newState)
                    }
                    return
                }
            }
            else -> {}
        }
        // Reached in any state other than HANDOVER, and in HANDOVER for every newState except
        // STATE_DISCONNECTED.
        listenerRef.get()?.enqueueFirst(ConnectionStateEvent(this, status, newState, gatt, gatt, session))
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        super.onServicesDiscovered(gatt, status)
        when(session.state) {
            SessionState.HANDOVER -> {
                // Because runOnDelegate is inline, this return leaves onServicesDiscovered itself.
                // With no delegate the lambda never runs, so the event is queued even during
                // handover. The later callbacks use the same pattern.
                runOnDelegate {
                    it.onServicesDiscovered(gatt, status)
                    return
                }
            }
            else -> {}
        }
        listenerRef.get()?.enqueueFirst(ConnectedGattHandler(this, status, gatt, gatt, session))
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)
        when(session.state) {
            SessionState.HANDOVER -> {
                runOnDelegate {
                    it.onDescriptorWrite(gatt, descriptor, status)
                    return
                }
            }
            else -> {}
        }
        listenerRef.get()?.enqueueFirst(DescriptorWriteEvent(this, gatt, gatt, session))
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        super.onCharacteristicChanged(gatt, characteristic)
        when(session.state) {
            SessionState.HANDOVER -> {
                runOnDelegate {
                    it.onCharacteristicChanged(gatt, characteristic)
                    return
                }
            }
            else -> {}
        }
        // The value is read now, on the callback thread, and that reference goes into the event
        // before the queue handles it.
        val eventData = characteristic.value
        listenerRef.get()?.enqueueFirst(CharacteristicChangedEvent(this, eventData, gatt, gatt, session))
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        when(session.state) {
            SessionState.HANDOVER -> {
                runOnDelegate {
                    it.onMtuChanged(gatt, mtu, status)
                    return
                }
            }
            else -> {}
        }
        listenerRef.get()?.enqueueFirst(GattEventForwarder(this, mtu, status, gatt, gatt, session))
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        when (session.state) {
            SessionState.HANDOVER -> {
                runOnDelegate {
                    it.onCharacteristicWrite(gatt, characteristic, status)
                    return
                }
            }
            else -> {}
        }
        listenerRef.get()?.enqueueFirst(GattSessionCallback(this, gatt, gatt, session))
    }

    /**
     * Runs the specified [Function1] on the delegate when we are doing a session handover.
     *
     * The function is only invoked when a handover is taking place, i.e. the session.state is in state [SessionState.HANDOVER], and a delegate is set; otherwise no-ops
     * @param function an inline function that is passed the delegate [BluetoothGattCallback]; it may return from the caller
     */
    private inline fun runOnDelegate(function: (BluetoothGattCallback) -> Unit) {
        // The state is checked again here although callers already matched HANDOVER. If the state
        // changes between the two reads, the function is skipped and the caller goes on to queue
        // the event.
        if (session.state == SessionState.HANDOVER) {
            delegate?.let {
                function(it)
            }
        }
    }
}
