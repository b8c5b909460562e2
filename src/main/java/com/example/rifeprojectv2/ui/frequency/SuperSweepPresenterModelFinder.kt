/*
 * Loads the list afresh on each lookup, finds the entry with the given id and converts it to a
 * presenter model; no match gives null.
 */
package com.example.rifeprojectv2.ui.frequency

import com.example.rifeprojectv2.ui.frequency.model.LocalSuperSweepPresenterModel

internal class SuperSweepPresenterModelFinder(
    private val loader: SuperSweepListLoader
): (Int) -> LocalSuperSweepPresenterModel? {
    override fun invoke(pId: Int): LocalSuperSweepPresenterModel? {

        return loader.invoke().firstOrNull { it.id == pId }?.toPresenterModel()
    }
}
