/*
 * Small working replacement for the ad SDK's download failure, carrying its ErrorCode.
 */
package com.kakao.adfit.publisher.download;

public class AdException extends Exception {
    private final ErrorCode errorCode;

    public AdException(ErrorCode errorCode) {
        this(errorCode, errorCode.toString());
    }

    public AdException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
