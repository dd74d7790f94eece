/*
 * Composite view that pairs a ViewPager2 with a row of dot indicators. Init reads the dot size,
 * spacing and two colours from XML attributes or resource defaults, inflates its child layout and
 * registers a DotsPageChangeCallback. setAdapter attaches the adapter along with a
 * DotsAdapterDataObserver. Both helpers receive this view: its getters expose the pager, the dots
 * layout, the dot metrics and the colours, and setDotViews/getDotViews hold the array of dot
 * images.
 */
package com.sylerel.medical.app.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sylerel.medical.app.dialog.DotsAdapterDataObserver
import com.sylerel.medical.app.dialog.DotsPageChangeCallback
import com.sylerel.medical.app.styles.Styleables
import com.soft24hours.dictionaries.dictionary6.R

class ViewPagerWithDots @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    private val viewPager: ViewPager2
    private val dotsLayout: LinearLayout
    /**
     * lateinit: reading it through getDotViews before setDotViews has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dotViews: Array<ImageView>

    private val dotSize: Int
    private val dotSpacing: Int
    private val selectedDotColor: Int
    private val unselectedDotColor: Int

    init {
        // Load custom attributes
        val typedArray = context.obtainStyledAttributes(attrs, Styleables.VIEW_PAGER_WITH_DOTS, 0, 0)
        try {
            // Each attribute falls back to a resource default when the XML omits it.
            dotSize = typedArray.getDimensionPixelSize(R.styleable.ViewPagerWithDots_dotSize,
                context.resources.getDimensionPixelSize(R.dimen.default_dot_size)
            )
            dotSpacing = typedArray.getDimensionPixelSize(R.styleable.ViewPagerWithDots_dotSpacing,
                context.resources.getDimensionPixelSize(R.dimen.default_dot_spacing)
            )
            selectedDotColor = typedArray.getColor(R.styleable.ViewPagerWithDots_selectedDotColor,
                ContextCompat.getColor(context, R.color.default_selected_dot_color))
            unselectedDotColor = typedArray.getColor(R.styleable.ViewPagerWithDots_unselectedDotColor,
                ContextCompat.getColor(context, R.color.default_unselected_dot_color))
        } finally {
            // Recycled in finally, so the TypedArray goes back to the pool even if a lookup
            // throws.
            typedArray.recycle()
        }

        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.view_pager_with_dots, this, true)
        // The layout is inflated with attachToRoot true, so these lookups find the children inside
        // this view. The page callback below is registered once, before any adapter exists.
        viewPager = findViewById(R.id.viewPager)
        dotsLayout = findViewById(R.id.dotsLayout)

        // Set up ViewPager listener
        viewPager.registerOnPageChangeCallback(DotsPageChangeCallback(this))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        // The observer goes onto whichever adapter was just set. Calling setAdapter again
        // registers a new observer on the new adapter and leaves the old one in place.
        viewPager.setAdapter(adapter)
        // Update dots when the adapter changes
        viewPager.adapter?.registerAdapterDataObserver(DotsAdapterDataObserver(this))
    }

    fun getViewPager(): ViewPager2 {
        return viewPager
    }

    fun getDotsLayout(): LinearLayout {
        return dotsLayout
    }

    fun getDotSize(): Int {
        return dotSize
    }

    fun getDotSpacing(): Int {
        return dotSpacing
    }

    fun getSelectedDotColor(): Int {
        return selectedDotColor
    }

    fun getUnselectedDotColor(): Int {
        return unselectedDotColor
    }

    fun getCurrentItem(): Int {
        return viewPager.currentItem
    }

    /**
     * Always smooth-scrolls, and ViewPager2 reports the change to the registered page-change
     * callback.
     */
    fun setCurrentItem(item: Int) {
        viewPager.setCurrentItem(item, true)
    }

    fun getDotViews(): Array<ImageView> {
        return dotViews
    }

    fun setDotViews(views: Array<ImageView?>) {
        dotViews = views as Array<ImageView>
    }
}
