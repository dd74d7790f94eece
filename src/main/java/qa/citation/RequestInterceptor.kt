package qa.citation

import okhttp3.Interceptor
import okhttp3.Response

/** The Q&A client's interceptor: hands each request on as the service builds it. */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
