/*
 * Renders one column of a frequency table: a name label and numbered frequency text slots, filled
 * from either a local frequency record or a developer program record. Callers first hand in the
 * two data sources and the language, then call setFrequencyItemData; the item's reference type
 * decides which source is read. The frequencyTexts list is built once during construction and
 * drives the local path. The developer path instead looks slots up by id, including six slots that
 * the list does not hold. The slots start disabled, and a tap on the title background is passed to
 * an optional callback.
 */
package com.example.rifeprojectv2.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.ui.developer.model.DeveloperProgramPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.LocalFrequencyPresenterModel
import com.example.rifeprojectv2.ui.frequency.model.SearchResultPresenterItem
import com.valtarex.demo_8.view.constant.RLLanguage
import java.text.DecimalFormat

class SelectFrequencyColumnView : FrameLayout {

    /**
     * Every constructor runs setupView before initialAction. Kotlin runs property initializers
     * after the super call and before a secondary constructor body, so frequencyTexts already
     * exists when setupView adds to it.
     */
    constructor(context: Context) : super(context) {
        setupView()
        initialAction()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView()
        initialAction()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupView()
        initialAction()
    }

    /**
     * Title tap callback. It is read when the tap happens, so it can be set at any time after
     * construction; while it is null, taps do nothing.
     */
    private var onTitleClick: (() -> Unit)? = null
    private var data: SearchResultPresenterItem? = null

    private var itemColor: Int = Color.WHITE

    /**
     * Only the local path reads this. The default of JAPANESE selects the kanji name until
     * setItemLanguage is called.
     */
    private var language: RLLanguage = RLLanguage.JAPANESE

    /**
     * Both sources are only read inside setDeveloperItemValue. If the branch chosen by the
     * reference type finds its source null, nothing is redrawn and the earlier text stays on
     * screen.
     */
    private var rawDeveloperProgram: DeveloperProgramPresenterModel? = null
    private var rawLocalFrequency: LocalFrequencyPresenterModel? = null

    /**
     * Holds slots 1 to 14 in order, so index i is slot i + 1.
     */
    private val frequencyTexts = ArrayList<AppCompatTextView>()


    private fun setupView() {
        // The layout must be inflated first, because every later step finds its views among the
        // inflated children.
        inflate(context, R.layout.re_view_frequency_column, this)
        setDisableOrEnableInput(isEnable = false)
        setDefaultBackgroundColor()
        retrieveFrequencyTextReferences()
    }

    /**
     * Appends in id order. Each call adds another 14 entries, so after construction the list holds
     * exactly 14.
     */
    fun retrieveFrequencyTextReferences() {
        this.frequencyTexts.apply {
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_1))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_2))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_3))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_4))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_5))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_6))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_7))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_8))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_9))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_10))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_11))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_12))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_13))
            add(this@SelectFrequencyColumnView.findViewById(R.id.set__frequency_14))
        }
    }

    /**
     * Stores the item and draws at once. A source or language set after this call only appears
     * after setFrequencyItemData is called again.
     */
    fun setFrequencyItemData(data: SearchResultPresenterItem) {
        this.data = data
        setDeveloperItemValue(data = data)
    }

    fun setOnTitleClickListener(onTitleClick: (() -> Unit)?) {
        this.onTitleClick = onTitleClick
    }

    fun setDefaultBackgroundColor() {
    }

    /**
     * Only slots 1 to 14 are switched; slots 15 to 20 keep whatever enabled state the layout gave
     * them.
     */
    fun setDisableOrEnableInput(isEnable: Boolean) {
        findViewById<AppCompatTextView>(R.id.set__frequency_1).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_2).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_3).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_4).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_5).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_6).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_7).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_8).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_9).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_10).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_11).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_12).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_13).apply { isEnabled = isEnable }
        findViewById<AppCompatTextView>(R.id.set__frequency_14).apply { isEnabled = isEnable }
    }

    private fun initialAction() {
        // The tap target is the name_background image button, not the name text itself.
        findViewById<ImageButton>(R.id.name_background).setOnClickListener {
            this.onTitleClick?.invoke()
        }
    }

    private fun setDeveloperItemValue(data: SearchResultPresenterItem) {
        // Only LOCAL reads the local source; every other reference type falls through to the
        // developer program source.
        if (data.dataReferenceType == ReferenceType.LOCAL) {
            this.rawLocalFrequency?.apply {
                findViewById<AppCompatTextView>(R.id.set_name).apply {
                    // Japanese shows NameKanji, and every other language shows Name.
                    text = if (this@SelectFrequencyColumnView.language == RLLanguage.JAPANESE) NameKanji else Name
                }
                if (this@SelectFrequencyColumnView.frequencyTexts != null) {
                    // Slots map to list entries by index. For example, frequencies [528f, 0f] give
                    // slot 1 "528.000" and blank slots 2 to 14; entries beyond the fourteenth are
                    // never shown.
                    for (i in 0 until this@SelectFrequencyColumnView.frequencyTexts.size) {
                        // Missing or zero frequencies leave the slot blank
                        val frequencyInAutoLoad = if (i < frequencies.size && this.frequencies[i] != 0f) {
                            this@SelectFrequencyColumnView.setValue(this.frequencies[i])
                        } else {
                            ""
                        }
                        this@SelectFrequencyColumnView.frequencyTexts[i].apply {
                            text = frequencyInAutoLoad
                        }
                    }
                }
            }
        } else {
            // This path treats -1f as empty. A 0f value here is shown as "0.000", while the local
            // path blanks zeros and would show -1f as "-1.000".
            this.rawDeveloperProgram?.apply program@{
                findViewById<AppCompatTextView>(R.id.set_name).apply {
                    this.text = this@program.name
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_1).apply {
                    this.text = if (this@program.frequencyAtPosition_1 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_1)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_2).apply {
                    this.text = if (this@program.frequencyAtPosition_2 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_2)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_3).apply {
                    this.text = if (this@program.frequencyAtPosition_3 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_3)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_4).apply {
                    this.text = if (this@program.frequencyAtPosition_4 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_4)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_5).apply {
                    this.text = if (this@program.frequencyAtPosition_5 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_5)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_6).apply {
                    this.text = if (this@program.frequencyAtPosition_6 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_6)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_7).apply {
                    this.text = if (this@program.frequencyAtPosition_7 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_7)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_8).apply {
                    this.text = if (this@program.frequencyAtPosition_8 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_8)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_9).apply {
                    this.text = if (this@program.frequencyAtPosition_9 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_9)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_10).apply {
                    this.text = if (this@program.frequencyAtPosition_10 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_10)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_11).apply {
                    this.text = if (this@program.frequencyAtPosition_11 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_11)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_12).apply {
                    this.text = if (this@program.frequencyAtPosition_12 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_12)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_13).apply {
                    this.text = if (this@program.frequencyAtPosition_13 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_13)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_14).apply {
                    this.text = if (this@program.frequencyAtPosition_14 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_14)
                }
                // Slots 15 to 20 are written only on this path. A later local render leaves their
                // previous text in place.
                findViewById<AppCompatTextView>(R.id.set__frequency_15).apply {
                    this.text = if (this@program.frequencyAtPosition_15 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_15)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_16).apply {
                    this.text = if (this@program.frequencyAtPosition_16 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_16)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_17).apply {
                    this.text = if (this@program.frequencyAtPosition_17 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_17)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_18).apply {
                    this.text = if (this@program.frequencyAtPosition_18 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_18)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_19).apply {
                    this.text = if (this@program.frequencyAtPosition_19 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_19)
                }
                findViewById<AppCompatTextView>(R.id.set__frequency_20).apply {
                    this.text = if (this@program.frequencyAtPosition_20 == -1f) "" else this@SelectFrequencyColumnView.setValue(this@program.frequencyAtPosition_20)
                }
            }
        }
    }

    /**
     * Formats with three fixed decimals and grouping, using the default locale's symbols. For
     * example, 1234.5f becomes "1,234.500" and 0.1f becomes "0.100". A new formatter is built on
     * every call.
     */
    private fun setValue(value: Float): String {
        return DecimalFormat("#,##0.000").format(value)
    }

    /**
     * Only stores the reference and does not redraw. A null clears the source, so the next
     * developer render changes nothing.
     */
    fun setDeveloperProgramDataSource(data: DeveloperProgramPresenterModel?) {
        this.rawDeveloperProgram = data
    }

    fun setLocalFrequencyDataSource(data: LocalFrequencyPresenterModel?) {
        this.rawLocalFrequency = data
    }

    /**
     * Only stores the value. The name label changes on the next local render, and every language
     * except JAPANESE shows Name.
     */
    fun setItemLanguage(language: RLLanguage) {
        this.language = language
    }
}
