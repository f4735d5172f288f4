/*
 * Reads device facts from Android's settings, package manager, configuration and window service.
 * DeviceRepository keeps one DeviceInfo, whose display metrics are read when it is built and
 * change only on refresh. Refreshing the instance from getDeviceInfo therefore changes what
 * screenWidth and screenHeight return. AndroidDevice answers identity and form-factor questions
 * afresh on each call.
 */
package com.eltenix.analytics.internal.platform.repository

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

internal class DeviceRepository(private val context: Context) {
    private val deviceInfo = DeviceInfo(context)

    /**
     * Gives a new AndroidDevice on each call; it keeps no state of its own.
     */
    fun getAndroidDevice() = AndroidDevice(context)

    fun getDeviceInfo() = deviceInfo

    /** Width of the display in pixels. */
    fun screenWidth() = deviceInfo.metrics.widthPixels.toDouble()

    /** Height of the display in pixels. */
    fun screenHeight() = deviceInfo.metrics.heightPixels.toDouble()
}

internal class AndroidDevice(val context: Context) {
    fun deviceId(): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun deviceName(): String {
        // Falls back to Build.MODEL when the global device name is not set.
        return Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL
    }

    fun isWatch() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)

    fun isTablet(): Boolean {
        // Masks out the size bits, so LARGE and XLARGE screens both count as tablets.
        val screenSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun isTelevision(): Boolean {
        // A missing service gives null here, so the comparison yields false.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}

/**
 * The display's metrics as last read; refresh reads them again, after a rotation for example.
 */
internal class DeviceInfo(private val context: Context) {
    var metrics = readMetrics()
        private set

    fun refresh() {
        metrics = readMetrics()
    }

    @Suppress("DEPRECATION")
    private fun readMetrics(): DisplayMetrics {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return metrics
    }
}
