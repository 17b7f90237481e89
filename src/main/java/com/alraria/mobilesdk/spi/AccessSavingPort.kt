/*
 * Declares one operation that takes a list of accesses to replace existing ones.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AccessModel

interface AccessSavingPort {
    fun replaceAccesses(accesses: List<AccessModel>)
}
