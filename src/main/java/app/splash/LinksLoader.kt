/*
 * Picks the links JSON from stored settings or, if that is empty, from the bundled links_v2.json
 * asset, and parses it into LinkCache when the cache is empty or the stored copy differs. A
 * successful parse is saved back to StaticData and announced through onLinksUpdated. It then
 * creates the shared LinksApi once, under a lock on ApiServiceHolder, and enqueues an asynchronous
 * load whose response goes to LinksCallback.
 */
package app.splash

import android.content.Context
import android.util.Log
import api.ApiServiceHolder
import api.LinksApi
import com.appodeal.ads.LinksCallback
import com.appodeal.ads.utils.reflection.AppAccess
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.sylerel.medical.app.data.models.StaticData
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.utils.LinkListType
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import util.AssetReader
import logging.DebugLog
import util.LinkCache

/**
 * Loads the stored or bundled links list, then requests the links from the server.
 *
 * @param context The context used to read the bundled links and to handle the response.
 */
class LinksLoader(private val context: Context) {
    suspend fun run() {
        // An asset that cannot be read falls back to an empty string, so linksJson is never null.
        val linksJson = StaticData.linksJson().ifEmpty {
            AssetReader.readAsset(context, "links_v2.json") ?: ""
        }
        try {
            // With a non-empty stored copy both sides are equal, so parsing happens only when the
            // cache is empty; when the asset was the source the stored copy differs, so it is
            // parsed and saved.
            if (LinkCache.links.isEmpty() || StaticData.linksJson() != linksJson) {
                val type = LinkListType().type
                DebugLog.isEnabled(Log.INFO)
                LinkCache.links = Gson().fromJson(linksJson, type)
                StaticData.saveLinksJson(linksJson)
                StaticData.onLinksUpdated(context, AppAccess.app().scope)
            }
        } catch (e: JsonSyntaxException) {
            DebugLog.log("LinksHelper", e) { "Failed to parse links: $linksJson" }
        }

        // Double-checked creation: the second test inside the lock stops two concurrent runs from
        // each building a client.
        if (ApiServiceHolder.api == null) {
            synchronized(ApiServiceHolder::class.java) {
                if (ApiServiceHolder.api == null) {
                    val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .create()
                    val client = OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .build()
                    val retrofit = Retrofit.Builder()
                        .baseUrl(context.getString(R.string.links_base_url))
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(client)
                        .build()
                    ApiServiceHolder.api = retrofit.create(LinksApi::class.java)
                }
            }
        }

        // The load is enqueued on every call, not only when the client was just created.
        ApiServiceHolder.api.load().enqueue(LinksCallback(context, false))
    }
}
