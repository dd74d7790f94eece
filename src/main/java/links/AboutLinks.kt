package links

import org.greenrobot.eventbus.EventBus

/** The app's event bus under the names the code asks it by. */
object AboutLinks {
    @JvmStatic
    fun getDefault(): EventBus = EventBus.getDefault()

    @JvmStatic
    fun getInstance(): EventBus = EventBus.getDefault()
}
