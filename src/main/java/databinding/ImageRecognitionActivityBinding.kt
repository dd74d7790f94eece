package databinding

import android.view.View
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** The views of ir_activity that ImageRecognitionActivity uses. */
class ImageRecognitionActivityBinding(val root: View, val fab: ExtendedFloatingActionButton)
