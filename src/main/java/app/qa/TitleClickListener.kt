/*
 * Handles a tap on a title in one of two modes. Mode 0 posts an EventLaunchAds for the title. Any
 * other mode opens DetailActivity with the title id. Each mode ignores taps that come within 1000
 * ms of the last accepted one, using its own shared timestamp.
 */
package app.qa

import android.content.Intent
import android.os.SystemClock
import android.view.View
import app.detail.DetailActivityBase
import links.AboutLinks
import app.utils.ActionCounter
import com.sylerel.medical.app.data.models.Title
import com.sylerel.medical.app.events.EventLaunchAds
import com.sylerel.medical.app.ui.detailscreen.DetailActivity

class TitleClickListener(
  private val title: Title,
  private val mode: Int,
) : View.OnClickListener {
  override fun onClick(v: View) {
    when (mode) {
      0 -> {
        // Ignores repeated clicks within one second
        if (SystemClock.elapsedRealtime() - CitationsAdapter.lastClickTime >= 1000) {
          CitationsAdapter.lastClickTime = SystemClock.elapsedRealtime()
          ActionCounter.increment(3)
          AboutLinks.getInstance().post(EventLaunchAds(title.id))
        }
      }

      else -> {
        if (SystemClock.elapsedRealtime() - DetailActivityBase.lastClickTime >= 1000) {
          DetailActivityBase.lastClickTime = SystemClock.elapsedRealtime()
          val intent = Intent(v.context, DetailActivity::class.java)
          // The detail screen receives the id under the "item_id" key.
          intent.putExtra("item_id", title.id)
          v.context.startActivity(intent)
        }
      }
    }
  }
}
