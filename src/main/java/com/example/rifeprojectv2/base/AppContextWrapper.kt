/*
 * Builds a Context whose configuration carries a requested language, for use as an activity's base
 * context. wrap reads the current locale through the API-specific getters. When the requested
 * language differs, it swaps in the new locale with the matching setter. It then wraps a
 * configuration context made from the result.
 */
package com.example.rifeprojectv2.base

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build

import java.util.Locale

class AppContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String): ContextWrapper {
            val config = context.resources.configuration
            val sysLocale: Locale = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                AppContextWrapper.getSystemLocale(config)
            } else {
                AppContextWrapper.getSystemLocaleLegacy(config)
            }
            // Example: language "jp" with an English system locale sets Locale("jp") as the JVM
            // default and on config; an empty language, or one equal to the current locale, leaves
            // config as it is.
            if (language != "" && sysLocale.getLanguage() != language) {
                val locale = Locale(language)
                Locale.setDefault(locale)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AppContextWrapper.setSystemLocale(config, locale)
                } else {
                    AppContextWrapper.setSystemLocaleLegacy(config, locale)
                }
            }
            // A new context is created in every case, even when the locale was not changed.
            val ctx: Context = context.createConfigurationContext(config)
            return AppContextWrapper(ctx)
        }

        fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        fun getSystemLocale(config: Configuration): Locale {
            return config.locales[0]
        }

        fun setSystemLocaleLegacy(config: Configuration, locale: Locale?) {
            config.locale = locale
        }

        public fun setSystemLocale(config: Configuration, locale: Locale?) {
            config.setLocale(locale)
        }

        private fun updateConfiguration(context: Context, config: Configuration): Context {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.createConfigurationContext(config)
            } else {
                context.resources
                        .updateConfiguration(config, context.resources.displayMetrics)
                context
            }
        }


    }



}
