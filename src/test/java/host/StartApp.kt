package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: starts the app in its Robolectric host and prints the screen that
 * shows once it settles. Not part of the test run (excluded in the pom; run by name).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println(AppHost().launch().screen())
    }
}
