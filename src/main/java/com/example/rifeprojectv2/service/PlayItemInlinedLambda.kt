package com.example.rifeprojectv2.service

import kotlin.jvm.internal.Ref

/**
 * Owner of the lifted play lambdas (PlayItemVolumeFadeOut*, playSuperSweep): the service and the
 * id of the history row now playing, shared by reference.
 */
class PlayItemInlinedLambda(
    val service: PlaySelectedFrequencyService,
    val lastPlayId: Ref.LongRef,
)
