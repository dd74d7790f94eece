/*
 * Acts as a zero-argument factory in which the selector picks the value built from input: a
 * context component, an ad-type breadcrumb, a regulator value, an audience bucket, a storage
 * coroutine scope, the starting session state, or a GeneralParams snapshot. Each branch casts
 * input to the type it expects, so a selector paired with the wrong input throws
 * ClassCastException. The bucket and session branches read preferences and, when nothing is stored
 * yet, write defaults back, so the first call on a fresh install also persists state.
 */
package app.analytics.params

import android.content.Context
import android.os.SystemClock
import com.appodeal.ads.Appodeal
import com.appodeal.ads.L2_2
import com.appodeal.ads.analytics.models.GeneralParams
import com.appodeal.ads.ext.asList
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.g0_2
import com.appodeal.ads.modules.common.internal.adtype.AdType
import com.appodeal.ads.storage.B_2
import com.appodeal.ads.storage.b
import com.appodeal.ads.storage.n_2
import com.appodeal.ads.storage.v_2
import com.appodeal.ads.utils.session.u_2
import com.appodeal.ads.x2_2
import com.sylerel.medical.app.application.MyApplication
import data.DatabaseProvider
import java.util.Random
import java.util.UUID
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class GeneralParamsSupplier(
    val input: Any,
    val selector: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // There is no branch 0 here, so any selector outside 1 through 6 falls to the else branch,
        // which builds GeneralParams.
        return when (selector) {
            1 -> {
                val contextComponent = input as com.appodeal.ads.context.d
                com.appodeal.ads.context.c_2(contextComponent)
            }

            2 -> {
                val adType: AdType = (input as x2_2).h()
                // Passes the x2_2 input's h() ad type with the fixed label getRequest.
                com.appodeal.ads.analytics.breadcrumbs.c_2(adType, "getRequest")
            }

            3 -> {
                val component = input as com.appodeal.ads.regulator.shared.c_2
                com.appodeal.ads.regulator.shared.b(component)
            }

            4 -> {
                val segmentsComponent = input as com.appodeal.ads.segments.d
                // The value -1 marks that no bucket is stored yet and is mapped to null below; a
                // real bucket is never -1, because generated values run from 1 to 100.
                val storedPart = segmentsComponent.a.a.b(b.Default).getInt("part_of_audience", -1)
                val partOfAudience: Int? = if (storedPart == -1) null else storedPart
                // First run: pick a bucket from 1 to 100 and store it
                partOfAudience ?: run {
                    // nextInt(100) yields 0 to 99, so adding 1 gives 1 to 100; for example, 0
                    // becomes 1 and 99 becomes 100.
                    val generatedPart = Random().nextInt(100) + 1
                    val keyValueStorage = segmentsComponent.a.a
                    // The write is launched on the storage's h() scope and not awaited, so the
                    // generated bucket is returned at once.
                    keyValueStorage.h().launch(
                        block = v_2(keyValueStorage, generatedPart, null) as suspend CoroutineScope.() -> Unit,
                    )
                    generatedPart
                }
            }

            5 -> {
                // Combines n_2's g() context with a coroutine name, so coroutines in this scope
                // carry that name.
                CoroutineScope(
                    (input as n_2).g() +
                        CoroutineName("AdpKeyValueStorage"),
                )
            }

            6 -> {
                val component = input as com.appodeal.ads.utils.session.h_2
                val interactor = component.c
                // The maximum number of past sessions kept, read from d.f.value and converted
                // through Number to Int.
                val sessionsLimit = (component.d.f.value as Number).toInt()
                val storage = (interactor.source as SessionStorageInteractor).source as B_2
                val firstLaunchStorage = storage.a
                // contains is checked first because getLong needs a default, and a missing key
                // would otherwise read as 0 and pass for a real launch time.
                val firstLaunchTime: Long? =
                    if (!firstLaunchStorage.b(b.Default).contains("first_ad_session_launch_time")) {
                        null
                    } else {
                        firstLaunchStorage.b(b.Default).getLong("first_ad_session_launch_time", 0L)
                    }
                val appStorage = storage.a
                val appSession =
                    if (firstLaunchTime != null) {
                        val sessionId = appStorage.b(b.Default).getLong("session_id", 0L).toInt()
                        val appUptime = appStorage.b(b.Default).getLong("app_uptime", 0L)
                        val appUptimeMonotonic = appStorage.b(b.Default).getLong("app_uptime_m", 0L)
                        com.appodeal.ads.utils.session.a_2(appUptime, appUptimeMonotonic, sessionId, firstLaunchTime)
                    } else {
                        // On the first ever session, this stamps the launch time and zeroes the
                        // counters, persists them with apply, and returns an a_2 built from the
                        // same zeros.
                        val launchTime = System.currentTimeMillis()
                        appStorage.b(b.Default).edit()
                            .putLong("first_ad_session_launch_time", launchTime)
                            .putLong("session_id", 0L)
                            .putLong("app_uptime", 0L)
                            .putLong("app_uptime_m", 0L)
                            .apply()
                        com.appodeal.ads.utils.session.a_2(0L, 0L, 0, launchTime)
                    }
                // The new session gets the next session number
                val initialAppSession =
                    com.appodeal.ads.utils.session.a_2.a(appSession, appSession.a + 1, 0L, 0L, 14)
                logInternal("SessionsInteractor", "Initial $initialAppSession")
                val sessionStorage = storage.a
                // A missing or blank saved UUID means no previous session was recorded, so
                // savedSession stays null.
                val savedUuid =
                    sessionStorage.b(b.Default).getString("session_uuid", null)?.takeIf { it.isNotBlank() }
                val savedSession =
                    if (savedUuid != null) {
                        val sessionId = sessionStorage.b(b.Default).getLong("session_id", 0L).toInt()
                        val startTime = sessionStorage.b(b.Default).getLong("session_start_ts", 0L)
                        val startTimeMonotonic = sessionStorage.b(b.Default).getLong("session_start_ts_m", 0L)
                        val uptime = sessionStorage.b(b.Default).getLong("session_uptime", 0L)
                        val uptimeMonotonic = sessionStorage.b(b.Default).getLong("session_uptime_m", 0L)
                        com.appodeal.ads.utils.session.d(
                            sessionId,
                            savedUuid,
                            startTime,
                            startTimeMonotonic,
                            uptime,
                            uptimeMonotonic,
                            0L,
                            0L,
                            0L,
                        )
                    } else {
                        null
                    }
                // The previous session, if there is one, goes first so that it survives the
                // take(sessionsLimit) cut below.
                val previousSessions = savedSession?.let { listOf(it) } ?: emptyList()
                val storedSessions =
                    runCatching {
                        val sessionsJson = storage.a.b(b.Default).getString("sessions_array", null)
                        val sessions = ArrayList<com.appodeal.ads.utils.session.d>()
                        for (entry in JSONArray(sessionsJson).asList()) {
                            val session = SessionStorageInteractor.parseSession(entry as JSONObject)
                            if (session != null) {
                                sessions.add(session)
                            }
                        }
                        logInternal("SessionStorageInteractor", "Sessions list retrieved: $sessions")
                        sessions
                    }.getOrNull()
                // Example: with a saved session, three stored sessions and a limit of 3, the list
                // keeps the saved session and the first two stored ones.
                val sessions = (previousSessions + (storedSessions ?: emptyList())).take(sessionsLimit)
                val startTime = System.currentTimeMillis()
                // Wall-clock time is kept for reporting, while elapsedRealtime gives a monotonic
                // base that changes to the system clock do not shift.
                val startTimeMonotonic = SystemClock.elapsedRealtime()
                val uuid = UUID.randomUUID().toString()
                // Uses the incremented session number and a fresh random UUID; the start time and
                // the monotonic start fill two field pairs, and every uptime starts at zero.
                val currentSession =
                    com.appodeal.ads.utils.session.d(
                        initialAppSession.a,
                        uuid,
                        startTime,
                        startTimeMonotonic,
                        0L,
                        0L,
                        startTime,
                        startTimeMonotonic,
                        0L,
                    )
                val sessionsState = com.appodeal.ads.utils.session.e(initialAppSession, currentSession, sessions)
                // The new state is persisted on the IO dispatcher in a separate scope, and the
                // flow is returned without waiting for that work.
                CoroutineScope(Dispatchers.IO + CoroutineName("ApdSessionsInteractor")).launch(
                    block = u_2(interactor, sessionsState, null) as suspend CoroutineScope.() -> Unit,
                )
                MutableStateFlow(sessionsState)
            }

            else -> {
                (input as g0_2).k
                // Package info is looked up only when a context is available; otherwise the triple
                // below falls back to null, null and 0.
                val context: Context? = com.appodeal.ads.context.j_2.b.a.b
                val packageInfo =
                    if (context != null) com.appodeal.ads.utils.app.c_2.g.getPackageInfo(context) else null
                val (packageName, versionName, versionCode) =
                    if (packageInfo != null) {
                        Triple<String?, String?, Int>(
                            packageInfo.packageName,
                            packageInfo.versionName,
                            packageInfo.versionCode,
                        )
                    } else {
                        Triple<String?, String?, Int>(null, null, 0)
                    }
                val sessionsState = com.appodeal.ads.utils.session.o_2.b.a.e()
                val id: String = L2_2.f.id
                // Missing session state gives session id 0 and the UUID text null instead of
                // failing.
                val sessionId = sessionsState?.b?.a?.toLong() ?: 0L
                val sessionUuid = sessionsState?.b?.b_4 ?: "null"
                // Example: with h = 5000, elapsedRealtime = 8000 and f = 1000, the result is 3000
                // + 1000 = 4000; when h is 0, the live part is skipped and only f counts.
                val sessionUptime =
                    if (sessionsState != null) {
                        val session = sessionsState.b
                        (if (session.h != 0L) SystemClock.elapsedRealtime() - session.h else 0L) + session.f
                    } else {
                        0L
                    }
                val sessionStart = sessionsState?.b?.d ?: 0L
                val appUptime =
                    if (sessionsState != null) {
                        val session = sessionsState.b
                        // Computes the same live span as above, but adds it to the app-level
                        // counter sessionsState.a.c instead of the session's own counter.
                        val sinceStart = if (session.h == 0L) 0L else SystemClock.elapsedRealtime() - session.h
                        sinceStart + sessionsState.a.c
                    } else {
                        0L
                    }
                val appUptimeTotal = sessionsState?.a() ?: 0L
                // A null package name or version is sent as the literal text null, and the segment
                // id is read from Appodeal at build time.
                GeneralParams(
                    id,
                    sessionId,
                    sessionUuid,
                    sessionUptime,
                    sessionStart,
                    appUptime,
                    appUptimeTotal,
                    packageName ?: "null",
                    versionName ?: "null",
                    versionCode,
                    Appodeal.getSegmentId(),
                )
            }
        }
    }
}
