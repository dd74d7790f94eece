/*
 * Looks up spelling suggestions for a word in a full-text SQLite database and returns the matched
 * words that are longer than a configured minimum. The variant chosen at construction picks the
 * table: 0 queries spellfix, and any other value queries spellfix_names. Apart from the table,
 * both branches run the same steps. The word is bound as the MATCH parameter, while the score
 * ceiling and the result count come from the config and are appended to the SQL text.
 */
package app.fulltext

import android.util.Log
import logging.DebugLog
import com.sylerel.medical.app.utils.remoteConfig.models.ConfigSpellcheckForLang
import io.requery.android.database.sqlite.SQLiteDatabase
import java.util.ArrayList

class SpellfixSuggestionsLambda(
    private val database: SQLiteDatabase,
    private val spellcheckConfig: ConfigSpellcheckForLang,
    private val variant: Int
) : Function2<String, Int, List<String>> {

    /**
     * Each call builds a new list that keeps the cursor's row order and is empty when no row
     * qualifies.
     */
    override fun invoke(originalWord: String, maxDistance: Int): List<String> {
        return when (variant) {
            0 -> {
                val arrayList = ArrayList<String>()
                val stringBuilder = StringBuilder().apply {
                    append("select  word  from spellfix  where word match ?")
                }
                // With maxScore 100 and top 5, the query text becomes "select  word  from spellfix
                // where word match ? and score < 100 and top=5".
                val cursor = database.query(
                    stringBuilder.append(" and score < ").append(spellcheckConfig.maxScore)
                        .append(" and top=").append(spellcheckConfig.top)
                        .toString(),
                    arrayOf<Any>(originalWord)
                )
                // On an empty result, moveToFirst returns false, so the do-while body never reads
                // a row that does not exist.
                if (cursor.moveToFirst()) {
                    do {
                        val word = cursor.getString(0)
                        // The length test is strict: with minLengthWordForSpellcheck 3, "cat" is
                        // dropped and "cats" is kept.
                        if (word.length > spellcheckConfig.minLengthWordForSpellcheck) {
                            arrayList.add(word)
                        }
                    } while (cursor.moveToNext())
                }
                // The cursor is closed only after every row has been read into the list.
                cursor.close()
                if (DebugLog.isLoggable(Log.DEBUG))
                    arrayList.joinToString(separator = ", ", transform = StringIdentityLambda.primary)
                arrayList
            }

            else -> {
                // Same steps as variant 0, but run against spellfix_names.
                val arrayList = ArrayList<String>()
                val stringBuilder = StringBuilder().apply {
                    append("select  word  from spellfix_names  where word match ?")
                }
                val cursor = database.query(
                    stringBuilder.append(" and score < ").append(spellcheckConfig.maxScore)
                        .append(" and top=").append(spellcheckConfig.top)
                        .toString(),
                    arrayOf<Any>(originalWord)
                )
                if (cursor.moveToFirst()) {
                    do {
                        val word = cursor.getString(0)
                        if (word.length > spellcheckConfig.minLengthWordForSpellcheck) {
                            arrayList.add(word)
                        }
                    } while (cursor.moveToNext())
                }
                cursor.close()
                if (DebugLog.isLoggable(Log.DEBUG))
                    arrayList.joinToString(separator = ", ", transform = StringIdentityLambda.secondary)
                arrayList
            }
        }
    }
}
