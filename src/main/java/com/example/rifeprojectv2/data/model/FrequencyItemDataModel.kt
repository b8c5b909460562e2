package com.example.rifeprojectv2.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.rifeprojectv2.base.model.BaseDataModel
import com.example.rifeprojectv2.business.frequency.model.FrequencyItemDomainModel
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.ReferenceType

/**
 * With autoGenerate on a non-null Int id, Room treats an id of 0 as unset and assigns a new key on
 * insert.
 */
@Entity(tableName = "RIFE_Table", )
data class FrequencyItemDataModel(
    @PrimaryKey(autoGenerate = true)
    var id: Int,
    val color : Int,
    var title: String = "",
    val frequencyMode: String = "SWEEP",
    val modeOfCWRF: String = "RF",
    val amplitude: String = "\u00b1",
    val volume: Int = 6,
    val time: String = "00:30",
    val dataReferenceID: Int = -1,
    val dataReferenceType: String = "LOCAL",
    val frequencySet: String = "W1",
    val isPlay: Boolean = false,
    val rawId: Int = 0,
    var lng: String = "",
    var saveHolder: Boolean = false,
): BaseDataModel {
    /**
     * Each stored string is matched against its enum's value, so an unknown or empty string
     * quietly falls back to a fixed constant instead of failing.
     */
    override fun toDomainModel(): FrequencyItemDomainModel {
        // Volume, time, ids and flags are copied unchanged, with no range or format check.
        return FrequencyItemDomainModel(
            id = id,
            color = color,
            title = title,
            frequencyMode = FrequencyMode.values().firstOrNull { it.value == frequencyMode } ?: FrequencyMode.SWEEP,
            modeOfCWRF = CWRFMode.values().firstOrNull { it.value == modeOfCWRF } ?: CWRFMode.RF,
            amplitude = Amplitude.values().firstOrNull { it.value == amplitude } ?: Amplitude.PLUS_MINUS,
            volume = volume,
            time = time,
            dataReferenceID = dataReferenceID,
            dataReferenceType = ReferenceType.values().firstOrNull { it.value == dataReferenceType } ?: ReferenceType.LOCAL,
            frequencySet = FrequencySet.values().firstOrNull { it.value == frequencySet } ?: FrequencySet.W1,
            isPlay = isPlay,
            rawId = rawId,
            lng = lng,
            saveHolder = saveHolder,
        )
    }
}
