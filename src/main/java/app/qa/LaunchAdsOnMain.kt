/*
 * Switches to the main dispatcher before showing the interstitial and posting the detail-screen
 * event, which both touch the activity.
 */
package app.qa

import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun launchAdsOnMain(
  fragment: QAFragmentAddQuestion,
  ads: EventLaunchAds,
) {
  withContext(Dispatchers.Main) {
    showAdsAndOpenDetail(fragment, ads)
  }
}
