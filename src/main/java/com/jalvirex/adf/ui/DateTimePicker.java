/*
 * A vertical picker with a text line showing the selected date and time. Below it sit five
 * side-by-side scrolling columns of radio buttons, for year, month, day, hour and minute. The
 * selection starts at the current time. All five RadioGroups share one listener, which copies the
 * tapped button's tag into the matching field and rewrites the text line. getDateTimeText returns
 * the selection as one string. The column ranges are fixed: days always run 1 to 31 whatever the
 * month, and years run from 90 before to 100 after the current year.
 */
package com.jalvirex.adf.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirex.adf.tools.CommonUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 用于日期时间选择控件
 */
public class DateTimePicker extends LinearLayout {

    /**
     * These five ids are given to the column RadioGroups. The listener switches on the group id to
     * choose which field to update, so the ids must stay distinct. Because they are final ints
     * with constant values, they can be used as case labels.
     */
    private final int yearId = 0x79B010;

    private final int monthId = 0x79B011;

    private final int dayId = 0x79B012;

    private final int hourId = 0x79B013;

    private final int minuteId = 0x79B014;

    private TextView display = null;

    /**
     * The current selection, held as strings. Month, day, hour and minute are zero-padded to two
     * digits, and these strings are joined directly by getDateTimeText.
     */
    private String year = "";

    private String month = "";

    private String day = "";

    private String hour = "";

    private String minute = "";

    public DateTimePicker(Context context) {
        super(context);
        // FILL_PARENT in both directions makes a picker built in code take all the space its
        // parent allows.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from zero, so 1 is added: January is 0 and becomes "01".
        month = CommonUtils.padLeft((calendar.get(Calendar.MONTH) + 1)
                + "", 2, '0');
        day = CommonUtils.padLeft(calendar.get(Calendar.DAY_OF_MONTH) + "", 2,
                '0');
        hour = CommonUtils.padLeft(calendar.get(Calendar.HOUR_OF_DAY) + "", 2,
                '0');
        minute = CommonUtils.padLeft(calendar.get(Calendar.MINUTE) + "", 2,
                '0');
        buildViews();
    }

    /**
     * The XML constructor leaves the layout params from the attributes in place. Otherwise it sets
     * the same starting values as the code constructor.
     */
    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR) + "";
        month = CommonUtils.padLeft((calendar.get(Calendar.MONTH) + 1)
                + "", 2, '0');
        day = CommonUtils.padLeft(calendar.get(Calendar.DAY_OF_MONTH) + "", 2,
                '0');
        hour = CommonUtils.padLeft(calendar.get(Calendar.HOUR_OF_DAY) + "", 2,
                '0');
        minute = CommonUtils.padLeft(calendar.get(Calendar.MINUTE) + "", 2,
                '0');
        buildViews();
    }

    /**
     * The result has the form YYYY-MM-DD, four spaces, then HH:mm.
     */
    public String getDateTimeText() {
        return this.year + "-" + this.month + "-" + this.day + "    "
                + this.hour + ":" + this.minute;
    }

    private void buildViews() {
        LayoutParams dateLayout = new LayoutParams(
                LayoutParams.FILL_PARENT, 40);
        // The header line is 40 pixels high, white and centred. It is kept in a field so the
        // listener can update its text.
        display = new TextView(getContext());
        display.setLayoutParams(dateLayout);
        display.setTextColor(Color.WHITE);
        Date date = new Date();
        display.setText(getDateTimeText());
        display.setTextSize(20.0f);
        display.setGravity(Gravity.CENTER_HORIZONTAL);

        /*
          LinearLayout中间总的根布局
         */
        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutparams.setMargins(0, 0, 0, 0);
        layout.setLayoutParams(layoutparams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(5, 0, 5, 0);
        layout.setBackgroundDrawable(getDrawable());
        // The year column runs from the current year minus 90 to the current year plus 100
        // inclusive, which is 191 buttons.
        ScrollView yearScroll = wrapInScrollView(createColumn(CommonUtils.getCurrentYear() - 90,
                CommonUtils.getCurrentYear() + 100, " 年", yearId));
        layout.addView(yearScroll);
        ScrollView monthScroll = wrapInScrollView(createColumn(1, 12, " 月", monthId));
        layout.addView(monthScroll);
        ScrollView dayScroll = wrapInScrollView(createColumn(1, 31, " 日", dayId));
        layout.addView(dayScroll);
        // Hour and minute buttons have no suffix, so they show only the padded number.
        ScrollView hourScroll = wrapInScrollView(createColumn(0, 23, "",
                hourId));
        layout.addView(hourScroll);
        ScrollView minuteScroll = wrapInScrollView(createColumn(0, 59, "",
                minuteId));
        layout.addView(minuteScroll);

        addView(display);
        addView(layout);
    }

    private ScrollView wrapInScrollView(View view) {
        // Each column is 260 pixels high with weight 1, so the five columns split the row's spare
        // width evenly and scroll on their own.
        LayoutParams scrollLayout = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 260, 1);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(scrollLayout);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(view);
        scrollView.setPadding(2, 0, 2, 0);
        return scrollView;
    }

    /**
     * Adds one button per value from begin to end inclusive. The tag is the value padded to two
     * digits, and that tag is what the listener stores. The text is the same value with the suffix
     * appended after it, even though the parameter is called prefix. A transparent button drawable
     * hides the radio circle, so only the text shows.
     */
    private LinearLayout createColumn(int begin, int end, String prefix, int id) {
        RadioGroup radiogroup = new RadioGroup(getContext());
        radiogroup.setId(id);
        radiogroup.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        radiogroup.setOrientation(LinearLayout.VERTICAL);
        radiogroup.setBackgroundColor(Color.rgb(219, 211, 222));
        radiogroup.setOnCheckedChangeListener(checkListener);
        // A single params object is shared by all buttons in the column, giving each a height of
        // 35 pixels.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, 35);
        for (; begin <= end; begin++) {
            RadioButton button = new RadioButton(getContext());
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(16.0f);
            button.setTag(CommonUtils.padLeft(begin + "", 2, '0'));
            button.setText(CommonUtils.padLeft(begin + "", 2, '0') + prefix);
            button.setButtonDrawable(android.R.color.transparent);
            button.setPadding(0, 0, 0, 0);
            radiogroup.addView(button);
        }
        return radiogroup;
    }

    /**
     * Looks up the checked button inside its group and reads its tag. A group id outside the five
     * leaves every field as it was, but the text line is still refreshed.
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton button2 = null;
            switch (group.getId()) {
                case yearId:
                    button2 = (RadioButton) group.findViewById(checkedId);
                    year = (String) button2.getTag();
                    break;
                case monthId:
                    button2 = (RadioButton) group.findViewById(checkedId);
                    month = (String) button2.getTag();
                    break;
                case dayId:
                    button2 = (RadioButton) group.findViewById(checkedId);
                    day = (String) button2.getTag();
                    break;
                case hourId:
                    button2 = (RadioButton) group.findViewById(checkedId);
                    hour = (String) button2.getTag();
                    break;
                case minuteId:
                    button2 = (RadioButton) group.findViewById(checkedId);
                    minute = (String) button2.getTag();
                    break;
            }
            display.setText(getDateTimeText());

        }
    };

    /**
     * A vertical gradient that runs dark, then light, then dark, drawn behind the row of columns.
     */
    private Drawable getDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.rgb(131, 140, 139), Color.rgb(242, 234, 246), Color.rgb(131, 140, 139)});
    }

}
