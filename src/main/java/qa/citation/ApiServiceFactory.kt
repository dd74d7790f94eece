/*
 * Builds the question-answer service client on every call, with no caching. It creates an OkHttp
 * client with a RequestInterceptor, points Retrofit at the base URL from the app manager's
 * citation-service parameters, and decodes bodies with Gson.
 */
package qa.citation

import com.appodeal.ads.utils.reflection.AppAccess
import com.google.gson.Gson
import com.sylerel.medical.app.ui.features.qa_service.network.ApiQAService
import java.util.Objects
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiServiceFactory(private val useCase: QAUseCase) : () -> ApiQAService {
    override fun invoke(): ApiQAService {
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor())
            .build()
        val builder = Retrofit.Builder()
        builder.baseUrl(AppAccess.app().manager.qaWithCitationsServiceParams.baseUrl())
        // The explicit null check makes the failure message clear if the builder ever yields null.
        Objects.requireNonNull(client, "client == null")
        builder.client(client)
        val gson = Gson()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        return builder.build().create(ApiQAService::class.java)
    }
}
