package callbacks

/** Told about a link opened by browser.ActivityContext; the base does nothing. */
open class ActionCallback
