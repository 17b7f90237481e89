package app.keystore

import java.util.UUID
import kotlin.jvm.internal.Lambda

class ExpiredEntryFilter(
   val cache: BeaconCache,
   val cutoffTime: Long
) : Lambda<Boolean>(1), Function1<Map.Entry<UUID, ReaderDevice>, Boolean> {

    override fun invoke(entry: Map.Entry<UUID, ReaderDevice>): Boolean = removeExpired(entry)

    // Drops entries older than the cutoff, updating the device count and notifying the listener.
    fun removeExpired(entry: Map.Entry<UUID, ReaderDevice>): Boolean {
       val value = entry.value
       return if (this.cutoffTime > value.getLastUpdate().getTimestamp()) {
          BeaconCache.getLogger(this.cache)
          if (value.getInfo().getState().isActive()) {
             BeaconCache.setDeviceCount(this.cache, BeaconCache.getDeviceCount(this.cache) - 1)
             if (BeaconCache.getDeviceCount(this.cache) < 1) {
                BeaconCache.getLogger(this.cache)
                BeaconCache.getScanner(this.cache).stop()
             }
          }

          val updated = this.cache.onDeviceUpdated(value)
          BeaconCache.getListener(this.cache).dispatch(updated)
          true
       } else {
          false
       }
    }
 }
