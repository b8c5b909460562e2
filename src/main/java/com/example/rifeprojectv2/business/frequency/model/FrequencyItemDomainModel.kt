/*
 * Holds one frequency entry's settings at the business layer and converts them either into the
 * storage model or into the UI model. toDataModel turns each enum into its value field, while
 * toPresenterModel keeps the enums and fills the UI-only slots with fixed values. Both conversions
 * pass arguments by position, so a new field must be added to both, in the matching constructor
 * position.
 */
package com.example.rifeprojectv2.business.frequency.model

import com.example.rifeprojectv2.base.model.BaseDomainModel
import com.example.rifeprojectv2.constant.Amplitude
import com.example.rifeprojectv2.constant.CWRFMode
import com.example.rifeprojectv2.constant.FrequencyMode
import com.example.rifeprojectv2.constant.FrequencySet
import com.example.rifeprojectv2.constant.PlayState
import com.example.rifeprojectv2.constant.ReferenceType
import com.example.rifeprojectv2.data.model.FrequencyItemDataModel
import com.example.rifeprojectv2.ui.frequency.model.FrequencyItemPresentModel

/**
 * lng and saveHolder are var, so they can change after construction; as data class properties they
 * also change equals and hashCode.
 */
data class FrequencyItemDomainModel(
    val id: Int,
    val color: Int,
    val title: String = "",
    val frequencyMode: FrequencyMode = FrequencyMode.PULSE_SWEEP,
    val modeOfCWRF: CWRFMode = CWRFMode.CW,
    val amplitude: Amplitude = Amplitude.PLUS_MINUS,
    val volume: Int = 6,
    val time: String = "00:30",
    val dataReferenceID: Int = -1,
    val dataReferenceType: ReferenceType = ReferenceType.LOCAL,
    val frequencySet: FrequencySet = FrequencySet.W1,
    val isPlay: Boolean = false,
    val rawId: Int = 0,
    var lng: String = "",
    var saveHolder: Boolean = false,
) : BaseDomainModel {
    /**
     * Arguments are positional, so their order must match FrequencyItemDataModel's constructor;
     * swapping two fields of the same type, such as id and color, would still compile but would
     * store the wrong values.
     */
    override fun toDataModel(): FrequencyItemDataModel {
        return FrequencyItemDataModel(
            id,
            color,
            title,
            frequencyMode.value,
            modeOfCWRF.value,
            amplitude.value,
            volume,
            time,
            dataReferenceID,
            dataReferenceType.value,
            frequencySet.value,
            isPlay,
            rawId,
            lng,
            saveHolder
        )
    }

    /**
     * saveHolder is not passed on: the three false literals and PlayState.NONE fill the
     * presenter-only slots, so every converted item starts with those values.
     */
    override fun toPresenterModel(): FrequencyItemPresentModel {
        return FrequencyItemPresentModel(
            id,
            color,
            title,
            frequencyMode,
            modeOfCWRF,
            amplitude,
            volume,
            time,
            dataReferenceID,
            dataReferenceType,
            frequencySet,
            false,
            isPlay,
            false,
            PlayState.NONE,
            rawId, lng, false
        )
    }
}
