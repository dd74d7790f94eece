/*
 * Tests TokenManager against a local sign-in service on port 8765. The same server has a /probe
 * context that answers 200 only for an Authorization header the sign-in service accepts and 401
 * otherwise. Before each test the app is brought up, the dictionary database is unpacked and
 * opened, and the request log is cleared, so each test sees only its own sign-in calls. The server
 * is stopped after each test.
 */
package auth

import app.fulltext.DictionaryDatabase
import com.soft24hours.dictionaries.dictionary6.R
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.ui.features.common.AuthenticationException
import host.AppHost
import host.links.LinksServer
import host.services.SignInService
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LinksServer

    @Before
    fun start() {
        // Builds AppHost only for its side effects; the instance is not kept.
        AppHost()
        DictionaryDatabase.getInstance(app).run { unzipMainDatabase(app); open() }
        server = SignInService.register(LinksServer(8765, File("src/main/assets")), app)
            // Another service of the server: it answers 200 to a request the sign-in authorizes.
            .context("/probe") { it.sendResponseHeaders(if (SignInService.authorized(it)) 200 else 401, -1); it.close() }
            .start()
        SignInService.requests.clear()
    }

    @After
    fun stop() = server.stop()

    /**
     * Sends a GET to /probe with the given header and returns only the status code.
     */
    private fun probe(authorization: String): Int =
        (URL("http://127.0.0.1:8765/probe").openConnection() as HttpURLConnection)
            .apply { setRequestProperty("Authorization", authorization) }.responseCode

    @Test
    fun signsInReusesTheTokenAndRefreshesItWhenTheServerExpiresIt() = runBlocking {
        // Built as the app's services build it: the base URL is the services' from the app's config.
        val manager = TokenManager(MyApplication.instance!!.manager.qaWithCitationsServiceParams.baseUrl(), Dispatchers.IO)

        // false asks for an authorization without forcing a refresh. A second call returns the
        // same string, and the server sees a single authenticate request.
        val first = manager.getAuthorization(false)
        assertEquals(200, probe(first))
        assertEquals(first, manager.getAuthorization(false))
        assertEquals(listOf("auth/authenticate"), SignInService.requests)

        // Once the tokens expire the old header gets 401, and passing true then brings a new,
        // accepted value by way of auth/refresh.
        SignInService.expireAccessTokens()
        assertEquals(401, probe(first))
        val refreshed = manager.getAuthorization(true)
        assertNotEquals(first, refreshed)
        assertEquals(200, probe(refreshed))
        assertEquals("auth/refresh", SignInService.requests.last())

        // A refused refresh token falls back to a full authentication.
        SignInService.requests.clear()
        // forgetRefresh makes the server refuse the refresh token, so the manager follows the
        // refresh with authenticate and the log shows both, in that order.
        SignInService.expireAccessTokens(forgetRefresh = true)
        assertEquals(200, probe(manager.getAuthorization(true)))
        assertEquals(listOf("auth/refresh", "auth/authenticate"), SignInService.requests)
    }

    @Test
    fun withoutABaseUrlTheServiceIsUnavailable() = runBlocking {
        try {
            // An empty base URL fails with AuthenticationException carrying the
            // service-unavailable string.
            TokenManager("", Dispatchers.IO).getAuthorization(false)
            fail("no exception")
        } catch (e: AuthenticationException) {
            assertEquals(app.getString(R.string.search_by_image_v2_service_unavailable_message), e.message)
        }
    }
}
