/*
 * Runs DeviceInfoGateway under Robolectric. Each test first shapes the emulated device (settings,
 * package info, installer, locale, time zone, screen qualifiers, permissions) and then reads the
 * values the gateway exposes through its .value properties. Each test builds its own gateway after
 * that setup, so the gateway sees the prepared state. The JVM-wide locale and time zone are put
 * back after every test.
 */
package com.eltenix.analytics.internal.platform.gateway

import android.Manifest
import android.app.Application
import android.provider.Settings
import com.eltenix.analytics.internal.domain.events.abTests.AbTestDeviceType
import com.eltenix.analytics.internal.modues.analytics.SdkInfo
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.repository.RepositoryDI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DeviceInfoGatewayTest {
    private val application: Application = RuntimeEnvironment.getApplication()

    /**
     * JUnit creates a fresh instance for each test, so these capture the defaults before the test
     * changes them. restoreDefaults puts them back; without it, a changed locale or zone would
     * carry into later tests in the same JVM.
     */
    private val locale = Locale.getDefault()
    private val timeZone = TimeZone.getDefault()

    /**
     * Each call builds a new gateway over a new RepositoryDI, so its values are read from whatever
     * device state is in place at that moment.
     */
    private fun gateway() = DeviceInfoGateway(RepositoryDI(application))

    @After
    fun restoreDefaults() {
        Locale.setDefault(locale)
        TimeZone.setDefault(timeZone)
    }

    /**
     * The qualifiers give a large xhdpi screen of 600 by 960 dp. At 2 px per dp that is the
     * expected 1200 by 1920 pixels, with a density of 320 dpi.
     */
    @Test
    @Config(qualifiers = "w600dp-h960dp-large-xhdpi")
    fun gathersTheDevicesValues() {
        // The gateway is expected to report this ANDROID_ID as the constants' advertisingId.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        val packageManager = shadowOf(application.packageManager)
        packageManager.getInternalMutablePackageInfo(application.packageName).apply {
            versionName = "2.1"
            longVersionCode = 21
        }
        application.packageManager.setInstallerPackageName(application.packageName, "com.android.vending")
        Locale.setDefault(Locale.GERMANY)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))
        val gateway = gateway()

        val app = gateway.applicationData.value
        val constants = gateway.deviceConstants.value
        val resolution = gateway.deviceResolution.value
        assertEquals(application.packageName, app.versionPackage)
        assertEquals("2.1", app.versionName)
        assertEquals(21L, app.versionCode)
        assertEquals("com.android.vending", app.installer)
        assertEquals(SdkInfo.version, app.sdkVersion)
        assertEquals("android-1", constants.advertisingId)
        assertEquals("Android", constants.platformName)
        // GMT+03:00 is 3 × 3600 = 10800 seconds.
        assertEquals(10800, constants.timeZoneOffset)
        assertEquals("de", constants.deviceLanguage)
        // No Wi-Fi state permission is granted in this test, so the MAC is expected to be empty.
        assertEquals("", constants.mac)
        assertEquals(AbTestDeviceType.Tablet.value, constants.deviceType)
        assertEquals(320, resolution.screenDpi)
        assertEquals(1200.0, resolution.width, 0.0)
        assertEquals(1920.0, resolution.height, 0.0)
    }

    @Test
    @Config(qualifiers = "w5dp-h8dp-mdpi")
    fun aScreenSizeFromTwoToSevenFallsBackToMobile() {
        // A 5 by 8 dp mdpi screen is expected to be classed as Mobile.
        assertEquals(AbTestDeviceType.Mobile.value, gateway().deviceConstants.value.deviceType)
    }

    @Test
    fun readsTheMacOnlyWithWifiStatePermission() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        assertEquals("02:00:00:00:00:00", gateway().deviceConstants.value.mac)
    }

    @Test
    fun advertisingIdsComeFromTheSettings() {
        val resolver = application.contentResolver
        // Before any setting exists, the Google result is an exception, and the Huawei result
        // carries an exception with no token.
        assertTrue(gateway().advertisingIdResult.value is GoogleAdvertisingIdResult.ExceptionData)
        val huaweiWithout = gateway().huaweiTokenData.value
        assertNull(huaweiWithout.tokenId)
        assertNotNull(huaweiWithout.exception)

        Settings.Secure.putString(resolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d")
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)
        Settings.Global.putString(resolver, "pps_oaid", "oaid-1")
        Settings.Global.putString(resolver, "pps_track_limit", "true")
        // Built after the settings are written, so its values come from them.
        val gateway = gateway()

        assertEquals(
            GoogleAdvertisingIdResult.AdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d", true),
            gateway.advertisingIdResult.value
        )
        val huawei = gateway.huaweiTokenData.value
        assertEquals("oaid-1", huawei.tokenId)
        // The string "true" in pps_track_limit and the int 1 in limit_ad_tracking both read as
        // limited tracking.
        assertEquals(true, huawei.isLimitAdTrackingEnabled)
        assertNull(huawei.exception)
    }
}
