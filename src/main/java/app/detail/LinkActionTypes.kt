package app.detail

/** The link type enum under the names the code uses for it. */
typealias MediaType = com.sylerel.medical.app.detail.LinkActionType
typealias MediaCategory = com.sylerel.medical.app.detail.LinkActionType
typealias ActionType = com.sylerel.medical.app.detail.LinkActionType

/** The preview sheet's state under the name the sheet's model uses. */
typealias DetailUiState = PreviewLinkState

/** The host of the preview sheet: the article screen. */
typealias PreviewHost = DetailActivity2

/** The article fragment under the name the screen's lambdas use. */
typealias DetailScreen = DetailFragment2
