package databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.google.android.material.button.MaterialButton
import com.sylerel.medical.app.ui.common.ViewPagerWithDots

/** The views of ir_recognition_screen that DetailFragment uses. */
class DetailFragmentBinding(
    val root: MotionLayout,
    val analyzeButton: MaterialButton,
    val errorDescription: TextView,
    val galleryButton: MaterialButton,
    val improvementSuggestion: TextView,
    val mineralPreview: ImageView,
    val motionLayout: MotionLayout,
    val photoButton: MaterialButton,
    val shareButton: Button,
    val shareIt: AppCompatTextView,
    val thumbDown: MaterialButton,
    val thumbUp: MaterialButton,
    val viewPagerWithDots: ViewPagerWithDots,
)
