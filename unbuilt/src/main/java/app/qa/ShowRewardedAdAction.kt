/*
 * Tries to show a rewarded ad for the question-answer placement, logging the attempt first. When
 * no rewarded-ad object exists, or its show call returns false, an error message is posted on the
 * bus.
 */
package app.qa

import android.app.Activity
import app.model.SwitchLambda
import app.bus.AboutLinks
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.ui.features.qa_service.ui.ErrorMessageQA
import com.sylerel.medical.app.ui.features.qa_service.ui.QAFragmentAddQuestion
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import java.lang.ref.WeakReference

/**
 * Shows rewarded ads, or posts an error message when they could not be shown.
 */
suspend fun showRewardedAdAction(fragment: QAFragmentAddQuestion) {
  val placeId = AdsManager.Companion.Place.QuestionAnswer.id
  // The attempt is tracked before availability is known, so it is logged even when no ad shows.
  TrackerUtils.rewarded_ads_dialog_show_ads(placeId)
  val rewardedAds = AdsManager.adsManagerInstance.rewardedAds

  // Stays false when rewardedAds is null, which leads to the error path below.
  var isRewardedAdsShowed = false
  if (rewardedAds != null) {
    isRewardedAdsShowed =
      rewardedAds.show(
        WeakReference<Activity>(fragment.requireActivity()),
        SwitchLambda(placeId, 1),
        RewardedAdsCallback,
      )
  }

  if (!isRewardedAdsShowed) {
    AboutLinks.getBus()
      .post(ErrorMessageQA(fragment.getString(R.string.question_answer_rewarded_ads_not_loaded)))
  }
}
