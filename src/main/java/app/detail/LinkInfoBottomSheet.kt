/*
 * Shows a bottom sheet that previews a link. It inflates a themed layout, starts loading link
 * details into a LinkPreviewViewModel, and re-renders through PreviewSetupAction whenever the
 * model's linkInfo changes. The url and nameArticleFrom fields are set before the sheet is shown.
 * When url is null, the sheet does not load again and instead restores both fields from the
 * model's last state. Button taps are routed back into onButtonClick, which reads the current
 * state from the model. On dismissal, the host reached through the listener is asked to resume its
 * preview.
 */
package app.detail

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import links.AboutLinks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LinkInfoBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set by the launcher; on dismiss, it is used to reach the host and resume its preview.
     */
    var listener: PreviewDismissListener? = null
    var url: String? = null
    var nameArticleFrom: String? = null

    private lateinit var model: LinkPreviewViewModel
    /**
     * These views are bound in onCreateView and then written by PreviewSetupAction; being
     * lateinit, reading them before onCreateView throws.
     */
    lateinit var imgPreview: ImageView
    lateinit var textDefinition: TextView
    lateinit var buttonOpen: Button
    lateinit var buttonAddFavorite: Button

    /**
     * Handles both buttons and does nothing until link info has loaded. Open logs the event, using
     * empty strings for a missing name or url, then posts an EventClickUrl carrying the link type
     * and external URL. Add-favorite runs AddFavoriteAction on the Default dispatcher within the
     * fragment's lifecycle scope, so it is cancelled if the fragment is destroyed.
     */
    fun onButtonClick(view: View?) {
        if (view == null) return
        val state = model.linkInfo.value
        val info = state!!.linkInfo

        if (info == null) return

        when (view.id) {
            R.id.buttonOpen -> {
                val code = info.type.code
                val nameFrom = nameArticleFrom ?: ""
                val linkUrl = url ?: ""

                TrackerUtils.previewLinkOpen(code, nameFrom, linkUrl)

                AboutLinks.getInstance().post(EventClickUrl(info.type, info.externalUrl))
            }
            R.id.buttonAddFavorite -> {
                lifecycleScope.launch(Dispatchers.Default) {
                    val action = AddFavoriteAction(this@LinkInfoBottomSheet, info)
                    action()
                }
            }
        }
    }

    override fun getTheme(): Int = R.style.FullWidthBottomSheetDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A show listener is attached only in landscape; in portrait the default dialog is
        // returned unchanged.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
            dialog.setOnShowListener(BottomSheetExpander())
            return dialog
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activityContext: Context? = activity
        // Theme 0 uses no suffix and any other value appends "_Dark". The resulting style is
        // applied through a cloned inflater, so only this sheet's views take it.
        val themeSuffix = if (StaticData.theme == 0) "" else "_Dark"
        val themeName = StaticData.getThemeResId(StaticData.themeColor, themeSuffix, false)

        val contextWithTheme = ContextThemeWrapper(activityContext, themeName)
        val themedInflater = inflater.cloneInContext(contextWithTheme)

        val view = themedInflater.inflate(R.layout.modal_bottom_sheet_link_info, container, false)

        imgPreview = view.findViewById(R.id.imgPreview)
        textDefinition = view.findViewById(R.id.textDefinition)
        buttonOpen = view.findViewById(R.id.buttonOpen)
        buttonAddFavorite = view.findViewById(R.id.buttonAddFavorite)

        // The view model is scoped to this fragment, so its state outlives view recreation and
        // configuration changes.
        model = ViewModelProvider(this).get(LinkPreviewViewModel::class.java)
        val currentUrl: String? = url
        // A url means a fresh launch: loading runs on the IO dispatcher in the view model's scope,
        // so it keeps going while the fragment is recreated. Without a url, the fields are
        // refilled from the last state the model holds.
        if (currentUrl != null) {
            val nameFrom = nameArticleFrom ?: ""
            model.viewModelScope.launch(Dispatchers.IO) {
                LinkInfoLoader(currentUrl, model, nameFrom).load()
            }
        } else {
            url = model.linkInfo.value?.url
            nameArticleFrom = model.linkInfo.value?.nameArticleFrom
        }

        // Each emitted state is applied in a new coroutine on the fragment's lifecycle scope;
        // PreviewSetupAction itself switches to the main dispatcher for view updates.
        model.linkInfo.observe(viewLifecycleOwner, ObserverAdapter { linkInfo ->
            lifecycleScope.launch { PreviewSetupAction(this@LinkInfoBottomSheet, linkInfo as PreviewLinkState?)() }
        })

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener drops this fragment's reference to the host once it is destroyed.
        listener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // If no listener is set, or the host has no resumer, nothing happens.
        val host = listener?.host
        host?.previewResumer?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This clears the container's background behind the inflated layout and makes dismissals
        // animate.
        val parent = view.parent as View
        parent.setBackgroundColor(Color.TRANSPARENT)
        val dialog = (requireDialog() as BottomSheetDialog)
        dialog.dismissWithAnimation = true
    }
}
