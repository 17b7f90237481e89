/*
 * Single-method contract for something that can be unsubscribed.
 */
package com.assaabloy.stg.android.aadcp.event

interface Subscription {
    fun unsubscribe()
}
