/*
 * Moshi reads the JSON field "tenantId" into this class's UUID tenant id.
 */
package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.util.UUID

data class SystemResponse(
        @Json(name = "tenantId") val tenantId: UUID)
