package host

import host.links.LinksServer
import host.services.QaService
import host.services.ImageRecognitionService
import host.services.SignInService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: starts the app in its Robolectric host and prints the screen that
 * shows once it settles, with the links server's stand-in on this machine. Not part of the test
 * run (excluded in the pom; run by name); -Dlog=1 prints the app's log too.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        if (System.getProperty("log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        val links = LinksServer(8765, File("src/main/assets")).start()
        SignInService.register(links, RuntimeEnvironment.getApplication())
        QaService.register(links, RuntimeEnvironment.getApplication())
        ImageRecognitionService.register(links, RuntimeEnvironment.getApplication())
        try {
            println(AppHost().launch().screen())
        } finally {
            links.stop()
        }
    }
}
