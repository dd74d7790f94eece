package com.sylerel.medical.app.events

/** Posted when the rewarded video for full-text search was watched. */
class EventFulltextRewardedSuccess
