/*
 * Splash screen that reads the saved language, shows a localized message, then after a timed fade
 * hands off to Bluetooth scanning. onCreate picks the language from the cache, styles button b3
 * and fills the message view through setMsg, then runs two chained CountDownTimers that end in
 * openBluetoothPage. That method and onActivityResult share mBluetoothAdapter to decide whether
 * DeviceScanActivity is started. The dialog callbacks store the current selectedLanguage in the
 * cache and open HomeActivity with it as the LANGUAGE extra.
 */
package com.example.rifeprojectv2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.dialog.DisclaimerConfirmDialog
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.home.HomeActivity
import com.example.rifeprojectv2.util.debug
import com.example.rifeprojectv2.util.getCache
import com.example.rifeprojectv2.util.setCache

const val SELETED_LNG = "selected_lng"

class MainActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {
    private val confirmDialog: DisclaimerConfirmDialog by lazy {
        DisclaimerConfirmDialog()
    }
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Language code used for the layout and the message; only "jp" is special-cased, and any other
     * value selects the eng message and the bgmain8 background.
     */
    var selectedLanguage = "jp"
    var add = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // An empty cache entry, as on a first launch, falls back to "jp" below.
        selectedLanguage=getCache(SELETED_LNG, this)
        if (selectedLanguage.isEmpty())
            selectedLanguage="jp"
        selectedLanguage.debug("selectedLanguage")
        if(selectedLanguage=="jp"){
            findViewById<Button>(R.id.b3).setBackgroundResource(R.drawable.menutail2)
        }else{
            findViewById<Button>(R.id.b3).setBackgroundResource(R.drawable.bgmain8)
        }
        findViewById<Button>(R.id.b1).text = resources.getString(R.string.disclaimer_confirm_button_text)
        val msg: String = if (selectedLanguage == "jp") {
            jp
        } else {
            eng
        }
        setMsg(msg)
        // Only onFinish does work here: after 2000 ms the bg1 panel starts the dis_fade animation,
        // then a second 1000 ms timer hides it and calls openBluetoothPage, so the splash lasts
        // about three seconds.
        object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                val ss= findViewById<LinearLayout>(R.id.bg1)
                ss.startAnimation(AnimationUtils.loadAnimation(this@MainActivity, R.anim.dis_fade))
                object : CountDownTimer(1000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }
                    override fun onFinish() {
                        val bg1= findViewById<LinearLayout>(R.id.bg1)
                        bg1.visibility=LinearLayout.GONE
                        openBluetoothPage();
                    }
                }.start()
            }
        }.start()
    }

    /**
     * Goes on to DeviceScanActivity only when the adapter is enabled. Otherwise it asks to turn
     * Bluetooth on and waits for the answer in onActivityResult. This activity finishes in both
     * cases, so Back never returns here.
     */
    fun openBluetoothPage() {
        val newIntent = Intent(
            this,
            DeviceScanActivity::class.java
        )
        val mBluetoothManager =
                this.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        // Kept in the field so onActivityResult can recheck the same adapter; it stays null on a
        // device without Bluetooth, and that path still sends the enable request and then finishes
        // in onActivityResult.
        mBluetoothAdapter = mBluetoothManager.adapter
        if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, DeviceScanActivity.REQUEST_ENABLE_BT)
        }
        // Checked apart from the request above: when the enable request has just been launched the
        // adapter was disabled, so in that case only onActivityResult continues.
        if (mBluetoothAdapter?.isEnabled == true) {
            startActivity(newIntent)
            this@MainActivity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Bluetooth turned on goes on to the scan page; refused, the app closes
        if (requestCode == DeviceScanActivity.REQUEST_ENABLE_BT) {
            if (mBluetoothAdapter?.isEnabled == true) startActivity(Intent(this, DeviceScanActivity::class.java))
            this@MainActivity.finish()
        }
    }
    fun setMsg(str:String){
        // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used, and older
        // versions use the one-argument form, so the string is parsed as HTML on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.msg).text= Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
           }else {
            findViewById<TextView>(R.id.msg).text= Html.fromHtml(str)
          }
    }


    override fun onPositiveButtonClick(dialog: DialogFragment) {
        // Saving before HomeActivity starts means the next launch reads this language in onCreate.
        setCache(SELETED_LNG,this,selectedLanguage)
        val intent= Intent(this, HomeActivity::class.java).apply {
            putExtra("LANGUAGE",selectedLanguage)
        }
        startActivity(intent)
        dialog.dismiss()
    }

    override fun onNegativeButtonClick(dialog: DialogFragment) {
        dialog.dismiss()
    }
}
