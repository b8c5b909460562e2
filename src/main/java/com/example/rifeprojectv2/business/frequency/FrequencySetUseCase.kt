/*
 * Bridges the UI and storage for frequency selections. It reads selected frequency and super-sweep
 * rows from FrequencySetDAO, maps them to domain models and sorts them by id. It writes presenter
 * models back by mapping them through the domain model to data models. It also loads bundled
 * frequency and super-sweep lists from app assets, choosing the file by language, and reads the
 * connected device name and address from SharedPreferences. Persistence goes through the DAO, and
 * the suspend functions must be called from a coroutine.
 */
package com.example.rifeprojectv2.business.frequency

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.example.rifeprojectv2.business.frequency.model.FrequencyItemDomainModel
import com.example.rifeprojectv2.business.frequency.model.LastSelectedFrequencyDomainModel
import com.example.rifeprojectv2.business.frequency.model.LocalFrequencyDomainModel
import com.example.rifeprojectv2.business.frequency.model.LocalSuperSweepDomainModel
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
import com.example.rifeprojectv2.data.model.FrequencyItemDataModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel
import com.example.rifeprojectv2.ui.frequency.model.LastSelectedFrequencyPresenterModel
import com.example.rifeprojectv2.util.JsonWavesData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtarex.demo_8.view.constant.RLLanguage

class FrequencySetUseCase(
    private val context: Context,
    private val sharedPreferences: SharedPreferences,
    private val frequencySetDAO: FrequencySetDAO
) {

    /**
     * A null DAO result becomes an empty list, and sorting happens after mapping, so the order
     * follows the domain id rather than the DAO's order.
     */
    fun getSelectedFrequencySet(): List<FrequencyItemDomainModel> =
        frequencySetDAO.getSelectedFrequencySet().orEmpty().map { it.toDomainModel() }
            .sortedBy { it.id }

    /**
     * Titles are replaced by position in the DAO result before sorting, and the rows are changed
     * in place. With three rows, the first gets the CW super sweep title and the other two get the
     * RF title, in Japanese or English according to lng.
     */
    fun getSelectedSuperSweepSet(lng: RLLanguage): List<FrequencyItemDomainModel> =
        frequencySetDAO.getSelectedSuperSweepSet().orEmpty().mapIndexed { index, item ->
            if (index == 0)
                item.title = if (lng == RLLanguage.JAPANESE) "ライフ博士のCWスーパースイープ" else "Dr.Rife's CW Super Sweep"
            else item.title = if (lng == RLLanguage.JAPANESE) "RFスーパースイープ" else "RF Super Sweep"
            item
        }.map { it.toDomainModel() }.sortedBy { it.id }

    suspend fun saveSelectedFrequencySet(
        items: List<FrequencyItemPresentModel>,
        lng: RLLanguage,
        playList:ArrayList<FrequencyItemPresentModel>,
        isPlay: Boolean = false
    ): List<Long> {
        Log.i("PlayingCount", "${playList.size}")
        val frequencyItemData: ArrayList<FrequencyItemDataModel> = arrayListOf()
        items.forEachIndexed { _, item ->
            frequencyItemData.add(item.toDomainModel().toDataModel().apply {
                // When playing, saveHolder becomes true only for items whose dataReferenceID also
                // appears in playList. When isPlay is false, saveHolder keeps whatever the mapping
                // produced.
                if (isPlay)
                    saveHolder = playList.firstOrNull { listItem ->
                        listItem.dataReferenceID == item.dataReferenceID
                    } != null
                // Only titled items with no language yet are tagged with the given language, so an
                // existing language is never overwritten.
                if (this.title.isNotEmpty() && this.lng.isEmpty())
                    this.lng = lng.value
            })
        }
        return frequencySetDAO.insertOrUpdateSelectedFrequency(frequencyItemData)
    }

    fun getFrequencyListFromAsset(selectedLanguage: RLLanguage): List<LocalFrequencyDomainModel> =
        JsonWavesData.getWaves(selectedLanguage == RLLanguage.ENGLISH, context.assets)
            .map {
                // Each wave's id is overwritten with its subkey, so the sort that follows orders
                // the list by subkey. Any language other than ENGLISH loads the non-English wave
                // set.
                it.apply {
                    it.id = it.subkey
                }
            }
            .sortedBy { it.id }

    fun getSuperSweepListFromAsset(selectedLanguage: RLLanguage): List<LocalSuperSweepDomainModel>  {
        // Any language other than JAPANESE falls back to the English file.
        val fileName = if (selectedLanguage == RLLanguage.JAPANESE) "super_sweep_jp.json" else "super_sweep.json"
        val fileText = context.assets.open(fileName)
            .bufferedReader().use { it.readText() }
        // TypeToken keeps the generic element type, so Gson builds LocalSuperSweepDomainModel
        // objects rather than generic maps.
        val listType = object : TypeToken<List<LocalSuperSweepDomainModel>>() {}.type
        return Gson().fromJson(fileText, listType)
    }

    suspend fun getLatestSelectedFrequencyItem(): List<LastSelectedFrequencyDomainModel> =
        frequencySetDAO.getLatestSelectFrequencyItem().map { it.toDomainModel() }

    suspend fun saveLastSelectedFrequencyItem(items: LastSelectedFrequencyPresenterModel): Long =
        when (items.dataReferenceType) {
            // DEVELOPER references are not stored, and 0L is returned in place of a DAO result.
            ReferenceType.DEVELOPER -> {
                0L
            }

            else -> {
                frequencySetDAO.insertLatestSelectedFrequency(items.toDomainModel().toDataModel())
            }
        }

    /**
     * A missing key yields an empty string, so callers never receive null.
     */
    fun getConnectedDeviceName() = sharedPreferences.getString("DEVICE_NAME","" ) ?: ""

    fun getConnectedDeviceAddress() = sharedPreferences.getString("DEVICE_ADDRESS","") ?: ""

}
