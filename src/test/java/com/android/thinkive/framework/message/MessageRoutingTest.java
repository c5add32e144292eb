package com.android.thinkive.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.PluginConfigBean;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest {

    private final IModule openModule = new IModule() {
        @Override
        public String onMessageReceive(AppMessage msg) {
            return msg.getMsgId() == 60099 ? "{\"error_no\":\"1\",\"error_info\":\"open:" + msg.getContent().optString("k") + "\"}" : "";
        }

        @Override
        public void onModuleMessage(ModuleMessage message) {
        }
    };

    @After
    public void tearDown() {
        ModuleManager.getInstance().unRegisterModule("open");
        ConfigManager.getInstance().getPluginConfig().remove("90001");
    }

    private JSONObject send(int funcNo, String target, String content) throws Exception {
        AppMessage msg = new AppMessage(target, funcNo, new JSONObject(content));
        msg.setCurActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return new JSONObject(MessageManager.getInstance().sendMessage(msg));
    }

    @Test
    public void pageMessageReachesFrameworkHandlerElseModuleElseNoHandler() throws Exception {
        // a framework handler (message.handler.Message50131) answers at once
        JSONObject reply = send(50131, null, "{\"base64Image\":\"\"}");
        assertEquals("-5013101", reply.getString("error_no"));

        // no handler class: the target module answers, error_no 1 comes back as 0
        ModuleManager.getInstance().registerModule(openModule, "open");
        reply = send(60099, "open", "{\"k\":\"v\"}");
        assertEquals("0", reply.getString("error_no"));
        assertEquals("open:v", reply.getString("error_info"));
        // broadcast (no target) reaches it too
        assertEquals("open:v", send(60099, null, "{\"k\":\"v\"}").getString("error_info"));

        // nobody takes it
        reply = send(60098, "open", "{}");
        assertEquals("-1", reply.getString("error_no"));
        assertEquals("调用失败，缺少可处理的插件！", reply.getString("error_info"));
    }

    @Test
    public void pluginConfigPathOrParentPathNamesTheHandlerPackage() throws Exception {
        assertEquals("-1", send(90001, null, "{}").getString("error_no"));
        ConfigManager.getInstance().getPluginConfig().put("90001", new PluginConfigBean("90001",
                "no.such.pkg", "com.android.thinkive.framework.message.testhandler"));
        JSONObject reply = send(90001, null, "{\"a\":2}");
        assertEquals("0", reply.getString("error_no"));
        assertEquals(2, reply.getJSONArray("results").getJSONObject(0).getInt("a"));
        assertTrue(reply.has("error_info"));
    }

    @Test
    public void asyncAnswerGoesToCallbackElseToPageAsCallMessage() throws Exception {
        MyWebView webView = new MyWebView(RuntimeEnvironment.getApplication());
        AppMessage msg = new AppMessage(50253, new JSONObject());
        msg.setWebView(webView);
        MessageManager.getInstance().onJsAsynCallback(msg, new JSONObject("{\"value\":\"a\"}"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:callMessage({"));
        assertEquals(50253, new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1)).getInt("funcNo"));

        final String[] got = new String[1];
        msg.setIsJsCallBack("1");
        msg.setCallBack(new ICallBack() {
            @Override
            public void callback(String result) {
                got[0] = result;
            }
        });
        MessageManager.getInstance().onJsAsynCallback(msg, new JSONObject("{\"value\":\"b\"}"));
        assertEquals("b", new JSONObject(got[0]).getString("value"));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
