/*
 * Updates a lock's firmware over Bluetooth LE. update finds the lock id from the public key bytes,
 * fetches a key table and firmware image, and passes them to execute; it records the new versions
 * only after the whole transfer succeeds. execute takes the GATT connection from the handover
 * adapter and runs fixed steps in order: enable notifications, query the MTU, erase and upload the
 * key table, erase and upload the firmware image, then a CRC check. The first failing step ends
 * the run. Progress reports become events, and once a connection is obtained it is closed in every
 * case.
 */
package com.alraria.mobilesdk.adapter.mobilekeys.firmware

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor

import com.alraria.mobilesdk.adapter.mobilekeys.ConnectionCallbackContext
import com.alraria.mobilesdk.logger.IMobileSdkLogger
import com.alraria.mobilesdk.logger.MobileSdkLogger
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.spi.FirmwareFetchingPort
import com.alraria.mobilesdk.spi.FirmwareSavingPort
import com.alraria.mobilesdk.spi.FirmwareUpdatePort
import com.alraria.mobilesdk.spi.LockIdRetrievalPort

class FirmwareUpdateAdapter(
  private val firmwareFetching: FirmwareFetchingPort,
  private val firmwareSaving: FirmwareSavingPort,
  private val lockIdRetrieval: LockIdRetrievalPort,
  private val bluetoothHandover: BluetoothHandoverAdapter,
  private val bluetoothCallback: BluetoothCallback,
  private val callbackContext: ConnectionCallbackContext,
  private val eventSending: EventSendingPort,
  private val logger: IMobileSdkLogger = MobileSdkLogger(
    FirmwareUpdateAdapter::class.java,
  ),
) : FirmwareUpdatePort {

  /**
   * Returns only the strings "Success" or "Failed". A null lock id, an empty file or any exception
   * thrown inside is caught, logged and turned into "Failed".
   */
  override fun update(publicKeyBytes: ByteArray, macAddress: String): String {
    logger.logInfo("Firmware update starting")

    try {
      val lockId = requireNotNull(
        lockIdRetrieval
          .getLockIdByPublicKeyBytes(publicKeyBytes),
      )
      val result = firmwareFetching.fetch(lockId)
      if (result is FirmwareFetchingPort.Result.Success) {
        // These checks throw before any Bluetooth traffic starts, so an empty download never
        // erases data on the device.
        require(result.keyTable.isNotEmpty())
        require(result.firmwareImage.isNotEmpty())
        if (execute(result.keyTable, result.firmwareImage, ::progressCallback)) {
          // Versions are stored only when execute returns true. A failed transfer leaves the saved
          // entry unchanged.
          firmwareSaving.insert(
            lockId,
            result.firmwareVersion,
            result.hardwareVersion,
            byteArrayOf(),
            byteArrayOf(),
          )
          logger.logInfo("Firmware update succeeded")
          return "Success"
        }
        else {
          logger.logError("Firmware update execution failed")
        }
      }
      else {
        logger.logError(
          "Firmware update was unable to find an entry from database",
        )
      }
    } catch (exception: Exception) {
      logger.logError("Firmware update failed with exception: $exception")
    }
    return "Failed"
  }

  /**
   * Copies each progress report field by field into a FirmwareUpdateProgress event.
   */
  internal fun progressCallback(progressData: FirmwareUpdatePort.ProgressData) {
    eventSending.sendEvent(
      EventModel.FirmwareUpdateProgress(
        progressData.fileType,
        progressData.percentage,
        progressData.currentBytes,
        progressData.totalBytes,
      ),
    )
  }

  /**
   * Returns false without closing anything if no connection is handed over. Otherwise the finally
   * block closes the connection and fires the disconnection callback for its address. An exception
   * still passes up to update.
   */
  private fun execute(
    keyTable: ByteArray,
    firmwareImage: ByteArray,
    progressCallback: (FirmwareUpdatePort.ProgressData) -> Unit,
  ): Boolean {
    val gatt = bluetoothHandover.wait() ?: return false
    bluetoothCallback.clear()
    var result = true
    // file type 8 is the key table, file type 4 the firmware image
    try {
    // The run block yields the message of the first failed step, or null. The key table is erased
    // and uploaded before the firmware image, and only the image gets the final CRC check.
    val error = run {
      if (!enableNotifications(gatt)) {
        return@run "enabling notifications for ble failed"
      }
      val mtu = queryMtu(gatt)
      if (mtu == 0) {
        return@run "mtu query failed"
      }
      if (!erase(gatt, 8u)) {
        return@run "key table erase failed"
      }
      if (!uploadFile(gatt, mtu, 8u, keyTable, progressCallback)) {
        return@run "key table upload failed"
      }
      if (!erase(gatt, 4u)) {
        return@run "firmware image erase failed"
      }
      if (!uploadFile(gatt, mtu, 4u, firmwareImage, progressCallback)) {
        return@run "firmware image upload failed"
      }
      val checkResult = CRC16.check(
        bluetoothCallback,
        gatt,
        4u,
        firmwareImage,
      )
      if (!checkResult) {
        return@run "firmware image crc check failed"
      }
      logger.logError("firmware update transferred successfully, disconnecting from device")
      return@run null
    }

    if (error != null) {
      logger.logError(error)
      result = false
    }
    } finally {
    gatt.close()
    callbackContext.executeDisconnectionCallback(gatt.device.address)
    }
    return result
  }

  /**
   * Returns 0 as the failure value. A reply must be exactly 6 bytes. For example, bytes 4 and 5 of
   * 0xF4 and 0x00 give 0x00F4, an MTU of 244.
   */
  private fun queryMtu(gatt: BluetoothGatt): Int {
    val output = bluetoothCallback.command(gatt, 0x10u)
    if (output.size != 6) {
      return 0
    }
    // little-endian value in bytes 4 and 5
    val mtu: UInt = (output[5].toUInt() shl 8) or output[4].toUInt()
    if (mtu < 1u || mtu > 512u) {
      return 0
    }
    return mtu.toInt()
  }

  /**
   * The header command 0x40 must be acknowledged with 1 in reply byte 1, and a missing byte counts
   * as failure. Each chunk is then announced with 0x50, sent in MTU-sized segments and confirmed
   * with 0x60 and its CRC. Command 0x70 closes the file.
   */
  private fun uploadFile(
    gatt: BluetoothGatt,
    mtu: Int,
    fileType: UByte,
    fileData: ByteArray,
    progressCallback: (FirmwareUpdatePort.ProgressData) -> Unit,
  ): Boolean {
    val length: Int = fileData.size
    // file hash, file type, little-endian file length and four zero bytes
    val input = FileTypes.getHash(fileType).asUByteArray() +
      fileType +
      length.toUByte() +
      (length shr 8).toUByte() +
      (length shr 16).toUByte() +
      (length shr 24).toUByte() +
      ubyteArrayOf(0u, 0u, 0u, 0u)
    val output = bluetoothCallback.command(gatt, 0x40u, input)
    if (output.getOrNull(1) != 1.toUByte()) {
      return false
    }
    val chunkSize = 4096
    // Reports 0% before any data is sent, so listeners see the file type and total size first.
    progressCallback(
      FirmwareUpdatePort.ProgressData(
        FileTypes.getFileType(fileType),
        0.0,
        0,
        length,
      ),
    )
    logger.logDebug("starting to transfer ${FileTypes.getFileType(fileType)}")
    var position = 0
    while (position < length) {
      // For 10000 bytes the chunks are 4096, 4096 and 1808. With an MTU of 244, a 4096-byte chunk
      // is sent as 16 segments of 244 plus one of 192.
      val chunkLength = minOf(length - position, chunkSize)
      // little-endian chunk length followed by 2
      val input2 = ubyteArrayOf(
        chunkLength.toUByte(),
        (chunkLength shr 8).toUByte(),
        (chunkLength shr 16).toUByte(),
        (chunkLength shr 24).toUByte(),
        2u,
      )
      val output2 = bluetoothCallback.command(gatt, 0x50u, input2)
      if (output2.getOrNull(1) != 1.toUByte()) {
        return false
      }
      var offset = 0
      while (offset < chunkLength) {
        val segmentLength = minOf(chunkLength - offset, mtu)
        val messageLength = position + offset
        val message = fileData.copyOfRange(
          messageLength,
          messageLength + segmentLength,
        )
        if (!bluetoothCallback.upload(gatt, message)) {
          return false
        }
        offset += segmentLength
      }
      val chunkCRC = CRC16.calculate(
        fileData.copyOfRange(
          position,
          position + chunkLength,
        ),
      )
      // little-endian 16-bit CRC of the chunk
      val input3 = ubyteArrayOf(chunkCRC.toUByte(), (chunkCRC shr 8).toUByte())
      val output3 = bluetoothCallback.command(gatt, 0x60u, input3)
      if (output3.getOrNull(1) != 1.toUByte()) {
        return false
      }
      position += chunkLength
      // Progress is reported only after a chunk's CRC is acknowledged. After the first 4096 of
      // 10000 bytes it is 40.96%.
      progressCallback(
        FirmwareUpdatePort.ProgressData(
          FileTypes.getFileType(fileType),
          position * 100.0 / length,
          position,
          length,
        ),
      )
      logger.logDebug(
        "transfer progress of file ${
          FileTypes.getFileType(
            fileType,
          )
        } is ${position * 100.0 / length}%",
      )
    }
    val output4 = bluetoothCallback.command(gatt, 0x70u)
    if (output4.getOrNull(1) != 1.toUByte()) {
      return false
    }
    return true
  }

  /**
   * Turns on local notifications for the command characteristic and writes the enable value to its
   * descriptor. Success is judged only by bluetoothCallback.get() returning a non-empty result.
   */
  private fun enableNotifications(gatt: BluetoothGatt): Boolean {
    val characteristic = gatt.getService(UUIDs.service)?.getCharacteristic(UUIDs.commandCharacteristic) ?: return false
    if (!gatt.setCharacteristicNotification(characteristic, true)) {
      return false
    }
    val descriptor = characteristic.getDescriptor(UUIDs.descriptor)
    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
    gatt.writeDescriptor(descriptor)
    return bluetoothCallback.get().isNotEmpty()
  }

  private fun erase(gatt: BluetoothGatt, fileType: UByte): Boolean {
    // repeats the erase command while the device acknowledges without finishing
    while (true) {
      val checkAck: UByte = 1u
      val output: UByteArray = bluetoothCallback.command(
        gatt, 0x90u,
        FileTypes.getHash(fileType).asUByteArray(),
      )
      val ackCode = output.getOrNull(1)
      val error = output.getOrNull(2)
      // Code 20, or code 1 with byte 2 equal to 1, means the erase is done. Code 1 with any other
      // byte 2 sends the command again. Any other code, or a short reply, fails.
      if (ackCode == 20.toUByte() || (ackCode == checkAck && error == 1.toUByte())) {
        return true
      }
      if (ackCode != checkAck) {
        return false
      }
    }
  }
}
