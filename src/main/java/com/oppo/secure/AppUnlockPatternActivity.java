/*
 * Shows a lock-pattern screen that has to be solved before a protected app opens. onCreate wires
 * up the pattern view, the footer views, the option menu bar and a broadcast receiver, restores
 * any saved pattern, and then starts and binds the protect service. onDestroy unbinds the service
 * and unregisters the receiver. checkPattern compares the drawn pattern with the password stored
 * for "app_protect" in the privacy config provider. A match runs launchTarget, which starts the
 * intent carried in EXTRA_INTENT and finishes; a miss shows the wrong state and schedules a reset.
 * Leaving by Back or by a user leave hint resets the protect service state.
 */
package com.oppo.secure;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.internal.widget.LinearLayoutWithDefaultTouchRecepient;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockPatternView;
import com.google.android.collect.Lists;
import com.oppo.safeconstants.privacy.PrivaryProtectConst;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.Collections;
import java.util.List;

public class AppUnlockPatternActivity extends Activity {

    /**
     * Receives touches from the whole top layout as its default touch recipient, so strokes that
     * begin outside the view still draw a pattern.
     */
    protected LockPatternView patternView;

    protected TextView headerText;
    protected TextView footerText;
    TextView footerLeftButton;
    TextView footerRightButton;
    
    /**
     * Listener for the patterns drawn on the lock pattern view.
     */
    private LockPatternView.OnPatternListener patternListener = new PatternUnlockListener(this);
    
    /**
     * May be null; resetProtectService and launchTarget both check for null before calling it.
     */
    AppProtectService protectService;
    private OppoOptionMenuBar optionMenuBar;
    /**
     * True only after bindService succeeded and before onDestroy unbinds; it guards both the bind
     * in onCreate and the unbind in onDestroy.
     */
    boolean serviceBound = false;
    
    /**
     * Read in onCreate from the private "privacy_protect_feedback" preferences key
     * "feedback_state" and applied as the pattern view's haptic feedback setting; false when the
     * key is absent.
     */
    private boolean feedbackEnabled = false;
    
    /**
     * Taken from the launch intent extra "mIsEmergencyCall" and used to pick the menu shown in the
     * option menu bar.
     */
    boolean emergencyCall = false;
    
    private BroadcastReceiver stateReceiver = new PatternUnlockReceiver(this);
    
    /**
     * Null while no pattern is held; it survives recreation through the "chosenPattern"
     * saved-state key.
     */
    protected List<LockPatternView.Cell> chosenPattern = null;
    
    private static final List<LockPatternView.Cell> FORGOT_PASSWORD_PATTERN = Collections
            .unmodifiableList(Lists.newArrayList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
                    LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 1)));
    
    /**
     * Posted 2000ms after a wrong pattern was entered
     */
    Runnable resetPatternTask = new ClearPatternRunnable(this);

    private ServiceConnection serviceConnection = new PatternServiceConnection(this);


    static boolean clearEmergencyCall(AppUnlockPatternActivity activity, boolean value) {
        activity.emergencyCall = false;
        return false;
    }

    /**
     * After a wrong pattern was entered, (re)post the delayed task
     * resetPatternTask
     */
    final void scheduleReset() {
        // Removing first keeps at most one reset pending, so each new wrong entry restarts the
        // full 2000 ms wait instead of stacking resets.
        patternView.removeCallbacks(resetPatternTask);
        patternView.postDelayed(resetPatternTask, 2000L);
    }

    static boolean clearServiceBound(AppUnlockPatternActivity activity, boolean value) {
        activity.serviceBound = false;
        return false;
    }

    /**
     * Resets the state of the protect service, if it is bound
     */
    final void resetProtectService() {

         if (protectService != null) {
            protectService.resetState();
         }


    }

    /**
     * Compares the chosen pattern with the stored app protect password and
     * either launches the target or shows the wrong pattern state
     */
    static void checkPattern(AppUnlockPatternActivity activity) {
        // The drawn pattern is converted to the same byte form used for the stored password, so a
        // plain string comparison decides the match.
        String patternString = new String(LockPatternUtils.patternToByteArray(activity.chosenPattern));
        // Only the first row with app_name "app_protect" is read; a null cursor or an empty result
        // leaves matched false and takes the wrong-pattern path.
        Cursor cursor = activity.getContentResolver().query(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, new String[]{"password"},
                "app_name= ?", new String[]{"app_protect"}, null);
        boolean matched = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String password = cursor.getString(cursor.getColumnIndex("password"));
                matched = patternString.equals(password);
            }
            cursor.close();
        }
        if (matched) {
            // The target is launched first and input is disabled afterwards, so no further strokes
            // are handled while the activity finishes.
            activity.launchTarget();
            activity.patternView.disableInput();
        } else {
            activity.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.scheduleReset();
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
        }
    }

    /**
     * Launch the intent, which was cancelled by user
     */
    protected void launchTarget() {
        // Before the target starts, the service is told to stop its access checks; this step is
        // skipped when no service is held.
        if (protectService != null) {
            protectService.disableAccessChecks();
        }
        // If EXTRA_INTENT is absent, nothing is started, but the activity still finishes.
        Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            // The target runs in a new task and is kept in recents; the wallpaper close animation
            // then replaces the default transition.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
            startActivity(target);
            this.overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
   
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        resetProtectService();
        super.onBackPressed();
    }


    /**{@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature must be requested before setContentView, otherwise the window
        // throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.patterncontroller);
        ActionBar bar = getActionBar();
        if (null != bar) {
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.show();
        }
        emergencyCall = getIntent().getBooleanExtra("mIsEmergencyCall", false);
        Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            // The keyguard is dismissed only for the still-image camera action, and only while the
            // keyguard restricts input.
            if (android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(target.getAction())) {
                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                boolean restrictedMode = km.inKeyguardRestrictedInputMode();
                if (restrictedMode) {
                    // Dismiss the keyguard for the camera.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        }
        optionMenuBar = (OppoOptionMenuBar) findViewById(R.id.option_menubar);
        // With the emergency-call flag the dial_pad_menu is shown; otherwise dial_pad_hide_menu is
        // used.
        if (emergencyCall) {
            optionMenuBar.setMenuItems(R.menu.dial_pad_menu);
        } else {
            optionMenuBar.setMenuItems(R.menu.dial_pad_hide_menu);
        }
        optionMenuBar.setOnOptionsItemSelectedListener(new PatternUnlockOptionsListener(this));
        optionMenuBar.invalidateOptionMenuBar();
        SharedPreferences lockPatternPrefs = getSharedPreferences("privacy_protect_feedback",
                MODE_PRIVATE);
        feedbackEnabled = lockPatternPrefs.getBoolean("feedback_state", false);
        // Registration happens on every create, which matches the unconditional unregister in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("com.oppo.ACTION_VISITOR_MODE_ON");
        filter.addAction("oppo.action.check_app_protected");
        registerReceiver(stateReceiver, filter);
        headerText = (TextView) findViewById(R.id.headerText);
        footerText = (TextView) findViewById(R.id.footerText);
        footerLeftButton = (TextView) findViewById(R.id.footerLeftButton);
        footerRightButton = (TextView) findViewById(R.id.footerRightButton);
        patternView = (LockPatternView) findViewById(R.id.lockPattern);
        LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) findViewById(R.id.topLayout);
        topLayout.setDefaultTouchRecepient(patternView);
        patternView.enableInput();
        patternView.setHapticFeedbackEnabled(feedbackEnabled);
        // Android 15 fades a detected pattern back to Correct; keep the mode the listener sets.
        patternView.setFadePattern(false);
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        patternView.setOnPatternListener(patternListener);
        
        // First start: show the input prompt and hide the footer buttons.
        if (savedInstanceState == null) {
            headerText.setText(R.string.oppo_pattern_controller_input_pattern);
            footerLeftButton.setVisibility(View.GONE);
            footerRightButton.setVisibility(View.GONE);
        } else {// Restore from previous state.
            // Rebuilds the pattern saved by onSaveInstanceState using the reverse conversion; if
            // the key is missing, chosenPattern stays null.
            String patternString = savedInstanceState.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = LockPatternUtils.byteArrayToPattern(patternString.getBytes());
            }
        }
        
        // Start and bind the protect service
        startService(new Intent("android.intent.action.APP_PROTECT_SERVICE"));
        // startService keeps the service running independently of this binding; the bind result is
        // stored so onDestroy unbinds only a connection that was actually made.
        if (!serviceBound) {
            serviceBound = bindService(new Intent("android.intent.action.APP_PROTECT_SERVICE"),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding only when bound avoids releasing a connection that never formed.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no pattern is held, which matches onCreate treating a missing key
        // as no pattern.
        if (chosenPattern != null) {
            outState.putString("chosenPattern", new String(LockPatternUtils.patternToByteArray(chosenPattern)));
        }
    }

    @Override
    protected void onUserLeaveHint() {
         // When the user leaves for another app, for example by pressing Home, the service state
         // is reset and this screen finishes instead of staying behind.
         resetProtectService();
         finish();
    }

}
