package app.dialog

/** Callback that does nothing. */
object EmptyUnitLambda : Function0<Unit> {
    /**
     * This single instance fits wherever a callback is required but no action is wanted.
     */
    override fun invoke() { /* no-op */ }
}
