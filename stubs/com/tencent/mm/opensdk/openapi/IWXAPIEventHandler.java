/* Stand-in for WeChat's answer handler (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler): the member the app implements. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
