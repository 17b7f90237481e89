/*
 * Shared Moshi setup: a builder carrying custom type adapters and Kotlin reflection support, plus
 * the single Moshi instance built from it.
 */
package com.alraria.platform.client.infrastructure

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object Serializer {
    @JvmStatic
    val moshiBuilder: Moshi.Builder = Moshi.Builder()
        .add(OffsetDateTimeAdapter())
        .add(LocalDateTimeAdapter())
        .add(LocalDateAdapter())
        .add(UUIDAdapter())
        .add(ByteArrayAdapter())
        .add(URIAdapter())
        .add(KotlinJsonAdapterFactory())
        .add(BigDecimalAdapter())
        .add(BigIntegerAdapter())

    /**
     * Built once on first use, so changes made to moshiBuilder after that point are not picked up.
     */
    @JvmStatic
    val moshi: Moshi by lazy { moshiBuilder.build() }
}
