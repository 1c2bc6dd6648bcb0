/*
 * Changes the account password on the server, then logs in again with the new password. The submit
 * listener checks the three inputs and shows the progress dialog. A worker thread then sends the
 * old and new passwords with the current token and passes the reply's integer "state" to
 * errorHandler. On state 0, errorHandler clears the token and starts a cloud login whose result
 * reaches resultHandler; any other state ends the attempt with a toast. The static newPassword,
 * typed at submit, is what both handlers later save or log in with.
 */
package com.valbevan.vssmobile.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.server.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {
    public static ModifyPasswordActivity currentInstance = null;
    private String oldPassword = "";
    /**
     * Static, so the value typed at submit is still readable by the handlers after the background
     * request returns; because it is shared by every instance of the activity, a later submit
     * overwrites it for all of them.
     */
    private static String newPassword = "";
    private String confirmPassword;
    private DeviceUINavigationBar navigationBar;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button modifyButton;
    private AppSettings userSettings;
    private AppInfoDb userStorage;
    private Dialog progressDialog;
    /**
     * Fixed once in onCreate and passed to the cloud login that follows a successful change.
     */
    private String userKey;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modifypassword);
        userSettings = AppSettings.getInstance(this);
        userStorage = AppInfoDb.getInstance(this);
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_modifypassword);
        oldPasswordInput = (EditText) findViewById(R.id.edittext_oldpassword_activity_modifypassword);
        newPasswordInput = (EditText) findViewById(R.id.edittext_password_activity_modifypassword);
        confirmPasswordInput = (EditText) findViewById(R.id.edittext_confirm_password_activity_modifypassword);
        modifyButton = (Button) findViewById(R.id.modify_activity_modifypassword);
        // Created once and reused: shown at submit, then dismissed by errorHandler for any nonzero
        // state, or by resultHandler once the re-login reports back.
        progressDialog = ToastUtils.createProgressDialog(this, R.string.modify_password);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modifyButton.setOnClickListener(submitClickListener);
        // A "tag" extra of 1 shows the logout-success toast; a missing extra reads as 0 and shows
        // nothing.
        if (getIntent().getIntExtra("tag", 0) == 1) {
            Toast.makeText(this, getResources().getString(R.string.sync_logout_success), Toast.LENGTH_SHORT).show();
        }
        // Key type 0 selects the first key; every other value, including negatives, selects the
        // second.
        if (userSettings.getKeyType() == 0) {
            userKey = userSettings.getFirstKey();
        } else {
            userKey = userSettings.getSecondKey();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentInstance = null;
    }

    /**
     * The checks run in a fixed order, and each failure returns before any network work. So if the
     * old field is empty and the new fields differ, only the old-password prompt appears.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.modify_activity_modifypassword: {
                    // Stored in fields rather than locals because the worker thread reads
                    // oldPassword and the handlers read newPassword after this method has
                    // returned.
                    oldPassword = oldPasswordInput.getText().toString();
                    newPassword = newPasswordInput.getText().toString();
                    confirmPassword = confirmPasswordInput.getText().toString();
                    if (oldPassword.equals("")) {
                        Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.please_input_old_pwd),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (newPassword.equals("")) {
                        Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.please_input_new_pwd),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (confirmPassword.equals("")) {

                        Toast.makeText(ModifyPasswordActivity.this,
                                getResources().getString(R.string.sync_confirm_password_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only when all three inputs are non-empty, so "abc" against "abd"
                    // stops here with the mismatch toast and sends no request.
                    if (!newPassword.equals(confirmPassword)) {

                        Toast.makeText(ModifyPasswordActivity.this,
                                getResources().getString(R.string.sync_password_donot_match), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog stays up until a handler dismisses it; on state 0 that happens
                    // only after the re-login answers.
                    progressDialog.show();
                    // The request runs off the main thread. Its outcome comes back through
                    // errorHandler, which was created on the main thread during field
                    // initialisation and so handles messages there.
                    new Thread() {
                        @Override
                        public void run() {
                            String data = RemoteApi.uploadPassword(AppConfig.token, oldPassword, newPassword);
                            try {
                                JSONObject object = new JSONObject(data);
                                // The reply's "state" value alone picks the errorHandler branch; a
                                // body without it, or one that is not JSON, throws JSONException.
                                int state = object.getInt("state");
                                HandlerUtils.sendMessage(errorHandler, state);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse failures are reported as 1, which matches no case in
                                // errorHandler and so ends in the unknown-error toast.
                                HandlerUtils.sendMessage(errorHandler, 1);
                            }
                        }
                    }.start();

                    break;
                }
            }
        }
    };

    private Handler tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    userStorage.saveCredentials(AppConfig.userName, newPassword);
                    AppConfig.token = (String) msg.obj;
                    userSettings.setState(0);
                    userSettings.flush();
                    ModifyPasswordActivity.this.finish();
                    break;
                }
            }
        }
    };

    /**
     * Receives the result of the re-login. Any result dismisses the dialog. On 0, the credentials
     * are saved and the screen closes. An int other than -1 in msg.obj goes to Toast as a string
     * resource id.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // No return follows finish(), so a string resource id carried in msg.obj is still
                // shown even after a success.
                if (msg.what == 0) {
                    Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.psd_success),
                            Toast.LENGTH_SHORT).show();
                    userStorage.saveCredentials(AppConfig.userName, newPassword);
                    ModifyPasswordActivity.this.finish();
                }
                int errrorCode = HandlerUtils.getIntOrDefault(msg.obj, -1);
                if (errrorCode != -1) {
                    Toast.makeText(ModifyPasswordActivity.this, errrorCode, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Maps the server state to an outcome: 0 starts the re-login, -2 and -3 show the same not-user
     * message, and any value outside 0 to -5 shows the unknown-error toast.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The old token is dropped before logging in with the new password; the dialog
                    // is left showing for resultHandler to close.
                    AppConfig.token = "";
                    MainActivity.cloudLogin(ModifyPasswordActivity.this, AppConfig.userName, newPassword, null,
                            resultHandler, userKey);
                    break;
                }
                case -1: {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this,
                            getResources().getString(R.string.network_error_server), Toast.LENGTH_SHORT).show();
                    break;
                }
                case -2: {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.not_user),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case -3: {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.not_user),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case -4: {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.old_psd_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case -5: {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this, getResources().getString(R.string.psd_no_change),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    progressDialog.dismiss();
                    Toast.makeText(ModifyPasswordActivity.this,
                            getResources().getString(R.string.sync_unknown_error), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            // Runs after every branch, including state 0, so the inputs are empty whether or not
            // the change succeeded.
            oldPasswordInput.setText("");
            newPasswordInput.setText("");
            confirmPasswordInput.setText("");
        }
    };
}
