/* Stand-in for xUtils 2's HttpException: an I/O error or a non-2xx status. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
