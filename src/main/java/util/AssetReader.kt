package util

import android.content.Context
import java.io.IOException

/** Reads the app's bundled text files. */
object AssetReader {
    /** The asset's text, or null when there is no such asset. */
    @JvmStatic
    fun readAsset(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}
