package app.analytics.params

/** The injector type that the application component implements; nothing is injected into the app. */
interface ApplicationInjector
