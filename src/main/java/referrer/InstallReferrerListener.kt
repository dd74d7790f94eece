/*
 * Handles the result of connecting the main screen's install-referrer client. On OK it reads the
 * referrer string, takes its four UTM fields and passes them to the campaign tracker. On a failure
 * code it ends the connection. The ItemsListActivity held in payload owns the client, so payload
 * must hold that activity when the setup result arrives, or the cast throws.
 */
package referrer

import android.text.TextUtils
import android.util.Log
import app.itemslist.MainLambda
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import logging.ExceptionLogMessage
import logging.DebugLog
import utils.ReferrerParser

/**
 * Install-referrer connection of the main screen (kind 15): sends the install's campaign (UTM)
 * parameters to analytics once. payload is the ItemsListActivity that opened the connection.
 */
class InstallReferrerListener(@JvmField var payload: Any?, @JvmField val kind: Int) : InstallReferrerStateListener {

    override fun onInstallReferrerServiceDisconnected() {
        // Debug-level check only; nothing is logged here.
        DebugLog.isLoggable(Log.DEBUG)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val activity = payload as ItemsListActivity
        DebugLog.isLoggable(Log.DEBUG)
        // SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED end the connection and log any error from
        // doing so.
        if (responseCode != InstallReferrerResponse.OK) {
            val tag = activity.logTag
            // Any failure code other than these two takes neither branch.
            if (responseCode != InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                if (responseCode == InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                    try {
                        activity.referrerClient.endConnection()
                    } catch (e: Throwable) {
                        DebugLog.logError(tag, e, MainLambda.FEATURE_NOT_SUPPORTED)
                    }
                }
            } else {
                try {
                    activity.referrerClient.endConnection()
                } catch (e: Throwable) {
                    DebugLog.logError(tag, e, MainLambda.SERVICE_UNAVAILABLE)
                }
            }
        } else {
            try {
                val details: ReferrerDetails = activity.referrerClient.installReferrer
                val referrer = details.installReferrer
                DebugLog.isLoggable(Log.DEBUG)
                val params = ReferrerParser.extractUtmParameters(referrer)
                // A missing parameter becomes an empty string, so the tracker always gets four
                // non-null values; for example, if params holds only utm_source mapped to x, the
                // tracker gets x and three empty strings.
                val source = params["utm_source"] as String? ?: ""
                val medium = params["utm_medium"] as String? ?: ""
                val campaign = params["utm_campaign"] as String? ?: ""
                val term = params["utm_term"] as String? ?: ""
                TrackerUtils.campaign_details(source, medium, campaign, term)
            } catch (e: Throwable) {
                // A failure while reading or sending the referrer goes to Crashlytics, with this
                // method's name as a breadcrumb. If Crashlytics itself throws, the log gets both
                // errors.
                try {
                    if (!TextUtils.isEmpty("onInstallReferrerSetupFinished")) {
                        FirebaseCrashlytics.getInstance().log("onInstallReferrerSetupFinished")
                    }
                    FirebaseCrashlytics.getInstance().recordException(e)
                } catch (e2: Throwable) {
                    DebugLog.logError("ExceptionUtils", e2, ExceptionLogMessage(e, "onInstallReferrerSetupFinished", 5))
                }
            } finally {
                // Runs both after a successful send and after a caught failure, so the OK path
                // ends the connection either way.
                activity.referrerClient.endConnection()
            }
        }
    }
}
