package io.sentry

/**
 * The app's lazy holder of the dictionary database (MyApplication.guard, also reached as
 * dbHelper): A() creates it once with b and keeps it in c. The holder is the lock for c.
 */
class j1_2 {
    @JvmField
    var b: (() -> Any?)? = null

    @JvmField
    var c: Any? = null

    fun A(): Any? = synchronized(this) {
        c ?: b!!.invoke().also { c = it }
    }

    fun getDatabase(): Any? = A()
}
