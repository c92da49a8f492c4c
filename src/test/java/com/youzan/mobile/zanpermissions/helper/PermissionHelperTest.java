/*
 * Tests PermissionHelper for an activity whose package manager says that only the camera needs a
 * rationale. shouldShowRationale is true when any given permission needs one and false when none
 * do or none are given. somePermissionPermanentlyDenied counts a permission that needs no
 * rationale as denied for good.
 */
package com.youzan.mobile.zanpermissions.helper;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Built fresh in setUp for each test, over a newly set-up activity.
     */
    private PermissionHelper helper;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera was refused once; the microphone never asked for, or refused for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        helper = PermissionHelper.newInstance(activity);
    }

    @Test
    public void theRationaleIsNeededWhenAnyPermissionNeedsIt() {
        // One permission that needs a rationale is enough, whatever its position among the
        // arguments.
        assertTrue(helper.shouldShowRationale(RECORD_AUDIO, CAMERA));
        assertFalse(helper.shouldShowRationale(RECORD_AUDIO));
        // An empty argument list gives false.
        assertFalse(helper.shouldShowRationale());
    }

    @Test
    public void aDeniedPermissionThatNeedsNoRationaleIsDeniedForGood() {
        // The microphone needs no rationale, so its presence makes the list count as permanently
        // denied; the camera alone does not.
        assertTrue(helper.somePermissionPermanentlyDenied(Arrays.asList(CAMERA, RECORD_AUDIO)));
        assertFalse(helper.somePermissionPermanentlyDenied(Arrays.asList(CAMERA)));
    }
}
