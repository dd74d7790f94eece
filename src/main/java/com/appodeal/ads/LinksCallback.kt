package com.appodeal.ads

import android.content.Context
import com.google.gson.Gson
import com.sylerel.medical.app.data.models.Link
import com.sylerel.medical.app.data.models.StaticData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import logging.DebugLog
import util.LinkCache

/**
 * The app's handler of the links server's answer (not an ad SDK class, whatever its package
 * says): a list it gets replaces the cached and stored one; a failure keeps them.
 */
class LinksCallback(val context: Context, val flag: Boolean) : Callback<List<Link>> {
    override fun onResponse(call: Call<List<Link>>, response: Response<List<Link>>) {
        val links = response.body()
        if (!response.isSuccessful || links == null) {
            DebugLog.log("LinksHelper", null) { "Links server answered ${response.code()}" }
            return
        }
        LinkCache.links = links
        StaticData.saveLinksJson(Gson().toJson(links))
        StaticData.onLinksUpdated(context, com.appodeal.ads.utils.reflection.AppAccess.app().scope)
    }

    override fun onFailure(call: Call<List<Link>>, t: Throwable) {
        DebugLog.log("LinksHelper", t) { "Links server unreachable" }
    }
}
