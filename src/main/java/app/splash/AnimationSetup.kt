/*
 * Loads six splash-logo animations from resources into fields of the SplashActivity, registers the
 * activity as the listener on four of them, and then starts the first animation step. Analytics is
 * initialised before anything is loaded. The big-arrow and fade-in animations get no listener
 * here, so their start and end events are not reported to the activity by this setup.
 */
package app.splash

import android.view.animation.AnimationUtils
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.dictionaries.dictionary6.R

class AnimationSetup(val activity: SplashActivity) {

    fun setup(){

        TrackerUtils.initFirebaseAnalytics()

        activity.smallArrowAnimation = AnimationUtils.loadAnimation(
            activity.applicationContext,
            R.anim.logosmallarrow
        )
        activity.bigArrowAnimation = AnimationUtils.loadAnimation(
            activity.applicationContext,
            R.anim.logobigarrow
        )
        activity.arrowSlideAnimation = AnimationUtils.loadAnimation(
            activity.applicationContext,
            R.anim.logoroundleft
        )
        activity.logoHoursAnimation = AnimationUtils.loadAnimation(
            activity.applicationContext,
            R.anim.logolefttext
        )
        activity.logo24Animation = AnimationUtils.loadAnimation(
            activity.applicationContext,
            R.anim.logolefttext24
        )
        activity.fadeInAnimation = AnimationUtils.loadAnimation(
            activity.applicationContext,
            R.anim.logohide
        )
        // Set the listener for the animations
        activity.smallArrowAnimation?.setAnimationListener(activity)
        // The activity is the AnimationListener for each of these animations, so its callbacks
        // must tell them apart by the Animation instance they receive.
        activity.logoHoursAnimation?.setAnimationListener(activity)
        activity.arrowSlideAnimation?.setAnimationListener(activity)
        activity.logo24Animation?.setAnimationListener(activity)
        // This is called last, once every animation field is assigned and all listeners are
        // attached.
        activity.runAnimationStep()
    }
}
