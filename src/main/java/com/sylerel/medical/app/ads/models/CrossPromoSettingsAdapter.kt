/*
 * Converts CrossPromoSettings to and from JSON one field at a time so colors can be kept as
 * readable strings. write emits all five fields in a fixed order. read fills a fresh settings
 * object from whichever names it finds, in any order.
 */
package com.sylerel.medical.app.ads.models

import android.graphics.Color
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Gson adapter of CrossPromoSettings: the colors are read either as numbers or as color strings
 * ("#RRGGBB", "#AARRGGBB" or a color name) and written as "#AARRGGBB". A field missing from the
 * JSON keeps its default; unknown fields are skipped.
 */
class CrossPromoSettingsAdapter : TypeAdapter<CrossPromoSettings>() {

    /**
     * A null settings object is written as JSON null, which read turns back into null.
     */
    override fun write(out: JsonWriter, value: CrossPromoSettings?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.beginObject()
        out.name("showTimeout").value(value.showTimeout)
        out.name("backgroundColor").value(colorString(value.backgroundColor))
        out.name("textColor").value(colorString(value.textColor))
        out.name("showLinksInDetailView").value(value.showLinksInDetailView)
        // The interval is written as a long and read back with nextInt.
        out.name("crossPromoBannerInterval").value(value.crossPromoBannerInterval.toLong())
        out.endObject()
    }

    override fun read(reader: JsonReader): CrossPromoSettings? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val settings = CrossPromoSettings()
        reader.beginObject()
        while (reader.hasNext()) {
            // skipValue consumes a whole value, including nested objects and arrays, which keeps
            // the reader aligned on the next name.
            when (reader.nextName()) {
                "showTimeout" -> settings.showTimeout = reader.nextLong()
                "backgroundColor" -> settings.backgroundColor = readColor(reader)
                "textColor" -> settings.textColor = readColor(reader)
                "showLinksInDetailView" -> settings.showLinksInDetailView = reader.nextBoolean()
                "crossPromoBannerInterval" -> settings.crossPromoBannerInterval = reader.nextInt()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return settings
    }

    private fun readColor(reader: JsonReader): Int =
        if (reader.peek() == JsonToken.NUMBER) {
            // A number is read as a long and keeps its low 32 bits. For example, 4278190080
            // becomes -16777216, the same ARGB int.
            reader.nextLong().toInt()
        } else {
            val text = reader.nextString()
            try {
                Color.parseColor(text)
            } catch (e: IllegalArgumentException) {
                // A bad color string is rethrown as JsonParseException, so Gson reports it as
                // malformed JSON.
                throw JsonParseException("Bad color '$text'", e)
            }
        }

    /**
     * %08X prints an Int's two's-complement bits, so -16777216 becomes "#FF000000". parseColor
     * reads that string back to the same value.
     */
    private fun colorString(color: Int) = String.format("#%08X", color)
}
