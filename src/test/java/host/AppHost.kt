package host

import android.app.Activity
import android.app.IntentService
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import host.keystore.AndroidKeyStore
import com.sylerel.medical.app.ads.freshAdsManager
import com.sylerel.medical.app.data.models.StaticData
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/**
 * What Android does for the app here, and no more: launches the manifest's launcher activity,
 * starts each activity and service the app asks for, and lets the main looper and the clock run
 * until the app settles.
 */
class AppHost(private val serviceBase: (Context) -> Context = { it }) {
    private val app = RuntimeEnvironment.getApplication()

    init {
        // Each host is a new process: the app's settings object loads again, and the ads manager is
        // new (screens that earlier tests left open keep watching the old one's state).
        StaticData.isLoaded = false
        freshAdsManager()
        // The device's keystore, which the platform provides on a device.
        AndroidKeyStore.install()
    }
    val activities = ArrayList<ActivityController<out Activity>>()

    /** The activity on top: the last one started that has not finished. */
    val current: Activity?
        get() = activities.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!) = apply {
        start(intent)
        settle()
    }

    /**
     * Runs the looper and the clock for [seconds] of app time, delivering started activities and
     * services; each step also gives the app's background threads some real time.
     */
    fun settle(seconds: Int = 20) = apply {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            drawFrame()
            Thread.sleep(10)
            val application = shadowOf(app)
            while (true) {
                val service = application.nextStartedService ?: break
                runService(service)
            }
            while (true) {
                val intent = application.nextStartedActivity ?: break
                start(intent)
            }
        }
    }

    private var frame: Canvas? = null

    /** Draws the screen on top as the device does each frame (animations such as MotionLayout's advance there). */
    private fun drawFrame() {
        val decor = current?.window?.decorView ?: return
        if (decor.width <= 0 || decor.height <= 0) return
        val canvas = frame?.takeIf { it.width == decor.width && it.height == decor.height }
            ?: Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)).also { frame = it }
        decor.draw(canvas)
    }

    /** Requests for other apps (camera, picker, share sheet): the test reads or answers them. */
    val outside = ArrayList<Intent>()

    /**
     * Answers the request for another app with [action], as that app would: RESULT_OK and [data]
     * to the activity on top, which asked for it.
     */
    fun answer(action: String, data: Intent? = null) = apply {
        val request = outside.last { it.action == action }
        outside.remove(request)
        shadowOf(current!!).receiveResult(request, Activity.RESULT_OK, data)
        settle(1)
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        if (intent.component == null) {
            outside += intent
            return
        }
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        activities += Robolectric.buildActivity(type, intent).setup()
    }

    @Suppress("UNCHECKED_CAST")
    private fun runService(intent: Intent) {
        val service = Class.forName(intent.component!!.className).getDeclaredConstructor().newInstance() as Service
        ReflectionHelpers.callInstanceMethod<Any>(service, "attachBaseContext",
            ClassParameter.from(Context::class.java, serviceBase(app)))
        service.onCreate()
        if (service is IntentService) {
            // IntentService hands the intent to its own thread; here it runs at once.
            IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java).apply { isAccessible = true }
                .invoke(service, intent)
        } else {
            service.onStartCommand(intent, 0, 1)
        }
    }

    /** The screen as a person sees it: activity, title and visible texts. */
    fun screen(): String {
        val activity = current ?: return "(no activity)"
        val texts = ArrayList<String>()
        val views = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view.id > 0 && view.id ushr 24 == 0x7f) views += activity.resources.getResourceEntryName(view.id)
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return "activity: ${activity.javaClass.name}\ntitle: ${activity.title}\nviews: $views\ntexts: $texts"
    }
}
