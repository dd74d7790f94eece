/*
 * Message suppliers for logging, each building its text only when it is invoked.
 */
package app.splash

// Log message suppliers
val INSTALL_LOG: () -> String = { "manager.startInstall(request)" }
val UNZIP_LOG: () -> String = { "unable start UnzipAndCopyDatabaseService.startUnzip" }
