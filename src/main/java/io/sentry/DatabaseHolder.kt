package io.sentry

/**
 * The app's lazy holder of the dictionary database (MyApplication.databaseHolder): getOrCreate()
 * creates it once with factory and keeps it in instance. The holder is the lock for instance.
 */
class DatabaseHolder {
    @JvmField
    var factory: (() -> Any?)? = null

    @JvmField
    var instance: Any? = null

    fun getOrCreate(): Any? = synchronized(this) {
        instance ?: factory!!.invoke().also { instance = it }
    }
}
