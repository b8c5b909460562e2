package com.example.rifeprojectv2.ui.developer

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.lifecycle.Observer
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.GuideDialogMessageView
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.util.alphaClick

class DeveloperProgramActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {

  private fun setSaveButtonForEdit() {
    findViewById<Button>(R.id.button_register_set).alphaClick().setOnClickListener(SaveEditClickListener(this))
  }

  private fun setSaveButtonForRegis() {
    findViewById<Button>(R.id.button_register_set).apply {
      // With no selected item both flags are false, so saving is impossible until a set is chosen.
      isEnabled = viewModel.getCurrentSelectedDeveloperItem()?.shouldSave(getSetView(viewModel.getCurrentSelectedIndex())) ?: false
      isClickable = viewModel.getCurrentSelectedDeveloperItem()?.shouldSave(getSetView(viewModel.getCurrentSelectedIndex())) ?: false
    }
    findViewById<Button>(R.id.button_delete_set).apply {
      isEnabled = false
      isClickable = false
    }
    // Delete stays disabled in register mode, since the set being registered has nothing to delete
    // yet.
    findViewById<Button>(R.id.button_register_set).alphaClick().setOnClickListener(SaveRegisClickListener(this))
  }

  internal fun forceShowSoftKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // SHOW_IMPLICIT is a non-forced request, so the input method may still decline to appear.
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
  }


  internal fun initialObserver() {
    viewModel.getDeveloperProgram()
        .observe(this, object : Observer<List<DeveloperProgramPresenterModel>> {
          override fun onChanged(list: List<DeveloperProgramPresenterModel>) {
            // Select mode never touches the guide, and while editing the guide is neither changed
            // nor shown.
            if (!viewModel.isSelectMode()) {

              // Message 6 is the default; the loop below may replace it with message 5, and it is
              // shown only after that check.
              if (!editting) {
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_developer_message_6))
              }

              // Any set with a non-zero frequency switches the guide to the other message
              list.forEach {
                if ((it.frequencyAtPosition_1 != 0F) || (it.frequencyAtPosition_2 != 0F) || (it.frequencyAtPosition_3 != 0F)
                    || (it.frequencyAtPosition_4 != 0F) || (it.frequencyAtPosition_5 != 0F) || (it.frequencyAtPosition_6 != 0F)
                    || (it.frequencyAtPosition_7 != 0F) || (it.frequencyAtPosition_8 != 0F) || (it.frequencyAtPosition_9 != 0F)
                    || (it.frequencyAtPosition_10 != 0F) || (it.frequencyAtPosition_11 != 0F) || (it.frequencyAtPosition_12 != 0F)
                    || (it.frequencyAtPosition_13 != 0F) || (it.frequencyAtPosition_14 != 0F) || (it.frequencyAtPosition_15 != 0F)
                    || (it.frequencyAtPosition_16 != 0F) || (it.frequencyAtPosition_17 != 0F) || (it.frequencyAtPosition_18 != 0F)
                    || (it.frequencyAtPosition_19 != 0F) || (it.frequencyAtPosition_20 != 0F)) {
                  if (!editting) {
                    findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).setMessage(getString(R.string.guide_developer_message_5))
                  }
                }
              }

              if (!editting) {
                findViewById<GuideDialogMessageView>(R.id.guide_dialog_message).show()
              }
            }

            // Every data refresh ends with both buttons disabled and focus cleared, whatever mode
            // the screen is in.
            setValueItem(list)
            clearAnimation()
            window.decorView.clearFocus()
            findViewById<Button>(R.id.button_register_set).apply {
              isEnabled = false
            }
            findViewById<Button>(R.id.button_delete_set).apply {
              isEnabled = false
            }
          }
        })

    viewModel.getSelectPositionChange()
        .observe(this, object : Observer<Int?> {
          override fun onChanged(integer: Int?) {
            clearAnimation()
            // Only 1 to 9 get their own title; null throws on the !!, and every other value,
            // including 0 or anything above 10, blinks set 10's title.
            blinkAnimation(integer!!, when (integer) {
              1.toString().toInt() -> findViewById(R.id.set_1_title)
              2.toString().toInt() -> findViewById(R.id.set_2_title)
              3.toString().toInt() -> findViewById(R.id.set_3_title)
              4.toString().toInt() -> findViewById(R.id.set_4_title)
              5.toString().toInt() -> findViewById(R.id.set_5_title)
              6.toString().toInt() -> findViewById(R.id.set_6_title)
              7.toString().toInt() -> findViewById(R.id.set_7_title)
              8.toString().toInt() -> findViewById(R.id.set_8_title)
              9.toString().toInt() -> findViewById(R.id.set_9_title)
              else -> findViewById(R.id.set_10_title)
            })

            // With no selected item or a null name nothing runs and the delete button keeps its
            // state; an empty name disables it.
            val hasName = viewModel.getCurrentSelectedDeveloperItem()?.name?.length
            hasName?.let {
              setEnableDeleteButton(it > 0 && viewModel.isCurrentSelectedDeveloperItemHasValue())
            }
          }
        })
  }
}
