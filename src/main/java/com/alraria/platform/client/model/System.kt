package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.util.UUID

/**
 * System model
 */
data class System(
        /**
         * System id.
         */
        @Json(name = "id") val id: UUID,

        /**
         * System name.
         */
        @Json(name = "name") val name: String,

        /**
         * The system public key.
         */
        @Json(name = "publicKey") val publicKey: String)
