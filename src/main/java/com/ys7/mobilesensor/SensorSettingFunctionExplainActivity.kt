package com.ys7.mobilesensor

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ys7.mobilesensor.SensorSettingBaseActivity.FunctionExplainInfo
import com.ys7.mobilesensor.uibase.MSTitleBar

class SensorSettingFunctionExplainActivity: BaseActivity() {

    private val tag = "FunctionExplainActivity"

    private lateinit var mMSTitleBar: MSTitleBar
    private lateinit var mWebView: WebView
    private lateinit var mFunctionExplainInfo: FunctionExplainInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_setting_function_explain)

        initWidget()
        // The non-null cast throws if the extra is missing or of another type. It must run before
        // initView, which reads it.
        mFunctionExplainInfo = intent.getSerializableExtra("mFunctionExplainInfo") as FunctionExplainInfo
        initView()

        mMSTitleBar.leftBtn?.setOnClickListener{
            finish()
        }

    }

    override fun finish() {
        super.finish()
        // The pending transition is set right after super.finish so that this exit uses these
        // animations.
        overridePendingTransition(R.anim.ms_function_explain_stay, R.anim.ms_function_explain_out)
    }

    private fun initWidget(){
        mMSTitleBar = findViewById(R.id.setting_base_titlebar)
        mWebView = findViewById(R.id.sensor_setting_function_explain_webview)
    }

    private fun initView(){
        findViewById<MSTitleBar>(R.id.setting_base_titlebar).titleTv?.text = mFunctionExplainInfo.title
        mWebView.settings.javaScriptEnabled = true
        mWebView.webViewClient = MyWebViewClient(this)
        mWebView.loadUrl(mFunctionExplainInfo.Url)
    }

    class MyWebViewClient(private val mActivity: Activity): WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            var uri: Uri = Uri.parse(url)
            if(uri.scheme.equals("mobilesensor") && uri.authority.equals("closepage")){
                mActivity.finish()
            }
            return true
        }
    }
}
