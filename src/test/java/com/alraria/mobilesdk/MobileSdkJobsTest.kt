package com.alraria.mobilesdk

import com.alraria.mobilesdk.SdkTestSupport.activate
import com.alraria.mobilesdk.SdkTestSupport.get
import com.alraria.mobilesdk.SdkTestSupport.onIo
import com.alraria.mobilesdk.SdkTestSupport.state
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.mobilesdk.api.ClaimableLocksFetching
import com.alraria.mobilesdk.api.AccessFetching
import com.alraria.mobilesdk.api.FirmwareCheck
import com.alraria.mobilesdk.api.FirmwareDownload
import com.alraria.mobilesdk.api.model.Access
import com.alraria.mobilesdk.model.AuditLogEntryModel
import com.alraria.mobilesdk.model.Signature
import com.alraria.mobilesdk.spi.AuditLogByLockIdRetrievalPort
import com.alraria.mobilesdk.spi.AuditLogSavingPort
import com.alraria.mobilesdk.spi.AuditLogUploadingPort
import com.alraria.mobilesdk.spi.FirmwareFetchingPort
import com.alraria.mobilesdk.spi.LockSessionPort
import com.alraria.mobilesdk.spi.EventSendingPort
import com.alraria.mobilesdk.api.LockEventListening
import com.alraria.mobilesdk.api.LockKeepAlive
import com.alraria.mobilesdk.api.LockDisconnecting
import com.alraria.mobilesdk.api.LockClaiming
import com.alraria.mobilesdk.config.AndroidEventHandler
import com.alraria.mobilesdk.model.Csr
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.spi.CsrByCertificateIdRetrievalPort
import com.alraria.mobilesdk.spi.CsrSavingPort
import com.alraria.mobilesdk.spi.CsrUploadingPort
import java.io.File
import com.alraria.mobilesdk.api.LockLocking
import com.alraria.mobilesdk.api.LockUnlocking
import com.alraria.mobilesdk.api.model.BatteryLevel
import com.alraria.mobilesdk.api.model.ConnectedLock
import com.alraria.mobilesdk.api.model.LockEvent
import com.alraria.mobilesdk.api.model.LockOperationEvent
import com.alraria.mobilesdk.api.model.LockState
import com.alraria.mobilesdk.model.EventModel
import com.alraria.mobilesdk.model.LockModel
import com.alraria.mobilesdk.model.LockOperationStateEvent
import com.assaabloy.stg.aadcp.thingrpc.common.CBORSerializer
import com.assaabloy.stg.aadcp.thingrpc.common.SaltLibKeyRef
import com.assaabloy.stg.android.aadcp.SessionBuilder
import standin.lock.FirmwareTarget
import app.keystore.EventBus
import com.alraria.mobilesdk.api.LockConnecting
import com.alraria.mobilesdk.api.model.CertificateState
import com.alraria.mobilesdk.api.model.DiscoveredLock
import app.keystore.EmptyHolder
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEvent
import com.assaabloy.mobilekeys.api.securesession.SecureSessionEventType
import com.alraria.mobilesdk.adapter.mobilekeys.SeosSecureLockConnection
import com.alraria.mobilesdk.core.service.ILockConnectingService
import standin.lock.StandInLock
import android.bluetooth.BluetoothAdapter
import com.alraria.mobilesdk.adapter.mobilekeys.firmware.BluetoothHandoverAdapter
import com.alraria.mobilesdk.api.FirmwareUpdate
import org.robolectric.shadows.ShadowBluetoothGatt
import android.os.Looper
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The SDK's jobs that need no mobile keys, each through its use case as the Koin modules join it,
 * against the replacement server's /mobile routes and the stand-in lock.
 */
@RunWith(RobolectricTestRunner::class)
class MobileSdkJobsTest {

    @Before
    fun start() = SdkTestSupport.startSdk()

    @After
    fun stop() = SdkTestSupport.stopSdk()

    @Test
    fun activationStoresTheClientCredentials() {
        val system = state.addSystem("Activation site")
        val credentials = get<ClientCredentialsContext>()
        assertFalse(credentials.exists())

        val clientId = activate(system)

        assertTrue(credentials.exists())
        assertEquals(SdkTestSupport.ENDPOINT_ID, state.clients.getValue(clientId).endpointId)
    }

    @Test
    fun claimableLocksAreTheFirstSystemsUnregisteredOnes() {
        val system = state.addSystem("Claim site")
        activate(system)
        state.addLock(system.id, "Back door")
        state.addLock(system.id, "Annex")

        val result = AtomicReference<ClaimableLocksFetching.Result>()
        onIo { get<ClaimableLocksFetching>().fetchClaimableLocks(0, 10, result::set) }

        val locks = (result.get() as ClaimableLocksFetching.Result.LocksFetched).locks
        assertEquals(listOf("Annex", "Back door"), locks.map { it.name })
        assertTrue(locks.all { it.systemId == system.id })

        synchronized(state) { state.systems.remove(system.id) }
        onIo { get<ClaimableLocksFetching>().fetchClaimableLocks(0, 10, result::set) }
        assertEquals(ClaimableLocksFetching.Result.LocksFetched(emptyList()), result.get())
    }

    @Test
    fun firmwareIsCheckedAgainstTheLatestRelease() {
        val system = state.addSystem("Firmware site")
        activate(system)
        state.addFirmware("HW-7", "2.1", byteArrayOf(1, 2, 3), byteArrayOf(4, 5))

        val result = AtomicReference<FirmwareCheck.Result>()
        onIo { get<FirmwareCheck>().checkFirmwareVersion(ByteArray(64), "2.0", "HW-7", result::set) }
        assertEquals(FirmwareCheck.Result.Available("2.1"), result.get())

        onIo { get<FirmwareCheck>().checkFirmwareVersion(ByteArray(64), "2.1", "HW-7", result::set) }
        assertTrue(result.get() is FirmwareCheck.Result.UpToDate)

        onIo { get<FirmwareCheck>().checkFirmwareVersion(ByteArray(64), "2.1", "HW-0", result::set) }
        assertTrue(result.get() is FirmwareCheck.Result.Failed)
    }

    @Test
    fun accessesAreFetchedKeptAndFirmwareDownloadedForTheirLock() {
        val system = state.addSystem("Access site")
        val clientId = activate(system)
        val lock = state.addLock(system.id, "Unit 4")
        state.register(lock, state.clients.getValue(clientId), system.certificate, system.certificate)

        val fetched = AtomicReference<AccessFetching.Result>()
        onIo { get<AccessFetching>().fetchAccesses(fetched::set) }
        val access = (fetched.get() as AccessFetching.Result.AccessesFetched).accesses.single()
        assertEquals(lock.id, access.lockId)
        assertEquals("Unit 4", access.lockName)
        assertTrue(Access.Permission.UPDATE_FIRMWARE in access.permissions)

        // A lock advertises its key's first four bytes; by them the lock is found in the stored
        // accesses, and the download is kept in Room.
        state.addFirmware("HW-9", "3.0", byteArrayOf(9, 8, 7), byteArrayOf(6))
        val downloaded = AtomicReference<FirmwareDownload.Result>()
        onIo { get<FirmwareDownload>().downloadFirmware(access.publicKeyBytes.copyOf(4), "2.0", "HW-9", downloaded::set) }
        assertTrue(downloaded.get() is FirmwareDownload.Result.Success)
        val stored = onIo { get<FirmwareFetchingPort>().fetch(lock.id) } as FirmwareFetchingPort.Result.Success
        assertEquals(listOf<Byte>(9, 8, 7), stored.firmwareImage.toList())

        // Without the server the accesses come from the database.
        val basePath = SdkTestSupport.basePath
        get<com.alraria.mobilesdk.adapter.backend.ServerContext>().set(java.net.URL("https://127.0.0.1:1/mobile"))
        onIo { get<AccessFetching>().fetchAccesses(fetched::set) }
        get<com.alraria.mobilesdk.adapter.backend.ServerContext>().set(java.net.URL(basePath))
        assertEquals(listOf(lock.id), (fetched.get() as AccessFetching.Result.AccessesLoadFromDatabase).accesses.map { it.lockId })
    }

    @Test
    fun auditLogUploadWorkerSendsTheStoredEntries() {
        val system = state.addSystem("Audit site")
        val clientId = activate(system)
        val lock = state.addLock(system.id, "Gate")
        state.register(lock, state.clients.getValue(clientId), system.certificate, system.certificate)
        val entries = listOf(1, 2).map {
            AuditLogEntryModel(UUID.randomUUID(), lock.id, byteArrayOf(it.toByte(), 0x10), Signature(byteArrayOf(0x5A, it.toByte())), 1)
        }
        onIo { get<AuditLogSavingPort>().saveAuditLogs(entries) }

        SdkTestSupport.validatedNetwork()
        get<AuditLogUploadingPort>().upload(lock.id)

        val deadline = System.currentTimeMillis() + 30_000
        while (state.auditTrails[lock.id].orEmpty().size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(listOf("0110", "0210"), state.auditTrails.getValue(lock.id).map { it.encoded })
        while (onIo { get<AuditLogByLockIdRetrievalPort>().loadByLockId(lock.id) }.isNotEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(onIo { get<AuditLogByLockIdRetrievalPort>().loadByLockId(lock.id) }.isEmpty())
    }

    // A stand-in lock connected as connectToLock connects it: the SDK's connecting service asks
    // the mobile keys to open the reader, they announce the secure session they opened (on their
    // event bus), and the session to the lock is opened over it; the connected lock as the SDK
    // reports it.
    private fun connect(standIn: StandInLock, client: SaltLibKeyRef, address: String): ConnectedLock {
        val model = LockModel(address, standIn.isClaimed, standIn.publicKey().copyOf(4))
        val connected = java.util.concurrent.LinkedBlockingQueue<ILockConnectingService.Result>()
        get<ILockConnectingService>().connect(model) { connected.add(it) }
        EventBus.getInstance(SdkTestSupport.context()).post(
            SecureSessionEvent(EmptyHolder(), SecureSessionEventType.SECURE_SESSION_OPENED, StandInSecureSession(standIn, client)))
        var result: ILockConnectingService.Result? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            result = connected.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (result != null) break
        }
        val connection = (result as ILockConnectingService.Result.LockConnected).secureLockConnection
        assertTrue(connection is SeosSecureLockConnection)
        onIo { get<LockSessionPort>().openSession(connection) }
        return ConnectedLock(address, model.isClaimed, model.publicKeyBytes, "1.0", "HW-1", 0, BatteryLevel.HIGH, LockState.UNKNOWN)
    }

    // The SDK's public connectToLock (LockConnecting, built now that the mobile-keys module binds
    // CachedScannedLockClearingPort): the mobile keys open the reader, the session to the lock is
    // opened over their secure session, and the lock's info makes the connected lock. A lock the
    // phone holds no access to is connected without a login, so no lock-state event follows.
    @Test
    fun connectToLockConnectsThroughTheMobileKeys() {
        val standIn = StandInLock("Door 9", SaltLibKeyRef.create())
        val results = java.util.concurrent.LinkedBlockingQueue<LockConnecting.Result>()
        val discovered = DiscoveredLock("AA:BB:CC:00:00:09", "Door 9", standIn.isClaimed, standIn.publicKey().copyOf(4),
            emptyList(), CertificateState.UP_TO_DATE)
        onIo { get<LockConnecting>().connectToLock(discovered) { results.add(it) } }
        EventBus.getInstance(SdkTestSupport.context()).post(SecureSessionEvent(EmptyHolder(),
            SecureSessionEventType.SECURE_SESSION_OPENED, StandInSecureSession(standIn, SaltLibKeyRef.create())))
        var result: LockConnecting.Result? = null
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            result = results.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (result != null) break
        }
        assertEquals("AA:BB:CC:00:00:09", (result as LockConnecting.Result.LockConnected).lock.address)
    }

    // A connection that failed has no lock to work on, so it is not reported as connected.
    @Test
    fun aFailedConnectionIsNotConnected() {
        assertFalse(LockConnecting.Result.LockConnectingFailed.isConnected())
        assertTrue(LockConnecting.Result.LockConnectingFailed.isDisconnected())
    }

    @Test
    fun unlockLockKeepAliveAndDisconnectReachTheStandInLock() {
        val standIn = StandInLock("Door 3", SaltLibKeyRef.create())
        val phone = SaltLibKeyRef.create()
        // The phone's key owns the lock, so its connection may operate it without a login.
        SessionBuilder.create(standIn.connect(phone.pub()), CBORSerializer.instance(), standIn.publicKey(), phone.pub()).apply {
            open()
            claim("Device", phone.pub())
            close()
        }
        val lock = connect(standIn, phone, "AA:BB:CC:00:00:03")

        val unlocked = AtomicReference<LockUnlocking.Result>()
        onIo { get<LockUnlocking>().unlock(lock, unlocked::set) }
        assertTrue(unlocked.get().isUnlocked())
        assertEquals(StandInLock.UNLOCKED, standIn.lockState())

        val locked = AtomicReference<LockLocking.Result>()
        onIo { get<LockLocking>().lock(lock, locked::set) }
        assertTrue(locked.get().isLocked())
        assertEquals(StandInLock.LOCKED, standIn.lockState())

        val alive = AtomicReference<Boolean>()
        onIo { get<LockKeepAlive>().keepAlive(lock, alive::set) }
        assertTrue(alive.get())
        val disconnected = AtomicReference<LockDisconnecting.Result>()
        onIo { get<LockDisconnecting>().disconnectFromLock(lock, disconnected::set) }
        assertEquals(LockDisconnecting.Result.LockDisconnected, disconnected.get())
        onIo { get<LockKeepAlive>().keepAlive(lock, alive::set) }
        assertFalse(alive.get())
        onIo { get<LockDisconnecting>().disconnectFromLock(lock, disconnected::set) }
        assertEquals(LockDisconnecting.Result.LockAlreadyDisconnected, disconnected.get())
    }

    @Test
    fun aLockThePhoneHasNoRightsOnRefusesToUnlock() {
        val standIn = StandInLock("Door 5", SaltLibKeyRef.create())
        val lock = connect(standIn, SaltLibKeyRef.create(), "AA:BB:CC:00:00:05")

        val unlocked = AtomicReference<LockUnlocking.Result>()
        onIo { get<LockUnlocking>().unlock(lock, unlocked::set) }
        assertTrue(unlocked.get() is LockUnlocking.Result.UnlockingFailed)
        assertEquals(StandInLock.LOCKED, standIn.lockState())
    }

    @Test
    fun lockOperationEventsReachTheListener() {
        val heard = java.util.concurrent.LinkedBlockingQueue<LockEvent.Operation>()
        get<LockEventListening>().listenLockEvents(listOf(LockEvent.Operation::class)) { event: LockEvent.Operation -> heard.add(event) }

        // The listener subscribes in the background; the bus keeps no events for late listeners.
        var event: LockEvent.Operation? = null
        for (i in 0 until 100) {
            get<EventSendingPort>().sendEvent(EventModel.LockOperation(LockOperationStateEvent.UNLOCKED, "AA:BB:CC:00:00:07", UUID.randomUUID()))
            event = heard.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (event != null) break
        }
        assertEquals(LockEvent.Operation(LockOperationEvent.UNLOCKED, "AA:BB:CC:00:00:07"), event)
    }

    // The claim reaches the lock with the system's key; the lock's certificates register it with
    // the server, which grants the claiming client its permission.
    @Test
    fun claimingTakesTheLockForTheFirstSystem() {
        val system = state.addSystem("Claiming site")
        activate(system)
        val serverLock = state.addLock(system.id, "Door 9")
        val standIn = StandInLock("Door 9", SaltLibKeyRef.create())
        val lock = connect(standIn, SaltLibKeyRef.create(), "AA:BB:CC:00:00:09")
        val fetched = AtomicReference<ClaimableLocksFetching.Result>()
        onIo { get<ClaimableLocksFetching>().fetchClaimableLocks(0, 10, fetched::set) }
        val claimable = (fetched.get() as ClaimableLocksFetching.Result.LocksFetched).locks.single { it.lockId == serverLock.id }

        val claimed = AtomicReference<LockClaiming.Result>()
        onIo { get<LockClaiming>().claimLock(lock, claimable, claimed::set) }

        assertTrue(standIn.isClaimed)
        assertTrue(claimed.get() is LockClaiming.Result.LockClaimed)
        assertTrue(serverLock.registered)
        assertEquals(1, state.permissions.count { it.lockId == serverLock.id })
    }

    @Test
    fun csrUploadWorkerHasTheStoredRequestIssued() {
        val system = state.addSystem("Rekey site")
        val clientId = activate(system)
        val serverLock = state.addLock(system.id, "Store room")
        state.register(serverLock, state.clients.getValue(clientId), system.certificate, system.certificate)
        val awaiting = state.requestRekey(serverLock)
        // A PKCS#10 request made by keytool for the system's key, standing for the lock's.
        val keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool"
        val request = ProcessBuilder(keytool, "-certreq", "-alias", "system", "-storetype", "PKCS12",
            "-keystore", system.keystore.path, "-storepass", "stubserver").start().inputStream.readBytes()
            .toString(Charsets.US_ASCII).replace(Regex("-----(BEGIN|END) [A-Z ]+-----|\\s"), "")
        onIo { get<CsrSavingPort>().save(CsrModel(awaiting.id, Csr(java.util.Base64.getDecoder().decode(request)), Signature(byteArrayOf(9, 9)))) }

        SdkTestSupport.validatedNetwork()
        get<CsrUploadingPort>().startBackgroundProcess(awaiting.id)

        val deadline = System.currentTimeMillis() + 30_000
        while ((awaiting.status != "ISSUED" || onIo { get<CsrByCertificateIdRetrievalPort>().load(awaiting.id) } != null) &&
            System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("ISSUED", awaiting.status)
        assertEquals(null, onIo { get<CsrByCertificateIdRetrievalPort>().load(awaiting.id) })
    }

    // On a connection (connectToLock announces it once the session is up) the SDK clears the
    // lock's audit log up to the server's sequence, collects what the lock logged since, and
    // uploads it.
    @Test
    fun theLocksAuditLogReachesTheServerAfterAConnection() {
        val system = state.addSystem("Log site")
        val clientId = activate(system)
        val serverLock = state.addLock(system.id, "Loading bay")
        state.register(serverLock, state.clients.getValue(clientId), system.certificate, system.certificate)
        val standIn = StandInLock("Loading bay", SaltLibKeyRef.create())
        val phone = SaltLibKeyRef.create()
        SessionBuilder.create(standIn.connect(phone.pub()), CBORSerializer.instance(), standIn.publicKey(), phone.pub()).apply {
            open()
            claim("Device", phone.pub())
            close()
        }
        val lock = connect(standIn, phone, "AA:BB:CC:00:00:11")
        onIo { get<LockUnlocking>().unlock(lock, {}) }
        onIo { get<LockLocking>().lock(lock, {}) }

        // What SdkInit.initialize starts for an activated phone: the audit-log services.
        onIo { AndroidEventHandler().initialize(SdkTestSupport.context(), true) }
        SdkTestSupport.validatedNetwork()
        Thread.sleep(300)
        get<EventSendingPort>().sendEvent(EventModel.LockConnection(serverLock.id, lock.address))

        val deadline = System.currentTimeMillis() + 30_000
        while (state.auditTrails[serverLock.id].orEmpty().size < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(2, state.auditTrails[serverLock.id].orEmpty().size)
    }

    // The lock, told to enable its transfer over the secure session, offers its firmware service
    // over GATT; the mobile keys hand that connection over, and the stored key table and image go
    // through it, each chunk and the image checked by CRC.
    @Test
    fun firmwareUpdateTransfersTheDownloadedReleaseToTheLock() {
        val system = state.addSystem("Update site")
        val clientId = activate(system)
        val serverLock = state.addLock(system.id, "Side door")
        state.register(serverLock, state.clients.getValue(clientId), system.certificate, system.certificate)
        val fetched = AtomicReference<AccessFetching.Result>()
        onIo { get<AccessFetching>().fetchAccesses(fetched::set) }
        val keyPrefix = (fetched.get() as AccessFetching.Result.AccessesFetched).accesses.single().publicKeyBytes.copyOf(4)
        val image = ByteArray(10_000) { (it * 7).toByte() }
        state.addFirmware("HW-5", "5.0", image, byteArrayOf(1, 2, 3, 4, 5))
        onIo { get<FirmwareDownload>().downloadFirmware(keyPrefix, "4.0", "HW-5", {}) }

        val standIn = StandInLock("Side door", SaltLibKeyRef.create())
        val phone = SaltLibKeyRef.create()
        SessionBuilder.create(standIn.connect(phone.pub()), CBORSerializer.instance(), standIn.publicKey(), phone.pub()).apply {
            open()
            claim("Device", phone.pub())
            close()
        }
        val lock = connect(standIn, phone, "AA:BB:CC:00:00:13").copy(publicKeyBytes = keyPrefix)
        val handover = get<BluetoothHandoverAdapter>()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.address)
        val result = AtomicReference<FirmwareUpdate.Result>()
        val update = Thread { onIo { get<FirmwareUpdate>().updateFirmware(lock, result::set) } }.apply { start() }

        var target: FirmwareTarget? = null
        val deadline = System.currentTimeMillis() + 30_000
        while (target == null && System.currentTimeMillis() < deadline) {
            target = standIn.firmwareTransfer(handover.bluetoothGattCallback)
            Thread.sleep(20)
        }
        val gatt = ShadowBluetoothGatt.newInstance(device)
        shadowOf(gatt).setGattCallback(target!!)
        shadowOf(gatt).addDiscoverableService(target.service())
        gatt.discoverServices()
        shadowOf(gatt).allowCharacteristicNotification(target.service().getCharacteristic(FirmwareTarget.COMMAND))
        handover.onGattHandover(gatt)
        update.join(30_000)

        assertTrue(result.get() is FirmwareUpdate.Result.Success)
        assertEquals(image.toList(), target.file(byteArrayOf(0x11, 0x11, 0x11, 0x11))!!.toList())
        assertEquals(listOf<Byte>(1, 2, 3, 4, 5), target.file(byteArrayOf(0, 0, 0, 0))!!.toList())
    }
}
