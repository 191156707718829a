/*
 * Response carrying the inherited status code plus one MessageModel.
 */
package com.rallaro.app.data.model;

import com.rallaro.app.data.model.response.BaseResponse;

public class CheckModel extends BaseResponse {
    public MessageModel message;
}
