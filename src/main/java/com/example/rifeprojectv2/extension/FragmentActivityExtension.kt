package com.example.rifeprojectv2.extension

import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import java.util.Locale

/**
 * Looks up resId in the given language through a separate configuration context.
 */
fun FragmentActivity.getLocalizeString(resId: Int, language: String):String {
    val resources = this.resources
    // A copy, so the activity's own configuration keeps its language
    val configuration = Configuration(resources.configuration)
    // 設置目標語言
    configuration.setLocale(Locale(language))
    // 創建目標語言的 Context
    val targetContext = this.createConfigurationContext(configuration)
    return targetContext.getString(resId)
}
