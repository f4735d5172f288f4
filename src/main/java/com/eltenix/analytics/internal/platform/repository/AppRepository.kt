package com.eltenix.analytics.internal.platform.repository

import android.content.Context

internal class AppRepositories(private val context: Context) {
    fun getApp() = AppRepository(context)
}

internal class AppRepository(val context: Context) {
    fun versionCode(): Long {
        // longVersionCode exists only from API level 28 on.
        return context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    }

    /**
     * Package name of the store that installed the app, null when it was installed otherwise.
     */
    @Suppress("DEPRECATION")
    fun installer(): String? {
        // Deprecated since API level 30 but still answers. It gives null for apps that were
        // sideloaded.
        return context.packageManager.getInstallerPackageName(context.packageName)
    }
}
