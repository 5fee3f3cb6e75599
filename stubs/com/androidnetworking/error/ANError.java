// Stand-in for Fast Android Networking's ANError (com.androidnetworking.error).
package com.androidnetworking.error;

/**
 * The failure of a request: no connection, an HTTP error status or a body that is not a JSON object.
 */
public class ANError extends Exception {
    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
