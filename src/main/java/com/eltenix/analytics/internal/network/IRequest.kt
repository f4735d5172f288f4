/*
 * A built request that, when sent, returns its Response outcome.
 */
package com.eltenix.analytics.internal.network

internal interface IRequest {
    fun send(): Response
}
