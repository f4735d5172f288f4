/*
 * Gathers app, device, screen and advertising-token facts from the injected RepositoryDI and packs
 * them into value objects. Each property is a Kotlin Lazy, so its block runs on the first access
 * to value and the result is then cached for the life of this gateway instance. The blocks do not
 * depend on each other, so they can be read in any order. Most lookups that can fail fall back to
 * empty strings instead of throwing, and deviceConstants also calls refresh() on the repository's
 * device info during its first evaluation.
 */
package com.eltenix.analytics.internal.platform.gateway

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import com.eltenix.analytics.internal.modues.analytics.SdkInfo
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.HuaweiTokenData
import com.eltenix.analytics.internal.platform.repository.RepositoryDI
import com.eltenix.analytics.internal.platform.repository.utils.RootDetectionUtils
import com.eltenix.analytics.internal.domain.events.abTests.AbTestDeviceType
import com.eltenix.google.AdvertisingData
import com.eltenix.google.GoogleAdvertising
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

internal class DeviceInfoGateway(
    private val repository: RepositoryDI,
) {

    /**
     * The version name falls back to an empty string when the package cannot be found or the
     * package manager throws IllegalStateException; the SDK version comes from SdkInfo, and the
     * release type and platform are fixed values.
     */
    val applicationData: Lazy<ApplicationData> = lazy {
        val appRepo = repository.appRepositories().getApp()
        val applicationVersionName = try {
            val packageInfo = appRepo.context.packageManager.getPackageInfo(appRepo.context.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: IllegalStateException) {
            ""
        }
        val sdkVersionName = SdkInfo.version
        ApplicationData(
            versionName = applicationVersionName,
            versionPackage = appRepo.context.packageName,
            versionCode = appRepo.versionCode(),
            installer = appRepo.installer(),
            sdkVersion = sdkVersionName,
            releaseType = 1,
            platform = "Unity"
        )
    }

    val deviceConstants: Lazy<DeviceConstants> = lazy {

        val deviceRepo = repository.deviceRepository()
        val androidDevice = deviceRepo.getAndroidDevice()


        val advertisingId = androidDevice.deviceId()
        val osVersion = Build.VERSION.RELEASE
        // A fresh random UUID per gateway instance, generated on first access; nothing here stores
        // it, so another instance gets a different value.
        val deviceId = UUID.randomUUID().toString()
        val root = RootDetectionUtils.isRooted()
        val deviceLanguage = Locale.getDefault().language
        // The MAC is read only when ACCESS_WIFI_STATE is granted; a missing WifiManager, a null
        // address or a RemoteException each yield an empty string.
        val mac = if (ContextCompat.checkSelfPermission(androidDevice.context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            (androidDevice.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.let {
                try {
                    it.connectionInfo.macAddress ?: ""
                } catch (e: RemoteException) {
                    ""
                }
            } ?: ""
        } else ""

        // Called once, during the first evaluation of deviceConstants; its result is not used
        // here.
        deviceRepo.getDeviceInfo().refresh()

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val deviceName = androidDevice.deviceName()
        val platformName = "Android"
        val time = Date().time
        // getOffset includes daylight saving at the current instant and returns milliseconds, so
        // dividing by 1000 gives seconds: UTC+2 yields 7200000 / 1000 = 7200.
        val timeZoneOffset = TimeZone.getDefault().getOffset(time) / 1000
        // The http.agent system property, or an empty string when it is unset or the lookup
        // throws.
        val customUserAgent: String = try {
            System.getProperty("http.agent") ?: ""
        } catch (e: SecurityException) {
            ""
        } catch (e: NullPointerException) {
            ""
        } catch (e: IllegalArgumentException) {
            ""
        }
        // Branches are tried in order: a watch comes first, then an installed
        // com.google.android.wearable.app package with a non-empty versionName maps to
        // InTheBrowser, then tablet, then television, and only after those does the value from
        // screenWidth() decide.
        val deviceType = when {
            androidDevice.isWatch() -> AbTestDeviceType.Wearable
            (
                try {
                    androidDevice.context.packageManager.getPackageInfo("com.google.android.wearable.app", 0).versionName
                } catch (e: Exception) {
                    null
                } ?: ""
                ).isNotEmpty() -> AbTestDeviceType.InTheBrowser
            androidDevice.isTablet() -> AbTestDeviceType.Tablet
            androidDevice.isTelevision() -> AbTestDeviceType.Television
            else -> {
                // Buckets: exactly 0.0 is Desktop, up to 2 is InTheBrowser, up to 7 is Mobile, up
                // to 20 is Tablet and anything above 20 is Television; for example 5.5 lands in
                // Mobile and 10.1 in Tablet.
                val screenSize: Double = deviceRepo.screenWidth()
                when {
                    screenSize == 0.0 -> AbTestDeviceType.Desktop
                    screenSize > 0 && screenSize <= 2 -> AbTestDeviceType.InTheBrowser
                    screenSize > 2 && screenSize <= 7 -> AbTestDeviceType.Mobile
                    screenSize > 7 && screenSize <= 20 -> AbTestDeviceType.Tablet
                    else -> AbTestDeviceType.Television
                }
            }
        }
        DeviceConstants(
            advertisingId = advertisingId,
            osVersion = osVersion,
            deviceId = deviceId,
            root = root,
            deviceLanguage = deviceLanguage,
            mac = mac,
            manufacturer = manufacturer,
            model = model,
            deviceName = deviceName,
            platformName = platformName,
            timeZoneOffset = timeZoneOffset,
            customUserAgent = customUserAgent,
            deviceType = deviceType.value
        )

    }

    val deviceResolution: Lazy<DeviceResolution> = lazy {
        val deviceRepo = repository.deviceRepository()
        // DENSITY_DEFAULT is 160, so a density of 2.75 gives 440; toInt truncates, so 1.33 gives
        // 212.
        val screenDpi = (DisplayMetrics.DENSITY_DEFAULT * deviceRepo.getAndroidDevice().context.resources.displayMetrics.density).toInt()
        val width = deviceRepo.screenWidth()
        val height = deviceRepo.screenHeight()
        DeviceResolution(
            screenDpi = screenDpi,
            width = width,
            height = height
        )
    }

    /**
     * Maps the library's result onto this module's type: a token keeps the token and
     * limit-ad-tracking flag, and a failure keeps only its message.
     */
    val advertisingIdResult: Lazy<GoogleAdvertisingIdResult> = lazy {
        val sourceToken = GoogleAdvertising(repository.googleAdvertisingRepository().value.context).advertisingId
        when (sourceToken) {
            is AdvertisingData.GoogleAdvertisingId -> {
                GoogleAdvertisingIdResult.AdvertisingId(
                    token = sourceToken.token,
                    isLimitAdTrackingEnabled = sourceToken.isLimitAdTrackingEnabled
                )
            }

            is AdvertisingData.ExceptionData -> {
                GoogleAdvertisingIdResult.ExceptionData(
                    message = sourceToken.message
                )
            }
        }
    }

    /**
     * Copies the token id, limit-ad-tracking flag and exception from the repository's token source
     * unchanged; getToken() runs only on first access.
     */
    val huaweiTokenData: Lazy<HuaweiTokenData> = lazy {
        val sourceToken = repository.huaweiRepository().value.tokenSource.getToken()
        HuaweiTokenData(
            tokenId = sourceToken.tokenId,
            isLimitAdTrackingEnabled = sourceToken.isLimitAdTrackingEnabled,
            exception = sourceToken.exception
        )
    }
}
