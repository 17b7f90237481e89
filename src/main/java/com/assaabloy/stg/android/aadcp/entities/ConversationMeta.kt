/*
 * Describes one conversation: its name, permissions, exception names, documentation text, and
 * whether it is a call or an event. fromConMetaResponse builds it from a GetConMeta response,
 * converting each permission with toPermission and the raw type string with toConversationType.
 */
package com.assaabloy.stg.android.aadcp.entities

import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetConMeta
import com.assaabloy.stg.android.aadcp.util.toPermission

data class ConversationMeta(val name: String, val permissions: Set<Permission>,
                            val exceptions: List<String>, val description: String, val type: Type){

    enum class Type(val raw: String) {
        CALL("call"),
        EVENT("event"),
        UNKNOWN("");
                            }

    companion object {

        internal fun fromConMetaResponse(data: GetConMeta.Response): ConversationMeta {
            // toSet drops repeated permissions.
            val permissions = data.permissions.map { p -> p.toPermission() }.toSet()

            return ConversationMeta(data.name, permissions, data.exceptions, data.doc,
                    data.type.toConversationType())
        }
    }
}

// Unrecognised raw values map to UNKNOWN
internal fun String.toConversationType(): ConversationMeta.Type {
    ConversationMeta.Type.values().forEach {
        // The match is exact and case-sensitive, so "Call" yields UNKNOWN.
        if(it.raw.equals(this)){
            return it
        }
    }
    return ConversationMeta.Type.UNKNOWN
}
