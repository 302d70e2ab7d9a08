/*
 * Checks that the settings store seeds both the activity and message flags to "1" on first read,
 * and that a change saved through one service instance is read back by a new one.
 */
package com.garvenor.swanapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.swanapp.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingDbServiceTest {

    @Test
    public void firstUseSeedsBothFlagsOnAndAStoredChoiceOutlivesTheService() {
        Context context = RuntimeEnvironment.getApplication();
        Setting seeded = new SystemSettingDbService(context).getSetting();
        assertEquals("1", seeded.getActivity());
        assertEquals("1", seeded.getMessage());

        seeded.setActivity("0");
        // A fresh instance reads the stored row, so the assertions below test what was persisted,
        // not an in-memory copy.
        assertTrue(new SystemSettingDbService(context).setSetting(seeded));

        Setting reread = new SystemSettingDbService(context).getSetting();
        assertEquals("0", reread.getActivity());
        assertEquals("1", reread.getMessage());
    }
}
