/*
 * Declares one operation that fetches accesses and returns them as a list.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AccessModel

interface AccessFetchingPort {
    fun fetch(): List<AccessModel>
}
