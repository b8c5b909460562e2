/*
 * Hosts the settings screen, where the user turns the timer alarm and display sleep on or off and
 * opens the backup, developer program, favorites and Bluetooth screens. Settings are read from and
 * written to VMConfiguration, and the labels are rebuilt in Japanese or English whenever its
 * selected language changes. A full reset takes two dialog confirmations. Both dialogs report back
 * to this activity through OnDialogButtonClickListener, and the reset then wipes favorites, the
 * stored playing data and the view model's data. The screen closes once resetDataSuccess turns
 * true.
 */
package com.example.rifeprojectv2.ui.config

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.backup.BackupActivity
import com.example.rifeprojectv2.ui.ble.BLEConfigActivity
import com.example.rifeprojectv2.ui.developer.DeveloperProgramActivity
import com.example.rifeprojectv2.ui.dialog.ConfirmResetDialog
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.ui.dialog.WarningResetDialog
import com.example.rifeprojectv2.ui.favorites.MyFavoritesContainer
import com.example.rifeprojectv2.ui.favorites.MyFavoritesDataManager
import com.example.rifeprojectv2.util.alphaClick
import com.valtarex.demo_8.view.constant.RLLanguage
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConfigurationActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {

	private val viewModel: VMConfiguration by viewModel()

	/**
	 * Each dialog is built once and reused, so every show call re-applies its texts before
	 * displaying it.
	 */
	private val confirmResetDialog: ConfirmResetDialog by lazy { ConfirmResetDialog() }
	private val warningResetDialog: WarningResetDialog by lazy { WarningResetDialog() }

	/**
	 * Tags the developer program launch so that onActivityResult can tell its result apart from
	 * others.
	 */
	private val DEVELOPER_PROGRAM_REQUEST_CODE = 3232

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.re_activity_configuration)
		// The configuration must be loaded before initialView reads the alarm and sleep flags.
		// Radio buttons are checked before initialAction attaches listeners, so setting the
		// initial state does not write the same values back through setConfigAlarm or
		// setConfigDisplaySleep.
		initialValue()
		initialView()
		initialObserver()
		initialAction()
	}

	/**
	 * In both reset dialogs the positive button is labelled Cancel, so it only closes the dialog.
	 */
	override fun onPositiveButtonClick(dialog: DialogFragment) {
		dialog.dismiss()
	}

	/**
	 * The negative button is the Reset action. The first press, on ConfirmResetDialog, opens the
	 * warning dialog. Only the second press, on WarningResetDialog, wipes the data. The actual
	 * reset runs only after both confirmations.
	 */
	override fun onNegativeButtonClick(dialog: DialogFragment) {
		when (dialog) {
			is ConfirmResetDialog -> {
				showWarningResetDialog()
			}
			is WarningResetDialog -> {
				val myFavoritesManager = MyFavoritesDataManager()
				myFavoritesManager.initialize(this)
				myFavoritesManager.deleteFavorite()
				// Writing null for "data" removes that key from the FQ_PLAYING preferences.
				getSharedPreferences("FQ_PLAYING", Context.MODE_PRIVATE).edit().apply {
					putString("data", null)
					apply()
				}
				// If this succeeds, the resetDataSuccess observer closes the screen.
				viewModel.resetData()
			}
		}
		// Runs for both dialog types. After a first confirmation, the warning dialog is already
		// shown before the confirm dialog is dismissed.
		dialog.dismiss()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Developer Program完了
		if (requestCode == DEVELOPER_PROGRAM_REQUEST_CODE && resultCode == RESULT_OK) {
			finish()
		}
	}

	private fun initialView() {
		// Turns each stored boolean into the id of the radio button that should start checked.
		val newAlarmConfig = if (viewModel.isAlarmActive()) R.id.alarm_timer_on
		else R.id.alarm_timer_off
		val newDisplaySleepConfig = if (viewModel.isDisplaySleepActive()) R.id.display_sleep_on
		else R.id.display_sleep_off
		findViewById<RadioGroup>(R.id.radio_timer_alarm).check(newAlarmConfig)
		findViewById<RadioGroup>(R.id.radio_display_sleep).check(newDisplaySleepConfig)
	}

	private fun initialValue() {
		viewModel.getConfiguration(this)
	}

	private fun initialObserver() {
		// Relabels every view whenever the selected language is emitted, including the value
		// already held when observation starts.
		viewModel.selectedLanguage.observe(this, Observer {
			setLabel(language = it)
		})
		viewModel.resetDataSuccess.observe(this, Observer {
			when (it) {
				// A false value leaves the screen open.
				true -> { finish() }
				false -> {}
			}
		})
	}

	private fun initialAction() {

		findViewById<RadioGroup>(R.id.radio_timer_alarm).apply {
			setOnCheckedChangeListener { _, checkedId ->
				val isActive = (checkedId == R.id.alarm_timer_on)
				viewModel.setConfigAlarm(isActive)
			}
		}

		findViewById<RadioGroup>(R.id.radio_display_sleep).apply {
			setOnCheckedChangeListener { _, checkedId ->
				val isActive = (checkedId == R.id.display_sleep_on)
				viewModel.setConfigDisplaySleep(isActive)
			}
		}

		findViewById<Button>(R.id.button_to_main_menu).apply {
			this.alphaClick().setOnClickListener {
				this@ConfigurationActivity.finish()
			}
		}

		findViewById<CardView>(R.id.button_reset).apply {
			// setButtonAction is applied to each card before its click listener is attached.
			setButtonAction(this)
			this.alphaClick().setOnClickListener {
				showConfirmResetDialog()
			}
		}

		findViewById<CardView>(R.id.button_backup).apply {
			setButtonAction(this)
			this.alphaClick().setOnClickListener {
				startActivity(Intent(this@ConfigurationActivity, BackupActivity::class.java))
			}
		}

		findViewById<CardView>(R.id.button_developer_program).apply {
			setButtonAction(this)
			this.alphaClick().setOnClickListener {
				// Launched for a result so that a RESULT_OK return also finishes this activity.
				this@ConfigurationActivity.startActivityForResult(Intent(this@ConfigurationActivity, DeveloperProgramActivity::class.java), DEVELOPER_PROGRAM_REQUEST_CODE)
			}
		}

		findViewById<CardView>(R.id.button_favorites_manager).apply {
			setButtonAction(this)
			this.alphaClick().setOnClickListener {
				System.out.println("Click Favorites Manager button.")
				startActivity(Intent(this@ConfigurationActivity, MyFavoritesContainer::class.java))
			}
		}

		findViewById<CardView>(R.id.button_ble).apply {
			setButtonAction(this)
			this.alphaClick().setOnClickListener {
				startActivity(Intent(this@ConfigurationActivity, BLEConfigActivity::class.java))
			}
		}
	}

	private fun showConfirmResetDialog() {
		// Falls back to Japanese when no language has been emitted yet. With any other language
		// value, the texts are English.
		val language = viewModel.selectedLanguage.value ?: RLLanguage.JAPANESE
		val message = if (language == RLLanguage.JAPANESE) "全ての個人データをリセットします。リセットすると元に戻せません。 \nリセットしますか？"
		else "All personal data will be reseted. Once reset, it cannot be restored. \nDo you want to reset it?"
		val cancel = if (language == RLLanguage.JAPANESE) "キャンセル"
		else "Cancel"
		val reset = if (language == RLLanguage.JAPANESE) "リセットする"
		else "Reset"
		confirmResetDialog.apply {
			this.setMessage(message)
			this.setPositiveButtonText(cancel)
			this.setNegativeButtonText(reset)
			// Left-aligns the multi-line message. The "CONFIRM-RESET" tag is the name the fragment
			// manager stores the dialog under.
			this.setMessageGravity(Gravity.LEFT)
			this.show(supportFragmentManager, "CONFIRM-RESET")
		}
	}

	private fun showWarningResetDialog() {
		// Uses the same Japanese fallback as the confirm dialog, and unlike that dialog it also
		// sets a title.
		val language = viewModel.selectedLanguage.value ?: RLLanguage.JAPANESE
		val title = if (language == RLLanguage.JAPANESE) "警告"
		else "Warning"
		val message = if (language == RLLanguage.JAPANESE) "リセットすると元に戻せません。 本当にリセットしますか？"
		else "Once reset, it cannot be restored. \nAre you sure to reset it ?"
		val cancel = if (language == RLLanguage.JAPANESE) "キャンセル"
		else "Cancel"
		val reset = if (language == RLLanguage.JAPANESE) "リセットする"
		else "Reset"
		warningResetDialog.apply {
			this.setTitle(title)
			this.setMessage(message)
			this.setPositiveButtonText(cancel)
			this.setNegativeButtonText(reset)
			this.show(supportFragmentManager, "WARNING-RESET")
		}
	}

	/**
	 * Picks every label from a single Japanese-or-English switch. The ON and OFF texts are shared
	 * by both radio groups.
	 */
	private fun setLabel(language: RLLanguage) {
		val title = if (language == RLLanguage.JAPANESE) "設定" else "Configuration"
		val subTitle = if (language == RLLanguage.JAPANESE) "設定メニュー" else "Configuration Menu"
		val timerAlarm = if (language == RLLanguage.JAPANESE) "タイマーアラーム" else "Timer Alarm"
		val displaySleep = if (language == RLLanguage.JAPANESE) "画面スリープ" else "Display Sleep"
		val developerProgram = if (language == RLLanguage.JAPANESE) "開発者向けプログラム" else "For Developer Program"
		val myFavorites = if (language == RLLanguage.JAPANESE) "お気に入り" else "My Favorites"
		val bluetooth = if (language == RLLanguage.JAPANESE) "ブルートゥース" else "Bluetooth"
		val backUp = if (language == RLLanguage.JAPANESE) "履歴バックアップ" else "Records Back Up"
		val allReset = if (language == RLLanguage.JAPANESE) "オールリセット" else "All Reset"
		val on = if (language == RLLanguage.JAPANESE) "オン" else "ON"
		val off = if (language == RLLanguage.JAPANESE) "オフ" else "OFF"
		// The line break splits the button text over two lines.
		val returnToMenu = if (language == RLLanguage.JAPANESE) "メイン\nメニューへ" else "To Main\nMenu"

		findViewById<TextView>(R.id.page_title).text = title
		findViewById<TextView>(R.id.page_sub_title).text = subTitle
		findViewById<TextView>(R.id.alarm_timer_title).text = timerAlarm
		findViewById<RadioButton>(R.id.alarm_timer_on).text = on
		findViewById<RadioButton>(R.id.alarm_timer_off).text = off
		findViewById<TextView>(R.id.display_sleep_title).text = displaySleep
		findViewById<RadioButton>(R.id.display_sleep_on).text = on
		findViewById<RadioButton>(R.id.display_sleep_off).text = off
		findViewById<TextView>(R.id.developer_program_title).text = developerProgram
		findViewById<TextView>(R.id.backup_title).text = backUp
		findViewById<TextView>(R.id.reset_title).text = allReset
		findViewById<Button>(R.id.button_to_main_menu).text = returnToMenu
		findViewById<TextView>(R.id.favorites_manager_title).text = myFavorites
		findViewById<TextView>(R.id.ble_title).text = bluetooth
	}
}
