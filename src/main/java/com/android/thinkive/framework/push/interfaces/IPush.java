package com.android.thinkive.framework.push.interfaces;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * @desc 所有Push功能的接口,需要用的Push服务模块,实现此接口,重写对应的方法,key为Push协议码
 */
public interface IPush {

    /**
     * Protocol codes. WorkFactory switches on them, and PushMangerHelper passes them to callbacks
     * as Message.what.
     */
    int PUSH_101 = 101; //心跳返回协议

    int PUSH_1000 = 1000;// 交互协议 推送

    /**
     * Codes from 1001 upward are pushed to callbacks; 101 is only consumed by WorkFactory and
     * never delivered.
     */
    int PUSH_1001 = 1001; // 分时数据
    int PUSH_1002 = 1002;// 集合竞价(行情)

    int PUSH_1004 = 1004; // K线

    int PUSH_1008 = 1008; //交易日信息
    int PUSH_1011 = 1011; // 账户资金变动信息加载
    int PUSH_1013 = 1013; // 条件单执行结果通知

    int PUSH_10000 = 10000; //A股五档行情快照
    int PUSH_10001 = 10001;//A股十档行情请求返回

    int PUSH_10003 = 10003; //A股十档行情

    int PUSH_10004 = 10004; //深证指数行情

    int PUSH_10005 = 10005; //上证指数行情

    int PUSH_10008 = 10008; //国际期货K线添加
    int PUSH_10009 = 10009; // 计算指标接口
    int PUSH_10010 = 10010;// 订阅指标推送
    int PUSH_10011 = 10011;//上证指数集合竞价
    int PUSH_10012 = 10012;//上证指数集合竞价

    int PUSH_10014 = 10014;// A股120档行情
    int PUSH_10015 = 10015; //A股60档行情
    int PUSH_10025 = 10025;//沪深股票逐笔成交信息
    int PUSH_10032 = 10032;//多股票行情
    int PUSH_10034 = 10034; // K线反推指标
    int PUSH_10035 = 10035; // 逐笔成交反推分时数据
    int PUSH_10037 = 10037; // 主力穿透单数据



    int PUSH_20000 = 20000; //accountInfo(账户信息简版)
    int PUSH_20001 = 20001; //positionInfoList(持仓信息查询)
    int PUSH_20002 = 20002; //hqFundBalanceSlide(资金余额滑动)
    int PUSH_20003 = 20003; //consignQry(当日委托查询[撤单])
    int PUSH_20004 = 20004; //historyDelegate(历史委托查询)
    int PUSH_20005 = 20005; //dealQry(当日成交查询)
    int PUSH_20006 = 20006; //historyDeal(历史成交查询)用于主推时推送成交信息
    int PUSH_50000 = 50000;//龙虎榜

    int PUSH_50001 = 50001;//龙虎榜

    int PUSH_50003 = 50003; //实时指数

    /**
     * 行情数据列表，主要用于服务内部，
     *
     * @param PACKAGE_ID
     * @param responeJson
     */
    void pushQuotationData(int PACKAGE_ID, @NonNull JSONObject responeJson);

}
