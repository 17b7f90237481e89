package com.assaabloy.mobilekeys.api;

/**
 * Error codes a caller of the mobile keys API sees in {@link MobileKeysException}.
 */
public enum MobileKeysApiErrorCode {
    INTERNAL_ERROR,
    SDK_BUSY,
    VAULT_CORRUPT,
    ENDPOINT_NOT_SETUP,
    INVALID_INVITATION_CODE,
    SERVER_UNREACHABLE
}
