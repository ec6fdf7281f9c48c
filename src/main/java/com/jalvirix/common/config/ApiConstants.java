/*
 * Endpoints for card balance, orders, trades, outpatient visits, recharge and card binding. Each
 * string is joined once, when the class initialises, so the server property must already be set
 * before AppConstants is first used.
 */
package com.jalvirix.common.config;

/**
 * 就诊卡、充值的请求地址 (the base address is AppConstants.BASE_URL).
 */
public class ApiConstants {
    public static final String CARD_BALANCE = AppConstants.BASE_URL + "/api/card/balance";
    public static final String INQUIRY_ORDERS = AppConstants.BASE_URL + "/api/card/orders";
    public static final String TRADE_RECORDS = AppConstants.BASE_URL + "/api/card/trades";
    public static final String OUTPATIENT_RECORDS = AppConstants.BASE_URL + "/api/card/outpatient";
    public static final String RECHARGE_INFO = AppConstants.BASE_URL + "/api/recharge/info";
    public static final String RECHARGE_RECORDS = AppConstants.BASE_URL + "/api/recharge/records";
    public static final String CARD_BIND = AppConstants.BASE_URL + "/api/card/bind";
}
