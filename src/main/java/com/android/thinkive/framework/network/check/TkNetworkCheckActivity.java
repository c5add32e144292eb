/*
 * Shows a network diagnosis screen: it reads socket and HTTP address lists from the networkTest
 * config catalog, displays a header of check info, and then drives TkNetworkCheckUtil through a
 * callback. The callback's onStart begins the DNS checks, and onComplete advances by event type: 1
 * starts socket checks, 2 starts HTTP checks and 3 appends the closing line. Every stage appends
 * to one shared StringBuilder whose full text is redrawn through showUi, which posts to the UI
 * thread. The copy button puts the header plus the accumulated text on the clipboard.
 */
package com.android.thinkive.framework.network.check;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.TKFragmentActivity;
import com.android.thinkive.framework.config.AddressConfigBean;
import com.android.thinkive.framework.config.CatalogBean;
import com.android.thinkive.framework.config.ConfigManager;

import java.util.ArrayList;

public class TkNetworkCheckActivity extends TKFragmentActivity implements View.OnClickListener {
    private TextView tvHerder, tvContent, ivBackIcon, ivBackText;
    private Button copyBtn;

    /**
     * Order matters: the layout must exist before findViews, and the listener and data setup both
     * need the views found there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tk_framework_activity_networkcheck);
        findViews();
        initViews();
        setListeners();
        initData();
    }

    @Override
    protected void findViews() {
        tvHerder = findViewById(R.id.tv_herder);
        tvContent = findViewById(R.id.tv_content);
        ivBackIcon = findViewById(R.id.iv_back_icon);
        ivBackText = findViewById(R.id.iv_back_text);
        copyBtn = findViewById(R.id.btn_copy);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {
        ivBackIcon.setOnClickListener(this);
        ivBackText.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        final ArrayList<String> domainList = new ArrayList<>();     //待进行DNS解析的域名列表
        final ArrayList<String> socketAddressList = new ArrayList<>();      //待诊断连通性的socket连接地址

        // Fills both lists in place, so they must be created first; they are final because the
        // callback below captures them.
        getDomainSocketAddressList(domainList, socketAddressList);

        final ArrayList<String> httpAddressList = getHttpAddressList();     //待诊断的http连接地址

        tvHerder.setText(TkNetworkCheckUtil.getCheckHeaderInfo(this));

        TkNetworkCheckUtil.sendCheckReq(new TkNetworkCheckUtil.OnCheckResultCallback() {

            @Override
            public void showUi(final String content) {
                // Posts the text so it is set on the main thread whichever thread reports
                // progress; each call replaces the view's text with the whole log so far.
                JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tvContent != null) {
                            tvContent.setText(content);
                        }
                    }
                });
            }

            @Override
            public void onStart(StringBuilder checkResultStringBuilder, TkNetworkCheckUtil.OnCheckResultCallback onCheckResultCallback) {
                // The DNS heading is written only when there are domains, but CheckDNS is still
                // called, even with an empty list.
                if (domainList.size() > 0) {
                    checkResultStringBuilder.append("开始网络域名DNS诊断测试...");
                    checkResultStringBuilder.append("\n");
                    showUi(checkResultStringBuilder.toString());
                }

                TkNetworkCheckUtil.CheckDNS(domainList, checkResultStringBuilder, onCheckResultCallback);
            }

            @Override
            public void onComplete(int eventType, StringBuilder checkResultStringBuilder, TkNetworkCheckUtil.OnCheckResultCallback onCheckResultCallback) {
                switch (eventType) {
                    case 1: {
                        // Either branch goes on to CheckSocket; when both lists are empty the
                        // notice is appended to the log but not pushed to the screen here.
                        if (socketAddressList.size() > 0 || httpAddressList.size() > 0) {
                            checkResultStringBuilder.append("\n");
                            checkResultStringBuilder.append("开始网络地址访问诊断测试...");
                            checkResultStringBuilder.append("\n");
                            showUi(checkResultStringBuilder.toString());
                        } else {
                            checkResultStringBuilder.append("\n");
                            checkResultStringBuilder.append("没有可诊断的网络地址，请添加地址配置...");
                            checkResultStringBuilder.append("\n");
                        }

                        TkNetworkCheckUtil.CheckSocket(socketAddressList, checkResultStringBuilder, onCheckResultCallback);
                    }
                    break;
                    case 2: {
                        TkNetworkCheckUtil.CheckHttp(httpAddressList, checkResultStringBuilder, onCheckResultCallback);
                    }
                    break;
                    case 3: {
                        checkResultStringBuilder.append("\n");
                        checkResultStringBuilder.append("网络诊断已结束...");
                        checkResultStringBuilder.append("\n");
                        showUi(checkResultStringBuilder.toString());
                    }
                    break;
                }
            }
        });
    }

    //复制检测结果
    private void clipData() {
        // Reads both text views, so it runs on the main thread; the copied text is the header
        // followed directly by the log, with no separator between them.
        JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any error while copying is swallowed, so a failed copy shows no message.
                try {
                    String header = tvHerder.getText().toString();
                    String content = tvContent.getText().toString();

                    String result = header + content;

                    ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", result);
                    if (mClipboardManager != null) {
                        mClipboardManager.setPrimaryClip(clipData);
                    }
                    Toast.makeText(TkNetworkCheckActivity.this, "结果已复制到剪贴板", Toast.LENGTH_SHORT).show();
                } catch (Throwable throwable) {
                }
            }
        });
    }

    //获取待解析的域名列表 和 待诊断socket连通性的ip或域名地址列表
    private void getDomainSocketAddressList(ArrayList<String> domainList, ArrayList<String> socketAddressList) {
        String KEY_PARENT = "networkTest";
        String KEY_CATALOG = "socket";

        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig(KEY_PARENT, KEY_CATALOG);

        if (catalogBean != null && !TextUtils.isEmpty(catalogBean.getValue())) {

            String valueString = catalogBean.getValue();        //配置的地址字符串

            //以竖线分割业务地址片段
            String[] addressItems = valueString.split("\\|");
            // split takes a regex, so the bar is escaped; a value with no bar yields a single
            // item.
            for (int i = 0; i < addressItems.length; i++) {

                String addressItem = addressItems[i];

                //同时含有":"和"."视为直接地址，否则作为地址配置名称查找
                boolean isAddress = addressItem.contains(":") && addressItem.contains(".");
                if (!isAddress) {
                    // Non-address items that name no existing address config are skipped.
                    AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(addressItem);
                    if (addressConfigBean == null) {
                        continue;
                    }

                    ArrayList<String> domainAddressList = addressConfigBean.getDomainList();
                    ArrayList<String> ipAddressList = addressConfigBean.getValue();

                    if (domainAddressList != null && domainAddressList.size() > 0) {
                        domainList.addAll(domainAddressList);
                        socketAddressList.addAll(domainAddressList);
                    }
                    if (ipAddressList != null && ipAddressList.size() > 0) {
                        socketAddressList.addAll(ipAddressList);
                    }
                } else {
                    socketAddressList.add(addressItem);
                }
            }
        }
    }

    //获取待诊断http连通性的http/https网络地址列表
    private ArrayList<String> getHttpAddressList() {
        ArrayList<String> httpAddressList = new ArrayList<>();

        String KEY_PARENT = "networkTest";
        String KEY_CATALOG = "http";

        CatalogBean catalogBean = ConfigManager.getInstance().getCatalogConfig(KEY_PARENT, KEY_CATALOG);

        if (catalogBean != null && !TextUtils.isEmpty(catalogBean.getValue())) {

            String valueString = catalogBean.getValue();        //配置的地址字符串

            //以竖线分割业务地址片段
            String[] addressItems = valueString.split("\\|");
            for (int i = 0; i < addressItems.length; i++) {

                String addressItem = addressItems[i];

                //以http://或https://开头视为直接地址，否则作为地址配置名称查找
                boolean isAddress = addressItem.startsWith("http://") || addressItem.startsWith("https://");
                if (!isAddress) {
                    AddressConfigBean addressConfigBean = ConfigManager.getInstance().getAddressConfigBean(addressItem);
                    if (addressConfigBean == null) {
                        continue;
                    }
                    ArrayList<String> ipAddressList = addressConfigBean.getIpList();
                    if (ipAddressList != null && ipAddressList.size() > 0) {
                        httpAddressList.addAll(ipAddressList);
                    }
                } else {
                    httpAddressList.add(addressItem);
                }
            }
        }

        return httpAddressList;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both back views close the screen; the copy button copies the header and diagnosis text.
        if (id == R.id.iv_back_icon || id == R.id.iv_back_text) {
            finish();
        } else if (id == R.id.btn_copy) {
            clipData();
        }
    }
}
