/*
 * Focus listener whose target type depends on mode. Mode 0 expects a FragmentAddQuestionBinding,
 * mode 1 an EditText array and any other mode a MainActivity. A target of the wrong type throws on
 * the cast.
 */
package app.qa

import android.view.View
import android.widget.EditText
import androidx.lifecycle.viewModelScope
import app.billing.ActivityRunnable
import app.databinding.FragmentAddQuestionBinding
import app.itemslist.MainActivity
import kotlinx.coroutines.launch

class FocusChangeListener(val target: Any, val mode: Int) : View.OnFocusChangeListener {
  override fun onFocusChange(v: View?, hasFocus: Boolean) {
    when (mode) {
      0 -> {
        val binding = target as FragmentAddQuestionBinding
        if (hasFocus) {
          // Runs the runnable 200 ms after focus is gained; losing focus does nothing.
          binding.container.postDelayed(ActivityRunnable(binding, 6), 200L)
        }
      }
      1 -> com.google.android.material.datepicker.c_2.a(target as Array<EditText>, v, hasFocus)
      else -> {
        val activity = target as MainActivity
        val viewModel = activity.viewModel
        // Runs in the view model's scope, so it stops if that scope is cancelled.
        viewModel.viewModelScope.launch { viewModel.setFocused(hasFocus) }
        if (hasFocus) activity.viewModel.hasPendingInstall = true
      }
    }
  }
}
