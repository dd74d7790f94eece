package com.sylerel.medical.app.styles

import com.soft24hours.dictionaries.dictionary6.R

/** The app's custom view attributes. */
object Styleables {
    /** ViewPagerWithDots: dotSize, dotSpacing, selectedDotColor, unselectedDotColor, in this order. */
    val VIEW_PAGER_WITH_DOTS: IntArray = R.styleable.ViewPagerWithDots
}
