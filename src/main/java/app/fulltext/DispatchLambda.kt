package app.fulltext

import app.auth.AuthServiceProvider
import auth.OkHttpFactory
import com.google.gson.Gson
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ui.features.common.network.AuthApiService
import com.sylerel.medical.app.ui.features.search_by_images.network.ApiImageClassifyService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app part of the merged no-argument lambda class (the rest stays in unbuilt/); [kind]
 * selects the body, [target] is the captured value. Kind 6 builds the sign-in service, kind 22 the
 * image recognition service.
 */
class DispatchLambda(
    val target: Any?,
    val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? = when (this.kind) {
        6 -> {
            val okHttpClient = OkHttpFactory.okHttpClient()
            val retrofit = Retrofit.Builder()
                .baseUrl((target as AuthServiceProvider).baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
            // Every call builds a new Retrofit and service instance.
            retrofit.create(AuthApiService::class.java) as AuthApiService
        }

        22 -> {
            val okHttpClient = OkHttpFactory.okHttpClient()
            Retrofit.Builder()
                .baseUrl(AppAccess.app().manager.featuresSearchByImageServiceParams.imageClassify.baseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build().create(ApiImageClassifyService::class.java) as ApiImageClassifyService
        }

        else -> throw IllegalStateException("kind $kind")
    }
}
