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
         * disk, or which finding su. Any exception yields false.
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
                for (p in suFiles) {
                    if (File(p).exists()) {
                        result = true
                        break
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return result
        }

        // Returns true when `which` prints a path for su.
        fun checkWhichSu(): Boolean {
            var result = false
            val lines = mutableListOf<String>()

            val p: Process = try {
                Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            } catch (e: Exception) {
                // A failure to start the process, for example when the binary is absent, returns
                // false.
                return false
            }
            try {
                BufferedReader(InputStreamReader(p.inputStream)).use { `in` ->
                    var line: String?
                    // Collects output until end of stream; a read error is printed and swallowed.
                    while (`in`.readLine().also { line = it } != null) {
                        lines.add(line!!)
                    }
                }
                result = lines.isNotEmpty()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                p.destroy()
            }
            return result
        }

    }

}
