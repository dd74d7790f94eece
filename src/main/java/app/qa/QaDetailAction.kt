package app.qa

import android.os.Bundle
import androidx.navigation.NavDirections
import com.soft24hours.dictionaries.dictionary6.R

/** From the question list to the question [qaId]. */
data class QaDetailAction(val qaId: Int) : NavDirections {
    override fun getActionId(): Int = R.id.action_qaListFragment_to_qaDetailFragment

    override fun getArguments(): Bundle = Bundle().apply { putInt("qaId", qaId) }
}
