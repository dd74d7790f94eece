package com.sylerel.medical.app.dialog

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sylerel.medical.app.ui.common.ViewPagerWithDots

/** Colours the dot of the selected page. */
class DotsPageChangeCallback(private val pager: ViewPagerWithDots) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        colorDots(pager, position)
    }
}

/** Makes one dot per page whenever the pages change. */
class DotsAdapterDataObserver(private val pager: ViewPagerWithDots) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        val layout = pager.getDotsLayout()
        layout.removeAllViews()
        val count = pager.getViewPager().adapter?.itemCount ?: 0
        val dots = arrayOfNulls<ImageView>(count)
        for (i in 0 until count) {
            dots[i] = ImageView(layout.context).apply {
                setImageDrawable(GradientDrawable().apply { shape = GradientDrawable.OVAL })
                layoutParams = LinearLayout.LayoutParams(pager.getDotSize(), pager.getDotSize()).apply {
                    marginStart = pager.getDotSpacing() / 2
                    marginEnd = pager.getDotSpacing() / 2
                }
            }
            layout.addView(dots[i])
        }
        pager.setDotViews(dots)
        colorDots(pager, pager.getCurrentItem())
    }
}

private fun colorDots(pager: ViewPagerWithDots, selected: Int) {
    pager.getDotViews().forEachIndexed { i, dot ->
        (dot.drawable as GradientDrawable).setColor(
            if (i == selected) pager.getSelectedDotColor() else pager.getUnselectedDotColor()
        )
    }
}
