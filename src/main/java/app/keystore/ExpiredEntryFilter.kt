/*
 * Decides, entry by entry, whether a cached reader device has expired, and on expiry updates the
 * cache's device count and reports the disappearance.
 */
package app.keystore

import java.util.UUID
import kotlin.jvm.internal.Lambda

class ExpiredEntryFilter<T : ReaderDevice>(
   val cache: BeaconCache<T>,
   val cutoffTime: Long
) : Lambda<Boolean>(1), Function1<MutableMap.MutableEntry<String, T>, Boolean> {

    override fun invoke(entry: MutableMap.MutableEntry<String, T>): Boolean = removeExpired(entry)

    // Drops entries older than the cutoff, updating the device count and notifying the listener.
    fun removeExpired(entry: MutableMap.MutableEntry<String, T>): Boolean {
       val value = entry.value
       // The test is strictly older: with cutoffTime 1000, a timestamp of 900 expires while 1000
       // is kept.
       return if (this.cutoffTime > value.record.timestamp) {
          this.cache.logger
          if (value.scanFilter().signal().isValid()) {
             this.cache.deviceCount = this.cache.deviceCount - 1
             // Only devices with a valid signal count toward deviceCount, and once it drops below
             // 1 the scanner is told.
             if (this.cache.deviceCount < 1) {
                this.cache.logger
                this.cache.scanner.onDevicesAbsent()
             }
          }

          // The listener gets onDeviceUpdated's result, not the raw entry value.
          val updated = this.cache.onDeviceUpdated(value)
          this.cache.listener.onReaderDisappeared(updated)
          true
       } else {
          false
       }
    }
 }
