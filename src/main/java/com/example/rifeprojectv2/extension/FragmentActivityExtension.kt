package com.example.rifeprojectv2.extension

import androidx.fragment.app.FragmentActivity
import java.util.Locale

/**
 * Looks up resId in the given language through a separate configuration context.
 */
fun FragmentActivity.getLocalizeString(resId: Int, language: String):String {
    val resources = this.resources
    val configuration = resources.configuration
    // 設置目標語言
    configuration.setLocale(Locale(language))
    // 創建目標語言的 Context
    val targetContext = this.createConfigurationContext(configuration)
    return targetContext.getString(resId)
}
