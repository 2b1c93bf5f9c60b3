/* Stand-in for the Weibo SDK: who takes the client's answers. */
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
