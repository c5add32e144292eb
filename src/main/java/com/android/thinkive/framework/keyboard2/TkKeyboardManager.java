/*
 * Drives a custom on-screen keyboard for EditText fields, shown either inside the current
 * activity's content view or as a separate window. The static builder creates one manager per
 * context and records it in a static map. The bindingKeyboard overloads turn a keyboard type into
 * an XML layout id and a header view, then install focus and click listeners that load the layout
 * through KeyboardService, attach a key listener and show the keyboard or schedule a close. Key
 * presses pass through the inner OnKeyboardActionListener: an interceptor may consume them,
 * otherwise they switch layouts or edit the field, then go to the results listener. As a
 * global-layout listener, the manager resizes the keyboard parent when an external header is
 * attached and the system keyboard appears or disappears.
 */
package com.android.thinkive.framework.keyboard2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.config.KeyboardConfigBean;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.keyboard.KeyboardTools;
import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;
import com.android.thinkive.framework.keyboard2.header.ComKeyboardHeader;
import com.android.thinkive.framework.keyboard2.header.IOSKeyboardHeader;
import com.android.thinkive.framework.keyboard2.header.SwitchHideExternalHeaderView;
import com.android.thinkive.framework.keyboard2.header.JalvirexStandardHeader;
import com.android.thinkive.framework.keyboard2.header.WarnKeyboardHeader;
import com.android.thinkive.framework.util.ScreenUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 新版键盘管理器
 */

public class TkKeyboardManager implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Keyboard type values passed as keyboardType to bindingKeyboard. getKeyboardXml maps each
     * listed case to a built-in layout. Any value outside its switch is looked up in the keyboard
     * config, or else returned unchanged and used as a layout id.
     */
    public static final short KEYBOARD_TYPE_ENGLISH = 1;
    public static final short KEYBOARD_TYPE_STOCK = 2;
    public static final short KEYBOARD_TYPE_DIGITAL = 3;
    public static final short KEYBOARD_TYPE_RANDOM_DIGITAL = 4;
    public static final short KEYBOARD_TYPE_RANDOM_COMMON = 5;
    public static final short KEYBOARD_TYPE_MERCHANDISE = 6;
    public static final short KEYBOARD_TYPE_COMMON = 7;
    public static final short KEYBOARD_TYPE_THIRD_BOARD = 8;
    /**
     * getKeyboardXml has no case for this value, so it resolves only through the config lookup in
     * its default branch.
     */
    public static final short KEYBOARD_TYPE_THIRD_BOARD_688X = 30;

    public static final short KEYBOARD_TYPE_IOS_DIGITAL = 10;
    public static final short KEYBOARD_TYPE_IOS_DIGITAL_RANDOM = 11;
    public static final short KEYBOARD_TYPE_IOS_ALPHABET = 12;
    public static final short KEYBOARD_TYPE_IOS_SIGN_DIGITAL = 13;
    public static final short KEYBOARD_TYPE_IOS_SIGN = 14;

    public static final short KEYBOARD_TYPE_QH_ENGLISH = 40;
    public static final short KEYBOARD_TYPE_QH_DIGITAL = 41;
    public static final short KEYBOARD_TYPE_HQ_SIGN = 42;

    public static final short KEYBOARD_TYPE_80_STOCK_DIGITAL = 80;
    public static final short KEYBOARD_TYPE_81_ALPHABET = 81;
    public static final short KEYBOARD_TYPE_82_MERCHANDISE = 82;
    public static final short KEYBOARD_TYPE_83_DIGITAL = 83;
    public static final short KEYBOARD_TYPE_84_400STOCK_DIGITAL = 84;
    public static final short KEYBOARD_TYPE_85_DIGITAL = 85;
    public static final short KEYBOARD_TYPE_86_DIGITAL_RANDOM = 86;
    public static final short KEYBOARD_TYPE_87_DIGITAL_ABC_RANDOM = 87;

    /**
     * getKeyboardXml has no case for the values 20 to 26, so they resolve through the keyboard
     * config or are returned unchanged.
     */
    public static final short KEYBOARD_TYPE_TF_STOCK = 21;   //智能键盘
    public static final short KEYBOARD_TYPE_TF_DIGITAL_LOGIN = 20;   //登录数字键盘
    public static final short KEYBOARD_TYPE_TF_DIGITAL_PRICE = 22;   //智能价格键盘
    public static final short KEYBOARD_TYPE_TF_DIGITAL_NUMBER = 23;   //智能数量键盘
    public static final short KEYBOARD_TYPE_TF_ALPHABET = 24;   //智能英文字母键盘
    public static final short KEYBOARD_TYPE_TF_SIGN_DIGITAL = 25;  //智能数字符号键盘
    public static final short KEYBOARD_TYPE_TF_SIGN = 26;   //智能符号键盘

    public static final String TEXT_TRANS_VIEW_FRAMEWORK = "<\u4e2d\u6587\u8f93\u5165";
    public static final String TEXT_TRANS_VIEW_SYSTEM = "<\u80a1\u7968\u8f93\u5165";

    /**
     * Holds the keyboard root, parent, header and content views and the current edit field. It is
     * created once per manager in the constructor and is used by every show, close and switch
     * path.
     */
    private KeyboardService keyBoardService;

    private OnKeyboardResultsListener mOnKeyboardResultsListener;
    private OnShowStateChangeListener mOnShowStateChangeListener;
    private OnFocusChangeListener onFocusChangeListener;
    private OnKeyCodeInterceptor mOnKeyCodeInterceptor;

    private Context mContext;
    private WindowManager mWindowManager;

    /**
     * Set together with externaHeaderView by creatExternalHeaderView. onGlobalLayout uses it only
     * while that header is child 0 of the keyboard parent.
     */
    private int externalHeight;//外部view的高度
    private ViewGroup externaHeaderView;   //外部添加外部view
    /**
     * Holds at most one pending close check; timerCheckFocusNumClose cancels the old timer before
     * scheduling a new one.
     */
    private Timer mTimer;
    /**
     * Focus gains minus focus losses of visible bound fields, clamped at zero, and the delayed
     * close fires only at zero. Example: field A loses focus (1 to 0), then field B gains it
     * within 120 ms (0 to 1); the timer reads 1 and leaves the keyboard open.
     */
    private int hasFocusNum = 0;
    /**
     * Becomes true after the first focus change on any bound field. The 200 ms first-binding
     * runnable in bindingKeyboard1 reads it.
     */
    private boolean hasFocusChange = false;
    /**
     * While true, a focus gain neither reloads the layout nor shows the keyboard. A click resets
     * it, close clears it, and focus loss clears it for options with isForceGetFocus.
     */
    private boolean hasForceGetFocus; //是否强制获取焦点

    /**
     * Options from the last showKeyboard call, reused by the no-argument showKeyboard, for example
     * when the switch header returns from the system keyboard.
     */
    private KeyBoardOptions mCurrentOptions;  //当前设置
    private OnKeyboardSwitchListener mOnKeyboardSwitchListener;

    /**
     * Keyed by context. An entry keeps its manager, and through it the context, reachable until
     * removeCurKeyboardManager is called. A later builder call for the same context replaces the
     * entry.
     */
    private static HashMap<Object, TkKeyboardManager> mCurKeyboardManager = new HashMap<>();

    /**
     * Returns the manager most recently built for this context, or null if none was built or it
     * was removed.
     */
    public static TkKeyboardManager getCurKeyboardManager(Context context) {
        return mCurKeyboardManager.get(context);
    }

    /**
     * fragment 销毁的时候要调用此移除
     *
     * @param context
     */
    public static void removeCurKeyboardManager(Context context) {
        mCurKeyboardManager.remove(context);
    }

    /**
     * For an Activity, the constructor hides the system soft input at start with resize
     * adjustment, requests portrait, and registers this manager for global layout callbacks so
     * onGlobalLayout runs on every layout pass of the decor view. For any other context none of
     * this happens, so onGlobalLayout is never registered.
     */
    private TkKeyboardManager(Context context) {
        mContext = context;
        // mWindowManager is still null here, so getWindowManager performs the lookup.
        mWindowManager = getWindowManager();
        keyBoardService = new KeyboardService(context);

        if (context instanceof Activity) {

            Activity activity = (Activity) context;

            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Requests portrait only when another orientation is requested, so an activity already
            // set to portrait is not asked again.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            // Also records this listener in KeyboardManager's map, keyed by the activity.
            KeyboardManager.sOnGlobalLayoutListenerHashMap.put(activity, this);
        }
    }

    /**
     * A new instance is created on each focus gain, or at once for a binding without a field. It
     * ties key presses to that field, the layout id it was bound with and the switch set for that
     * binding.
     */
    private class OnKeyboardActionListener implements OnClickKeyListener {
        private final EditText editText;
        private final int keySrcXmlId;
        private final KeyboSwitchSet keyboSwitchSet;

        public OnKeyboardActionListener(EditText edit, int xmlId, KeyboSwitchSet switchSet) {
            editText = edit;
            keySrcXmlId = xmlId;
            this.keyboSwitchSet = switchSet;
        }

        /**
         * Order of work: capture the text and selection, offer the key to the interceptor, then
         * either switch layout or edit text, and finally report to the results listener. Every key
         * that is not intercepted is reported, including switch keys, which report an empty
         * string.
         */
        @Override
        public void onKeyEvent(Key key, int switchToXmlId, int keyCode) {

            String keyString = "";
            Editable editable = null;
            int curSelectionStart = -1;
            int curSelectionEnd = -1;

            // Without a field, editable stays null and both selection values stay -1, so the
            // handler reports keys but never edits text.
            if (editText != null) {
                editable = editText.getText();
                curSelectionStart = editText.getSelectionStart();
                curSelectionEnd = editText.getSelectionEnd();

            }

            // Returning true consumes the key: no switch, no edit and no results callback follow.
            if (mOnKeyCodeInterceptor != null && mOnKeyCodeInterceptor.onKeyInterceptor(switchToXmlId, keyCode, editable, curSelectionStart, curSelectionEnd)) {
                return;
            }

            // KeyboardService's callback mapping for the key's codes takes precedence. A negative
            // result falls back to the key's own switchToXmlId. Any positive id then switches the
            // layout instead of typing, and 0 means normal input.
            int callbackXmlId = KeyboardService.getCallbackKeyboardXml(key.codes);
            if (callbackXmlId < 0) {
                callbackXmlId = key.switchToXmlId;
            }
            if (callbackXmlId > 0) { //跳转到指定的键盘
                switchKeyboard(callbackXmlId);
            } else { //输入
                keyString = keyEventHandler(switchToXmlId, keyCode, editable, curSelectionStart, curSelectionEnd);
            }

            //键盘监听
            if (mOnKeyboardResultsListener != null) {
                mOnKeyboardResultsListener.onKeyboardResults(keyCode, keyString);
            }
        }

        /**
         * Turns special negative codes into edits or fixed text. Any other code except -10000 is
         * typed as the char with that value; for example 65 inserts "A" at the cursor. Returns the
         * inserted string, or empty for edit, navigation and switch keys.
         */
        private String keyEventHandler(int switchToXmlId, int keyCode, Editable editable, int curSelectionStart, int curSelectionEnd) {
            String keyString = "";
            if (keyCode == -26) {   //-26 小数点
                keyString = ".";
            } else if (keyCode == -4 || keyCode == -3) {

                // Codes -4 and -3 close the keyboard, and close(int, String) reports the code with
                // an empty remark. onKeyEvent then reports the same code again with an empty
                // keyString, so the results listener receives it twice.
                close(keyCode, "");

            } else if (keyCode == -5) {   //-5 删除
                // Removes only the character just before the selection start, so a selected range
                // keeps its text. Nothing is removed when the cursor is at position 0.
                if (editable != null && editable.length() > 0 && curSelectionStart > 0) {
                    editable.delete(curSelectionStart - 1, curSelectionStart);
                }
            } else if (keyCode == -2) {   //-2 清空

                if (editable != null) {
                    // Empties the whole text, whatever the selection.
                    editable.clear();
                }

            } else if (keyCode == -8) {   //-8 光标左移
                if (editText != null) {
                    if (curSelectionStart > 0) {
                        // Collapses the selection and moves the cursor one step left, stopping at
                        // 0.
                        editText.setSelection(curSelectionStart - 1);
                    }
                }
            } else if (keyCode == -9) {   //-9 光标右移

                if (editText != null && editable != null) {
                    // Moves one step right and stops at the end of the text, so the cursor never
                    // passes editable.length().
                    if (curSelectionStart < editable.length()) {
                        editText.setSelection(curSelectionStart + 1);
                    }
                }
            } else if (keyCode == -6) {//-6 大小写字母切换

                //当前为大小写切换
                keyBoardService.switchKeyDxXie();

            } else if (keyCode == -7 || keyCode == -17 || keyCode == -1 || keyCode == -15 || keyCode == -19) {   //键盘切换

                // These codes go through the switch set. When it gives no positive target nothing
                // happens, and keyString stays empty.
                diyKeyboardSwitch(keySrcXmlId, switchToXmlId, keyCode);


            } else if (keyCode == -21) {//-21

                // Codes -21 to -32, except -26, insert fixed multi-digit strings in one press
                // instead of a single character.
                keyString = "600";
            } else if (keyCode == -22) {//-22

                keyString = "601";
            } else if (keyCode == -23) {//-23

                keyString = "000";
            } else if (keyCode == -24) {//-24

                keyString = "002";
            } else if (keyCode == -25) {//-25

                keyString = "300";
            } else if (keyCode == -27) {//-27

                keyString = "00";

            } else if (keyCode == -28) {//-28

                keyString = "400";
            } else if (keyCode == -29) {   //-29

                keyString = "420";
            } else if (keyCode == -30) {   //-30

                keyString = "430";
            } else if (keyCode == -31) {//-31
                keyString = "83";
            } else if (keyCode == -32) {//-32
                keyString = "87";
            } else if (keyCode == -14) {
                // Codes -11 to -14 insert their own code as text; for example -14 inserts the
                // three characters "-14".
                keyString = "-14";
            } else if (keyCode == -13) {
                keyString = "-13";
            } else if (keyCode == -12) {
                keyString = "-12";
            } else if (keyCode == -11) {
                keyString = "-11";
            } else if (keyCode != -10000) {//-10000 更多键不输入
                // Other codes are treated as UTF-16 character values, so 48 types "0".
                keyString = Character.toString((char) keyCode);
            }

            // Inserts at the selection start without replacing selected text. Nothing is inserted
            // without a field or with a negative selection start.
            if (!TextUtils.isEmpty(keyString) && editable != null && curSelectionStart >= 0) {
                editable.insert(curSelectionStart, keyString);
            }

            return keyString;

        }

        //新键盘的切换事件方案
        @Deprecated
        private boolean diyKeyboardSwitch(int curXml, int switchToXmlId, int keycode) {

            // Returns true only when the switch set gives a positive layout id for the current
            // layout and key code, and the switch has been done. Without a set it returns false.
            if (keyboSwitchSet != null) {

                int switchXml = keyboSwitchSet.getSwitchToXmlId(curXml, switchToXmlId, keycode);
                if (switchXml > 0) {
                    switchKeyboard(switchXml);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each call builds a new manager, so the constructor runs again: for an activity it adds
     * another global layout listener. The new manager replaces any earlier map entry for this
     * context.
     */
    public static TkKeyboardManager builder(Context context) {
        TkKeyboardManager keyboardManager = new TkKeyboardManager(context);
        mCurKeyboardManager.put(context, keyboardManager);

        return keyboardManager;
    }

    /**
     * The flag is stored in the service. getConfigHeader reads it back for ComKeyboardHeader and
     * WarnKeyboardHeader, so it has to be set before bindingKeyboard to affect those headers.
     */
    public TkKeyboardManager initBlackSkinEnable(boolean m) {
        keyBoardService.initBlackSkinEnable(m);
        return this;
    }

    /**
     * key 自定义键盘的key。
     */
    private int getConfigKeyboardTypeResId(String key, int defXmlId) {
        // Config keys are the decimal string of the type. Only a configured positive xmlId
        // overrides the default. A missing entry or any exception, such as a cast failure, returns
        // defXmlId.
        try {
            if (keyBoardService.getKeyboardConfig().containsKey("" + key)) {
                KeyboardConfigBean b = (KeyboardConfigBean) keyBoardService.getKeyboardConfig().get("" + key);
                if (b != null && b.getXmlId() > 0) {
                    defXmlId = b.getXmlId();
                }
            }
        } catch (Exception e) {
        }
        return defXmlId;
    }

    /**
     * 获取自定key对应的header
     *
     * @param keyboardType
     * @return
     */
    private BaseKeyHeader getConfigKeyboardTypeHeader(int keyboardType) {
        // Returns a header built from the class name configured for this type. It returns null
        // when there is no entry, the name is blank, or anything fails.
        BaseKeyHeader header = null;
        try {
            if (keyBoardService.getKeyboardConfig().containsKey("" + keyboardType)) {
                KeyboardConfigBean b = (KeyboardConfigBean) keyBoardService.getKeyboardConfig().get("" + keyboardType);
                if (b != null && !TextUtils.isEmpty(b.getConfigHeader())) {
                    String temp = b.getConfigHeader();
                    header = newInstanceConfigHeader(temp);
                }
            }
        } catch (Exception e) {
        }
        return header;
    }

    private BaseKeyHeader newInstanceConfigHeader(String name) {
        try {
            // The unchecked cast is not verified at runtime; the instanceof check below is what
            // guarantees the return type.
            Class<BaseKeyHeader> kh = (Class<BaseKeyHeader>) Class.forName(name);

            try {//利用带Context参数的构造器实例一个对象
                // Requires a public constructor taking a Context. A missing class or constructor,
                // or a constructor that throws, ends in null.
                Object obj = kh.getConstructor(Context.class).newInstance(mContext);
                if (obj instanceof BaseKeyHeader) {
                    return (BaseKeyHeader) obj;
                }
            } catch (Exception e2) {
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 核心跳转键盘id
     */
    private int getKeyboardXml(final int keyboardType) {
        // Built-in types map to framework layouts. Any other value goes to the config, and with no
        // entry the value itself comes back; for example type 30 with no config returns 30, so a
        // caller can pass a layout id directly as a type.
        int keyboardXml = 0;
        switch (keyboardType) {
            case TkKeyboardManager.KEYBOARD_TYPE_STOCK:
                keyboardXml = R.xml.tk_framework_keyboard_type_stock;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard_type_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_RANDOM_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard_type_random_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_RANDOM_COMMON:
                keyboardXml = R.xml.tk_framework_keyboard_type_random_common;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_MERCHANDISE:
                keyboardXml = R.xml.tk_framework_keyboard_type_merchandise;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_ENGLISH:
                keyboardXml = R.xml.tk_framework_keyboard_type_english;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_COMMON:
                keyboardXml = R.xml.tk_framework_keyboard_type_common;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_THIRD_BOARD:
                keyboardXml = R.xml.tk_framework_keyboard_type_third_board;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_IOS_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard_type_ios_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_IOS_DIGITAL_RANDOM:
                keyboardXml = R.xml.tk_framework_keyboard_type_ios_digital_random;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_IOS_ALPHABET:
                keyboardXml = R.xml.tk_framework_keyboard_type_ios_alphabet;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_IOS_SIGN_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard_type_ios_sign_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_IOS_SIGN:
                keyboardXml = R.xml.tk_framework_keyboard_type_ios_sign;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_QH_ENGLISH:
                keyboardXml = R.xml.tk_framework_keyboard_type_qh_english;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_QH_DIGITAL:
                keyboardXml = R.xml.tk_framework_type_qh_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_HQ_SIGN:
                keyboardXml = R.xml.tk_framework_type_qh_sign;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_80_STOCK_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard80_stock_digital_abc;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_81_ALPHABET:
                keyboardXml = R.xml.tk_framework_keyboard81_type_ios_alphabet;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_82_MERCHANDISE:
                keyboardXml = R.xml.tk_framework_keyboard82_type_merchandise;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_83_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard83_type_digital_abc;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_84_400STOCK_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard84_400stock_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_85_DIGITAL:
                keyboardXml = R.xml.tk_framework_keyboard85_type_digital;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_86_DIGITAL_RANDOM:
                keyboardXml = R.xml.tk_framework_keyboard86_type_digital_random;
                break;
            case TkKeyboardManager.KEYBOARD_TYPE_87_DIGITAL_ABC_RANDOM:
                keyboardXml = R.xml.tk_framework_keyboard87_type_digital_abc_random;
                break;
            default:
                //自定义键盘, 未配置时原值返回
                keyboardXml = getConfigKeyboardTypeResId("" + keyboardType, keyboardType);
                break;

        }
        return keyboardXml;
    }

    /**
     * 没有焦点的时候，稍微等一下再关闭键盘，因为activity有可能正在切换中，或者fragment正在切换中
     */
    private void timerCheckFocusNumClose() {
        // Cancelling the previous timer means only the latest focus loss is checked. The 120 ms
        // delay runs on the timer's thread and reads hasFocusNum when it fires; close itself is
        // posted to the UI thread.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (hasFocusNum == 0) {

                    JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            }
        }, 120);
    }

    /**
     * 设置禁用系统键盘
     */
    private void setSystemKeyboardFocusEnable(EditText editText, boolean enable) {
        // Calls setShowSoftInputOnFocus through reflection so that focusing the field does not
        // raise the system keyboard. If the method cannot be found or invoked, the stack trace is
        // printed and binding continues.
        try {

            Method setShowSoftInputOnFocus = editText.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭系统键盘
     */
    public void closeSystemKeyBoard() {

        // Uses the current activity's decor window token and does nothing if there is no current
        // activity. The flag is cleared even when the input manager is null.
        Activity activity = JalvirexInitializer.getInstance().getCurActivity();
        if (activity == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null) {
            manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        KeyboardService.hasLoadSystemKeyboard = false;
    }


    /**
     * 绑定键盘， 一般这里面的键盘的返回键支持都是在布局中，类似与方案1和方案2设置为自定义键盘，传进来的EditText编辑框也需要是自定义编辑框TkEditText
     * 方便监听键盘每个编辑框每个发生的事件
     *
     * @param editText     编辑框
     * @param keyboardType 需要绑定的键盘类型，参考keyboardType选项
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keyboardType) {
        // Header precedence: first the header class configured for this type, then the built-in
        // header that getConfigHeader picks for the resolved layout, then null, in which case
        // bindingKeyboard1 may create a standard header.
        BaseKeyHeader temp = getConfigKeyboardTypeHeader(keyboardType);

        int xml = getKeyboardXml(keyboardType);
        if (temp != null) {
            // The resolved layout id is passed where the overload expects a type. getKeyboardXml
            // then sees an id that matches no case and returns it unchanged, unless the config has
            // an entry keyed by that number.
            bindingKeyboard(editText, xml, temp, null);
        } else {
            bindingKeyboard(editText, xml, getConfigHeader(xml), null);
        }

        return this;
    }

    /**
     * 绑定键盘， 一般这里面的键盘的返回键支持都是在布局中，类似与方案1和方案2设置为自定义键盘，
     * 传进来的EditText编辑框也需要是自定义编辑框TkEditText
     * 方便监听键盘每个编辑框每个发生的事件
     *
     * @param editText       编辑框
     * @param keyboardType   需要绑定的键盘类型，参考keyboardType选项
     * @param keyBoardOption 键盘参数配置项，具体看KeyBoardOption
     */
    public final TkKeyboardManager bindingKeyboard(EditText editText, int keyboardType, KeyBoardOptions keyBoardOption) {
        // Same header precedence as the two-argument overload. The options are passed through, so
        // they control first-show, forced focus, window mode and the top switch header.
        BaseKeyHeader temp = getConfigKeyboardTypeHeader(keyboardType);
        int xml = getKeyboardXml(keyboardType);

        if (temp != null) {
            bindingKeyboard(editText, xml, temp, null, keyBoardOption);
        } else {
            bindingKeyboard(editText, xml, getConfigHeader(xml), null, keyBoardOption);
        }

        return this;
    }

    public final TkKeyboardManager bindingKeyboard(EditText editText, int keyboardType, BaseKeyHeader keyHeader, KeyBoardOptions keyBoardOption) {
        // A null switch set means getConfigKeyboSwitchSet builds the default table each time the
        // field gains focus.
        return bindingKeyboard(editText, keyboardType, keyHeader, null, keyBoardOption);
    }

    /**
     * 绑定键盘
     *
     * @param editText     编辑框
     * @param keyboardType 键盘类型
     * @param keyHeader    键盘的顶部
     */

    @Deprecated
    public final TkKeyboardManager bindingKeyboard(final EditText editText, int keyboardType, BaseKeyHeader keyHeader, KeyboSwitchSet keyboSwitchSet, KeyBoardOptions keyBoardOption) {

        // Resolves the type to a layout once more before binding, so a configured override applies
        // here too.
        int xmlId = getKeyboardXml(keyboardType);
        return bindingKeyboard1(editText, xmlId, keyHeader, keyboSwitchSet, keyBoardOption);
    }

    /**
     * Two modes. With a field, it only installs focus and click listeners and loads the layout
     * when focus arrives. With a null field, it loads and shows the keyboard at once, and keys are
     * reported without editing any text.
     */
    private TkKeyboardManager bindingKeyboard1(final EditText editText, final int srcXmlId, BaseKeyHeader keyHeader, final KeyboSwitchSet keyboSwitchSet, final KeyBoardOptions options) {
        // With a null field, getClass throws inside the try; the exception is printed and binding
        // goes on.
        setSystemKeyboardFocusEnable(editText, false);

        if (keyHeader == null) {
            // With no options, or with options that have a standard header and no top system
            // keyboard switch, a JalvirexStandardHeader is created when none was given.
            if (options == null || !options.hasTopSwitchSysKeyboard && options.hasStandardHeader) {
                //没有配置或配置了有标准头部, 这里需要处理新建
                keyHeader = new JalvirexStandardHeader(mContext, this);
            }
        }

        final BaseKeyHeader finalKeyHeader = keyHeader;
        if (finalKeyHeader != null) {

            // The header gets a back-reference to this manager and to the field, or to null in the
            // no-field mode.
            finalKeyHeader.setKeyboardManager(this);
            finalKeyHeader.setSrcEditText(editText);
        }

        if (editText != null) {

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focus changes of a hidden field, or of one whose direct parent is hidden,
                    // are ignored completely, so hasFocusNum does not change either.
                    if (view.getVisibility() != View.VISIBLE) return;
                    // The parent is cast to ViewGroup, so the field has to sit directly in a
                    // ViewGroup.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null && parent.getVisibility() != View.VISIBLE) return;
                    if (b) {

                        if (options != null && options.isForceGetFocus) {  //强制获取焦点，因为切换主线程有延时，所以要有个变量来判断。
                            hasForceGetFocus = true;
                        }

                        // A ComKeyboardHeader's selected tab overrides the bound layout, so
                        // focusing again shows the tab last chosen. An index outside 0 to 2 keeps
                        // srcXmlId.
                        int keyboardXml = srcXmlId; //需要设置的默认键盘


                        if (finalKeyHeader instanceof ComKeyboardHeader) {
                            ComKeyboardHeader h = (ComKeyboardHeader) finalKeyHeader;
                            if (h.getCurrentIndex() == 0) {
                                keyboardXml = R.xml.tk_framework_keyboard_type_qh_english;    //显示期货键盘
                            } else if (h.getCurrentIndex() == 1) {
                                keyboardXml = R.xml.tk_framework_type_qh_digital;
                            } else if (h.getCurrentIndex() == 2) {
                                keyboardXml = R.xml.tk_framework_type_qh_sign;
                            }
                        }

                        //获取焦点设置
                        keyBoardService.setCurrentEditText(editText);

                        // With forced focus, the layout is not reloaded and the keyboard is not
                        // shown. The field still becomes the current field and still gets a new
                        // key listener.
                        if (!hasForceGetFocus) { //非强制获取焦点
                            keyBoardService.initLoadKeboard(finalKeyHeader, keyboardXml);
                        }

                        if (finalKeyHeader != null) {
                            EditText[] associatedEditText;
                            // Fields the header reports as associated get their focus binding
                            // again on every focus gain of this field.
                            if ((associatedEditText = finalKeyHeader.onBindingKeyboard()) != null) {
                                for (EditText et : associatedEditText) {
                                    finalKeyHeader.bindingKeyboardFocus(et);
                                }
                            }
                        }
                        KeyContentView mContentView = keyBoardService.getContentView();
                        // A new key listener on each gain sends presses to the field that just
                        // gained focus. A missing switch set is replaced by a freshly built
                        // default table.
                        mContentView.setOnKeyClickListener(new OnKeyboardActionListener(editText, srcXmlId, keyboSwitchSet == null ? getConfigKeyboSwitchSet() : keyboSwitchSet));

                        if (!hasForceGetFocus) {
                            if (options != null) {
                                // When isFirstBindingShow is false, the first focus gain after
                                // binding does not show the keyboard; it only sets the flag so
                                // later gains show it. With null options every gain shows the
                                // keyboard.
                                if (options.isFirstBindingShow) {
                                    //有些非第一次绑定键盘操作
                                    //当前焦点不在弹键盘不走这里。
                                    showKeyboard(options);
                                } else {
                                    options.isFirstBindingShow = true;
                                }
                            } else {
                                showKeyboard(null);
                            }
                        }

                        // Counted even in forced-focus mode, so the delayed close check sees this
                        // field as focused.
                        hasFocusNum++;
                    } else {
                        if (options != null) {
                            options.isFirstBindingShow = true;
                            if (options.isForceGetFocus) {//释放强制获取焦点
                                hasForceGetFocus = false;
                            }
                        }
                        // Clamping keeps extra losses from driving the count negative. Example:
                        // with the count at 0, a loss gives -1, which is reset to 0, so a later
                        // gain makes it 1, not 0.
                        hasFocusNum--;
                        if (hasFocusNum < 0) {
                            hasFocusNum = 0;
                        }
                        // Closing is always delayed, so focus moving between bound fields within
                        // 120 ms does not close the keyboard.
                        timerCheckFocusNumClose();
                    }

                    // The hide button is looked up in the keyboard parent and wired on every focus
                    // change, gain or loss. A tap closes the keyboard and reports -4.
                    View mHideButton = keyBoardService.getKeyboardParent().findViewById(R.id.tk_keyboard_hide_btn);
                    if (mHideButton != null) {
                        mHideButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //点击隐藏键盘关闭
                                close(-4, "");
                            }
                        });
                    }

                    if (onFocusChangeListener != null) {
                        onFocusChangeListener.onFocusChange(view, b, finalKeyHeader);
                    }

                    // From now on the 200 ms first-binding runnable leaves isFirstBindingShow
                    // alone.
                    hasFocusChange = true;
                }
            });


            // A tap on an already focused field shows the keyboard again after it was closed,
            // because focus does not change then. Forced-focus options get the flag set again
            // instead, so for them a tap does not show the keyboard.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cleared on every click before the focus check, so a tap on an unfocused
                    // field also drops forced mode.
                    hasForceGetFocus = false; //edittext 恢复成正常点击方式
                    if (editText.hasFocus()) {
                        if (options != null && options.isForceGetFocus) {
                            hasForceGetFocus = true;
                        } else {
                            showKeyboard(options);
                        }

                        if (onFocusChangeListener != null) {
                            onFocusChangeListener.onFocusChange(view, true, finalKeyHeader);
                        }
                    }
                }
            });

            //第一次绑定键盘，要延时一下，因为假如fragment有隐藏的view绑定的时候，不能响应弹出键盘。
            if (options != null && !options.isFirstBindingShow) {
                JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!hasFocusChange) {
                            options.isFirstBindingShow = true;
                        }

                    }
                }, 200);
            }
        } else {

            // Same ComKeyboardHeader tab override as in the focus path, but applied once, right
            // away.
            int keyboardXml = srcXmlId; //需要设置的默认键盘

            if (keyHeader instanceof ComKeyboardHeader) {
                ComKeyboardHeader h = (ComKeyboardHeader) keyHeader;
                if (h.getCurrentIndex() == 0) {
                    keyboardXml = R.xml.tk_framework_keyboard_type_qh_english;    //显示期货键盘
                } else if (h.getCurrentIndex() == 1) {
                    keyboardXml = R.xml.tk_framework_type_qh_digital;
                } else if (h.getCurrentIndex() == 2) {
                    keyboardXml = R.xml.tk_framework_type_qh_sign;
                }
            }

            //获取焦点设置
            keyBoardService.setCurrentEditText(null);
            // Clears the current field and loads the layout straight away instead of waiting for
            // focus.
            keyBoardService.initLoadKeboard(keyHeader, keyboardXml);

            KeyContentView mContentView = keyBoardService.getContentView();
            mContentView.setOnKeyClickListener(new OnKeyboardActionListener(null, srcXmlId, keyboSwitchSet == null ? getConfigKeyboSwitchSet() : keyboSwitchSet));

            // In this mode the hide button is looked up in the header view, while the focus path
            // searches the keyboard parent.
            View mHideButton = keyBoardService.getHeaderView().findViewById(R.id.tk_keyboard_hide_btn);
            if (mHideButton != null) {
                mHideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击隐藏键盘
                        close(-4, "");
                    }
                });
            }

            showKeyboard(options);

            if (onFocusChangeListener != null) {
                // No field exists, so a new unattached View stands in as the focus source for the
                // callback.
                onFocusChangeListener.onFocusChange(new View(mContext), true, keyHeader);
            }

        }

        return this;
    }

    /**
     * Reuses the options from the last show. Before any show they are null, which means
     * in-activity mode with no external header.
     */
    public void showKeyboard() {
        showKeyboard(this.mCurrentOptions);
    }

    /**
     * 显示键盘
     *
     * @param options
     */
    public void showKeyboard(KeyBoardOptions options) {

        // Stores the options, hides the system keyboard, makes root, header and content visible,
        // attaches the root in window mode or in-activity mode, adds or removes the external
        // switch header, and notifies the show-state listener shortly afterwards.
        this.mCurrentOptions = options;
        closeSystemKeyBoard();
        KeyboardService.hasShowUserKeyBoard = true;
        keyBoardService.getKeyboardRoot().setVisibility(View.VISIBLE);
        keyBoardService.getHeaderView().setVisibility(View.VISIBLE);
        keyBoardService.getContentView().setVisibility(View.VISIBLE);

        // Window mode removes the root first, ignoring the error if it is not attached, and then
        // adds it. Showing twice therefore does not fail because the view is already added.
        if (options != null && options.isWindowModeShow) {
            WindowManager.LayoutParams p = getWindowLayoutParams();

            try {
                mWindowManager.removeView(keyBoardService.getKeyboardRoot());
            } catch (Exception e) {
            }

            mWindowManager.addView(keyBoardService.getKeyboardRoot(), p);
        } else {

            // In-activity mode needs a current activity. The root is detached from any parent and
            // appended as the last child of the content view, so it draws above the page.
            ViewGroup parent = (ViewGroup) JalvirexInitializer.getInstance().getCurActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            //先移除root
            ViewGroup v = (ViewGroup) keyBoardService.getKeyboardRoot().getParent();
            if (v != null) {
                v.removeView(keyBoardService.getKeyboardRoot());
            }
            // Removing again from the content view does nothing when the root has already been
            // detached above.
            parent.removeView(keyBoardService.getKeyboardRoot());
            parent.addView(keyBoardService.getKeyboardRoot());
        }
        // Any header at index 0 is removed first. The switch header is created only while
        // externaHeaderView is null; once stored, the same header object is reused on later shows.
        if (options != null && options.hasTopSwitchSysKeyboard) {

            removeExternalHeaderView();

            if (externaHeaderView == null) {
                final SwitchHideExternalHeaderView header = new SwitchHideExternalHeaderView(mContext);
                // A 46 dp switch header whose listener runs from onGlobalLayout. It updates the
                // label and makes a tap swap between the custom keyboard and the system keyboard.
                creatExternalHeaderView(header, (int) ScreenUtil.dpToPx(mContext, 46f), new OnKeyboardSwitchListener() {
                    @Override
                    public void onSwitchShow(final TkKeyboardManager keyboardManager, final boolean isSystemKeyboardShowing, ViewGroup root, int height) {
                        // An ARGB string: alpha ff, then a light grey RGB.
                        root.setBackgroundColor(Color.parseColor("#ffededed"));
                        ViewGroup keyboardSwitchView = (ViewGroup) root.findViewById(R.id.tk_framework_keyboard_switch);
                        TextView text = (TextView) root.findViewById(R.id.tv_framework_switch_text);
                        ViewGroup keyboardHide = (ViewGroup) root.findViewById(R.id.tk_framework_keyboard_hide);
                        // The label names the keyboard a tap switches to: the custom one while the
                        // system keyboard is showing, the system one otherwise.
                        if (isSystemKeyboardShowing) {
                            text.setText("股票键盘");
                        } else {
                            text.setText("中文键盘");
                        }

                        keyboardSwitchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isSystemKeyboardShowing) {
                                    keyboardManager.showKeyboard();
                                } else {
                                    keyboardManager.showSystemKeyboard();
                                }
                            }
                        });

                    }
                });
            }

            if (externaHeaderView != null) {
                // Index 0 is where removeExternalHeaderView and getCurrentExternalHeaderView look
                // for it.
                keyBoardService.getKeyboardParent().addView(externaHeaderView, 0);
            }

        } else {

            // Without the top switch option, any header left from an earlier show is removed.
            removeExternalHeaderView();
        }

        if (this.mOnShowStateChangeListener != null) {
            // The listener is posted with a 20 ms delay and its exceptions are swallowed. close,
            // by contrast, calls it directly.
            JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mOnShowStateChangeListener.onShowStateChanged(keyBoardService.getKeyboardParent(), keyBoardService.getKeyboardHeight(), true);
                    } catch (Exception e) {
                    }
                }
            }, 20);
        }
    }

    private WindowManager.LayoutParams getWindowLayoutParams() {
        // Full width, bottom gravity, translucent, with a type chosen only for a context that is
        // not an Activity.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        // For a context that is not an Activity, a TYPE_SYSTEM_ALERT window is used, or
        // TYPE_APPLICATION_OVERLAY on Android 8 and later;
        // FLAG_NOT_FOCUSABLE keeps the window from taking focus away from the edit field.
        if (!(mContext instanceof Activity)) {  //非activity的context，使用系统悬浮窗口，使其始终在最上层
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                p.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        p.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.format = PixelFormat.TRANSLUCENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is read once, when the window is shown. A later change to the keyboard height
        // does not resize this window unless it is shown again.
        p.height = keyBoardService.getKeyboardHeight();
        p.gravity = Gravity.BOTTOM;

        return p;
    }

    private WindowManager getWindowManager() {
        // Lazy lookup with a double check under the class lock. The constructor calls it once,
        // before keyBoardService exists.
        if (mWindowManager == null) {

            synchronized (TkKeyboardManager.class) {
                if (mWindowManager == null) {
                    if (mContext instanceof Activity) {
                        mWindowManager = (WindowManager) ((Activity) mContext).getSystemService(Context.WINDOW_SERVICE);
                    } else {
                        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    }
                }
            }
        }
        return mWindowManager;
    }

    /**
     * 键盘关闭
     */
    public void close() {
        // The root is set to GONE but stays attached, so showKeyboard has to detach and add it
        // again. The flags are cleared, the listener is told right away, and any exception along
        // the way is swallowed.
        try {
            keyBoardService.getKeyboardRoot().setVisibility(View.GONE);
            KeyboardService.hasShowUserKeyBoard = false;
            if (hasForceGetFocus) {
                hasForceGetFocus = false;
            }
            if (mOnShowStateChangeListener != null) {
                mOnShowStateChangeListener.onShowStateChanged(keyBoardService.getKeyboardParent(), keyBoardService.getKeyboardHeight(), false);
            }
        }catch (Exception e){
        }
    }

    public void close(int switchId, String remark) {
        // Closes first, then reports switchId and remark, for example -4 from the hide button.
        close();
        if (mOnKeyboardResultsListener != null) {
            mOnKeyboardResultsListener.onKeyboardResults(switchId, remark);
        }
    }

    /**
     * 外部头部的高度，可以用来设置内部view的高度比较好看
     */
    public int getExternalHeaderHeight() {
        // Returns 0 until creatExternalHeaderView succeeds; the value is kept even after the
        // header is removed.
        return externalHeight;
    }

    /**
     * 移除外部的view，不然键盘第二次呼出还会有外部view
     */
    private void removeExternalHeaderView() {

        // A header is recognised only by its tag at child index 0, and only there is it removed.
        // The externaHeaderView field still holds it afterwards.
        if (keyBoardService != null && keyBoardService.getKeyboardParent() != null) {

            View temp = keyBoardService.getKeyboardParent().getChildAt(0);
            if (temp != null && temp.getTag() instanceof String && "externalHeaderView".equals((String) temp.getTag())) {
                keyBoardService.getKeyboardParent().removeViewAt(0);
            }
        }
    }

    private ViewGroup getCurrentExternalHeaderView() {
        if (keyBoardService != null && keyBoardService.getKeyboardParent() != null) {
            // Child 0 is cast to ViewGroup before the tag check, so it has to be a ViewGroup.
            ViewGroup temp = (ViewGroup) keyBoardService.getKeyboardParent().getChildAt(0);
            if (temp != null && temp.getTag() instanceof String && "externalHeaderView".equals((String) temp.getTag())) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 创建的外部view，需要设置固定大小
     *
     * @param header         外部的view对象
     * @param headerHeight   外部的view的高度，外部view的最外层一般用linearlayout
     * @param switchListener 键盘高度变化的时候，外层view的更新
     * @return
     */
    public TkKeyboardManager creatExternalHeaderView(ViewGroup header, int headerHeight, OnKeyboardSwitchListener switchListener) {

        // A null header or a zero height returns null and leaves the stored header, height and
        // listener unchanged. The method only records the header; showKeyboard attaches it, and
        // only with hasTopSwitchSysKeyboard.
        if (header != null && headerHeight != 0) {
            header.setTag("externalHeaderView");

            this.externaHeaderView = header;
            this.externalHeight = headerHeight;
        } else {
            return null;
        }

        // The listener is replaced only when the header is accepted.
        setOnKeyboardSwitchListener(switchListener);


        return this;
    }

    /**
     * 切换键盘显示逻辑
     */
    public void setOnKeyboardSwitchListener(OnKeyboardSwitchListener switchListener) {
        this.mOnKeyboardSwitchListener = switchListener;
    }

    /**
     * 监听系统键盘高度变化
     */
    @Override
    public void onGlobalLayout() {

        // Runs on every layout pass of the activity's decor view. A positive system keyboard
        // height means the system keyboard is showing.
        int keyboardHeight = KeyboardTools.getSystemKeyboardHeight(JalvirexInitializer.getInstance().getCurActivity());

        int headerHeight = 0;

        if (getCurrentExternalHeaderView() != null) {
            headerHeight = externalHeight;
        }

        // Does nothing unless the external header is attached, so plain custom keyboards are never
        // resized here.
        if (headerHeight == 0 || keyBoardService == null || keyBoardService.getKeyboardParent() == null) {
            return;
        }
        boolean showSystemKeyboard = keyboardHeight > 0;
        // With the system keyboard hidden, the custom keyboard's height is used instead.
        if (!showSystemKeyboard) {
            keyboardHeight = keyBoardService.getKeyboardHeight();
        }
        // The keyboard parent's layout params are cast to RelativeLayout params, so the parent has
        // to sit in a RelativeLayout.
        RelativeLayout.LayoutParams currentParms = (RelativeLayout.LayoutParams) keyBoardService.getKeyboardParent().getLayoutParams();
        // Example with a 138 px header and a 600 px custom keyboard: with the system keyboard
        // hidden the parent is 738 px. With a 700 px system keyboard it is 838 px, or only 138 px
        // when showSystemKeyboardUITopError is set.
        if (showSystemKeyboard && KeyboardService.showSystemKeyboardUITopError) {
            currentParms.height = headerHeight;
        } else {
            currentParms.height = keyboardHeight + headerHeight;
        }
        keyBoardService.getKeyboardParent().setLayoutParams(currentParms);

        //如果切换的逻辑需要自定义，可以设置OnKeyboardSwitchListener
        if (mOnKeyboardSwitchListener != null) {
            // Called on every pass, so the switch header's label and tap action follow whichever
            // keyboard is showing.
            mOnKeyboardSwitchListener.onSwitchShow(this, showSystemKeyboard, externaHeaderView, headerHeight);
        }

        // Only one of the two static flags is cleared per pass, whichever keyboard is not showing.
        if (showSystemKeyboard) {
            KeyboardService.hasShowUserKeyBoard = false;
        } else {
            KeyboardService.hasLoadSystemKeyboard = false;
        }
    }

    /**
     * 显示系统键盘
     */
    public void showSystemKeyboard() {
        // The root becomes INVISIBLE rather than GONE, so it keeps its place while the system
        // keyboard is forced up. After 200 ms it becomes visible again, but only if it is still
        // INVISIBLE, so a close in between is not undone. Nothing is shown without a current
        // field.
        if (keyBoardService.getKeyboardRoot().getVisibility() == View.VISIBLE) {
            keyBoardService.getKeyboardRoot().setVisibility(View.INVISIBLE);
        }
        if (keyBoardService.getCurrentEditText() != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(keyBoardService.getCurrentEditText(), InputMethodManager.SHOW_FORCED);
                JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (keyBoardService.getKeyboardRoot().getVisibility() == View.INVISIBLE) {
                            keyBoardService.getKeyboardRoot().setVisibility(View.VISIBLE);
                        }
                        KeyboardService.hasLoadSystemKeyboard = true;
                    }
                }, 200);
            }
        }
    }

    /**
     * Each setter keeps one listener, replaces the previous one and returns this for chaining.
     */
    public TkKeyboardManager setOnShowStateChangeListener(OnShowStateChangeListener showStateChangeListener) {
        this.mOnShowStateChangeListener = showStateChangeListener;
        return this;
    }

    public TkKeyboardManager setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.onFocusChangeListener = listener;
        return this;
    }

    public TkKeyboardManager setOnKeyCodeInterceptor(OnKeyCodeInterceptor keyCodeInterceptor) {
        this.mOnKeyCodeInterceptor = keyCodeInterceptor;
        return this;
    }

    public TkKeyboardManager setOnKeyboardResultsListener(OnKeyboardResultsListener listener) {
        this.mOnKeyboardResultsListener = listener;
        return this;
    }

    /**
     * 配置切换的逻辑
     *
     * @return
     */
    @Deprecated
    private KeyboSwitchSet getConfigKeyboSwitchSet() {

        // Each entry reads: from any of these layouts, this key code goes to the first matching
        // target layout. Example: on the iOS digital layout, code -19 switches to the iOS alphabet
        // layout. A new table is built on every call.
        KeyboSwitchSet set = KeyboSwitchSet.creat();
        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_digital, R.xml.tk_framework_keyboard_type_ios_digital_random}, -19, new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet});//ABC
        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet, R.xml.tk_framework_keyboard_type_ios_sign}, -1, new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital});//符号变数字
        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet, R.xml.tk_framework_keyboard_type_ios_sign_digital, R.xml.tk_framework_keyboard_type_ios_sign}, -15, new int[]{R.xml.tk_framework_keyboard_type_ios_digital, R.xml.tk_framework_keyboard_type_ios_digital_random});//数字
        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital, R.xml.tk_framework_keyboard_type_ios_sign}, -7, new int[]{R.xml.tk_framework_keyboard_type_ios_alphabet});//字母
        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_ios_sign_digital}, -17, new int[]{R.xml.tk_framework_keyboard_type_ios_sign});//符号

        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_stock, R.xml.tk_framework_keyboard_type_random_common, R.xml.tk_framework_keyboard_type_common, R.xml.tk_framework_keyboard_type_third_board}, -7, new int[]{R.xml.tk_framework_keyboard_type_english});//英文
        set.setSwitchAction(new int[]{R.xml.tk_framework_keyboard_type_english}, -1, new int[]{R.xml.tk_framework_keyboard_type_stock, R.xml.tk_framework_keyboard_type_random_common, R.xml.tk_framework_keyboard_type_common, R.xml.tk_framework_keyboard_type_third_board});//数字
        return set;
    }

    private BaseKeyHeader getConfigHeader(int xmlId) {

        // Returns null for any layout without a built-in header, which lets bindingKeyboard1 fall
        // back to the standard header.
        BaseKeyHeader h = null;

        if (xmlId == R.xml.tk_framework_type_qh_sign || xmlId == R.xml.tk_framework_type_qh_digital || xmlId == R.xml.tk_framework_keyboard_type_qh_english) {
            // The three futures layouts share one tabbed header; a tap on a tab switches to the
            // matching layout.
            final ComKeyboardHeader keyboardHeader = new ComKeyboardHeader(mContext);
            keyboardHeader.setBlackSkinEnable(keyBoardService.isBlackSkin());
            h = (BaseKeyHeader) keyboardHeader;
            if (xmlId == R.xml.tk_framework_keyboard_type_qh_english) {
                // The tab matching the layout is preselected before the click listener is set. The
                // focus-time override in bindingKeyboard1 then chooses this same layout.
                keyboardHeader.clickItem(0);
            } else if (xmlId == R.xml.tk_framework_type_qh_digital) {
                keyboardHeader.clickItem(1);
            } else if (xmlId == R.xml.tk_framework_type_qh_sign) {
                keyboardHeader.clickItem(2);
            }

            keyboardHeader.setOnClickListener(new ComKeyboardHeader.OnClickListener() {
                @Override
                public void onClick(int index) {

                    switch (index) {
                        case 0:
                            //切换字母键盘
                            switchKeyboard(R.xml.tk_framework_keyboard_type_qh_english);
                            break;
                        case 1:
                            switchKeyboard(R.xml.tk_framework_type_qh_digital);
                            break;
                        case 2:
                            switchKeyboard(R.xml.tk_framework_type_qh_sign);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (xmlId == R.xml.tk_framework_keyboard_warn_set) {
            final WarnKeyboardHeader w = new WarnKeyboardHeader(mContext);
            w.setBlackSkinEnable(keyBoardService.isBlackSkin());
            h = w;
        } else if (xmlId == R.xml.tk_framework_keyboard_type_ios_alphabet || xmlId == R.xml.tk_framework_keyboard_type_ios_digital
                || xmlId == R.xml.tk_framework_keyboard_type_ios_digital_random || xmlId == R.xml.tk_framework_keyboard_type_ios_sign
                || xmlId == R.xml.tk_framework_keyboard_type_ios_sign_digital) {
            String iosTitle = mContext.getResources().getString(R.string.tk_ios_keyboard_title);
            // The iOS header is built only when an icon is configured or the title resource is not
            // empty; otherwise these layouts get no header here.
            if (!TextUtils.isEmpty(KeyboardManager.getConfig_iOSKeyboardIcon()) || !TextUtils.isEmpty(iosTitle)) {
                IOSKeyboardHeader header = new IOSKeyboardHeader(mContext);
                h = header;
            }
        }
        return h;
    }

    /**
     * 键盘切换到下一个
     *
     * @param xmlId
     */
    public void switchKeyboard(int xmlId) {
        // Delegates to the service. Every layout switch in this manager ends here, whether it
        // comes from keys, the switch set or header tabs.
        keyBoardService.switchKeyboard(xmlId);
    }

    /**
     * Called from onGlobalLayout on each layout pass while an external header is attached, with
     * the header view and its height.
     */
    public interface OnKeyboardSwitchListener {
        void onSwitchShow(TkKeyboardManager keyboardManager, boolean showSystemKeyboard, ViewGroup externalHeaderView, int headerHeight);
    }
}
