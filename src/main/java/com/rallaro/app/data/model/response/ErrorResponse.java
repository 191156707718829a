/*
 * Error response whose code is set by the constructor or left at 0.
 */
package com.rallaro.app.data.model.response;

public class ErrorResponse extends BaseResponse {
    public ErrorResponse(){

    }

    public ErrorResponse(int code){
        this.code = code;
    }
}
