/*
 * Collects viewModel.searchState into a mode 0 FulltextChipCollector until cancelled.
 */
package app.itemslist

suspend fun MainActivity.collectFlow() {
    viewModel.searchState.collect(FulltextChipCollector(this, 0))
}
