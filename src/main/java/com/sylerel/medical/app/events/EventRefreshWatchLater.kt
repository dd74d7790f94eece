package com.sylerel.medical.app.events

/** Tells the main screen that the watch-later list changed. */
class EventRefreshWatchLater
