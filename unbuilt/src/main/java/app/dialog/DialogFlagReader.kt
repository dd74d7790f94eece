package app.dialog

/** Reads whether the checkbox flag of [dialog] is already stored. */
class DialogFlagReader(
    private val dialog: ConfirmationDialogFragment,
) {

    /**
     * As in PreferenceFlagReader, a missing flag reads as false.
     */
    fun read(): Boolean = dialog.sharedPreferences.getBoolean(dialog.checkboxKey, false)
}
