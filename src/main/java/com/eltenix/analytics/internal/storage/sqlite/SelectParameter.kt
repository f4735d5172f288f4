/*
 * Pairs a column name with its ColumnType as one immutable value.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal data class SelectParameter(
    val columnName: String,
    val columnType: ColumnType
)
