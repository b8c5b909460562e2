package com.example.rifeprojectv2.ui.developer

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.dialog.ConfirmDeleteDeveloperSetDialog
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener
import com.example.rifeprojectv2.util.alphaClick

class DeveloperProgramActivity : LocalizeAppCompatActivity(), OnDialogButtonClickListener {
    /**
     * Follows keyboard visibility, but only while a set is selected (see enableKoyboardHolder).
     */
    private var disableHorizontalScroll = false

    /**
     * The dialog is created only on the first read of confirmDeleteDialog.
     */
    private val confirmDeleteDialogDelegate = lazy {
        ConfirmDeleteDeveloperSetDialog()
    }

    /**
     * Resolved on the first read of viewModel. Reading it before the activity is attached to its
     * application throws.
     */
    private val viewModelDelegate = viewModels<VMDeveloperProgram>()

    companion object {
        internal const val MODE_SELECT = "MODE-SELECT"
        // Both starters use this code, so callers must match it when handling the result.
        internal const val REQUEST_CODE = 3423

        // The mode extra is always written, and defaults to false when the caller omits it.
        fun startWithSelectMode(activity: FragmentActivity, isSelectMode: Boolean = false) {
            val intent = Intent(activity, DeveloperProgramActivity::class.java)
            intent.putExtra(MODE_SELECT, isSelectMode)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        // The result goes to this fragment's onActivityResult. requireContext throws if the
        // fragment is not attached.
        fun startWithSelectMode(fragment: Fragment, isSelectMode: Boolean = false) {
            val intent = Intent(fragment.requireContext(), DeveloperProgramActivity::class.java)
            intent.putExtra(MODE_SELECT, isSelectMode)
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    /**
     * Applies isEnable to the name field, title and title container of sets 1 to 10, and blocks
     * each set while disabled. The currently selected set is skipped, so it keeps whatever state
     * it already has.
     */
    private fun setHeaderEnable(isEnable: Boolean) {
        with(viewModel) {
            if (currentSelectedIndex != 1) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_1_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_1_title_container).isEnabled = isEnable
                getSetView(1).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 2) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_2_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_2_title_container).isEnabled = isEnable
                getSetView(2).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 3) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_3_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_3_title_container).isEnabled = isEnable
                getSetView(3).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 4) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_4_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_4_title_container).isEnabled = isEnable
                getSetView(4).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 5) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_5_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_5_title_container).isEnabled = isEnable
                getSetView(5).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 6) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_6_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_6_title_container).isEnabled = isEnable
                getSetView(6).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 7) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_7_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_7_title_container).isEnabled = isEnable
                getSetView(7).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 8) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_8_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_8_title_container).isEnabled = isEnable
                getSetView(8).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 9) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_9_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_9_title_container).isEnabled = isEnable
                getSetView(9).setBlockState(!isEnable)
            }

            if (currentSelectedIndex != 10) {
                findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).isEnabled = isEnable
                findViewById<TextView>(R.id.set_10_title).isEnabled = isEnable
                findViewById<FrameLayout>(R.id.set_10_title_container).isEnabled = isEnable
                getSetView(10).setBlockState(!isEnable)
            }
        }
    }

    private fun hideActionButton(isHide: Boolean) {
    }

    /**
     * Shows the holder and gives it an empty click listener, which makes it clickable so taps on
     * it are consumed. If the layout lacks scroll_holder_edit, nothing happens.
     */
    fun disableScroll() {
        findViewById<LinearLayout>(R.id.scroll_holder_edit)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.scroll_holder_edit)
            ?.alphaClick()
            ?.setOnClickListener { }
    }

    /**
     * Hides the holder and removes its click listener.
     */
    fun enableScroll() {
        findViewById<LinearLayout>(R.id.scroll_holder_edit)?.let {
            it.visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.scroll_holder_edit)
            ?.alphaClick()
            ?.setOnClickListener(null)
    }

    private fun onSetValueClick(value: String) {

    }

    fun enableKoyboardHolder(isVisible: Boolean) {
        val currentIndex = viewModel.currentSelectedIndex
        // An index of 0 or below means no set is selected. In that case neither the scroll flag
        // nor any set's touch state changes.
        if (currentIndex > 0) {
            disableHorizontalScroll = isVisible
            // Only the selected set gets touch enabled; the other nine get it disabled.
            for (index in 1..10)
                getSetView(index).touchEnable(this, currentIndex == index)
        }
    }

    private val confirmDeleteDialog: ConfirmDeleteDeveloperSetDialog
        get() = confirmDeleteDialogDelegate.value

    private val viewModel: VMDeveloperProgram
        get() = viewModelDelegate.value
}
