package com.alraria.platform.client.model

import com.squareup.moshi.Json
import java.net.URI

/**
 * Problem model.
 */
data class Problem(
        /**
         * A URI reference that identifies the problem type. When this member
         * is not present, its value is assumed to be "about:blank".
         */
        @Json(name = "type") val type: URI? = URI("about:blank"),

        /**
         * A short, human-readable summary of the problem type.
         */
        @Json(name = "title") val title: String? = null,

        /**
         * The HTTP status code for this occurrence of the problem.
         */
        @Json(name = "status") val status: Int? = null,

        /**
         * A human-readable explanation specific to this occurrence of the problem.
         */
        @Json(name = "detail") val detail: String? = null,

        /**
         * A URI reference that identifies the specific occurrence of the problem.
         */
        @Json(name = "instance") val instance: URI? = null)
