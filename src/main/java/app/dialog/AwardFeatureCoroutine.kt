package app.dialog

import android.app.Activity
import android.content.DialogInterface

import android.util.Log
import androidx.appcompat.app.AlertDialog

import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils

import com.soft24hours.dictionaries.dictionary6.R

import logging.DebugLog

/**
 * ===========================================================
 * ✅ КОРУТИНА: ПОЛУЧЕНИЕ БОНУСА ЗА ФУНКЦИЮ
 * ===========================================================
 *
 * Выполняет попытку включить функцию через PreferencesHelper.
 * - При успехе вызывает коллбэки награды и закрытия
 * - При неудаче показывает диалог ошибки с размером необходимой суммы
 * - Закрывает родительский диалог
 */
class AwardFeatureCoroutine(
    private val featureId: Int,
    private val placeRewarded: AdsManager.Companion.Place,
    private val onRewarded: () -> Unit,
    private val onAdDismissIfRewarded: () -> Unit,
    private val activity: Activity,
    private val dialog: AlertDialog
) {
    /**
     * Spends the accumulated award on featureId through PreferencesHelper.enableFeature. The
     * parent dialog is dismissed whether this succeeds or not.
     */
    suspend fun execute() {
        // Проверка уровня отладочного логирования
        DebugLog.isLoggable(Log.DEBUG)

        // Пытаемся включить бонусную функцию за счет накопленного бонуса
        val success = PreferencesHelper.enableFeature(featureId)

        if (success) {
            DebugLog.isLoggable(Log.DEBUG)
            TrackerUtils.rewarded_ads_dialog_award(placeRewarded.id)
            onRewarded()
            // The reward callback always runs before the dismiss callback.
            onAdDismissIfRewarded()
        } else {
            DebugLog.isLoggable(Log.DEBUG)
            DebugLog.isLoggable(Log.DEBUG)

            val contexDialog = activity
            // The message shows the shortfall and the predicted days. For example, a price of 100
            // and an award of 40 give "60".
            val errorMsg = contexDialog.getString(
                R.string.award_for_entry_error_pay,
                (PreferencesHelper.getPriceForFeature(featureId) - PreferencesHelper.award).toString(),
                PreferencesHelper.predictDaysToReward(featureId).toString()
            )
            // Создаем диалог ошибки с информацией о недостатке бонуса
            val errorDialog = AlertDialog.Builder(contexDialog)
                .setTitle(R.string.error) // Заголовок: "Ошибка"
                .setMessage(errorMsg) // Сообщение с деталями
                .setNegativeButton(R.string.fulltext_search_chip_by_fulltext_error_close_dialog) { _: DialogInterface, _: Int -> } // Кнопка закрытия
                .create()

            // Показываем диалог ошибки
            errorDialog.show()
        }
        // Закрываем родительский диалог после обработки результата
        dialog.dismiss()
    }
}
