package com.ys7.mobilesensor

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Binder
import android.os.DeadObjectException
import android.os.Looper
import android.os.Parcel
import android.os.Process
import com.google.gson.JsonParser
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.LightAcq
import com.ys7.mobilesensor.util.NetUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSensor
import platformsdk.PlatformSdk
import java.io.File

/** The keep-alive services, the exit that ends them, and the network receiver. */
@RunWith(RobolectricTestRunner::class)
class ServicesAndExitTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * RemoteService runs in its own process (the manifest's ":remote"): calls reach it through this
     * binder, so its System.exit ends that process only and the caller sees a dead peer.
     */
    private class OtherProcess(private val service: ProcessService.Stub) : Binder() {
        var exited = false

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean = try {
            service.onTransact(code, data, reply, flags)
        } catch (e: AppTest.ExitTrapped) {
            exited = true
            throw DeadObjectException()
        }
    }

    private class Services(val local: LocalService, val remote: RemoteService, val remoteProcess: OtherProcess)

    /** Both services started as the main screen's startService does, each one's bind reaching the other. */
    private fun startServices(): Services {
        val app = RuntimeEnvironment.getApplication()
        val local = Robolectric.buildService(LocalService::class.java).create()
        val remote = Robolectric.buildService(RemoteService::class.java).create()
        val remoteProcess = OtherProcess(remote.get().onBind(Intent()) as ProcessService.Stub)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, RemoteService::class.java),
            ComponentName(app, RemoteService::class.java), remoteProcess)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, LocalService::class.java),
            ComponentName(app, LocalService::class.java), local.get().onBind(Intent()))
        local.startCommand(0, 1)
        remote.startCommand(0, 1)
        looper.idle()
        return Services(local.get(), remote.get(), remoteProcess)
    }

    /** Lets the test JVM end normally again once the app has ended its process. */
    @After
    fun untrapExit() = System.setSecurityManager(null)

    /** The services started or bound, in order (Robolectric keeps both in one list). */
    private fun startedOrBound(app: Application) = shadowOf(app).allStartedServices.map { it.component!!.className }

    private fun daemonLogs(msg: String) = ShadowLog.getLogsForTag("MobileSensor-Daemon").count { it.msg == msg }

    /** Both go foreground with their notification, bind each other, and bring the peer back when it drops. */
    @Test
    fun keepAliveServicesGoForegroundBindEachOtherAndBringBackADroppedPeer() {
        val services = startServices()
        for (service in listOf(services.local, services.remote)) {
            val notification = shadowOf(service).lastForegroundNotification
            assertEquals("安心看护", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("正在看护中", notification.extras.getString(Notification.EXTRA_TEXT))
        }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(listOf(RemoteService::class.java.name, LocalService::class.java.name), startedOrBound(app))
        assertEquals("RemoteService", services.local.remoteBinder.processName)
        assertEquals(1, daemonLogs("local: service connect."))
        assertEquals(1, daemonLogs("remote: service connect."))
        LocalService.postLoadInfo("{\"load\":1}")
        assertEquals(1, daemonLogs("remote: postLoadInfo: {\"load\":1}"))

        // The remote process drops: LocalService starts and binds it again.
        shadowOf(app).clearStartedServices()
        val connections = shadowOf(app).boundServiceConnections
        val localConn = connections.single { it.javaClass.enclosingClass == LocalService::class.java }
        val remoteConn = connections.single { it.javaClass.enclosingClass == RemoteService::class.java }
        localConn.onServiceDisconnected(ComponentName(app, RemoteService::class.java))
        assertEquals(listOf(RemoteService::class.java.name, RemoteService::class.java.name), startedOrBound(app))
        looper.idle()
        assertEquals(2, daemonLogs("local: service connect."))

        // The main process drops: RemoteService has the main screen launched again a second later.
        remoteConn.onServiceDisconnected(ComponentName(app, LocalService::class.java))
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertEquals(AlarmManager.RTC, alarm.type)
        assertTrue(shadowOf(alarm.operation).isActivityIntent)
        assertEquals(CameraPreviewActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
    }

    /** Back asks first; confirming logs the stay, stops the monitors, ends the services and the process. */
    @Test
    fun exitAsksThenLogsTheStayStopsMonitorsAndEndsServicesAndProcess() {
        AppTest.trapExit()
        AppTest.storeDevice()
        LocalDataMng.saveLocalCfgDataInfo(LocalDataMng.getLocalCfgDataInfo().apply { isLightOnEnable = true })
        val services = startServices()
        val controller = AppTest.startMain()
        val activity = controller.get()
        val sensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT))
        assertTrue(AppTest.waitFor { PlatformSdk.isOnline() })
        PlatformSdk.bindUser("user7")
        assertTrue(AppTest.waitFor { shadowOf(sensors).hasListener(LightAcq) })

        // 取消 keeps the screen.
        activity.onBackPressed()
        looper.idle()
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("退出后，将无法远程预览和使用，确定退出？", shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        looper.idle()
        assertFalse(ask.isShowing)
        assertFalse(activity.isFinishing)

        // 确定 finishes it, and its end ends the app.
        activity.onBackPressed()
        looper.idle()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_POSITIVE).text)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(activity.isFinishing)
        val exit = try {
            controller.pause().stop().destroy()
            null
        } catch (e: Throwable) {
            generateSequence(e) { it.cause }.filterIsInstance<AppTest.ExitTrapped>().firstOrNull() ?: throw e
        }
        assertEquals(0, exit?.status)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertTrue(services.remoteProcess.exited)
        assertFalse(shadowOf(sensors).hasListener(LightAcq))
        assertTrue(AppTest.waitFor { !PlatformSdk.isRunning() })
        val stay = File(activity.filesDir, "mobileSensorevents.log").readLines()
            .map { JsonParser().parse(it).asJsonObject }
            .single { it["systemName"].asString == "ms_user_stay" }
        assertEquals("user7", stay["uid"].asString)
        assertEquals(3, stay["r"].asInt) // 返回时关闭
        assertTrue(stay["outtime"].asLong >= stay["intime"].asLong)
    }

    /** A connectivity broadcast reaches the manifest's receiver, which clears the cached addresses. */
    @Test
    fun networkChangeClearsTheCachedAddresses() {
        NetUtil.mLocalIp = "192.0.2.10"
        NetUtil.mNetIp = "198.51.100.10"
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        looper.idle()
        assertEquals("", NetUtil.mLocalIp)
        assertEquals("", NetUtil.mNetIp)
    }
}
