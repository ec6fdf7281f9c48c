/*
 * Receives the WeChat SDK's payment response, turns its error code into a "SUCCESS" or "FAIL"
 * string published through the shared EventBus, then closes the activity. Both the launching
 * intent and later re-delivered intents go through handleIntent, which calls back into onResp.
 */
package com.jalvirix.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.R;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.net.PayCallbacks;
import com.jalvirix.ui.base.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements PayCallbacks.PayResultListener, IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        Logger.log(TAG, " onCreate ");
        // onNewIntent reuses this instance, so it relies on onCreate having run first.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, " onNewIntent ");
        // setIntent makes later getIntent calls return this newest intent instead of the one the
        // activity was created with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onCancel(String message) {
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * The activity finishes on both branches; any nonzero errCode, for example -1, publishes
     * "FAIL".
     */
    @Override
    public void onResp(BaseResp resp) {
        Logger.log(TAG, "onPayFinish, errCode = " + resp.errCode);

        // errCode 0 means the payment went through; any other code is reported as a failure
        if (resp.errCode == 0) {
            EventBus.getInstance().notifyPayResult("SUCCESS");
            this.finish();
        } else {
            EventBus.getInstance().notifyPayResult("FAIL");
            this.finish();
        }
    }

    /**
     * The PayCallbacks listener methods do nothing, so payment outcomes reach the EventBus only
     * through onResp.
     */
    @Override
    public void onNetworkError(String message) {
    }

    @Override
    public void onPayResult(String method, Map<String, String> result) {
    }

    @Override
    public void onPayError(String aId, Map<String, String> response, String tag) {
    }
}
