/*
 * Measures one gateway address on its own thread. It opens a TCP socket with the configured
 * timeout, sends a type-98 speed packet and reads framed packets (header, then body) until a
 * type-99 reply arrives, timing from the start of connect. The reply body is read as a server
 * score or load ratio, which can scale the time or force it to 9999, and extra milliseconds may be
 * added from a 90/91 exchange. The filled SocketSpeedResponse goes to the listener; failures mark
 * spentMillis 9999 for network errors or 10000 for unreadable or refused packets.
 */
package com.android.thinkive.framework.speed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.network.packet.SpeedPacket;
import com.android.thinkive.framework.network.packet.handler.IPacketHandler;
import com.android.thinkive.framework.network.packet.handler.SpeedPacketHandler;
import com.android.thinkive.framework.network.socket.SocketException;
import com.android.thinkive.framework.util.ArrayUtil;
import com.android.thinkive.framework.util.FormatUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 测速，先连接socket，再判断数据包的返回状况如果数据为空或异常
 * (无论哪种情况出现得为网关错误)，如成功连接对等体即测速成功 记录返回前的网络时间
 */
public class SocketSpeedThread extends Thread {

    /**
     * Address actually probed: a non-empty site-off-queue value from SpeedHelper replaces the
     * given address, and this is also the address written into the response.
     */
    @NonNull
    private String mUrlAddress;

    @NonNull
    private SocketSpeedListener mSocketSpeedListener;

    /**
     * Result filled in during run and passed to the listener; the second constructor lets a caller
     * supply its own instance.
     */
    private SocketSpeedResponse mSocketSpeedResponse;

    public static final int MIN_PRIORITY = 10000;
    public static final int MIN_1_PRIORITY = MIN_PRIORITY + 1;
    //测速超时时间，取自配置
    private int speedTime ;

    /**
     * Load-balancing mode from the address config; setSLBRatio acts on "3" and "4" only, and other
     * values leave the time alone.
     */
    private String lbmode;


    public void setLbMode(String lbmode) {
        this.lbmode = lbmode;
    }

    public SocketSpeedThread(@NonNull String urlAddress, @NonNull SocketSpeedListener socketSpeedListener) {

        String siteOffQueueValue = SpeedHelper.getSiteOffQueueValue(urlAddress);
        mUrlAddress = !TextUtils.isEmpty(siteOffQueueValue)
                ? siteOffQueueValue
                : urlAddress;
        mSocketSpeedListener = socketSpeedListener;
        mSocketSpeedResponse = new SocketSpeedResponse();
        mSocketSpeedResponse.urlAddress = mUrlAddress;
        // Read once per thread and used as both the connect and the read timeout, where
        // java.net.Socket treats 0 as no timeout.
        speedTime = ConfigManager.getInstance().getSocketAddressBean().getSpeedTime();
    }

    /**
     * Unlike the other constructor, this one reuses the caller's response and overwrites its
     * urlAddress with the probed address.
     */
    public SocketSpeedThread(@NonNull String urlAddress, @NonNull SocketSpeedResponse socketSpeedResponse
        ,@NonNull SocketSpeedListener socketSpeedListener) {

        String siteOffQueueValue = SpeedHelper.getSiteOffQueueValue(urlAddress);
        mUrlAddress = !TextUtils.isEmpty(siteOffQueueValue)
                ? siteOffQueueValue
                : urlAddress;
        mSocketSpeedListener = socketSpeedListener;
        mSocketSpeedResponse = socketSpeedResponse;
        mSocketSpeedResponse.urlAddress = mUrlAddress;
        speedTime = ConfigManager.getInstance().getSocketAddressBean().getSpeedTime();
    }

    /**
     * Always ends with exactly one listener callback, on success or on failure. Inner protocol
     * failures only mark the response and return null; run then reports the marked response.
     */
    @Override
    public void run() {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        Socket socket = null;
        try {

            //格式化解析 urlAddress  -> host:port
            String host = FormatUtil.formatUrlToHost(mUrlAddress);
            int port = FormatUtil.formatUrlToPort(mUrlAddress);

            socket = new Socket();
            //设置读取超时
            socket.setSoTimeout(speedTime);
            // Timing starts before connect, so spentMillis covers the connect plus the 98/99
            // exchange: a 40 ms connect and a reply at 120 ms give connectMillis 40 and
            // spentMillis 120, before extras.
            long startTimeMillis = System.currentTimeMillis();
            mSocketSpeedResponse.startConnectTimeMillis = startTimeMillis;

            socket.connect(new InetSocketAddress(host, port), speedTime);//连接超时为测速时间
            mSocketSpeedResponse.connectMillis = System.currentTimeMillis() - startTimeMillis;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            // Type 98 is sent and a reply of type 99 is awaited; a failed exchange gives null and
            // is reported as marked (10000).
            SpeedPacketHandler speedPacketHandler = sendPacketCallback(98, 99, inputStream, outputStream);
            // null means sendPacketCallback has already set 10000 without notifying, so the
            // callback is made here.
            if (null == speedPacketHandler) {
                mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
                return;
            }
            String slbRatio = "";
            // The reply body is kept as the load-ratio or server-score string for setSLBRatio.
            if(null != speedPacketHandler && speedPacketHandler.returnSiteMsgType() == 99) {
                slbRatio = speedPacketHandler.returnSiteBodyStr();
            }


            mSocketSpeedResponse.spentDataLength = (null != speedPacketHandler && speedPacketHandler.returnSiteMsgType() == 99) ? speedPacketHandler.returnDataLength() : 0;
            long spentMillis = System.currentTimeMillis() - startTimeMillis;

            //获取额外干预时间
            int interveneMillis = getInterveneMillis(inputStream, outputStream);

            //格式化解析 urlAddress 中网关是否加入站点测速的标志
            String noStationSelectFlag = FormatUtil.formatUrlToNoStationSelectFlag(mUrlAddress);

            //赋值
            mSocketSpeedResponse.isJoinStationSelect = !"0".equals(noStationSelectFlag);
            // Set before setSLBRatio, which may scale or overwrite it; this also replaces a 10000
            // mark left by a failed 90/91 exchange inside getInterveneMillis.
            mSocketSpeedResponse.spentMillis = spentMillis + interveneMillis;
            if (Log.isDebug) {
                Log.d("Socket测速:额外叠加时间:" + "mUrlAddress:" + this.mUrlAddress + ":原测速时间:" + spentMillis + ":额外叠加时间:" + interveneMillis);
            }
            setSLBRatio(slbRatio);
            mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);

        } catch (java.net.SocketException se) {
            // java.net.SocketException, a subclass of IOException, and other IOExceptions such as
            // connect or read timeouts both mark 9999 and notify; the framework's own
            // SocketException only carries the message and code for the log.
            se.printStackTrace();
            netExceptionUrl(new SocketException("网络异常", -100000));
        } catch (IOException e) {
            e.printStackTrace();
            netExceptionUrl(new SocketException("网络异常", -100000));

        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, for example while parsing a packet, marks 10000 and notifies.
            invalidUrl(new SocketException("包内容无法读取", -100008));

        } finally {

            // 关闭失败时忽略，继续关闭其余资源
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Extra milliseconds are added only when the system config isGetSpeedConfig is "1". A type-90
     * packet is sent on the same streams and type 91 is awaited; the first |-separated field is
     * parsed, so a body of "200|x" adds 200. A failure or a missing reply yields 0.
     */
    private int getInterveneMillis(InputStream inputStream, OutputStream outputStream){
        //获取额外叠加时间
        int interveneMillis = 0;
        if("1".equals(ConfigManager.getInstance().getSystemConfigValue("isGetSpeedConfig", "0"))){
            try{
                String interveneMillisKey = "";
                SpeedPacketHandler speedPacketHandler2 = sendPacketCallback(90, 91, inputStream, outputStream);
                if(null != speedPacketHandler2 && speedPacketHandler2.returnSiteMsgType() == 91) {
                    interveneMillisKey = speedPacketHandler2.returnSiteBodyStr();
                }
                if(!TextUtils.isEmpty(interveneMillisKey)){
                    String[] split = interveneMillisKey.split("\\|");
                    if(split.length > 0){
                        interveneMillis = StringUtils.parseInt(split[0]);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return interveneMillis;
    }

    /**
     * Applies the reply body to the result. An empty body gives 9999; "1", "0" or "-1" is stored
     * as serverScore; anything else is treated as a load ratio.
     */
    private void setSLBRatio(String slbRatio) {
        //网关响应分为机房跳转和服务负载分，只要有一个异常就认为本次测速失败
        if (TextUtils.isEmpty(slbRatio))
            mSocketSpeedResponse.spentMillis = 9999L;
        else {
            //支持负载均衡时需要识别返回1：本机房OK， 0：机房负载异常， -1：机房无服务
            if ("1".equals(slbRatio) || "0".equals(slbRatio) || "-1".equals(slbRatio))
                mSocketSpeedResponse.serverScore = slbRatio;
            else {
                mSocketSpeedResponse.SLBRatio = slbRatio;
                //是否开启负载比例模式(默认为【0 否】)
                String isOpenSLBRatioMode = ConfigManager.getInstance().getSystemConfigValue("isOpenSLBRatioMode", "0");
                if ("1".equals(isOpenSLBRatioMode) && !TextUtils.isEmpty(slbRatio)){
                    // With ratio mode on, a percent string scales the time: "80%" gives 0.8, so
                    // 150 ms becomes 120. A ratio that is not positive, or a time already at 9999
                    // or more, leaves the time unscaled.
                    double slbRatioDouble = StringUtils.parseDouble(slbRatio.replace("%", "")) * 0.01;
                    long spentMillis = mSocketSpeedResponse.spentMillis;
                    if(slbRatioDouble > 0 && spentMillis < 9999L){
                        if (Log.isDebug) {
                            Log.d("Socket测速:负载最优测速:" + "mUrlAddress:" + this.mUrlAddress + ":原测速时间:" + this.mSocketSpeedResponse.spentMillis + ":负载乘积系数:" + slbRatioDouble);
                        }
                        mSocketSpeedResponse.spentMillis = (long)(mSocketSpeedResponse.spentMillis * slbRatioDouble);
                    }
                }
            }
            // serverScore starts as "", so these checks act only when a score is present. Mode 4
            // keeps only score "1", and mode 3 rejects only "-1"; a rejected score sets 9999.
            if(!TextUtils.isEmpty(lbmode) && !TextUtils.isEmpty(mSocketSpeedResponse.serverScore)){
                if("4".equals(lbmode)){
                    if(!"1".equals(mSocketSpeedResponse.serverScore)){
                        mSocketSpeedResponse.spentMillis = 9999L;
                    }
                }else if("3".equals(lbmode)){
                    if("-1".equals(mSocketSpeedResponse.serverScore)){
                        mSocketSpeedResponse.spentMillis = 9999L;
                    }
                }
            }
        }
    }

    /**
     * 发送测速包并读取响应，直到收到指定消息类型的包
     *
     * @param inputStream
     * @param outputStream
     */
    private SpeedPacketHandler sendPacketCallback(int type, int messageType, InputStream inputStream, OutputStream outputStream)
            throws Exception {
        // 发包
        new SpeedPacket(type).sendPacket(outputStream);

        // Packets of other types are read and skipped until one of messageType arrives. Each
        // failure marks 10000 without notifying and returns null, leaving the callback to the
        // caller.
        SpeedPacketHandler speedPacketHandler = new SpeedPacketHandler(inputStream,this.mUrlAddress);

        while (speedPacketHandler.returnSiteMsgType() != messageType) {

            int headerLength = handlerPacketHeader(inputStream, speedPacketHandler);
            if (headerLength == -1) {
                invalidUrl(new SocketException("包头数据长度为-1", -100001), false);
                return null;
            }

            //如果没有任何异常，则继续获取包体
            int dataLength = handlerPacketBody(inputStream, speedPacketHandler);
            if (dataLength == -1) {

                invalidUrl(new SocketException("包体数据长度为-1", -100001), false);
                return null;
            } else {
                boolean returnSiteEnabled = speedPacketHandler.returnSiteEnabled();
                if (!returnSiteEnabled) {

                    invalidUrl(new SocketException("站点不可用", -100001), false);
                    return null;
                }
            }

        }

        return speedPacketHandler;
    }

    /**
     * 解析包头数据
     *
     * @throws IOException
     */
    public int handlerPacketHeader(InputStream inputStream, IPacketHandler packetHandler) throws IOException {

        // Reads exactly headerSize bytes: each next read buffer is sized to the bytes still
        // missing, so no body bytes are consumed.
        int headerSize = packetHandler.returnHeaderLength();
        ByteBuffer byteBuffer = ByteBuffer.allocate(headerSize);
        byte[] bestReadByte = new byte[headerSize];

        int readSize = 0;
        int readLength = 0;
        while ((readLength = inputStream.read(bestReadByte)) != -1) {

            readSize += readLength;
            byteBuffer.put(ArrayUtil.cutArray(bestReadByte, 0, readLength));

            if (readSize == headerSize) {
                // 包头数据大小正好包含了此协议的字节长度，解析包头数据系列化对象
                break;

            } else {
                bestReadByte = new byte[headerSize - readSize];
            }
        }
        // -1 means the stream ended before the header was complete. Otherwise the count of the
        // last read is returned, not the total: reads of 10 then 14 bytes for a 24-byte header
        // return 14, and callers only compare the result with -1.
        if (readLength == -1) {
            return readLength;
        }
        packetHandler.parseHeaderData(byteBuffer.array());
        return readLength;
    }

    public int handlerPacketBody(InputStream inputStream, IPacketHandler packetHandler) throws Exception {

        // A length of zero or less reads nothing and returns 0.
        int dataLength = packetHandler.returnDataLength();
        int readSize;
        int readLength = 0;
        if (dataLength > 0) {
            String dataLengthStr = dataLength + "";
            // Lengths of eight digits or more, from 10,000,000 up, are rejected before any buffer
            // is allocated.
            if (dataLengthStr.length() > 7) {

                Log.w("解析测速包体-mUrlAddress = " + mUrlAddress + "，因数据长度太长导致异常！");
                return -1;
            }
            byte[] bestReadByte = new byte[dataLength];
            ByteBuffer bodyByteBuffer = ByteBuffer.allocate(dataLength);

            readSize = 0;
            // Same loop as for the header, bounded to dataLength bytes; -1 is returned if the
            // stream ends early.
            while ((readLength = inputStream.read(bestReadByte)) != -1) {
                readSize += readLength;
                bodyByteBuffer.put(ArrayUtil.cutArray(bestReadByte, 0, readLength));

                if (readSize == dataLength) {
                    // 包数据大小正好包含了此协议的字节长度
                    break;

                } else {
                    bestReadByte = new byte[dataLength - readSize];
                }
            }
            if (readLength == -1) {
                return readLength;
            }
            // ByteBuffer.flip()方法让limit=position，position=0，mark=-1，作用是为了让此次写完的缓存能够全部读出来
            bodyByteBuffer.flip();

            packetHandler.parseBodyData(bodyByteBuffer, null);
        }
        return readLength;
    }


    /**
     * url地址无效，告诉监听者
     *
     * @param e
     */
    private void invalidUrl(Exception e, boolean isResponse) {
        // 10000 marks a protocol or content failure, as opposed to the 9999 used for network
        // errors. With isResponse false, sendPacketCallback can return null and leave the callback
        // to run.
        mSocketSpeedResponse.spentMillis = INVALID_URL_SPEED_MILLIS;
        //  socket测速，测速地址：%s失败！原因是：
        Log.w(String.format("socket测速，测速地址：%s失败！原因是：%s", mUrlAddress, e.getMessage()));

        if (isResponse) {
            mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
        }
    }

    /**
     * Always notifies the listener.
     */
    private void invalidUrl(Exception e) {

        invalidUrl(e, true);
    }

    public static final int INVALID_URL_SPEED_MILLIS = 10000;

    /**
     * 网络异常地址无效，告诉监听者
     *
     * @param e
     */
    private void netExceptionUrl(Exception e, boolean isResponse) {
        // 9999 is also the value setSLBRatio sets for an empty body or a rejected server score.
        mSocketSpeedResponse.spentMillis = NETWORK_EXCEPTION_URL_SPEED_MILLIS;
        //  socket测速，测速地址：%s失败！原因是：
        Log.w(String.format("socket测速，测速地址：%s失败！原因是：%s", mUrlAddress, e.getMessage()));

        if (isResponse) {
            mSocketSpeedListener.onSocketSpeedResponse(mSocketSpeedResponse);
        }
    }

    /**
     * Always notifies the listener.
     */
    private void netExceptionUrl(Exception e) {

        netExceptionUrl(e, true);
    }

    public static final int NETWORK_EXCEPTION_URL_SPEED_MILLIS = 9999;

    /**
     * Filled by run: urlAddress at construction, the timing fields around connect, and the score
     * fields from the reply; toString prints only some of these fields.
     */
    public static class SocketSpeedResponse {
        //加权地址
        public String urlAddress;
        //返回的负载比例
        public String SLBRatio;
        //返回的服务器负载评分
        public String serverScore = "";
        //使用时间
        public long spentMillis;
        // 包头+包体数据大小
        public int spentDataLength;
        // 优先级
        public long priority;
        // 是否参与筛选
        public boolean isJoinStationSelect;
        // 开始连接时间戳
        public long startConnectTimeMillis;
        // 连接耗时
        public long connectMillis;

        @Override
        public String toString() {
            return "{" +
                    "urlAddress='" + urlAddress + '\'' +
                    ", SLBRatio=" + SLBRatio + '\'' +
                    ", spentMillis=" + spentMillis + '\'' +
                    ", priority=" + priority +
                    ", isJoinStationSelect=" + isJoinStationSelect + '\'' +
                    '}';
        }

    }

    public interface SocketSpeedListener {

        /**
         * Called from run, on whichever thread or pool thread executes it.
         */
        void onSocketSpeedResponse(@NonNull SocketSpeedResponse response);
    }


}
