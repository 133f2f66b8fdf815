package com.ys7.mobilesensor.screens

import android.content.DialogInterface
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import com.ys7.mobilesensor.ApplicationSettingActivity
import com.ys7.mobilesensor.AppTest
import com.ys7.mobilesensor.MSLayer
import com.ys7.mobilesensor.NoiseTHSettingActivity
import com.ys7.mobilesensor.R
import com.ys7.mobilesensor.SensorInfoActivity
import com.ys7.mobilesensor.SensorSettingNoiseActivity
import com.ys7.mobilesensor.datamng.LocalDataMng
import com.ys7.mobilesensor.sensoracq.AudioPrc
import com.ys7.mobilesensor.setting.AboutUsActivity
import com.ys7.mobilesensor.setting.UserAgreementActivity
import com.ys7.mobilesensor.uibase.MSTitleBar
import com.ys7.mobilesensor.uibase.MSVolumeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord

/** The side menu and the screens it leads to, the noise threshold screen and the application settings screen. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /** The title bar's left button opens the side menu, the dim background closes it, each row opens its screen. */
    @Test
    fun sideMenuOpensFromTheTitleBarClosesOnTheDimBackgroundAndOpensItsScreens() {
        val main = Nav.startMain()
        val guideline = main.findViewById<Guideline>(R.id.guidelineLeft)
        val dim = main.findViewById<View>(R.id.main_page_setting_background)
        val menu = main.findViewById<RecyclerView>(R.id.main_page_setting_recycleview)
        val menuWidth = (136 * main.resources.displayMetrics.density + 0.5f).toInt()
        assertEquals(0, menu.width)
        assertEquals(View.GONE, dim.visibility)

        Nav.toggleMenu(main)
        assertEquals(menuWidth, (guideline.layoutParams as ConstraintLayout.LayoutParams).guideBegin)
        assertEquals(menuWidth, menu.width)
        assertTrue(dim.isShown)
        assertEquals(listOf("用户协议", "更多功能", "关于我们"), Nav.texts(menu))

        dim.performClick()
        Nav.idle()
        assertEquals(0, menu.width)
        assertFalse(dim.isShown)

        Nav.toggleMenu(main)
        for ((row, screen) in listOf("用户协议" to UserAgreementActivity::class.java,
                "更多功能" to SensorInfoActivity::class.java, "关于我们" to AboutUsActivity::class.java)) {
            Nav.clickMenuRow(main, row)
            assertEquals(screen.name, Nav.nextStarted()!!.component!!.className)
        }
    }

    /** The user agreement screen shows the agreement page; its back button closes it. */
    @Test
    fun userAgreementScreenLoadsTheAgreementAndBackClosesIt() {
        val main = Nav.startMain()
        Nav.toggleMenu(main)
        Nav.clickMenuRow(main, "用户协议")
        val screen = Nav.next(UserAgreementActivity::class.java).get()
        val titleBar = screen.findViewById<MSTitleBar>(R.id.user_agreement_titlebar)
        assertEquals("用户协议", titleBar.titleTv!!.text)
        assertEquals(MSLayer.sUserAgreementUrl, shadowOf(screen.findViewById<WebView>(R.id.user_agreement_webview)).lastLoadedUrl)
        titleBar.leftBtn!!.performClick()
        assertTrue(screen.isFinishing)
    }

    /** About us shows the app's name and version; its back button closes it. */
    @Test
    fun aboutUsShowsTheNameAndVersionAndBackClosesIt() {
        val main = Nav.startMain()
        Nav.toggleMenu(main)
        Nav.clickMenuRow(main, "关于我们")
        val screen = Nav.next(AboutUsActivity::class.java).get()
        assertEquals(listOf("关于我们", "萤石云看护", "版本 " + MSLayer.sVersion, MSLayer.sVersionSmall),
                Nav.texts(screen.window.decorView))
        screen.findViewById<MSTitleBar>(R.id.about_us_titlebar).leftBtn!!.performClick()
        assertTrue(screen.isFinishing)
    }

    /**
     * The threshold screen draws the microphone's live level, its seek bar moves the value
     * text and the dashed line; back after a change asks and "取消" keeps the stored value; "保存" stores it.
     */
    @Test
    fun noiseThresholdScreenShowsTheLiveLevelMovesWithTheSeekBarAndSaves() {
        // The microphone hears a steady tone of amplitude 1024: 10*log10(1024^2/2) = 57 dB.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                for (i in offset until offset + size) data[i] = if (i % 2 == 0) 0 else 4
                Thread.sleep(20)
                return size
            }
        })
        val main = Nav.startMain()
        val noise = Nav.openCell(Nav.openOverview(main), 1, SensorSettingNoiseActivity::class.java).get()
        Nav.nextStarted() // the function explain page of the first visit
        Nav.flip(noise)
        assertTrue(AppTest.waitFor { AudioPrc.mIsNoiseEnable })

        val controller = openThreshold(noise)
        val screen = controller.get()
        val volume = screen.findViewById<MSVolumeView>(R.id.noise_th_setting_volumeview)
        val dashed = screen.findViewById<View>(R.id.noise_th_setting_dashedview)
        val seekBar = screen.findViewById<SeekBar>(R.id.noise_th_setting_seekBar)
        val valueTv = screen.findViewById<TextView>(R.id.noise_th_setting_seekbar_value_tv)
        assertTrue(AppTest.waitFor { volume.mVolumeList.size >= 3 })
        assertEquals(setOf(57), volume.mVolumeList.toSet())
        assertEquals("75", valueTv.text)
        assertEquals((volume.height * 75 / 150f).toInt(), volume.bottom - dashed.bottom)

        seekBar.progress = 40
        Nav.idle()
        // The dashed line sits at 40/150 of the curve's height, the value text over the thumb.
        assertEquals("40", valueTv.text)
        assertEquals((volume.height * 40 / 150f).toInt(), volume.bottom - dashed.bottom)
        val thumb = seekBar.left + seekBar.paddingLeft + (seekBar.width - seekBar.paddingLeft - seekBar.paddingRight) * 40 / 150f
        assertEquals(thumb, valueTv.left + valueTv.width / 2f, 1f)

        // Back with a changed value asks; "取消" closes and keeps the stored threshold.
        screen.onBackPressed()
        Nav.idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("你的设置已变更，是否保存当前设置？", shadowOf(dialog).message)
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(75, LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)
        controller.pause().stop().destroy()

        // "保存" stores the new value and closes.
        val again = openThreshold(noise)
        again.get().findViewById<SeekBar>(R.id.noise_th_setting_seekBar).progress = 90
        again.get().findViewById<MSTitleBar>(R.id.noise_th_setting_titlebar).rightTvBtn!!.performClick()
        assertTrue(again.get().isFinishing)
        assertEquals(90, LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold)
        again.pause().stop().destroy()
        Nav.flip(noise) // off again: the microphone is let go
        assertTrue(AppTest.waitFor { !AudioPrc.mIsNoiseEnable })
    }

    /** The application settings screen lists the find-device sound and help rows; back closes it. */
    @Test
    fun applicationSettingsListsItsTwoRows() {
        // Nothing in the app starts this screen, so it is started directly.
        val screen = Robolectric.buildActivity(ApplicationSettingActivity::class.java).setup().get()
        Nav.idle()
        assertEquals(listOf("应用设置", "设备查找提示音", "默认", "你可以通过此功能在萤石云APP上查找此设备", "帮助"),
                Nav.texts(screen.window.decorView))
        screen.findViewById<View>(R.id.back_relativelayout).performClick()
        assertTrue(screen.isFinishing)
    }

    /** Taps the noise screen's threshold row, which shows the stored threshold, and shows the screen it starts. */
    private fun openThreshold(noise: SensorSettingNoiseActivity) =
        noise.findViewById<TextView>(R.id.base_setting_item_2_tv_left).let { row ->
            assertEquals("噪音数值设置", row.text)
            assertEquals(LocalDataMng.getLocalCfgDataInfo().iVoiceNoiseThreadhold.toString(),
                    noise.findViewById<TextView>(R.id.base_setting_item_2_tv_right).text)
            Nav.clickRow(row)
            Nav.next(NoiseTHSettingActivity::class.java)
        }
}
