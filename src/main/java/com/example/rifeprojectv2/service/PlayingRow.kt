package com.example.rifeprojectv2.service

/**
 * The service and the id of the history row now playing, for the super sweep played from the
 * playlist (playSuperSweepFromPlaylist) and the volume fades (VolumeFadeLambda*).
 */
class PlayingRow(
    val service: PlaySelectedFrequencyService,
    val lastPlayId: Long,
)
