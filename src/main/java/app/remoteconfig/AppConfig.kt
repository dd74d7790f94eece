package app.remoteconfig

/** The app's configuration: defaults, then the values that remote config loads over them. */
class AppConfig
