/*
 * A UI event that wraps a Play split-install session state, so the session's details reach the UI.
 */
package app.itemslist

import com.google.android.play.core.splitinstall.SplitInstallSessionState

data class RequiredInformation(val state: SplitInstallSessionState) : UiEvent()
