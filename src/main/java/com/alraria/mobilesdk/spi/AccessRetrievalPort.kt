/*
 * Declares a loadAll operation returning accesses as a list, taking no arguments.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.AccessModel

interface AccessRetrievalPort {
    fun loadAll(): List<AccessModel>
}
