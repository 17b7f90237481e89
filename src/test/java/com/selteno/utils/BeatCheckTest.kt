package com.selteno.utils

import android.Manifest
import android.content.Intent
import com.alraria.mobilesdk.SdkTestSupport
import com.alraria.mobilesdk.api.AlrariaMobileSdk
import com.alraria.mobilesdk.spi.AccessRetrievalPort
import com.selteno.AppTestSupport
import com.selteno.activity.MyFirebaseMessagingService
import com.selteno.fragment.bottomnavigation.Bottommainactivity
import java.time.OffsetDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import stubserver.AccessRoutes
import stubserver.MobileRoutes

/**
 * The app's beat check as a new cloud user meets it: signed in, location granted, in range of
 * their site, the Access tab starts it; the lock SDK is initialised and this phone activated
 * against the replacement server, the user's accesses fetched, and a permission-changed push
 * message fetches the changed accesses.
 */
@RunWith(RobolectricTestRunner::class)
class BeatCheckTest {
    private var controller: ActivityController<Bottommainactivity>? = null

    @Before
    fun start() {
        AppTestSupport.server()
        SdkTestSupport.prepare()
    }

    @After
    fun stop() {
        controller?.close()
        SdkTestSupport.stopSdk()
    }

    @Test
    fun aCloudUserAtTheirSiteGetsTheirLocksAndTheirChanges() {
        val server = SdkTestSupport.server
        val app = RuntimeEnvironment.getApplication()
        val site = server.state().addSite("BEAT1", "SCBEAT1", "Beat Storage", true)
        site.latitude = 41.0
        site.longitude = -74.0
        site.tenants["5150"] = "Roe"
        val user = server.state().addUser("beat@example.com")
        user.password = "beat#pass1"
        user.siteKey = "BEAT1"
        user.accessCode = "5150"
        user.lastName = "Roe"
        user.cloud = true
        AccessRoutes.state(server).addDoor("BEAT1", "DB1", "Front gate")
        // The site's lock system knows the user by their beat id.
        val mobile = SdkTestSupport.state
        val system = mobile.addSystem("Beat Storage locks")
        mobile.addInvitation(user.id, system.id)
        val lock = mobile.addLock(system.id, "Unit B7")
        val session = AppSession.getInstance(app)
        AppTestSupport.signIn(session, server, user, server.baseUrl())
        session.setbeatuserid(user.id)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE)
        AppTestSupport.phoneAt(41.0, -74.0)

        controller = Robolectric.buildActivity(Bottommainactivity::class.java).setup()

        AppTestSupport.waitUntil { mobile.invitations.getValue(user.id).used && AlrariaMobileSdk.instance().isOperatingDeviceActivated() }
        val client = mobile.clients.values.single { it.systemId == system.id }
        AppTestSupport.waitUntil { ShadowLog.getLogsForTag("beat").any { it.msg.startsWith("Accesses: AccessesFetched") } }
        assertTrue(SdkTestSupport.onIo { SdkTestSupport.get<AccessRetrievalPort>().loadAll() }.isEmpty())

        // The site grants the user the lock and tells the phone.
        mobile.register(lock, client, system.certificate, system.certificate)
        Robolectric.setupService(MyFirebaseMessagingService::class.java).handleIntent(
            Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender@fcm.googleapis.com")
                .putExtra("messagetype", "BEAT_PERMISSION_CHANGED"))

        AppTestSupport.waitUntil { SdkTestSupport.onIo { SdkTestSupport.get<AccessRetrievalPort>().loadAll() }.isNotEmpty() }
        assertEquals(listOf(lock.id), SdkTestSupport.onIo { SdkTestSupport.get<AccessRetrievalPort>().loadAll() }.map { it.lockId })
    }
}
