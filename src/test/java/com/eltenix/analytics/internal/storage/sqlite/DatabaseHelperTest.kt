/*
 * Checks DatabaseHelper's schema in two ways. A fresh database must have every expected table and
 * the newer deviceIdentifiers columns. A hand-built version 5 file must be upgraded to
 * SQLITE_VERSION with its rows kept. Both tests read results through the strings helper, which
 * turns one column of a query into a list.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Reads one named column from each row until the cursor ends. Because generateSequence stops
     * at the first null, a NULL value also ends the list, so this suits only columns that hold no
     * NULLs.
     */
    private fun SQLiteDatabase.strings(sql: String, column: String) = rawQuery(sql, null).use {
        generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow(column)) else null }.toList()
    }

    @Test
    fun newDatabaseHasEveryTable() {
        val database = DatabaseHelper(context).writableDatabase

        val tables = database.strings("SELECT name FROM sqlite_master WHERE type = 'table'", "name")
        // containsAll lets extra tables pass, such as SQLite's own sqlite_sequence that
        // AUTOINCREMENT creates.
        assertTrue(tables.containsAll(listOf(
            "projects", "users", "events", "reports", "levelResource", "currencyAccrualResources",
            "deviceIdentifiers", "elteNixUuid", "paymentMarks", "tutorialMarkEntry", "peopleCards",
            "messagingCategory", "sdkTools", "subscriptions", "abTestProject", "abTestExperiments",
            "abTestExperimentsState"
        )))
        val columns = database.strings("PRAGMA table_info('deviceIdentifiers')", "name")
        assertTrue(columns.containsAll(listOf("eltenixIdTimestamp", "isValid")))
    }

    @Test
    fun olderDatabaseIsUpgradedWithItsRowsKept() {
        // Writes an older schema straight into the file the helper opens, sets user_version to 5
        // and closes the file. The helper then runs its upgrade path instead of creating the
        // tables.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.SQLITE_DB_NAME), null).apply {
            execSQL("CREATE TABLE projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, applicationKey TEXT NOT NULL UNIQUE)")
            execSQL(SqlContract.createUsersTable("users"))
            execSQL("CREATE INDEX users_userId_index ON users (userId)")
            execSQL("CREATE TABLE deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, projectId INTEGER NOT NULL, deviceIdentifier TEXT, previousDeviceIdentifier TEXT, eltenixId INTEGER, crossPlatformEltenixId INTEGER, uuid TEXT)")
            execSQL("INSERT INTO projects (applicationKey) VALUES ('key')")
            execSQL("INSERT INTO users (projectId, level, userId) VALUES (1, 4, 'user-1')")
            execSQL("INSERT INTO deviceIdentifiers (projectId, deviceIdentifier) VALUES (1, 'device-1')")
            version = 5
            close()
        }

        val database = DatabaseHelper(context).writableDatabase

        assertEquals(DatabaseHelper.SQLITE_VERSION, database.version)
        // The upgrade is expected to drop users_userId_index and keep the user row. The old
        // deviceIdentifiers row should gain isValid = 1 and a NULL eltenixIdTimestamp.
        assertEquals(emptyList<String>(), database.strings("PRAGMA index_list('users')", "name"))
        assertEquals(listOf("user-1"), database.strings("SELECT userId FROM users WHERE level = 4", "userId"))
        assertEquals(
            listOf("device-1"),
            database.strings("SELECT deviceIdentifier FROM deviceIdentifiers WHERE isValid = 1 AND eltenixIdTimestamp IS NULL", "deviceIdentifier")
        )
        assertTrue(database.strings("SELECT name FROM sqlite_master WHERE type = 'table'", "name").contains("abTestExperimentsState"))
    }
}
