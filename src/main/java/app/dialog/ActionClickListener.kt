package app.dialog

import android.content.Intent
import android.view.View
import app.qa.QaShareState
import com.sylerel.medical.app.ui.features.qa_service.ui.QADetailFragment
import com.soft24hours.dictionaries.dictionary6.R

/**
 * The built part of the shared click listener (the rest stays in unbuilt/): kind 2 shares a Q&A
 * entry.
 */
class ActionClickListener(
    /** The object the action runs on (the share state). */
    private val target: Any?,
    /** Selects which action [onClick] performs. */
    private val kind: Int,
    /** The sharing fragment. */
    private val data: Any?,
    /** The date. */
    private val extra: Any?,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            2 -> run {
                val shareState = target as QaShareState
                val fragment = data as QADetailFragment
                val date = extra as String
                val shareText = fragment.getString(
                    R.string.question_answer_share_text,
                    shareState.data.question.question,
                    date,
                    shareState.data.question.answer,
                    "https://links.example/share",
                ).trimIndent()
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    type = "text/plain"
                }
                // A null title gives the chooser no custom heading.
                val chooser = Intent.createChooser(shareIntent, null)
                fragment.startActivity(chooser)
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
