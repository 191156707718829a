/*
 * Base response holding an integer code that subclasses share.
 */
package com.rallaro.app.data.model.response;

public class BaseResponse {
    public int code;
}
