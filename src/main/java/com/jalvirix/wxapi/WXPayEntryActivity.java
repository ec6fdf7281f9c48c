package com.jalvirix.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.R;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.util.AppLog;
import com.jalvirix.common.util.EventManager;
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
        AppLog.log(TAG, " onCreate ");
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.log(TAG, " onNewIntent ");
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.log(TAG, "onPayFinish, errCode = " + resp.errCode);

        // errCode 0 means the payment went through; any other code is reported as a failure
        if (resp.errCode == 0) {
            EventManager.getInstance().post("SUCCESS");
            this.finish();
        } else {
            EventManager.getInstance().post("FAIL");
            this.finish();
        }
    }

    @Override
    public void onResultMessage(String message) {
    }

    @Override
    public void onDataReceived(String method, Map<String, String> result) {
    }

    @Override
    public void onDataReceivedWithTag(String aId, Map<String, String> response, String tag) {
    }
}
