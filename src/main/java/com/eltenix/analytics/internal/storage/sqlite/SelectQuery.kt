package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.eltenix.analytics.internal.storage.EventParam

/**
 * Reads the given columns of each row of a table that matches the where clause, whose ? are bound
 * to whereArgs. A NULL reads as 0, false or "" unless the column is read as StringOrNull.
 */
internal fun SQLiteDatabase.select(
    tableName: String,
    parameters: List<SelectParameter>,
    where: String? = null,
    whereArgs: Array<String>? = null
): List<SelectRecords> {
    // Columns are read by position, so they come back in the order of parameters.
    val columns = parameters.map { it.columnName }.toTypedArray()
    // use closes the cursor even when reading throws.
    return query(tableName, columns, where, whereArgs, null, null, null).use { cursor ->
        val records = mutableListOf<SelectRecords>()
        while (cursor.moveToNext()) {
            records.add(SelectRecords(parameters.mapIndexed { index, parameter ->
                EventParam(parameter.columnName, cursor.read(index, parameter.columnType))
            }))
        }
        records
    }
}

private fun Cursor.read(index: Int, type: ColumnType): SqlValue = when (type) {
    ColumnType.Long -> SqlValue.Long(getLong(index))
    ColumnType.Int -> SqlValue.Int(getInt(index))
    // Any integer other than 1, NULL included, reads as false.
    ColumnType.Boolean -> SqlValue.Boolean(getInt(index) == 1)
    // NULL becomes an empty string here.
    ColumnType.String -> SqlValue.String(getString(index) ?: "")
    ColumnType.StringOrNull -> SqlValue.StringOrNull(if (isNull(index)) null else getString(index))
}
