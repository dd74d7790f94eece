package app.dalridex

/** What SearchByImageFlow emits while it runs one recognition. */
sealed class RecognitionResult

object LoadingState : RecognitionResult()

object DoneState : RecognitionResult()

/** Steps stored in DalriDexEntity.description: IdleState while under way, FailedState once finished. */
object IdleState : RecognitionResult() {
    override fun toString(): String = "IdleState"
}

object FailedState : RecognitionResult() {
    override fun toString(): String = "FailedState"
}
