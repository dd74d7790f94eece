/*
 * A UI event that carries one error message string.
 */
package app.itemslist

data class DownloadFeatureError(val message: String) : UiEvent()
