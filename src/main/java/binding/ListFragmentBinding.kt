package binding

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The views of ir_list_recognition. */
class ListFragmentBinding(
    val root: FrameLayout,
    val layoutError: LinearLayout,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView,
    val textViewError: TextView,
)
