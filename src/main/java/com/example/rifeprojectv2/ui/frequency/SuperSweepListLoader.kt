/*
 * On every call, reads the super sweep list from a bundled JSON asset and parses it with Gson. The
 * Japanese file is used when the selected language is Japanese, and the default file otherwise.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.business.frequency.model.LocalSuperSweepDomainModel
import com.google.gson.Gson
import com.valtarex.demo_8.view.constant.RLLanguage

internal class SuperSweepListLoader(
    private val observer: FrequencyActivityInitialObserver,
): () -> List<LocalSuperSweepDomainModel> {


    override fun invoke(): List<LocalSuperSweepDomainModel> {

        val selection = observer.activity.viewModel.selectedLanguage.value
        val json: String?
        val fileName =
            if (selection == RLLanguage.JAPANESE) "super_sweep_jp.json"
            else "super_sweep.json"


        val bufferedReader = observer.activity.assets.open(fileName)
        // use closes the reader once the whole asset is read as text; a missing asset makes open
        // throw.
        json = bufferedReader.bufferedReader().use { it.readText() }

        return Gson().fromJson(json, SuperSweepTypeToken().type)
    }
}
