/*
 * Shows a four-box password screen that unlocks a protected app and then launches the intent it
 * was given. Each box reports text changes and focus to this activity. focusedBox tracks the box
 * with focus, and one typed character posts that box's runnable on delayHandler after 50 ms.
 * verifyPassword compares the entry with the password in the app_protect config row. onCreate
 * starts and binds the protection service through serviceConnection. When protectService is set, a
 * correct password disables its access checks, and backing out or leaving resets its state. A
 * receiver for phone state, visitor mode and the check action lives from onCreate to onDestroy.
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
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoPasswordEntryKeyboardHelper;
import com.oppo.widget.OppoPasswordEntryKeyboardView;

public class AppUnlockPasswordActivity extends Activity implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Every use in this class checks it for null first.
     */
    AppProtectService protectService;
    /**
     * verifyPassword reads this as the entered text. It must be non-null there, because equals is
     * called on it.
     */
    String currentPassword;
    TextView tipView;
    EditText passwordBox1;
    EditText passwordBox2;
    EditText passwordBox3;
    EditText passwordBox4;
    /**
     * The box that last gained focus. It is set in onFocusChange and starts as passwordBox1. The
     * typing, clearing and back-navigation helpers act on it.
     */
    EditText focusedBox;
    View passwordContainer;
    private KeyboardView keyboardView;
    boolean serviceBound = false;
    private boolean hapticsEnabled = false;
    boolean emergencyCall = false;
    private OppoOptionMenuBar optionMenuBar;
    private BroadcastReceiver phoneStateReceiver = new UnlockPasswordFinishReceiver(this);
    /**
     * Runs the per-box runnables 50 ms after a character is typed. clearInputs removes all four
     * pending runnables, so a stale one cannot act after a reset.
     */
    Handler delayHandler = new Handler();
    Handler callbackHandler = new AppUnlockHandler(this);
    Runnable fourthBoxRunnable = new PasswordCheckRunnable(this);
    Runnable firstBoxRunnable = new FirstFieldFocusRunnable(this);
    Runnable secondBoxRunnable = new SecondFieldFocusRunnable(this);
    Runnable thirdBoxRunnable = new ThirdFieldFocusRunnable(this);

    private ServiceConnection serviceConnection = new AppUnlockServiceConnection(this);

    // Posts the runnable that belongs to the given input box index
    static void postFocusRunnable(AppUnlockPasswordActivity activity, int index) {
        // Indexes 1, 2 and 3 map to the first three box runnables. Any other index, such as 0 or
        // 4, maps to fourthBoxRunnable. Nothing is posted while no box has focus.
        if (activity.focusedBox != null) {
            if (index == 3) {
                activity.delayHandler.postDelayed(activity.thirdBoxRunnable, 50L);
            } else if (index == 2) {
                activity.delayHandler.postDelayed(activity.secondBoxRunnable, 50L);
            } else if (index == 1) {
                activity.delayHandler.postDelayed(activity.firstBoxRunnable, 50L);
            } else {
                activity.delayHandler.postDelayed(activity.fourthBoxRunnable, 50L);
            }
        }
    }

    /**
     * Clears the emergency flag and returns false, whatever the argument.
     */
    static boolean resetEmergencyCall(AppUnlockPasswordActivity activity, boolean emergency) {
        activity.emergencyCall = false;
        return false;
    }

    // Returns an error message if the password is too short, otherwise null
    static String validatePassword(AppUnlockPasswordActivity activity, String password) {
        // For example, "123" gives the too-short message formatted with 4, "1234" or longer gives
        // null, and a null password gives the message.
        return password != null && password.length() >= 4 ? null
                : activity.getString(R.string.lockpassword_password_too_short, 4);
    }

    final void resetProtectService() {
        if (protectService != null) {
            protectService.resetState();
        }
    }

    // Compares the entered password with the stored app protection password
    static void verifyPassword(AppUnlockPasswordActivity activity) {
        // Only the first app_protect row is read. A null cursor or a missing row leaves matched
        // false, which shows the wrong-password toast, restores the tip text and clears all boxes.
        // A match goes through the overridable launchUnlockedIntent, so the move-task subclass
        // brings its task forward instead.
        String enteredPassword = activity.currentPassword;
        Cursor cursor = activity.getContentResolver().query(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                new String[] { PrivaryProtectConst.PrivacyConfigTableColumns.PWD },
                PrivaryProtectConst.PrivacyConfigTableColumns.APP_NAME + "= ?",
                new String[] { PrivaryProtectConst.PrivacyConfigTableColumns.APP_NAME_VALUE_APP_PROTECT }, null);
        boolean matched = false;
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                String storedPassword = cursor.getString(
                        cursor.getColumnIndex(PrivaryProtectConst.PrivacyConfigTableColumns.PWD));
                cursor.close();
                // Because equals is called on the entered text, a null stored password simply
                // fails the match.
                matched = enteredPassword.equals(storedPassword);
            }
        }
        if (matched) {
            activity.launchUnlockedIntent();
        } else {
            Toast.makeText(activity, R.string.oppo_password_controller_password_wrong, Toast.LENGTH_SHORT).show();
            activity.tipView.setText(R.string.oppo_password_controller_tips);
            activity.clearInputs();
        }
    }

    /**
     * Clears the bound flag and returns false, whatever the argument.
     */
    static boolean resetServiceBound(AppUnlockPasswordActivity activity, boolean bound) {
        activity.serviceBound = false;
        return false;
    }

    /**
     * Joins the four boxes in order, so 1, 2, 3, 4 gives "1234". Empty boxes contribute nothing,
     * so a partial entry is shorter than four characters.
     */
    static String getEnteredPassword(AppUnlockPasswordActivity activity) {
        return activity.passwordBox1.getText().toString() + activity.passwordBox2.getText().toString()
                + activity.passwordBox3.getText().toString() + activity.passwordBox4.getText().toString();
    }

    /**
     * The service's checks are disabled before the forwarded intent starts. Without EXTRA_INTENT,
     * the activity only finishes, and it finishes in every case.
     */
    protected void launchUnlockedIntent() {
        if (protectService != null) {
            protectService.disableAccessChecks();
        }
        Intent forwardIntent = getIntent().getParcelableExtra("android.intent.extra.INTENT");
        if (forwardIntent != null) {
            forwardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            forwardIntent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
            startActivity(forwardIntent);
            overridePendingTransition(R.anim.wallpaper_close_enter, R.anim.wallpaper_close_exit);
        }
        finish();
    }

    /**
     * Focus returns to the first box right after that box is emptied. Removing the pending
     * runnables afterwards stops one posted by earlier typing from running after the reset.
     */
    final void clearInputs() {
        passwordBox1.getText().clear();
        passwordBox1.requestFocus();
        passwordBox2.getText().clear();
        passwordBox3.getText().clear();
        passwordBox4.getText().clear();

        delayHandler.removeCallbacks(fourthBoxRunnable);
        delayHandler.removeCallbacks(firstBoxRunnable);
        delayHandler.removeCallbacks(secondBoxRunnable);
        delayHandler.removeCallbacks(thirdBoxRunnable);
    }

    static void clearFocusedBox(AppUnlockPasswordActivity activity) {
        if (activity.focusedBox != null) {
            activity.focusedBox.getText().clear();
        }
    }

    // Moves the focus to the input box before the focused one
    static void focusPreviousBox(AppUnlockPasswordActivity activity) {
        // From the first box, or any other focused view, focus goes to the container view rather
        // than wrapping around to the last box.
        if (activity.focusedBox != null) {
            if (activity.focusedBox == activity.passwordBox2) {
                activity.passwordBox1.requestFocus();
            } else if (activity.focusedBox == activity.passwordBox3) {
                activity.passwordBox2.requestFocus();
            } else if (activity.focusedBox == activity.passwordBox4) {
                activity.passwordBox3.requestFocus();
            } else {
                activity.passwordContainer.requestFocus();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String textStr = null;
        if (focusedBox != null) {
            textStr = focusedBox.getText().toString();
            if (textStr != null && textStr.length() == 1 && focusedBox != null) {
                if ((focusedBox == passwordBox1) && passwordBox1.hasFocus()) {
                  delayHandler.postDelayed(firstBoxRunnable, 50);
                } else if ((focusedBox == passwordBox2) && passwordBox2.hasFocus()) {
                  delayHandler.postDelayed(secondBoxRunnable, 50);
                } else if ((focusedBox == passwordBox3) && passwordBox3.hasFocus()) {
                  delayHandler.postDelayed(thirdBoxRunnable, 50);
                } else if ((focusedBox == passwordBox4) && passwordBox4.hasFocus()) {
                  delayHandler.postDelayed(fourthBoxRunnable, 50);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Resets the service state before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        resetProtectService();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ALT_FOCUSABLE_IM keeps the system soft keyboard from interacting with the boxes. Input
        // comes from the on-screen keyboard view instead.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // requestFeature must run before setContentView, or it throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.passwordcontroller);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.show();
        }
        emergencyCall = getIntent().getBooleanExtra("mIsEmergencyCall", false);
        Intent intent = getIntent().getParcelableExtra("android.intent.extra.INTENT");
        // A still-image camera launch over the lock screen dismisses the keyguard so that this
        // screen can be seen. Other intents leave the keyguard alone.
        if (intent != null && "android.media.action.STILL_IMAGE_CAMERA".equals(intent.getAction())) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
        optionMenuBar = ((OppoOptionMenuBar) findViewById(R.id.option_menubar));

        // The dial pad menu appears only when the service flagged the forwarded intent as the
        // dialer.
        if (emergencyCall) {
            optionMenuBar.setMenuItems(R.menu.dial_pad_menu);
        } else {
            optionMenuBar.setMenuItems(R.menu.dial_pad_hide_menu);
        }
        optionMenuBar.setOnOptionsItemSelectedListener(new AppUnlockOptionsListener(this));
        optionMenuBar.invalidateOptionMenuBar();
        // Haptics follow the feedback_state flag stored by AppProtectReceiver and default to off.
        SharedPreferences preferences = getSharedPreferences("privacy_protect_feedback", MODE_PRIVATE);
        hapticsEnabled = preferences.getBoolean("feedback_state", false);
        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("com.oppo.ACTION_VISITOR_MODE_ON");
        intentFilter.addAction("oppo.action.check_app_protected");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(phoneStateReceiver, intentFilter);
        keyboardView = ((OppoPasswordEntryKeyboardView) findViewById(R.id.keyboard));
        tipView = (TextView) findViewById(R.id.tip);
        passwordBox1 = (EditText) findViewById(R.id.passwordinput1);
        passwordBox1.addTextChangedListener(this);
        passwordBox1.setOnFocusChangeListener(this);
        passwordBox1.requestFocus();
        passwordBox2 = (EditText) findViewById(R.id.passwordinput2);
        passwordBox2.addTextChangedListener(this);
        passwordBox2.setOnFocusChangeListener(this);
        passwordBox3 = (EditText) findViewById(R.id.passwordinput3);
        passwordBox3.addTextChangedListener(this);
        passwordBox3.setOnFocusChangeListener(this);
        passwordBox4 = (EditText) findViewById(R.id.passwordinput4);
        passwordBox4.addTextChangedListener(this);
        passwordBox4.setOnFocusChangeListener(this);
        // Starts as the first box, so the typing helpers have a target before any focus change
        // arrives.
        focusedBox = passwordBox1;
        passwordContainer = findViewById(R.id.passwordinput);
        OppoPasswordEntryKeyboardHelper passwordKeyboardHelper = new PasswordKeyboardHelper(this, this, keyboardView, passwordBox1);
        passwordKeyboardHelper.setEnableHaptics(hapticsEnabled);
        passwordKeyboardHelper.setKeyboardMode(1);
        // startService keeps the service running after this activity unbinds. The bound flag
        // prevents binding twice and is what onDestroy checks before unbinding.
        Intent bindIntent = new Intent("android.intent.action.APP_PROTECT_SERVICE");
        startService(bindIntent);
        if (!serviceBound) {
            serviceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view != null && hasFocus) {
            // The cast assumes that only the four boxes use this listener. The selection moves the
            // cursor to the end of the text; for example, text "5" puts it at 1.
            focusedBox = (EditText) view;
            focusedBox.setSelection(focusedBox.getText().toString().length(), focusedBox.getText().toString().length());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, the keyboard view redraws all of its keys and takes focus.
        keyboardView.handleBack();
        keyboardView.invalidateAllKeys();
        keyboardView.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the screen, for example by pressing Home, resets the service state and finishes,
        // so an unfinished unlock is not kept in the background.
        resetProtectService();
        finish();
    }
}
