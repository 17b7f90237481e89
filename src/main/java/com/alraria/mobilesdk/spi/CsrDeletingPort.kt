/*
 * Declares one operation that deletes the given certificate signing request model.
 */
package com.alraria.mobilesdk.spi

import com.alraria.mobilesdk.model.CsrModel

interface CsrDeletingPort {
    fun delete(csr: CsrModel)
}
