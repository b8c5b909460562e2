package com.example.rifeprojectv2.ui.developer

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.custom.ClearFocusAppCompatEditText
import com.example.rifeprojectv2.ui.custom.DeveloperProgramColumn
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.dialog.OnDialogButtonClickListener

class DeveloperProgramActivity: LocalizeAppCompatActivity(), OnDialogButtonClickListener {
    /**
     * 설정한 데이터를 바인딩 한다.
     */
    private fun setValueItem(items: List<DeveloperProgramPresenterModel>) {
        // Set n is filled from items[n - 1], so items must hold at least ten entries. A shorter
        // list throws IndexOutOfBoundsException partway through, after the earlier sets are
        // already updated. Entries past the tenth are ignored.
        with(getSetView(1)) {
            setDeveloperItemData(items[0])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_1_name).apply {
                this.text.apply {
                    // Clearing and then appending edits the field's existing text buffer, so the
                    // previous name never remains next to the new one.
                    this.clear()
                    this.append(items[0].name)
                }
                // An empty name counts as invalid input, while any non-empty name counts as valid,
                // even one made only of spaces.
                validateInputState(items[0].name.isNotEmpty())
            }
        }

        with(getSetView(2)) {
            setDeveloperItemData(items[1])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_2_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[1].name)
                }
                validateInputState(items[1].name.isNotEmpty())
            }
        }

        with(getSetView(3)) {
            setDeveloperItemData(items[2])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_3_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[2].name)
                }
                validateInputState(items[2].name.isNotEmpty())
            }
        }

        with(getSetView(4)) {
            setDeveloperItemData(items[3])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_4_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[3].name)
                }
                validateInputState(items[3].name.isNotEmpty())
            }
        }

        with(getSetView(5)) {
            setDeveloperItemData(items[4])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_5_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[4].name)
                }
                validateInputState(items[4].name.isNotEmpty())
            }
        }

        with(getSetView(6)) {
            setDeveloperItemData(items[5])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_6_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[5].name)
                }
                validateInputState(items[5].name.isNotEmpty())
            }
        }

        with(getSetView(7)) {
            setDeveloperItemData(items[6])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_7_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[6].name)
                }
                validateInputState(items[6].name.isNotEmpty())
            }
        }

        with(getSetView(8)) {
            setDeveloperItemData(items[7])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_8_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[7].name)
                }
                validateInputState(items[7].name.isNotEmpty())
            }
        }

        with(getSetView(9)) {
            setDeveloperItemData(items[8])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_9_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[8].name)
                }
                validateInputState(items[8].name.isNotEmpty())
            }
        }

        with(getSetView(10)) {
            setDeveloperItemData(items[9])
            this@DeveloperProgramActivity.findViewById<ClearFocusAppCompatEditText>(R.id.set_10_name).apply {
                this.text.apply {
                    this.clear()
                    this.append(items[9].name)
                }
                validateInputState(items[9].name.isNotEmpty())
            }
        }
    }

    /**
     * 스크랩 타이틀 ui
     */
    private fun setItemTitle() {
        // Each title is the localized prefix, a space and the set number, for example "<prefix>
        // 10" for the last set. The number is added here and is not part of the string resource.
        findViewById<TextView>(R.id.set_1_title).text = "${getString(R.string.developer_program_set_title)} 1"
        findViewById<TextView>(R.id.set_2_title).text = "${getString(R.string.developer_program_set_title)} 2"
        findViewById<TextView>(R.id.set_3_title).text = "${getString(R.string.developer_program_set_title)} 3"
        findViewById<TextView>(R.id.set_4_title).text = "${getString(R.string.developer_program_set_title)} 4"
        findViewById<TextView>(R.id.set_5_title).text = "${getString(R.string.developer_program_set_title)} 5"
        findViewById<TextView>(R.id.set_6_title).text = "${getString(R.string.developer_program_set_title)} 6"
        findViewById<TextView>(R.id.set_7_title).text = "${getString(R.string.developer_program_set_title)} 7"
        findViewById<TextView>(R.id.set_8_title).text = "${getString(R.string.developer_program_set_title)} 8"
        findViewById<TextView>(R.id.set_9_title).text = "${getString(R.string.developer_program_set_title)} 9"
        findViewById<TextView>(R.id.set_10_title).text = "${getString(R.string.developer_program_set_title)} 10"
    }

    /**
     * 상태를 표시한다.
     */
    private fun blinkAnimation(index: Int, view: View) {
        // Fades the view from fully transparent to fully opaque over 1000 ms.
        AlphaAnimation(0.0f, 1.0f).apply {
            this.duration = 1000
            this.startOffset = 0
            // RESTART makes each cycle jump back to transparent instead of fading out again, which
            // produces a blink. INFINITE keeps it running until it is cancelled.
            this.repeatMode = Animation.RESTART
            this.repeatCount = Animation.INFINITE
        }.also {
            // Starting this animation replaces any animation already running on the view.
            view.startAnimation(it)
        }
    }

    /**
     * 상태를 표시했던 애니메이션을 초기화 한다.
     */
    private fun clearAnimation() {
        // Only the ten title views are reset here. The safe call skips a title that has no
        // animation attached.
        findViewById<TextView>(R.id.set_1_title).animation?.cancel()
        findViewById<TextView>(R.id.set_2_title).animation?.cancel()
        findViewById<TextView>(R.id.set_3_title).animation?.cancel()
        findViewById<TextView>(R.id.set_4_title).animation?.cancel()
        findViewById<TextView>(R.id.set_5_title).animation?.cancel()
        findViewById<TextView>(R.id.set_6_title).animation?.cancel()
        findViewById<TextView>(R.id.set_7_title).animation?.cancel()
        findViewById<TextView>(R.id.set_8_title).animation?.cancel()
        findViewById<TextView>(R.id.set_9_title).animation?.cancel()
        findViewById<TextView>(R.id.set_10_title).animation?.cancel()
    }
}
