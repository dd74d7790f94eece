/*
 * Builds contexts whose resources use the language stored in StaticData.lang, choosing between two
 * mechanisms by platform version.
 */
package com.sylerel.medical.app.ui.common

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.sylerel.medical.app.data.models.StaticData
import logging.DebugLog
import java.util.Locale

object LocaleHelper {
    // 1. Apply language to Context
    @JvmStatic
    fun onAttach(base: Context): Context {
        val messageSupplier = { "LocaleHelper.onAttach ${StaticData.lang}" }
        if (DebugLog.isLoggable(Log.DEBUG)) {
            messageSupplier()
        }
        return setLocale(base, StaticData.lang)
    }

    // 2. Get Current Locale
    @JvmStatic
    fun getCurrentLocale(): Locale = getLocaleForLang(StaticData.lang)

    @JvmStatic
    fun getLocaleForLang(lang: String?): Locale = Locale.forLanguageTag(lang)

    // 3. Core logic
    @JvmStatic
    fun setLocale(context: Context, language: String) : Context {
        // From Android N a separate configuration context is created; older versions get their
        // existing resources changed in place.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateResources(context, language)
        } else {
            updateResourcesLegacy(context, language)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, language: String): Context {

        // A blank Configuration holds only the locale, and createConfigurationContext applies it
        // over the context's own configuration, leaving the original context unchanged.
        val configuration = Configuration()
        configuration.setLocale(Locale.forLanguageTag(language))
        return context.createConfigurationContext(configuration)
    }

    private fun updateResourcesLegacy(context: Context, language: String): Context {
        // Unlike the N+ path, the string is taken as a bare language code rather than parsed as a
        // tag, and the JVM-wide default locale changes too.
        val locale = Locale(language)
        Locale.setDefault(locale)

        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        // This mutates the resources object shared with the caller, so the same context is
        // returned.
        resources.updateConfiguration(configuration, resources.displayMetrics)

        return context
    }
}
