/*
 * Holds a named object and the types it implements, each with a major and minor Version. The from
 * function converts protocol ThingType entries into this Serializable form.
 */
package com.assaabloy.stg.android.aadcp.entities

import com.assaabloy.stg.aadcp.thingrpc.common.ThingType
import com.assaabloy.stg.android.util.Version
import java.io.Serializable

data class AadcpObject(val name: String, val types: List<Type>) : Serializable {
    data class Type(val name: String, val version: Version) : Serializable

    companion object{
        internal fun from(name: String, types: List<ThingType>) : AadcpObject {
            val convertedTypes = types.map { Type(it.type, Version(it.version.major, it.version.minor)) }.toList()
            return AadcpObject(name, convertedTypes)
        }
    }
}
