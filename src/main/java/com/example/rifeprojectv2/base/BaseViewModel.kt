/*
 * Provides a shared ViewModel base that keeps the app language and a set of one-time guide-tip
 * flags in a SharedPreferences instance injected by Koin. The language is stored under
 * "RL-LANGUAGE" and pushed to observers through selectedLanguage whenever it is read with
 * getConfiguration or changed with setConfigLanguage. Each guide flag is a Boolean under its own
 * key, read by an is…ShouldShow method and written by set… methods. Most guide readers report null
 * until their key has first been written, so callers can tell "never decided" apart from true or
 * false.
 */
package com.example.rifeprojectv2.base

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valtarex.demo_8.view.constant.RLLanguage
import org.koin.java.KoinJavaComponent

open class BaseViewModel : ViewModel() {
    /**
     * Only this class posts to it, and subclasses and views observe it through the read-only
     * selectedLanguage.
     */
    private val _selectedLanguage = MutableLiveData<RLLanguage>()
    val selectedLanguage: LiveData<RLLanguage> = _selectedLanguage

    /**
     * SharedPreferences set up
     */
    protected val sharedPreferences: SharedPreferences by KoinJavaComponent.inject(SharedPreferences::class.java)

    /**
     * Maps the stored language code back to an RLLanguage entry, falling back to JAPANESE when
     * nothing is stored or the stored code matches no entry; for example, a stored value that
     * equals no entry's value posts JAPANESE.
     */
    fun getConfiguration(context: Context) {
        val configLanguage =
            RLLanguage.values()
                .find {
                    // The preference is read again for each enum entry that find tests, and the
                    // Elvis is needed because getString is declared nullable.
                    it.value == (sharedPreferences.getString(
                        "RL-LANGUAGE",
                        RLLanguage.JAPANESE.value
                    ) ?: RLLanguage.JAPANESE.value)
                } ?: RLLanguage.JAPANESE

        // postValue may be called off the main thread; if several posts happen before the main
        // thread runs, observers get only the last value.
        _selectedLanguage.postValue(configLanguage)

    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so a getLanguage
     * call made right after this already returns the new code.
     */
    fun setConfigLanguage(language: RLLanguage) {
        sharedPreferences.edit()
            .putString("RL-LANGUAGE", language.value)
            .apply()
        _selectedLanguage.postValue(language)
    }

    /**
     * Unlike getConfiguration, this returns the raw stored string without checking that it matches
     * an RLLanguage entry.
     */
    fun getLanguage(): String {
        return sharedPreferences.getString("RL-LANGUAGE", RLLanguage.JAPANESE.value)
            ?: RLLanguage.JAPANESE.value
    }

    /**
     * check show Guide Tips for Frequency is showed or not
     */
    fun isGuideInFrequencyShouldShow(): Boolean? {
        // The contains check makes the result three-state: null if the key was never written,
        // otherwise the stored value, so the true default is never used.
        return if (sharedPreferences.contains("GUIDE-FREQUENCY"))
            sharedPreferences.getBoolean("GUIDE-FREQUENCY", true)
        else null
    }

    /**
     * Writing false makes isGuideInFrequencyShouldShow return false from then on, not null.
     */
    fun setGuideInFrequencyIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-FREQUENCY", false).apply()
    }

    fun setShowGuideInFrequency(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-FREQUENCY", isShow).apply()
    }

    /**
     * Follows the same null/true/false pattern as the frequency guide, under its own key.
     */
    fun isGuideInSearchFrequencyShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-SEARCH-FREQUENCY"))
            sharedPreferences.getBoolean("GUIDE-SEARCH-FREQUENCY", true)
        else null
    }

    fun setGuideInSearchFrequencyIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-SEARCH-FREQUENCY", false).apply()
    }

    fun setShowGuideInSearchFrequency(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-SEARCH-FREQUENCY", isShow).apply()
    }

    /**
     * Same three-state read as the other guide flags, for the view-frequency key.
     */
    fun isGuideInViewFrequencyShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-VIEW-FREQUENCY"))
            sharedPreferences.getBoolean("GUIDE-VIEW-FREQUENCY", true)
        else null
    }

    fun setGuideInViewFrequencyIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-VIEW-FREQUENCY", false).apply()
    }

    fun setShowGuideInViewFrequency(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-VIEW-FREQUENCY", isShow).apply()
    }

    /**
     * This key has only a setter that takes an explicit value, with no "is showed" shortcut.
     */
    fun isGuideInTopThirtyFrequencyShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-TOP-THIRTY"))
            sharedPreferences.getBoolean("GUIDE-TOP-THIRTY", true)
        else null
    }

    fun setShowGuideInTopThirtyFrequency(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-TOP-THIRTY", isShow).apply()
    }

    /**
     * Same three-state read, for the super-sweep key.
     */
    fun isGuideInSuperSweepShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-SUPER-SWEEP"))
            sharedPreferences.getBoolean("GUIDE-SUPER-SWEEP", true)
        else null
    }

    fun setGuideInSuperSweepIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-SUPER-SWEEP", false).apply()
    }

    fun setShowGuideInSuperSweep(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-SUPER-SWEEP", isShow).apply()
    }

    /**
     * check show Guide Tips for Backup is showed or not
     */
    fun isGuideInBackupShouldShow(): Boolean {
        // Two-state instead: a missing key reads as true, so the tip shows until
        // setGuideInBackupIsShowed writes false.
        return sharedPreferences.getBoolean("GUIDE-BACKUP", true)
    }

    fun setGuideInBackupIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-BACKUP", false).apply()
    }

    /**
     * check show Guide Tips for Recovery is showed or not
     */
    fun isGuideInRecoveryShouldShow(): Boolean {
        // Same two-state rule as the backup tip.
        return sharedPreferences.getBoolean("GUIDE-RECOVERY", true)
    }

    fun setGuideInRecoveryIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-RECOVERY", false).apply()
    }

    /**
     * Null until the calendar key is first written by either setter below.
     */
    fun isGuideInCalendarShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-CALENDAR"))
            sharedPreferences.getBoolean("GUIDE-CALENDAR", true)
        else null
    }

    fun setGuideInCalendarIsShowed() {
        sharedPreferences.edit().putBoolean("GUIDE-CALENDAR", false).apply()
    }

    fun setShowGuideInCalendar(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-CALENDAR", isShow).apply()
    }

    /**
     * Same three-state read, for the search-developer key.
     */
    fun isGuideInSearchDeveloperShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-SEARCH-DEVELOPER"))
            sharedPreferences.getBoolean("GUIDE-SEARCH-DEVELOPER", true)
        else null
    }

    fun setShowGuideInSearchDeveloper(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-SEARCH-DEVELOPER", isShow).apply()
    }

    /**
     * Same three-state read, for the set-developer key.
     */
    fun isGuideInSetDeveloperShouldShow(): Boolean? {
        return if (sharedPreferences.contains("GUIDE-SET-DEVELOPER"))
            sharedPreferences.getBoolean("GUIDE-SET-DEVELOPER", true)
        else null
    }

    fun setShowGuideInSetDeveloper(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("GUIDE-SET-DEVELOPER", isShow).apply()
    }
}
