package k1

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Remote config "features_search_by_image_service_params": where the image search service is. */
@Keep
data class FeaturesSearchParams(
    @SerializedName("imageClassify") var imageClassify: Service = Service()
) {
    /** One service; an empty base URL means the service is not offered. */
    @Keep
    data class Service(@SerializedName("baseUrl") var url: String = "") {
        fun baseUrl(): String = url
    }
}
