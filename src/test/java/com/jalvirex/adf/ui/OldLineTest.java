package com.jalvirex.adf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvirex.account.v4.android.ui.OpenMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OldLineTest {

    @Test
    public void launcherOpensHostWithHomeUrlAndBackExits() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LauncherActivity.HOME_URL, next.getStringExtra("url"));
        assertTrue(launcher.isFinishing());

        ActivityController<LauncherActivity> second = Robolectric.buildActivity(LauncherActivity.class).setup();
        second.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dateTimePickerShowsAndReturnsChosenText() {
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication());
        int[] pick = {0x79B010, 5, 0x79B011, 2, 0x79B012, 8, 0x79B013, 14, 0x79B014, 7};
        for (int i = 0; i < pick.length; i += 2) {
            RadioGroup group = picker.findViewById(pick[i]);
            ((RadioButton) group.getChildAt(pick[i + 1])).setChecked(true);
        }
        String year = (String) ((RadioGroup) picker.findViewById(0x79B010)).getChildAt(5).getTag();
        String text = year + "-03-09    14:07";
        assertEquals(text, picker.getDateTimeText());
        assertEquals(text, ((android.widget.TextView) ((ViewGroup) picker).getChildAt(0)).getText().toString());
    }
}
