package com.jalvirex.framework.support.grand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.dialog.TkScrollDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TKPermissionTest {

    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final List<String> events = new ArrayList<>();
    private final IPermissionCallback cb = new IPermissionCallback() {
        @Override
        public void onGrant() {
            events.add("grant");
        }

        @Override
        public void onDenied(List<String> denied) {
            events.add("denied" + denied);
        }

        @Override
        public void needShowRationale(List<String> permissions) {
            events.add("rationale" + permissions);
        }
    };

    @After
    public void tearDown() {
        TkPermissionsIntercepter.getInstance().removeIntercept(new String[]{"camera-event"});
    }

    @Test
    public void grantedDeniedWithTipAndIntercepted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // denied: the tip dialog explains, its "allow" starts the system request, the user refuses
        TKPermission.with(activity).permissions(CAMERA, new String[]{"拍照需要相机"}).callback(cb).request();
        shadowOf(Looper.getMainLooper()).idle();
        TkScrollDialog tip = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TkScrollDialog) tip = (TkScrollDialog) f;
        }
        assertEquals("拍照需要相机", ((TextView) tip.getDialog().findViewById(R.id.tv_dialogContent)).getText().toString());
        tip.getDialog().findViewById(R.id.tv_rightBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.CAMERA, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, CAMERA)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals("[rationale[android.permission.CAMERA], denied[android.permission.CAMERA]]", events.toString());

        // an interceptor for the event key sees the request and resumes it; now granted
        events.clear();
        final List<String> seen = new ArrayList<>();
        TkPermissionsIntercepter.getInstance().addIntercept(new String[]{"camera-event"}, new IPermissionsIntercept() {
            @Override
            public boolean onPermissonsRequestIntercept(String event, String[] permissions, TKPermission.Requester requester) {
                seen.add(event + ":" + permissions[0]);
                requester.requestPermissions();
                return true;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(TKPermission.isGranted(Manifest.permission.CAMERA, activity));
        TKPermission.with(activity).permissions(CAMERA).addInterceptEventKey("camera-event").request(cb);
        assertEquals("[camera-event:android.permission.CAMERA]", seen.toString());
        assertEquals("[grant]", events.toString());
    }
}
