/*
 * Shows a live noise graph and lets the user pick a noise threshold with a SeekBar. onCreate
 * starts audio acquisition and processing, and it feeds each noise value from the ViewModel into
 * the volume view. Seek bar progress places two things: a dashed line over the graph in the top
 * ConstraintLayout, and a value label under the thumb in the bottom one. onResume does this
 * placement once after layout, and the seek bar listener does it on each change. The threshold is
 * read from and written back to LocalDataMng's config; leaving with an unsaved change asks for
 * confirmation first.
 */
package com.ys7.mobilesensor

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.transition.TransitionManager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.SeekBar
import android.widget.TextView

import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.datamng.NoiseDataViewModel
import com.ys7.mobilesensor.sensoracq.AudioAcq
import com.ys7.mobilesensor.sensoracq.AudioPrc
import com.ys7.mobilesensor.uibase.GlobeAlertDialogWrapper
import com.ys7.mobilesensor.uibase.MSTitleBar
import com.ys7.mobilesensor.uibase.MSVolumeView

class NoiseTHSettingActivity : BaseActivity() {
    var mSeekBar: SeekBar? = null
    var mVolumeView: MSVolumeView? = null
    var mSeekBarValueTv:TextView?= null
    /**
     * Set to null in onDestroy, so it must not be used after that.
     */
    private var mNoiseDataViewModel: NoiseDataViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.noise_th_setting_activity)
        //viewmodel
        AudioAcq.start()
        AudioPrc.init()
        // Scoped to this activity through ViewModelProviders, so the same instance comes back
        // across configuration changes; init() is still called on every onCreate.
        mNoiseDataViewModel = ViewModelProviders.of(this).get(NoiseDataViewModel::class.java)
        mNoiseDataViewModel?.init()

        //titlebar
        val titleBar = findViewById<MSTitleBar>(R.id.noise_th_setting_titlebar)
        titleBar.setTitle("噪音数值设置")
        titleBar.rightTvBtn?.setVisibility(View.VISIBLE)
        titleBar.rightTvBtn?.setText("保存")
        // The left button and the system back key both go through backActivity, which may ask
        // before leaving; the right button saves without asking.
        titleBar.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                backActivity()
            }

            override fun onRightBtnClick() {
                saveThreadhold()
            }
        })
        //volumeview
        mVolumeView = findViewById(R.id.noise_th_setting_volumeview)
        // The observer is tied to this activity's lifecycle, so points are only added while it is
        // active; a null emission would throw at noiseValue!!.
        mNoiseDataViewModel!!.getNoiseValue()
            .observe(this,object:Observer<Int>{
                override fun onChanged(noiseValue:Int?) {
                    mVolumeView!!.addVolumePoint(noiseValue!!)
                }
            })
        mSeekBarValueTv = findViewById(R.id.noise_th_setting_seekbar_value_tv)
        //seekbar
        mSeekBar = findViewById(R.id.noise_th_setting_seekBar)
        // Must run after mVolumeView and mSeekBarValueTv are assigned, because the listener it
        // installs dereferences both with !!.
        initSeekBar()
    }

    override fun onResume() {
        super.onResume()

        // Views have no size until layout has run, so the first placement of the line and label
        // waits for a global layout pass; each onResume adds one such listener.
        mVolumeView
            ?.getViewTreeObserver()
            ?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    val volumeViewHeight = mVolumeView!!.getHeight()
                    val topViewMarginBottom = volumeViewHeight * (mSeekBar!!.getProgress().toFloat()/mSeekBar!!.max.toFloat())

                    val topLayout = findViewById<ConstraintLayout>(R.id.noise_th_setting_top_layout)

                    val topLayoutSet = ConstraintSet()
                    topLayoutSet.clone(topLayout)
                    topLayoutSet.connect(
                        R.id.noise_th_setting_dashedview,
                        ConstraintSet.BOTTOM,
                        R.id.noise_th_setting_volumeview,
                        ConstraintSet.BOTTOM,
                        topViewMarginBottom.toInt()
                    )
                    topLayoutSet.applyTo(topLayout)

                    mSeekBarValueTv!!.setText(mSeekBar!!.getProgress().toString())
                    val seekbarItemLength = mSeekBar!!.width - mSeekBar!!.paddingLeft - mSeekBar!!.paddingRight
                    // Track length times progress/max, shifted by left padding and half the label
                    // width. E.g. width 600, padding 20 each side: the track is 560. At 50 of 100
                    // that gives 280 + 20 - 40/2 = 280 for a 40 px label, which centres it over
                    // the thumb.
                    val seekbarValueTvLeftMargin =  (seekbarItemLength*(mSeekBar!!.getProgress().toFloat()/mSeekBar!!.max.toFloat())).toInt() + mSeekBar!!.paddingLeft - mSeekBarValueTv!!.width/2
                    val bottomLayout = findViewById<ConstraintLayout>(R.id.noise_th_setting_bottom_layout)

                    val constraintSet = ConstraintSet()
                    constraintSet.clone(bottomLayout)
                    constraintSet.connect(R.id.noise_th_setting_seekbar_value_tv,ConstraintSet.START,R.id.noise_th_setting_seekBar,ConstraintSet.START,seekbarValueTvLeftMargin)
                    constraintSet.applyTo(bottomLayout)
                    // Removed after the first pass so the constraints are not reapplied on every
                    // later layout.
                    mVolumeView
                        ?.getViewTreeObserver()
                        ?.removeOnGlobalLayoutListener(this)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Observers are removed and the reference dropped; AudioAcq.stop pairs with the start in
        // onCreate.
        mNoiseDataViewModel!!.getNoiseValue().removeObservers(this)
        mNoiseDataViewModel = null
        AudioAcq.stop()
    }

    override fun onBackPressed() {
        backActivity()
    }

    private fun initSeekBar() {
        // Progress is set before the listener is attached, so no callback fires for it; the
        // onResume layout pass handles the first placement instead.
        mSeekBar!!.setProgress(LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)
        mSeekBar!!.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            // Called for both user drags and programmatic changes; it moves the line and label at
            // once, without animation.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val volumeViewHeight = mVolumeView!!.getHeight()
                val topViewMarginBottom = volumeViewHeight * (progress.toFloat()/mSeekBar!!.max.toFloat())
                val topLayout = findViewById<ConstraintLayout>(R.id.noise_th_setting_top_layout)
                val topLayoutSet = ConstraintSet()
                topLayoutSet.clone(topLayout)
                topLayoutSet.connect(
                    R.id.noise_th_setting_dashedview,
                    ConstraintSet.BOTTOM,
                    R.id.noise_th_setting_volumeview,
                    ConstraintSet.BOTTOM,
                    topViewMarginBottom.toInt()
                )
                topLayoutSet.applyTo(topLayout)

                mSeekBarValueTv!!.setText(progress.toString())
                val seekbarItemLength = mSeekBar!!.width - mSeekBar!!.paddingLeft - mSeekBar!!.paddingRight
                val seekbarValueTvLeftMargin =  (seekbarItemLength*(progress.toFloat()/mSeekBar!!.max.toFloat())).toInt() + mSeekBar!!.paddingLeft - mSeekBarValueTv!!.width/2
                val bottomLayout = findViewById<ConstraintLayout>(R.id.noise_th_setting_bottom_layout)

                val constraintSet = ConstraintSet()
                constraintSet.clone(bottomLayout)
                constraintSet.connect(R.id.noise_th_setting_seekbar_value_tv,ConstraintSet.START,R.id.noise_th_setting_seekBar,ConstraintSet.START,seekbarValueTvLeftMargin)
                constraintSet.applyTo(bottomLayout)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // On release the line position is applied again inside a delayed transition, so it
            // animates into place; the label is not touched here.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val volumeViewHeight = mVolumeView!!.getHeight()
                val topViewMarginBottom = volumeViewHeight * (seekBar!!.getProgress().toFloat()/mSeekBar!!.max.toFloat())
                val topLayout = findViewById<ConstraintLayout>(R.id.noise_th_setting_top_layout)

                val topLayoutSet = ConstraintSet()
                topLayoutSet.clone(topLayout)
                topLayoutSet.connect(
                    R.id.noise_th_setting_dashedview,
                    ConstraintSet.BOTTOM,
                    R.id.noise_th_setting_volumeview,
                    ConstraintSet.BOTTOM,
                    topViewMarginBottom.toInt()
                )
                // TransitionManager is only available from KitKat on; older devices just jump to
                // the new position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    TransitionManager.beginDelayedTransition(topLayout)
                }
                topLayoutSet.applyTo(topLayout)
            }

        })
    }

    private fun backActivity() {
        //弹框确认是否保存设置
        if(mSeekBar!!.getProgress() != LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold){
            GlobeAlertDialogWrapper(this)
                .setMessage("你的设置已变更，是否保存当前设置？")
                .setPositiveButton("保存",object:DialogInterface.OnClickListener{
                    override fun onClick(di:DialogInterface, i:Int) {
                        val msLocalCfgInfo = LocalDataMng.getLocalCfgDataInfo()
                        msLocalCfgInfo.iVoiceNoiseThreadhold = mSeekBar!!.getProgress()
                        LocalDataMng.saveLocalCfgDataInfo(msLocalCfgInfo)
                        di.dismiss()
                        finish()
                    }

                })
                .setNegativeButton("取消",object:DialogInterface.OnClickListener{
                    override fun onClick(di:DialogInterface, i:Int) {
                        di.dismiss()
                        finish()
                    }

                })
                .create()
                .show()
        }else{
            finish()
        }
    }

    /**
     * Saves the progress unconditionally: it reads the config object, changes only the threshold,
     * writes it back, then finishes.
     */
    private fun saveThreadhold() {
        val msLocalCfgInfo = LocalDataMng.getLocalCfgDataInfo()
        msLocalCfgInfo.iVoiceNoiseThreadhold = mSeekBar!!.getProgress()
        LocalDataMng.saveLocalCfgDataInfo(msLocalCfgInfo)
        finish()
    }

}
