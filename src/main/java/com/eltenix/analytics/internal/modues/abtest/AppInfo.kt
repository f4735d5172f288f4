package com.eltenix.analytics.internal.modues.abtest

/**
 * The application's data that the A/B test module uses.
 */
internal class AppInfo(val appData: AppData) {
    /** appVersion is the app's version name, given to a user profile that has none. */
    class AppData(val appVersion: String?)
}
