/*
 * Turns a lock state into a lock-operation event that carries the given MAC address and lock id
 * unchanged.
 */
package com.alraria.mobilesdk.core.service

import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.LockOperationStateEvent
import com.alraria.mobilesdk.model.LockStateModel
import com.alraria.mobilesdk.spi.exception.UnknownLockState
import java.util.UUID

object LockStateEventFactory {
    /**
     * Callers must handle UnknownLockState, which is thrown only for LockStateModel.UNKNOWN
     * because that state has no event counterpart.
     */
    @Throws(UnknownLockState::class)
    fun create(macAddress: String, lockId: UUID, lockState: LockStateModel): EventModel =
        when (lockState) {
            LockStateModel.UNKNOWN -> throw UnknownLockState("Unknown lock state")
            // Each known state maps to the same-named LockOperationStateEvent, e.g. LOCKED gives
            // LockOperation(LOCKED, macAddress, lockId).
            LockStateModel.LOCKING -> EventModel.LockOperation(
                LockOperationStateEvent.LOCKING,
                macAddress,
                lockId,
            )

            LockStateModel.LOCKED -> EventModel.LockOperation(
                LockOperationStateEvent.LOCKED,
                macAddress,
                lockId,
            )

            LockStateModel.UNLOCKING -> EventModel.LockOperation(
                LockOperationStateEvent.UNLOCKING,
                macAddress,
                lockId,
            )

            LockStateModel.UNLOCKED -> EventModel.LockOperation(
                LockOperationStateEvent.UNLOCKED,
                macAddress,
                lockId,
            )

            LockStateModel.JAMMED -> EventModel.LockOperation(
                LockOperationStateEvent.JAMMED,
                macAddress,
                lockId,
            )
        }
}
