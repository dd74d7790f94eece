package app.analytics.params

import app.remoteconfig.AppConfig

/** Creates the app's configuration for MyApplication.manager. */
class AppConfigFactory : () -> AppConfig {
    override fun invoke(): AppConfig = AppConfig()

    companion object {
        @JvmField
        val INSTANCE = AppConfigFactory()
    }
}
