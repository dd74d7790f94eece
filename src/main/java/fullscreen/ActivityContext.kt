package fullscreen

/** The same link opener under its other package name. */
typealias ActivityContext = browser.ActivityContext
