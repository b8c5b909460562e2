/*
 * Shows a bilingual disclaimer and opens HomeActivity only after the user approves it in a
 * confirmation dialog. onCreate takes the language from the cached "selected_lng" value, renders
 * the matching top-level HTML text (jp or eng) through setMsg and wires both buttons in setEven.
 * The language button flips selectedLanguage, updates the view model, button text, background and
 * message, then writes the choice back to the cache. A positive answer arrives through
 * OnDialogButtonClickListener and forwards the language plus the device name and address from the
 * launching intent before this screen closes.
 */
package com.example.rifeprojectv2

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.extension.getLocalizeString
import com.example.rifeprojectv2.service.PlaySelectedFrequencyService
import com.example.rifeprojectv2.ui.dialog.DisclaimerConfirmDialog
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.disclaimer.VMDisclaimer
import com.example.rifeprojectv2.ui.home.HomeActivity
import com.example.rifeprojectv2.util.alphaClick
import com.example.rifeprojectv2.util.debug
import com.example.rifeprojectv2.util.getCache
import com.example.rifeprojectv2.util.setCache
import com.valtarex.demo_8.view.constant.RLLanguage
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList

class DisclaimerActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {


    private val viewModel: VMDisclaimer by viewModel()
    /**
     * One dialog instance is built on the first approve click and reused for every later click;
     * its texts are set again before each show, so a language switch between clicks is picked up.
     */
    private val confirmDialog: DisclaimerConfirmDialog by lazy { DisclaimerConfirmDialog() }
    /**
     * Turns the HTML markup (bold tags and line breaks) into styled text for the message view; API
     * 24 and above need the flag-taking overload, older versions only have the deprecated
     * single-argument one.
     */
    fun setMsg(str: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.message).text = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(R.id.message).text = Html.fromHtml(str)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        // Keeps the display awake for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // An empty cache result, such as on a first launch, falls back to Japanese below.
        selectedLanguage = getCache("selected_lng", this)
        if (selectedLanguage.isEmpty()) {
            selectedLanguage = "jp"
        }
        debug(selectedLanguage, "selectedLanguage")
        // Only the exact value "jp" selects Japanese here; any other cached value is treated as
        // English, so "en" and unexpected strings alike get the English message and background.
        if (selectedLanguage == "jp") {
            viewModel.setConfigLanguage(RLLanguage.JAPANESE)
            findViewById<Button>(R.id.button3).setBackgroundResource(R.drawable.menutail2)

        } else {
            viewModel.setConfigLanguage(RLLanguage.ENGLISH)
            findViewById<Button>(R.id.button3).setBackgroundResource(R.drawable.bgmain8)

        }

        // Uses the app's current resource locale rather than selectedLanguage; the toggle handler
        // later sets this text with an explicit "ja" or "en" locale instead.
        findViewById<Button>(R.id.button).text = resources.getString(R.string.disclaimer_confirm_button_text)

        // Picks the top-level HTML disclaimer that matches the language chosen above.
        setMsg(if(selectedLanguage == "jp") jp else eng);

        // Both values may be null when the launching intent lacks the extras; they are only stored
        // here and passed through unchanged to HomeActivity on approval.
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME)
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS)
        // Hides this section of activity_main2, since nothing on this screen uses it.
        findViewById<LinearLayout>(R.id.bg1).visibility=View.GONE;
        setwidget()
        setEven()
    }

    fun setwidget() {
    }

    fun setEven() {
        findViewById<Button>(R.id.button).alphaClick().setOnClickListener {
            // The dialog texts check for "en" specifically, so any other value, including "jp",
            // gets the Japanese wording.
            val msgAprovseal = if (selectedLanguage == "en")
                "Really Approve?"
            else
                "本当に承認しますか？"
            val positive = if (selectedLanguage == "en")
                "Yes"
            else
                "承認する"

            val negative = if (selectedLanguage == "en")
                "No"
            else
                "承認しない"
            // The dialog's answer comes back through the OnDialogButtonClickListener methods at
            // the end of this class, not through a callback passed in here.
            confirmDialog.apply {
                setMessage(msgAprovseal)
                setPositiveButtonText(positive)
                setNegativeButtonText(negative)
            }.show(supportFragmentManager, "APPROVAL-DIALOG")
        }
        // Toggles the disclaimer language and remembers the choice
        findViewById<Button>(R.id.button3).alphaClick().setOnClickListener {
            // Each branch updates the same four things (view model language, confirm-button text,
            // toggle background, message) so the screen never shows a mix of languages.
            if (selectedLanguage == "en") {
                selectedLanguage = "jp"
                viewModel.setConfigLanguage(RLLanguage.JAPANESE)
                findViewById<Button>(R.id.button).text = getLocalizeString(R.string.disclaimer_confirm_button_text, "ja")
                findViewById<Button>(R.id.button3).setBackgroundResource(R.drawable.menutail2)
                setMsg(jp)
            } else {
                selectedLanguage = "en"
                viewModel.setConfigLanguage(RLLanguage.ENGLISH)
                findViewById<Button>(R.id.button3).setBackgroundResource(R.drawable.bgmain8)
                findViewById<Button>(R.id.button).text = getLocalizeString(R.string.disclaimer_confirm_button_text, "en")
                setMsg(eng)

            }
            // Saved after every toggle so the next launch of this screen, which reads the same
            // "selected_lng" key in onCreate, opens in the last chosen language.
            setCache("selected_lng", this, selectedLanguage, -1L)
        }
    }


    private val LIST_NAME = "NAME"
    private val LIST_UUID = "UUID"
    /**
     * Overwritten in onCreate from the cache before any handler reads it, and changed by the
     * language button afterwards.
     */
    var selectedLanguage = "jp"
    var add: String = ""
    private var mConnected = false
    private var mNotifyCharacteristic: BluetoothGattCharacteristic? = null
    private var mGattCharacteristics =
        ArrayList<ArrayList<BluetoothGattCharacteristic>>()
    private var mConnectionState: TextView? = null
    private var mDataField: TextView? = null
    private var mDeviceName: String? = null
    private var mDeviceAddress: String? = null
    private var mGattServicesList: ExpandableListView? = null
    private var mBluetoothLeService: PlaySelectedFrequencyService? = null


    companion object {
        private val TAG = DisclaimerActivity::class.java.simpleName
        /**
         * Intent extra keys used both for reading this activity's own intent and for writing the
         * HomeActivity intent, so the names stay consistent between the two screens.
         */
        var EXTRAS_DEVICE_NAME = "DEVICE_NAME"
        var EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS"
        var EXTRAS_DEVICE_DEMO = "DEVICE_DEMO"

        /**
         * Matches the four PlaySelectedFrequencyService actions: connected, disconnected, services
         * discovered and data available.
         */
        private fun makeGattUpdateIntentFilter(): IntentFilter {
            val intentFilter = IntentFilter()
            intentFilter.addAction(PlaySelectedFrequencyService.ACTION_GATT_CONNECTED)
            intentFilter.addAction(PlaySelectedFrequencyService.ACTION_GATT_DISCONNECTED)
            intentFilter.addAction(PlaySelectedFrequencyService.ACTION_GATT_SERVICES_DISCOVERED)
            intentFilter.addAction(PlaySelectedFrequencyService.ACTION_DATA_AVAILABLE)
            return intentFilter
        }
    }

    var deviceHardwareAddress: String? = null
    var device: Void? = null
    var deviceName: String? = null

    /**
     * Runs when the user approves; selectedLanguage reflects any toggling done on this screen, and
     * the device extras are the ones read in onCreate.
     */
    override fun onPositiveButtonClick(dialog: DialogFragment) {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("LANGUAGE", selectedLanguage)
        intent.putExtra(EXTRAS_DEVICE_NAME, mDeviceName)
        intent.putExtra(EXTRAS_DEVICE_ADDRESS, mDeviceAddress)
        startActivity(intent)
        dialog.dismiss()
        // Removes the disclaimer from the back stack, so pressing back in HomeActivity does not
        // return here.
        finish()
    }

    /**
     * Only closes the dialog; the user stays on the disclaimer and can approve again later.
     */
    override fun onNegativeButtonClick(dialog: DialogFragment) {
        dialog.dismiss()
    }
}

/**
 * English disclaimer as HTML; setMsg renders it, and the trailing breaks add blank space below the
 * last paragraph.
 */
val eng = """<b>Disclaimer</b><br>
<br>
Use the measurement results of this software as a reference for health promotion. Please never use for medical diagnosis and medical use. Frequency analysis of this software can not be replaced by any regular medical items.
<br>
<br>
Please use as a premise that you enjoy the analysis result as a nonmedical reference.
<br>
<br>
All data, trademarks, logos, graphic images, videos, audio files, links, and other materials in this software are for reference only. Acme Works Inc. will update the data from time to time. While maintaining the accuracy of the data as much as possible, it does not guarantee 100% accuracy. This software is for reference only. We are not responsible for any mistakes or errors. The Company will not give any person any damages caused by using the software.
<br>
<br>
<b>Clams</b><br>
All data, trademarks, logos, graphic images, videos, audio files, links, and other materials in this software are protected by international intellectual property laws.
The copyright is owned by Acme Works Inc. and any unauthorized use of materials is an infringement without the Company's authorization, the picture and text of the software, in whole or in part, may amended, published, stored or otherwise utilized anything.
<br>
<br>
<br>
<br>"""

/**
 * Japanese counterpart of eng with the same bold headings and line-break markup, shown when
 * selectedLanguage is "jp".
 */
val jp = """<b>RIFE LIFE へようこそ!</b><br>
<br>
RIFE LIFE シリーズ(RIFE LIFE および RIFE LIFE 2。以下、本ソフトウェア)は、正しい共振周波数を提供する非医療型周波数発生システムソフトウェアです。本ソフトウェアをあなただけの健康プログラムの調整が可能な、携帯型健康アドバイザーとしてご利用ください。
<br>
<br>
<b>警告</b><br>
本ソフトウェアは非医療専門家が治療として使用することはできません。病原菌の振動に対する周波数のサンプルとしてのみ提供されています。
<br>
<br>
本ソフトウェアは Acme Works Inc.(以下、当社)の許可なしに使用することはできません。違反者に対しては、訴訟などの法的手続きを検討します。
<br>
<br>
<b>免責事項</b><br>
本ソフトウェアの共振周波数を健康増進の参考にしてください。医療診断や医療用には絶対に使用しないでください。本ソフトウェアの周波数発振は、通常の医療用品に置き換えることはできません。共振周波数を非医学的参考資料としてお楽しみになることを前提としてご利用ください。
<br>
<br>
本ソフトウェアに含まれるすべてのデータ、商標、ロゴ、グラフィック画像、ビデオ、オーディオファイル、リンク、およびその他の資料は参考用であり、これらのデータは随時更新されます。データの正確さは可能な限り維持するものの、100%の正確さを保障するものではありません。
<br>
<br>
本ソフトウェアはあくまでも実験及び参考用の製品です。例え製品に欠陥があったとしても当社が責任を負うものではありません。本ソフトウェアを使用したことにより生じたいかなる損害についても、当社は一切の責任を負いません。
<br>
<br>
<b>権利</b><br>
本ソフトウェアに含まれるすべてのデータ、商標、ロゴ、グラフィック画像、ビデオ、オーディオファイル、リンク、およびその他の資料は国際的な知的財産法によって保護され、著作権は当社に帰属します。よって、コンテンツや資料の不正使用は権利の侵害となります。当社の許可なく、本機、本ソフトウェアの写真および文章の全部または一部を使用、コピー、販売、送信、修正、出版、保管、その他の目的で利用することはできません。
<br>
<br>
<br>
<br>"""
