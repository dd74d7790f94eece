/*
 * Maps an extension class to the IntHolder registered for it: value 0 keys ExpandableExtension,
 * and any other value keys DefaultExtension. A later registration under the same key replaces the
 * earlier one.
 */
package factory

import app.model.ExpandableExtension
import app.model.IntHolder
import extensions.DefaultExtension

object FactoryRegistry {
    val factories = mutableMapOf<Class<*>, IntHolder>()

    fun register(factory: IntHolder) {
        val key = when(factory.value) {
            0 -> ExpandableExtension::class.java
            else->DefaultExtension::class.java
        }
        factories[key] = factory
    }
}
