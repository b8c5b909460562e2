/*
 * Seven playback states; declaration order sets each one's ordinal.
 */
package com.example.rifeprojectv2.constant

enum class PlayState {
    NONE, PREPARE, SELECTED, PLAY, PAUSE, STOP, FINISH
}
