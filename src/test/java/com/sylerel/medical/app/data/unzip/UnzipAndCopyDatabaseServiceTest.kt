/*
 * Runs the database unpacking service on the sample archive and checks the final STATUS broadcast
 * it sends. runAndCatchStatus registers a receiver, starts the service by hand and spins the main
 * looper for up to 20 seconds until a status other than 1 arrives, then destroys the service. One
 * test expects progress 100 and both databases installed. The other feeds a truncated base archive
 * and expects an error status with the unpack message, leaving the base still needing install.
 */
package com.sylerel.medical.app.data.unzip

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Looper
import app.fulltext.DictionaryDatabase
import com.soft24hours.dictionaries.dictionary6.R
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class UnzipAndCopyDatabaseServiceTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val start = Intent(app, UnzipAndCopyDatabaseService::class.java)
        .setAction("com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP")
        .putExtra("withFulltextSearch", true)

    @Test
    fun unpacksTheSampleAndReportsDone() {
        val service = Robolectric.buildService(UnzipAndCopyDatabaseService::class.java, start).create().get()
        val status = runAndCatchStatus(service)
        // The receiver skips status 1, so this is the last other status; a full unpack reports 2.
        assertEquals(2, status.getIntExtra("process_status", 0))
        assertEquals(100, status.getIntExtra("progress", 0))
        val db = DictionaryDatabase.getInstance(app)
        assertTrue(!db.needInstallOrUpgradeBase() && !db.needInstallOrUpgradeFts())
        db.getFavorites(false).use { assertEquals(12, it.count) }
    }

    @Test
    fun damagedArchiveIsReportedAsError() {
        // The service sees its raw resources through a context whose archive is cut in half.
        val resources = app.resources
        val damaged = object : Resources(resources.assets, resources.displayMetrics, resources.configuration) {
            override fun openRawResource(id: Int): InputStream {
                val bytes = resources.openRawResource(id).use { it.readBytes() }
                // Only the base archive is cut to its first half, so unpacking fails partway while
                // other raw resources read whole.
                return if (id == R.raw.base_db) bytes.copyOf(bytes.size / 2).inputStream() else bytes.inputStream()
            }
        }
        val service = UnzipAndCopyDatabaseService()
        // The service is attached to the wrapping context by hand, rather than built by
        // Robolectric, so it sees the damaged resources from onCreate on.
        ReflectionHelpers.callInstanceMethod<Any>(service, "attachBaseContext",
            ClassParameter.from(Context::class.java, object : ContextWrapper(app) {
                override fun getResources() = damaged
            }))
        service.onCreate()
        val status = runAndCatchStatus(service)
        assertEquals(3, status.getIntExtra("process_status", 0))
        assertEquals(app.getString(R.string.err_unpack_db), status.getStringExtra("message"))
        assertTrue(DictionaryDatabase.getInstance(app).needInstallOrUpgradeBase())
    }

    /** Starts the service as the system does and waits for its final STATUS broadcast. */
    private fun runAndCatchStatus(service: UnzipAndCopyDatabaseService): Intent {
        var last: Intent? = null
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Overwrites last each time, so the latest status other than 1 is the one
                // returned.
                if (intent.getIntExtra("process_status", 0) != 1) last = intent
            }
        }
        app.registerReceiver(receiver, IntentFilter("com.sylerel.medical.app.data.unzip.action.STATUS"),
            Context.RECEIVER_NOT_EXPORTED)
        // The service is started by calling onStartCommand directly with the same start intent.
        service.onStartCommand(start, 0, 1)
        val deadline = System.currentTimeMillis() + 20_000
        while (last == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Destroyed whether or not a status came, before the missing-status error is thrown.
        service.onDestroy()
        return last ?: throw AssertionError("no STATUS broadcast")
    }
}
