/*
 * Common contract for error kinds, each exposing its raw string code.
 */
package com.assaabloy.stg.android.aadcp.error

interface ErrorType {
    val raw: String
}
