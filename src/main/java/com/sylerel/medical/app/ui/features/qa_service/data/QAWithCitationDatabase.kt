package com.sylerel.medical.app.ui.features.qa_service.data

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import java.util.Date
import kotlinx.coroutines.flow.Flow
import qa.citation.Citation
import qa.citation.QAAnswer
import qa.citation.QAWithCitation

/** The asked questions, their answers and citations (file qa_with_citations_database). */
@Database(entities = [QAAnswer::class, Citation::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
abstract class QAWithCitationDatabase : RoomDatabase() {
    abstract val dao: QAWithCitationDao
}

/**
 * Blocking calls (room-compiler here can't read this Kotlin's suspend functions): callers run them
 * on the IO dispatcher.
 */
@Dao
abstract class QAWithCitationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertQuestion(question: QAAnswer): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCitations(citations: List<Citation>)

    @Delete
    abstract fun deleteQuestion(question: QAAnswer)

    @Query("DELETE FROM citations WHERE questionId = :questionId")
    abstract fun deleteCitations(questionId: Int)

    /** Saves the question alone and gives its id. */
    open fun insertAndGetQuestionId(qa: QAWithCitation): Long = insertQuestion(qa.question)

    @Transaction
    open fun insertQuestionWithCitations(qa: QAWithCitation) {
        insertQuestion(qa.question)
        insertCitations(qa.citations)
    }

    @Transaction
    open fun deleteQuestionWithCitations(qa: QAWithCitation) {
        deleteCitations(qa.question.id)
        deleteQuestion(qa.question)
    }

    @Transaction
    @Query("SELECT * FROM questions WHERE id = :id")
    abstract fun getQuestionWithCitations(id: Int): QAWithCitation?

    /** The questions asked in [lang], newest first. */
    @Transaction
    @Query("SELECT * FROM questions WHERE lang = :lang ORDER BY createdAt DESC, id DESC")
    abstract fun getLocalQuestionsWithCitations(lang: String): Flow<List<QAWithCitation>>
}

/** Dates are stored as milliseconds. */
class DateConverter {
    @TypeConverter
    fun toMillis(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(millis: Long?): Date? = millis?.let { Date(it) }
}
