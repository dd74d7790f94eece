package qa.citation

import Z3.Z_2
import com.appodeal.ads.utils.reflection.a_2
import com.google.gson.Gson
import com.sylerel.medical.app.ui.features.qa_service.network.ApiQAService
import java.util.Objects
import okhttp3.OkHttpClient

/**
 * A no-argument function type, so callers can build the service when they need it.
 */
class ApiServiceFactory(private val useCase: QAUseCase) : () -> ApiQAService {
    override fun invoke(): ApiQAService {
        // Every request made through the returned service passes through RequestInterceptor.
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor())
            .build()
        val builder = Z_2()
        builder.b(a_2.d().c().G.c())
        Objects.requireNonNull(client, "client == null")
        builder.b = client
        val gson = Gson()
        builder.a(a4.a_2(gson))
        return builder.c().b(ApiQAService::class.java)
    }
}
