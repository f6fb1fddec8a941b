/*
 * Signs a staff member in and moves them on to their role's screen. onCreate fills in the saved
 * user name and, when a password is remembered, masks it with one asterisk per character. login
 * then reuses the stored password form or encrypts what was typed, and sends the request through
 * FragmentFactory. The reply reaches onDataEvent, which saves the staff in saveLogin and starts
 * downloadDatabase in the background. Only after that succeeds does openRoleScreen start the
 * role's activity and close this one; rememberedPassword and typedPassword carry state from
 * onCreate and login into saveLogin.
 */
package com.jalrolix.common.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.StringUtils;

import java.util.Arrays;
import java.util.Vector;

/**
 * Login screen: user name and password (remembered on request), the login (action 8), the
 * download of the staff's database, then the screen of the staff's role.
 */
public class LoginView extends GlobalBaseActivity {
	/** Staff type of the sales staff (the NVBH role). */
	private static final int STAFF_TYPE_SALES = 3;
	/** Role type of the area managers. */
	private static final int ROLE_TYPE_ASM = 6;
	/** The role screens, named as the manifest does. */
	private static final String SALES_SCREEN = "com.jalrolix.function.view.SalesPersonActivity";
	private static final String SUPERVISOR_SCREEN = "com.jalrolix.function.view.SupervisorActivity";
	private static final String ASM_SCREEN = "com.jalrolix.function.view.ASMActivity";

	private EditText userNameInput;
	private EditText passwordInput;
	private CheckBox rememberCheck;
	private Button loginButton;
	/** The stored password form, sent when the remembered password is left as it is. */
	private String rememberedPassword;
	/**
	 * The password as typed on the last login, or null when the remembered form was sent;
	 * saveLogin takes the remembered length from it.
	 */
	private String typedPassword;
	private String sentPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_view);
		userNameInput = (EditText) findViewById(R.id.etUserName);
		passwordInput = (EditText) findViewById(R.id.etPassword);
		rememberCheck = (CheckBox) findViewById(R.id.cbRememberPassword);
		loginButton = (Button) findViewById(R.id.btnLogin);
		userNameInput.setHint(R.string.TEXT_USER_NAME);
		passwordInput.setHint(R.string.TEXT_PASSWORD);
		rememberCheck.setText(R.string.TEXT_REMEMBER_PASSWORD);
		loginButton.setText(R.string.TEXT_LOGIN);
		loginButton.setOnClickListener(this);

		SharedPreferences prefs = GlobalInfo.getInstance().getPreferences();
		userNameInput.setText(prefs.getString("com.jalrolix.dms.username", ""));
		// Length of the remembered password, 0 when none is remembered; onCreate and login read
		// it, and saveLogin sets it.
		int remembered = GlobalInfo.getInstance().getLengthRemPass();
		if (remembered > 0) {
			// the field shows as many dots as the password had; left as it is, the stored form is sent
			rememberedPassword = prefs.getString("com.jalrolix.dms.password", "");
			char[] dots = new char[remembered];
			Arrays.fill(dots, '*');
			passwordInput.setText(new String(dots));
			rememberCheck.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == loginButton) {
			login();
		} else {
			super.onClick(v);
		}
	}

	private void login() {
		// Only the user name is trimmed; the password is used exactly as typed.
		String userName = userNameInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (StringUtils.isNullOrEmpty(userName) || StringUtils.isNullOrEmpty(password)) {
			showMessage(StringUtils.getString(this, R.string.TEXT_INPUT_USER_NAME_PASSWORD));
			return;
		}
		typedPassword = password;
		// The remembered form is reused only when one was loaded and the field still has the
		// remembered length with nothing but asterisks: with remembered length 6, "******" sends
		// the stored form, while "*****" or "abc123" is encrypted as typed.
		if (rememberedPassword != null && password.length() == GlobalInfo.getInstance().getLengthRemPass()
				&& password.replace("*", "").isEmpty()) {
			sentPassword = rememberedPassword;
			// null tells saveLogin to leave the remembered length as it is.
			typedPassword = null;
		} else {
			try {
				// The user name is lower-cased first, so its letter case does not change what
				// encrypt receives.
				sentPassword = StringUtils.encrypt(password, userName.toLowerCase());
			} catch (Exception e) {
				// On failure the error is only logged, and login stops before any progress dialog
				// or request.
				LogUtils.logException(e);
				return;
			}
		}
		showProgressDialog(StringUtils.getString(this, R.string.TEXT_LOGGING_IN));

		// The body is a flat list of alternating names and values, so every name must be followed
		// by exactly one value.
		Vector<String> para = new Vector<String>();
		para.add("userName");
		para.add(userName);
		para.add("password");
		para.add(sentPassword);
		para.add("isRemember");
		para.add(String.valueOf(rememberCheck.isChecked()));
		para.add("deviceIMEI");
		para.add(GlobalInfo.getInstance().getDeviceImei());
		para.add("loginPhoneModel");
		para.add(Build.MODEL);
		para.add("softVersion");
		para.add(GlobalInfo.getInstance().getProfile().getSoftVersion());
		para.add("dbVersion");
		para.add(GlobalInfo.getInstance().getProfile().getDbVersion());
		para.add("platform");
		para.add(GlobalInfo.getInstance().platform);
		para.add("fromServer");
		para.add("0");

		RequestContext context = new RequestContext();
		context.action = 8;
		context.requestBody = para;
		context.extraValue = this;
		FragmentFactory.getInstance().execute(context);
	}

	@Override
	public void onDataEvent(AppMessage message) {
		if (message.getContext().action == 8) {
			StaffInfo staff = (StaffInfo) message.getData();
			// Saved first, so the profile and preferences hold the staff before the download and
			// the role screen run.
			saveLogin(staff);
			downloadDatabase(staff);
		} else {
			super.onDataEvent(message);
		}
	}

	/**
	 * Keeps the logged-in staff in the profile and the preferences, with the password remembered or
	 * forgotten as asked.
	 */
	private void saveLogin(StaffInfo staff) {
		GlobalInfo.getInstance().getProfile().setUserInfo(staff);
		GlobalInfo.getInstance().getProfile().saveProfile();
		SharedPreferences.Editor editor = GlobalInfo.getInstance().getPreferences().edit();
		editor.putString("com.jalrolix.dms.username", staff.userName);
		// The password form the server returned is what the next onCreate loads as
		// rememberedPassword.
		editor.putString("com.jalrolix.dms.password", staff.password);
		editor.putInt("com.jalrolix.dms.id", staff.id);
		editor.putString("com.jalrolix.dms.staffCode", staff.staffCode);
		editor.putString("com.jalrolix.dms.staffName", staff.staffName);
		editor.putString("com.jalrolix.dms.shopId", staff.shopId);
		editor.putString("com.jalrolix.dms.shopIdProfile", staff.shopIdProfile);
		editor.putString("com.jalrolix.dms.shopCode", staff.shopCode);
		editor.putString("com.jalrolix.dms.shopLat", Double.toString(staff.shopLat));
		editor.putString("com.jalrolix.dms.shopLng", Double.toString(staff.shopLng));
		editor.putInt("com.jalrolix.dms.chanelType", staff.chanelType);
		editor.putInt("com.jalrolix.dms.chanelObjectType", staff.chanelObjectType);
		editor.putString("com.jalrolix.dms.chanelTypeCode", staff.chanelTypeCode);
		editor.putLong("com.jalrolix.dms.staffOwnerId", staff.staffOwnerId);
		editor.putString("com.jalrolix.dms.saleTypeCode", staff.saleTypeCode);
		editor.putString("com.jalrolix.dms.groupId", staff.groupId);
		editor.commit();
		// Unchecked clears the remembered length, so the next onCreate shows no password. Checked
		// with a typed password stores its length, e.g. 6 for "abc123". Checked with the
		// remembered form reused keeps the length already stored.
		if (!rememberCheck.isChecked()) {
			GlobalInfo.getInstance().setLengthRemPass(0);
		} else if (typedPassword != null) {
			GlobalInfo.getInstance().setLengthRemPass(typedPassword.length());
		}
		GlobalInfo.getInstance().setLogout(false);
	}

	/**
	 * Replaces the local database with the staff's snapshot, then opens the role's screen.
	 */
	private void downloadDatabase(final StaffInfo staff) {
		showProgressDialog(StringUtils.getString(this, R.string.TEXT_DOWNLOADING_DATA));
		// Download and database setup run off the main thread on the thread-pool executor. Any
		// exception is returned rather than thrown, so onPostExecute, which runs on the main
		// thread, can report it.
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					SyncManager.downloadDatabase(String.valueOf(staff.staffId));
					DatabaseManager.initDatabase();
					return null;
				} catch (Exception e) {
					LogUtils.logException(e);
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception failure) {
				closeProgressDialog();
				// On failure the user stays on the login screen and can try again.
				if (failure != null) {
					showMessage(StringUtils.getString(LoginView.this, R.string.TEXT_DOWNLOAD_DATA_FAIL));
					return;
				}
				// Marked ready only on success, just before the role screen opens.
				GlobalInfo.getInstance().viewStateHolder.isDataReady = true;
				openRoleScreen(staff);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sales staff (staff type 3, the NVBH role of MenuXmlParser) get the sales screen, area
	 * managers (role type 6) theirs, every other staff the supervisor's.
	 */
	private void openRoleScreen(StaffInfo staff) {
		String screen;
		// The staff type is checked first, so a sales staff with role type 6 still gets the sales
		// screen.
		if (staff.staffType == STAFF_TYPE_SALES) {
			screen = SALES_SCREEN;
		} else if (staff.roleType == ROLE_TYPE_ASM) {
			screen = ASM_SCREEN;
		} else {
			screen = SUPERVISOR_SCREEN;
		}
		// The screen is named by a class-name string, so no compile-time reference to it is
		// needed; finish removes the login screen, so Back does not return to it.
		startActivity(new Intent().setClassName(this, screen));
		finish();
	}
}
