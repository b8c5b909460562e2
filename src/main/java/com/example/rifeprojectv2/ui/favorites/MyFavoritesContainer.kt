/*
 * Hosts the favorites screen. onCreate sets the layout, calls getConfiguration,
 * getFrequencyDataFromLocal and getDeveloperProgram on the shared VMFrequencySet in that order,
 * then configures the MyFavoritesFragment declared in the layout as manager with a back action.
 */
package com.example.rifeprojectv2.ui.favorites

import android.os.Bundle
import com.example.rifeprojectv2.R
import com.example.rifeprojectv2.base.LocalizeAppCompatActivity
import com.example.rifeprojectv2.ui.frequency.VMFrequencySet
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyFavoritesContainer: LocalizeAppCompatActivity() {

    private val viewModel: VMFrequencySet by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_favorites_container)
        viewModel.getConfiguration(this)
        viewModel.getFrequencyDataFromLocal()
        viewModel.getDeveloperProgram()
        createAndSetupMyFavoritesFragment()
    }

    private fun createAndSetupMyFavoritesFragment(){
        // The cast requires the layout to hold a MyFavoritesFragment under this id.
        val fragment = supportFragmentManager.findFragmentById(R.id.myFavoritesContainerFragment) as MyFavoritesFragment
        fragment.isManager = true
        fragment.setOnClickBackButton{
            super.onBackPressed()
        }
    }
}
