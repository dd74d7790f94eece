package com.sylerel.medical.app.ui.features.qa_service.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.dialog.ViewClickDispatcher
import app.qa.NavDestinationListener
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.soft24hours.dictionaries.dictionary6.R

/**
 * The Q&A screens (graph qa_nav_graph): the asked questions, asking one, one question's answer.
 * The extra "extra_add_new_question" opens the asking screen at once.
 */
class QAActivity : AppCompatActivity() {
    var binding: Binding? = null
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qa_activity)
        binding = Binding(findViewById(R.id.fab))
        navController = (supportFragmentManager.findFragmentById(R.id.qa_nav_host) as NavHostFragment).navController
        navController.addOnDestinationChangedListener(NavDestinationListener(this, 0))
        binding!!.fab.setOnClickListener(ViewClickDispatcher(this, 3))
        if (savedInstanceState == null && intent.getBooleanExtra("extra_add_new_question", false)) {
            binding!!.fab.performClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /** The activity's views that the listeners use. */
    class Binding(val fab: ExtendedFloatingActionButton)
}
