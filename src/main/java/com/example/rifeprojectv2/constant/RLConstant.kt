/*
 * Shared string keys for device extras, GATT service list entries, the local database, shared
 * preferences, per-screen guide flags and playing state, plus a default language code.
 */
package com.example.rifeprojectv2.constant

object RLConstant {

    /**
     * ScanDeviceUseCase also writes the connected device name to shared preferences under this
     * key.
     */
    const val EXTRAS_DEVICE_NAME = "DEVICE_NAME"
    /**
     * ScanDeviceUseCase stores the device id, not a separate address, under this key.
     */
    const val EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS"
    const val EXTRAS_MY_DEVICE_LIST = "MY_DEVICE_LIST"
    const val GATT_SERVICE_LIST_NAME = "NAME"
    const val GATT_SERVICE_LIST_UUID = "UUID"

    //Local database
    const val RL_LOCAL_DB_KEY = "rifelife"

    //Shared Reference
    const val RL_CONFIG_KEY = "RL-CONFIGURATION"
    /**
     * Same text as ReferenceType.SUPER_SWEEP's value, so both resolve to one string.
     */
    const val RL_SUPER_SWEEP_KEY = "SUPER-SWEEP"
    const val RL_MY_FREQ_KEY = "MY_FREQ-SWEEP"
    const val RL_CONFIG_DISPLAY_KEY = "RL-DISPLAY"
    const val RL_CONFIG_TIMER_KEY = "RL-TIMER"
    const val RL_LANGUAGE_KEY = "RL-LANGUAGE"

    // Tutorial Guide Constants
    const val GUIDE_SUPER_SWEEP_SHOULD_SHOW = "GUIDE-SUPER-SWEEP"
    const val GUIDE_VIEW_FREQUENCY_SHOULD_SHOW = "GUIDE-VIEW-FREQUENCY"
    const val GUIDE_SET_DEVELOPER_SHOULD_SHOW = "GUIDE-SET-DEVELOPER"
    const val GUIDE_TOP_THIRTY_SHOULD_SHOW = "GUIDE-TOP-THIRTY"
    const val GUIDE_SEARCH_FREQUENCY_SHOULD_SHOW = "GUIDE-SEARCH-FREQUENCY"
    const val GUIDE_SEARCH_DEVELOPER_SHOULD_SHOW = "GUIDE-SEARCH-DEVELOPER"
    const val GUIDE_FREQUENCY_SHOULD_SHOW = "GUIDE-FREQUENCY"
    const val GUIDE_CALENDAR_SHOULD_SHOW = "GUIDE-CALENDAR"
    const val GUIDE_RECOVERY_SHOULD_SHOW = "GUIDE-RECOVERY"
    const val GUIDE_BACKUP_SHOULD_SHOW = "GUIDE-BACKUP"

    //Playing Interface
    const val FREQ_LAST_PLAYING = "FQ_PLAYING"
    const val FREQ_REAL_PLAYING = "FQ_REAL_PLAYING"
    /**
     * Differs from FREQ_LAST_PLAYING only by the _BU suffix, keeping the two entries apart.
     */
    const val FREQ_LAST_PLAYING_BU = "FQ_PLAYING_BU"

    //Other
    const val RL_EMPTY_STRING = ""
    const val RL_DEFAULT_LANGUAGE = "en"
}
