/*
 * Keeps a synchronized, insertion-ordered map of devices keyed by scan address, plus a count of
 * those whose signal is valid. addOrUpdate creates or refreshes an entry from each scan event,
 * adjusts that count, then notifies the scanner and listener. Subclasses supply device creation
 * and a post-update step. While started, a scheduled task evicts stale entries, and stop cancels
 * it before one last eviction pass.
 */
package app.keystore

import java.util.Collections

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BeaconCache<T : ReaderDevice>(
    private val config: BeaconConfig,
    store: TaskQueue,
    internal val listener: ConnectionStateListener,
    internal val scanner: ConnectionEventSource
) {

    internal val logger: Logger = LoggerFactory.getLogger(BeaconCache::class.java)!!

    private val devices: MutableMap<String, T> = Collections.synchronizedMap(LinkedHashMap())
    internal var deviceCount = 0

    private val vendorFilter = VendorDataFilter(config.defaultAdvertisementVendorData())

    /**
     * The evictor holds the same map, so its removals act directly on the devices this cache
     * returns.
     */
    private val evictor = ExpiryEvictor(devices, StaleEntryPredicate(this))
    private val expiryScheduler =
        CallbackTask(store, evictor, this.config.scanCleanupInterval())

    abstract fun createDevice(address: String, filter: ScanFilter2): T
    abstract fun onDeviceUpdated(device: T): T


    fun getDevices(): List<T> = getSortedDevices()

    /**
     * This scans every value and ignores case, unlike the exact-match map keys used by
     * addOrUpdate.
     */
    fun findByAddress(address: String): T? =
        devices.values.firstOrNull { it.address().equals(address, ignoreCase = true) }

    open fun start() {
        expiryScheduler.start()
    }

    open fun stop() {
        expiryScheduler.cancel()
        purgeExpired()
    }

    open fun clear() {
        devices.clear()
        deviceCount = 0
    }

    fun addOrUpdate(event: ScanEvent): T {
        val wasEmpty = devices.isEmpty()
        val address = event.address()
        val newFilter = vendorFilter.filter(event.advertisementData())
        var isNew = false
        // The lambda runs only when the address is absent, which is how isNew and the initial
        // count are set.
        val device = devices.getOrPut(address) {
            isNew = true
            createDevice(address, newFilter).also {
                if (it.scanFilter().signal().isValid()) deviceCount++
            }
        }
        if (isNew.not()) {
            // Keep the count of devices with a valid signal in step with the new reading
            val wasValid = device.scanFilter().signal().isValid()
            val isNowValid = newFilter.signal().isValid()
            if (wasValid != isNowValid) {
                if (isNowValid) deviceCount++ else if (wasValid) deviceCount--
            }
        }
        device.update(event, newFilter, config.rssiSensitivity())
        // wasEmpty was taken before insertion, so this fires only when an event fills an empty
        // map.
        if (wasEmpty) scanner.onFirstDevice()
        if (deviceCount > 0) scanner.onDevicesPresent() else scanner.onDevicesAbsent()
        val updatedDevice = onDeviceUpdated(device)
        if (isNew) {
            listener.onError(updatedDevice)
        } else {
            listener.onReaderUpdated(updatedDevice)
        }
        return updatedDevice
    }

    fun evictStale(latestTimestamp: Long) {
        val wasEmpty = devices.isEmpty()
        // With latestTimestamp 10000 and a timeout of 3000, the threshold is 7000.
        val threshold = latestTimestamp - config.scanTimeout()
        devices.entries.removeAll(ExpiredEntryFilter(this, threshold))
        if (devices.isEmpty() && !wasEmpty) scanner.onAllEvicted()
    }

    private fun purgeExpired() {
        evictor.accept(null)
    }


    private fun getSortedDevices(): List<T> = devices.values.sortedWith(IntValueComparator())

}
