// Stand-in for the StartObj utility library (not served): the server answered a non-zero errcode.
package com.startobj.util.http;

public class SOServertReturnErrorException extends Exception {

    public SOServertReturnErrorException(String message) {
        super(message);
    }
}
