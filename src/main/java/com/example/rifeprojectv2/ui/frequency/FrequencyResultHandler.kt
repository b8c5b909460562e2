/*
 * Handler tied to the creating thread's looper; any message it handles is discarded.
 */
package com.example.rifeprojectv2.ui.frequency

import android.os.Handler
import android.os.Message

class FrequencyResultHandler : Handler() {
    override fun handleMessage(msg: Message) {
    }
}
