package com.alraria.platform.client.api

import com.alraria.mobilesdk.adapter.backend.ApiClientAdapter
import com.alraria.mobilesdk.adapter.backend.ClientCredentials
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.mobilesdk.adapter.backend.CertificateIssuingAdapter
import com.alraria.mobilesdk.adapter.backend.ClientRegistrationAdapter
import com.alraria.mobilesdk.adapter.backend.FirmwareCheckAdapter
import com.alraria.mobilesdk.adapter.backend.FirmwareDownloadAdapter
import com.alraria.mobilesdk.adapter.backend.LockRegistrationAdapter
import com.alraria.mobilesdk.adapter.backend.RegistrableLockFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.SequenceFetchingAdapter
import com.alraria.mobilesdk.adapter.backend.ServerContext
import com.alraria.mobilesdk.adapter.backend.mapToPermissionList
import com.alraria.mobilesdk.adapter.backend.SystemFetchingAdapter
import com.alraria.mobilesdk.model.Certificate
import com.alraria.mobilesdk.model.Csr
import com.alraria.mobilesdk.model.CsrModel
import com.alraria.mobilesdk.model.InstalledCertificatesModel
import com.alraria.mobilesdk.model.Signature
import com.alraria.mobilesdk.spi.CertificateIssuingPort
import com.alraria.mobilesdk.spi.FirmwareDownloadPort
import com.alraria.mobilesdk.spi.LockIdRetrievalPort
import com.alraria.mobilesdk.spi.exception.ClientRegistrationException
import com.alraria.mobilesdk.spi.exception.InvalidRequestException
import com.alraria.mobilesdk.spi.exception.LockRegistrationException
import com.alraria.mobilesdk.spi.exception.RegistrableLockFetchException
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.model.AuditTrailEntry
import com.alraria.platform.client.model.AuditTrailRequest
import com.alraria.platform.client.model.LockCertificateSigningRequestBody
import com.alraria.platform.client.model.LockCertificateStatus
import com.alraria.platform.client.model.LockTimeRequest
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import stubserver.MobileRoutes
import stubserver.MobileState
import stubserver.StubServer

/**
 * The SDK's backend client against the replacement server's /mobile routes, joined as the SDK
 * joins it: ApiClientAdapter puts the vendor Accept interceptor and the login authenticator on
 * ApiClient.builder, and each call builds its client from that builder.
 */
class MobileBackendTest {

    companion object {
        private lateinit var server: StubServer
        private lateinit var state: MobileState
        private lateinit var system: MobileState.SystemEntry
        private lateinit var basePath: String
        private val serverContext = object : ServerContext {
            override fun get() = URL(basePath)
            override fun set(environmentUrl: URL) = throw UnsupportedOperationException()
        }
        private val credentials = object : ClientCredentialsContext {
            var stored: ClientCredentials? = null
            override fun exists() = stored != null
            override fun set(clientCredentials: ClientCredentials) {
                stored = clientCredentials
            }
            override fun get() = stored!!
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer.shared()
            state = MobileRoutes.state(server)
            system = state.addSystem("Site A")
            basePath = server.baseUrl() + "/mobile"
            ApiClient.builder.sslSocketFactory(server.sslContext().socketFactory, server.trustManager())
            ApiClientAdapter(credentials).apply {
                setupInterceptors("1.0")
                setupClientAuthenticator(URL(basePath))
            }
        }

        private fun client() = ApiClient.builder.build()

        // Activates a new client through ClientRegistrationAdapter, which stores its credentials.
        private fun activate(): UUID {
            val code = "INVT-" + UUID.randomUUID().toString().substring(0, 4).uppercase() + "-0000-0000"
            state.addInvitation(code, system.id)
            ClientRegistrationAdapter(serverContext, credentials).activate(7, code)
            ApiClient.accessToken = null
            return credentials.get().userId
        }

        // A lock of the system, registered by the current client, with the system's certificate as its own.
        private fun registeredLock(name: String): UUID {
            val lock = state.addLock(system.id, name)
            val certificate = Certificate(system.certificate.encoded)
            LockRegistrationAdapter(serverContext, credentials).register(lock.id, system.id, InstalledCertificatesModel(certificate, certificate))
            return lock.id
        }
    }

    @Test
    fun activationAndLoginOn401() {
        val code = "ABCD-EFGH-1234-5678"
        state.addInvitation(code, system.id)
        val registration = ClientRegistrationAdapter(serverContext, credentials)
        registration.activate(42, code)
        val activated = credentials.get()
        assertEquals(activated.userId, state.clients.values.single { it.endpointId == 42 }.id)
        // A used code is refused, and the credentials stay.
        try {
            registration.activate(42, code)
            fail("activated twice")
        } catch (e: ClientRegistrationException) {
            assertEquals(404, (e.cause as ClientException).statusCode)
        }
        assertEquals(activated, credentials.get())

        // No token yet: the server answers 401, the authenticator logs in and the call is retried.
        ApiClient.accessToken = null
        val systems = SystemFetchingAdapter(serverContext).fetchSystems()
        assertEquals(listOf(system.id), systems.map { it.id })
        assertEquals(Base64.getDecoder().decode(system.publicKey()).takeLast(64), systems[0].publicKey.encoded.toList())
        val token = ApiClient.accessToken!!

        ApiClient.accessToken = "expired"
        SystemsApi(basePath, client()).getSystems()
        assertNotEquals(token, ApiClient.accessToken)

        // Credentials the server doesn't know: the login itself is refused.
        credentials.set(ClientCredentials(UUID.randomUUID(), "wrong"))
        ApiClient.accessToken = null
        assertEquals(401, expectClientError { SystemsApi(basePath, client()).getSystems() })
    }

    @Test
    fun claimableLocksComeInPagesSortedByName() {
        activate()
        val otherSystem = state.addSystem("Site B")
        state.addLock(otherSystem.id, "Elsewhere")
        val names = listOf("Cellar", "Attic", "Barn").onEach { state.addLock(system.id, it) }
        registeredLock("Annex")
        val fetching = RegistrableLockFetchingAdapter(serverContext)

        val first = fetching.fetchRegistrableLocks(system.id, 0, 2)
        assertEquals(listOf("Attic", "Barn"), first.map { it.name })
        assertEquals(system.id, first[0].systemId)
        val totalPages = LocksApi(basePath, client()).getLocks(system.id, false, 0, 2, "name,asc").page.totalPages
        val all = (0 until totalPages).flatMap { fetching.fetchRegistrableLocks(system.id, it, 2) }
        assertEquals(all.map { it.name }.sorted(), all.map { it.name })
        assertTrue(all.none { it.name == "Annex" } && all.map { it.name }.containsAll(names))
        try {
            fetching.fetchRegistrableLocks(otherSystem.id, 0, 2)
            fail("locks of another system")
        } catch (e: RegistrableLockFetchException) {
            assertEquals(403, (e.cause as ClientException).statusCode)
        }
    }

    @Test
    fun registrationGrantsAnAccessAndRejectsBadCertificates() {
        val userId = activate()
        val lock = state.addLock(system.id, "Front door")
        val registering = LockRegistrationAdapter(serverContext, credentials)
        val certificate = Certificate(system.certificate.encoded)

        // Certificates the server can't read: rejected content, which the SDK drops as invalid.
        try {
            registering.register(lock.id, system.id, InstalledCertificatesModel(certificate, Certificate(byteArrayOf(1, 2, 3))))
            fail("registered with a broken certificate")
        } catch (e: InvalidRequestException) {
            assertEquals(422, (e.cause as ClientException).statusCode)
        }
        assertTrue(!state.locks[lock.id]!!.registered)

        registering.register(lock.id, system.id, InstalledCertificatesModel(certificate, certificate))
        assertTrue(state.locks[lock.id]!!.registered)
        // Any other refusal is a failed registration, to be sent again later.
        try {
            registering.register(lock.id, system.id, InstalledCertificatesModel(certificate, certificate))
            fail("registered twice")
        } catch (e: LockRegistrationException) {
            assertEquals(409, (e.cause as ClientException).statusCode)
        }

        val accesses = AccessesApi(basePath, client()).getLockAccesses(userId).items.single { it.lockId == lock.id }
        assertEquals("Front door", accesses.title)
        val permission = accesses.accesses.single().permissions.single()
        val granted = state.permissions(userId, lock.id).single()
        assertEquals(granted.id, permission.permissionId)
        assertEquals(listOf("OPEN", "UPDATE_FIRMWARE", "UPDATE_TIME"), permission.type.mapToPermissionList())
        assertEquals(granted.delegation, permission.delegation)
        assertEquals(granted.end, permission.validities.single().end)
    }

    @Test
    fun accessesArePagedByToken() {
        val userId = activate()
        val locks = listOf(registeredLock("One"), registeredLock("Two"), registeredLock("Three"))
        state.accessPageSize = 2
        try {
            val accessesApi = AccessesApi(basePath, client())
            val first = accessesApi.getLockAccesses(userId)
            val second = accessesApi.getLockAccesses(userId, first.nextPageToken!!)
            assertNull(second.nextPageToken)
            assertEquals(locks, (first.items + second.items).map { it.lockId })
            assertEquals(400, expectClientError { accessesApi.getLockAccesses(userId, "bm90LWEtcGFnZQ") })
            assertEquals(403, expectClientError { accessesApi.getLockAccesses(UUID.randomUUID()) })
        } finally {
            state.accessPageSize = 10
        }
    }

    @Test
    fun signedTimeAuditTrailAndSequences() {
        val userId = activate()
        val lockId = registeredLock("Gate")
        val delegation = state.permissions(userId, lockId).single().delegation

        val time = LocksApi(basePath, client()).createUpdateTime(
            system.id, lockId, LockTimeRequest(userId, 1_000L, Base64.getEncoder().encode(byteArrayOf(1, 2, 3)))
        )
        assertTrue(Math.abs(time.time!! - OffsetDateTime.now().toEpochSecond()) < 60)
        assertEquals(delegation, time.delegation)
        assertTrue(Base64.getDecoder().decode(time.signature!!).isNotEmpty())

        val auditTrailsApi = AuditTrailsApi(basePath, client())
        val entries = listOf(AuditTrailEntry("0a0b", "0c0d", 1), AuditTrailEntry("0e0f", "1011", 1))
        assertTrue(auditTrailsApi.createAuditTrail(AuditTrailRequest(lockId, entries)).success)
        assertEquals(entries.map { it.encoded }, state.auditTrails[lockId]!!.map { it.encoded })
        val sequence = SequenceFetchingAdapter(serverContext, credentials).fetchSequences().single { it.lockId == lockId }
        assertEquals(2, sequence.number)
        assertTrue(sequence.signature.isNotEmpty())
        assertEquals(400, expectClientError { auditTrailsApi.createAuditTrail(AuditTrailRequest(lockId, listOf(AuditTrailEntry("xyz", "00", 1)))) })
    }

    @Test
    fun certificateAwaitingCsrIsIssued() {
        activate()
        val lockId = registeredLock("Vault")
        val awaiting = state.requestRekey(state.locks[lockId])
        val certificatesApi = CertificatesApi(basePath, client())

        val listed = certificatesApi.getLockCertificates(listOf(LockCertificateStatus.aWAITINGCSR, LockCertificateStatus.iSSUED)).content
        assertEquals(LockCertificateStatus.aWAITINGCSR, listed.single { it.id == awaiting.id }.status)
        assertTrue(certificatesApi.getLockCertificates(listOf(LockCertificateStatus.iSSUING)).content.none { it.id == awaiting.id })

        val signature = Base64.getEncoder().encodeToString(byteArrayOf(9, 9))
        assertEquals(422, expectClientError {
            certificatesApi.createLockCertificateSigningRequest(awaiting.id, LockCertificateSigningRequestBody("bm90IGEgY3Ny", signature))
        })
        val csr = CsrModel(awaiting.id, Csr(Base64.getDecoder().decode(certificateRequest())), Signature(byteArrayOf(9, 9)))
        assertEquals(CertificateIssuingPort.Result.Issued, CertificateIssuingAdapter(serverContext).issue(csr))

        val issued = certificatesApi.getLockCertificate(awaiting.id)
        assertEquals(LockCertificateStatus.iSSUED, issued.status)
        val x509 = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(issued.certificate))) as X509Certificate
        x509.verify(system.certificate.publicKey)
        assertEquals(x509.serialNumber, java.math.BigInteger(issued.serialNumber, 16))
        assertEquals(awaiting.matchingCurrentCertificateSerialNumber, issued.matchingCurrentCertificateSerialNumber)
    }

    // A PKCS#10 request for the system's own key, made by keytool, as Base64 DER.
    private fun certificateRequest(): String {
        val keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool"
        val process = ProcessBuilder(keytool, "-certreq", "-alias", "system", "-storetype", "PKCS12",
            "-keystore", system.keystore.path, "-storepass", "stubserver").start()
        val pem = process.inputStream.readBytes().toString(Charsets.US_ASCII)
        assertEquals(0, process.waitFor())
        return pem.replace(Regex("-----(BEGIN|END) [A-Z ]+-----|\\s"), "")
    }

    @Test
    fun firmwareVersionAndDownload() {
        val userId = activate()
        val lockId = registeredLock("Shed")
        state.addFirmware("HW-1", "1.1", byteArrayOf(1), byteArrayOf(2))
        state.addFirmware("HW-1", "1.2", byteArrayOf(10, 20, 30), byteArrayOf(40, 50))
        val check = FirmwareCheckAdapter(serverContext)
        assertEquals("1.2", check.check(byteArrayOf(), "1.1", "HW-1"))
        assertEquals("UpToDate", check.check(byteArrayOf(), "1.2", "HW-1"))
        assertEquals("Failed", check.check(byteArrayOf(), "1.1", "HW-9"))

        // The lock is found by its key; the SDK looks that up in its database.
        val notMine = state.addLock(system.id, "Not mine").id
        val lockIds = mapOf(1.toByte() to lockId, 2.toByte() to notMine)
        val download = FirmwareDownloadAdapter(serverContext, credentials, object : LockIdRetrievalPort {
            override fun getLockIdByPublicKeyBytes(publicKeyBytes: ByteArray) = lockIds.getValue(publicKeyBytes[0])
        })
        val firmware = download.download(byteArrayOf(1), "1.1", "HW-1") as FirmwareDownloadPort.Result.Success
        assertEquals(lockId, firmware.lockId)
        assertEquals("1.2", firmware.firmwareVersion)
        assertEquals(listOf<Byte>(10, 20, 30), firmware.firmwareImage.toList())
        assertEquals(listOf<Byte>(40, 50), firmware.keyTable.toList())
        assertEquals(403, expectClientError { FirmwareApi(basePath, client()).getFirmware(userId, notMine, "HW-1", "1.1") })
        assertTrue(download.download(byteArrayOf(2), "1.1", "HW-1") is FirmwareDownloadPort.Result.Failed)
    }

    @Test
    fun unreachableServerIsAClientErrorWithoutStatus() {
        // VendorSpecificHeaderInterceptor turns the IOException into NetworkRequestFailedException.
        assertEquals(-1, expectClientError { SystemsApi("https://localhost:1/mobile", client()).getSystems() })
    }

    private fun expectClientError(call: () -> Any): Int {
        try {
            call()
        } catch (e: ClientException) {
            return e.statusCode
        }
        fail("no ClientException")
        throw AssertionError()
    }
}
