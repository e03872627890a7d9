package com.alledex.uclassclientloginetoosforlg.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 13: the Knox device helper
@RunWith(RobolectricTestRunner.class)
public class KnoxDeviceHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final KnoxDeviceHelper helper = new KnoxDeviceHelper(context);

    @Test
    public void notificationVolumeIsSetAndReadBack() {
        helper.setNotificationVolume(3);

        assertEquals(3, helper.getNotificationVolume());
    }

    @Test
    public void startAppRefusedWithoutLicenceStartsNothing() {
        assertFalse(helper.startApp2("com.example.app", "com.example.app.MainActivity"));
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
