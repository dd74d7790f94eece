/*
 * Styles and wires the reward dialog's buttons once the dialog appears. All three buttons take
 * their text colors from AppConfig. The negative button is shown only when a feature id is
 * present. It then passes clicks to AwardClickHandler, which launches AwardFeatureCoroutine to try
 * enabling that feature and dismisses the dialog afterwards. Without an id the button is hidden.
 */
package app.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.sylerel.medical.app.ads.AdsManager

import app.remoteconfig.AppConfig
import app.utils.ClickUtils

/**
 * ===========================================================
 * ✅ ОБРАБОТЧИК ПОКАЗА ДИАЛОГА БОНУСА
 * ===========================================================
 *
 * Класс‑listener для события OnShowListener диалога бонуса.
 *
 * Отвечает за:
 * - форматирование кнопок диалога
 * - настройку видимости и действий
 */
class RewardDialogShowListener(
    private val dialog: AlertDialog,
    private val remoteConfig: AppConfig,
    private val featureId: Int?,
    private val placeRewarded: AdsManager.Companion.Place,
    private val onRewarded: () -> Unit,
    private val onAdDismissIfRewarded: () -> Unit,
    private val activity: Activity
) : DialogInterface.OnShowListener {

    /**
     * The buttons are fetched here, in the show callback, because AlertDialog.getButton returns
     * them only after the dialog has been created.
     */
    override fun onShow(dialogInterface: DialogInterface?) {
        // --- форматирование кнопок диалога
        // ======================================
        // 1️⃣ ОБРАБОТКА КНОПКИ POSITIVE
        // ======================================
        val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        btnPositive.setTextColor(remoteConfig.dialogButtonColor)

        // ======================================
        // 2️⃣ ОБРАБОТКА КНОПКИ NEGATIVE (бонус)
        // ======================================
        val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        if (featureId != null) {
            btnNegative.visibility = View.VISIBLE

            // One AwardClickHandler serves all taps. Each tap that the throttle lets through, with
            // 1000 as its interval, launches a new AwardFeatureCoroutine.
            ClickUtils.setThrottledClickListener(
                btnNegative,
                1000,
                AwardClickHandler(featureId, placeRewarded, onRewarded, onAdDismissIfRewarded, activity, dialog)
            )
        } else {
            // GONE, unlike INVISIBLE, takes the button out of the layout so the other buttons
            // close the gap.
            btnNegative.visibility = View.GONE
        }
        btnNegative.setTextColor(remoteConfig.dialogButtonColor)

        // ======================================
        // 3️⃣ ОБРАБОТКА КНОПКИ NEUTRAL
        // ======================================
        val btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        btnNeutral.setTextColor(remoteConfig.dialogNeutralButtonColor)
    }
}
