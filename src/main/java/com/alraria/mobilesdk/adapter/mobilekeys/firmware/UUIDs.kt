/*
 * Holds the device's service, command and upload characteristic UUIDs, and the standard Client
 * Characteristic Configuration descriptor.
 */
package com.alraria.mobilesdk.adapter.mobilekeys.firmware

import java.util.UUID

object UUIDs {
  val service: UUID = UUID.fromString("00004657-A55A-2020-0117-535340000000")
  val commandCharacteristic: UUID = UUID.fromString("0000A5CD-A55A-2020-0117-535340000000")
  val uploadCharacteristic: UUID = UUID.fromString("0000A5DA-A55A-2020-0117-535340000000")
  val descriptor: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
