/*
 * Retrofit endpoint that fetches the link list with a GET on links_v2.json.
 */
package api

import com.sylerel.medical.app.data.models.Link
import retrofit2.Call
import retrofit2.http.GET

/** The links server. */
interface LinksApi {
    @GET("links_v2.json")
    fun load(): Call<List<Link>>
}
