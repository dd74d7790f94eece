package qa.citation

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One asked question with its answer; Room assigns the id on insert when it is 0. taskId is the
 * server's task that answered it (feedback names it), lang the language it was asked in.
 */
@Entity(tableName = "questions")
data class QAAnswer(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val question: String,
    val answer: String,
    val createdAt: Date?,
    val lang: String,
    val taskId: String,
)
