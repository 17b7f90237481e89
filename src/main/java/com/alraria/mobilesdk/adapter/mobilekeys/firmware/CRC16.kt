package com.alraria.mobilesdk.adapter.mobilekeys.firmware

import android.bluetooth.BluetoothGatt

/**
 * Byte-wise CRC-16 starting at 0xFFFF; an empty array returns 0xFFFF.
 */
object CRC16 {
    fun calculate(byteArray: ByteArray): Int {
        val length = byteArray.size
        var crc = 0xffff
        for (i in 0..<length) {
            var dataByte = byteArray[i].toInt() and 0xFF
            // Infix calls evaluate left to right, so this swaps crc's two bytes before masking to
            // 16 bits.
            dataByte = (crc shl 8 or (crc shr 8) and 0xffff) xor dataByte
            dataByte = dataByte xor ((dataByte and 0xff) shr 4)
            dataByte = dataByte xor ((dataByte shl 12) and 0xffff)
            crc = dataByte xor (((dataByte and 0xff) shl 5) and 0xffff)
        }
        return crc and 0xffff
    }

    /**
     * Verifies the CRC checksum for a file type.
     * @param bluetoothCallback Object handling Bluetooth communication.
     * @param gatt              BluetoothGatt to use.
     * @param fileType          File type value.
     * @param data              Data for which the verification should be done.
     * @return If the CRC is correct and matches the data provided.
     */
    fun check(
        bluetoothCallback: BluetoothCallback,
        gatt: BluetoothGatt,
        fileType: UByte,
        data: ByteArray
    ): Boolean {
        // Payload is the four getHash bytes followed by the byte 2.
        val info: UByteArray = bluetoothCallback.command(
            gatt,
            0x80u,
            (FileTypes.getHash(fileType) + 2.toByte()).asUByteArray()
        )
        val checksum = calculate(data)
        // The device reports the CRC little-endian in bytes 3 and 4 of the response.
        val crc = info.getOrElse(3) { 0u }.toInt() + (info.getOrElse(4) { 0u }.toInt() shl 8)
        return (checksum == crc)
    }
}
