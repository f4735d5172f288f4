/*
 * Creates the SDK's SQLite schema and brings it up to date in one pass that serves both first open
 * and upgrade. onCreate runs the CREATE TABLE IF NOT EXISTS list and reads the current
 * deviceIdentifiers column names to add any missing ones. It also rebuilds the users table when
 * that table has any index. onUpgrade simply reruns onCreate, so every step must tolerate a schema
 * that already exists, and onDowngrade leaves the database untouched.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.content.Context
import com.eltenix.analytics.internal.logger.Logger

/**
 * SQLiteOpenHelper opens eltenix.db and compares its stored version with SQLITE_VERSION: a new
 * file gets onCreate, an older one onUpgrade and a newer one onDowngrade.
 */
internal class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, SQLITE_DB_NAME, null, SQLITE_VERSION) {

    /**
     * Every statement here is guarded by IF NOT EXISTS, a column check or an index check, so it
     * can run on an empty file or on an existing database without failing on duplicate tables or
     * columns.
     */
    override fun onCreate(database: SQLiteDatabase) {
        Logger.debug("It's a clean launch of the SDK")

        Logger.debug("[Database Module] Successfully opened connection to database at ${database.path}", null)

        // apply makes SqlContract the receiver, which is how createUsersTable resolves below.
        contract.apply {
            val tablesToCreate = listOf(
                "CREATE TABLE IF NOT EXISTS projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\napplicationKey TEXT NOT NULL UNIQUE,\nactiveUserId INTEGER,\ntrackingAvailable INTEGER,\napplicationBundle TEXT,\napplicationVersion TEXT,\napplicationBuildVersion TEXT,\nconfiguration TEXT DEFAULT '{}' NOT NULL,\nisReferralSent TEXT,\nsavedTime INTEGER,\ncategoriesVersion INTEGER,\nisMigrated INTEGER DEFAULT 0 NOT NULL\n);",
                createUsersTable("users"),
                "CREATE TABLE IF NOT EXISTS events (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT events_users_id_fk REFERENCES users(_id),\ncode TEXT,\neventJson TEXT\n);",
                "CREATE TABLE IF NOT EXISTS reports (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT reports_users_id_fk REFERENCES users(_id),\npackagesJson TEXT,\nuuid TEXT DEFAULT '{}' NOT NULL\n);",
                "CREATE TABLE IF NOT EXISTS levelResource (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT levelResource_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL\n);",
                "CREATE TABLE IF NOT EXISTS currencyAccrualResources (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT currencyAccrualResources_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL,\nsource TEXT,\ntimestamp INTEGER NOT NULL\n);",
                "CREATE TABLE IF NOT EXISTS deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\ndeviceIdentifier TEXT,\npreviousDeviceIdentifier TEXT,\neltenixId INTEGER,\ncrossPlatformEltenixId INTEGER,\nuuid TEXT\n);",
                "CREATE TABLE IF NOT EXISTS elteNixUuid (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuuid TEXT\n);",
                "CREATE TABLE IF NOT EXISTS paymentMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER CONSTRAINT realPaymentMarks_projects_id_fk REFERENCES projects(_id),\norderId TEXT\n);",
                "CREATE TABLE IF NOT EXISTS tutorialMarkEntry (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT tutorialMarkEntry_users_id_fk REFERENCES users(_id),\nstep INTEGER\n);",
                "CREATE TABLE IF NOT EXISTS peopleCards (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT peopleCardEntry_users_id_fk REFERENCES  users(_id),\njson TEXT DEFAULT '[]',\nupdated INTEGER DEFAULT 0 NOT NULL,\ncleared INTEGER DEFAULT 0 NOT NULL,\nchangedKeys TEXT\n);",
                "CREATE TABLE IF NOT EXISTS messagingCategory (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nidentifier TEXT,\nbuttons TEXT);",
                "CREATE TABLE IF NOT EXISTS sdkTools (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nmetadata TEXT DEFAULT '[]');",
                "CREATE TABLE IF NOT EXISTS subscriptions (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\nalreadySendRestoreEvent INTEGER DEFAULT 0 NOT NULL \n);",
                "CREATE TABLE IF NOT EXISTS abTestProject (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT abTests_id_fk REFERENCES projects (_id),\nversion INTEGER NOT NULL,\nuserProperties TEXT\n);",
                "CREATE TABLE IF NOT EXISTS abTestExperiments (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT abtest_experiments_state_id_fk REFERENCES projects (_id),\nexperimentId INTEGER,\ncreationDate INTEGER, \nupdateDate INTEGER, \ncompletionDate INTEGER, \nisTesting INTEGER DEFAULT 0 NOT NULL, \nparameters TEXT, \nconditions TEXT \n);",
                "CREATE TABLE IF NOT EXISTS abTestExperimentsState (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuserId INTEGER CONSTRAINT experimentsStateEntry_users_id_fk REFERENCES users(_id) ,\nexperimentId INTEGER CONSTRAINT experimentsStateEntry_exp_id_fk REFERENCES abTestExperiments(_id) ,\nrunAbility TEXT, \ninvolvement TEXT \n);"
            )
            // Statements run in list order, and each table named in a REFERENCES clause appears
            // earlier in the list, for example projects before users and users before events.
            tablesToCreate.forEach {
                database.execSQL(it)
            }

            // A SELECT gives the cursor's column names even when the table has no rows, so this
            // works on a freshly created, empty table.
            val deviceIdentifiersColumns = database.rawQuery("SELECT * FROM deviceIdentifiers", null).use { cursor ->
                cursor.columnNames
            }.toSet()
            // The list holds the ALTER only when the column is missing. Right after a fresh create
            // the table lacks eltenixIdTimestamp, so the column is added; a second run finds it
            // and gets an empty list, which avoids a duplicate-column error.
            val migrations = mutableListOf("ALTER TABLE deviceIdentifiers ADD COLUMN eltenixIdTimestamp INTEGER").takeIf {
                !deviceIdentifiersColumns.contains("eltenixIdTimestamp")
            } ?: mutableListOf()

            // The A/B test tables are created again; IF NOT EXISTS makes this a no-op on existing tables
            migrations.apply {
                add("CREATE TABLE IF NOT EXISTS abTestProject (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT abTests_id_fk REFERENCES projects (_id),\nversion INTEGER NOT NULL,\nuserProperties TEXT\n);")
                add("CREATE TABLE IF NOT EXISTS abTestExperiments (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT abtest_experiments_state_id_fk REFERENCES projects (_id),\nexperimentId INTEGER,\ncreationDate INTEGER, \nupdateDate INTEGER, \ncompletionDate INTEGER, \nisTesting INTEGER DEFAULT 0 NOT NULL, \nparameters TEXT, \nconditions TEXT \n);")
                add("CREATE TABLE IF NOT EXISTS abTestExperimentsState (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuserId INTEGER CONSTRAINT experimentsStateEntry_users_id_fk REFERENCES users(_id) ,\nexperimentId INTEGER CONSTRAINT experimentsStateEntry_exp_id_fk REFERENCES abTestExperiments(_id) ,\nrunAbility TEXT, \ninvolvement TEXT \n);")
            }
            // The ALTER, if present, runs first, then the three A/B CREATE statements.
            migrations.forEach {
                database.execSQL(it)
            }

            // name of the last index listed for the users table, empty if there is none
            val indexCursor = database.rawQuery("PRAGMA INDEX_LIST('users')", null)
            var indexName = ""
            if (indexCursor.moveToFirst()) {
                do {
                    indexName = indexCursor.getString(indexCursor.getColumnIndex("name"))
                } while (indexCursor.moveToNext())
            }
            indexCursor.close()

            // rebuild the users table without its indexes
            if (indexName.length > 0) {
                // createUsersTable defines no index, so the copy has none. INSERT ... SELECT *
                // relies on users having the same columns, in the same order, as createUsersTable.
                // The rows must be copied before users is dropped, and the name users is free for
                // the rename only after the drop.
                val tableName = "usersTemp"
                // create usersTemp table
                database.execSQL(createUsersTable(tableName))
                // copy rows from users
                database.execSQL("INSERT INTO $tableName SELECT * FROM users")
                // drop users table
                database.execSQL("DROP TABLE IF EXISTS users")
                // rename usersTemp to users
                database.execSQL("ALTER TABLE $tableName RENAME TO users")
            }

            // The columns are read again here, after the earlier ALTER. isValid is added only
            // once, and its default fills every existing row with 1.
            database.rawQuery("SELECT * FROM deviceIdentifiers", null).use { cursor ->
                cursor.columnNames
            }.toSet().let {
                mutableListOf(
                    "ALTER TABLE deviceIdentifiers " +
                            "ADD COLUMN isValid INTEGER DEFAULT 1"
                ).takeIf { _ ->
                    !it.contains("isValid")
                } ?: mutableListOf()
            }.forEach {
                database.execSQL(it)
            }
        }
    }

    /**
     * With SQLITE_VERSION at 6, a database stored at version 5 or lower comes here. Rerunning
     * onCreate adds the tables and columns it lacks and keeps the existing ones and their rows.
     */
    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(database)
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws; this empty override lets a database above
     * version 6 open with its schema unchanged.
     */
    override fun onDowngrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Getter returning the SqlContract object, used as the receiver in onCreate.
     */
    private val contract: SqlContract
        get() = SqlContract

    companion object {
        /**
         * Raising this value makes the helper call onUpgrade, which reruns onCreate, the next time
         * an existing database is opened.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        const val SQLITE_VERSION: Int = 6
        const val SQLITE_DB_NAME: String = "eltenix.db"
    }
}
