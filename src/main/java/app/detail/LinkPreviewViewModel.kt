/*
 * Holds the latest link preview state as LiveData, posted by LinkInfoLoader.
 */
package app.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class LinkPreviewViewModel(application: Application): AndroidViewModel(application) {
    val linkInfo = MutableLiveData<PreviewLinkState>()
}
