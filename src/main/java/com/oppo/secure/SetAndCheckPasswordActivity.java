/*
 * Runs a four-digit PIN screen that sets, changes or checks a password, chosen by the launch
 * action and stored through a content resolver. Digits arrive in four one-character fields from an
 * on-screen keyboard; each filled field posts a 50 ms task that advances focus, and
 * handlePasswordEntered works through a step state machine using the joined digits. A new password
 * must be typed twice, a change first verifies the old one, and a check just compares; the result
 * code tells the caller whether it succeeded.
 */
package com.oppo.secure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safeconstants.privacy.PrivaryProtectConst;
import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoPasswordEntryKeyboardHelper;
import com.oppo.widget.OppoPasswordEntryKeyboardView;

public class SetAndCheckPasswordActivity extends Activity
 implements TextWatcher, View.OnFocusChangeListener{
    /**
     * 0 selects the app_protect config row; any other value, including the -1 default, selects
     * private_zone.
     */
    int who = -1;
    private boolean feedbackEnabled = false;
    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);  
    private KeyboardView keyboardView;

    // Step:
    // 10, 11  --  Set a new password and confirm it
    // 20      --  Check the old password before a change
    // 21, 22  --  Enter a changed password and confirm it
    // 30      --  Check Password
    int step = -1;

    ContentResolver resolver;
    /**
     * Set only in handlePasswordEntered; checkPassword reads it, so it must run after that
     * assignment.
     */
    String configName;
    ContentValues values;
    
    /**
     * All field and check tasks are posted here with a 50 ms delay, which lets clearInputs cancel
     * any still pending.
     */
    Handler delayHandler = new Handler();
    
    Runnable fourthFieldTask = new PasswordCheckTask(this);
    
    Runnable firstFieldTask = new FirstFieldFocusTask(this);
    
    Runnable secondFieldTask = new SecondFieldFocusTask(this);
    
    Runnable thirdFieldTask = new ThirdFieldFocusTask(this);
    
    TextView tipView;  
    EditText focusedInput;
    EditText passwordInput1;
    EditText passwordInput2;
    EditText passwordInput3;
    EditText passwordInput4;
    
    /**
     * The first entry of a new password, held between steps 10 and 11.
     */
    String pendingPassword;
    
    /**
     * The first entry of a changed password, held between steps 21 and 22.
     */
    String pendingNewPassword;
    
    View passwordContainer;
    
    Handler messageHandler = new SetPasswordHandler(this);
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this window out of the system input method, so digits come only from the on-screen
        // keyboard view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.check_password_layout);  
        
        resolver = this.getContentResolver();
        values = new ContentValues();
        // 注册相关的广播
        IntentFilter filter = new IntentFilter();  
        filter.addAction("android.intent.action.PHONE_STATE");
        // Paired with the unregister in onDestroy.
        registerReceiver(phoneStateReceiver, filter);
        
        
        keyboardView = (OppoPasswordEntryKeyboardView)findViewById(R.id.keyboard);
        tipView = (TextView)findViewById(R.id.tip);

        OppoOptionMenuBar mMenuBar = (OppoOptionMenuBar) findViewById(R.id.option_menu_bar);
        mMenuBar.setMenuItems(R.menu.choose_lockpattern_menu);
        mMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
        mMenuBar.setMenuItemTitle(R.id.footerRightButton_1, this.getText(R.string.oppo_password_controller_text_cancel));
        mMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, false);
        mMenuBar.setOnOptionsItemSelectedListener(new PasswordOptionsListener(this));
        mMenuBar.invalidateOptionMenuBar();
        
        //初始化四个控件
        passwordInput1 = (EditText)findViewById(R.id.passwordinput1);
        passwordInput1.addTextChangedListener(this);
        passwordInput1.setOnFocusChangeListener(this);
        passwordInput1.requestFocus();
        
        passwordInput2 = (EditText)findViewById(R.id.passwordinput2);
        passwordInput2.addTextChangedListener(this);
        passwordInput2.setOnFocusChangeListener(this);
        
        passwordInput3 = (EditText)findViewById(R.id.passwordinput3);
        passwordInput3.addTextChangedListener(this);
        passwordInput3.setOnFocusChangeListener(this);
        
        passwordInput4 = (EditText)findViewById(R.id.passwordinput4);
        passwordInput4.addTextChangedListener(this);
        passwordInput4.setOnFocusChangeListener(this);
        
        
        focusedInput = passwordInput1;
        
        
        passwordContainer = findViewById(R.id.passwordinput);
        
        Intent tmpIntent = getIntent();
        who = tmpIntent.getIntExtra("Who", -1);
        
        // Get Feedback status
        feedbackEnabled = tmpIntent.getBooleanExtra("Feedback", false);
        
        // save this feedback information
        SharedPreferences preferences = this.getSharedPreferences("privacy_protect_feedback", MODE_PRIVATE);
        // commit writes synchronously, so the saved flag is on disk before the screen is set up
        // further.
        preferences.edit().putBoolean("feedback_state", feedbackEnabled).commit();
        
        
        String tmpAction = tmpIntent.getAction();
        
        // An action matching none of these leaves step at -1, and handlePasswordEntered then
        // ignores every entry.
        if (tmpAction.equals("oppo.intent.action.NEW_APP_PROTECT_PASSWORD") || tmpAction.equals("oppo.intent.action.NEW_PRIVATE_ZONE_PASSWORD")) {
            // set a new password
            step = 10;
            tipView.setText(R.string.oppo_password_controller_tips);
        } else if (tmpAction.equals("oppo.intent.action.MODIFY_APP_PROTECT_PASSWORD") || tmpAction.equals("oppo.intent.action.MODIFY_PRIVATE_ZONE_PASSWORD")) {
            // change the password
            step = 20;
            tipView.setText(R.string.oppo_password_controller_input_old_password);
        } else if (tmpAction.equals("oppo.intent.action.CHECK_APP_PROTECT_PASSWORD") || tmpAction.equals("oppo.intent.action.CHECK_PRIVATE_ZONE_PASSWORD")) {
            // check the password
            step = 30;
            tipView.setText(R.string.oppo_password_controller_input_password);
        }
        
        
        // 注册Keyboard View 到这个Helper中,另外设置是否存在振动反馈的情况
        OppoPasswordEntryKeyboardHelper helper = new SetPasswordKeyboardHelper(this, this, keyboardView, passwordInput1);
        helper.setEnableHaptics(feedbackEnabled);
        helper.setKeyboardMode(1);
    }  
    
    protected void onDestroy() {
         unregisterReceiver(phoneStateReceiver); 
         super.onDestroy();
    }
      
    /**
     * Returns the screen to an empty first field, as used after each accepted entry or error.
     */
    void clearInputs(){
        passwordInput1.getText().clear();
        passwordInput1.requestFocus();
        
        passwordInput2.getText().clear();
        
        passwordInput3.getText().clear();
        
        passwordInput4.getText().clear();
        
        // Removing the tasks last also drops any that the clears above may post through
        // afterTextChanged while another field still holds its digit.
        delayHandler.removeCallbacks(fourthFieldTask);
        delayHandler.removeCallbacks(firstFieldTask);
        delayHandler.removeCallbacks(secondFieldTask);
        delayHandler.removeCallbacks(thirdFieldTask);
        
    }
    
    
    public void onSaveInstanceState(Bundle tmpState) {
        super.onSaveInstanceState(tmpState);
    }
    
    @Override  
    protected void onPause() {  
         super.onPause();  
    } 
    
    @Override  
    public void onResume() {  
        super.onResume();
        // handleBack closes any keyboard popup left open, and the keys are redrawn before the
        // keyboard takes focus.
        keyboardView.handleBack();
        keyboardView.invalidateAllKeys();
        keyboardView.requestFocus();
    }
    
    // Text change Listener
    @Override
    public void afterTextChanged(Editable s) {
        if (focusedInput == null) {
            return;
        }
        
        String tmpTextString = focusedInput.getText().toString();
        // Only a field holding exactly one character advances, so clearing a field posts nothing.
        if (tmpTextString == null || tmpTextString.length() != 1) {
            return;
        }
        
        // The hasFocus check makes sure only the field that really has focus posts its task.
        if (focusedInput == passwordInput1 && passwordInput1.hasFocus()) {
            delayHandler.postDelayed(firstFieldTask, 50L);
        } else if (focusedInput == passwordInput2 && passwordInput2.hasFocus()) {
            delayHandler.postDelayed(secondFieldTask, 50L);
        } else if (focusedInput == passwordInput3 && passwordInput3.hasFocus()) {
            delayHandler.postDelayed(thirdFieldTask, 50L);
        } else if (focusedInput == passwordInput4 && passwordInput4.hasFocus()) {
            delayHandler.postDelayed(fourthFieldTask, 50L);
        }
    }
    
    

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }
    
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    // Handles a complete four-digit entry for the given step
    static void handlePasswordEntered(SetAndCheckPasswordActivity activity, int currentStep) {
        // The four fields are joined; for fields 1, 2, empty and 4 the result is "124", shorter
        // than 4, so nothing happens until every field is filled.
        String password = activity.getEnteredPassword();
        if (password.length() != 4) {
            return;
        }
        // configName must be set before checkPassword runs in steps 20 and 30.
        activity.configName = activity.who == 0 ? "app_protect" : "private_zone";
        switch (currentStep) {
        case 10:
            activity.pendingPassword = password;
            activity.tipView.setText(R.string.oppo_password_controller_new_password_confirm);
            activity.clearInputs();
            activity.step = 11;
            break;
        case 11:
            if (activity.pendingPassword.equals(password)) {
                activity.values.clear();
                activity.values.put("password", password);
                activity.values.put("status", 1);
                // If no row matched, the password was not stored, so the caller gets
                // RESULT_CANCELED.
                if (activity.resolver.update(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, activity.values,
                        "app_name = ?", new String[] { activity.configName }) <= 0) {
                    activity.setResult(RESULT_CANCELED);
                    activity.finish();
                    break;
                }
                activity.setResult(RESULT_OK);
                // After the password is stored, the private_password_mode row also gets status 1;
                // the row count of this update is not checked.
                ContentValues modeValues = new ContentValues();
                modeValues.put("status", 1);
                activity.resolver.update(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, modeValues,
                        "app_name = ?", new String[] { "private_password_mode" });
                activity.finish();
                break;
            }
            // A mismatch discards the first entry and restarts at step 10.
            Toast.makeText(activity, R.string.oppo_password_controller_password_confirm_error, Toast.LENGTH_SHORT).show();
            activity.tipView.setText(R.string.oppo_password_controller_tips);
            activity.clearInputs();
            activity.step = 10;
            break;
        case 20:
            // A wrong old password clears the fields and stays at step 20, so the user may retry.
            if (activity.checkPassword(password)) {
                activity.clearInputs();
                activity.tipView.setText(R.string.oppo_password_controller_input_new_password);
                activity.step = 21;
                break;
            }
            activity.clearInputs();
            Toast.makeText(activity, R.string.oppo_password_controller_password_wrong, Toast.LENGTH_SHORT).show();
            break;
        case 21:
            activity.pendingNewPassword = password;
            activity.clearInputs();
            activity.tipView.setText(R.string.oppo_password_controller_new_password_confirm);
            activity.step = 22;
            break;
        case 22:
            // A change stores only the new password and leaves status as it was.
            if (activity.pendingNewPassword.equals(password)) {
                activity.values.clear();
                activity.values.put("password", password);
                if (activity.resolver.update(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, activity.values,
                        "app_name = ?", new String[] { activity.configName }) <= 0) {
                    activity.setResult(RESULT_CANCELED);
                    activity.finish();
                    break;
                }
                activity.setResult(RESULT_OK);
                activity.finish();
                break;
            }
            // A mismatch returns to step 21 to enter the new password again.
            Toast.makeText(activity, R.string.oppo_password_controller_password_confirm_error, Toast.LENGTH_SHORT).show();
            activity.clearInputs();
            activity.tipView.setText(R.string.oppo_password_controller_input_new_password);
            activity.step = 21;
            break;
        case 30:
            // A wrong entry keeps step 30 and clears the fields for another try.
            if (activity.checkPassword(password)) {
                activity.setResult(RESULT_OK);
                activity.finish();
                break;
            }
            Toast.makeText(activity, R.string.oppo_password_controller_password_wrong, Toast.LENGTH_SHORT).show();
            activity.clearInputs();
            break;
        default:
            break;
        }
    }

    // Returns null for a valid password, otherwise the error message
    static String validatePassword(SetAndCheckPasswordActivity activity, String password) {
        // Returns null for any password of at least four characters, so "12345" passes and "123"
        // gets the too-short message formatted with 4.
        return password != null && password.length() >= 4 ? null
                : activity.getString(R.string.lockpassword_password_too_short, 4);
    }

    static void postFocusTask(SetAndCheckPasswordActivity activity, int index) {
        if (activity.focusedInput == null) {
            return;
        }
        // Indexes 1 to 3 post the matching field's task; any other index posts the fourth-field
        // task.
        if (index == 3) {
            activity.delayHandler.postDelayed(activity.thirdFieldTask, 50L);
        } else if (index == 2) {
            activity.delayHandler.postDelayed(activity.secondFieldTask, 50L);
        } else if (index == 1) {
            activity.delayHandler.postDelayed(activity.firstFieldTask, 50L);
        } else {
            activity.delayHandler.postDelayed(activity.fourthFieldTask, 50L);
        }
    }

    static void clearFocusedInput(SetAndCheckPasswordActivity activity) {
        if (activity.focusedInput != null) {
            activity.focusedInput.getText().clear();
        }
    }

    // Moves the focus to the input before the focused one
    static void moveFocusBack(SetAndCheckPasswordActivity activity) {
        if (activity.focusedInput == null) {
            return;
        }
        // From the first field, or any other view, focus moves to the container instead.
        if (activity.focusedInput == activity.passwordInput2) {
            activity.passwordInput1.requestFocus();
        } else if (activity.focusedInput == activity.passwordInput3) {
            activity.passwordInput2.requestFocus();
        } else if (activity.focusedInput == activity.passwordInput4) {
            activity.passwordInput3.requestFocus();
        } else {
            activity.passwordContainer.requestFocus();
        }
    }

    // password finish
    final boolean checkPassword(String tmpPassword) {
        // Reads the stored password for configName; a null cursor or a missing row counts as a
        // failed check.
        Cursor cursor = getContentResolver().query(
                PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                new String[] { "password" },
                "app_name = ?",
                new String[] { configName }, null);
        if (cursor == null) {
            return false;
        } else if (cursor.moveToFirst()) {
            String password = cursor.getString(cursor.getColumnIndex("password"));
            cursor.close();
            // A null stored value never equals the entry, so the check fails; the cursor is closed
            // on every path that opened one.
            return tmpPassword.equals(password);
        } else {
            cursor.close();
            return false;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == null) {
            return;
        }
        
        if (hasFocus) {
            // Tracks the field that last gained focus and puts the caret after its text; for "5"
            // the selection becomes 1 to 1.
            focusedInput = (EditText)v;
            focusedInput.setSelection(focusedInput.getText().toString().length(), focusedInput.getText().toString().length());
        }
    }
    
    final String getEnteredPassword() {
        // Joins the fields in order, so fields "1", "2", "3", "4" give "1234".
        return passwordInput1.getText().toString() 
                + passwordInput2.getText().toString() 
                + passwordInput3.getText().toString() 
                + passwordInput4.getText().toString();
    }
}
