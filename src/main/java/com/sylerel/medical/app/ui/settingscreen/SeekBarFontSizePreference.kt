package com.sylerel.medical.app.ui.settingscreen

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.soft24hours.dictionaries.dictionary6.R

/**
 * The article font size as a seek bar from MIN_SIZE to MAX_SIZE, stored as an int under the
 * preference's key. The number beside the bar shows the size being chosen.
 */
class SeekBarFontSizePreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    companion object {
        /** The article WebView's own default font size. */
        @JvmField
        val defaultValue = 16

        const val MIN_SIZE = 10
        const val MAX_SIZE = 32
    }

    var value = defaultValue
        private set

    init {
        layoutResource = R.layout.preference_seekbar_font_size
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any = a.getInt(index, defaultValue)

    override fun onSetInitialValue(defaultValue: Any?) {
        value = getPersistedInt(defaultValue as? Int ?: Companion.defaultValue)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val seekBar = holder.findViewById(R.id.font_size_seekbar) as SeekBar
        val valueText = holder.findViewById(R.id.font_size_value) as TextView
        // The listener goes first so that setting the range and position below does not store.
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.max = MAX_SIZE - MIN_SIZE
        seekBar.progress = value - MIN_SIZE
        valueText.text = value.toString()
        seekBar.setOnSeekBarChangeListener(FontSizeChangeListener(this, valueText))
    }

    /** Stores a size the user chose, if the preference's change listener accepts it. */
    fun setFontSize(size: Int) {
        if (size == value || !callChangeListener(size)) return
        value = size
        persistInt(size)
    }

    private class FontSizeChangeListener(
        val preference: SeekBarFontSizePreference,
        val valueText: TextView
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) return
            val size = MIN_SIZE + progress
            valueText.text = size.toString()
            preference.setFontSize(size)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
