package app.itemslist

import android.os.Looper
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenViewModelTest {

    @Test
    fun searchArgsCarryTheModesByPresence() {
        val vm = MainScreenViewModel()
        val byName = vm.buildSearchArgs("asp")
        assertEquals("asp", byName.getString("filter"))
        assertTrue(byName.getBoolean("search_by_name"))
        assertFalse(byName.containsKey("search_by_fulltext"))

        // Name search can be switched off only while full-text search is on.
        vm.uiState.value = vm.uiState.value.copy(linkInfo = LinkInfo.ERROR)
        vm.clearSearchMode()
        assertEquals(AudioState.FULLTEXT_MODE_CLICK, vm.searchState.value.audioState)
        val byText = vm.buildSearchArgs("asp")
        assertFalse(byText.containsKey("search_by_name"))
        assertTrue(byText.getBoolean("search_by_fulltext"))
    }

    @Test
    fun fulltextChipStepsThroughItsStates() {
        val vm = MainScreenViewModel()
        vm.uiState.value = vm.uiState.value.copy(linkInfo = LinkInfo.ERROR)
        vm.refreshSearchState()
        assertEquals(LinkInfo.FULLTEXT_DISABLED, vm.searchState.value.linkInfo)
        vm.refreshSearchState()
        // Not bought, not rewarded, never used: the chip ends unchecked.
        assertEquals(LinkInfo.OK, vm.searchState.value.linkInfo)
        vm.showMessage("failed")
        vm.refreshSearchState()
        assertEquals(DownloadFeatureError("failed"), vm.searchState.value.linkInfo)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun fulltextInstallAskedForAtOnceUnpacksTheIndex() {
        // The default dispatcher's threads are all busy while the view model is made.
        val busy = CountDownLatch(1)
        repeat(maxOf(2, Runtime.getRuntime().availableProcessors())) {
            GlobalScope.launch(Dispatchers.Default) { busy.await() }
        }
        val vm = MainScreenViewModel()
        try {
            vm.installFts()
            val end = System.currentTimeMillis() + 10_000
            while (vm.searchState.value.linkInfo.let { it == LinkInfo.NONE || it == LinkInfo.FULLTEXT_LOADING || it is SubmitReportCoroutine } &&
                System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            busy.countDown()
        }
        assertTrue(vm.searchState.value.linkInfo.toString(),
            vm.searchState.value.linkInfo in listOf(LinkInfo.FULLTEXT_DISABLED, LinkInfo.ERROR))
    }
}
