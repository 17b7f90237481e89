/*
 * Logs in to a lock over its stored session with the given delegations and returns the permission
 * strings the lock grants. When those include the operate permission, it also registers an event
 * handler on the same session, so lock state changes reach the caller's callback as LockStateModel
 * values. Session, communication and timeout failures are logged at error level and rethrown as
 * LockLoginException.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.LoginConversation
import com.alraria.mobilesdk.adapter.thingrpc.conversation.ThingRpcLockState
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.Delegation
import com.alraria.mobilesdk.model.LockStateModel
import com.alraria.mobilesdk.spi.LockLoginPort
import com.alraria.mobilesdk.spi.exception.LockLoginException
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcDomainSerializer
import com.assaabloy.stg.android.aadcp.Session
import com.assaabloy.stg.android.aadcp.entities.Permission
import com.assaabloy.stg.android.aadcp.error.SessionException
import com.assaabloy.stg.android.aadcp.event.EventHandler

class LockLoginAdapter(
    private val context: SessionContext,
    private val logger: IMobileSdkLogger = MobileSdkLogger(
        LockLoginAdapter::class.java
    )
): LockLoginPort {

    /**
     * CBOR serializer that maps incoming event payloads onto ThingRpcLockState.
     */
    private val serializer: ThingRpcDomainSerializer = CBORSerializer.instance()

    private fun subscribeToLockEvents(
        session: Session,
        onLockStateChanged: (LockStateModel) -> Unit
    ) {
        // Each event is converted to ThingRpcLockState, and its integer lockState is mapped with
        // LockStateModel.fromInt before the callback runs.
        val eventHandler = object: EventHandler {
            override fun handleEvent(event: Any) {
                val state = serializer.convertTo(event, ThingRpcLockState::class.java)
                onLockStateChanged(LockStateModel.fromInt(state.lockState))
            }
        }
        session.event("lock","subscribe",  eventHandler)
    }

    override fun login(
        macAddress: String, delegations: List<Delegation>,
        onLockStateChanged: (LockStateModel) -> Unit
    ): Set<String> {
        logger.logInfo("Starting lock login for lock address: $macAddress with delegation: $delegations")
        return try {
            // Lookup throws SessionException when no session was opened for this address, so
            // nothing is sent.
            val session = context.get(macAddress)
            val permissions = LoginConversation(delegations).execute(session)
            // Subscription happens only after a successful login and only with the operate
            // permission, so a login without it still returns permissions but never delivers state
            // changes.
            if (permissions.contains(Permission.OPERATE.raw)) {
                subscribeToLockEvents(session, onLockStateChanged)
            }
            logger.logInfo("Finished lock login for lock address: $macAddress with permission: $permissions")
            permissions
        } catch (e: SessionException) {
            logger.logError("Lock login failed", e)
            throw LockLoginException("Lock login failed", e)
        } catch (e: ComException) {
            logger.logError("Lock login failed", e)
            throw LockLoginException("Lock login failed", e)
        } catch (e: Timeout) {
            logger.logError("Lock login failed", e)
            throw LockLoginException("Lock login failed", e)
        }
    }
}
