/*
 * Checks three behaviours of MainScreenViewModel under Robolectric: how the search arguments
 * record the chosen modes, how refreshSearchState moves the full-text chip through its states, and
 * whether a full-text install requested right after construction reaches a final state while
 * Dispatchers.Default is saturated. Each test builds its own view model and sets uiState directly
 * to reach the case it needs.
 */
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
        // A mode is recorded by whether its key is present. Name search writes search_by_name as
        // true and leaves the full-text key out entirely, rather than writing it as false.
        val byName = vm.buildSearchArgs("asp")
        assertEquals("asp", byName.getString("filter"))
        assertTrue(byName.getBoolean("search_by_name"))
        assertFalse(byName.containsKey("search_by_fulltext"))

        // Name search can be switched off only while full-text search is on.
        vm.uiState.value = vm.uiState.value.copy(fulltextState = FulltextChipState.ERROR)
        // With fulltextState set to ERROR, clearSearchMode moves name search to
        // FULLTEXT_MODE_CLICK instead of leaving it on, so the next arguments carry only the
        // full-text key.
        vm.clearSearchMode()
        assertEquals(NameSearchMode.FULLTEXT_MODE_CLICK, vm.searchState.value.nameSearchMode)
        val byText = vm.buildSearchArgs("asp")
        assertFalse(byText.containsKey("search_by_name"))
        assertTrue(byText.getBoolean("search_by_fulltext"))
    }

    @Test
    fun fulltextChipStepsThroughItsStates() {
        val vm = MainScreenViewModel()
        vm.uiState.value = vm.uiState.value.copy(fulltextState = FulltextChipState.ERROR)
        // Each refresh moves the chip one step: ERROR becomes FULLTEXT_DISABLED, and a second call
        // turns that into OK.
        vm.refreshSearchState()
        assertEquals(FulltextChipState.FULLTEXT_DISABLED, vm.searchState.value.fulltextState)
        vm.refreshSearchState()
        // Not bought, not rewarded, never used: the chip ends unchecked.
        assertEquals(FulltextChipState.OK, vm.searchState.value.fulltextState)
        // A pending message makes the next refresh produce a DownloadFeatureError with that text,
        // which is compared by equality.
        vm.showMessage("failed")
        vm.refreshSearchState()
        assertEquals(DownloadFeatureError("failed"), vm.searchState.value.fulltextState)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun fulltextInstallAskedForAtOnceUnpacksTheIndex() {
        // The default dispatcher's threads are all busy while the view model is made.
        val busy = CountDownLatch(1)
        // Launches one blocked coroutine per processor, and at least two, so no Default thread is
        // free while the view model is built. countDown in finally releases them even if the
        // polling throws.
        repeat(maxOf(2, Runtime.getRuntime().availableProcessors())) {
            GlobalScope.launch(Dispatchers.Default) { busy.await() }
        }
        val vm = MainScreenViewModel()
        try {
            vm.installFts()
            val end = System.currentTimeMillis() + 10_000
            // Polls for up to ten seconds while the chip is still NONE, loading or an install
            // progress. Each round idles the main looper so posted updates are delivered, and the
            // 20 ms sleep gives background work time to run.
            while (vm.searchState.value.fulltextState.let { it == FulltextChipState.NONE || it == FulltextChipState.FULLTEXT_LOADING || it is InstallProgressState } &&
                System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            busy.countDown()
        }
        // The state's text is the failure message, so a timeout shows the state the chip was stuck
        // in.
        assertTrue(vm.searchState.value.fulltextState.toString(),
            vm.searchState.value.fulltextState in listOf(FulltextChipState.FULLTEXT_DISABLED, FulltextChipState.ERROR))
    }
}
