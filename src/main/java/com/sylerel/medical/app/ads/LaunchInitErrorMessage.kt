/*
 * Supplies a fixed message about an ads manager init error.
 */
package com.sylerel.medical.app.ads

@Suppress("FunctionName")
internal object LaunchInitErrorMessage : () -> String {
    override fun invoke(): String {
        return "init adsManager error"
    }

}
