package di

/** Builds the component once, with the supplier, and hands back the same one after that. */
class ComponentHolder(private val supplier: () -> Any) {
    private var component: Any? = null

    fun component(): Any = synchronized(this) {
        component ?: supplier().also { component = it }
    }
}
