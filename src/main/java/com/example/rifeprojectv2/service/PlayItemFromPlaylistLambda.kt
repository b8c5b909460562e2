package com.example.rifeprojectv2.service

/**
 * Owner of the lifted play lambdas (VolumeFadeLambda*, playSuperSweepFromPlaylist): the service and
 * the id of the history row now playing.
 */
class PlayItemFromPlaylistLambda(
    val service: PlaySelectedFrequencyService,
    val lastPlayId: Long,
)
