/*
 * Supplies one fragment per entry of images to a view pager. Only the current page's fragment is
 * resumed. Assigning images does not notify the pager by itself.
 */
package app.gallery

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.sylerel.medical.app.data.models.ImageInfo

/** One GalleryImageFragment a page, with its image as argument "image_info". */
class GalleryPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var images: List<ImageInfo> = emptyList()

    override fun getCount(): Int = images.size

    /**
     * A new fragment is built on each call. It reads its image from the "image_info" argument, and
     * position must lie within images.
     */
    override fun getItem(position: Int): Fragment = GalleryImageFragment().apply {
        arguments = Bundle().apply { putParcelable("image_info", images[position]) }
    }
}
