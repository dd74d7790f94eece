/*
 * Provides Room access to recognition records and their ranked classification candidates. The
 * transactional update writes the record, clears its old classifications and inserts the new ones
 * as one unit, so readers never see a half-replaced list. The recognitions Flow re-emits the whole
 * list, newest first, whenever the underlying tables change, and each row carries the name of its
 * highest-confidence classification.
 */
package app.data.photo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
abstract class DalriDexDao {
    @Query("SELECT * FROM photo_recognition WHERE id = :id")
    abstract fun findById(id: Long): DalriDexEntity?

    /** Inserts, or replaces the row with the same id; returns the row id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(entity: DalriDexEntity): Long

    @Insert
    abstract fun insertClassifications(items: List<EntityClassificationEntity>)

    @Query("DELETE FROM entity_classification WHERE dalriDexId = :dalriDexId")
    abstract fun deleteClassifications(dalriDexId: Long)

    /**
     * Highest confidence comes first; rows with equal confidence come back in no guaranteed order.
     */
    @Query("SELECT * FROM entity_classification WHERE dalriDexId = :dalriDexId ORDER BY confidence DESC")
    abstract fun classifications(dalriDexId: Long): List<EntityClassificationEntity>

    /** Stores a finished recognition and replaces its possible entities. */
    @Transaction
    open fun updateWithPossibleEntities(entity: DalriDexEntity, items: List<EntityClassificationEntity>) {
        insert(entity)
        // Clearing before inserting stops candidates from an earlier run from sitting beside the
        // new list; an empty items list leaves the record with no classifications at all.
        deleteClassifications(entity.id)
        insertClassifications(items)
    }

    /**
     * The correlated subquery picks the single top-confidence name per record and yields a null
     * topName when a record has no classifications.
     */
    @Query(
        "SELECT p.*, (SELECT c.name FROM entity_classification c WHERE c.dalriDexId = p.id " +
            "ORDER BY c.confidence DESC LIMIT 1) AS topName FROM photo_recognition p ORDER BY p.lastUpdateTime DESC"
    )
    abstract fun recognitions(): Flow<List<RecognitionListItem>>
}
