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

/**
 * Registered as a process lifecycle observer, so ON_STOP fires when the whole app goes to the
 * background, not when a single activity stops.
 */
class BaseApplication : Application(), LifecycleObserver {
    override fun onCreate() {
        super.onCreate()
        clearLogCache(this)
        otpBattery()
        // Koin must start before anything resolves a dependency. The modules below get a Context
        // only through androidContext.
        initialKoin()
        initLifeCycle()
        initialGuide()
        // Runs after Koin has started and reads its data from the APK assets.
        JsonWavesData.loadJSON(assets)

    }

    private fun otpBattery() {
    }

    private val sharedPreferencesModule = module {
        single {
            // One private preferences file is shared by every use case that asks for
            // SharedPreferences.
            applicationContext.getSharedPreferences("RL-CONFIGURATION", MODE_PRIVATE)
        }
    }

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

    private val usecaseModule = module {
        single {
            val dao = get<DeveloperProgramDAO>()
            DeveloperProgramUseCase(dao)
        }
        single {
            val fdao = get<FrequencySetDAO>()
            val ddao = get<DeveloperProgramDAO>()
            ConfigurationUseCase(fdao, ddao)
        }
        single {
            val fdao = get<FrequencySetDAO>()
            val ddao = get<DeveloperProgramDAO>()
            BackupUseCase(fdao, ddao)
        }
        single {
            val fdao = get<FrequencySetDAO>()
            val ddao = get<DeveloperProgramDAO>()
            RecoveryUseCase(fdao, ddao)
        }
        single {
            val s = get<SharedPreferences>()
            ScanDeviceUseCase(s)
        }
        single {
            val c = get<Context>()
            val s = get<SharedPreferences>()
            val fdao = get<FrequencySetDAO>()
            FrequencySetUseCase(c, s, fdao)
        }

        single {
            val fdao = get<FrequencySetDAO>()
            CalendarUseCase(fdao)
        }
    }

    /**
     * Each viewModel entry gives a new instance per ViewModelStore owner, while the use cases it
     * takes are shared singletons.
     */
    private val viewModelModule = module {
        viewModel {
            val dpuc = get<DeveloperProgramUseCase>()
            VMDeveloperProgram(dpuc)
        }
        viewModel {
            val cuc = get<ConfigurationUseCase>()
            VMConfiguration(cuc)
        }
        viewModel {
            val buc = get<BackupUseCase>()
            VMBackup(buc)
        }
        viewModel {
            val ruc = get<RecoveryUseCase>()
            VMRecovery(ruc)
        }
        viewModel {
            val ssuc = get<ScanDeviceUseCase>()
            VMScanDevice(ssuc)
        }
        viewModel {
            val fsuc = get<FrequencySetUseCase>()
            val cuc = get<CalendarUseCase>()
            val dpuc = get<DeveloperProgramUseCase>()
            VMFrequencySet(fsuc, cuc, dpuc)
        }
        viewModel {
            val cuc = get<CalendarUseCase>()
            VMCalendar(cuc)
        }
        viewModel {
            val cuc = get<CalendarUseCase>()
            VMPlayHistory(cuc)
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
            // All modules load together, so get() calls can reach across modules whatever the list
            // order. Singles are built lazily on first request.
            modules(listOf(sharedPreferencesModule,databaseModule,usecaseModule,viewModelModule))
        }
    }

    private fun initLifeCycle(){
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppStop(){

    }

}
