package com.example.rifeprojectv2.service

import kotlin.jvm.internal.Ref

/**
 * The service and the id of the history row now playing, shared by reference, for the RF super
 * sweep (playSuperSweep) and the volume fades (PlayItemVolumeFadeOut*).
 */
class PlayingRowRef(
    val service: PlaySelectedFrequencyService,
    val lastPlayId: Ref.LongRef,
)
