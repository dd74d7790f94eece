package detail

/** The link's info under the name the data layer uses. */
typealias LinkInfo = app.detail.LinkInfo
