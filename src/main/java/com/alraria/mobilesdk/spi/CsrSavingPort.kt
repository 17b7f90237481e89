/*
 * Declares one operation that saves the given certificate signing request model.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.CsrModel

interface CsrSavingPort {
    fun save(csr: CsrModel)
}
