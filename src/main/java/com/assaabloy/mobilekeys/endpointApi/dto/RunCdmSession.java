package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * A card-data-management session: run the APDUs on the vault and return the responses.
 */
public class RunCdmSession extends SetupCommand {
}
