/*
 * Builds a custom on-screen keyboard from XML resources and keeps its views and state. The
 * constructor inflates the root layout, adds a header FrameLayout and a KeyContentView to the
 * parent, and reads the keyboard config XML into a map keyed by type. initLoadKeboard installs a
 * header, clears the callback map and calls switchKeyboard. switchKeyboard parses a layout XML
 * into positioned Key views and then sizes the parent to the content height plus the header
 * height. Parsing writes shared fields (contentHeight, background colour, random flag, static
 * callback map), so every step that reads them runs after the parse.
 */
package com.android.thinkive.framework.keyboard2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.config.KeyboardConfigBean;
import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;
import com.android.thinkive.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyboardService {

    private boolean isRandomKeyboard = false; // 此标志为是否取随机数字键盘
    /**
     * Content height in pixels, set by the Keyboard tag of the most recent layout parse and read
     * by sizing and by later parses as their starting value.
     */
    private int contentHeight;
    /**
     * Display size, read once in the constructor and used as the base for fraction dimensions in
     * layout XML.
     */
    private int screenWidth;
    private int screenHeight;

    private Context context;
    /**
     * Keyboard config entries keyed by their type string; stays null if the config XML yields no
     * Keyboard tag.
     */
    private ConcurrentHashMap<String, KeyboardConfigBean> mKeyboardConfig;
    private EditText currentEditText;

    public static boolean hasLoadSystemKeyboard;
    /**
     * Static, so it is shared by every instance: it maps a layout's callback key code to that
     * layout's XML id, and entries are added during parsing.
     */
    public static HashMap<Integer, Integer> callbackKeyCodeMap = new HashMap<Integer, Integer>();

    public static boolean hasShowUserKeyBoard = false;
    public static boolean showSystemKeyboardUITopError = false;

    /**
     * Keys of the layout last passed to switchKeyboard; switchKeyDxXie walks this list.
     */
    private List<Key> currentKeyList;

    //keyBoard2相关视图
    private RelativeLayout keyboardRoot;
    private LinearLayout keyboardParent;

    private ViewGroup keyBoardHeaderView;

    private KeyContentView keyContentView;
    //是否启用黑色皮肤
    private boolean isBlackSkin;
    /**
     * Header installed by the last initLoadKeboard call, or null; its height is added to the
     * keyboard height.
     */
    private BaseKeyHeader curkeyHeader;
    //键盘背景色
    private int keyboardBgColor;
    //获取全局黑色皮肤颜色设置类
    private KeyboardBlackSkin keyboardBlackSkin;

    /**
     * Returns the layout XML id registered for a callback code, or -1 when no parsed layout
     * declared that code.
     */
    public static int getCallbackKeyboardXml(int keyCode) {
        if (callbackKeyCodeMap != null && callbackKeyCodeMap.containsKey(keyCode)) {
            return callbackKeyCodeMap.get(keyCode);
        } else {
            return -1;
        }
    }

    /**
     * The view tree is built before the config is read; no layout is parsed until initLoadKeboard
     * or switchKeyboard is called.
     */
    public KeyboardService(Context context) {
        this.context = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        creatKeyboard();
        parserKeyboardConfigXml();
    }


    /**
     * 初始化黑色键盘皮肤
     */
    public void initBlackSkinEnable(boolean blackSkinFlag) {
        // Call this before loading a layout: parsing reads the flag and the skin colours, so keys
        // built earlier keep their old colours.
        this.isBlackSkin = blackSkinFlag;
        if (isBlackSkin) {
            if (keyboardBlackSkin == null) {
                keyboardBlackSkin = new KeyboardBlackSkin();
            }
        }
    }

    public boolean isBlackSkin() {
        return isBlackSkin;
    }

    /**
     * Runs only while keyboardRoot is null, so the header container and content view are added to
     * the parent only once.
     */
    private void creatKeyboard() {

        if (keyboardRoot == null) {
            keyboardRoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tk_keyboard2_parent, null);
            keyboardParent = keyboardRoot.findViewById(R.id.ll_keyboard_root);
            // Returning true consumes any touch that reaches the parent itself, so taps on gaps
            // between keys do not fall through to views behind the keyboard.
            keyboardParent.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Header container goes first in the parent so any header appears above the keys; its
            // content is swapped in initLoadKeboard.
            keyBoardHeaderView = new FrameLayout(context);
            keyBoardHeaderView.setId(R.id.id_keyboard_header);
            keyBoardHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            keyboardParent.addView(keyBoardHeaderView);

            View contentView = creatContentView();
            if (contentView != null) {
                keyboardParent.addView(contentView);
            }
        }

    }

    /**
     * Reuses the existing KeyContentView if one was already made, so repeated calls return the
     * same view.
     */
    private View creatContentView() {
        View contentView = null;
        if (keyContentView == null) {
            keyContentView = new KeyContentView(context);
        }
        contentView = keyContentView;
        return contentView;
    }

    /**
     * Order matters: parserKeyXml sets contentHeight, isRandomKeyboard and keyboardBgColor, which
     * the next three lines read. Case state resets to lower, so the first switchKeyDxXie after a
     * switch turns letters upper case.
     */
    public void switchKeyboard(int currentKeyboardXmlId) {
        isLowerCaseState = true;
        currentKeyList = parserKeyXml(currentKeyboardXmlId);
        keyContentView.setSpaceHeight(contentHeight);
        keyContentView.addKeys(currentKeyList, isRandomKeyboard);
        keyboardParent.setBackgroundColor(keyboardBgColor);
    }

    public void initLoadKeboard(BaseKeyHeader keyHeader, int currentKeyboardXmlId) {

        curkeyHeader = keyHeader;
        // A view can have only one parent, so the header is detached first. removeAllViewsInLayout
        // clears every child of that old parent, not only the header.
        if (curkeyHeader != null && curkeyHeader.getView() != null) {
            ViewGroup remoedParent = (ViewGroup) curkeyHeader.getView().getParent();
            if (remoedParent != null) {
                remoedParent.removeAllViewsInLayout();
            }
            keyBoardHeaderView.removeAllViews();
            keyBoardHeaderView.addView(curkeyHeader.getView());

        } else {
            keyBoardHeaderView.removeAllViews();
        }
        // The map is cleared here, so only the callback codes declared by layouts parsed from now
        // on are kept; switchKeyboard alone does not clear it.
        callbackKeyCodeMap.clear();
        switchKeyboard(currentKeyboardXmlId);

        // Height is set after switchKeyboard because it depends on the contentHeight just parsed.
        // The cast relies on the parent sitting inside the RelativeLayout root.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getKeyboardParent().getLayoutParams();
        params.height = getKeyboardHeight();
        getKeyboardParent().setLayoutParams(params);
    }

    public EditText getCurrentEditText() {
        return currentEditText;
    }

    public void setCurrentEditText(EditText currentEditText) {
        this.currentEditText = currentEditText;
    }


    public View getKeyboardRoot() {
        return keyboardRoot;
    }

    public ViewGroup getKeyboardParent() {
        return keyboardParent;
    }

    public KeyContentView getContentView() {
        return keyContentView;
    }

    public View getHeaderView() {
        return keyBoardHeaderView;
    }

    public BaseKeyHeader getCurkeyHeader() {
        return curkeyHeader;
    }

    /**
     * Example: contentHeight 800 and a header of height 120 give 920; with no header the result is
     * 800.
     */
    public int getKeyboardHeight() {
        return contentHeight + (curkeyHeader == null ? 0 : curkeyHeader.getHeight());
    }


    public ConcurrentHashMap<String, KeyboardConfigBean> getKeyboardConfig() {
        return mKeyboardConfig;
    }

    /**
     * Each Keyboard tag becomes one config bean keyed by its type attribute; a later tag with the
     * same type replaces the earlier one.
     */
    private void parserKeyboardConfigXml() {
        try {
            Resources resources = context.getResources();
            XmlPullParser parser = resources.getXml(ResourceUtil.getResourceXmlId(context, "tk_keyboard_config"));
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Keyboard".equals(tag)) {
                        KeyboardConfigBean mCofig = new KeyboardConfigBean();
                        TypedArray keyboardConfigArray = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_KeyboardConfig);
                        int keyboardXmlId = keyboardConfigArray.getResourceId(R.styleable.Tk_KeyboardConfig_tk_keyboardXmlId, 0);
                        String keyboardConfigDes = keyboardConfigArray.getString(R.styleable.Tk_KeyboardConfig_tk_keyboardDescription);
                        String keyboardKey = keyboardConfigArray.getString(R.styleable.Tk_KeyboardConfig_tk_keyboardType);
                        String keyboardHeader = keyboardConfigArray.getString(R.styleable.Tk_KeyboardConfig_tk_keyboardHeader);
                        mCofig.setXmlId(keyboardXmlId);
                        mCofig.setType(keyboardKey);
                        mCofig.setDescription(keyboardConfigDes);
                        mCofig.setConfigHeader(keyboardHeader);
                        if (mKeyboardConfig == null) {
                            mKeyboardConfig = new ConcurrentHashMap<String, KeyboardConfigBean>();
                        }
                        // ConcurrentHashMap rejects a null key, so a Keyboard tag without a type
                        // throws here and the catch below ends parsing with the entries added so
                        // far.
                        mKeyboardConfig.put(keyboardKey, mCofig);
                        keyboardConfigArray.recycle();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Walks the layout XML once, keeping running defaults. Keyboard sets content height and
     * colours, Row and Col set default cell size and key colours, and each Key becomes one
     * positioned Key view. On a parse or resource error the keys built so far are returned.
     */
    private List<Key> parserKeyXml(int currentKeyboardXmlId) {
        List<Key> result = new ArrayList<Key>();
        try {
            // Despite its name this holds a default cell width: one fifth of the screen width,
            // e.g. 1080 / 5 = 216.
            int defaultRowHeight = screenWidth / 5;
            // This starting value comes from the previous parse; it is recomputed once the
            // Keyboard tag sets contentHeight for this layout.
            int defaultColHeight = contentHeight / 4;

            boolean keyboardRoundEnable = false;
            // Current key colours, replaced by each Row or Col tag and used as the fallback for
            // the Keys after it.
            int keyPressedBgColor = -1;
            int keyBgColor = -1;

            // 第一行不累加行高
            int rowIndex = -1;
            // Top edge of the current row; only Row tags move it.
            int currentY = 0;

            boolean isInCol = false;
            int currentX = 0;
            int colHeight = 0;
            int colWidth = 0;
            // Counts Col keys across the whole parse, starting at -1 so the first Col key gets
            // index 0.
            int colKeyIndex = -1;
            Resources resources = context.getResources();
            XmlPullParser parser = resources.getXml(currentKeyboardXmlId);
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Keyboard".equals(tag)) {
                        TypedArray keyboardTypeArray = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard);
                        keyboardBgColor = keyboardTypeArray.getColor(R.styleable.Tk_Keyboard_tk_keyboardBgColor, 0xffaaaaaa);
                        // Is黑色皮肤? 获取背景色: 键盘默认色
                        keyboardBgColor = isBlackSkin ? Color.parseColor(keyboardBlackSkin.getKeyboardBgColor()) : keyboardBgColor;
                        // Example: screenHeight 2000 with tk_keyboardHeight "40%" gives 800; when
                        // absent the default is 2000 / 4 = 500, and each default row is then 800 /
                        // 4 = 200.
                        contentHeight = getDimensionOrFraction(keyboardTypeArray, R.styleable.Tk_Keyboard_tk_keyboardHeight, screenHeight,
                                screenHeight / 4);
                        defaultColHeight = contentHeight / 4;
                        keyboardRoundEnable = keyboardTypeArray.getBoolean(R.styleable.Tk_Keyboard_tk_keyroundEnable, true);
                        isRandomKeyboard = keyboardTypeArray.getBoolean(R.styleable.Tk_Keyboard_tk_keyrandomEnable, false);
                        // -10000 marks the attribute as absent; only a declared code registers
                        // this layout in the static callback map.
                        int callbackCode = keyboardTypeArray.getInt(R.styleable.Tk_Keyboard_tk_callbackKeyCode, -10000);
                        if (callbackCode != -10000) {
                            callbackKeyCodeMap.put(callbackCode, currentKeyboardXmlId);
                        }
                        keyboardTypeArray.recycle();
                    } else if ("Col".equals(tag)) {
                        TypedArray columnTypeArrary = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        isInCol = true;
                        // Col keys use this width and height unless a Key overrides them; the
                        // width also shifts later non-column keys right (see the x calculation
                        // below).
                        colWidth = getDimensionOrFraction(columnTypeArrary, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth, screenWidth, defaultRowHeight);
                        colHeight = getDimensionOrFraction(columnTypeArrary, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight, contentHeight,
                                defaultColHeight);
                        keyPressedBgColor = columnTypeArrary.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, Color.parseColor("#ffcccccc"));
                        keyBgColor = columnTypeArrary.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, Color.parseColor("#ffffffff"));

                        columnTypeArrary.recycle();
                    } else if ("Row".equals(tag)) {
                        TypedArray rowTypeArray = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        // Taken before this Row's attributes are read, so the row offset below
                        // uses the height of the previous row.
                        int prevRowHeight = defaultColHeight;
                        defaultRowHeight = getDimensionOrFraction(rowTypeArray, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth, screenWidth,
                                defaultRowHeight);
                        defaultColHeight = getDimensionOrFraction(rowTypeArray, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight, contentHeight,
                                defaultColHeight);
                        keyPressedBgColor = rowTypeArray.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, Color.parseColor("#ffcccccc"));
                        keyBgColor = rowTypeArray.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, Color.parseColor("#ffffffff"));

                        rowTypeArray.recycle();
                        // rowIndex starts at -1, so the first Row leaves currentY at 0 and every
                        // later Row moves down by the previous row height, read before this Row's
                        // own attributes replace it. Example: contentHeight
                        // 800 with no overrides gives 200 per row, so rows start at y = 0, 200,
                        // 400, 600.
                        if (++rowIndex >= 1) {
                            currentY += prevRowHeight;
                        }
                        isInCol = false;
                        currentX = 0;
                    } else if ("Key".equals(tag)) {
                        TypedArray rowTypeArray = resources.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Tk_Keyboard_Row);
                        // 0 means the key switches to no other layout; -10000 in codes below
                        // likewise means no code was given.
                        int switchToXmlId = rowTypeArray.getResourceId(R.styleable.Tk_Keyboard_Row_tk_switchToXml, 0);
                        int pressedBgColor = rowTypeArray.getColor(R.styleable.Tk_Keyboard_Row_tk_keyPressedBgColor, keyPressedBgColor);
                        int bgColor = rowTypeArray.getColor(R.styleable.Tk_Keyboard_Row_tk_keyBgColor, keyBgColor);

                        // Is黑色皮肤? 获取背景色: 键盘默认色
                        if (isBlackSkin) {
                            // 若背景色是白色 则采用默认黑色背景 反之为非按下态背景色
                            bgColor = bgColor == Color.parseColor("#ffffffff") ? Color.parseColor(keyboardBlackSkin.getKeyNormalBgColor()) : Color
                                    .parseColor(keyboardBlackSkin.getNotPressedStateBgColor());
                        }

                        boolean keyEnableState = rowTypeArray.getBoolean(R.styleable.Tk_Keyboard_Row_tk_statePressed, true);
                        boolean clickable = rowTypeArray.getBoolean(R.styleable.Tk_Keyboard_Row_tk_stateClickEnable, true);

                        // 单个按键的KEY键值
                        int codes = rowTypeArray.getInt(R.styleable.Tk_Keyboard_Row_tk_codes, -10000);
                        // 添加标签名称
                        String name = rowTypeArray.getString(R.styleable.Tk_Keyboard_Row_tk_keyLabel);
                        // 添加icon图标
                        Drawable keyIcon = rowTypeArray.getDrawable(R.styleable.Tk_Keyboard_Row_tk_keyIcon);
                        boolean keyShadowBackgroundEnable = rowTypeArray.getBoolean(R.styleable.Tk_Keyboard_Row_tk_shadowEnable, false);
                        Drawable keyShadowBackground = rowTypeArray.getDrawable(R.styleable.Tk_Keyboard_Row_tk_shadowDrawable);
                        int cellWidth = getDimensionOrFraction(rowTypeArray, R.styleable.Tk_Keyboard_Row_tk_keyCellWidth, screenWidth,
                                isInCol ? colWidth : defaultRowHeight);
                        int cellHeight = getDimensionOrFraction(rowTypeArray, R.styleable.Tk_Keyboard_Row_tk_keyCellHeight, contentHeight,
                                isInCol ? colHeight : defaultColHeight);

                        int padding = rowTypeArray.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_padding, 0);
                        int paddingLeftValue = rowTypeArray.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingLeft, padding);
                        int paddingTopValue = rowTypeArray.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingTop, padding);
                        int paddingRightValue = rowTypeArray.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingRight, padding);
                        int paddingBottomValue = rowTypeArray.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_paddingBottom, padding);

                        // getDimensionPixelOffset truncates, so a small value can come out as 0;
                        // the re-read uses getDimensionPixelSize, which rounds and makes any
                        // non-zero size at least one pixel. All four sides are re-read whenever
                        // the left padding is 0.
                        if (paddingLeftValue == 0) {
                            padding = rowTypeArray.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_padding, 0);
                            paddingLeftValue = rowTypeArray.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingLeft, padding);
                            paddingTopValue = rowTypeArray.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingTop, padding);
                            paddingRightValue = rowTypeArray.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingRight, padding);
                            paddingBottomValue = rowTypeArray.getDimensionPixelSize(R.styleable.Tk_Keyboard_Row_tk_paddingBottom, padding);

                        }
                        ColorStateList textColorState = rowTypeArray.getColorStateList(R.styleable.Tk_Keyboard_Row_tk_keyTextColor);
                        int textSize = rowTypeArray.getDimensionPixelOffset(R.styleable.Tk_Keyboard_Row_tk_keyTextSize, 0);
                        boolean isTextBold = rowTypeArray.getBoolean(R.styleable.Tk_Keyboard_Row_tk_keyTextBold, false);
                        rowTypeArray.recycle();

                        KeyLayoutParams param = new KeyLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        param.paddingLeft = paddingLeftValue;
                        param.paddingTop = paddingTopValue;
                        param.paddingRight = paddingRightValue;
                        param.paddingBottom = paddingBottomValue;
                        param.cellWidth = cellWidth;
                        param.cellHeight = cellHeight;
                        // Drawn size is the cell minus padding: a 216 by 200 cell with padding 8
                        // on every side gives a 200 by 184 key.
                        param.width = param.cellWidth - param.paddingLeft - param.paddingRight;
                        param.height = param.cellHeight - param.paddingTop - param.paddingBottom;
                        if (!isInCol) {
                            // Keys after a Col are shifted right by the last column width, which
                            // stays set through later Rows; it is 0 if no Col was seen. Example:
                            // colWidth 216 and two 216-wide keys before this one give x = 216 +
                            // 432 = 648.
                            param.x = colWidth + currentX;
                            currentX += param.cellWidth;
                            param.y = currentY;
                        } else {
                            colKeyIndex++;
                            param.x = 0;
                            // Column keys stack from the top at x = 0; with colHeight 200 the
                            // third column key gets y = 400.
                            param.y = colKeyIndex * colHeight;
                        }

                        Key k = new Key(context);
                        k.switchToXmlId = switchToXmlId;
                        k.keyCurrentXmlId = currentKeyboardXmlId;
                        k.roundEnable = keyboardRoundEnable;
                        k.codes = codes;
                        k.keyLabel = name;
                        k.setTextColor(textColorState);
                        k.setTextSize(textSize);
                        k.setTextBold(isTextBold);
                        k.keyIcon = keyIcon;
                        k.shadowEnable = keyShadowBackgroundEnable;
                        k.shadowDrawable = keyShadowBackground;
                        k.setEnabled(keyEnableState);
                        k.setClickEnable(clickable);
                        k.keyBackgroundColor = bgColor;
                        // Is黑色皮肤? 获取背景色: 键盘默认色
                        pressedBgColor = isBlackSkin ? Color.parseColor(keyboardBlackSkin.getKeyPressedBgColor()) : pressedBgColor;
                        k.keyPressedBackgroundColor = pressedBgColor;
                        k.setLayoutParams(param);
                        result.add(k);
                    }
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resolves an attribute to pixels: a dimension such as 48dp is converted directly, a fraction
     * such as "25%" or "25%p" is applied to base (both bases are the same here), and a missing or
     * other typed value returns defValue.
     */
    private static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        if (value == null) {
            return defValue;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // Example: base 1080 and "20%" give 216.0, rounded to 216.
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * Starts true and is reset to true by switchKeyboard; switchKeyDxXie flips it.
     */
    private boolean isLowerCaseState = true;

    /**
     * True when the lower-cased text occurs in the alphabet string; callers also require length 1,
     * so only single letters pass.
     */
    private boolean isword(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.contains(str.toLowerCase()))
            return true;
        else
            return false;
    }

    /**
     * Toggles case on the current key list. The key with code -6 gets the icon for the new state.
     * Single-letter keys change label and code by 32 between the 65 to 90 and 97 to 122 ranges,
     * e.g. "A"/65 becomes "a"/97. Letters whose code lies outside those ranges keep their code but
     * are still redrawn.
     */
    public void switchKeyDxXie() {
        if (currentKeyList == null) {
            return;
        }
        isLowerCaseState = !isLowerCaseState;

        for (Key key : currentKeyList) {
            // 大小写切换键
            if (key.codes == -6) {
                key.setKeyIcon(isLowerCaseState ? R.drawable.btn_keyboard_ios_shift_upper_case : R.drawable.btn_keyboard_ios_shift_lower_case);
            }

            if (key.keyLabel != null && isword(key.keyLabel) && key.keyLabel.length() == 1) {
                if (key.codes >= 65 && key.codes <= 90 && isLowerCaseState) {
                    key.keyLabel = key.keyLabel.toLowerCase();
                    key.codes += 32;
                } else if (key.codes >= 97 && key.codes <= 122 && !isLowerCaseState) {
                    key.keyLabel = key.keyLabel.toUpperCase();
                    key.codes -= 32;
                }
                key.invalidate();
            }
        }
    }
}
