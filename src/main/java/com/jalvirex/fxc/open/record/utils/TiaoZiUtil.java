/*
 * Gradually colors the plain text of an HTML string on a TextView, one more character at each
 * step. start posts steps to the main-thread handler, each delayed by time milliseconds. Each step
 * colors the first count characters and then schedules count + 1 until the whole text is colored.
 * stop clears a flag, so the next pending step returns without scheduling another.
 */
package com.jalvirex.fxc.open.record.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.tools.TextUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 逐字高亮显示文本
 */
public class TiaoZiUtil {

    /**
     * shownCount is the number of plain-text characters highlighted in the current step.
     */
    private int shownCount = 0;
    private int nextCount;

    private String text;
    private String ftext;

    private int length;
    private long time;

    private final int color;

    private boolean start;

    Handler handler;
    private TextView tv;

    public TiaoZiUtil(TextView tv, String text, long time, int color) {
        this.tv = tv;
        this.text = text;
        this.time = time;
        this.color = color;

        // length counts displayed characters, not HTML markup, so the steps cover only visible
        // text.
        ftext = TextUtil.fromHtml(text).toString();
        length = ftext.length();

        handler = new Handler(Looper.getMainLooper());
    }

    public void start(){
        // Removes steps still pending from an earlier start, so two chains never interleave on the
        // same view.
        handler.removeCallbacksAndMessages(null);
        shownCount = 0;
        start = true;
        startTv(shownCount);
    }

    public void stop() {
        // Pending callbacks are not removed; the flag check inside the step ends the chain.
        start = false;
    }

    private void startTv(final int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!start) {
                    return;
                }

                // The first step has count 0, so the key is empty and the text shows with nothing
                // colored.
                String temp = ftext.substring(0, count);
                SpannableString span = highlight(text, temp, color);
                tv.setText(span);

                nextCount = count + 1;
                // Steps run for counts 0 through length. For a length of 3 that is four steps, and
                // the last one, about 4 × time ms after start, colors all 3 characters.
                if (nextCount <= length) {
                    startTv(nextCount);
                }
            }
        }, time);
    }

    /**
     * 根据关键字高亮显示
     * @param text HTML 文本
     * @param key 关键字
     * @param color 高亮颜色
     */
    public static SpannableString highlight(String text, String key, int color){
        SpannableString sb = new SpannableString(TextUtil.fromHtml(text));
        // Quoting makes regex metacharacters in the key match literally.
        Pattern p = Pattern.compile(Pattern.quote(key));
        Matcher m = p.matcher(sb.toString());
        // Only the first match is colored. In startTv the key is a prefix of this same converted
        // text, so the match starts at index 0.
        if (m.find()){
            sb.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * 将 HTML 字符串转换为可显示的文本
     *
     * @deprecated 使用 {@link TextUtil#fromHtml} 代替
     */
    @Deprecated
    public static CharSequence fromHtml(String source) {
        return TextUtil.fromHtml(source);
    }

}
