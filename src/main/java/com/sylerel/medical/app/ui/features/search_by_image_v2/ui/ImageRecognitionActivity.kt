/*
 * Hosts the image-recognition navigation graph and ties the action bar's title and Up button to
 * it. The floating button is wired to ViewClickDispatcher. A launch intent with
 * extra_add_new_photo jumps to ImageResultDirections, but only on first creation.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import app.dialog.ViewClickDispatcher
import app.imagerecognition.ImageResultDirections
import app.qa.NavDestinationListener
import com.soft24hours.dictionaries.dictionary6.R
import databinding.ImageRecognitionActivityBinding

/**
 * Search by image: the past recognitions (irListFragment) and the recognition screen
 * (irDetailFragment). The extra extra_add_new_photo opens a new recognition at once.
 */
class ImageRecognitionActivity : AppCompatActivity() {

    var binding: ImageRecognitionActivityBinding? = null
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.ir_activity, null)
        setContentView(root)
        binding = ImageRecognitionActivityBinding(root, root.findViewById(R.id.fab))
        // The cast throws if irNavHost holds anything other than a NavHostFragment.
        val host = supportFragmentManager.findFragmentById(R.id.irNavHost) as NavHostFragment
        navController = host.navController
        navController.addOnDestinationChangedListener(NavDestinationListener(this, 1))
        // Needs an action bar on this activity; its title and Up arrow then follow the current
        // destination.
        NavigationUI.setupActionBarWithNavController(this, navController)
        binding!!.fab.setOnClickListener(ViewClickDispatcher(this, 9))
        // Skipped on recreation, where savedInstanceState is non-null and the nav controller
        // restores its own back stack.
        if (savedInstanceState == null && intent.getBooleanExtra("extra_add_new_photo", false)) {
            navController.navigate(ImageResultDirections(-1L))
        }
    }

    /**
     * navigateUp returns false at the start destination, and the default Up handling then takes
     * over.
     */
    override fun onSupportNavigateUp(): Boolean = navController.navigateUp() || super.onSupportNavigateUp()
}
