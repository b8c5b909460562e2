/*
 * Stores two on/off settings, an alarm flag and a display-sleep flag, in the inherited
 * sharedPreferences, and resets them together with the use case's data. resetDataSuccess tells
 * observers when a reset has finished.
 */
package com.example.rifeprojectv2.ui.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.rifeprojectv2.base.BaseViewModel
import com.example.rifeprojectv2.business.config.ConfigurationUseCase
import kotlinx.coroutines.launch

class VMConfiguration(private val usecase: ConfigurationUseCase) : BaseViewModel() {

    private val _resetDataSuccess = MutableLiveData<Boolean>()
    val resetDataSuccess: LiveData<Boolean> = _resetDataSuccess

    /**
     * The "RL-TIMER" key is shared with isAlarmActive; apply() writes to disk in the background
     * but the in-memory value updates at once.
     */
    fun setConfigAlarm(isOpen: Boolean) {
        sharedPreferences.edit().putBoolean("RL-TIMER", isOpen).apply()
    }

    fun setConfigDisplaySleep(isOpen: Boolean) {
        sharedPreferences.edit().putBoolean("RL-DISPLAY", isOpen).apply()
    }

    /**
     * An absent key reads as false, so the alarm counts as off until it is first set.
     */
    fun isAlarmActive(): Boolean {
        return sharedPreferences.getBoolean("RL-TIMER", false)
    }

    fun isDisplaySleepActive(): Boolean {
        return sharedPreferences.getBoolean("RL-DISPLAY", false)
    }

    /**
     * Both flags are cleared before the data removal. Only true is ever posted, and it is posted
     * only after removeAllData returns. If that call throws, nothing is posted.
     */
    fun resetData() {
        viewModelScope.launch {
            setConfigAlarm(false)
            setConfigDisplaySleep(false)
            usecase.removeAllData()
            _resetDataSuccess.postValue(true)
        }
    }
}
