/*
 * Pattern screens that set, change or check the password of either app protection or the private
 * zone, picked by the Who extra. The start action picks the first stage. New-pattern actions start
 * at 10 (draw), then 11 (confirm and save). Modify actions start at 20 (old pattern), then 21
 * (new), then 22 (confirm and save). Check actions use 30, which finishes with RESULT_OK on a
 * match. onPatternDetected handles each drawing for a stage, onClick advances stages, and
 * checkPassword and savePattern use the privacy config row keyed by protectMode; the stage, who,
 * feedback and the recorded patterns survive recreation through the saved state.
 */
package com.oppo.secure;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.widget.LinearLayoutWithDefaultTouchRecepient;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockPatternView;
import com.google.android.collect.Lists;
import com.oppo.safeconstants.privacy.PrivaryProtectConst;
import com.oppo.widget.OppoOptionMenuBar;

import java.util.Collections;
import java.util.List;

public class SetAndCheckPatternActivity extends Activity implements View.OnClickListener {
    /**这些字段都与面向用户的信息相关联*/
    protected TextView headerText;
    protected LockPatternView lockPatternView;
    protected TextView footerText;

    /**
     * Each footer button is mirrored by an option menu bar item, footerLeftButton_1 or
     * footerRightButton_1, and the stage updates set both together.
     */
    TextView footerLeftButton;
    TextView footerRightButton;

    /**
     * Read from the Who extra. 0 selects the app_protect row; any other value, including the
     * default -1, selects private_zone.
     */
    int who = -1;
    /**
     * Read from the Feedback extra and committed to shared preferences. It is applied as haptic
     * feedback on the pattern view at the end of onCreate.
     */
    private boolean feedbackEnabled = false;

    /**存储设置密码的界面状态，便于屏幕旋转后能对该数据进行恢复。*/
    int uiStage = -1;
    /**
     * Serialized with LockPatternUtils for comparison, saving and saved state. It must be set
     * before onPatternDetected or savePattern runs, and it is restored only if it was non-null at
     * save time.
     */
    protected List<LockPatternView.Cell> chosenPattern = null;

    // 存储手势数据及当前保护模式。
    String protectMode;
    /**
     * The stage-21 drawing, which stage 22 compares against.
     */
    String newPattern;
    /**
     * The stage-10 drawing, which stage 11 compares against.
     */
    String firstPattern;

    // 通过contentResolver完成隐私配置表数据的读写。
    ContentResolver contentResolver;
    /**
     * Reused for every password update, so it is cleared before each put and no stale column is
     * written.
     */
    private ContentValues contentValues;

    /** 功能菜单条 */
    OppoOptionMenuBar optionMenuBar;

    /*
     * 监听电话状态的改变。
     */
    private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);

    /** 手势操作期间的监听 */
    private LockPatternView.OnPatternListener patternListener = new PatternSetupListener(this);
    Runnable clearPatternRunnable = new PatternClearTask(this);

    /**
     * Removing any pending run before posting keeps only one clear scheduled. Repeated wrong
     * drawings therefore restart the two-second delay instead of stacking.
     */
    final void clearPatternDelayed() {
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 2000l);
    }

    private final List<LockPatternView.Cell> LEFT_BAD_PATTERN =
        Collections.unmodifiableList(Lists.newArrayList(
            LockPatternView.Cell.of(0, 0),
            LockPatternView.Cell.of(0, 1),
            LockPatternView.Cell.of(1, 1),
            LockPatternView.Cell.of(2, 1)
        ));

    /**
     * Sets the header, footer buttons and matching menu items for a stage. Stages 10, 11, 21 and
     * 22 disable the left button until a drawing is accepted, keep the right one enabled, and
     * clear the view for new input. Stage 20 hides the footer items, and stage 30 only sets the
     * header and enables input. Any other value changes nothing.
     */
    private void updateStageUi(int uiStage) {

        switch (uiStage) {

        case 10:
            headerText.setText(R.string.oppo_pattern_controller_pattern_tips);
            footerLeftButton.setText(R.string.oppo_password_controller_text_next);
            footerRightButton.setText(R.string.oppo_password_controller_text_cancel);
            footerLeftButton.setEnabled(false);
            footerRightButton.setEnabled(true);

            optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
            optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            optionMenuBar.setMenuItemTitle(R.id.footerLeftButton_1,
                    getText(R.string.oppo_password_controller_text_next));
            optionMenuBar.setMenuItemTitle(R.id.footerRightButton_1,
                    getText(R.string.oppo_password_controller_text_cancel));
            optionMenuBar.invalidateOptionMenuBar();

            // Clearing and re-enabling input drops the drawing left from the previous stage.
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            break;

        case 11:
            headerText.setText(R.string.oppo_pattern_controller_pattern_confirm);
            footerLeftButton.setText(R.string.oppo_password_controller_text_ok);
            footerRightButton.setText(R.string.oppo_password_controller_text_cancel);
            footerLeftButton.setEnabled(false);
            footerRightButton.setEnabled(true);

            optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
            optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            optionMenuBar.setMenuItemTitle(R.id.footerLeftButton_1,
                    getText(R.string.oppo_password_controller_text_ok));
            optionMenuBar.setMenuItemTitle(R.id.footerRightButton_1,
                    getText(R.string.oppo_password_controller_text_cancel));
            optionMenuBar.invalidateOptionMenuBar();

            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            break;

        case 20:
            headerText.setText(R.string.oppo_pattern_controller_input_old_pattern);
            footerLeftButton.setVisibility(View.GONE);
            footerRightButton.setVisibility(View.GONE);
            optionMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, false);
            optionMenuBar.setMenuItemVisible(R.id.footerRightButton_1, false);
            optionMenuBar.invalidateOptionMenuBar();
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            break;
        // Stage 21 is reached from stage 20 once the old pattern matches. The two menu items
        // hidden at stage 20 are made visible again.
        case 21:
            headerText.setText(R.string.oppo_pattern_controller_input_new_pattern);
            footerLeftButton.setText(R.string.oppo_password_controller_text_next);
            footerRightButton.setText(R.string.oppo_password_controller_text_cancel);
            footerLeftButton.setEnabled(false);
            footerRightButton.setEnabled(true);

            optionMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, true);
            optionMenuBar.setMenuItemVisible(R.id.footerRightButton_1, true);
            optionMenuBar.setMenuItemTitle(R.id.footerLeftButton_1,
                    getText(R.string.oppo_password_controller_text_next));
            optionMenuBar.setMenuItemTitle(R.id.footerRightButton_1,
                    getText(R.string.oppo_password_controller_text_cancel));
            optionMenuBar.invalidateOptionMenuBar();
            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            break;
        case 22:

            headerText.setText(R.string.oppo_pattern_controller_pattern_confirm);
            footerLeftButton.setText(R.string.oppo_password_controller_text_ok);
            footerRightButton.setText(R.string.oppo_password_controller_text_cancel);
            footerLeftButton.setEnabled(false);
            footerRightButton.setEnabled(true);

            optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
            optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            optionMenuBar.setMenuItemTitle(R.id.footerLeftButton_1,
                    getText(R.string.oppo_password_controller_text_ok));
            optionMenuBar.setMenuItemTitle(R.id.footerRightButton_1,
                    getText(R.string.oppo_password_controller_text_cancel));
            optionMenuBar.invalidateOptionMenuBar();

            lockPatternView.clearPattern();
            lockPatternView.enableInput();
            break;

        // Unlike the other stages, this one does not clear the current drawing.
        case 30:
            headerText.setText(R.string.oppo_pattern_controller_input_pattern);
            lockPatternView.enableInput();
            break;
        }
    }

    /**
     * 用户画完手势后，根据当前界面状态记录、确认或校验该手势。
     */
    static void onPatternDetected(SetAndCheckPatternActivity activity, int stage) {
        // The drawing is turned into its byte-array form and then into a String. That String is
        // what is compared with and stored in the password column.
        String patternString = new String(LockPatternUtils.patternToByteArray(activity.chosenPattern));
        // protectMode is chosen here on every drawing. checkPassword and savePattern depend on it,
        // so a drawing must be handled before either runs. Example: who -1 gives private_zone.
        activity.protectMode = activity.who == 0 ? "app_protect" : "private_zone";
        // Cancel stays available whatever the outcome below.
        activity.footerRightButton.setEnabled(true);
        activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);

        switch (stage) {

        // The first drawing is recorded without any check, and input is locked until Next moves to
        // stage 11 or the user cancels.
        case 10:
            activity.firstPattern = patternString;
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_recorded);
            activity.footerLeftButton.setEnabled(true);
            activity.footerRightButton.setEnabled(true);
            activity.optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
            activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            activity.optionMenuBar.invalidateOptionMenuBar();
            activity.lockPatternView.disableInput();
            break;

        case 11:
            // A match enables OK and locks input. A mismatch shows the wrong display mode and
            // schedules clearing, and OK stays disabled as stage 11 set it up.
            if (activity.firstPattern.equals(patternString)) {
                activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_right);
                activity.footerLeftButton.setEnabled(true);
                activity.footerRightButton.setEnabled(true);
                activity.optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
                activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                activity.optionMenuBar.invalidateOptionMenuBar();
                activity.lockPatternView.disableInput();
                break;
            }
            // The wrong mode stays on screen for two seconds before clearPatternRunnable is run.
            activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.clearPatternDelayed();
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
            activity.footerRightButton.setEnabled(true);
            activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            activity.optionMenuBar.invalidateOptionMenuBar();
            break;

        case 20:
            // A correct old pattern moves straight to stage 21 without pressing Next; a wrong one
            // stays at stage 20 with the wrong display.
            if (activity.checkPassword(patternString)) {
                activity.uiStage = 21;
                activity.updateStageUi(21);
                break;
            }
            activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.clearPatternDelayed();
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
            break;

        case 21:
            activity.newPattern = patternString;
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_recorded);
            activity.footerLeftButton.setEnabled(true);
            activity.footerRightButton.setEnabled(true);
            activity.optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
            activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            activity.optionMenuBar.invalidateOptionMenuBar();
            activity.lockPatternView.disableInput();
            break;

        case 22:
            // Same as stage 11, but the drawing is compared against newPattern from stage 21.
            if (activity.newPattern.equals(patternString)) {
                activity.footerLeftButton.setEnabled(true);
                activity.footerRightButton.setEnabled(true);
                activity.optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, true);
                activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                activity.optionMenuBar.invalidateOptionMenuBar();
                activity.lockPatternView.disableInput();
                activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_right);
                break;
            }
            activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.clearPatternDelayed();
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
            activity.footerRightButton.setEnabled(true);
            activity.optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
            activity.optionMenuBar.invalidateOptionMenuBar();
            break;

        case 30:
            // In check mode, a match finishes the activity with RESULT_OK. A mismatch keeps the
            // screen open for another attempt.
            if (activity.checkPassword(patternString)) {
                activity.setResult(RESULT_OK);
                activity.finish();
                break;
            }
            activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            activity.clearPatternDelayed();
            activity.headerText.setText(R.string.oppo_pattern_controller_pattern_confirm_wrong);
            break;
        }
    }

    /**
     * 将手势与配置表中当前保护模式的密码进行比较。
     */
    private boolean checkPassword(String pattern) {

        // Only the password column is read, from the row whose app_name equals protectMode.
        boolean res = false;
        Cursor cursor = getContentResolver().query(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI,
                new String[] {
                    "password"
                },
                "app_name = ?",
                new String[] {
                    protectMode
                },
                null);

        // A null cursor or no matching row counts as a mismatch.
        if (cursor == null) {
            return res;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return res;
        }

        // Only the first row is read, and the comparison is exact, so a null stored password never
        // matches.
        String password = cursor.getString(cursor.getColumnIndex("password"));
        cursor.close();

        if (pattern.equals(password)) {
            res = true;
        }
        return res;
    }

    /**
     * Serializes chosenPattern the same way onPatternDetected does and writes it to the
     * protectMode row. OK is enabled only after that drawing equalled the recorded one, so the
     * saved value is the confirmed pattern. If no row is updated, the activity finishes with
     * RESULT_CANCELED.
     */
    private void savePattern() {
        String patternString = new String(LockPatternUtils.patternToByteArray(chosenPattern));
        contentValues.clear();
        contentValues.put("password", patternString);

        int count = contentResolver.update(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, contentValues,
                "app_name = ?",
                new String[] {
                    protectMode
                });

        if (count <= 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Only the set-new flow (stage 11) does this; the modify flow at stage 22 leaves that
            // row as it was.
            if (uiStage == 11) {
                // 更新private_password_mode一行的状态。
                ContentValues values = new ContentValues();
                values.put("status", 2);
                contentResolver.update(PrivaryProtectConst.PrivacyConfigTableColumns.CONTENT_URI, values,
                        "app_name = ?",
                        new String[] {
                            "private_password_mode"
                        });
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The left button moves from 10 to 11, 20 to 21 and 21 to 22, and saves at 11 and 22; at 30 it
     * does nothing. The right button always finishes with RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        if (v == footerLeftButton) {
            if (uiStage == 10) {
                uiStage = 11;
                updateStageUi(uiStage);
            } else if (uiStage == 11) {
                savePattern();
            } else if (uiStage == 20) {
                uiStage = 21;
                updateStageUi(21);
            } else if (uiStage == 21) {
                uiStage = 22;
                updateStageUi(22);
            } else if (uiStage == 22) {
                savePattern();
            } else if(uiStage == 30){

            }
        } else if (v == footerRightButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The views and the menu bar are looked up before any stage setup touches them, because both
     * branches below write to them.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.check_pattern_layout);
        contentResolver = getContentResolver();
        contentValues = new ContentValues();

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The phone-state receiver stays registered for the whole life of the activity, and
        // onDestroy unregisters it.
        registerReceiver(phoneStateReceiver, filter);

        // Home is shown as up, and onOptionsItemSelected turns a press on it into a back key
        // press.
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        }

        headerText = (TextView) findViewById(R.id.headerText);
        footerText = (TextView) findViewById(R.id.footerText);

        footerLeftButton = (TextView) findViewById(R.id.footerLeftButton);
        footerRightButton = (TextView) findViewById(R.id.footerRightButton);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);

        footerLeftButton.setOnClickListener(this);
        footerRightButton.setOnClickListener(this);

        optionMenuBar = (OppoOptionMenuBar) findViewById(R.id.option_menubar);
        optionMenuBar.setMenuItems(R.menu.choose_lockpattern_menu);
        optionMenuBar.setOnOptionsItemSelectedListener(new PatternOptionsListener(this));

        // 顶层布局上的触摸事件交给手势组件处理。
        View topLayout = findViewById(R.id.topLayout);
        ((LinearLayoutWithDefaultTouchRecepient) topLayout).setDefaultTouchRecepient(lockPatternView);
        lockPatternView.enableInput();
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        lockPatternView.setOnPatternListener(patternListener);

        // A fresh start reads the extras and picks the stage from the action. A recreation instead
        // restores the fields written by onSaveInstanceState.
        if (icicle == null) {
            final Intent intent = this.getIntent();
            who = intent.getIntExtra("Who", -1);

            feedbackEnabled = intent.getBooleanExtra("Feedback", false);
            getSharedPreferences("privacy_protect_feedback", MODE_PRIVATE).edit().putBoolean("feedback_state", feedbackEnabled).commit();

            // getAction is dereferenced directly, so the activity must be started with an action.
            // An action matching none of the three pairs leaves uiStage at -1, which neither
            // updateStageUi nor onClick handles.
            String action = intent.getAction();

            if (action.equals("oppo.intent.action.NEW_APP_PROTECT_PATTERN") ||
                    action.equals("oppo.intent.action.NEW_PRIVATE_ZONE_PASSWORD")) {
                // Matches updateStageUi(10), except that the view is not cleared; input was
                // already enabled above, and the menu bar is invalidated after the branches.
                uiStage = 10;

                headerText.setText(R.string.oppo_pattern_controller_pattern_tips);
                footerLeftButton.setText(R.string.oppo_password_controller_text_next);
                footerRightButton.setText(R.string.oppo_password_controller_text_cancel);
                footerLeftButton.setEnabled(false);
                footerRightButton.setEnabled(true);

                optionMenuBar.setMenuItemEnabled(R.id.footerLeftButton_1, false);
                optionMenuBar.setMenuItemEnabled(R.id.footerRightButton_1, true);
                optionMenuBar.setMenuItemTitle(R.id.footerLeftButton_1,
                        getText(R.string.oppo_password_controller_text_next));
                optionMenuBar.setMenuItemTitle(R.id.footerRightButton_1,
                        getText(R.string.oppo_password_controller_text_cancel));
            } else if (action.equals("oppo.intent.action.MODIFY_APP_PROTECT_PATTERN") ||
                    action.equals("oppo.intent.action.MODIFY_PRIVATE_ZONE_PASSWORD")) {
                uiStage = 20;

                headerText.setText(R.string.oppo_pattern_controller_input_old_pattern);
                footerLeftButton.setVisibility(View.GONE);
                footerRightButton.setVisibility(View.GONE);

                optionMenuBar.setMenuItemVisible(R.id.footerLeftButton_1, false);
                optionMenuBar.setMenuItemVisible(R.id.footerRightButton_1, false);

            } else if (action.equals("oppo.intent.action.CHECK_APP_PROTECT_PATTERN") ||
                action.equals("oppo.intent.action.CHECK_PRIVATE_ZONE_PASSWORD")) {
                uiStage = 30;
                headerText.setText(R.string.oppo_pattern_controller_input_pattern);
                footerLeftButton.setVisibility(View.GONE);
                footerRightButton.setVisibility(View.GONE);
                // Check mode hides every menu item at once, rather than only the two footer items.
                optionMenuBar.setMenuItemsVisible(false);
            }
            optionMenuBar.invalidateOptionMenuBar();
        } else {
            // The saved string is turned back into cells with byteArrayToPattern, and a missing
            // key leaves chosenPattern null.
            final String patternString = icicle.getString("chosenPattern");
            if (patternString != null) {
                chosenPattern = LockPatternUtils.byteArrayToPattern(patternString.getBytes());
            }
            uiStage = icicle.getInt("uiStage");
            // who falls back to -1 when absent, while uiStage falls back to getInt's default of 0,
            // a stage no handler acts on.
            who = icicle.getInt("who", -1);
            feedbackEnabled = icicle.getBoolean("feedback");
            firstPattern = icicle.getString("firstPattern");
            newPattern = icicle.getString("newPattern");
        }

        // Applied after both branches, so a restored feedback value also takes effect.
        lockPatternView.setHapticFeedbackEnabled(feedbackEnabled);
        // Android 15 fades a detected pattern back to Correct; keep the mode the listener sets.
        lockPatternView.setFadePattern(false);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Dispatching a down then an up event makes home behave like a full back key press,
            // and the item counts as handled.
            case android.R.id.home:
                // 模拟一次返回键的按下与抬起。
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

                dispatchKeyEvent(down);
                dispatchKeyEvent(up);
                break;

            default:
                // Other items go to the default handling, and its result is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes exactly the keys onCreate reads back. protectMode is not saved; the next drawing
        // sets it again.
        outState.putInt("uiStage", uiStage);
        outState.putInt("who", who);
        outState.putBoolean("feedback", feedbackEnabled);
        outState.putString("firstPattern", firstPattern);
        outState.putString("newPattern", newPattern);
        if (chosenPattern != null) {
            outState.putString("chosenPattern", new String(LockPatternUtils.patternToByteArray(chosenPattern)));
        }
    }

}
