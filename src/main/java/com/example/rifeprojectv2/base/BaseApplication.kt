/*
 * Sets up the process-wide application object. On start it clears a log cache, starts Koin with
 * four modules, registers itself with the process lifecycle, sets a first-run guide flag and loads
 * wave data from the app assets. The modules form a chain: shared preferences, plus a Room
 * database and its two DAOs, feed singleton use cases, which are in turn injected into view
 * models. Koin must be started before any component resolves these types, and Application.onCreate
 * runs before any activity is created.
 */
package com.example.rifeprojectv2.base

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.example.rifeprojectv2.business.backup.BackupUseCase
import com.example.rifeprojectv2.business.calendar.CalendarUseCase
import com.example.rifeprojectv2.business.config.ConfigurationUseCase
import com.example.rifeprojectv2.business.developer.DeveloperProgramUseCase
import com.example.rifeprojectv2.business.frequency.FrequencySetUseCase
import com.example.rifeprojectv2.business.recovery.RecoveryUseCase
import com.example.rifeprojectv2.business.scan.ScanDeviceUseCase
import com.example.rifeprojectv2.data.RLDatabase
import com.example.rifeprojectv2.data.dao.DeveloperProgramDAO
import com.example.rifeprojectv2.data.dao.FrequencySetDAO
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
import com.example.rifeprojectv2.util.clearLogCache
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class BaseApplication : Application(), LifecycleObserver {
    override fun onCreate() {
        super.onCreate()
        clearLogCache(this)
        otpBattery()
        initialKoin()
        initLifeCycle()
        initialGuide()
        JsonWavesData.loadJSON(assets)

    }

    private fun otpBattery() {
    }

    /**
     * Provides one SharedPreferences instance named RL-CONFIGURATION, private to this app, to
     * every consumer that asks for SharedPreferences. Here those consumers are ScanDeviceUseCase
     * and FrequencySetUseCase.
     */
    private val sharedPreferencesModule = module {
        single {
            applicationContext.getSharedPreferences("RL-CONFIGURATION", MODE_PRIVATE)
        }
    }

    /**
     * Builds one Room database named rifelife for the whole process. The DAO singletons below are
     * taken from this same instance, so every use case shares one database object.
     */
    private val databaseModule = module {
        single {
            Room.databaseBuilder(
                applicationContext,
                RLDatabase::class.java,
                "rifelife"
            ).allowMainThreadQueries().build()
        }
        single {
            get<RLDatabase>().developerProgramDAO()
        }
        single {
            get<RLDatabase>().frequencyDAO()
        }
    }

    /**
     * Use cases are singletons, so CalendarUseCase is the same object in VMFrequencySet,
     * VMCalendar and VMPlayHistory. Any state it holds is shared among all three.
     */
    private val usecaseModule = module {
        single {
            DeveloperProgramUseCase(get<DeveloperProgramDAO>())
        }
        single {
            ConfigurationUseCase(get<FrequencySetDAO>(), get<DeveloperProgramDAO>())
        }
        single {
            BackupUseCase(get<FrequencySetDAO>(), get<DeveloperProgramDAO>())
        }
        single {
            RecoveryUseCase(get<FrequencySetDAO>(), get<DeveloperProgramDAO>())
        }
        single {
            ScanDeviceUseCase(get<SharedPreferences>())
        }
        single {
            // get<Context>() resolves to the application context registered by androidContext in
            // initialKoin.
            FrequencySetUseCase(get<Context>(), get<SharedPreferences>(), get<FrequencySetDAO>())
        }

        single {
            CalendarUseCase(get<FrequencySetDAO>())
        }
    }

    /**
     * viewModel definitions create an instance per ViewModel owner instead of one per process.
     * VMDisclaimer and VMSearchFrequency take no dependencies.
     */
    private val viewModelModule = module {
        viewModel {
            VMDeveloperProgram(get<DeveloperProgramUseCase>())
        }
        viewModel {
            VMConfiguration(get<ConfigurationUseCase>())
        }
        viewModel {
            VMBackup(get<BackupUseCase>())
        }
        viewModel {
            VMRecovery(get<RecoveryUseCase>())
        }
        viewModel {
            VMScanDevice(get<ScanDeviceUseCase>())
        }
        viewModel {
            VMFrequencySet(get<FrequencySetUseCase>(), get<CalendarUseCase>(), get<DeveloperProgramUseCase>())
        }
        viewModel {
            VMCalendar(get<CalendarUseCase>())
        }
        viewModel {
            VMPlayHistory(get<CalendarUseCase>())
        }
        viewModel {
            VMDisclaimer()
        }
        viewModel {
            VMSearchFrequency()
        }
    }

    private fun initialGuide(){
        // Sets "active" only when "guide_sp" holds no string under "inited".
        if(getSharedPreferences("guide_sp",MODE_PRIVATE).getString("inited",null)==null){
            //没用初始化
            getSharedPreferences("guide_sp",MODE_PRIVATE).edit().apply {
                putBoolean("active",true)
                apply()
            }
        }
    }

    private fun initialKoin(){
        startKoin {
            androidContext(this@BaseApplication)
            // Koin resolves definitions lazily, so the order of this list does not affect
            // resolution. A missing definition only fails when it is first requested.
            modules(listOf(sharedPreferencesModule,databaseModule,usecaseModule,viewModelModule))
        }
    }

    private fun initLifeCycle(){
        // Observes the process-wide lifecycle, so ON_STOP arrives when the whole app leaves the
        // foreground, not when a single activity stops.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppStop(){

    }

}
