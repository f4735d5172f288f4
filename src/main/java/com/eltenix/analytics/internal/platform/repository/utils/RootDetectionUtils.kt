package com.eltenix.analytics.internal.platform.repository.utils

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

internal class RootDetectionUtils {

    companion object {

        /**
         * Any of three signals counts as rooted: test-keys in Build.TAGS, a known su binary on
         * disk, or a successful start of which. Any exception yields false.
         */
        fun isRooted(): Boolean {
            return try {
                val buildTags = Build.TAGS
                buildTags != null && buildTags.contains("test-keys")
                        || hasSuFiles()
                        || checkWhichSu()
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        fun hasSuFiles(): Boolean {
            var result = false

            try {
                // The first path that exists ends the search; if none exist the result stays
                // false.
                val suFiles = arrayOf(
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su"
                )
                var suFile: File
                for (p in suFiles) {
                    suFile = File(p)
                    if (suFile.exists()) {
                        result = true
                        break
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return result
        }

        // Returns true whenever `which` could be started, whatever it prints.
        fun checkWhichSu(): Boolean {
            // Never reassigned, so the collected lines never affect the outcome.
            val result = true
            val lines = mutableListOf<String>()

            val p: Process = try {
                Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            } catch (e: Exception) {
                // A failure to start the process, for example when the binary is absent, is the
                // only path that returns false.
                return false
            }
            try {
                val `in` = BufferedReader(InputStreamReader(p.inputStream))
                var line: String
                // Collects output until end of stream; a read error is printed and swallowed.
                while (`in`.readLine().also { line = it } != null) {
                    lines.add(line)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

    }

}
