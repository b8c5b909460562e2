/*
 * On each call, gets VMDeveloperProgram through Koin's getViewModel on the given store owner. It
 * passes along the optional qualifier and parameters.
 */
package com.example.rifeprojectv2.ui.developer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class VMDeveloperProgramProvider(
    private val viewModelStoreOwner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    /**
     * The return type is only ViewModel, so callers must cast it to reach VMDeveloperProgram's
     * members.
     */
    override operator fun invoke()
    : ViewModel = viewModelStoreOwner.getViewModel(qualifier = qualifier, clazz = VMDeveloperProgram::class, parameters = parameters)
}
