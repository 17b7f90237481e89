package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

/**
 * An SDK failure with its internal error code; becomes a {@link MobileKeysException} at the API.
 */
public class ApiException extends RuntimeException {
    private final InternalErrorCode errorCode;
    private final String errorStatus;

    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        this(errorCode, cause, null);
    }

    public ApiException(InternalErrorCode errorCode, String errorStatus) {
        this(errorCode, null, errorStatus);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause, String errorStatus) {
        super(errorStatus == null ? String.valueOf(errorCode) : errorCode + ": " + errorStatus, cause);
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorStatus() {
        return errorStatus;
    }

    public MobileKeysException toMobileKeysException() {
        return new MobileKeysException(errorCode, this, errorStatus);
    }

    public String toReportString() {
        return getMessage() + (getCause() == null ? "" : " <- " + getCause());
    }
}
