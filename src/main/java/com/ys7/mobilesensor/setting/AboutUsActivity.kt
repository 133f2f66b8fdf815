/*
 * Fills the about page. The title bar's right button is made INVISIBLE, so it still takes its
 * space, and the left button closes the page. The version line formats MSLayer.sVersion into a
 * string resource; the build line shows sVersionSmall unchanged.
 */
package com.ys7.mobilesensor.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.ys7.mobilesensor.BaseActivity
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.uibase.MSTitleBar

/**
 * Shows the app's name and version.
 */
class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        val titleBar = findViewById<MSTitleBar>(R.id.about_us_titlebar)
        titleBar.setTitle("关于我们")
        titleBar.rightBtn?.visibility = View.INVISIBLE
        titleBar.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        findViewById<TextView>(R.id.about_us_version_tv).text = getString(R.string.about_us_version, MSLayer.sVersion)
        findViewById<TextView>(R.id.about_us_build_tv).text = MSLayer.sVersionSmall
    }
}
