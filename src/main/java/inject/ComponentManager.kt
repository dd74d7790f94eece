package inject

/** Something that hands out the app's component. */
interface ComponentManager {
    fun component(): Any
}
