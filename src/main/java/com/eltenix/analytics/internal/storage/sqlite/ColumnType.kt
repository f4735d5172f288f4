package com.eltenix.analytics.internal.storage.sqlite

/**
 * How a column is read: one entry for each kind of SqlValue.
 */
internal enum class ColumnType {
    /**
     * Boolean is read from an integer column in which 1 means true.
     */
    Long, Int, Boolean, String, StringOrNull
}
