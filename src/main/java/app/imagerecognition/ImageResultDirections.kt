package app.imagerecognition

import android.os.Bundle
import androidx.navigation.NavDirections
import app.imagesearch.DetailFragmentArgs
import com.soft24hours.dictionaries.dictionary6.R

/** irListFragment to irDetailFragment for the recognition taskId (-1: a new one). */
data class ImageResultDirections(val taskId: Long) : NavDirections {
    override fun getActionId(): Int = R.id.action_irListFragment_to_irDetailFragment

    override fun getArguments(): Bundle = DetailFragmentArgs(taskId).toBundle()
}
