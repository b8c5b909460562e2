/*
 * Checks under Robolectric that the application boots as BaseApplication with its Koin graph and
 * both wave lists loaded, and that the developer-program DAO stores and returns a row. Both tests
 * take their objects from the global Koin context the application started, and stopping Koin after
 * each test lets the next test's application start it again.
 */
package com.example.rifeprojectv2

import org.robolectric.RuntimeEnvironment
import com.example.rifeprojectv2.base.BaseApplication
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.model.DeveloperProgramDataModel
import com.example.rifeprojectv2.ui.backup.VMBackup
import com.example.rifeprojectv2.ui.calendar.VMCalendar
import com.example.rifeprojectv2.ui.config.VMConfiguration
import com.example.rifeprojectv2.ui.developer.VMDeveloperProgram
import com.example.rifeprojectv2.ui.disclaimer.VMDisclaimer
import com.example.rifeprojectv2.ui.frequency.VMFrequencySet
import com.example.rifeprojectv2.ui.frequency.VMSearchFrequency
import com.example.rifeprojectv2.ui.history.VMPlayHistory
import com.example.rifeprojectv2.ui.recovery.VMRecovery
import com.example.rifeprojectv2.ui.scan.VMScanDevice
import com.example.rifeprojectv2.util.JsonWavesData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationBootsWithKoinGraphAndDiseaseData() {
        assertTrue(RuntimeEnvironment.getApplication() is BaseApplication)
        // Koin's get throws when a definition is missing, so resolving each of the ten view-model
        // classes fails the test if any of them or its dependencies cannot be built.
        val koin = GlobalContext.get()
        listOf(
            VMDeveloperProgram::class, VMConfiguration::class, VMBackup::class, VMRecovery::class,
            VMScanDevice::class, VMFrequencySet::class, VMCalendar::class, VMPlayHistory::class,
            VMDisclaimer::class, VMSearchFrequency::class
        ).forEach { koin.get<Any>(it) }
        // Both lists are filled while the application starts; the !! fails the test if either was
        // never loaded.
        assertTrue(JsonWavesData.en!!.isNotEmpty())
        assertTrue(JsonWavesData.jp!!.isNotEmpty())
    }

    @Test
    fun databaseStoresAndReadsBackADeveloperProgram() = runBlocking {
        val dao = GlobalContext.get().get<DeveloperProgramDAO>()
        // Positions 0 and 1 hold 100 and 101, and every other position holds -1, so frequency_2
        // should read back 101 and frequency_20 should read back -1.
        val f = List(20) { if (it < 2) 100f + it else -1f }
        dao.insertOrUpdateDeveloperProgram(listOf(DeveloperProgramDataModel(3, "Morning", f[0], f[1], f[2], f[3],
            f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16], f[17], f[18], f[19])))
        val stored = dao.getDeveloperProgramFromId(3)!!
        assertEquals("Morning", stored.name)
        assertEquals(101f, stored.frequency_2)
        assertEquals(-1f, stored.frequency_20)
    }
}
