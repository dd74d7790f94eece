package com.sylerel.medical.app.events

/** Asks the main screen to show the clear-history dialog. */
class EventShowDialogClearHistory
