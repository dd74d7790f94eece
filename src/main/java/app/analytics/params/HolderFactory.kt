package app.analytics.params

import com.sylerel.medical.app.application.MyApplication

/** Supplies the application component for MyApplication's holder. */
class HolderFactory(val app: MyApplication, val kind: Int) : () -> Any {
    override fun invoke(): Any = object : ApplicationInjector {}
}
