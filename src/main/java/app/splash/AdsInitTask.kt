package app.splash

import android.content.Context
import com.appodeal.ads.utils.reflection.a_2
import com.sylerel.medical.app.data.models.StaticData

class AdsInitTask(private val context: Context) {
    /**
     * Settings are loaded before a_2.h() runs.
     */
    suspend fun run() {
        StaticData.loadSettings(context)
        a_2.h()
    }
}
