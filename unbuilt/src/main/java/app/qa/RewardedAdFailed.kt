/*
 * Carries the message of a failed rewarded ad. Equality and hashCode depend only on that message,
 * so two instances with equal text are equal.
 */
package app.qa

import app.about.AboutData

internal class RewardedAdFailed(val message: String) : AboutData() {

    override fun toString() = "OnRewardedAdFailed(message=$message)"
    override fun hashCode() = message.hashCode()
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RewardedAdFailed) return false
        return if (message != other.message) false
        else true
    }
}
