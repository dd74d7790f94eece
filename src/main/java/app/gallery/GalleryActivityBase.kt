/*
 * Shows a swipeable pager of one item's images, read from the image content provider. onCreate
 * needs shared static data loaded and an "item_id" extra, and finishes the activity otherwise.
 * Each cursor row becomes an ImageInfo, and the list goes to a GalleryPagerAdapter set on the
 * ViewPager. The toolbar's up arrow closes the screen.
 */
package app.gallery

import android.content.ContentUris
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.provider.ImageContract
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.data.models.ImageInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.soft24hours.dictionaries.dictionary6.R

abstract class GalleryActivityBase : AppCompatActivity() {

    var adapter: GalleryPagerAdapter? = null

    /**
     * Final so subclasses keep the locale-wrapped context and the SplitCompat install, which lets
     * this activity reach resources from installed split modules.
     */
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Loading before super.onCreate lets the isLoaded check below decide whether to build the
        // screen at all.
        StaticData.load(this, false)
        super.onCreate(savedInstanceState)
        if (StaticData.isLoaded) {

            setContentView(R.layout.galleryscreen_activity)
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            val extras = intent.extras;

            if (extras == null) {
                finish()
            } else {
                if (extras.containsKey("item_id")) {
                    val itemId = extras.getInt("item_id");
                    adapter = GalleryPagerAdapter(supportFragmentManager);
                    val images = java.util.ArrayList<ImageInfo>();
                    // row ids of the item's images are shifted by a fixed offset
                    val uri = ContentUris.withAppendedId(ImageContract.CONTENT_URI, (itemId + 77891174).toLong());
                    // A null cursor skips this block, so the adapter still gets a list, but an
                    // empty one.
                    baseContext.contentResolver.query(uri, null, null, null, null)?.use {
                        if (it.moveToFirst()) {
                            do {
                                val info = ImageInfo()
                                info.url = it.getString(it.getColumnIndex("urlSmall"))
                                info.source = it.getString(it.getColumnIndex("urlFull"))
                                info.description = it.getString(it.getColumnIndex("urlDescription"))
                                // without bundled asset images, load them from the remote bucket
                                if (!StaticData.module_assets) {
                                    // Only the small URL's asset prefix is rewritten; source and
                                    // description keep their stored values.
                                    info.url = info.url.replace(
                                        "file:///android_asset/m",
                                        "https://images.example/buckets240"
                                    )
                                }
                                images.add(info)
                            } while (it.moveToNext())
                        }
                    }
                    adapter?.images = images;
                    findViewById<ViewPager>(R.id.container)?.adapter = adapter
                } else {
                    finish()
                }
            }

        } else {
            finish()
        }

    }

    /**
     * Inflates no menu, so the toolbar keeps only the up arrow enabled in onCreate.
     */
    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        if (id == android.R.id.home) {
            // Finishing after the transition lets any shared-element return animation play before
            // the activity closes.
            supportFinishAfterTransition()
            return true
        }

        return super.onOptionsItemSelected(item)

    }

}
