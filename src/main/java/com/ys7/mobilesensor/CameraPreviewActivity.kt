/*
 * Turns the phone into a networked camera by driving setup, pairing status and live audio/video
 * upload from one landscape screen. On first run a guide pager is shown; after it, or straight
 * away on later runs, camera and microphone permissions are requested, then activeMonitor obtains
 * a license (stored locally or fetched from the server), starts the native platform layer and arms
 * a 30-second pairing timeout. The right-hand panel switches among loading, QR pairing, error and
 * close-screen pages purely by view visibility, driven by runnables on a main-looper handler that
 * live in the companion object. A fresh CameraLivingView is built on every resume and torn down on
 * every pause; its encoded frames flow through mCodecListener into NativeApi.sendAVData, while
 * PreviewMng starts, stops or flips the camera through mPreviewListener. Leaving the screen ends
 * the whole process from onDestroy.
 */
package com.ys7.mobilesensor

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.oblatix.ezvizlog.OblatixLog
import com.oblatix.mediarecoder.audio.AudioEncoder
import com.oblatix.mediarecoder.camera.CameraListener
import com.oblatix.mediarecoder.configuration.CameraConfiguration
import com.oblatix.mediarecoder.configuration.VideoConfiguration
import com.oblatix.mediarecoder.controller.EZMediaRecoder
import com.oblatix.mediarecoder.ui.CameraLivingView
import com.ys7.mobilesensor.actionmng.WarnControllerBase
import com.ys7.mobilesensor.actionmng.WarnLightController
import com.ys7.mobilesensor.app.util.LogUtil
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.MSDeviceInfo
import com.ys7.mobilesensor.platformmng.NativeApi
import com.ys7.mobilesensor.platformmng.PlatformMng
import com.ys7.mobilesensor.platformmng.PreviewMng
import com.ys7.mobilesensor.resful.RetrofitApiClient
import com.ys7.mobilesensor.resful.response.ResultLicense
import com.ys7.mobilesensor.resful.response.ResultUpgradeInfo
import com.ys7.mobilesensor.sensoracq.MonitorType
import com.ys7.mobilesensor.sensoracq.SensorMonitor
import com.ys7.mobilesensor.setting.AboutUsActivity
import com.ys7.mobilesensor.setting.MyDividerItemDecoration
import com.ys7.mobilesensor.setting.SettingItemViewInfo
import com.ys7.mobilesensor.setting.SettingRecyclerAdapter
import com.ys7.mobilesensor.setting.UserAgreementActivity
import com.ys7.mobilesensor.statistics.KilledMonitor
import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper
import com.ys7.mobilesensor.uibase.MSCloseScreenFragment
import com.ys7.mobilesensor.uibase.MSDialogFragment
import com.ys7.mobilesensor.uibase.MSInstructionFragment
import com.ys7.mobilesensor.uibase.MSTitleBar
import com.ys7.mobilesensor.util.MyQRCode
import com.ys7.mobilesensor.util.ScreenUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.thread

/**
 * Main screen of the app; its destruction ends the process, so there is no state to restore on
 * recreation.
 */
class CameraPreviewActivity : BaseActivity() {
    var mSettingAdapter: SettingRecyclerAdapter? = null
    /**
     * Width of the sliding settings list in dp; showOrHideSettingListViewPage converts it to
     * pixels with dip2px before moving the guideline.
     */
    val SETTTING_LIST_WIDTH = 136                       //设定页面宽度
    /**
     * Either 0 (settings list hidden) or SETTTING_LIST_WIDTH (list shown); the toggle flips
     * between exactly these two values.
     */
    var mLeftGuidelineBegin: Int = 0                    //目前设定页面占用的空间
    /**
     * Non-null only while the close-screen dialog is showing; closeScreen uses it to avoid
     * stacking a second dialog.
     */
    var mCloseScreenDialog: MSCloseScreenFragment? = null   //关闭屏幕页面对话框
    /**
     * Built once on the first QR page display at the image view's measured width, then reused on
     * every later display.
     */
    var mQRBmp: Bitmap? = null                              //二维码图片
    /**
     * Set when the guide pager is showing so onCreate does not start monitoring until the user
     * taps through the last guide page.
     */
    private var isShowingGuidePage: Boolean = false
    var mTitleBar: MSTitleBar? = null
    /**
     * Recreated in every onResume and nulled in onPause, so all uses from callbacks go through
     * safe calls or run only while resumed.
     */
    var mCameraView: CameraLivingView? = null
    /**
     * Blocking tips dialog shown while waiting for pairing; bind, unbind, timeout and error paths
     * all dismiss it and clear this reference.
     */
    var mMSDialog: MSDialogFragment? = null

    /**
     * Error page kinds; the retry button reads mErrorPageType to decide which step to run again.
     */
    private val ERROR_PAGE_TYPE_TIMEOUT = 1
    private val ERROR_PAGE_TYPE_INITLICENSEFAILED = 2
    private val ERROR_PAGE_TYPE_INITNATIVEFAILED = 3
    val TAG = "MobileSensor"
    /**
     * Only the read lock is taken, by the frame callbacks around each send, so frames from
     * separate callbacks can be sent concurrently.
     */
    private val mSendLock = ReentrantReadWriteLock()
    /**
     * Last error kind shown; written by showErrorPage and read by the retry button.
     */
    private var mErrorPageType = ERROR_PAGE_TYPE_TIMEOUT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camerapreview_activity_layout)
        Log.d(TAG, "version: V1.0.6 build 20042702")
        // Static references set before initView so other classes can reach a context as soon as
        // the screen exists.
        sMainContext = this
        sApplication = application

        initView()
        // Registered before any camera view exists; until onResume the listener's safe calls make
        // camera commands no-ops.
        PreviewMng.setPreviewListener(mPreviewListener)

        if (isNeedShowGuidePage()) {
            showGuidePage()
            isShowingGuidePage = true
        }

        // checkWithPermission returns false when it has to ask; in that case
        // onRequestPermissionsResult starts monitoring instead, so activeMonitor runs once either
        // way.
        if (!isShowingGuidePage && checkWithPermission()) {
            activeMonitor()
        }
        // Both services are started on every create, whether or not the guide page or a permission
        // request deferred monitoring.
        startService(Intent(this, LocalService::class.java))
        startService(Intent(this, RemoteService::class.java))

    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onOpenResume")
        // A new view per resume, because onPause stops and detaches the previous one;
        // initCameraView must follow since it dereferences this with !!.
        mCameraView = CameraLivingView(this)
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        findViewById<FrameLayout>(R.id.preview_camera_layout).addView(mCameraView, lp)
        initCameraView()
        // Restarts the 30-second auto close only if the close-screen page is already visible.
        autoCloseScreen()
    }

    override fun onPause() {
        super.onPause()

        // Stops the warning light so it does not keep running while the screen is in the
        // background.
        WarnLightController.stop()
        // CAMERA_PREVIEWONPAUSE_ACTION runs on a background thread so the main thread is not held
        // while it stops.
        thread { CAMERA_PREVIEWONPAUSE_ACTION() }
        // Listeners are cleared before detaching so a late codec or start callback no longer
        // reaches this activity.
        mCameraView?.apply {
            stop()
            setOnCodecListener(null)
            setLivingStartListener(null)
            setCameraOpenListener(null)
            this@CameraPreviewActivity.findViewById<FrameLayout>(R.id.preview_camera_layout).removeView(this)
        }
        mCameraView = null

        // Cancels a pending auto close; otherwise closeScreen could fire and show a dialog while
        // the activity is paused.
        sRunnableAutoCloseScreen?.let {
            sHandler?.removeCallbacks(it)
        }

        // The pairing tips dialog is dropped on pause and is not shown again on resume.
        mMSDialog?.dismiss()
        mMSDialog = null
    }

    /**
     * Every finger-down restarts the auto-close countdown; the check skips this until
     * activeMonitor has created the handler and runnable.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (sRunnableAutoCloseScreen != null && sHandler != null) {
                autoCloseScreen()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Teardown order: stop the native encoder, finish and log the stay record, stop monitoring
     * (blocking), stop all warning controllers, tell the local service to exit, then end the
     * process so no lifecycle step runs after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
        NativeApi.stopAVCoder()
        MSLayer.sStayInfo?.finish()
        // The user id is attached after finish() and before logging, so the logged record carries
        // it.
        MSLayer.sStayInfo?.uid = MSLayer.sUserId
        OblatixLog.log(MSLayer.sStayInfo)
        stopMonitor()
        WarnControllerBase.forceStopAllRunningCtr()
        LocalService.readyExit()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    override fun onBackPressed() {
        // Back never finishes directly; it always goes through the confirmation dialog.
        backActivity()
    }

    private fun backActivity() {
        // Confirming leads to finish(), and onDestroy then ends the whole process, which is why
        // the message warns that remote viewing stops.
        GlobeAlertDialogWrapper(this)
                .setMessage("退出后，将无法远程预览和使用，确定退出？")
                .setRightButtonOnClickListener("确定", object : GlobeAlertDialogWrapper.OnClickListener {
                    override fun onClick(dialog: AlertDialog) {
                        dialog.dismiss()
                        // 3: 返回时关闭; onDestroy logs the stay with it.
                        MSLayer.sStayInfo?.setR(3)
                        finish()
                    }
                })
                .setLeftButtonOnClickListener("取消", object : GlobeAlertDialogWrapper.OnClickListener {
                    override fun onClick(dialog: AlertDialog) {
                        dialog.dismiss()
                    }
                })
                .show()
    }

    //----------------------------------初始化相关-----------------------------------------
    //检查所需权限是否足够
    private fun checkWithPermission(): Boolean {
        // Below Android M permissions are granted at install, so the method returns true without
        // asking; otherwise it asks for only the missing ones under request code 200. For example,
        // with both CAMERA and RECORD_AUDIO missing, a two-entry request is made and false is
        // returned.
        var ready = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 权限检查
            val lackPermissionList = ArrayList<String>()
            if (lackAnPermission(Manifest.permission.CAMERA)) {
                lackPermissionList.add(Manifest.permission.CAMERA)
            }
            if (lackAnPermission(Manifest.permission.RECORD_AUDIO)) {
                lackPermissionList.add(Manifest.permission.RECORD_AUDIO)
            }

            // 当有权限没有被授予时,申请权限
            if (lackPermissionList.size > 0) {
                // Request code 200 is the one onRequestPermissionsResult answers by calling
                // activeMonitor.
                requestPermissions(lackPermissionList.toTypedArray(), 200)
                ready = false
            }

        }
        return ready
    }

    private fun initView() {
        mTitleBar = findViewById(R.id.preview_camera_titlebar)
        // The layout is expected to contain the title bar, so the !! here fails fast if it does
        // not.
        mTitleBar!!.userImgTitle()
        mTitleBar!!.leftBtn!!.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ms_menu))
        mTitleBar!!.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                super.onLeftBtnClick()
                showOrHideSettingListViewPage()
            }

            override fun onRightBtnClick() {
                super.onRightBtnClick()
            }
        })

        // Posted so it runs after layout, when the camera frame's measured width and height are
        // known.
        findViewById<FrameLayout>(R.id.preview_camera_layout).run {
            post(object : Runnable {
                override fun run() {
                    val set = ConstraintSet()
                    val layout = this@CameraPreviewActivity.findViewById<ConstraintLayout>(R.id.main_view_layout)
                    set.clone(layout)
                    // Right panel width is whatever the camera frame leaves, clamped to 170–175
                    // dp. For example, on a 1920 px wide screen at density 3 with a 1600 px frame,
                    // 320 px is below 510 px (170 dp), so the panel gets 510 px and the frame is
                    // narrowed to 1410 px with its current height kept.
                    var width = ScreenUtil.screenWidth() - this@CameraPreviewActivity.findViewById<FrameLayout>(R.id.preview_camera_layout).width
                    if (width < ScreenUtil.dip2px(170f)) {
                        width = ScreenUtil.dip2px(170f)
                        set.constrainWidth(R.id.preview_camera_layout, ScreenUtil.screenWidth() - width)
                        // Height is pinned to the current value so narrowing the frame does not
                        // let the constraints resize it vertically.
                        set.constrainHeight(R.id.preview_camera_layout, this@CameraPreviewActivity.findViewById<FrameLayout>(R.id.preview_camera_layout).height)
                    } else if (width > ScreenUtil.dip2px(175f)) {
                        //宽屏手机的二维码显示页面限制一下宽度
                        width = ScreenUtil.dip2px(175f)
                    }
                    // All three right-hand pages get the same width so switching between them does
                    // not shift the layout.
                    set.constrainWidth(R.id.right_qr_layout, width)
                    set.constrainWidth(R.id.right_closescreen_layout, width)
                    set.constrainWidth(R.id.right_loading_layout, width)
                    set.applyTo(layout)
                }

            })
        }

        findViewById<TextView>(R.id.name_tv).text = "设备名：" + Build.MODEL

        initQRLayoutPage()
        initCloseScreenLayoutPage()
        initSettingListViewPage()

        // The screen starts on the loading page; bind, unbind or error later replaces it.
        showLoadingView()
    }

    private fun initCameraView() {
        // Runs on every resume because the camera view is recreated; the listeners set below are
        // the ones onPause clears.
        mCameraView!!.setCameraOpenListener(CameraOpenListener(this))
        // Back camera in landscape; note the preview is given as 480x640 while the encoded video
        // below is 640x480.
        val cameraConfiguration = CameraConfiguration.Builder()
                .setFacing(CameraConfiguration.Facing.BACK)
                .setOrientation(CameraConfiguration.Orientation.LANDSCAPE)
                .setPreview(480, 640)
                .build()
        mCameraView!!.setCameraConfiguration(cameraConfiguration)
        // Encoded stream: H.264 ("video/avc") at 15 fps with a bitrate range of 524288 to 819200;
        // these frames are what mCodecListener forwards.
        val videoConfiguration = VideoConfiguration.Builder()
                .setSize(640, 480)
                .setBps(524288, 819200)
                .setIfi(4)
                .setFps(15)
                .setMime("video/avc")
                .build()
        mCameraView!!.setVideoConfiguration(videoConfiguration)
        mCameraView!!.setSpeakerphoneOn(true)
        mCameraView!!.setOnCodecListener(mCodecListener)
        mCameraView!!.setLivingStartListener(mCameraStartListener)
    }


    //初始化二维码页面
    private fun initQRLayoutPage() {
        // If no device info is stored yet the template prints "null"; refreshQRPage rewrites this
        // label once a license arrives.
        findViewById<TextView>(R.id.main_page_qr_identifycode_tv).text = "验证码：${LocalDataMng.getDeviceInfo()?.identifyCode}"
        findViewById<FrameLayout>(R.id.main_errpage_retry_btn).run {
            // Retry shows the blocking tips dialog and loading page, re-arms the 30-second
            // timeout, then repeats only the step that failed.
            setOnClickListener {
                showMSTipsDialog()
                showLoadingView()
                // The timeout is re-armed only when activeMonitor has already created the handler
                // and runnable.
                sHandler?.run {
                    sRunnableBindTips?.let {
                        postDelayed(sRunnableBindTips, 30 * 1000L)
                    }
                }
                when (mErrorPageType) {
                    // Nothing to redo for a timeout; the re-armed timer or a later bind/unbind
                    // decides the next page.
                    ERROR_PAGE_TYPE_TIMEOUT -> {

                    }
                    ERROR_PAGE_TYPE_INITLICENSEFAILED -> {
                        initLicense()
                    }
                    ERROR_PAGE_TYPE_INITNATIVEFAILED -> {
                        // A non-zero result means native init failed again, so the error page is
                        // shown with the new code.
                        val ret = PlatformMng.init()
                        if (ret != 0)
                            showErrorPage(ERROR_PAGE_TYPE_INITNATIVEFAILED, ret)
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.main_page_qr_identifyCode_imgV).run {
            setOnClickListener {
                // Explains what the verification code is for; the same dialog is repeated on the
                // close-screen page.
                GlobeAlertDialogWrapper(this@CameraPreviewActivity)
                        .setMessage("验证码是您在萤石云视频APP查看监控时解锁所需的密码")
                        .setOnlyLeftButton()
                        .setLeftButtonOnClickListener("我知道了", object : GlobeAlertDialogWrapper.OnClickListener {
                            override fun onClick(dialog: AlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .create()
                        .show()
            }
        }

        findViewById<FrameLayout>(R.id.main_qrpage_howtoadd_btn).setOnClickListener {
            showAddTipsDialog()
        }

    }

    //刷新二维码页面
    private fun refreshQRPage() {
        // Updates the code on both the QR page and the close-screen page, called after a license
        // fetch stored new device info.
        findViewById<TextView>(R.id.main_page_qr_identifycode_tv).text = "验证码：${LocalDataMng.getDeviceInfo()?.identifyCode}"
        findViewById<TextView>(R.id.main_page_identifycode_tv).text = "验证码：${LocalDataMng.getDeviceInfo()?.identifyCode}"
    }

    //显示二维码页面
    private fun showQRCoderPage() {
        // Shows the QR panel in its normal state, hiding the error sub-layout that showErrorPage
        // may have left visible.
        findViewById<ConstraintLayout>(R.id.right_qr_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.right_closescreen_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.right_loading_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.qrcode_show_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.qrcode_error_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.qr_img_view).run {
            // Posted so the image view has a measured width to size the bitmap.
            post {
                if (mQRBmp == null) {
                    // If the view is not measured yet or there is no device info, no bitmap is
                    // made and the next call tries again.
                    if (findViewById<ImageView>(R.id.qr_img_view).width > 0 && LocalDataMng.getDeviceInfo() != null) {
                        //二维码内容：网址、设备ID、验证码、产品Key，逐行排列
                        val qrContent = "www.vendor.example\n${LocalDataMng.getDeviceInfo()!!.deviceId}\n" +
                                "${LocalDataMng.getDeviceInfo()!!.identifyCode}\n" +
                                "${LocalDataMng.getDeviceInfo()!!.productKey}"
                        mQRBmp = MyQRCode.createQRCodeBmp(qrContent, findViewById<ImageView>(R.id.qr_img_view).width)
                        findViewById<ImageView>(R.id.qr_img_view).setImageBitmap(mQRBmp)
                    }
                }
                // Reapplies the cached bitmap on later displays, when the block above is skipped.
                mQRBmp?.let { findViewById<ImageView>(R.id.qr_img_view).setImageBitmap(it) }
            }
        }

        // First display only: the flag is set to 1 and saved before the dialog appears, so the
        // tips are shown once per install.
        LocalDataMng.getAppInfo()?.run {
            if (this.showAddTips == 0) {
                LogUtil.d("Sorrel", "showAddTips ${this.showAddTips}")
                this.showAddTips = 1
                LocalDataMng.saveAppInfo(this)
                showAddTipsDialog()
                LogUtil.d("Sorrel", "showAddTips end ${this.showAddTips}")
            }
        }

    }

    //显示添加小贴士
    private fun showAddTipsDialog() {
        // Not cancelable, so the user must use its own controls; the agreement link opens
        // UserAgreementActivity.
        MSInstructionFragment().run {
            setCancelable(false)
            show(this@CameraPreviewActivity.fragmentManager, "ms_instruction")
            setOnClickAgreementListener(object : MSInstructionFragment.onClickAgreementListener {
                override fun onClickAgreement() {
                    Intent(this@CameraPreviewActivity, UserAgreementActivity::class.java).run {
                        this@CameraPreviewActivity.startActivity(this)
                    }
                }
            })
        }
    }

    /**
     * Synchronized on the activity, since it is reached from retry clicks and from Rx results
     * delivered on the main thread.
     */
    @Synchronized
    //显示错误页面
    private fun showErrorPage(errorType: Int, errorCode: Int) {
        // Recorded so the retry button knows which step to repeat.
        mErrorPageType = errorType
        LogUtil.d(TAG, "showErrorPage. type $errorType, code $errorCode")

        //停止超时任务
        sHandler?.run {
            // Cancels the pairing timeout so it cannot later replace this error page with a
            // timeout one.
            sRunnableBindTips?.let { removeCallbacks(sRunnableBindTips) }
        }
        mMSDialog?.dismiss()
        mMSDialog = null

        findViewById<ConstraintLayout>(R.id.right_qr_layout).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.right_closescreen_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.right_loading_layout).visibility = View.GONE
        // The QR panel is reused for errors: its normal content is hidden and the error sub-layout
        // shown.
        findViewById<ConstraintLayout>(R.id.qrcode_show_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.qrcode_error_layout).visibility = View.VISIBLE
    }

    //显示加载页面
    private fun showLoadingView() {
        // Only the three top-level panels are switched; the QR panel's inner show/error state is
        // left as it was.
        findViewById<ConstraintLayout>(R.id.right_qr_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.right_closescreen_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.right_loading_layout).visibility = View.VISIBLE
    }

    //初始化关闭屏幕页面
    private fun initCloseScreenLayoutPage() {
        // Same code label as the QR page, kept in sync by refreshQRPage.
        findViewById<TextView>(R.id.main_page_identifycode_tv).text = "验证码：${LocalDataMng.getDeviceInfo()?.identifyCode}"

        findViewById<ImageView>(R.id.main_page_identifyCode_imgV).run {
            setOnClickListener {
                GlobeAlertDialogWrapper(this@CameraPreviewActivity)
                        .setMessage("验证码是您在萤石云视频APP查看监控时解锁所需的密码")
                        .setOnlyLeftButton()
                        .setLeftButtonOnClickListener("我知道了", object : GlobeAlertDialogWrapper.OnClickListener {
                            override fun onClick(dialog: AlertDialog) {
                                dialog.dismiss()
                            }
                        })
                        .create()
                        .show()
            }
        }

        findViewById<FrameLayout>(R.id.close_screen_btn_layout).run {
            setOnClickListener {
                // Manual close; closeScreen ignores the tap if the dialog is already open.
                closeScreen()
            }
        }
        findViewById<FrameLayout>(R.id.open_more_btn_layout).run {
            setOnClickListener {
                Intent(this@CameraPreviewActivity, SensorInfoActivity::class.java).run {
                    startActivity(this)
                }
            }
        }

    }

    //初始化显示提示小框
    private fun showMSTipsDialog() {
        // A new dialog each time, replacing the reference; bind, unbind, timeout and error paths
        // dismiss whichever is current.
        mMSDialog = MSDialogFragment()
        mMSDialog!!.run {
            setCancelable(false)
            show(this@CameraPreviewActivity.fragmentManager, "ms_dialog")
            // Kept per dialog instance; a back press within 2000 ms of the previous one exits. For
            // example, presses at 0 ms and 1500 ms finish the activity, while presses at 0 ms and
            // 2500 ms just show the toast twice.
            var lastClicked: Long = 0
            setMSDialogFragmentListener(object : MSDialogFragment.MSDialogFragmentInterface {
                override fun onMSDialogBackPress() {
                    val now = System.currentTimeMillis()
                    LogUtil.d(this@CameraPreviewActivity.TAG, "onMSDialogBackPress $now")
                    if (now - lastClicked > 2000) {
                        lastClicked = now
                        Toast.makeText(this@CameraPreviewActivity, "再按一次退出萤石云看护", Toast.LENGTH_SHORT).show()
                    } else {
                        mMSDialog?.dismiss()
                        mMSDialog = null
                        // Finishing runs onDestroy, which ends the process.
                        finish()
                    }

                }

            })
        }
    }

    //显示关闭屏幕页面
    private fun showCloseScreenPage() {
        // Close-screen page with its close button visible, which is the condition autoCloseScreen
        // checks before arming.
        findViewById<ConstraintLayout>(R.id.right_qr_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.right_closescreen_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.right_loading_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.close_screen_btn_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.main_closescreen_tips).text = getString(R.string.preview_page_closescreen_tips)
    }

    //显示无权限页面
    private fun showNoPermissionPage() {
        // Reuses the close-screen panel but hides the close button, so the auto-close timer is
        // never armed while the camera permission is missing.
        findViewById<ConstraintLayout>(R.id.right_qr_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.right_closescreen_layout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.right_loading_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.close_screen_btn_layout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.preview_camera_nopermission_btn).visibility = View.VISIBLE
        findViewById<TextView>(R.id.main_closescreen_tips).text = getString(R.string.preview_page_opencamera_tips)
    }

    //自动关闭屏幕计时任务初始化
    private fun autoCloseScreen() {
        // Armed only when the close-screen page and its button are both visible. Removing before
        // posting means each call restarts the 30 s countdown; for example, a touch at 10 s moves
        // the close from 30 s to 40 s.
        if (findViewById<ConstraintLayout>(R.id.right_closescreen_layout).visibility == View.VISIBLE &&
                findViewById<FrameLayout>(R.id.close_screen_btn_layout).visibility == View.VISIBLE) {
            if (sRunnableAutoCloseScreen != null) {
                sHandler?.run {
                    removeCallbacks(sRunnableAutoCloseScreen)
                    postDelayed(sRunnableAutoCloseScreen, 30 * 1000L)
                }
            }
        }
    }

    //关闭屏幕
    private fun closeScreen() {
        // Guards against a second dialog while one is showing.
        if (mCloseScreenDialog != null) {
            return
        }

        mCloseScreenDialog = MSCloseScreenFragment()
        mCloseScreenDialog!!.run {
            setCancelable(false)
            show(this@CameraPreviewActivity.fragmentManager, "ms_closescreen")
            setCloseScreenListener(object : MSCloseScreenFragment.MSCloseScreenListener {
                // Clearing the reference lets the next close happen, and the countdown restarts
                // once the screen is back.
                override fun onDialogDismiss() {
                    mCloseScreenDialog = null
                    autoCloseScreen()
                }

            })
        }
    }

    //初始化侧边栏页面
    private fun initSettingListViewPage() {
        //初始化列表
        val settingList = ArrayList<SettingItemViewInfo>()
        // Three entries in a fixed order; their display strings double as the keys the click
        // listener matches on.
        var item = SettingItemViewInfo(SettingItemViewInfo.SettingItemTypeEnum.SETTING_TYPE_USERAGREEMENT, getString(R.string.preview_page_setting_useragreement))
        settingList.add(item)
        item = SettingItemViewInfo(SettingItemViewInfo.SettingItemTypeEnum.SETTING_TYPE_MOREFUNCTION, getString(R.string.preview_page_setting_morefunction))
        settingList.add(item)
        item = SettingItemViewInfo(SettingItemViewInfo.SettingItemTypeEnum.SETTING_TYPE_ABOUTUS, getString(R.string.preview_page_setting_aboutus))
        settingList.add(item)

        //设置列表监听器
        mSettingAdapter = SettingRecyclerAdapter(this, settingList)
        findViewById<RecyclerView>(R.id.main_page_setting_recycleview).addItemDecoration(
                MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 46))
        findViewById<RecyclerView>(R.id.main_page_setting_recycleview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.main_page_setting_recycleview).adapter = mSettingAdapter
        mSettingAdapter!!.setItemClickListener(object : SettingRecyclerAdapter.ItemClickListener {
            override fun onItemClick(name: String) {
                // Matching is on the label text, so the three labels must stay distinct for each
                // item to open the right screen.
                when (name) {
                    getString(R.string.preview_page_setting_useragreement) -> {
                        Intent(this@CameraPreviewActivity, UserAgreementActivity::class.java).run {
                            startActivity(this)
                        }
                    }

                    getString(R.string.preview_page_setting_morefunction) -> {
                        Intent(this@CameraPreviewActivity, SensorInfoActivity::class.java).run {
                            startActivity(this)
                        }
                    }

                    getString(R.string.preview_page_setting_aboutus) -> {
                        Intent(this@CameraPreviewActivity, AboutUsActivity::class.java).run {
                            startActivity(this)
                        }
                    }
                }
            }

        })

        // Tapping the dimmed background closes the open settings list.
        findViewById<View>(R.id.main_page_setting_background).setOnClickListener {
            showOrHideSettingListViewPage()
        }
    }

    //显示或隐藏设定框
    private fun showOrHideSettingListViewPage() {
        // Flips between 0 and 136 dp; for example, at density 2 opening sets the left guideline to
        // 272 px and closing sets it back to 0.
        mLeftGuidelineBegin = if (mLeftGuidelineBegin == 0) SETTTING_LIST_WIDTH else 0
        val set = ConstraintSet()
        val constraintLayout = findViewById<ConstraintLayout>(R.id.main_layout)
        set.clone(constraintLayout)
        set.setGuidelineBegin(R.id.guidelineLeft, ScreenUtil.dip2px(mLeftGuidelineBegin.toFloat()))
        set.applyTo(constraintLayout)

        // The background overlay exists only while the list is open, so it catches taps only then.
        findViewById<View>(R.id.main_page_setting_background).visibility = if (mLeftGuidelineBegin == SETTTING_LIST_WIDTH) View.VISIBLE else View.GONE
    }

    //检查摄像头权限
    internal fun checkVideoTalkPermissions(): Boolean {
        // True on devices below M, where lackAnPermission never reports a gap.
        return !lackAnPermission(Manifest.permission.CAMERA)
    }

    //检查是否缺少某项权限
    private fun lackAnPermission(permission: String): Boolean {
        // False below Android M, where runtime checks do not apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
    }


    //申请权限后的处理
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Code 200 follows checkWithPermission; code 201 covers location and storage for the GPS
        // fence monitor.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            200-> {
                // Results are matched by name, not position, so the order of the requested
                // permissions does not matter.
                for (i in permissions.indices) {
                    when (permissions[i]) {
                        Manifest.permission.CAMERA -> {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // Hides the no-permission button once the camera is granted; a
                                // denied camera leads the bind step to show the no-permission page
                                // instead.
                                findViewById<FrameLayout>(R.id.preview_camera_nopermission_btn).visibility = View.GONE
                            }
                        }
                        Manifest.permission.RECORD_AUDIO -> {
                            //所需权限不足，弹窗提示
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                GlobeAlertDialogWrapper(this)
                                        .setTitle("录音权限未开启")
                                        .setMessage("噪音提醒和哭声提醒功能均需要录音权限才能运行，请在设置中开启录音(麦克风)权限")
                                        .setRightButtonOnClickListener("去设置", object : GlobeAlertDialogWrapper.OnClickListener {
                                            override fun onClick(dialog: AlertDialog) {
                                                dialog.dismiss()
                                                jumpToAppDetailSettingIntent()
                                                finish()
                                            }
                                        })
                                        .setLeftButtonOnClickListener("取消", object : GlobeAlertDialogWrapper.OnClickListener {
                                            override fun onClick(dialog: AlertDialog) {
                                                dialog.dismiss()
                                            }
                                        })
                                        .show()
                            }
                        }
                    }
                }
                // Monitoring starts after any outcome, even with permissions denied; the bind step
                // then picks the page from the camera permission.
                activeMonitor()
            }

            201 -> {
                // Starts false, so a result that lists neither permission counts as fully granted.
                var hasnotAllSet = false
                for (i in permissions.indices) {
                    when (permissions[i]) {
                        Manifest.permission.ACCESS_COARSE_LOCATION -> {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                hasnotAllSet = true
                            }
                        }
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                hasnotAllSet = true
                            }
                        }
                    }
                }
                if (!hasnotAllSet) {
                    // Started only when neither location nor storage was denied.
                    SensorMonitor.startMonitor(MonitorType.MONITOR_GPS_FENCE)
                } else {
                    GlobeAlertDialogWrapper(this)
                            .setTitle("定位权限未开启")
                            .setMessage("定位权限能让设备定位更为精确，建议您在设置中开启定位权限")
                            .setRightButtonOnClickListener("去设置", object : GlobeAlertDialogWrapper.OnClickListener {
                                override fun onClick(dialog: AlertDialog) {
                                    dialog.dismiss()
                                    jumpToAppDetailSettingIntent()
                                    finish()
                                }
                            })
                            .setLeftButtonOnClickListener("取消", object : GlobeAlertDialogWrapper.OnClickListener {
                                override fun onClick(dialog: AlertDialog) {
                                    dialog.dismiss()
                                }
                            })
                            .show()
                }
            }
        }
    }

    //跳转至该应用的系统设置
    internal fun jumpToAppDetailSettingIntent() {
        // Opens the system details page for this package in a new task, then finishes, which ends
        // the process in onDestroy.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        // Sets the component only when one resolves; otherwise the intent is sent with just the
        // action and data.
        val componentName = intent.resolveActivity(packageManager)
        if (componentName != null) {
            intent.component = componentName
        }
        startActivity(intent)
        finish()
    }

    //----------------------------------监控启动关闭逻辑------------------------------------

    private fun activeMonitor() {
        // Blocking dialog and loading page go up first, because initLicense may show an error page
        // straight away on a native init failure.
        showMSTipsDialog()
        showLoadingView()
        //联网激活
        initLicense()

        // A new main-looper handler per call; all runnables below are posted to it and touch
        // views, so they run on the UI thread.
        sHandler = Handler(Looper.getMainLooper())

        // Paired state: cancels the timeout, turns monitoring on, reports local config, then shows
        // the close-screen page or the no-permission page depending on camera permission, and only
        // then installs the crash handler and kill monitor.
        sRunnableBind = Runnable {
            LogUtil.d(TAG, "sRunnableBind")
            sHandler?.removeCallbacks(sRunnableBindTips)
            MSLayer.monitorOn(this@CameraPreviewActivity)
            LocalDataMng.localConfigReport()
            mMSDialog?.dismiss()
            mMSDialog = null
            if (checkVideoTalkPermissions()) {
                showCloseScreenPage()
                autoCloseScreen()
            } else {
                showNoPermissionPage()
            }

            Thread.setDefaultUncaughtExceptionHandler(MIUncaughtExceptionHandler(this@CameraPreviewActivity))
            KilledMonitor.init(applicationContext)

        }
        // Unpaired state: cancels the timeout and shows the QR page so the phone can be added.
        sRunnableUnBind = Runnable {
            LogUtil.d(TAG, "sRunnableUnBind")
            sHandler?.removeCallbacks(sRunnableBindTips)
            mMSDialog?.dismiss()
            mMSDialog = null
            showQRCoderPage()
        }
        // Fires when neither bind nor unbind arrived within 30 s, and shows the timeout error
        // page.
        sRunnableBindTips = Runnable {
            mMSDialog?.dismiss()
            mMSDialog = null
            showErrorPage(ERROR_PAGE_TYPE_TIMEOUT, 0)
        }
        // Posted by autoCloseScreen and cancelled by onPause.
        sRunnableAutoCloseScreen = Runnable {
            closeScreen()
        }
        //配网超时提示
        sHandler?.postDelayed(sRunnableBindTips, 30 * 1000L)
        // Update check runs in parallel with license setup and does not block it.
        checkUpgradeInfo()
    }

    //停止监控
    private fun stopMonitor() {
        // Waited for, because onDestroy ends the process right after.
        thread { CAMERA_PREVIEWSTOPMONITOR_ACTION() }.join()
        // Runs after the background stop action has finished, because of the join.
        MSLayer.monitorOff()
    }

    /**
     * Logging-only camera callbacks.
     */
    val mCameraOpenLinstener = object : CameraListener {
        override fun onOpenSuccess() {
            LogUtil.d(TAG, "camera open success")
        }

        override fun onOpenFail(error: Int) {
            LogUtil.d(TAG, "camera open failed. error $error")
        }

        override fun onCameraChange() {
            LogUtil.d(TAG, "camera change")
        }
    }

    /**
     * Logging-only start callbacks, attached in initCameraView and cleared in onPause.
     */
    val mCameraStartListener = object : CameraLivingView.LivingStartListener {
        override fun startSuccess() {
            LogUtil.d(TAG, "start success")
        }

        override fun startError(error: Int) {
            LogUtil.d(TAG, "start failed. error $error")
        }
    }

    /**
     * Receives encoded frames from the camera view and forwards each as a byte array to
     * NativeApi.sendAVData with type 2 for audio and 1 for video, stamped with the wall-clock time
     * in ms at send.
     */
    val mCodecListener = object : EZMediaRecoder.OnCodecListener {
        override fun onAudioFrame(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
            try {
                mSendLock.readLock().lock()
                // Each AAC frame gets a 7-byte ADTS header in front; for example, info.size 300
                // gives a 307-byte array with the header in bytes 0–6 and the payload from byte 7.
                val size = info.size + 7
                val data = ByteArray(size)
                // Position and limit restrict the buffer to this frame's valid bytes before
                // copying.
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                AudioEncoder.addADTStoPacket(data, size)
                buffer.get(data, 7, info.size)
                NativeApi.sendAVData(data, size, 2, System.currentTimeMillis())
            } finally {
                mSendLock.readLock().unlock()
            }
        }

        override fun onVideoFrame(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
            try {
                mSendLock.readLock().lock()
                // Video frames are copied as-is, without a header, using exactly info.size bytes.
                val data = ByteArray(info.size)
                buffer.position(info.offset)
                buffer.limit(info.offset + info.size)
                buffer.get(data, 0, info.size)
                NativeApi.sendAVData(data, data.size, 1, System.currentTimeMillis())
            } finally {
                mSendLock.readLock().unlock()
            }
        }

        override fun onAudioFormatChanged(mf: MediaFormat) {
            LogUtil.d(TAG, "Audio ormat changed $mf")
        }

        override fun onVideoFormatChanged(mf: MediaFormat) {
            LogUtil.d(TAG, "Video ormat changed $mf")
        }

        override fun onAudioPCM(data: ByteArray, len: Int) {
            mSendLock.readLock().lock()
            mSendLock.readLock().unlock()
        }

        override fun onVideoYUV(data: ByteArray, width: Int, height: Int, rotate: Int, flipHorizental: Boolean) {
            mSendLock.readLock().lock()
            LogUtil.i(TAG, "onVideoYUV w = $width,h = $height,rotate = $rotate,filp = $flipHorizental")
            mSendLock.readLock().unlock()
        }

    }

    val mPreviewListener = object : PreviewMng.PreviewInterface {
        // Always reports 0, even when no camera view exists between onPause and onResume.
        override fun onStartCamera(): Int {
            mCameraView?.start()
            return 0
        }

        override fun onStopCamera() {
            mCameraView?.stop()
        }

        override fun onForceIFrame(): Boolean {
            // Reports false when there is no camera view to ask for a sync frame.
            return mCameraView?.requestSyncFrame() ?: false
        }

        override fun onFlipCamera() {
            mCameraView?.switchCamera()
        }

    }

    /**
     * With device info stored, native init runs directly; otherwise a license is fetched, stored,
     * and only then is native init run.
     */
    private fun initLicense() {
        LogUtil.d(TAG, "initLicense. server ${MSLayer.sRoot}")

        val deviceInfo: MSDeviceInfo? = LocalDataMng.getDeviceInfo()
        LogUtil.d(TAG, "initLicense. device info $deviceInfo")
        if (deviceInfo != null) {
            initMng()
        } else {
            //本地没有设备信息时向服务器获取license
            RetrofitApiClient.sV3Api?.run {
                // Runs only when the API client exists, and the signature and uuid values must be
                // set, since each is dereferenced with !!.
                this.getLicenseInfo(MSLayer.sSignature1!!, MSLayer.sSignature2!!, MSLayer.sSignature3!!, MSLayer.sUuid!!)
                        ?.map(object : Function<ResultLicense, Int> {
                            // Runs on the io thread: on code 200 the license is stored and the
                            // device path deleted before the code is passed on to the main thread.
                            override fun apply(it: ResultLicense): Int {
                                LogUtil.d(TAG, it.describe())
                                if (it.meta.code == 200) {
                                    val info = MSDeviceInfo().apply {
                                        // Device id joins product key and serial with a colon,
                                        // e.g. key "K" and serial "S" give "K:S".
                                        deviceId = it.licenseInfo.productKey + ":" + it.licenseInfo.deviceSerial
                                        deviceSerial = it.licenseInfo.deviceSerial
                                        license = it.licenseInfo.deviceLicense
                                        productKey = it.licenseInfo.productKey
                                    }
                                    LocalDataMng.saveDeviceInfo(info)
                                    PlatformMng.deleteDevPath()
                                }
                                return it.meta.code
                            }
                        })?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(object : Consumer<Int> {
                            override fun accept(integer: Int?) {
                                // 200 means a new license was stored, so the verification code
                                // labels are refreshed first; 0 also proceeds to native init; any
                                // other code, e.g. 403, shows the license error page carrying 403.
                                if ((null != integer && integer == 0) || (null != integer && integer == 200)) {
                                    if (integer == 200) {
                                        refreshQRPage()
                                    }
                                    initMng()
                                } else {
                                    showErrorPage(ERROR_PAGE_TYPE_INITLICENSEFAILED, integer!!)
                                }
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(e: Throwable?) {
                                LogUtil.d(TAG, "getLicenseInfo error. $e")
                                // Network or parsing failures show the license error page with
                                // code 0.
                                showErrorPage(ERROR_PAGE_TYPE_INITLICENSEFAILED, 0)
                            }
                        })
            }
        }
    }

    private fun initMng() {
        // Listener is set before init so an online notification raised during init is not missed.
        PlatformMng.setOnlineListener(DeviceOnlineCB())
        val ret = PlatformMng.init()
        LogUtil.d(TAG, "initLicense. native init ret $ret")
        if (ret != 0) {
            showErrorPage(ERROR_PAGE_TYPE_INITNATIVEFAILED, ret)
        }
    }

    //---------------------------------引导页相关逻辑---------------------------------------
    private fun isNeedShowGuidePage(): Boolean {
        // Compares the stored app version with this build's string; any mismatch, including none
        // stored, saves the new version and returns true, so the guide appears once per version.
        val appInfo = LocalDataMng.getAppInfo()
        if ("V1.0.6_build 20042702".equals(appInfo?.appVersion)) {
            //当前版本已显示过引导页
            return false
        }
        appInfo?.appVersion = "V1.0.6_build 20042702"
        LocalDataMng.saveAppInfo(appInfo!!)
        return true
    }

    //显示引导页面
    private fun showGuidePage() {
        // Makes the guide overlay visible above the main layout; the last page's button hides it
        // again.
        val guidePage = findViewById<View>(R.id.guide_page_container_layout)
        val viewPager = guidePage.findViewById<ViewPager>(R.id.guide_page_viewpager)
        guidePage.visibility = View.VISIBLE
        val viewList = initGuidePageData(viewPager, guidePage)
        val pageAdapter = GuidePageAdapter(viewList)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Highlights the indicator for the current page out of three, greying the other two.
            override fun onPageSelected(position: Int) {
                //滑动翻页过程中，需要将红头部分做相应调整
                findViewById<View>(R.id.guide_page_redhat1).background =
                        if (position == 0) ContextCompat.getDrawable(this@CameraPreviewActivity, R.drawable.ms_guidehat_red) else ContextCompat.getDrawable(this@CameraPreviewActivity, R.drawable.ms_guidehat_gray)
                findViewById<View>(R.id.guide_page_redhat2).background =
                        if (position == 1) ContextCompat.getDrawable(this@CameraPreviewActivity, R.drawable.ms_guidehat_red) else ContextCompat.getDrawable(this@CameraPreviewActivity, R.drawable.ms_guidehat_gray)
                findViewById<View>(R.id.guide_page_redhat3).background =
                        if (position == 2) ContextCompat.getDrawable(this@CameraPreviewActivity, R.drawable.ms_guidehat_red) else ContextCompat.getDrawable(this@CameraPreviewActivity, R.drawable.ms_guidehat_gray)
            }
        })

        viewPager.adapter = pageAdapter
    }

    //初始化引导页面数据
    private fun initGuidePageData(viewPager: ViewPager, container: View): ArrayList<View> {
        //为三个引导页添加布局并配置文案
        val viewList = ArrayList<View>()
        // All three pages reuse one layout; only the texts, image and the last page's enter button
        // differ.
        var view: View = layoutInflater.inflate(R.layout.guide_page_last_page_layout, viewPager, false)
        viewList.add(view)
        view.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ms_welcome_page1)
        view.findViewById<TextView>(R.id.tv1).text = "手机就能实现远程"
        view.findViewById<TextView>(R.id.tv2).text = "画面监控"
        view = layoutInflater.inflate(R.layout.guide_page_last_page_layout, viewPager, false)
        viewList.add(view)
        view.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ms_welcome_page2)
        view.findViewById<TextView>(R.id.tv1).text = "掌握手机的实时位置"
        view.findViewById<TextView>(R.id.tv2).visibility = View.GONE
        view = layoutInflater.inflate(R.layout.guide_page_last_page_layout, viewPager, false)
        viewList.add(view)
        view.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.ms_welcome_page3)
        view.findViewById<TextView>(R.id.tv1).text = "用手机就能检测婴儿啼哭"
        view.findViewById<TextView>(R.id.tv2).visibility = View.GONE
        view.findViewById<FrameLayout>(R.id.inapp_layout).visibility = View.VISIBLE
        // Entering hides the guide and follows the same permission-then-monitor path as onCreate.
        view.findViewById<FrameLayout>(R.id.inapp_layout).setOnClickListener {
            container.visibility = View.GONE
            if (checkWithPermission()) {
                activeMonitor()
            }
        }
        return viewList
    }

    //检查应用更新
    private fun checkUpgradeInfo() {
        // Any non-null result opens the upgrade dialog; no version comparison is made here.
        // Failures only print the stack trace.
        RetrofitApiClient.sV3Api?.run {
            this.check()
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Consumer<ResultUpgradeInfo> {
                        override fun accept(it: ResultUpgradeInfo?) {
                            LogUtil.d(TAG, it?.clientVersionInfo?.changeLog)
                            it?.run {
                                val upgradeDialog = UpgradeDialogFragment()
                                val args = Bundle()
                                args.putSerializable("clientVersion", clientVersionInfo)
                                upgradeDialog.arguments = args
                                // Uses supportFragmentManager, unlike the other dialogs here,
                                // which use the platform fragmentManager.
                                upgradeDialog.show(supportFragmentManager, "dialogUpgrade")
                            }
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(e: Throwable?) {
                            e?.printStackTrace()
                        }
                    })
        }
    }

    //引导页滑动的布局适配器
    class GuidePageAdapter(private val viewList: ArrayList<View>) : PagerAdapter() {
        /**
         * Pages are the prebuilt views themselves, so identity comparison matches a page to its
         * key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return viewList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList[position])
            return viewList[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removed from the container but kept in the list, so the same view can be added again
            // when the page comes back.
            container.removeView(viewList[position])
        }
    }

    //设备在线反馈回调
    class DeviceOnlineCB : PlatformMng.OnlineListener {
        private val TAG = "MobileSensor"
        /**
         * Only logs that the device reached the platform; nothing on screen changes here.
         */
        override fun online() {
            LogUtil.d(TAG, "已连接上平台")
        }

    }

    companion object {
        /**
         * Shared across instances: the handler and runnables are created in activeMonitor, so
         * users of them must check for null until it has run.
         */
        var sHandler: Handler? = null
        var sRunnableBind: Runnable? = null
        var sRunnableUnBind: Runnable? = null
        var sRunnableBindTips: Runnable? = null
        var sRunnableAutoCloseScreen: Runnable? = null
        /**
         * Holds the activity itself, set in onCreate.
         */
        var sMainContext: Context? = null
        var sApplication: Application? = null
    }
}
