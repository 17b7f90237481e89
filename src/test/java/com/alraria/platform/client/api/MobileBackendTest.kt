package com.alraria.platform.client.api

import com.alraria.mobilesdk.adapter.backend.ApiClientAdapter
import com.alraria.mobilesdk.adapter.backend.ClientCredentials
import com.alraria.mobilesdk.adapter.backend.ClientCredentialsContext
import com.alraria.platform.client.infrastructure.ApiClient
import com.alraria.platform.client.infrastructure.ClientException
import com.alraria.platform.client.model.AuditTrailEntry
import com.alraria.platform.client.model.AuditTrailRequest
import com.alraria.platform.client.model.CertificateSigningRequestResponse
import com.alraria.platform.client.model.ClientActivationRequest
import com.alraria.platform.client.model.LockCertificateSigningRequestBody
import com.alraria.platform.client.model.LockCertificateStatus
import com.alraria.platform.client.model.LockRegistrationRequest
import com.alraria.platform.client.model.LockTimeRequest
import com.alraria.platform.client.model.PermissionType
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

        private fun pem(certificate: X509Certificate) =
            "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.encoded) + "\n-----END CERTIFICATE-----\n"

        // Activates a new client as ClientRegistrationAdapter does and stores its credentials.
        private fun activate(): UUID {
            val code = "INVT-" + UUID.randomUUID().toString().substring(0, 4).uppercase() + "-0000-0000"
            state.addInvitation(code, system.id)
            val response = ClientsApi(basePath, client()).activateClient(ClientActivationRequest(code, 7))
            credentials.set(ClientCredentials(response.clientId, response.clientAccessKey))
            ApiClient.accessToken = null
            return response.clientId
        }

        // A lock of the system, registered by the current client through the API.
        private fun registeredLock(name: String): UUID {
            val lock = state.addLock(system.id, name)
            LocksApi(basePath, client()).registerLock(
                system.id, lock.id, LockRegistrationRequest(pem(system.certificate), pem(system.certificate), credentials.get().userId)
            )
            return lock.id
        }
    }

    @Test
    fun activationAndLoginOn401() {
        val code = "ABCD-EFGH-1234-5678"
        state.addInvitation(code, system.id)
        val activation = ClientsApi(basePath, client()).activateClient(ClientActivationRequest(code, 42))
        credentials.set(ClientCredentials(activation.clientId, activation.clientAccessKey))
        assertEquals(404, expectClientError { ClientsApi(basePath, client()).activateClient(ClientActivationRequest(code, 42)) })

        // No token yet: the server answers 401, the authenticator logs in and the call is retried.
        ApiClient.accessToken = null
        val systems = SystemsApi(basePath, client()).getSystems().content!!
        assertEquals(listOf(system.id), systems.map { it.id })
        assertEquals(system.publicKey(), systems[0].publicKey)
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
        val locksApi = LocksApi(basePath, client())

        val first = locksApi.getLocks(system.id, false, 0, 2, "name,asc")
        assertEquals(listOf("Attic", "Barn"), first.content.map { it.name })
        assertTrue(first.page.totalElements >= names.size)
        val all = (0 until first.page.totalPages).flatMap { locksApi.getLocks(system.id, false, it, 2, "name,asc").content }
        assertEquals(all.map { it.name }.sorted(), all.map { it.name })
        assertTrue(all.none { it.name == "Annex" } && all.map { it.name }.containsAll(names))
        assertEquals(403, expectClientError { locksApi.getLocks(otherSystem.id, false, 0, 2, "name,asc") })
    }

    @Test
    fun registrationGrantsAnAccessAndRejectsBadCertificates() {
        val userId = activate()
        val lock = state.addLock(system.id, "Front door")
        val locksApi = LocksApi(basePath, client())

        // Rejected content comes back as the 422 that LockRegistrationAdapter turns into InvalidRequestException.
        val notPem = LockRegistrationRequest("not a certificate", pem(system.certificate), userId)
        assertEquals(422, expectClientError { locksApi.registerLock(system.id, lock.id, notPem) })

        val registration = locksApi.registerLock(system.id, lock.id, LockRegistrationRequest(pem(system.certificate), pem(system.certificate), userId))
        assertEquals(lock.id, registration.lockId)
        assertEquals(PermissionType.uPDATEFIRMWARE, registration.type)
        assertEquals(409, expectClientError { locksApi.registerLock(system.id, lock.id, notPem.copy(manufacturingCertificate = pem(system.certificate))) })

        val accesses = AccessesApi(basePath, client()).getLockAccesses(userId).items.single { it.lockId == lock.id }
        assertEquals("Front door", accesses.title)
        val permission = accesses.accesses.single().permissions.single()
        assertEquals(registration.permissionId, permission.permissionId)
        assertEquals(registration.delegation, permission.delegation)
        assertEquals(registration.end, permission.validities.single().end)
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
        val sequence = auditTrailsApi.getAuditTrailSequences(userId).content!!.single { it.lockId == lockId }
        assertEquals(2, sequence.number)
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
        val issuing = certificatesApi.createLockCertificateSigningRequest(awaiting.id, LockCertificateSigningRequestBody(certificateRequest(), signature))
        assertEquals(CertificateSigningRequestResponse.Status.iSSUED, issuing.status)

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
        val firmwareApi = FirmwareApi(basePath, client())

        assertEquals("1.2", firmwareApi.getAvailableFirmwareVersion("HW-1", "1.1").firmwareVersion)
        assertEquals(404, expectClientError { firmwareApi.getAvailableFirmwareVersion("HW-9", "1.1") })

        val firmware = firmwareApi.getFirmware(userId, lockId, "HW-1", "1.1")
        assertEquals("1.2", firmware.firmwareVersion)
        assertEquals(listOf<Byte>(10, 20, 30), Base64.getDecoder().decode(firmware.encoded).toList())
        assertEquals(listOf<Byte>(40, 50), Base64.getDecoder().decode(firmware.key).toList())
        val notMine = state.addLock(system.id, "Not mine").id
        assertEquals(403, expectClientError { firmwareApi.getFirmware(userId, notMine, "HW-1", "1.1") })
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
