/*
 * Carries a name, conversation names and description, copied field for field from a GetMeta
 * response, whose doc becomes description.
 */
package com.assaabloy.stg.android.aadcp.entities

import com.assaabloy.stg.aadcp.thingrpc.common.conversation.GetMeta

data class ObjectMeta(
    val name: String,
    val conversations: List<String>,
    val description: String
) {
    companion object {
        @Suppress("unused")
        internal fun fromGetMetaResponse(data: GetMeta.Response): ObjectMeta {
            return ObjectMeta(data.name, data.conversations, data.doc)
        }
    }
}
