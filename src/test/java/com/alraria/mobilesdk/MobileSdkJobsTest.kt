package com.alraria.mobilesdk

import com.alraria.mobilesdk.SdkTestSupport.activate
import com.alraria.mobilesdk.SdkTestSupport.get
import com.alraria.mobilesdk.SdkTestSupport.onIo
import com.alraria.mobilesdk.SdkTestSupport.state
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.mobilesdk.api.ClaimableLocksFetching
import com.alraria.mobilesdk.api.FirmwareCheck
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
    }
}
