/*
 * Login screen that signs a user in to a cloud account or lets them enter in local mode, then
 * moves on to the main screen. One shared click listener handles every view. A cloud login reads
 * the typed credentials, shows a loading dialog and calls MainActivity.cloudLogin with the push
 * token held in serverUrl. Results come back on two handlers: one applies an avatar bitmap, the
 * other closes the dialog and then either stores the login mode and leaves, or shows a single
 * error toast. If no push token is known at click time, the call waits five seconds and then uses
 * a token read again at that moment.
 */
package com.valbevan.vssmobile;

import P2P.SDK;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valbevan.anniview.R;
import com.valbevan.vssmobile.common.AppContext;
import com.valbevan.vssmobile.common.ProductType;
import com.valbevan.vssmobile.common.ToastUtils;
import com.valbevan.vssmobile.database.AppInfoDb;
import com.valbevan.vssmobile.sync.CountryCodeActivity;
import com.valbevan.vssmobile.sync.RecoveryPswd;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppEnv;
import com.valbevan.vssmobile.utils.AppSettings;
import com.valbevan.vssmobile.utils.HandlerUtils;

public class CloudviewActivity extends BaseActivity {

	private LinearLayout countryCodeLayout;
	private TextView countryCodeText;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private TextView registerText;
	private TextView recoverPasswordText;
	private TextView localEnterText;
	private Dialog loginDialog;
	private AppSettings settings;  
	private AppInfoDb deviceManager;

	private String username = "";
	private String password = "";
	private Context context = null;
	/**
	 * Set to true on each login click and cleared after the first error toast, so one login
	 * attempt shows at most one error message even if several failures arrive.
	 */
	private boolean showErrorToast = true;
	/**
	 * Holds the push token passed to every cloudLogin call, chosen by push type; an empty value
	 * makes the login click wait before calling.
	 */
	private String serverUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cloudview);
		context = this;
		settings = AppSettings.getInstance(this);
		deviceManager=AppInfoDb.getInstance(this);
		countryCodeText=(TextView) findViewById(R.id.tv_CountryCode);
		countryCodeLayout=(LinearLayout) findViewById(R.id.ll_CountryCode);
		usernameEdit = (EditText) findViewById(R.id.loginname_activity_cloudview);
		passwordEdit = (EditText) findViewById(R.id.password_activity_cloudview);
		loginButton = (Button) findViewById(R.id.login_activity_cloudview);
		registerText = (TextView) findViewById(R.id.register_activity_cloudview);
		recoverPasswordText=(TextView) findViewById(R.id.cloud_view_pswd_back);
		localEnterText=(TextView) findViewById(R.id.cloud_view_localenter);
		loginDialog = ToastUtils.createLoadingDialog(context, R.string.sync_logining);
		countryCodeLayout.setVisibility(View.GONE);
		countryCodeText.setInputType(InputType.TYPE_NULL);//禁止键盘弹出
		// Only this product type reads the stored country selection; the label falls back to the
		// default country unless all five stored values are non-empty.
		if(AppEnv.productType == ProductType.VSS_Laveiew_Mobile){
			SharedPreferences mobilePreference = getSharedPreferences("COUNTRY", 0);
			String code = mobilePreference.getString("ac", "");
			String name = mobilePreference.getString("cn_name", "");
			String webinfo = mobilePreference.getString("web_info", "");
			String reginfo = mobilePreference.getString("reg_info", "");
			String idmHostUrl = mobilePreference.getString("IDMhostUrl", "");
			if (code.equals("") || name.equals("") || webinfo.equals("") || reginfo.equals("") || idmHostUrl.equals("")) {
				countryCodeText.setText(R.string.deful_country);
			}else{
				countryCodeText.setText(code+" "+name);
				//将国家码设置保存
				AppConfig.webInfo = mobilePreference.getString("web_info", "");
				AppConfig.regInfo = mobilePreference.getString("reg_info", "");
				AppConfig.idmHostUrl = mobilePreference.getString("IDMhostUrl", "");
				AppConfig.cmsHostUrl = mobilePreference.getString("CMShostUrl", "");
				SDK.setServerHost(AppConfig.cmsHostUrl);
			}
			countryCodeText.setOnClickListener(clickListener);
		}
		loginButton.setOnClickListener(clickListener);
		registerText.setOnClickListener(clickListener);
		recoverPasswordText.setOnClickListener(clickListener);
		localEnterText.setOnClickListener(clickListener);
		// Read once at creation; the delayed login path reads it again.
		readPushToken();
	}

	/**
	 * Push type 0 selects the Firebase token and any other value selects the Baidu token; callers
	 * treat an empty result as not yet available.
	 */
	private void readPushToken() {
		if(settings.getPushType() == 0){
			serverUrl = settings.getFirebaseToken();
		}else {
			serverUrl = settings.getBaiduToken();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, not the request code, so the country picker and the
		// register or recovery screens are told apart only by what they return.
		switch (resultCode) {
		case 0:
			try {
				if (resultCode == 1) {
					ToastUtils.showToast(this,R.string.sync_register_success);
				}
			} catch (Exception e) {
			}
			break;
		// Result code 1 with an "ac" extra sets the label to code plus name; a null data intent
		// throws inside the try and is ignored, leaving the label unchanged. Only the label
		// changes here, not AppConfig or the SDK host.
		case 1:
			try {
				String code = data.getStringExtra("ac");
				if (code != null) {	
					countryCodeText.setText(code+" "+data.getStringExtra("cn_name"));
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened with tag 1, the existing main activity is reinitialised, after a
		// credential-less cloudLogin if in local mode, and this screen closes. This mirrors
		// enterMainAndFinish but does not flush settings first.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

	    if(getIntent().getIntExtra("tag", 0) == 1){
	    	if(settings.getLoginMode() == 1){
	    		MainActivity.cloudLogin(context,"", "", loginHandler, loginResultHandler, serverUrl);
	    	}
		    	AppContext.getInstance().getMainActivity().init();
			}
		    finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_CountryCode:
				//打开国际码列表Activity
				Intent countryCodeIntent = new Intent(CloudviewActivity.this, CountryCodeActivity.class);
			    startActivityForResult(countryCodeIntent, 1);
				break;
			case R.id.login_activity_cloudview:
				// Re-arms the single error toast for this attempt.
				showErrorToast = true;
				username = usernameEdit.getText().toString();
				password = passwordEdit.getText().toString();
				// Credentials are copied into AppConfig before validation, so even empty values
				// overwrite the previous ones.
				AppConfig.userName=username ;
				AppConfig.password=password;
				if (username.equals("") || password.equals("")) {
					Toast.makeText(CloudviewActivity.this, R.string.sync_username_null,Toast.LENGTH_SHORT).show();
				} else {
					loginDialog.show();
					// Without a push token the login is posted to handler with a 5000 ms delay.
					// For example, a click at t=0 calls cloudLogin at about t=5 s with whatever
					// token is present then, even if it is still empty.
					if(serverUrl.equals("")){
						handler.sendEmptyMessageDelayed(0, 5000);
					}else{
						MainActivity.cloudLogin(context,username,password,loginHandler, loginResultHandler, serverUrl);
					}
				}
				break;
			case R.id.register_activity_cloudview:
				// Register and password recovery both use request code 0.
				Intent intent = new Intent(CloudviewActivity.this,CloudregisterActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.cloud_view_pswd_back:
				Intent intent2=new Intent(CloudviewActivity.this,RecoveryPswd.class);
				startActivityForResult(intent2, 0);
				break;
			case R.id.cloud_view_localenter:
				// Local entry stores login mode 1 before leaving; enterMainAndFinish and the
				// splash screen read this mode.
				settings.setLoginMode(1);
				enterMainAndFinish();
				break;
			default:
				break;
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap bitmap = (Bitmap) msg.obj;
				try {
					if (AppContext.getInstance() != null && AppContext.getInstance().getMainActivity() != null) {
						if (bitmap != null) {
							MainActivity.setHeadBitmap(bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler loginResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (loginDialog != null&& loginDialog.isShowing()) {
					loginDialog.dismiss();
				}
				if(msg.what == 0){
					settings.setLoginMode(0);
					enterMainAndFinish();
				}else{
				    int resId=HandlerUtils.toInt(msg.obj,-1);
		                if(resId!=-1&&showErrorToast){
		                	showErrorToast = false;
		                    Toast.makeText(context,resId,Toast.LENGTH_SHORT).show();		                    
		                }
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				readPushToken();
				MainActivity.cloudLogin(context,username,password,loginHandler, loginResultHandler, serverUrl);	
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Flushes settings first so the login mode just set is persisted before navigating. With tag 1
	 * the main activity registered in AppContext is reused: in local mode (1) cloudLogin is called
	 * with empty credentials, then its init() runs. Otherwise a new MainActivity is started.
	 */
	private void enterMainAndFinish() {
    	settings.flush();
		if(getIntent().getIntExtra("tag", 0) == 1){
	    	if(settings.getLoginMode() == 1){
	    		MainActivity.cloudLogin(context,"", "", loginHandler, loginResultHandler, serverUrl);
		    	}
		    	AppContext.getInstance().getMainActivity().init();
			}else {
				Intent intent = new Intent(this, MainActivity.class);	
				startActivity(intent);
		}
		// Closes this screen in both branches.
		finish();
	}
}
