/*
 * Applies a received user profile, first filling a missing first version in place from the current
 * app version. It then reapplies events only while no experiment marker is cached.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.backend.repository.UserProfile

internal class UserDataAction(private val module: AbTestModule) : (UserProfile) -> Unit {

    override fun invoke(userData: UserProfile) = with(module) {
        if (userData.firstVersion == null) {
            userData.firstVersion = appInfo.appData.appVersion
        }
        applyUserData(userData)
        if (markers.tryLoadExperimentMarker() == null) {
            applyEvent(null)
        }
    }

}
