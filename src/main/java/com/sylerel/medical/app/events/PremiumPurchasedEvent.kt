package com.sylerel.medical.app.events

/** Posted on the app's event bus when premium is granted where it was not before. */
class PremiumPurchasedEvent
