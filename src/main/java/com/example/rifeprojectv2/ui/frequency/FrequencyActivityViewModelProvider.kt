/*
 * When invoked, fetches VMFrequencySet through Koin for the stored owner, qualifier and
 * parameters. The owner's ViewModelStore therefore decides how long that instance lives.
 */
package com.example.rifeprojectv2.ui.frequency

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class FrequencyActivityViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
): () -> VMFrequencySet {

    override fun invoke(): VMFrequencySet {
        return owner.getViewModel(clazz = VMFrequencySet::class, qualifier = qualifier, parameters = parameters)
    }
}
