/*
 * Application subclass that builds the dependency component, holds app-wide services and can
 * restart the app at the splash activity. The constructor stores the object in the companion's
 * instance, so the static accessors work from then on. attachBaseContext installs SplitCompat, and
 * onCreate runs initialize, which checks the component type and calls the framework onCreate,
 * before setting appContext. The config manager and connectivity monitor are built lazily on first
 * read. The dictionary database lives in databaseHolder, which restartApp closes and clears before
 * relaunching.
 */
package com.sylerel.medical.app.application

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import app.analytics.params.AppConfigFactory
import app.analytics.params.AppScopeExceptionHandler
import app.analytics.params.GeneralParamsSupplier
import app.analytics.params.HolderFactory
import app.analytics.params.ConnectivityFactory
import app.analytics.params.ApplicationInjector
import app.fulltext.DictionaryDatabase
import app.net.ConnectivityMonitor
import app.remoteconfig.AppConfig
import com.appodeal.ads.utils.reflection.AppAccess
import com.sylerel.medical.app.billingrepo.BillingRepository
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.ui.splashscreen.FirstPrepare
import io.sentry.DatabaseHolder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import di.ComponentHolder
import logging.DebugLog
import inject.ComponentManager

class MyApplication : Application(), ComponentManager {

    /**
     * Component creation is delegated to the holder, and both component() and initialize() read it
     * through this same holder.
     */
    private val holder = ComponentHolder(HolderFactory(this, 0))

    override fun component(): Any = holder.component()

    private var initialized = false

    /**
     * Coroutines launched here run on the main thread. The SupervisorJob keeps one failing child
     * from cancelling the others, and uncaught failures go to the app's exception handler.
     */
    val scope: CoroutineScope = CoroutineScope(
        Dispatchers.Main + SupervisorJob() + AppScopeExceptionHandler(CoroutineExceptionHandler.Key)
    )

    /**
     * lazy() runs the factory only when manager is first read, for example through premiumConfig,
     * and reuses that result afterwards.
     */
    private val lazyManager = lazy(AppConfigFactory.INSTANCE)
    val manager: AppConfig by lazyManager

    /**
     * getOrCreate() builds the database through this factory whenever no instance is cached, so
     * dictionary gets a fresh one after restartApp clears it.
     */
    val databaseHolder = DatabaseHolder().apply {
        factory = GeneralParamsSupplier(this@MyApplication, 0)
    }

    /** The dictionary database the holder keeps. */
    val dictionary: DictionaryDatabase get() = databaseHolder.getOrCreate() as DictionaryDatabase

    val premiumConfig: app.remoteconfig.PremiumConfig
        get() = manager.premiumConfig

    companion object {
        var lastToast: Toast? = null
        /**
         * instance is assigned in the constructor, so the !! accessors below throw
         * NullPointerException only if they are called before this Application object exists.
         */
        @get:JvmName("instanceOrNull")
        var instance: MyApplication? = null
            set
        val appAccess = AppAccess(1)

        @get:JvmName("appContextOrNull")
        var appContext: Context? = null
            set

        @JvmStatic
        fun getInstance(): MyApplication = instance!!

        @JvmStatic
        fun getAppInstance(): MyApplication = instance!!

        @JvmStatic
        fun application(): MyApplication = instance!!

        @JvmStatic
        fun context(): Context = instance!!.applicationContext

        @JvmStatic
        fun getContext(): Context = instance!!.applicationContext

        @JvmStatic
        fun getAppContext(): Context = instance!!.applicationContext

        fun getString(resId: Int): String = context().getString(resId)
    }


    init {
        instance = this
    }


    /**
     * initialize() must run first because it is the call that reaches super.onCreate(); appContext
     * is assigned only after it returns.
     */
    override fun onCreate() {
        initialize()
        appContext = applicationContext
        DebugLog.level = 1
        DebugLog.init()
        DebugLog.print(4)
    }


    override fun attachBaseContext(base: Context) {
        DebugLog.print(3)
        super.attachBaseContext(base)
        // SplitCompat is installed after super so that the base context is already attached.
        SplitCompat.install(this)
    }

    private val lazyHelper = lazy(ConnectivityFactory.INSTANCE)
    val helper: ConnectivityMonitor by lazyHelper

    /** The billing repository; the splash reads the premium state through it. */
    fun b(): BillingRepository = BillingRepository.getInstance()

    /**
     * The cast runs once and throws ClassCastException if the component lacks
     * ApplicationInjector; super.onCreate() runs on every call.
     */
    fun initialize() {
        if(!initialized) {
            initialized = true

            // The component must implement the injector interface
            holder.component() as ApplicationInjector
        }
        super.onCreate()
    }

    /**
     * Closes the cached database and clears it under the holder's lock before relaunching
     * FirstPrepare.
     */
    fun restartApp(activity: Activity) {
        val startActivityIntent = Intent(activity, FirstPrepare::class.java)
        AppAccess.isInfoLoggable()
        (databaseHolder.getOrCreate() as DictionaryDatabase).close()
        // Drop the cached database so it is created again on next access
        synchronized(databaseHolder) {
            databaseHolder.instance = null
        }

        // Below Android Q the relaunch is scheduled with AlarmManager for 500 ms after the current
        // wall-clock time, and the calling activity finishes. From Q on, the activity is started
        // directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val requestCode = 0

            val pendingIntent = PendingIntent.getActivity(
                activity,

                requestCode,
                startActivityIntent,

                PendingIntent.FLAG_IMMUTABLE)

            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent)

            activity.finish()
        } else {
            // NEW_TASK lets the Application context start an activity, and CLEAR_TASK removes the
            // existing task so FirstPrepare becomes its root.
            startActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startActivityIntent)
            activity.finish()
        }
    }
}
