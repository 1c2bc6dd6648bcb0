/*
 * Lets the user turn on, turn off or change a four-digit local PIN, entered on an on-screen
 * keypad. The "psdSwitch" intent extra ("on", "off" or "modify") sets the starting mode in type.
 * Key presses fill four PasswordTextView fields from left to right. A change in the fourth field
 * triggers a state machine that joins the four digits, checks them against AppSettings and moves
 * between modes. onDestroy writes resultCode into the stored DeviceSettings, clears the session
 * and finishes, so each exit path persists the PIN state.
 */
package com.valbevan.vssmobile.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.common.PasswordTextView;
import com.valbevan.vssmobile.database.SettingDbManager;
import com.valbevan.vssmobile.model.DeviceSettings;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The four values are the modes held in type. The default of 0 matches none of them, so a
     * "psdSwitch" value other than the three handled leaves digit entry with no effect.
     */
    private final int stateSetNew = 1;
    private final int stateConfirm = 2;
    private final int stateVerifyOld = 3;
    private final int stateClose = 4;
    private String switchAction;
    private int type;
    /**
     * The digit from the last key press; -1 means nothing is appended, which is how the delete key
     * avoids adding a digit.
     */
    private int number = -1;
    /**
     * The first entry of a new PIN, kept until the confirmation entry is compared with it.
     */
    private String firstPassword = "";
    private String inputPassword;
    private DeviceUINavigationBar navigationBar;
    private LinearLayout passwordLayout;
    private TextView number1View, number2View, number3View, number4View, number5View, number6View, number7View,
            number8View, number9View, number0View;
    private PasswordTextView passwordField1, passwordField2, passwordField3, passwordField4;
    private TextView infoText;
    /**
     * Starts as the stored state, so leaving through the back button writes that same value back
     * unchanged in onDestroy.
     */
    int resultCode;
    DeviceSettings passwordConfig = null;
    private ImageView deleteIcon;
    private AppSettings userSettings;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_password);
        userSettings = AppSettings.getInstance(this);
        switchAction = getIntent().getStringExtra("psdSwitch");
        passwordConfig = SettingDbManager.getSetting();
        resultCode = passwordConfig.getPasswordState();
        initViews();
        bindInputListener();
        // Picks the starting mode; "modify" begins by verifying the existing PIN before the same
        // set-and-confirm steps used by "on".
        if (switchAction.equals("on")) {
            showSetPasswordUi();
        } else if (switchAction.equals("off")) {
            showClosePasswordUi();
        } else if (switchAction.equals("modify")) {
            showModifyPasswordUi();
        }
    }

    private void showSetPasswordUi() {
        type = stateSetNew;
        navigationBar.getTv_title().setText(R.string.set_password);
        infoText.setText(R.string.please_input_pwd);
    }

    private void showClosePasswordUi() {
        type = stateClose;
        navigationBar.getTv_title().setText(R.string.close_password);
        infoText.setText(R.string.please_input_pwd);
    }

    private void showModifyPasswordUi() {
        type = stateVerifyOld;
        infoText.setText(R.string.please_input_old_pwd);
        navigationBar.getTv_title().setText(R.string.modify_password);
    }

    private void initViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation02_password);
        passwordLayout = (LinearLayout) findViewById(R.id.layout02_activity_password);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasswordActivity.this.finish();
            }
        });
        number0View = (TextView) findViewById(R.id.number_0);
        number1View = (TextView) findViewById(R.id.number_1);
        number2View = (TextView) findViewById(R.id.number_2);
        number3View = (TextView) findViewById(R.id.number_3);
        number4View = (TextView) findViewById(R.id.number_4);
        number5View = (TextView) findViewById(R.id.number_5);
        number6View = (TextView) findViewById(R.id.number_6);
        number7View = (TextView) findViewById(R.id.number_7);
        number8View = (TextView) findViewById(R.id.number_8);
        number9View = (TextView) findViewById(R.id.number_9);
        passwordField1 = (PasswordTextView) findViewById(R.id.et_pwd1);
        passwordField2 = (PasswordTextView) findViewById(R.id.et_pwd2);
        passwordField3 = (PasswordTextView) findViewById(R.id.et_pwd3);
        passwordField4 = (PasswordTextView) findViewById(R.id.et_pwd4);
        infoText = (TextView) findViewById(R.id.tv_info);
        deleteIcon = (ImageView) findViewById(R.id.tv_delete_activity_password);
        number0View.setOnClickListener(this);
        number1View.setOnClickListener(this);
        number2View.setOnClickListener(this);
        number3View.setOnClickListener(this);
        number4View.setOnClickListener(this);
        number5View.setOnClickListener(this);
        number6View.setOnClickListener(this);
        number7View.setOnClickListener(this);
        number8View.setOnClickListener(this);
        number9View.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
    }

    private void bindInputListener() {
        // Fires when the fourth field changes, so a check runs only once four digits have been
        // entered through setText.
        passwordField4.setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String content) {
                inputPassword = passwordField1.getTextContent() + passwordField2.getTextContent()
                        + passwordField3.getTextContent() + passwordField4.getTextContent();
                // When a PIN already exists, a new entry equal to it is refused. For example, with
                // stored 1234, entering 1234 shows the enter-again toast and stays in this mode,
                // while 5678 moves on to confirmation.
                if (type == stateSetNew) {
                    if (userSettings.hasPassword()) {
                        if (inputPassword.equals(userSettings.getPassword())) {
                            showToast(getResources().getString(R.string.please_input_new_pwd_again));
                            clearText();
                        } else {
                            infoText.setText(R.string.please_input_pwd_again);
                            type = stateConfirm;
                            firstPassword = inputPassword;
                            clearText();
                        }
                    } else {
                        infoText.setText(R.string.please_input_pwd_again);
                        type = stateConfirm;
                        firstPassword = inputPassword;
                        clearText();
                    }
                } else if (type == stateConfirm) {
                    // On a match the PIN is saved and enabled, then resultCode 1 is persisted
                    // through onDestroy.
                    if (inputPassword.equals(firstPassword)) {
                        userSettings.setPassword(inputPassword);
                        userSettings.setPasswordEnabled(true);
                        userSettings.flush();
                        clearText();
                        Toast.makeText(PasswordActivity.this, R.string.set_psd_success, Toast.LENGTH_SHORT).show();
                        resultCode = 1;
                        onDestroy();
                    } else {
                        // A mismatch discards the first entry and returns to the first step, so
                        // both entries must be typed again.
                        firstPassword = "";
                        type = stateSetNew;
                        infoText.setText(R.string.please_input_pwd);
                        showToast(getString(R.string.not_equals));
                        clearText();
                    }
                } else if (type == stateVerifyOld) {
                    // A correct old PIN moves to the set-new step, where the new PIN must still
                    // differ from this one; a wrong PIN keeps this mode and clears the input.
                    if (inputPassword.equals(userSettings.getPassword())) {
                        type = stateSetNew;
                        infoText.setText(R.string.please_input_new_pwd);
                        clearText();
                    } else {
                        showToast(getResources().getString(R.string.password_error));
                        clearText();
                    }
                } else if (type == stateClose) {
                    // A correct PIN clears and disables the stored PIN and records state 0; a
                    // wrong one only clears the input.
                    if (inputPassword.equals(userSettings.getPassword())) {
                        passwordLayout.setVisibility(View.GONE);
                        userSettings.setPassword("");
                        userSettings.setPasswordEnabled(false);
                        userSettings.flush();
                        clearText();
                        resultCode = 0;
                        onDestroy();
                    } else {
                        showToast(getResources().getString(R.string.password_error));
                        clearText();
                    }
                }
            }
        });
    }

    /**
     * Puts the digit in the first empty field. For example, with fields "1","2","","", a 3 goes
     * into the third field; once all four are filled, further digits are ignored.
     */
    private void setText(String string) {
        if (TextUtils.isEmpty(passwordField1.getTextContent())) {
            passwordField1.setTextContent(string);
        } else if (TextUtils.isEmpty(passwordField2.getTextContent())) {
            passwordField2.setTextContent(string);
        } else if (TextUtils.isEmpty(passwordField3.getTextContent())) {
            passwordField3.setTextContent(string);
        } else if (TextUtils.isEmpty(passwordField4.getTextContent())) {
            passwordField4.setTextContent(string);
        }
    }

    /**
     * Clearing the fields after every check lets the next four digits start from the first field.
     */
    private void clearText() {
        passwordField1.setTextContent("");
        passwordField2.setTextContent("");
        passwordField3.setTextContent("");
        passwordField4.setTextContent("");
    }

    /**
     * Empties the last filled field, from the fourth back to the first; when all four are empty it
     * does nothing.
     */
    private void deleteLastDigit() {
        if (!TextUtils.isEmpty(passwordField4.getTextContent())) {
            passwordField4.setTextContent("");
        } else if (!TextUtils.isEmpty(passwordField3.getTextContent())) {
            passwordField3.setTextContent("");
        } else if (!TextUtils.isEmpty(passwordField2.getTextContent())) {
            passwordField2.setTextContent("");
        } else if (!TextUtils.isEmpty(passwordField1.getTextContent())) {
            passwordField1.setTextContent("");
        }
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Persists resultCode into the stored settings, clears the session and finishes, in that
     * order.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        passwordConfig.setPasswordState(resultCode);
        SettingDbManager.saveSetting(passwordConfig);
        AppContext.getInstance().getSessionManager().clearSession();
        finish();
    }

    /**
     * Maps each keypad view to its digit. The delete key sets number to -1 so that the check below
     * appends nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_0:
                number = 0;
                break;
            case R.id.number_1:
                number = 1;
                break;
            case R.id.number_2:
                number = 2;
                break;
            case R.id.number_3:
                number = 3;
                break;
            case R.id.number_4:
                number = 4;
                break;
            case R.id.number_5:
                number = 5;
                break;
            case R.id.number_6:
                number = 6;
                break;
            case R.id.number_7:
                number = 7;
                break;
            case R.id.number_8:
                number = 8;
                break;
            case R.id.number_9:
                number = 9;
                break;
            case R.id.tv_delete_activity_password:
                number = -1;
                deleteLastDigit();
                break;
            default:
                break;
        }
        if (number != -1) {
            setText(number + "");
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete_activity_password:
                    deleteLastDigit();
                    break;
            }
        }
    };
}
