package com.oppo.secure;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockPatternView;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;

import android.inputmethodservice.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared setup: data through the real provider, and the parts that the ROM plays. */
final class Fixture {
    private Fixture() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void setConfig(String appName, int status, String password) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("password", password);
        app().getContentResolver().update(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, values,
                "app_name = ?", new String[] {appName});
    }

    /** A privacy config row as "status/password". */
    static String config(String appName) {
        android.database.Cursor c = app().getContentResolver().query(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, new String[] {"status", "password"},
                "app_name = ?", new String[] {appName}, null);
        c.moveToFirst();
        String row = c.getInt(0) + "/" + c.getString(1);
        c.close();
        return row;
    }

    static void protect(String... packages) {
        for (String pkg : packages) {
            ContentValues values = new ContentValues();
            values.put("pkg_name", pkg);
            app().getContentResolver().insert(PrivaryProtectConst.ProtectedAppsTableColumns.CONTENT_URI, values);
        }
    }

    /** Puts the activity on top of the one running task; a null package leaves no task at all. */
    static void setTopActivity(String pkg, String cls) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (pkg != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(pkg, cls);
            task.baseActivity = task.topActivity;
            tasks.add(task);
        }
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(tasks);
    }

    /** Starts AppProtectService as the system does, and hands its binder to those who bind it. */
    static AppProtectService startProtectService() {
        AppProtectService service = Robolectric.buildService(AppProtectService.class).create().startCommand(0, 1).get();
        Intent bind = new Intent("android.intent.action.APP_PROTECT_SERVICE");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app(), AppProtectService.class), service.onBind(bind));
        return service;
    }

    /** Delivers a broadcast to the receivers that the manifest declares for it, as the system does. */
    static void broadcastToManifest(Intent intent) throws Exception {
        for (android.content.pm.ResolveInfo info : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor()
                    .newInstance()).onReceive(app(), intent);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Presses keys on a keyboard view, as a finger does, letting the screen's delayed steps run. */
    static void press(KeyboardView keyboard, int... codes) {
        KeyboardView.OnKeyboardActionListener listener =
                ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (int code : codes) {
            listener.onPress(code);
            listener.onKey(code, new int[] {code});
            listener.onRelease(code);
            idle(100);
        }
    }

    /** The cells numbered 0 to 8, row by row. */
    static List<LockPatternView.Cell> cells(int... indices) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        for (int i : indices) {
            cells.add(LockPatternView.Cell.of(i / 3, i % 3));
        }
        return cells;
    }

    /** The pattern as the setting screen stores it. */
    static String stored(int... indices) {
        return new String(LockPatternUtils.patternToByteArray(cells(indices)));
    }

    /** Draws a pattern over the cells with a finger: down on the first, through the others, up. */
    static void draw(LockPatternView view, int... indices) {
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= indices.length; i++) {
            int cell = indices[Math.min(i, indices.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == indices.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, (cell % 3 + 0.5f) * w, (cell / 3 + 0.5f) * h, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(0);
    }

    /** The ROM's top activity lookup failing, as its binder call can. */
    @Implements(OppoActivityManager.class)
    public static class TopActivityFails {
        @Implementation
        protected ComponentName getTopActivityComponentName() {
            throw new IllegalStateException("top activity lookup failed");
        }
    }

    /** Records the task that ActivityManager.moveTaskToFront brings up. */
    @Implements(ActivityManager.class)
    public static class TaskMoves extends ShadowActivityManager {
        static int movedTask = -1;
        static int moveFlags = -1;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedTask = taskId;
            moveFlags = flags;
        }
    }
}
