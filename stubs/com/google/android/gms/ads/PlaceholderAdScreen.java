/* Stand-in for the Google Mobile Ads SDK (play-services-ads, not served to this build): only the members the app calls.
 * Not an SDK class: the stand-in's full-screen ad, a plain placeholder in a full-screen dialog.
 * Showing reports onAdShowedFullScreenContent and onAdImpression; closing it (back or the test's
 * dismiss) is the ad's completion: onComplete runs, then onAdDismissedFullScreenContent. An ad
 * shows once; a second show reports onAdFailedToShowFullScreenContent, as the SDK does. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import androidx.annotation.Nullable;

public final class PlaceholderAdScreen {
    private boolean shown;

    public void show(Activity activity, @Nullable FullScreenContentCallback callback, @Nullable Runnable onComplete) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setTextColor(Color.WHITE);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(d -> {
            if (onComplete != null) {
                onComplete.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }
}
