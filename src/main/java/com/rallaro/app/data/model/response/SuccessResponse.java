/*
 * Success response adding nothing to the inherited code.
 */
package com.rallaro.app.data.model.response;

public class SuccessResponse extends BaseResponse {
}
