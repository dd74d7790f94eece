/*
 * Starts the prepare view model's work, then combines billingViewModel.billingState and
 * firstPrepareViewModel.prepareState through a MediatorLiveData. Each source's observer writes its
 * value into its own PendingValue and notifies the shared PairEmitter, which builds pairs with
 * PairMaker and posts them to mergeSource. The FirstPrepare activity observes the merged pairs
 * through a FunctionObserver that wraps a StartStateHandler.
 */
package app.splash

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import app.livedata.PairEmitter
import app.livedata.PairMaker
import app.livedata.PendingValue
import app.livedata.ZipSourceObserver
import com.appodeal.ads.StartStateHandler
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import kotlinx.coroutines.launch

class PrepareStateMerger(val prepare : FirstPrepare) {

    fun merge(){
       val viewModel = prepare.firstPrepareViewModel
       // viewModelScope ties this work to the view model, so it is cancelled only when the view
       // model is cleared.
       viewModel.viewModelScope.launch {
           prepareViewModelWork(viewModel)
       }

        // Combine the billing state with the prepare state
        val mergeSource = MediatorLiveData<Pair<Any?, Any?>>()
        val firstSource = PendingValue()
        val secondSource = PendingValue()
        val pairEmitter = PairEmitter(firstSource, secondSource, PairMaker, mergeSource)

        // Index 0 marks billing state and index 1 marks prepare state. Each observer feeds its own
        // PendingValue into the shared PairEmitter.
        mergeSource.addSource(
            prepare.billingViewModel.billingState, ZipSourceObserver(
                firstSource,
                pairEmitter,
                0
            )
        )

        mergeSource.addSource(
            prepare.firstPrepareViewModel.prepareState, ZipSourceObserver(
                secondSource,
                pairEmitter,
                1
            )
        )

        // With prepare as the lifecycle owner, pairs are delivered only while the activity is at
        // least started, and MediatorLiveData keeps both sources active only while it has an
        // active observer.
        mergeSource.observe(
            prepare,
            FunctionObserver(StartStateHandler(prepare, 4))
        )

    }

}
