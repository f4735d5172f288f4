package com.eltenix.analytics.internal.domain.events

/**
 * Amount of each resource by its name; equal when the maps are equal.
 */
data class ResourceAmounts(val resources: Map<String, Long>)
