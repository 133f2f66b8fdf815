/*
 * Shows an upgrade prompt whose text is the change log of a ResultUpgradeInfo.ClientVersionInfo
 * passed in the "clientVersion" argument. The close icon just dismisses the prompt. The upgrade
 * button hands the version info and the application context to DownloadMng.download and then
 * dismisses. The info is read in onViewCreated after the click listeners are attached, but before
 * any click can occur.
 */
package com.ys7.mobilesensor

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ys7.mobilesensor.app.util.DownloadMng
import com.ys7.mobilesensor.resful.response.ResultUpgradeInfo

class UpgradeDialogFragment : DialogFragment() {
    var mClientVersionInfo: ResultUpgradeInfo.ClientVersionInfo? = null

    init {
        // Set in init, so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.UpgradeDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this.dismiss()
        }

        this.view!!.findViewById<TextView>(R.id.tv_upgrade_now).setOnClickListener {
            DownloadMng.download(
                context!!.applicationContext,
                mClientVersionInfo!!)
            this.dismiss()
        }

        mClientVersionInfo =
            arguments?.getSerializable("clientVersion") as ResultUpgradeInfo.ClientVersionInfo?
        this.view!!.findViewById<TextView>(R.id.tv_upgrade_msg).setText(mClientVersionInfo?.changeLog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_upgrade, container, false)
    }

}
