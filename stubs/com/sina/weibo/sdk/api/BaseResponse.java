/* Stand-in for the Weibo SDK: the client's answer to a request. */
package com.sina.weibo.sdk.api;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
