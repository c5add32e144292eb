/*
 * Decodes a raw push packet into JSON according to its protocol header and hands the result to
 * PushMangerHelper for delivery. getWorkerProcess first offers the buffer to the optional
 * OnCustomerWorker set through setPushCustomerDataParser. It then runs the built-in parser that
 * the switch picks by header. Both parsers read the same ByteBuffer, so the built-in one starts
 * wherever the custom one left the buffer's position. Every non-null result is pushed under the
 * header code, and PushMangerHelper delivers it to all registered IPush callbacks.
 */
package com.android.thinkive.framework.push.workers;

import com.android.thinkive.framework.push.interfaces.IPush;
import com.android.thinkive.framework.push.utils.DataParsingTools;
import com.android.thinkive.framework.push.utils.manger.PushMangerHelper;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class WorkFactory {
    private static WorkFactory mInstance;

    /**
     * Holds at most one custom parser. A later call to setPushCustomerDataParser replaces it, and
     * passing null turns the custom step off.
     */
    private OnCustomerWorker mOnCustomerWorker;

    /**
     * Creates the single WorkFactory lazily under the class lock. The static getWorkerProcess
     * reaches the custom parser through this instance.
     */
    public static WorkFactory getInstance() {
        if (mInstance == null) {
            synchronized (WorkFactory.class) {
                if (mInstance == null) {
                    mInstance = new WorkFactory();
                }
            }
        }
        return mInstance;
    }

    public void setPushCustomerDataParser(OnCustomerWorker onCustomerWorker) {
        mOnCustomerWorker = onCustomerWorker;
    }

    public OnCustomerWorker getOnCustomerWorker() {
        return mOnCustomerWorker;
    }

    /**
     * 数据解析方法
     *
     * @param header
     * @param byteBuffer
     */
    public static void getWorkerProcess(int header, ByteBuffer byteBuffer) {
        // A custom result is pushed in addition to the built-in one, not instead of it. The switch
        // below still runs, so a header that both parsers handle is pushed twice.
        if (getInstance().getOnCustomerWorker() != null) {
            // The custom parser gets the live buffer, and any bytes it reads are no longer there
            // for the built-in parser below.
            JSONObject jsonObject = getInstance().getOnCustomerWorker().onDataParser(header, byteBuffer);
            if (jsonObject != null){
                PushMangerHelper.getInstance().push(header, jsonObject);
            }
        }
        // Each case reads the packet body with a DataParsingTools method and drops a null result.
        // Otherwise it pushes the result under the same code it matched, so callbacks see msg.what
        // equal to header.
        switch (header) {
            case IPush.PUSH_1000:
                JSONObject json1000 = DataParsingTools.parse1000(byteBuffer);
                if (json1000 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1000, json1000);
                }
                break;

            // Reads and discards one 4-byte int and pushes nothing. Heartbeats therefore never
            // reach callbacks and never change PushMangerHelper's averagePushTime.
            case IPush.PUSH_101:// 心跳返回,跳过计数
                byteBuffer.getInt();
                break;
            case IPush.PUSH_1001:// 分时数据
                JSONObject json1001 = DataParsingTools.parse1001(byteBuffer);
                if (json1001 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1001, json1001);
                }
                break;

            // The braces only limit the scope of the local variable; cases with and without them
            // behave the same.
            case IPush.PUSH_1002: {// 集合竞价(行情)
                JSONObject json1002 = DataParsingTools.parse1002(byteBuffer);
                if (json1002 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1002, json1002);
                }
                break;
            }

            case IPush.PUSH_1004: {
                JSONObject json1004 = DataParsingTools.parse1004(byteBuffer);
                if (json1004 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1004, json1004);
                }
            }
            // A break after the closing brace still ends the case, the same as a break inside the
            // braces.
            break;

            case IPush.PUSH_10003: {
                JSONObject json10003 = DataParsingTools.parse10003(byteBuffer);
                if (json10003 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10003, json10003);
                }
                break;
            }

            // 10004 and 10005 use parsers not named after their codes, IndexSZDataParsing and
            // IndexSHDataParsing. The result is still pushed under the matched code.
            case IPush.PUSH_10004: {// 深证指数
                JSONObject json10004 = DataParsingTools.IndexSZDataParsing(byteBuffer);
                if (json10004 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10004, json10004);
                }
                break;
            }

            case IPush.PUSH_10005: {// 上证指数
                JSONObject json10005 = DataParsingTools.IndexSHDataParsing(byteBuffer);
                if (json10005 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10005, json10005);
                }
                break;
            }

            case IPush.PUSH_10008:
                JSONObject json10008 = DataParsingTools.parse10008(byteBuffer);
                if (json10008 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10008, json10008);
                }
                break;

            case IPush.PUSH_10009:// 指标数据
                JSONObject json10009 = DataParsingTools.parse10009(byteBuffer);
                if (json10009 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10009, json10009);
                }
                break;
            case IPush.PUSH_10010:
                JSONObject json10010 = DataParsingTools.parse10010(byteBuffer);
                if (json10010 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10010, json10010);
                }
                break;

            // 10011 and 10012 have the same description but use separate parsers and are pushed
            // under separate codes. A callback can only tell them apart by PACKAGE_ID.
            case IPush.PUSH_10011:// 上证指数集合竞价(主推同步数据)
                JSONObject json10011 = DataParsingTools.parse10011(byteBuffer);
                if (json10011 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10011, json10011);
                }
                break;
            case IPush.PUSH_10012: {// 上证指数集合竞价(主推同步数据)
                JSONObject json10012 = DataParsingTools.parse10012(byteBuffer);
                if (json10012 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10012, json10012);
                }
                break;
            }

            case IPush.PUSH_1008: {// 获取当日交易日信息
                JSONObject json1008 = DataParsingTools.parse1008(byteBuffer);
                if (json1008 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1008, json1008);
                }
                break;
            }

            // Condition-order and account packets go through the same PushMangerHelper queue as
            // quotes, so they reach every registered callback in arrival order.
            case IPush.PUSH_1013: // 条件单执行结果通知
                JSONObject json1013 = DataParsingTools.parse1013(byteBuffer);
                if (json1013 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1013, json1013);
                }
                break;

            case IPush.PUSH_1011:// 账户资金更新
                JSONObject json1011 = DataParsingTools.parse1011(byteBuffer);
                if (json1011 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_1011, json1011);
                }
                break;

            case IPush.PUSH_10025:// A股逐笔成交推送接口
                JSONObject json10025 = DataParsingTools.parse10025(byteBuffer);
                if (json10025 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10025, json10025);
                }
                break;

            case IPush.PUSH_10032: {// A股多股票五档信息推送
                JSONObject json10032 = DataParsingTools.parse10032(byteBuffer);
                if (json10032 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10032, json10032);
                }
                break;
            }

            // The 20000 to 20006 account and order cases follow the same pattern as the quote
            // cases. Each result pushed also adds to PushMangerHelper's timing average.
            case IPush.PUSH_20000: {// 账户基本信息
                JSONObject json20000 = DataParsingTools.parse20000(byteBuffer);
                if (json20000 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20000, json20000);
                }
                break;
            }

            case IPush.PUSH_20001: {// 持仓信息
                JSONObject json20001 = DataParsingTools.parse20001(byteBuffer);
                if (json20001 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20001, json20001);
                }
            }
            // As with 1004, the break sits after the block and still ends the case.
            break;

            case IPush.PUSH_20002: {
                JSONObject json20002 = DataParsingTools.parse20002(byteBuffer);
                if (json20002 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20002, json20002);
                }
            }
            break;

            case IPush.PUSH_20003: {// 当日委托信息(撤单)
                JSONObject json20003 = DataParsingTools.parse20003(byteBuffer);
                if (json20003 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20003, json20003);
                }
                break;
            }

            case IPush.PUSH_20004: {// 历史委托信息
                JSONObject json20004 = DataParsingTools.parse20004(byteBuffer);
                if (json20004 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20004, json20004);
                }
            }
            break;

            case IPush.PUSH_20005: {// 当日成交信息
                JSONObject json20005 = DataParsingTools.parse20005(byteBuffer);
                if (json20005 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20005, json20005);
                }
                break;
            }

            case IPush.PUSH_20006: { // 历史成交
                JSONObject json20006 = DataParsingTools.parse20006(byteBuffer);
                if (json20006 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_20006, json20006);
                }
                break;
            }
            // Each order-book depth has its own code and parser, so a callback that wants both
            // depths must accept both codes.
            case IPush.PUSH_10014:// A股120档行情(主推同步数据)
                JSONObject json10014 = DataParsingTools.parse10014(byteBuffer);
                if (json10014 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10014, json10014);
                }
                break;
            case IPush.PUSH_10015:// A股60档行情(主推同步数据)
                JSONObject json10015 = DataParsingTools.parse10015(byteBuffer);
                if (json10015 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10015, json10015);
                }
                break;

            // These results are forwarded as the parser returns them. This class does not merge
            // them with earlier 1004 or 1001 packets.
            case IPush.PUSH_10034: {// K线反推指标
                JSONObject json10034 = DataParsingTools.parse10034(byteBuffer);
                if (json10034 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10034, json10034);
                }
                break;
            }

            case IPush.PUSH_10035: {// 逐笔成交反推分时数据
                JSONObject json10035 = DataParsingTools.parse10035(byteBuffer);
                if (json10035 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10035, json10035);
                }
                break;
            }

            case IPush.PUSH_10037: {// 主力穿透单数据
                JSONObject json10037 = DataParsingTools.parse10037(byteBuffer);
                if (json10037 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10037, json10037);
                }
                break;
            }
            // 50000 and 50001 have the same description but separate parsers and codes, so
            // subscribers must check which code they are given.
            case IPush.PUSH_50000: {// 龙虎榜信息
                JSONObject json50000 = DataParsingTools.parse50000(byteBuffer);
                if (json50000 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_50000, json50000);
                }
                break;
            }

            case IPush.PUSH_50001: {// 龙虎榜信息
                JSONObject json50001 = DataParsingTools.parse50001(byteBuffer);
                if (json50001 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_50001, json50001);
                }
                break;
            }

            case IPush.PUSH_50003:// 实时指数
                JSONObject json50003 = DataParsingTools.parse50003(byteBuffer);
                if (json50003 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_50003, json50003);
                }
                break;

            // These cases come last but match like any other. The order of cases in a switch has
            // no effect.
            case IPush.PUSH_10000:// A股五档行情快照
                JSONObject json10000 = DataParsingTools.parse10000(byteBuffer);
                if (json10000 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10000, json10000);
                }
                break;

            // There is no default branch. A header without a case leaves the buffer as the custom
            // step left it and pushes nothing more.
            case IPush.PUSH_10001:// A股十档行情请求返回
                JSONObject json10001 = DataParsingTools.parse10001(byteBuffer);
                if (json10001 != null) {
                    PushMangerHelper.getInstance().push(IPush.PUSH_10001, json10001);
                }
                break;
        }
    }

    /**
     * A hook set through setPushCustomerDataParser. It runs before the built-in parsers for every
     * header, and returning null pushes nothing from this step.
     */
    public interface OnCustomerWorker {
        /**
         * 数据解码
         *
         * @param header
         * @param byteBuffer
         */
        JSONObject onDataParser(int header, ByteBuffer byteBuffer);
    }
}
