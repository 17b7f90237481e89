package app.keystore

/**
 * Reads a reader's advertisement (AD structures: length, type, data): the local name and the
 * manufacturer-specific data, which holds the company id (2 bytes), the reader's RSSI limit
 * (1 signed byte) and its scan response data. An advertisement without manufacturer data is read
 * with the configured default vendor data.
 */
class VendorDataFilter(private val defaultVendorData: ByteArray?) {

    fun filter(advertisement: ByteArray): ScanFilter2 {
        var name: String? = null
        var vendorData: ByteArray? = null
        var i = 0
        while (i < advertisement.size) {
            val length = advertisement[i].toInt() and 0xff
            if (length == 0 || i + length >= advertisement.size) break
            val type = advertisement[i + 1].toInt() and 0xff
            val data = advertisement.copyOfRange(i + 2, i + 1 + length)
            when (type) {
                TYPE_SHORT_NAME, TYPE_COMPLETE_NAME -> name = String(data, Charsets.UTF_8)
                TYPE_MANUFACTURER_DATA -> vendorData = data
            }
            i += length + 1
        }
        val vendor = vendorData ?: defaultVendorData
        return if (vendor == null || vendor.size < 3) {
            ScanFilter2(name, ByteArray(0), null)
        } else {
            ScanFilter2(name, vendor.copyOfRange(3, vendor.size), vendor[2].toInt())
        }
    }

    companion object {
        private const val TYPE_SHORT_NAME = 0x08
        private const val TYPE_COMPLETE_NAME = 0x09
        private const val TYPE_MANUFACTURER_DATA = 0xff
    }
}
