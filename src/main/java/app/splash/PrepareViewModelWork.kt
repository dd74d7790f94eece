package app.splash

import app.remoteconfig.RemoteConfigLoader
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.splashscreen.FirstPrepareViewModel

/** The start's prepare work: settings, the links list and remote config, then the state is posted. */
suspend fun prepareViewModelWork(viewModel: FirstPrepareViewModel) {
    val app = viewModel.getApplication<MyApplication>()
    AdsInitTask(app).run()
    LinksLoader(app).run()
    RemoteConfigLoader(app.manager).load()
    viewModel.prepareState.postValue(true)
}
