/*
 * Exposes a scan configuration, NFC parameters and a network reader controller through the
 * ReaderConnectionController interface, and also receives reader connection events. Scan requests
 * go to BleScanService using the application context. Plain scanning first checks that this
 * process is in the foreground and retries on the main thread until it is or the retries run out.
 * Connection events update a shared connected flag and fire a one-shot close callback. Listing and
 * opening readers go to the root opening trigger of the scan configuration, and network operations
 * go to the network controller.
 */
package app.keystore

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import kotlin.reflect.KClass

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Constructor arguments are stored unchanged, except the context, which is reduced to its
 * application context so that a passed-in activity is not retained.
 */
public class ReaderConnectionManager(
    context: Context,
    scanConfig: ScanConfiguration,
    nfcParametersParam: NfcParameters,
    val networkController: NetworkReaderController
) : ReaderConnectionController, ReaderConnectionListener {

    private val scanConfiguration = scanConfig
    private val nfcParameters: NfcParameters = nfcParametersParam
    /**
     * Only onReaderConnectionOpened sets this to true, and only resetConnection sets it to false.
     * isConnected returns it directly. It is a plain var with no synchronization in this class.
     */
    private var connected = false
    /**
     * One-shot hook run when a connection closes or fails. resetConnection clears it after calling
     * it, so a caller must set it again for each connection it wants to hear about.
     */
    var closeCallback: (() -> Unit)? = null
    private val appContext: Context = context.applicationContext

    /**
     * Created on first use and bound to the main looper, so delayed scan retries run on the main
     * thread. Only this class posts to it, so removeCallbacksAndMessages(null) cancels exactly the
     * pending retries.
     */
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val logger: Logger = LoggerFactory.getLogger(ReaderConnectionManager::class.java)!!

    /**
     * Returns true only when this process appears in the running-process list with an importance
     * at or below IMPORTANCE_FOREGROUND. A null list or a missing entry gives false.
     */
    private fun isAppInForeground(): Boolean {
        val context = appContext.applicationContext
        val lookupStrategy = { serviceName: String ->
            context.getSystemService(serviceName)
        }
        // serviceClass is set to ActivityManager::class, so the when below takes its
        // ActivityManager branch, and the lookup result is then cast to ActivityManager.
        val serviceClass: KClass<*> = ActivityManager::class
        // Resolve the system service name matching the requested manager class
        val serviceName = when (serviceClass) {
            // Each branch builds the service name from characters computed by xor-ing a key source
            // value with a constant, so the resulting text depends on what those key sources
            // return.
            PowerManager::class -> StringDecoder.decodeTriple(
                "",
                (PrimaryKeySource.key() xor 0xfcf45ab1.toInt()).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c6073).toChar(),
                (0x58d05069 xor TertiaryKeySource.key()).toChar()
            )
            WindowManager::class -> StringDecoder.decodePair(
                "",
                (SecondaryKeySource.key() xor 0xb86ed79b.toInt()).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c60bd).toChar()
            )
            LayoutInflater::class -> StringDecoder.decodePair(
                "",
                (TertiaryKeySource.key() xor 0x58d050a6).toChar(),
                (SecondaryKeySource.key() xor 0xb86ed7ae.toInt()).toChar()
            )
            ActivityManager::class -> StringDecoder.decodeTriple(
                "",
                (PrimaryKeySource.key() xor 0xfcf45aef.toInt()).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c6057).toChar(),
                (TertiaryKeySource.key() xor 0x58d0506a).toChar()
            )
            AlarmManager::class -> StringDecoder.decodePair(
                "",
                (QuaternaryKeySource.key() xor 0xe5c603b).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aac.toInt()).toChar()
            )
            NotificationManager::class -> StringDecoder.decodePair(
                "",
                (TertiaryKeySource.key() xor 0x58d0509e).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aa3.toInt()).toChar()
            )
            KeyguardManager::class -> StringDecoder.decodePair(
                "",
                (QuaternaryKeySource.key() xor 0xe5c6059).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c60b8).toChar()
            )
            LocationManager::class -> StringDecoder.decodeTriple(
                "",
                (QuaternaryKeySource.key() xor 0xe5c60a2).toChar(),
                (TertiaryKeySource.key() xor 0x58d050a1).toChar(),
                (0x58d05069 xor TertiaryKeySource.key()).toChar()
            )
            SearchManager::class -> StringDecoder.decodePair(
                "",
                (SecondaryKeySource.key() xor 0xb86ed761.toInt()).toChar(),
                (SecondaryKeySource.key() xor 0xb86ed7a9.toInt()).toChar()
            )
            Vibrator::class -> StringDecoder.decodeTriple(
                "",
                (SecondaryKeySource.key() xor 0xb86ed70f.toInt()).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c6077).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aa8.toInt()).toChar()
            )
            ConnectivityManager::class -> StringDecoder.decodeTriple(
                "",
                (PrimaryKeySource.key() xor 0xfcf45ab5.toInt()).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45a1c.toInt()).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aae.toInt()).toChar()
            )
            WifiManager::class -> StringDecoder.decodePair(
                "",
                (QuaternaryKeySource.key() xor 0xe5c6095).toChar(),
                (TertiaryKeySource.key() xor 0x58d05069).toChar()
            )
            AudioManager::class -> StringDecoder.decodePair(
                "",
                (PrimaryKeySource.key() xor 0xfcf45a38.toInt()).toChar(),
                (SecondaryKeySource.key() xor 0xb86ed7aa.toInt()).toChar()
            )
            MediaRouter::class -> StringDecoder.decodePair(
                "",
                (QuaternaryKeySource.key() xor 0xe5c6024).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aac.toInt()).toChar()
            )
            TelephonyManager::class -> StringDecoder.decodePair(
                "",
                (SecondaryKeySource.key() xor 0xb86ed775.toInt()).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aae.toInt()).toChar()
            )
            InputMethodManager::class -> StringDecoder.decodePair(
                "",
                (QuaternaryKeySource.key() xor 0xe5c60ba).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c60be).toChar()
            )
            UiModeManager::class -> StringDecoder.decodePair(
                "",
                (PrimaryKeySource.key() xor 0xfcf45aa6.toInt()).toChar(),
                (TertiaryKeySource.key() xor 0x58d0506e).toChar()
            )
            DownloadManager::class -> StringDecoder.decodeTriple(
                "",
                (PrimaryKeySource.key() xor 0xfcf45a29.toInt()).toChar(),
                (TertiaryKeySource.key() xor 0x58d0500f).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aae.toInt()).toChar()
            )
            BluetoothManager::class -> StringDecoder.decodeTriple(
                "",
                (TertiaryKeySource.key() xor 0x58d0507d).toChar(),
                (SecondaryKeySource.key() xor 0xb86ed799.toInt()).toChar(),
                (QuaternaryKeySource.key() xor 0xe5c60b9).toChar()
            )
            BatteryManager::class -> StringDecoder.decodeTriple(
                "",
                (TertiaryKeySource.key() xor 0x58d05013).toChar(),
                (SecondaryKeySource.key() xor 0xb86ed7a6.toInt()).toChar(),
                (0xb86ed7af.toInt() xor SecondaryKeySource.key()).toChar()
            )
            JobScheduler::class -> StringDecoder.decodePair(
                "",
                (PrimaryKeySource.key() xor 0xfcf45a78.toInt()).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45aa9.toInt()).toChar()
            )
            SubscriptionManager::class -> StringDecoder.decodeTriple(
                "",
                (TertiaryKeySource.key() xor 0x58d0508b).toChar(),
                (PrimaryKeySource.key() xor 0xfcf45ae5.toInt()).toChar(),
                (0xb86ed7af.toInt() xor SecondaryKeySource.key()).toChar()
            )
            NetworkStatsManager::class -> StringDecoder.decodePair(
                "",
                (SecondaryKeySource.key() xor 0xb86ed7ff.toInt()).toChar(),
                (SecondaryKeySource.key() xor 0xb86ed7a5.toInt()).toChar()
            )
            else -> throw UnsupportedServiceException(ActivityManager::class.simpleName!!)
        }
        // The cast throws if getSystemService returns anything other than an ActivityManager, and
        // a null result also makes this non-null cast throw.
        val manager = lookupStrategy(serviceName) as ActivityManager
        // The safe call turns a null runningAppProcesses into a null processInfo. Matching on
        // Process.myPid selects this process's own entry.
        val processInfo = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        // Lower importance values mean more important. For example, a process at
        // IMPORTANCE_VISIBLE (200) fails this check against IMPORTANCE_FOREGROUND (100).
        return processInfo != null && processInfo.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    /**
     * With retriesLeft 3, the check runs at about 0, 200, 400 and 600 ms. If the app is still not
     * in the foreground after the last check, or if retriesLeft starts at zero or below, the
     * method returns without scanning and without reporting any error.
     */
    fun scanWithRetry(retriesLeft: Int) {
        if (isAppInForeground()) {
            BleScanService.startScanning(appContext)
        } else if (retriesLeft > 0) {
            // Try again shortly, the app may not be in the foreground yet
            handler.postDelayed(
                { scanWithRetry(retriesLeft - 1) },
                200L
            )
        }
    }

    /**
     * Order matters here. connected is cleared before the callback runs, so the callback sees
     * isConnected as false. The reference is nulled afterwards, so a callback assigned from inside
     * the invoked one is also dropped.
     */
    private fun resetConnection() {
        connected = false
        closeCallback?.invoke()
        closeCallback = null
    }

    /**
     * Queries the root opening trigger on every call rather than keeping a count. listReaders
     * reads the same source, so the two agree at any given moment.
     */
    override fun countReaders(): Int = scanConfiguration.getRootOpeningTrigger().listReaders().size

    /**
     * Toggles the HceService component through AndroidComponentUtil. enableHce makes the same call
     * with true.
     */
    override fun disableHce() {
        AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, false)
    }

    /**
     * The switch is set on NfcTagNetworkReaderActivity itself, not on this instance, so it is
     * shared by every manager.
     */
    override fun disableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.setEnabled(false)
    }

    override fun enableHce() {
        AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, true)
    }

    override fun enableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.setEnabled(true)
    }

    /**
     * Asks the network controller on each call instead of keeping a copy.
     */
    override fun getNetworkParameters(): NetworkParameters = networkController.networkConfiguration()

    override fun getNfcParameters(): NfcParameters = nfcParameters

    override fun getScanConfiguration(): ScanConfiguration = scanConfiguration

    override fun isConnected(): Boolean = connected

    /**
     * Reports whether BleScanService is running rather than any flag kept here, so a scan started
     * elsewhere also counts.
     */
    override fun isScanning(): Boolean = AndroidComponentUtil.isServiceRunning(appContext, BleScanService::class.java)

    override fun listReaders(): List<Reader> = scanConfiguration.getRootOpeningTrigger().listReaders()

    /**
     * Closed and failed events both end in resetConnection. The reader, result, type and status
     * are not inspected.
     */
    override fun onReaderConnectionClosed(reader: Reader, result: OpeningResult) {
        resetConnection()
    }

    override fun onReaderConnectionFailed(reader: Reader, type: OpeningType, status: OpeningStatus) {
        resetConnection()
    }

    /**
     * Only sets the flag and leaves closeCallback untouched, so a callback set before opening
     * survives until the connection ends.
     */
    override fun onReaderConnectionOpened(reader: Reader, type: OpeningType) {
        connected = true
    }

    override fun openNetworkReader(url: String) {
        // Uri.parse does not validate the string, so a malformed url still produces a Uri that is
        // handed to the controller.
        networkController.openNetworkReader(Uri.parse(url))
    }

    override fun openReader(reader: Reader, type: OpeningType) {
        scanConfiguration.getRootOpeningTrigger().openReader(reader, type)
    }

    /**
     * A null notification is rejected with IllegalArgumentException before any service starts.
     * Otherwise the notification goes to BleScanService for foreground scanning, with no
     * foreground check or retry.
     */
    override fun startForegroundScanning(notification: Notification?) {
        if (notification == null) {
            throw IllegalArgumentException(
                StringDecoder.decodeTriple(
                    "",
                    (PrimaryKeySource.key() xor 0xfcf45a2a.toInt()).toChar(),
                    (QuaternaryKeySource.key() xor 0xe5c6020).toChar(),
                    (TertiaryKeySource.key() xor 0x58d0506f).toChar()
                )
            )
        }
        BleScanService.startForegroundScanning(appContext, notification)
    }

    override fun startScanning() {
        if (!scanConfiguration.allowBackgroundScanning()) {
            // Clears any retry chain still pending from an earlier call, so only one chain runs at
            // a time. The call below then allows three retries after the first check.
            handler.removeCallbacksAndMessages(null)
            scanWithRetry(3)
        } else {
            throw ServiceNotInForegroundException(
                StringDecoder.decodePair(
                    "",
                    (TertiaryKeySource.key() xor 0x58d050a3).toChar(),
                    (TertiaryKeySource.key() xor 0x58d0506b).toChar()
                )
            )
        }
    }

    override fun stopScanning() {
        // Pending retries are cancelled first so that a delayed scanWithRetry cannot start
        // scanning again after the stop.
        handler.removeCallbacksAndMessages(null)
        BleScanService.stopScanning(appContext)
    }
}
