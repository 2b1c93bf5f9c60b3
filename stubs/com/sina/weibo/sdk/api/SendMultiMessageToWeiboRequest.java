/* Stand-in for the Weibo SDK: a share request. */
package com.sina.weibo.sdk.api;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
