/*
 * Dagger module that provides one application-wide Datadog logger: it reads the client token from
 * string resources, initializes the Datadog SDK with granted consent and EU endpoints, then builds
 * a logger and wraps it in DataDogLogger.
 */
package ng.jiji.analytics.di

import android.content.Context

import com.datadog.android.Datadog
import com.datadog.android.DatadogConfig
import com.datadog.android.log.Logger
import com.datadog.android.privacy.TrackingConsent

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import jiji.ng.core_di.qualifier.AppContext

import ng.jiji.analytics.R
import ng.jiji.analytics.datadog.DataDogLogger
import ng.jiji.analytics.datadog.IDataDogLogger

@Module
class AnalyticsModule {

    @Provides
    @Singleton
    fun provideDataDogLogger(
        @AppContext context: Context,
    ): IDataDogLogger {
        val clientToken = context.getString(R.string.datadog_client_token)
        val config = DatadogConfig.Builder(clientToken, "Android")
            .useEUEndpoints()
            .build()
        // The SDK is initialized before the logger is built so the logger has an initialized SDK
        // to send through; @Singleton keeps this to one run per component.
        Datadog.initialize(context, TrackingConsent.GRANTED, config)
        val logger = Logger.Builder()
            .setNetworkInfoEnabled(true)
            .setLogcatLogsEnabled(true)
            .setDatadogLogsEnabled(true)
            .setBundleWithTraceEnabled(true)
            .build()
        return DataDogLogger(logger)
    }

}
