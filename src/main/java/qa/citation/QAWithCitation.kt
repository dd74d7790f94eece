/*
 * Room relation that pairs an embedded question row with every citation whose questionId equals
 * that row's id.
 */
package qa.citation

import androidx.room.Embedded
import androidx.room.Relation

data class QAWithCitation(
    @Embedded val question: QAAnswer,
    @Relation(
        parentColumn = "id",
        entityColumn = "questionId"
    )
    val citations: List<Citation>
)
