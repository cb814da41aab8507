/*
 * Opens each of three permission explanation screens with an explicit intent and checks that its
 * agree button finishes it with RESULT_OK. The guide screen also loads the page URL stored through
 * GeneralHelper, with the default locale's language appended as a lang query.
 */
package com.brirafen.itzy.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity from create through resume and makes it visible, so its views
        // can be found and clicked.
        return Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
    }

    private void assertAgreeReturnsOk(Activity activity, int agreeButtonId) {
        activity.findViewById(agreeButtonId).performClick();
        // Result code and finishing are both checked, so an agree that finishes without setting OK
        // still fails.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideShowsStoredPageAndReturnsOkOnAgree() {
        GeneralHelper.getInstance(context).setPermissionGuideUrl("http://127.0.0.1/guide");

        PermissionGuideActivity activity = open(PermissionGuideActivity.class);

        WebView webView = activity.findViewById(R.id.permission_guide_webview);
        assertEquals("http://127.0.0.1/guide?lang=" + Locale.getDefault().getLanguage(),
                shadowOf(webView).getLastLoadedUrl());
        assertAgreeReturnsOk(activity, R.id.permission_guide_agreebutton);
    }

    @Test
    public void locationReturnsOkOnAgree() {
        assertAgreeReturnsOk(open(PermissionLocationActivity.class), R.id.permission_location_agreebutton);
    }

    @Test
    public void cameraReturnsOkOnAgree() {
        assertAgreeReturnsOk(open(PermissionCameraActivity.class), R.id.permission_camera_agreebutton);
    }
}
