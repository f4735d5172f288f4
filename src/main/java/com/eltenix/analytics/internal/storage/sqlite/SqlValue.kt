/*
 * One typed value read from a SQLite column; each case matches a ColumnType, and only StringOrNull
 * can hold null.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal sealed class SqlValue {
    data class Long(val value: kotlin.Long) : SqlValue()
    data class Int(val value: kotlin.Int) : SqlValue()
    data class Boolean(val value: kotlin.Boolean) : SqlValue()
    data class String(val value: kotlin.String) : SqlValue()
    data class StringOrNull(val value: kotlin.String?) : SqlValue()
}
