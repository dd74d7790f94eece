package app.dialog

import android.app.Activity
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.sylerel.medical.app.ads.AdsManager

import kotlinx.coroutines.launch

import app.coroutines.bindCoroutineScope

import logging.DebugLog

/**
 * ===========================================================
 * ✅ ОБРАБОТЧИК НАЖАТИЯ "ПОЛУЧИТЬ БОНУС"
 * ===========================================================
 *
 * Класс‑обработчик нажатия кнопки бонуса (negative) диалога.
 *
 * Запускает попытку разблокировки через PreferencesHelper,
 * которая обрабатывает успех или неудачу, показывает ошибки и закрывает диалог
 */
class AwardClickHandler(
    private val featureId: Int,
    private val placeRewarded: AdsManager.Companion.Place,
    private val onRewarded: () -> Unit,
    private val onAdDismissIfRewarded: () -> Unit,
    private val activity: Activity,
    private val dialog: AlertDialog
) : (View) -> Unit {

    /**
     * The click returns immediately. The suspending award work runs in a coroutine launched from
     * the view-bound scope, and the dialog is closed from there.
     */
    override fun invoke(view: View) {
        DebugLog.isLoggable(Log.DEBUG)
        // Скоуп жизненного цикла, связанный с view
        view.bindCoroutineScope().launch {
            AwardFeatureCoroutine(
                featureId, placeRewarded, onRewarded, onAdDismissIfRewarded, activity, dialog
            ).execute()
        }
    }
}
