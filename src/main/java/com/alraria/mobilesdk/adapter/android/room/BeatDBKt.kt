/*
 * Ordered chain of migrations from schema 3 to 9, which BeatDB registers with Room.
 */
package com.alraria.mobilesdk.adapter.android.room

val ALL_MIGRATIONS = arrayOf(
    MIGRATION_3_4,
    MIGRATION_4_5,
    MIGRATION_5_6,
    MIGRATION_6_7,
    MIGRATION_7_8,
    MIGRATION_8_9
)
