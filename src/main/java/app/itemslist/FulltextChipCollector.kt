/*
 * Turns each value of a flow into UI changes on MainActivity's filter chips and its search loader.
 * With mode 0 it takes a MainScreenState. It first syncs the name chip from nameSearchMode. It
 * then sets the fulltext chip's checked state, label, icon, progress spinner and click listener
 * from fulltextState. Finally it sets the visibility of the filters bar and the hint views. Some
 * states rebuild the search arguments and restart loader 0, skipping the restart when a
 * SearchFilterHolder equal to the view model's stored one was already used. Any other mode treats
 * the value as a query string and restarts the loader directly.
 */
package app.itemslist

import app.utils.ClickUtils
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import app.dialog.RewardDialogHelper
import app.errors.ErrorUtils
import app.listeners.ErrorClickListener
import util.AppScopes
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for [MainActivity]: mode 0 applies emitted [MainScreenState] values
 * to the filter chips, any other mode restarts the search loader for an emitted query.
 */
internal class FulltextChipCollector(
    private val owner: MainActivity,
    private val mode: Int,
) : FlowCollector<Any?> {
    /**
     * Runs once for each emitted value. The mode is fixed when the collector is built, so an
     * instance always casts values the same way, and a value of the wrong type, or null, makes the
     * cast throw.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                val state = value as MainScreenState
                // nameSearchMode and fulltextState are handled independently, so one emission can update
                // both the name chip and the fulltext chip.
                when (val nameSearchMode = state.nameSearchMode) {
                    is NameSearchMode.EMPTY_DATA -> {
                        owner.filterName.setChecked(true)
                    }

                    is NameSearchMode.FULLTEXT_MODE_CLICK_FILTER -> {
                        // Only this name mode goes back to the view model instead of changing the
                        // chip. Modes not listed leave the name chip as it is.
                        owner.viewModel.clearSearchMode()
                    }

                    is NameSearchMode.FULLTEXT_MODE_CLICK -> {
                        owner.filterName.setChecked(false)
                    }

                    else -> {}
                }

                when (val fulltextState = state.fulltextState) {
                    is FulltextChipState.ERROR -> {
                        owner.filterFulltext.setCheckable(true)
                        owner.filterFulltext.setChecked(true)
                        // Show the match count of the last full-text search next to the label
                        val showCount = state.matchCount > 0
                        // For example, with matchCount 12 the label becomes
                        // "<fulltext label> - 12". With a count of 0, the plain label is used.
                        owner.filterFulltext.setText(if (showCount) owner.getString(R.string.fulltext_search_chip_by_fulltext) + " - " + state.matchCount else owner.getString(R.string.fulltext_search_chip_by_fulltext))
                        owner.filterFulltext.setChipIconVisible(false)
                        owner.filterFulltext.setChipIcon(null)
                        // Chip taps are routed by listener mode: 0 here, 1 in OK, 2 in
                        // InstallPendingState and 3 as the rewarded dialog's onClose.
                        ClickUtils.setSafeClick(
                            owner.filterFulltext,
                            ChipClickListener(
                                owner,
                                0
                            )
                        )
                        // The arguments come from the activity's current searchQuery, not from the
                        // emitted state, and are read back by the keys "filter", "search_by_name"
                        // and "search_by_fulltext".
                        val args = owner.viewModel.buildSearchArgs(owner.searchQuery)

                        // Deduplicate: skip if filter+mode parameters are identical to the last ones
                        val newHolder = SearchFilterHolder(
                            args.getString("filter", null),
                            args.getBoolean("search_by_name", false),
                            args.getBoolean("search_by_fulltext", false),
                            owner.categoryId
                        )
                        // The holders are compared with !=, so SearchFilterHolder's equals
                        // decides. For example, re-emitting ERROR with the same filter, flags and
                        // categoryId leaves the loader alone.
                        if (owner.viewModel.filterHolder != newHolder) {
                            val filter = args.getString("filter", null)
                            // Unlike the OK branch, a null or empty filter neither restarts the
                            // loader nor stores the holder, so the next emission is still compared
                            // against the older holder.
                            if (filter != null && filter.isNotEmpty()) {
                                owner.viewModel.filterHolder = newHolder
                                owner.supportLoaderManager.restartLoader(0, args, owner)
                            }
                        }
                    }

                    is FulltextChipState.FULLTEXT_IDLE -> {
                        owner.viewModel.refreshSearchState()
                    }

                    is FulltextChipState.OK -> {
                        owner.filterFulltext.setCheckable(true)
                        owner.filterFulltext.setChecked(false)
                        owner.filterFulltext.setChipIconVisible(false)
                        owner.filterFulltext.setChipIcon(null)
                        // Here the count is hidden while PreferencesHelper.isFulltextSearchActive
                        // is true. For example, inactive with matchCount 5 gives "<label> - 5",
                        // while active gives the plain label.
                        val showCount = !PreferencesHelper.isFulltextSearchActive && state.matchCount > 0
                        owner.filterFulltext.setText(if (showCount) owner.getString(R.string.fulltext_search_chip_by_fulltext) + " - " + state.matchCount else owner.getString(R.string.fulltext_search_chip_by_fulltext))
                        ClickUtils.setSafeClick(
                            owner.filterFulltext,
                            ChipClickListener(
                                owner,
                                1
                            )
                        )
                        val args = owner.viewModel.buildSearchArgs(owner.searchQuery)
                        // Restart the loader only when the filter parameters changed
                        val pendingHolder = SearchFilterHolder(
                            args.getString("filter", null),
                            args.getBoolean("search_by_name", false),
                            args.getBoolean("search_by_fulltext", false),
                            owner.categoryId
                        )
                        // This restarts the loader even for a null or empty filter. Because the
                        // holder is stored first, an identical next OK emission is skipped.
                        if (owner.viewModel.filterHolder != pendingHolder) {
                            owner.viewModel.filterHolder = pendingHolder
                            owner.supportLoaderManager.restartLoader(0, args, owner)
                        }
                    }

                    is FulltextChipState.FULLTEXT_DISABLED -> {
                        owner.filterFulltext.setChecked(false)

                        // When fulltext is already active, this branch only asks the view model to
                        // refresh. The chip stays unchecked and its listener is not replaced.
                        if (PreferencesHelper.isFulltextSearchActive) {
                            owner.viewModel.refreshSearchState()
                        } else {
                            // Fulltext search not unlocked yet: offer it through a rewarded ad
                            owner.filterFulltext.setCheckable(false)

                            owner.filterFulltext.setOnClickListener(
                                ActionClickListener(
                                    owner,
                                    3
                                )
                            )

                            // The dialog is shown on every FULLTEXT_DISABLED emission while
                            // fulltext is inactive. RewardCallback modes 0 and 1 take the
                            // watched-reward and buy actions, and the two FulltextRewardTags
                            // values are passed as the preference tags.
                            RewardDialogHelper.showRewardedDialog(
                                activity = owner,
                                rewardedPlace = AdsManager.Companion.Place.FulltextSearch,
                                messageResId = R.string.fulltext_search_alert_start_rewarded_for_fulltext_search_msg,
                                titleResId = R.string.alert_start_rewarded_for_export_import_title,
                                onClose = ChipClickListener(owner, 3),
                                onRewardWatched = RewardCallback(owner, 0),
                                preferenceTag = FulltextRewardTags.rewardedFulltextTag,
                                preferenceDeniedTag = FulltextRewardTags.rewardedFulltextDenied,
                                onRewardBuyClicked = RewardCallback(owner, 1)
                            )
                        }
                    }

                    is DownloadFeatureError -> {
                        // The error message is logged before the chip switches to its error icon
                        // and label. A tap then hands this same error state to ErrorClickListener
                        // with mode 5.
                        TrackerUtils.fulltextChipErrorInDownload(fulltextState.message)
                        // "error uploading index" state
                        owner.filterFulltext.setChipIcon(
                            AppCompatResources.getDrawable(
                                owner,
                                R.drawable.error_in_circle
                            )
                        )
                        owner.filterFulltext.setChipIconVisible(true)
                        owner.filterFulltext.setText(owner.getString(R.string.fulltext_search_chip_by_fulltext_error_uploading_index))
                        owner.filterFulltext.setOnClickListener(
                            ErrorClickListener(
                                owner,
                                fulltextState,
                                5
                            )
                        )
                    }

                    is FulltextChipState.FULLTEXT_ERROR -> {
                        // This records a tracker event and asks the view model to refresh; the
                        // chip itself is not changed in this branch.
                        TrackerUtils.fulltextChipCompleteDownload()
                        owner.viewModel.refreshSearchState()
                    }

                    is RequiredInformation -> {
                        // Play Store popup to confirm the module install
                        try {
                            // The install manager value is cast at runtime. A wrong type, or any
                            // exception from the confirmation call, lands in the catch and is
                            // shown as a message instead of leaving emit. The dialog result is
                            // tied to owner.requestCode.
                            val splitInstallManager =
                                (AppScopes.installManager.value as com.google.android.play.core.splitinstall.SplitInstallManager)
                            splitInstallManager.startConfirmationDialogForResult(
                                fulltextState.state,
                                owner,
                                owner.requestCode
                            )
                        } catch (e: Exception) {
                            owner.viewModel.showMessage(ErrorUtils.toMessage(e))
                        }
                    }

                    is DownloadProgressState -> {
                        // Only the rotation and text change here. The spinner icon and its style
                        // are set in the FULLTEXT_LOADING branch.
                        owner.circularProgressDrawable.setProgressRotation(fulltextState.progress)
                        owner.filterFulltext.setText(owner.getString(R.string.fulltext_search_chip_by_fulltext_index_loading))
                    }

                    is InstallProgressState -> {
                        // This uses the same drawable as the download phase, so only its rotation
                        // and the label change, now to the installing text.
                        owner.circularProgressDrawable.setProgressRotation(fulltextState.progress)
                        owner.filterFulltext.setText(owner.getString(R.string.fulltext_search_chip_by_fulltext_installing_index))
                    }

                    is InstallPendingState -> {
                        // Removing the icon detaches the spinner drawable from the chip, but the
                        // drawable's animation is not stopped here.
                        owner.filterFulltext.setCheckable(false)
                        owner.filterFulltext.setChipIcon(null)
                        owner.filterFulltext.setChipIconVisible(false)
                        ClickUtils.setSafeClick(
                            owner.filterFulltext,
                            ChipClickListener(
                                owner,
                                2
                            )
                        )
                    }

                    is FulltextChipState.FULLTEXT_LOADING -> {
                        // This is logged on every FULLTEXT_LOADING emission, before the chip is
                        // made uncheckable.
                        TrackerUtils.fulltextChipStartDownload()
                        owner.filterFulltext.setCheckable(false)
                        // Red spinner shown as the chip icon while the index downloads
                        owner.circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT)
                        // SRC_ATOP tints the spinner's drawn pixels red.
                        owner.circularProgressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP)
                        // setStyle(DEFAULT) sets its own stroke width and center radius, so it
                        // must run before these explicit 5 and 30 values, or it would overwrite
                        // them.
                        owner.circularProgressDrawable.setStrokeWidth(5.0f)
                        owner.circularProgressDrawable.setCenterRadius(30.0f)
                        owner.filterFulltext.setChipIcon(owner.circularProgressDrawable)
                        owner.filterFulltext.setChipIconVisible(true)
                        owner.filterFulltext.setText(owner.getString(R.string.fulltext_search_chip_by_fulltext_index_loading))
                        // The guard keeps repeated FULLTEXT_LOADING emissions from restarting an
                        // animation that is already running.
                        if (!owner.circularProgressDrawable.isRunning) {
                            owner.circularProgressDrawable.start()
                        }
                    }

                    is FulltextChipState.NONE -> {}

                    else -> {}
                }
                // This runs after both whens for every state, so bar visibility follows
                // state.hidden even for FulltextChipState.NONE.
                val visible = if (state.hidden) View.GONE else View.VISIBLE
                // GONE, rather than INVISIBLE, means the hidden bar takes no layout space.
                owner.horizontalScrollViewFiltersBar.visibility = visible

                // Hint views are shown only while the filters bar is hidden (API 23+)
                val config = AppAccess.app().manager
                // The hint views may be null, hence the safe calls. For example, on API 23+ with
                // hidden true and a non-empty fulltextIndexName, searchHintView is shown; an empty
                // name keeps it GONE.
                owner.searchHintView?.visibility =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state.hidden && config.fulltextIndexName.value().isNotEmpty()) View.VISIBLE else View.GONE
                // The fallback hint also needs config.fulltextEnabled and a non-empty fallback
                // name. Both hints can be visible at the same time.
                owner.fallbackHintView?.visibility =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && state.hidden && config.fulltextEnabled && config.fulltextFallbackName.value().isNotEmpty()) View.VISIBLE else View.GONE
            }
            else -> {
                // Query mode restarts loader 0 on every emission, with no SearchFilterHolder check
                // and without updating viewModel.filterHolder. A later mode 0 emission still
                // compares against the older holder.
                val query = value as String
                val args = owner.viewModel.buildSearchArgs(query)
                owner.supportLoaderManager.restartLoader(
                    0,
                    args,
                    owner
                )
            }
        }
    }
}
