/*
 * Reports whether the app holds the Bluetooth permissions for the running Android version. It
 * chooses the permission set by API level and requires every permission in that set to be granted.
 */
package com.alraria.mobilesdk.adapter.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.alraria.mobilesdk.spi.PermissionCheckingPort

/**
 * Reads the Android permission status via the Android SDK.
 */
internal class PermissionCheckingAdapter(
    private val applicationContext: Context,
    // default SDK version, can be overridden
    private val androidApiLevel: Int = Build.VERSION.SDK_INT,
) : PermissionCheckingPort {

    /**
     * Returns true only if each listed permission is granted, so an empty array would yield true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean = permissions.all { permission ->
        applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * S is API level 31 (Android 12); passing a different level to the constructor selects the
     * other branch.
     */
    private fun isAndroid12OrHigher() = androidApiLevel >= Build.VERSION_CODES.S

    override fun hasBlePermission(): Boolean = if (isAndroid12OrHigher()) {
        hasPermissions(
            arrayOf(
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH_CONNECT,
            )
        )
    } else {
        hasPermissions(
            arrayOf(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
            )
        )
    }

}
