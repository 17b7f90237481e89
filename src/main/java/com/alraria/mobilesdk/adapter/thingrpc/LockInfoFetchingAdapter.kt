/*
 * Builds a lock summary from three independent conversations: clock time, device info and lock
 * state. Each conversation fetches the session afresh and has its own fallback. A failure of one
 * still leaves the others' data in the result. Caught failures are logged only at debug level and
 * never thrown.
 */
package com.alraria.mobilesdk.adapter.thingrpc

import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetInfoConversation
import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetRtcTimeConversation
import com.alraria.mobilesdk.adapter.thingrpc.conversation.GetStateConversation
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.BatteryLevelModel
import com.alraria.mobilesdk.model.LockInfoModel
import com.alraria.mobilesdk.model.LockStateModel
import com.alraria.mobilesdk.spi.LockInfoFetchingPort
import com.assaabloy.stg.aadcp.thingrpc.client.Timeout
import com.assaabloy.stg.aadcp.thingrpc.common.ComException
import com.assaabloy.stg.android.aadcp.error.SessionException

/**
 * A LockInfoFetchingPort implementation based on ThingRPC.
 */
class LockInfoFetchingAdapter(
    private val context: SessionContext,
    private val logger: IMobileSdkLogger = MobileSdkLogger(LockInfoFetchingAdapter::class.java)
) : LockInfoFetchingPort {

    @Suppress("KDocMissingDocumentation")
    override fun fetchLockInfo(macAddress: String): LockInfoModel {
        // A failed time read yields 0 seconds.
        val lockTimeSec: Long = try {
            // Only the time field of the conversation's response is kept.
            GetRtcTimeConversation().execute(context.get(macAddress)).time
        } catch (e: SessionException) {
            logger.logDebug("Lock time fetching failed", e)
            0L
        } catch (e: ComException) {
            logger.logDebug("Lock time fetching failed", e)
            0L
        } catch (e: Timeout) {
            logger.logDebug("Lock time fetching failed", e)
            0L
        }
        // On failure, an empty Response is used, so firmware version and model come from that
        // class's defaults.
        val info: GetInfoConversation.Response = try {
            GetInfoConversation().execute(context.get(macAddress))
        } catch (e: SessionException) {
            logger.logDebug("Lock firmware version fetching failed", e)
            GetInfoConversation.Response()
        } catch (e: ComException) {
            logger.logDebug("Lock firmware version fetching failed", e)
            GetInfoConversation.Response()
        } catch (e: Timeout) {
            logger.logDebug("Lock firmware version fetching failed", e)
            GetInfoConversation.Response()
        }
        // State and battery are fetched together and destructured from a pair. One failed call
        // therefore leaves both unknown.
        val (lockState: LockStateModel, batteryLevel: BatteryLevelModel) = try {
            val state = GetStateConversation().execute(context.get(macAddress))
            // The raw lock state integer and the low-battery flag are converted by the models' own
            // factories.
            Pair(
                LockStateModel.fromInt(state.lockState),
                BatteryLevelModel.fromBoolean(state.lowBattery)
            )
        } catch (e: SessionException) {
            logger.logDebug("Lock state fetching failed", e)
            // Example: if this call times out while the other two succeed, the result carries the
            // real firmware, model and time with UNKNOWN state and battery.
            Pair(LockStateModel.UNKNOWN, BatteryLevelModel.UNKNOWN)
        } catch (e: ComException) {
            logger.logDebug("Lock state fetching failed", e)
            Pair(LockStateModel.UNKNOWN, BatteryLevelModel.UNKNOWN)
        } catch (e: Timeout) {
            logger.logDebug("Lock state fetching failed", e)
            Pair(LockStateModel.UNKNOWN, BatteryLevelModel.UNKNOWN)
        }


        // Exceptions other than the three caught types are not handled and propagate out of the
        // method.
        return LockInfoModel(info.firmwareVersion, info.model, lockTimeSec, batteryLevel, lockState)
    }
}
