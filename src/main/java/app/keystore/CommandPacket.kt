package app.keystore

import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand

/** A set-up command of the enrolment server waiting in the command queue to be run on the vault. */
class CommandPacket(val command: SetupCommand)
