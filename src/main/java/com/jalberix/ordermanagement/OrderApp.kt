/*
 * Application entry point that wires up process-wide services at start-up: it installs MultiDex,
 * initializes image loading and analytics, registers one receiver for connectivity and login
 * broadcasts, sets the JVM http.agent property and fills in a default mode setting. Its companion
 * object holds lazily built singletons for OrderManager, AppSettings and OrderApiClient. Each is
 * created from the application context inside a synchronized getter, so callers anywhere in the
 * process share one instance. getApp casts the application context, so it works only when the
 * running Application is an OrderApp.
 */
package com.jalberix.ordermanagement

import app.analytics.AnalyticsTracker
import app.analytics.CompositeAnalyticsTracker
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import api.OrderApiClient
import api.OrderManager
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl
import com.jalberix.wiatag.core.AppInterface
import a6.AppSettings
import a6.SyncReminderReceiver
import app.util.ImageLoaderHelper
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException

class OrderApp : Application(), AppInterface {
    private var analyticsTracker: AnalyticsTracker? = null
    private val connectivityReceiver: SyncReminderReceiver = SyncReminderReceiver()

    override fun getServiceClass(): Class<*> {
        return WiaTagServiceImpl::class.java
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached and before onCreate, so classes outside
        // the main dex can be loaded by the time onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        ImageLoaderHelper.init(this)
        analyticsTracker = CompositeAnalyticsTracker.getInstance(this)

        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction("com.jalberix.ordermanagement.ACTION_LOGED_IN")
        // Registered on the application context, so it lives as long as the process. It hears both
        // connectivity changes and the app's own login action.
        ContextCompat.registerReceiver(this, connectivityReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Builds a string such as "Android OSM/0.1.0 (os.name / os.version / os.arch)" from the
        // JVM properties. Setting http.agent makes it the default User-Agent for HttpURLConnection
        // requests that do not set their own.
        val userAgent = "Android OSM/0.1.0 (" + System.getProperty("os.name") + " / " + System.getProperty(
            "os.version"
        ) + " / " + System.getProperty("os.arch") + ")"
        System.setProperty("http.agent", userAgent)

        applyDefaults()
    }

    private fun applyDefaults() {
        val preferences: AppSettings = getPreferences(this)
        // Only a fresh state, where no mode was ever chosen and the stored mode is still 0, gets
        // mode 1. A chosen mode, or any stored non-zero mode, is left alone.
        if (!preferences.isModeSelected() && preferences.getMode() == 0) {
            preferences.setMode(1)
        }
    }

    companion object {
        private var orderManager: OrderManager? = null
        private var preferences: AppSettings? = null
        private var httpClient: OrderApiClient? = null

        fun getApp(context: Context): OrderApp {
            return context.applicationContext as OrderApp
        }

        @JvmStatic
        fun getAnalyticsTracker(context: Context): AnalyticsTracker? {
            return getApp(context).analyticsTracker
        }

        @JvmStatic
        @Synchronized
        fun getOrderManager(appContext: Context): OrderManager {
            if (orderManager == null) {
                orderManager = OrderManager(appContext.applicationContext)
            }
            return orderManager!!
        }

        @JvmStatic
        @Synchronized
        fun getPreferences(appContext: Context): AppSettings {
            if (preferences == null) {
                preferences = AppSettings(appContext.applicationContext)
            }
            return preferences!!
        }

        @JvmStatic
        @Synchronized
        @Throws(
            KeyManagementException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            NoSuchProviderException::class
        )
        /**
         * If the constructor throws, httpClient stays null, so the next call tries again.
         * clearHttpClient likewise forces a new client to be built on the next call.
         */
        fun getHttpClient(context: Context): OrderApiClient? {
            if (httpClient == null) {
                httpClient = OrderApiClient(context.applicationContext)
            }
            return httpClient
        }

        @JvmStatic
        @Synchronized
        fun clearHttpClient() {
            httpClient = null
        }
    }
}
