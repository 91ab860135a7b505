/*
 * Checks that starting the application starts AppProtectService and then PermissionProtectService.
 * It also checks that the privacy config table served through the provider holds exactly three
 * seeded rows.
 */
package com.oppo.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsBothServicesAndServesSeededConfig() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SecureServiceApp);
        // getNextStartedService pops services in start order, so these two asserts also fix which
        // service starts first.
        assertEquals(AppProtectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PermissionProtectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Cursor c = app.getContentResolver().query(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                new String[] {"app_name", "status"}, null, null, "_id");
        assertEquals(3, c.getCount());
        c.close();
    }
}
