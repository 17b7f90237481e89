/*
 * Distinct exception type with no message or cause, recognizable only by its class.
 */
package com.alraria.mobilesdk.adapter.mobilekeys

class MobileKeysInitializationException : Exception()
