/*
 * Holds shared formatters built once, with the locale that is current when the object is first
 * used; formatDate gives a medium-style date, or "-" for null.
 */
package app.qa.model

import com.sylerel.medical.app.ui.common.LocaleHelper
import java.text.DateFormat
import java.util.Date

object DateFormatter {
    val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleHelper.getCurrentLocale())
    val dateTimeFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleHelper.getCurrentLocale())

    fun formatDate(date: Date?): String {
        return if (date != null) {
            dateFormat.format(date)
        } else {
            "-"
        }
    }
}
