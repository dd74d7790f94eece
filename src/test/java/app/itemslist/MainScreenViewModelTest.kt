package app.itemslist

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
