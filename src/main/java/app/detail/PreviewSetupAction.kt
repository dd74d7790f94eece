/*
 * Applies one preview state to a LinkInfoBottomSheet. It wires both buttons to the sheet's
 * onButtonClick, then, on the main thread, sets the open button's label from the link type, logs
 * the show event, loads the main image and fills the definition text. It is created and invoked
 * once per state the sheet's model emits, so the listeners are reattached on every emission. When
 * the state or its link info is null, only an empty-link event is logged and the views keep their
 * previous content.
 */
package app.detail

import android.graphics.drawable.PictureDrawable
import android.view.View
import com.bumptech.glide.Glide
import com.sylerel.medical.app.detail.LinkActionType
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R
import images.PictureLoadListener
import app.support.ClickUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreviewSetupAction(
    private val sheet: LinkInfoBottomSheet,
    private val state: PreviewLinkState?,
) {
    suspend operator fun invoke() {
        // Attach button click handler
        ClickUtils.setClickListener(sheet.buttonOpen) { clickView: View ->
            sheet.onButtonClick(clickView)
        }

        // Attach click handler to favorite button
        ClickUtils.setDebouncedClickListener(sheet.buttonAddFavorite, 5000) { clickView: View ->
            sheet.onButtonClick(clickView)
        }

        // Switch to Main thread to update UI
        withContext(Dispatchers.Main.immediate) {
            val info = state?.linkInfo
            val abstractText: CharSequence?

            if (info == null) {
                val link = sheet.url
                if (link != null) {
                    TrackerUtils.previewLinkShowEmptyLink(link)
                }
                return@withContext
            } else {
                // Only the two in-detail types get specific labels; every other type shows the
                // generic open text.
                when (info.type) {
                    LinkActionType.ApplicationInDetail -> {
                        sheet.buttonOpen.setText(R.string.open_in_external_app)
                    }
                    LinkActionType.WebViewInDetail -> {
                        sheet.buttonOpen.setText(R.string.open_in_webview)
                    }
                    else -> {
                        sheet.buttonOpen.setText(R.string.open)
                    }
                }

                TrackerUtils.previewLinkShow(info.type.code, info.link)

                val mainImage: String = info.mainImage
                // The suffix check is case-sensitive. "pic.svg" is decoded as a PictureDrawable
                // with PictureLoadListener, while "pic.SVG" or "pic.png" goes through the bitmap
                // path. Both paths show the not-found drawable while loading and on error.
                if (mainImage.endsWith(".svg")) {
                    Glide.with(sheet)
                        .`as`(PictureDrawable::class.java)
                        .listener(PictureLoadListener())
                        .placeholder(R.drawable.ic_image_not_found)
                        .error(R.drawable.ic_image_not_found)
                        .load(mainImage)
                        .centerInside()
                        .into(sheet.imgPreview)
                } else {
                    Glide.with(sheet)
                        .asBitmap()
                        .placeholder(R.drawable.ic_image_not_found)
                        .error(R.drawable.ic_image_not_found)
                        .load(mainImage)
                        .centerInside()
                        .into(sheet.imgPreview)
                }
                abstractText = info.`abstract`

                sheet.textDefinition.text = abstractText
                return@withContext
            }
        }
    }
}
