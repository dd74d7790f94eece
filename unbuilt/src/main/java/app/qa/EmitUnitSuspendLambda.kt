/*
 * Suspending helper that emits the single UnitEvent value into the given collector.
 */
package app.qa

import kotlinx.coroutines.flow.FlowCollector
import qa.citation.UnitEvent

suspend fun emitUnit(flow: FlowCollector<Any?>) {
    flow.emit(UnitEvent)
}
