/*
 * Opens the agreement page. The title bar gets its title, its right button is hidden, and its left
 * button finishes the activity. A WebView then loads the address that MSLayer holds.
 */
package com.ys7.mobilesensor.setting

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ys7.mobilesensor.BaseActivity
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.uibase.MSTitleBar

/**
 * Shows the user agreement page (MSLayer.sUserAgreementUrl) in a WebView.
 */
class UserAgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)
        val titleBar = findViewById<MSTitleBar>(R.id.user_agreement_titlebar)
        titleBar.setTitle("用户协议")
        titleBar.rightBtn?.visibility = View.INVISIBLE
        titleBar.setMSTitleBarListener(object : MSTitleBar.MSTitleBarListener {
            override fun onLeftBtnClick() {
                finish()
            }
        })
        findViewById<WebView>(R.id.user_agreement_webview).apply {
            // Links open inside this page rather than in a browser.
            webViewClient = WebViewClient()
            // The address is read once, in onCreate; changing it later does not reload an open
            // page.
            loadUrl(MSLayer.sUserAgreementUrl)
        }
    }
}
