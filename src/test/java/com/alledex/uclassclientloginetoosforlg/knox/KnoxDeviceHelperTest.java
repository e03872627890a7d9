/*
 * Sets the notification volume to 3 through KnoxDeviceHelper on the Robolectric application and
 * expects getNotificationVolume to return the same 3.
 */
package com.alledex.uclassclientloginetoosforlg.knox;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The Knox device helper
@RunWith(RobolectricTestRunner.class)
public class KnoxDeviceHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final KnoxDeviceHelper helper = new KnoxDeviceHelper(context);

    @Test
    public void notificationVolumeIsSetAndReadBack() {
        helper.setNotificationVolume(3);

        assertEquals(3, helper.getNotificationVolume());
    }
}
