/*
 * Runs the home menu: it shows the app version, opens the frequency, calendar and configuration
 * screens, switches the display language and returns to the disclaimer. onCreate does three setup
 * steps in order: it seeds values and loads the configuration into the view model, observes the
 * selected language, then wires the click handlers. A language change flows one way. The click
 * writes the cache and calls setConfigLanguage, and the observer then restyles the toggle and
 * relabels the menu texts. Both frequency entries are started for a result, and a returned action
 * string can reopen one of them by simulating a click.
 */
package com.example.rifeprojectv2.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import com.example.rifeprojectv2.DisclaimerActivity
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.extension.getLocalizeString
import com.example.rifeprojectv2.ui.calendar.CalendarActivity
import com.example.rifeprojectv2.ui.config.ConfigurationActivity
import com.example.rifeprojectv2.ui.frequency.FrequencyActivity
import com.example.rifeprojectv2.util.alphaClick
import com.example.rifeprojectv2.util.setCache
import com.valtarex.demo_8.view.constant.RLLanguage

class HomeActivity : LocalizeAppCompatActivity() {

    /**
     * Resolved lazily through ViewModelProvider, so the same instance survives configuration
     * changes; it is first touched in initialValue, after setContentView.
     */
    private val viewModel: VMHome by lazy {
        ViewModelProvider(this)[VMHome::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)

        // The observer is registered after getConfiguration has run, so it receives whatever
        // language value is current once the activity is started.
        initialValue()
        initialObserver()
        initialAction()
    }

    private fun initialValue() {
        // The nullable lookup skips the label when the layout lacks this view; a null versionName
        // would show as "Vnull".
        findViewById<TextView?>(R.id.home_version)?.let { view ->
            view.text = "V${packageManager.getPackageInfo(packageName, 0)?.versionName}"
        }

        viewModel.getConfiguration(this)
        // Copies the device name and address from the launching intent's extras when they are
        // present.
        viewModel.extractData(intent.extras)
    }

    private fun initialObserver() {
        viewModel.selectedLanguage.observe(this) {
            println("Language: ${it.value}")
            // Every emitted language relabels the screen, so the texts follow the toggle without
            // recreating the activity.
            setLabelLanguage(it)
        }
    }

    fun initialAction() {
        setButtonAction(findViewById<LinearLayout>(R.id.my_frequency_button))
        with(findViewById<LinearLayout>(R.id.my_frequency_button)) {
            setOnClickListener {
                val intent = Intent(this@HomeActivity, FrequencyActivity::class.java)
                // Both frequency entries open the same activity, and only this boolean extra key
                // selects the mode; both use request code 101, which onActivityResult checks.
                intent.putExtra("MY_FREQ-SWEEP", true)
                this@HomeActivity.startActivityForResult(intent, 101)
            }
        }

        setButtonAction(findViewById<LinearLayout>(R.id.super_sweep_button))
        with(findViewById<LinearLayout>(R.id.super_sweep_button)) {
            setOnClickListener {
                val intent = Intent(this@HomeActivity, FrequencyActivity::class.java)
                intent.putExtra("SUPER-SWEEP", true)
                this@HomeActivity.startActivityForResult(intent, 101)
            }
        }

        setButtonAction(findViewById<LinearLayout>(R.id.calendar_button))
        with(findViewById<LinearLayout>(R.id.calendar_button)) {
            setOnClickListener {
                val intent = Intent(this@HomeActivity, CalendarActivity::class.java)
                startActivity(intent)
            }
        }

        setButtonAction(findViewById<LinearLayout>(R.id.config_button))
        with(findViewById<LinearLayout>(R.id.config_button)) {
            setOnClickListener {
                val intent = Intent(this@HomeActivity, ConfigurationActivity::class.java)
                startActivity(intent)
            }
        }

        // Toggles between English and Japanese; an unknown current language counts as Japanese
        findViewById<ImageView>(R.id.change_language_button).alphaClick().setOnClickListener {
            // Matches the stored language code against each RLLanguage value; for example, when
            // getLanguage() returns the English value, currentLanguage is ENGLISH and the next
            // language is JAPANESE.
            val currentLanguage = enumValues<RLLanguage>().firstOrNull {
                it.value == this.getLanguage()
            } ?: RLLanguage.JAPANESE

            val nextLanguage =
                if (currentLanguage == RLLanguage.ENGLISH) RLLanguage.JAPANESE
                else RLLanguage.ENGLISH

            // The choice is saved under "selected_lng" as "jp" or "en" before the view model is
            // told, so the cache already holds the new code when the observer fires.
            setCache(
                "selected_lng",
                this@HomeActivity,
                if (nextLanguage == RLLanguage.JAPANESE) "jp" else "en",
                -1L
            )

            viewModel.setConfigLanguage(nextLanguage)
        }

        findViewById<AppCompatButton>(R.id.back_to_disclaimer_button).alphaClick().setOnClickListener {
            startActivity(Intent(this@HomeActivity, DisclaimerActivity::class.java))
            // finish removes the home screen, so going back from the disclaimer does not land
            // here.
            finish()
        }
    }

    /**
     * ENGLISH gives the toggle one drawable and any other language the other; each label is then
     * fetched with getLocalizeString using the language's value rather than the device locale.
     */
    private fun setLabelLanguage(language: RLLanguage) {
        if (language == RLLanguage.ENGLISH) {
            findViewById<ImageView>(R.id.change_language_button).setBackgroundResource(R.drawable.bgmain8)
        } else {
            findViewById<ImageView>(R.id.change_language_button).setBackgroundResource(R.drawable.menutail2)
        }

        findViewById<AppCompatButton>(R.id.back_to_disclaimer_button).let {
            it.text = getLocalizeString(
                R.string.home_menu_back_to_disclaimer_button_text,
                language.value
            )
        }

        findViewById<TextView>(R.id.home_page_title).let {
            it.text = getLocalizeString(
                R.string.home_title_text,
                language.value
            )
        }

        findViewById<TextView>(R.id.home_frequency_menu).let {
            it.text = getLocalizeString(
                R.string.home_menu_frequency_title,
                language.value
            )
        }

        findViewById<TextView>(R.id.home_super_sweep_menu).let {
            it.text = getLocalizeString(
                R.string.home_menu_super_sweep_title,
                language.value
            )
        }

        findViewById<TextView>(R.id.home_calendar_menu).let {
            it.text = getLocalizeString(
                R.string.home_menu_calendar_title,
                language.value
            )
        }

        findViewById<TextView>(R.id.home_configuration_menu).let {
            it.text = getLocalizeString(
                R.string.home_menu_configuration_title,
                language.value
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 101 that carries data is handled; for example, action
        // "SUPER" clicks the super-sweep button and reopens FrequencyActivity with "SUPER-SWEEP",
        // while a missing or unknown action does nothing.
        if (resultCode == RESULT_OK && requestCode == 101 && null != data) {
            val action = data.getStringExtra("action")
            action?.let {
                when (it) {
                    "MYFREQ" -> {
                        findViewById<LinearLayout>(R.id.my_frequency_button)?.performClick()
                    }

                    "SUPER" -> {
                        findViewById<LinearLayout>(R.id.super_sweep_button)?.performClick()
                    }
                }
            }
        }
    }
}
