/*
 * Single-method callback contract that receives any non-null event object.
 */
package com.assaabloy.stg.android.aadcp.event

interface EventHandler {
    fun handleEvent(event: Any)
}
