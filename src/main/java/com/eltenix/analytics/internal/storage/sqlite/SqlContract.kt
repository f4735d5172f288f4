/*
 * Holds SQL shared with DatabaseHelper. createUsersTable builds the users CREATE statement for any
 * table name, so both users and the usersTemp copy come from one definition.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.provider.BaseColumns

internal object SqlContract : BaseColumns {

    fun createUsersTable(tableName: String) = "CREATE TABLE IF NOT EXISTS $tableName (" +
            "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
            "projectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\n" +
            "level INTEGER DEFAULT 1 NOT NULL,\n" +
            "sessionId INTEGER,\n" +
            "userId TEXT,\n" +
            "previousUserId TEXT,\n" +
            "lastForegroundTime INTEGER,\n" +
            "lastBackgroundTime INTEGER,\n" +
            "isDefaultUser INTEGER,\n" +
            "isResourceAggregationEnable INTEGER \n" +
            ");"

}
