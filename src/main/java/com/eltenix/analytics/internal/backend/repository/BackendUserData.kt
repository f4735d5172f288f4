package com.eltenix.analytics.internal.backend.repository

/** What the backend knows of the user; experiments' conditions are checked against it. */
abstract class BackendUserData
