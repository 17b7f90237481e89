package com.alraria.platform.client.model

import com.squareup.moshi.Json

/**
 * Type of permission. * `OPEN`: perform open action. * `UPDATE_FIRMWARE`: update lock's firmware. * `UPDATE_TIME`: update the lock's time.
 * Values: oPEN,uPDATEFIRMWARE,uPDATETIME
 */
enum class PermissionType(val value: kotlin.String) {

    @Json(name = "OPEN")
    oPEN("OPEN"),

    @Json(name = "UPDATE_FIRMWARE")
    uPDATEFIRMWARE("UPDATE_FIRMWARE"),

    @Json(name = "UPDATE_TIME")
    uPDATETIME("UPDATE_TIME");

    /**
     * Override [toString()] to avoid using the enum variable name as the value, and instead use
     * the actual value.
     *
     * This matters because the variable names and their values are different.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is PermissionType) "$data" else null

        /**
         * Returns a valid [PermissionType] for [data], null otherwise.
         */
        fun decode(data: kotlin.Any?): PermissionType? = data?.let {
          // Matching ignores case on both sides, so "open", "Open" and "OPEN" all decode to oPEN.
          // Non-enum input is compared by its string form.
          val normalizedData = "$it".lowercase()
          // Compares against toString(), which is the wire value, so "update_time" finds
          // uPDATETIME. Returns null when nothing matches.
          values().firstOrNull { value ->
            it == value || normalizedData == "$value".lowercase()
          }
        }
    }
}
