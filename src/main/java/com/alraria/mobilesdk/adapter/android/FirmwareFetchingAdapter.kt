/*
 * Reads the stored firmware record for a lock and turns it into one of three fetch results.
 */
package com.alraria.mobilesdk.adapter.android

import com.alraria.mobilesdk.adapter.android.room.FirmwareDao
import com.alraria.mobilesdk.spi.FirmwareFetchingPort
import java.util.UUID

class FirmwareFetchingAdapter(private val firmwareDao: FirmwareDao) : FirmwareFetchingPort {

    override fun fetch(lockId: UUID): FirmwareFetchingPort.Result {
        return firmwareDao.fetch(lockId)?.let {
            // A record with an empty key table or an empty image yields WithoutData carrying only
            // the versions; no record at all yields Failed.
            if (it.keyTable.isNotEmpty() && it.firmwareImage.isNotEmpty())
                FirmwareFetchingPort.Result.Success(it.firmwareVersion, it.hardwareVersion, it.keyTable, it.firmwareImage)
            else FirmwareFetchingPort.Result.WithoutData(it.firmwareVersion, it.hardwareVersion)
        } ?: FirmwareFetchingPort.Result.Failed()
    }
}
