/*
 * Permission levels, each paired with its raw string form.
 */
package com.assaabloy.stg.android.aadcp.entities

enum class Permission(val raw: String) {
    ACCESS("access"),
    OPERATE("operate"),
    OWNER("owner"),

    @Suppress("unused")
    PUBLIC("public"),
    READ("read"),
    ROOT("root"),
    UNKNOWN("")
}
