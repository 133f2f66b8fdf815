/*
 * Blacks out the screen with a full-screen dialog. onStart fills the window, dims the content
 * behind it fully, and drops the window brightness to zero after saving the system brightness. A
 * single tap waits 400 ms; if no second tap came, mTipsRunnable restores the saved brightness,
 * shows the tips layout, and 1500 ms later mCancelRunnable hides the tips and darkens the window
 * again. Two taps less than 400 ms apart dismiss the dialog, which drops both runnables and
 * restores brightness before telling mCloseScreenListener. The click listener and both runnables
 * run on the main thread and share the two tap timestamps.
 */
package com.ys7.mobilesensor.uibase

import android.app.DialogFragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.util.ScreenUtil

class MSCloseScreenFragment : DialogFragment() {
    private var mTipsRunnable: Runnable? = null
    private var mCancelRunnable: Runnable? = null
    private var mHandle: Handler? = null
    /**
     * Time in ms of the latest tap, compared with the next tap to detect a double tap.
     */
    private var mLastClickCloseScreenBg: Long = 0
    /**
     * Time of the last single tap that scheduled the tips.
     */
    private var mTmpClickCloseScreenBg: Long = 0
    /**
     * System brightness on the 0 to 255 scale, saved before darkening so it can be put back.
     */
    private var mBrightness = 0
    var mCloseScreenListener: MSCloseScreenListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
        mHandle = Handler(Looper.getMainLooper())
        mTipsRunnable = object : Runnable {
            override fun run() {
                // A second tap within 400 ms moves mLastClickCloseScreenBg but not this copy, so a
                // tap that is part of a double tap never shows the tips.
                if (mTmpClickCloseScreenBg == mLastClickCloseScreenBg) {
                    reductionBrightness()
                    view!!.findViewById<FrameLayout>(R.id.closescreen_tips_layout).visibility = View.VISIBLE
                    // The tips stay lit for 1500 ms before the screen goes dark again.
                    mHandle?.postDelayed(mCancelRunnable, 1500)
                }
            }
        }
        mCancelRunnable = object : Runnable {
            override fun run() {
                view!!.findViewById<FrameLayout>(R.id.closescreen_tips_layout).visibility = View.GONE
                downAppBrightness()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued runnables would reach the destroyed view, so they are dropped. After this, every
        // mHandle?. call does nothing, so late taps cannot schedule more work.
        mHandle?.removeCallbacks(mTipsRunnable)
        mHandle?.removeCallbacks(mCancelRunnable)
        mTipsRunnable = null
        mCancelRunnable = null
        mHandle = null
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        var view = inflater?.inflate(R.layout.ms_closescreen_dialog, container)
        view ?: let {
            view = super.onCreateView(inflater, container, savedInstanceState)
        }
        view!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val clickTime = System.currentTimeMillis()
                // Example: taps at 1000 and 1300 ms are 300 apart, so the second one dismisses.
                // Taps at 1000 and 1500 ms are 500 apart, so the second one starts a new single
                // tap.
                if (clickTime - mLastClickCloseScreenBg < 400) {
                    mLastClickCloseScreenBg = clickTime
                    dismiss()
                    mCloseScreenListener?.onDialogDismiss()
                } else {
                    mLastClickCloseScreenBg = clickTime
                    mTmpClickCloseScreenBg = clickTime

                    val tipsLayout = this@MSCloseScreenFragment.view!!.findViewById<FrameLayout>(R.id.closescreen_tips_layout)
                    // While the tips are shown, a tap only records its time. The pending 1500 ms
                    // timer still hides the tips.
                    if (tipsLayout.visibility == View.VISIBLE) {
                        return
                    }
                    mHandle?.postDelayed(mTipsRunnable, 400)
                }
            }
        })
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        val windowParam = window.attributes
        windowParam.dimAmount = 1f
        windowParam.gravity = Gravity.CENTER
        windowParam.flags = windowParam.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = windowParam
        // Sizing the window to the whole screen, together with a dim amount of 1, leaves nothing
        // behind it visible.
        window.setLayout(ScreenUtil.screenWidth(), ScreenUtil.screenHeight())
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        downAppBrightness()
    }

    override fun dismiss() {
        // Pending runnables are removed first so that none can change the brightness or touch the
        // tips after dismissal.
        mHandle?.removeCallbacks(mCancelRunnable)
        mHandle?.removeCallbacks(mTipsRunnable)
        reductionBrightness()
        super.dismiss()
    }

    private fun downAppBrightness() {
        // Reads the current system setting on every call, so each darkening saves whatever the
        // user has set at that moment.
        mBrightness = Settings.System.getInt(dialog.context.contentResolver
                , Settings.System.SCREEN_BRIGHTNESS)
        val lp = dialog.window.attributes
        // A value of 0 asks for the darkest window brightness. It applies to this window only, not
        // to the system setting.
        lp.screenBrightness = 0f
        dialog.window.attributes = lp
    }

    private fun reductionBrightness() {
        // A saved value of 0 leaves the window brightness as it is.
        if (mBrightness <= 0) return
        val win = dialog?.window
        val lp = win?.attributes
        // Maps the 0 to 255 system value onto the window's 0 to 1 scale. For example, 128 becomes
        // about 0.5.
        lp?.screenBrightness = mBrightness / 255f
        win?.attributes = lp
    }

    interface MSCloseScreenListener {
        fun onDialogDismiss()
    }

    fun setCloseScreenListener(listener: MSCloseScreenListener) {
        mCloseScreenListener = listener
    }

}
