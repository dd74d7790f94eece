/*
 * Room entity for the citations table. Its questionId points at the owning question's id.
 */
package qa.citation

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "citations")
data class Citation(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val questionId: Int,
    val entityId: Int,
    val text: String,
)
