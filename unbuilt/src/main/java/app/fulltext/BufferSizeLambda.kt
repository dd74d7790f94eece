/*
 * Returns one integer picked by device class: 524,288 on low-end devices and 4,194,304, eight
 * times larger, otherwise.
 */
package app.fulltext

import com.sylerel.medical.app.data.models.StaticData

class BufferSizeLambda private constructor() : Function0<Int> {
    override fun invoke(): Int {
        return if (StaticData.isLowEndDevice) {
            524_288
        } else {
            4_194_304
        }
    }

    companion object {
        val instance = BufferSizeLambda()
    }
}
