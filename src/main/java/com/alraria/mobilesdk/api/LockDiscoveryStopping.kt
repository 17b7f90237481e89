/*
 * Has a single abstract method, so a Kotlin lambda can implement it; it takes no arguments and
 * returns nothing.
 */
package com.alraria.mobilesdk.api

fun interface LockDiscoveryStopping {
    fun stopLockDiscovery()
}
