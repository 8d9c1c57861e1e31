/*
 * Starts the app by initializing the AppsFlyer SDK and then starting Koin with the view model,
 * shared preferences and API modules. Any later Koin lookup, such as MainActivity's preferences,
 * needs this onCreate to have run first.
 */
package tech.wellera.shieldingtester.android

import android.app.Application
import com.appsflyer.AppsFlyerLib
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import tech.wellera.shieldingtester.android.di.apiViewModel
import tech.wellera.shieldingtester.android.di.sharedPreferences
import tech.wellera.shieldingtester.android.di.viewModelBase

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppsFlyerLib.getInstance().init(
            "YOUR_APPSFLYER_DEV_KEY",
            null,
            this
        )

        startKoin {
            androidContext(this@App)
            modules(
                listOf(
                    viewModelBase,
                    sharedPreferences,
                    apiViewModel
                )
            )
        }
    }
}
