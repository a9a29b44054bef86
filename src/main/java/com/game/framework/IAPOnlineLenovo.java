/*
 * Implements InterfaceIAP for payments through the LenovoGameApi SDK. Construction triggers a
 * one-time SDK initialisation on the main thread. payForProduct checks initialisation, network,
 * input and login, logging in first when needed. addPayment gets an order id and a channel product
 * id from the game server through IAPWrapper.getPayOrderId, and payOnline builds the
 * GamePayRequest from them. Outcomes are reported as numeric codes through payResult to
 * IAPWrapper.onPayResult.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.lenovo.lsf.gamesdk.GamePayRequest;
import com.lenovo.lsf.gamesdk.IPayResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineLenovo implements InterfaceIAP {

    private static final String LOG_TAG = "IAPOnlineLenovo";
    private Activity mActivity = null;
    private InterfaceIAP mAdapter = null;
    /**
     * Set from the server's order response in addPayment and read by payOnline and getOrderId; it
     * stays "" until an order succeeds.
     */
    private String mOrderId = "";
    private String mChannelProductId = "";
    /**
     * Default payment notification URL. payOnline replaces it through IAPWrapper.replaceNotifyURL
     * and keeps the result in this field.
     */
    private String notifyurl = "http://pay.game.example/v5/LenovoPayNotice/lenovoPayNotice/";

    /**
     * The context must be an Activity, because it is cast here and later passed to the SDK.
     */
    public IAPOnlineLenovo(Context context) {
        mActivity = (Activity) context;
        // mAdapter is this instance, and it is the source reported to IAPWrapper with every
        // result.
        mAdapter = this;
        Hashtable<String, String> curCPInfo = PluginHelper.getParamsInfo();
        configDeveloperInfo(curCPInfo);
    }

    /**
     * Runs on the main thread and checks in order: an uninitialised SDK gives code 1, no network
     * gives code 3, and a null productInfo gives code 1. Otherwise the payment starts at once if
     * the user is logged in, or after a successful userLogin. A failed or cancelled login reports
     * code 1.
     */
    @Override
    public void payForProduct(final Hashtable<String, String> productInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {

                if (!LenovoWrapper.getInstance().isInited()) {
                    payResult(1, "inited fail!");
                    return;
                }
                if (!PluginHelper.networkReachable(mActivity)) {
                    payResult(3, "Network not available!");
                    return;
                }
                if (productInfo == null) {
                    LogD("ProductInfo error!");
                    payResult(1, "ProductInfo error!");
                    return;
                }

                if (LenovoWrapper.getInstance().isLogined()) {
                    addPayment(productInfo);
                    return;
                }
                ILoginCallback iLogin = new ILoginCallback() {
                    @Override
                    public void onSuccessed(int code, String response) {
                        addPayment(productInfo);
                    }

                    @Override
                    public void onFailed(int code, String response) {
                        payResult(1, "login failed or cancel");
                    }
                };
                LenovoWrapper.getInstance().userLogin(iLogin);
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }

    @Override
    public String getSDKVersion() {
        return LenovoWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return LenovoWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getPluginId() {
        return LenovoWrapper.getInstance().getPluginId();
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * Initialises the SDK once on the main thread with the developer params, skipping this if it
     * is already initialised. It reports code 5 on success or 6 on failure. The catch covers only
     * scheduling the runnable, not errors inside it.
     */
    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // cpInfo must be non-null, since toString is called before any check.
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        final Hashtable<String, String> curCPInfo = cpInfo;
        try {
                PluginWrapper.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if(!LenovoWrapper.getInstance().isInited())
                        {
                            boolean bResult = LenovoWrapper.getInstance().initSDK(mActivity, curCPInfo,IAPOnlineLenovo.this);
                            if(bResult)
                            {
                                payResult(5, "init success");
                            }else
                            {
                                payResult(6, "init fail");
                            }
                        }
                    }
                });
        } catch (Exception e) {
            payResult(6, "init fail");
        }
    }


    protected void LogE(String msg, Exception e) {
        PluginHelper.logE(LOG_TAG, msg, e);
    }

    /**
     * Errors from the logger are caught and passed to LogE, so a debug message does not interrupt
     * a payment step.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.logD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    /**
     * Every result report goes through here, tagged with mAdapter as the source.
     */
    private void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }

    /**
     * Builds order info from the product and the logged-in user id, tags it with plugin_id and
     * asks the server for an order. Only status "ok" continues to payOnline, after order_id and
     * channel_product_id are saved for it. Null order info reports code 4. Any other status, a
     * JSON error or a request error reports code 1.
     */
    private void addPayment(final Hashtable<String, String> info) {
        try {
            Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(info, LenovoWrapper.getInstance().getUserID());
            if (null == orderInfo) {
                payResult(4, "something is null");
                return;
            }
            orderInfo.put("plugin_id", getPluginId());
            LogD("orderInfo:" + orderInfo.toString());
            IAPWrapper.getPayOrderId(mActivity, orderInfo, new SdkHttpListener() {
                @Override
                public void onResponse(String orderResponse) {
                    LogD("getOrderId OnResponse:" + orderResponse);
                    try {
                        JSONObject json = new JSONObject(orderResponse);
                        String status = json.getString("status");

                        if (status.equals("ok")) {
                            JSONObject lenovoData = json.getJSONObject("data");
                            mOrderId = lenovoData.getString("order_id");
                            mChannelProductId = lenovoData.getString("channel_product_id");
                            payOnline(info);
                        } else {
                            payResult(1 , "getPayOrderId faild");
                        }
                    } catch (JSONException e) {
                        LogE("getPayOrderId response error", e);
                        payResult(1 , "getPayOrderId faild"+e.toString());
                    }
                }

                @Override
                public void onError() {
                    payResult(1 , "getPayOrderId->onError");
                }
            });
        } catch (Exception e) {
            LogE("Error during payment", e);
            payResult(1 , "getPayOrderId faild "+e.toString());
        }
    }

    /**
     * Converts price and count into a whole-number amount in the smallest currency unit. A count
     * of 0 or below becomes 1, and price times count is multiplied by 100 and truncated. For
     * example, price "6.5" with count "2" gives 6.5 × 2 × 100 = 1300. Both values must parse as
     * numbers.
     */
    private void payOnline(final Hashtable<String, String> info) {
        final String productName = info.get("Product_Name"); // 道具名称
        String productPrice = info.get("Product_Price"); // 单价
        String productCount = info.get("Product_Count"); // 购买数量
        int count = Integer.parseInt(productCount);
        count = count > 0 ? count : 1;
        float price = Float.parseFloat(productPrice);
        float totalValue = price * count;
        final int money = (int) (totalValue * 100);  // 支付金额，单位：分
        // The request is built on the main thread from the order and product ids stored by
        // addPayment.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String LightAPPId = LenovoWrapper.getInstance().getAppId();
                String LightAPPkey = LenovoWrapper.getInstance().getAppKey();
                GamePayRequest payRequest = new GamePayRequest();
                payRequest.addParam("appid", LightAPPId);
                payRequest.addParam("waresid", mChannelProductId);
                payRequest.addParam("exorderno", mOrderId);
                payRequest.addParam("price", money);
                payRequest.addParam("cpprivateinfo", productName);
                // The replaced URL is written back to the field, so later payments start from the
                // replaced value.
                notifyurl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyurl);
                payRequest.addParam("notifyurl", notifyurl);
                LogD("payOnlineParam:" + payRequest.toString());
                LenovoGameApi.doPay(mActivity, LightAPPkey, payRequest, new IPayResult() {
                    @Override
                    public void onPayResult(int resultCode, String signValue, String resultInfo) {
                        // SDK result 1001 maps to code 0, 1003 maps to code 2, and every other
                        // result maps to code 1. The SDK's resultInfo is passed on as the message.
                        if (1001 == resultCode) {
                            LogD("signValue = " + signValue);
                            payResult(0, resultInfo);
                        } else if (1003 == resultCode) {
                            payResult(2, resultInfo);
                        } else {
                            payResult(1 , resultInfo);
                        }
                    }
                });
            }
        });
    }
}
