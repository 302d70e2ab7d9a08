/* Stand-in for xUtils 2's HttpException: an I/O error or a non-2xx status. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(String.valueOf(cause.getMessage()), cause);
    }
}
