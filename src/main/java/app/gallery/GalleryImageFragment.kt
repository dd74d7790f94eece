/*
 * Builds one gallery page from an ImageInfo passed in the fragment arguments under "image_info":
 * the description is rendered as HTML above a zoomable image, with the source text below.
 */
package app.gallery

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.sylerel.medical.app.data.models.ImageInfo
import com.ortiz.touch.TouchImageView
import com.soft24hours.dictionaries.dictionary6.R

class GalleryImageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.galleryscreen_fragment, container, false)

        val imgDisplay = view.findViewById<TouchImageView>(R.id.imgDisplay)
        val topText = view.findViewById<TextView>(R.id.gallery_description_text)
        val bottomText = view.findViewById<TextView>(R.id.gallery_source)

        val args = arguments

        // Without arguments the page stays blank; with them, a missing "image_info" throws through
        // the !!.
        if (args != null) {

            val imageInfo: ImageInfo = args.getParcelable("image_info")!!

            topText.text = Html.fromHtml(imageInfo.description)
            bottomText.text = imageInfo.source

            // Glide binds the load to this fragment's lifecycle, shows the placeholder while
            // loading, and scales the image down to fit without cropping.
            Glide.with(this)
                .load(imageInfo.url)
                .placeholder(R.drawable.ic_image_not_found)
                .centerInside()
                .into(imgDisplay)

        }

        return view

    }

}
