/*
 * Writes SDK messages to Android's log at debug, info, warning or error level, all under one tag;
 * debug and error may carry a throwable.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

/**
 * The SDK's log, written to logcat under one tag.
 */
internal object Logger {
    private const val TAG = "Eltenix"

    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
