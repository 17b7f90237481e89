package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/**
 * Failure of a mobile keys API call, with the API's error code.
 */
public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;
    private final Object errorStatus;

    public MobileKeysException(MobileKeysApiErrorCode errorCode) {
        this(errorCode, null);
    }

    public MobileKeysException(MobileKeysApiErrorCode errorCode, Throwable cause) {
        this(String.valueOf(errorCode), errorCode, cause, null);
    }

    public MobileKeysException(InternalErrorCode errorCode, Throwable cause, Object errorStatus) {
        this(String.valueOf(errorCode), errorCode.apiErrorCode(), cause, errorStatus);
    }

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause, Object errorStatus) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }

    public Object getErrorStatus() {
        return errorStatus;
    }
}
