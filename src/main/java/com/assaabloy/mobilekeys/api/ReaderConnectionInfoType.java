package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * How a reader's transaction with the vault ended, told from the last status word it got.
 */
public enum ReaderConnectionInfoType {
    SUCCESS, KEY_NOT_FOUND, ACCESS_DENIED, ERROR;

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        if (StatusWord.NO_ERROR.equals(statusWord)) {
            return SUCCESS;
        }
        if (StatusWord.FILE_NOT_FOUND.equals(statusWord)) {
            return KEY_NOT_FOUND;
        }
        if (StatusWord.SECURITY_STATUS_NOT_SATISFIED.equals(statusWord)) {
            return ACCESS_DENIED;
        }
        return ERROR;
    }
}
