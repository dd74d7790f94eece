/*
 * Abstract splash screen that plays a four-step logo animation and moves on only once both
 * animationsDone and dataReady are set. onAnimationEnd drives the chain: the end of the small
 * arrow animation starts step 2, the arrow slide starts step 3, the 24 logo starts step 4, and the
 * end of the hours logo calls navigateWhenReady. Split installs go through a SplitInstallManager
 * whose listener is attached in onResume and removed in onPause, while a ConnectivityReceiver for
 * unzip status broadcasts is registered in onStart and removed in onStop. ensureLanguageModule
 * either starts the unzip service or recreates the activity.
 */
package app.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.unzip.UnzipAndCopyDatabaseService
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.common.circleprogress.CircleProgress
import com.sylerel.medical.app.utils.InAppBilling.PreferencesHelper
import com.soft24hours.dictionaries.dictionary6.R
import common.ReceiverRegistrar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.LinkIntentFactory
import app.net.ConnectivityReceiver
import util.AppScopes
import logging.DebugLog
import util.LanguageUtils

abstract class SplashActivity : AppCompatActivity(), Animation.AnimationListener {
    /**
     * Current step, 1 to 4; onAnimationEnd sets it before each call to runAnimationStep, which
     * increments it afterwards.
     */
    var animationStep = 1
    var smallArrowAnimation: Animation? = null
    var smallArrowView: ImageView? = null
    var bigArrowAnimation: Animation? = null
    var bigArrowView: ImageView? = null
    var arrowSlideAnimation: Animation? = null
    var roundLogoView: ImageView? = null
    var logoHoursAnimation: Animation? = null
    var logoHoursView: ImageView? = null
    var logo24Animation: Animation? = null
    var logo24View: ImageView? = null
    var fadeInAnimation: Animation? = null

    /**
     * Written on the animation side and read in navigateWhenReady; volatile so a write on one
     * thread is seen by a read on another.
     */
    @Volatile
    var animationsDone = false

    /**
     * Counterpart of animationsDone for the data side; nothing in this class sets it to true, so
     * navigateWhenReady returns early until other code does.
     */
    @Volatile
    var dataReady = false

    var targetLanguage = ""

    var progressView: CircleProgress? = null
    var messageView: TextView? = null

    /**
     * Registered in onStart and unregistered in onStop; onDestroy drops the reference afterwards.
     */
    var statusReceiver: ConnectivityReceiver? = ConnectivityReceiver(this, 1)
    val installListener = LanguageInstallListener(this)

    /**
     * Assigned in onCreate; onResume, onPause, ensureLanguageModule and onActivityResult all use
     * it, so none may run before onCreate.
     */
    lateinit var manager: SplitInstallManager
    /**
     * Matched in onActivityResult; results with other request codes go to super.
     */
    val installRequestCode = 1

    /**
     * Wraps the base context with LocaleHelper before super receives it, then lets SplitCompat
     * expose installed split modules to this activity; recreate() passes through here again.
     */
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
        SplitCompat.installActivity(this)
    }

    /**
     * Step 1 needs smallArrowAnimation and bigArrowAnimation assigned beforehand, since
     * applyDuration dereferences them once launchCount is above zero, and every view is
     * dereferenced with !!.
     */
    fun runAnimationStep()  {
        if (animationStep == 1) {
            applyDuration(smallArrowAnimation)
            applyDuration(bigArrowAnimation)
            smallArrowView!!.startAnimation(smallArrowAnimation)
            bigArrowView!!.startAnimation(bigArrowAnimation)
            logo24View!!.startAnimation(fadeInAnimation)
            logoHoursView!!.startAnimation(fadeInAnimation)
        }
        if (animationStep == 2) {
            // -100 dp in pixels; at density 2.0 this is -200 px, so the arrows and round logo
            // slide 200 px left and, with fillAfter, stay there.
            val dimensionArrowMove = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -100F,
                resources.displayMetrics
            )
            // duration is set to 300 before applyDuration, so on later launches the 100 ms from
            // applyDuration wins; the same instance is started on all three views.
            arrowSlideAnimation = TranslateAnimation(0F, dimensionArrowMove, 0F, 0F).apply {
                duration = 300
                applyDuration(this)
                fillAfter = true
                setAnimationListener(this@SplashActivity)
            }
            smallArrowView!!.startAnimation(arrowSlideAnimation)
            bigArrowView!!.startAnimation(arrowSlideAnimation)
            roundLogoView!!.startAnimation(arrowSlideAnimation)
            // animationsDone becomes true here, before steps 3 and 4, without calling
            // navigateWhenReady; a call from the data side after this point can navigate while the
            // logo steps still run.
            animationsDone = true
        }
        if (animationStep == 3) {
            // dim is negative, so -dim is positive: at density 2.0 the logo starts 2000 px right
            // and ends 30 px right of its layout position.
            val dim = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -15F,
                resources.displayMetrics
            )
            logo24Animation =
                TranslateAnimation(2000f, -dim,
                    0f,
                    0f
                ).apply {
                    duration = 300
                    applyDuration(this)
                    fillAfter = true
                    setAnimationListener(this@SplashActivity)
                }
            logo24View!!.alpha = 1f
            logo24View!!.startAnimation(logo24Animation)
        }
        // Same slide as step 3, applied to the hours logo; its end is where the animation side
        // calls navigateWhenReady.
        if (animationStep == 4) {
            val dim = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                -15F,
                resources.displayMetrics
            )
            logoHoursAnimation =
                TranslateAnimation(2000f, -dim,
                    0f,
                    0f
                ).apply {
                    duration = 300
                    applyDuration(this)
                    fillAfter = true
                    setAnimationListener(this@SplashActivity)
                }
            logoHoursView!!.alpha = 1f
            logoHoursView!!.startAnimation(logoHoursAnimation)
        }
        // Runs after every call, even when animationStep matched none of the branches.
        animationStep++
    }

    /**
     * Both the animation side and the data side call this method, so whichever finishes last
     * triggers navigation. The early return makes any earlier call, and any call after the
     * splash has moved on (finishing), a no-op.
     */
    fun navigateWhenReady() {
        if (!animationsDone || !dataReady || isFinishing) return
        DebugLog.isEnabled(Log.INFO)

        DebugLog.isEnabled(Log.INFO)
        // Unless the launching intent sets SKIP_SECOND_ACTIVITY to true, the next screen starts
        // and the launch count is raised; either way the splash finishes.
        if (intent.getBooleanExtra("SKIP_SECOND_ACTIVITY", false).not()) {
            startActivity(LinkIntentFactory.create(this, targetLanguage))
            lifecycleScope.launch {
                // Once this count is above zero, applyDuration shortens animations to 100 ms, so
                // later launches play the faster version.
                StaticData.saveLaunchCount(applicationContext, StaticData.launchCount() + 1)
                PreferencesHelper.addRewardForEntry(applicationContext)
            }
        }
        finish()
    }

    fun ensureLanguageModule(lang: String) {
        DebugLog.isEnabled(Log.INFO)
        val currentLang = StaticData.lang
        // Compares language codes, not raw strings, so two values that LanguageUtils.code maps to
        // the same code count as a match.
        if (LanguageUtils.code(currentLang) == LanguageUtils.code(lang)) {
            // With offline images the module name comes from features_name_template filled with
            // lang; otherwise the literal "empty" is looked up, and module_assets records whether
            // that name is installed.
            val moduleName = if (StaticData.images_offline) {
                getString(R.string.features_name_template, lang)
            } else "empty"
            StaticData.module_assets = manager.installedModules.contains(moduleName)
            if (DebugLog.isEnabled(Log.DEBUG)) {
                manager.installedModules.joinToString()
            }
            // Any exception from building or starting the unzip service is logged and swallowed,
            // so ensureLanguageModule returns normally.
            try {
                val unzipIntent = Intent(baseContext, UnzipAndCopyDatabaseService::class.java)
                unzipIntent.action = "com.sylerel.medical.app.data.unzip.action.ACTION_START_UNZIP"
                unzipIntent.putExtra("withFulltextSearch", false)
                baseContext.startService(unzipIntent)
            } catch (e: Exception) {
                DebugLog.log("SplitMsg", e) { "Failed to start unzip service" }
            }
        } else {
            DebugLog.isEnabled(Log.INFO)
            // A mismatch rebuilds the activity, running attachBaseContext and onCreate again.
            recreate()
        }
    }

    fun showInstallMessage(message: String) {
        // Runs at once when already on the main thread; the Handler created there posts finish()
        // 4000 ms later, after the toast has been shown.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            DebugLog.isEnabled(Log.DEBUG)
            Toast.makeText(this@SplashActivity, message, Toast.LENGTH_LONG).show()
            Handler().postDelayed({ this@SplashActivity.finish() }, 4000)
        }
    }

    fun updateProgress(progress: Int, message: String) {
        // Dispatches to the main thread so callers on other threads can use it; a null view simply
        // skips its part of the update.
        lifecycleScope.launch(Dispatchers.Main) {
            DebugLog.isEnabled(Log.INFO)
            progressView?.apply {
                visibility = View.VISIBLE
                setProgress(progress)
            }
            messageView?.apply {
                visibility = View.VISIBLE
                text = message
            }
        }
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a cancelled result for installRequestCode is handled: if the current language is
        // still missing the user sees a message and the splash closes four seconds later,
        // otherwise offline mode is reset; other result codes for this request are ignored, not
        // forwarded.
        if (requestCode == installRequestCode) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (!manager.installedLanguages.contains(StaticData.lang)) {
                    showInstallMessage("The user cancelled module installation")
                } else {
                    lifecycleScope.launch {
                        OfflineModeReset(this@SplashActivity).reset()
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    final override fun onAnimationStart(animation: Animation) {}
    final override fun onAnimationEnd(animation: Animation) {
        // Each finished animation picks the next step by identity, so these fields must still hold
        // the instances that were started.
        if (animation == smallArrowAnimation) {
            this.animationStep = 2
            runAnimationStep()
        }
        if (animation == arrowSlideAnimation) {
            this.animationStep = 3
            runAnimationStep()
        }
        if (animation == logo24Animation) {
            this.animationStep = 4
            runAnimationStep()
        }
        if (animation == logoHoursAnimation) {
            animationsDone = true
            navigateWhenReady()
        }
    }
    final override fun onAnimationRepeat(animation: Animation) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        StaticData.init(this, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splashscreen_activity)
        smallArrowView = findViewById(R.id.imageView_logo_smallarrow)
        bigArrowView = findViewById(R.id.imageView_logo_bigarrow)
        roundLogoView = findViewById(R.id.imageView_logo_round)
        logo24View = findViewById(R.id.imageView_logo24)
        logoHoursView = findViewById(R.id.imageView_logo_hours)
        progressView = findViewById(R.id.progressContainer)
        messageView = findViewById(com.bumptech.glide.R.id.message)
        manager = AppScopes.installManager.value
        // AnimationSetup waits until the activity is resumed before it runs.
        lifecycleScope.launchWhenResumed {
            AnimationSetup(this@SplashActivity).setup()
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        DebugLog.isEnabled(Log.DEBUG)
        statusReceiver = null
        // Listeners are detached before the references are dropped, so an animation still
        // finishing cannot call back into the destroyed activity.
        smallArrowAnimation?.setAnimationListener(null)
        smallArrowAnimation = null
        bigArrowAnimation?.setAnimationListener(null)
        bigArrowAnimation = null
        arrowSlideAnimation?.setAnimationListener(null)
        arrowSlideAnimation = null
        logoHoursAnimation?.setAnimationListener(null)
        logoHoursAnimation = null
        logo24Animation?.setAnimationListener(null)
        logo24Animation = null
        fadeInAnimation?.setAnimationListener(null)
        fadeInAnimation = null
    }

    final override fun onPause() {
        // Paired with onResume, so the install listener is attached only while the activity is in
        // the foreground.
        manager.unregisterListener(installListener)
        super.onPause()
    }

    final override fun onResume() {
        manager.registerListener(installListener)
        super.onResume()
    }

    final override fun onStart() {
        super.onStart()
        val filter = IntentFilter()
        filter.addAction("com.sylerel.medical.app.data.unzip.action.STATUS")
        // From API 33 registration goes through ReceiverRegistrar; older versions call
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverRegistrar.register(this, statusReceiver, filter)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(statusReceiver, filter)
        }
    }

    final override fun onStop() {
        // Unregisters what onStart registered, keeping each registration balanced by one removal.
        unregisterReceiver(statusReceiver)
        super.onStop()
    }

    companion object {
        @Suppress("unused")
        const val DEFAULT_STATE = 0

        @JvmStatic
        fun applyDuration(animation: Animation?) {
            if (StaticData.launchCount() > 0) {
                animation!!.duration = 100
            }
        }
    }
}
