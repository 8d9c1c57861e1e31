/*
 * Registers three Koin singletons: a ViewModelBase built from the Android context, an
 * ApiViewModel, and the app's private SharedPreferences. Koin must be started with an Android
 * context before these resolve, because androidContext() and androidApplication() read it.
 */
package tech.wellera.shieldingtester.android.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import tech.wellera.shieldingtester.android.utils.Constants
import tech.wellera.shieldingtester.android.viewModel.ApiViewModel
import tech.wellera.shieldingtester.android.viewModel.ViewModelBase

val viewModelBase =
    module {
        single { ViewModelBase(androidContext()) }
    }

val apiViewModel =
    module {
        single { ApiViewModel() }
    }


val sharedPreferences = module {
    single { provideSharedPref(androidApplication()) }
}

/**
 * Opens the preferences file named by Constants.APP_PREFERENCES in private mode, so only this app
 * can read or write it.
 */
fun provideSharedPref(app: Application): SharedPreferences {
    return app.applicationContext.getSharedPreferences(
        Constants.APP_PREFERENCES,
        Context.MODE_PRIVATE
    )
}
