/*
 * Maps an object name, conversation and error string to an ErrorType.
 */
package com.assaabloy.stg.android.aadcp.error

interface ErrorTypeFactory {
    fun parseType(objectName: String, conversation: String, errorType: String?): ErrorType
}
