package util

import com.google.android.play.core.splitinstall.SplitInstallManager
import com.sylerel.medical.app.application.MyApplication
import host.splitinstall.LocalSplitInstallManager

/** App-wide lazily made services. */
object AppScopes {
    /** The feature-delivery manager; the host's stand-in serves it here. */
    @JvmStatic
    val installManager: Lazy<SplitInstallManager> = lazy { LocalSplitInstallManager(MyApplication.instance!!) }
}
