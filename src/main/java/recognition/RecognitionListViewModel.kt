package recognition

import androidx.lifecycle.ViewModel
import app.data.photo.DalriDexDao
import app.data.photo.RecognitionListItem
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ui.features.search_by_image_v2.data.source.local.DalriDexDatabase
import kotlinx.coroutines.flow.Flow

/** The model of the past recognitions list (ListFragment). */
class RecognitionListViewModel(
    dao: DalriDexDao = DalriDexDatabase.getDatabase(AppAccess.context()).dalriDexDao(),
) : ViewModel() {
    /** The recognitions, newest first, as the database changes. */
    val recognitions: Flow<List<RecognitionListItem>> = dao.recognitions()
}
