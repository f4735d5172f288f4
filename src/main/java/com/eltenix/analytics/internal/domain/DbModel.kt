package com.eltenix.analytics.internal.domain

/**
 * A stored row turned into its model; see SelectRecords.toDbModel.
 */
internal interface DbModel
