/*
 * Robolectric tests of PermissionProtectService's permission notice. A notify broadcast names a
 * package and a permission, and a single ongoing notification appears only while that package is
 * on top. Foreground changes are pushed by calling the service's private processObserver directly
 * after changing the top task. setUp installs a package labelled "Snap" so that titles can use its
 * label.
 */
package com.oppo.secure;

import static com.oppo.secure.Fixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IProcessObserver;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeTest {
    private static final String APP = "com.example.camera";
    private PermissionProtectService service;
    private IProcessObserver observer;

    @Before
    public void setUp() throws Exception {
        // A package labelled "Snap" with uid 10077 gives the title a label to show.
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.nonLocalizedLabel = "Snap";
        info.applicationInfo.uid = 10077;
        shadowOf(app().getPackageManager()).installPackage(info);
        service = Robolectric.buildService(PermissionProtectService.class).create().startCommand(0, 1).get();
        // The observer is private, so it is read by reflection and called directly in place of the
        // system.
        observer = ReflectionHelpers.getField(service, "processObserver");
        bringToFront(APP);
    }

    /**
     * A null package leaves no running task at all before the observer is told of the change.
     */
    private void bringToFront(String pkg) throws Exception {
        Fixture.setTopActivity(pkg, pkg + ".Main");
        observer.onForegroundActivitiesChanged(1, 2, true);
    }

    private static void use(String pkg, String permission) {
        app().sendBroadcast(new Intent("com.oppo.permissionprotect.notify")
                .putExtra("PackageName", pkg).putExtra("Permission", permission));
        Fixture.idle(0);
    }

    private static List<Notification> notices() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title() {
        return notices().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String s(int id) {
        return app().getString(id);
    }

    @Test
    public void foregroundAppUsingAPermissionIsNoticed() {
        use(APP, "android.permission.CAMERA");
        assertEquals(1, notices().size());
        Notification n = notices().get(0);
        // The title is the notify prefix, the label, the label suffix, the camera permission title
        // and the title suffix, joined in that order.
        assertEquals(s(R.string.oppo_permission_protect_notify_app) + "Snap" + s(R.string.oppo_permission_protect_notify_app_lable)
                + s(R.string.permission_title_camera) + s(R.string.oppo_permission_protect_title), title());
        assertEquals(s(R.string.oppo_permission_protect_summary), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(1, n.actions.length);
        assertEquals(s(R.string.oppo_permission_protect_action), n.actions[0].title.toString());
    }

    @Test
    public void morePermissionsRepeatsAndBackgroundApps() {
        use(APP, "android.permission.CAMERA");
        // A second permission from the same app turns the title into one ending with the "more"
        // text and drops the action.
        use(APP, "android.permission.READ_CONTACTS");
        String more = title();
        assertTrue(more.endsWith(s(R.string.oppo_permission_protect_title_more)));
        assertNull(notices().get(0).actions);
        // A repeated permission and a background app's use leave one notice with the same title.
        use(APP, "android.permission.READ_CONTACTS");
        use("com.example.background", "android.permission.CAMERA");
        assertEquals(1, notices().size());
        assertEquals(more, title());
    }

    @Test
    public void clickAndForegroundChangeCancelTheNotice() throws Exception {
        use(APP, "android.permission.CAMERA");
        // With no task on top, the notice stays until the click broadcast cancels it and sets
        // service.permission to the text "null".
        bringToFront(null);
        assertEquals(1, notices().size());
        app().sendBroadcast(new Intent("com.oppo.permissionprotect.notifyaction.click"));
        Fixture.idle(0);
        assertEquals(0, notices().size());
        assertEquals("null", service.permission);

        use(APP, "android.permission.CAMERA");
        // A different app coming to the front cancels the notice.
        bringToFront("com.example.other");
        assertEquals(0, notices().size());
    }

    @Test
    public void permissionWithoutTitleShowsItsName() {
        // For a permission without its own title string, the title contains the raw permission
        // name instead.
        use(APP, "android.permission.WRITE_SETTINGS");
        assertTrue(title().contains("android.permission.WRITE_SETTINGS"));
    }
}
