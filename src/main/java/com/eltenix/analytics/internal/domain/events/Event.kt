package com.eltenix.analytics.internal.domain.events

/**
 * interface of the Event object
 */
interface Event {

    /**
     * provide json string of the object
     */
    val json: String

    /**
     * @return event code
     */
    val code: String

}
