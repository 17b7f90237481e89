/*
 * Maps a string to the first Permission whose raw value equals it, or to UNKNOWN when none does,
 * and tests whether a set holds OWNER.
 */
@file:JvmName("PermissionUtilKt")

package com.assaabloy.stg.android.aadcp.util

import com.assaabloy.stg.android.aadcp.entities.Permission

fun String?.toPermission(): Permission = Permission.values().firstOrNull { it.raw == this } ?: Permission.UNKNOWN

fun Set<Permission>.isOwner(): Boolean = Permission.OWNER in this
