/*
 * Runs one no-argument action chosen by kind and casts target and param to the types that action
 * needs, so a kind paired with the wrong arguments fails with ClassCastException. Kinds 1, 2 and 4
 * return Unit, kind 3 returns the result of its call, and any other kind returns an error message
 * string.
 */
package app.qa

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.model.SwitchLambda
import app.dalridex.RecognitionResult
import com.appodeal.ads.W1
import com.appodeal.ads.inapp.InAppPurchase
import com.appodeal.ads.modules.common.internal.domain.ParsePriceUseCase
import com.appodeal.ads.n1_2
import com.appodeal.ads.unified.UnifiedNativeAd
import com.appodeal.ads.y1_2
import com.appodeal.ads.z2_2
import com.sylerel.medical.app.ui.features.qa_service.ui.QAListFragment
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.list_recognitions.ListFragment
import kotlinx.coroutines.launch
import qa.citation.QAWithCitation

// One Function0 shared by several call sites; kind selects which action runs.
class DispatchLambda(
    private val target: Any?,
    private val param: Any?,
    private val kind: Int
) : Function0<Any> {

    override fun invoke(): Any {
        when (kind) {
            1 -> {
                (target as UnifiedNativeAd).processClick(SwitchLambda(param as n1_2, 6))
                return Unit
            }
            2 -> {
                val applicationContext = (target as Context).applicationContext
                val parsePrice = y1_2.l.value as ParsePriceUseCase
                val purchase = param as InAppPurchase
                // If parsing yields null, the price falls back to 0.0; it is passed on with the
                // purchase's currency.
                val price = parsePrice.invoke(purchase.price, purchase.currency)
                y1_2.d(applicationContext, price ?: 0.0, purchase.currency)
                return Unit
            }
            3 -> {
                val adType = (target as z2_2).a().f
                return com.appodeal.ads.analytics.breadcrumbs.b("Closed", adType, param as W1)
            }
            4 -> {
                val viewModel = (target as ListFragment).viewModel.value
                val recognitionId = (param as RecognitionResult).id
                // The load runs in viewModelScope, so it continues after invoke returns.
                viewModel.viewModelScope.launch { viewModel.loadRecognition(recognitionId) }
                return Unit
            }
            else -> {
                val error = target as Throwable?
                val message = error?.message ?: "unknown error"
                // A null target, or one with no message, gives "unknown error"; a null param is
                // appended as the text null.
                return "exception crashlyticsRecordException " + message + "}, with message: " + (param as String?)
            }
        }
    }
}
