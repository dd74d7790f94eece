package app.livedata

/** A source's slot in a zip; the same thing as PendingValue. */
typealias ZipSource = PendingValue
