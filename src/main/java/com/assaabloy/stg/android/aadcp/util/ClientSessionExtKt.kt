/*
 * Null-safe check that a ClientSession exists and reports itself alive.
 */
@file:JvmName("ClientSessionExtKt")

package com.assaabloy.stg.android.aadcp.util

import com.assaabloy.stg.aadcp.thingrpc.client.ClientSession

fun ClientSession?.isOpen() = this?.isAlive == true
