/*
 * Declares a reply type with firmware version, model and build info strings, each starting empty.
 */
package com.alraria.mobilesdk.adapter.thingrpc.conversation

import com.assaabloy.stg.aadcp.thingrpc.common.ThingRpcSerializable

internal class GetInfo {
    class Response : ThingRpcSerializable {
        var firmwareVersion: String = ""
        var model: String = ""
        var buildInfo: String = ""
    }
}
