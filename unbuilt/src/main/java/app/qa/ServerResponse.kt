/*
 * Wraps a ServerPayload as an AboutData value. equals compares whole payloads, while hashCode uses
 * only response.body, so equal payloads must have equal bodies.
 */
package app.qa

import app.about.AboutData

internal class ServerResponse(
    val response: ServerPayload
) : AboutData() {

    override fun hashCode(): Int = response.body.hashCode()
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerResponse) return false
        return if (response != other.response) false
        else true
    }

    override fun toString(): String {
        return "OnServerResponse(response=$response)"
    }
}
