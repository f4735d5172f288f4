package com.eltenix.analytics.internal.platform.repository

import android.content.Context

/**
 * Hands out the repositories that read the application's and the device's data.
 */
internal class RepositoryDI(private val context: Context) {
    /**
     * One DeviceRepository per RepositoryDI, built on first use.
     */
    private val deviceRepository by lazy { DeviceRepository(context) }

    fun appRepositories() = AppRepositories(context)

    fun deviceRepository() = deviceRepository

    /**
     * Each call returns a new Lazy, so each caller gets its own instance.
     */
    fun googleAdvertisingRepository() = lazy { GoogleAdvertisingRepository(context) }

    fun huaweiRepository() = lazy { HuaweiRepository(context) }
}

internal class GoogleAdvertisingRepository(val context: Context)
