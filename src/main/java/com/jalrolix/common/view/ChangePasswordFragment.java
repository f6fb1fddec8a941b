/*
 * Lets the signed-in user change their password. The view shows the user's code, name and type
 * from the global profile, and the save button (or the keyboard's done action on the confirm
 * field) runs validateInput, which checks the typed old password against the stored one and the
 * new one against length and strength rules. With a network, a confirm dialog follows; agreeing
 * reaches onItemClick, which sends an action-11 event through FragmentFactory, and the reply comes
 * back through onDataEvent or onErrorEvent. newPassword is shared state: validateInput sets it,
 * and both the request and the success handler read it, so validation must run first.
 */
package com.jalrolix.common.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.utils.StringUtils;
import com.jalrolix.dms.lite.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Change password screen
 * 
 */
public class ChangePasswordFragment extends BaseFragment 
								implements View.OnFocusChangeListener {
	public static final String TAG = ChangePasswordFragment.class.getName();
	private GlobalBaseActivity hostActivity;
	private CheckBox showPasswordCheck;
	private DMSEditTextClearable oldPassField, newPassField, confirmPassField;
	private DMSButtonWhite saveButton;
	/**
	 * Action code given to the confirm dialog's agree button; it comes back to onItemClick when
	 * the user agrees.
	 */
	private static final int REQUEST_CHANGE_PASS = 0;
	private static final int NO_VALUE = -1;
	private TextView employeeCodeView, employeeNameView, employeeTypeView;
	/**
	 * Trimmed new password captured by validateInput; read when the request is built and again
	 * after success, when it is encrypted for storage.
	 */
	private String newPassword;

	/**
	 * Create new instance of ChangePasswordFragment
	 * 
	 */
	public static ChangePasswordFragment newInstance() {
		ChangePasswordFragment f = new ChangePasswordFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GlobalBaseActivity, or this cast throws ClassCastException.
		hostActivity = (GlobalBaseActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup mainView = (ViewGroup) inflater.inflate(
				R.layout.layout_change_password_view, container, false);
		// Resize mode shrinks the window above the soft keyboard so the lower fields and the save
		// button stay reachable.
		hostActivity.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Child views are looked up in the view returned by the base class, not in mainView
		// directly.
		View v = super.onCreateView(inflater, mainView, savedInstanceState);
		employeeCodeView = (TextView) v.findViewById(R.id.tvMaNV);
		employeeNameView = (TextView) v.findViewById(R.id.tvTenNV);
		employeeTypeView = (TextView) v.findViewById(R.id.tvLoaiNV);
		oldPassField = (DMSEditTextClearable) v
				.findViewById(R.id.edMKcu);
		newPassField = (DMSEditTextClearable) v
				.findViewById(R.id.edMKmoi);
		confirmPassField = (DMSEditTextClearable) v
				.findViewById(R.id.edMKxacnhan);
		saveButton = (DMSButtonWhite) v.findViewById(R.id.btLuu);
		saveButton.setOnClickListener(this);
		// All three fields start masked; the checkbox below switches them together.
		newPassField.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		oldPassField.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		confirmPassField.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		setTitle(R.string.TITLE_CHANE_PASS_WORD_VIEW);

		employeeCodeView.setText(GlobalInfo.getInstance().getProfile().getUserInfo().userCode);
		employeeNameView.setText(GlobalInfo.getInstance().getProfile().getUserInfo().displayName);
		employeeTypeView.setText(GlobalInfo.getInstance().getProfile().getUserInfo().staffTypeName);

		showPasswordCheck = (CheckBox) v.findViewById(R.id.cbPassword);
		// Each toggle swaps the transformation method on all three fields, then moves the cursor
		// to the end of the text, because swapping the method can reset the selection.
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					oldPassField
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					oldPassField.setSelection(oldPassField.getText().length());
					newPassField
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					newPassField.setSelection(newPassField.getText().length());
					confirmPassField
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					confirmPassField.setSelection(confirmPassField.getText().length());
				} else {
					oldPassField
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					oldPassField.setSelection(oldPassField.getText().length());
					newPassField
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					newPassField.setSelection(newPassField.getText().length());
					confirmPassField
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					confirmPassField.setSelection(confirmPassField.getText().length());
				}
			}
		});

		chainFocus(oldPassField, newPassField);
		chainFocus(newPassField, confirmPassField);
		
		confirmPassField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// Done on the confirm field acts like pressing save; returning true consumes the
				// action, and any other action returns false so default handling continues.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onClick(saveButton);
					return true;
				}
				return false;
			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		// Compared by identity; every other click goes to the base class.
		if (v == saveButton) {
			confirmChange();
		} else {
			super.onClick(v);
		}

	}

	/**
	 * Confirm change password
	 * 
	 */
	private void confirmChange() {
		// Validation runs before the network check and also sets newPassword; without a network
		// only a close-button alert appears and nothing is sent.
		if (validateInput()) {
			// check network
			if (com.jalrolix.common.util.ViewUtils.isNetworkAvailable()) {
				// The agree button carries REQUEST_CHANGE_PASS, so accepting lands in onItemClick.
				String changePassConfirm = StringUtils.getString(hostActivity,
						R.string.TEXT_CHANGE_PASS_CONFIRM);
				// confirm
				com.jalrolix.common.util.ViewUtils.showConfirmDialog(
						this, hostActivity, changePassConfirm,
						StringUtils.getString(hostActivity, R.string.TEXT_AGREE),
						REQUEST_CHANGE_PASS,
						StringUtils.getString(hostActivity, R.string.TEXT_DENY),
						NO_VALUE, NO_VALUE, true, true);
			} else {
				String changePassError = StringUtils.getString(hostActivity,
						R.string.TEXT_CHANGE_PASS_NO_CONNECTION);
				com.jalrolix.common.util.ViewUtils.showAlertDialog(this, hostActivity,
						changePassError, StringUtils.getString(hostActivity,
								R.string.TEXT_BUTTON_CLOSE),
						NO_VALUE,
						NO_VALUE, false);
			}

		}
		
	}

	@Override
	public void onItemClick(int action, View control, Object data) {
		switch (action) {
		case REQUEST_CHANGE_PASS:
			// This progress dialog is closed in onDataEvent, onErrorEvent or receiveBroadcast.
			hostActivity.showProgressDialog();
			// Alternating key and value entries: userName, newPass, oldPass (read and trimmed from
			// the field at this moment), then shopId.
			Vector paramList = new Vector();
			paramList.add("userName");
			paramList.add(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
			paramList.add("newPass");
			paramList.add(newPassword);
			paramList.add("oldPass");
			paramList.add(oldPassField.getText().toString()
					.trim());
			paramList.add("shopId");
			paramList.add(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);

			// send change password request
			com.jalrolix.common.global.ActionEvent dataChangePass = new com.jalrolix.common.global.ActionEvent();
			dataChangePass.viewData = paramList;
			// Action 11 is how onDataEvent and onErrorEvent recognise the reply to this request.
			dataChangePass.action = 11;
			dataChangePass.sender = this;
			FragmentFactory.getInstance().handleViewEvent(dataChangePass);
			break;
		// Action 133 reruns the whole save flow, validation included, as if the button had been
		// pressed.
		case 133:
			onClick(saveButton);
			break;
		default:
			super.onItemClick(action, control, data);
			break;
		}
	}

	@Override
	public void onDataEvent(com.jalrolix.common.global.AppMessage fme) {
		// The progress dialog is closed for every message, including those passed on to the base
		// class.
		hostActivity.closeProgressDialog();
		switch (fme.getContext().action) {
		case 11:
			// success
			hostActivity.showMessage(
					StringUtils.getString(hostActivity,
							R.string.TEXT_CHANGE_PASS_SUCCEEDED));

			try {
				// The lowercased user name is the same key validateInput uses, so the stored value
				// stays comparable with later encrypted input.
				String user = GlobalInfo.getInstance().getProfile()
						.getUserInfo().userName.toLowerCase();
				GlobalInfo
						.getInstance()
						.getProfile()
						.getUserInfo().password = StringUtils
						.encrypt(newPassword, user);
				// reset remember pass
				GlobalInfo.getInstance().setLengthRemPass(0);
				SharedPreferences.Editor prefsPrivateEditor = GlobalInfo
						.getInstance().getPreferences()
						.edit();
				// The new encrypted password replaces the saved one; commit writes the preferences
				// synchronously.
				prefsPrivateEditor.putString("com.jalrolix.dms.password",
						GlobalInfo.getInstance().getProfile()
								.getUserInfo().password);
				prefsPrivateEditor.commit();
			} catch (NoSuchAlgorithmException e) {
				// If encryption throws, the exception is logged, the profile and preferences keep
				// their old values, and the fields are still cleared below.
				com.jalrolix.common.util.LogUtils.logException(e);
			} catch (UnsupportedEncodingException e) {
				com.jalrolix.common.util.LogUtils.logException(e);
			}

			clearFields();
			ViewUtils.hideKeyboard((Activity) hostActivity);
			break;
		// Action 24 shows its data as the employee type, or an empty string when the data is null.
		case 24:
			if (fme.getData() != null) {
				employeeTypeView.setText((String) fme.getData());
			} else {
				employeeTypeView.setText("");
			}
			break;
		default:
			super.onDataEvent(fme);
			break;
		}
	}

	@Override
	public void onErrorEvent(com.jalrolix.common.global.AppMessage fme) {
		// The base class handles the error first; only action 11 adds the change-failed message.
		hostActivity.closeProgressDialog();
		super.onErrorEvent(fme);
		switch (fme.getContext().action) {
		case 11:

			hostActivity.showMessage(
					StringUtils.getString(hostActivity,
							R.string.TEXT_CHANGE_PASS_FAIL));
			break;
		}
	}

	/**
	 * Clear all fields
	 * 
	 */
	private void clearFields() {
		// Empties all three fields and returns focus to the old-password field, ready for a new
		// attempt.
		oldPassField.setText("");
		newPassField.setText("");
		confirmPassField.setText("");
		oldPassField.requestFocus();

	}

	/**
	 * Validate input fields
	 * 
	 */
	private boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, which shows a message, may
		// clear fields and moves focus before returning false; only input that passes every check
		// reaches the end and returns true.
		boolean valid = true;
		String user = null;

		// The stored password may be either the encrypted form or the hash, so the typed old
		// password is turned into both, and either one matching is accepted.
		String oldPass = GlobalInfo
				.getInstance().getProfile().getUserInfo().password;
		String oldPassEnc = null;
		String oldPassHash = null;

		newPassword = newPassField.getText().toString().trim();
		String newPassEnc = null;
		String newPassHash = null;

		try {
			user = GlobalInfo.getInstance().getProfile().getUserInfo().userName.toLowerCase();
			oldPassEnc = StringUtils
					.encrypt(oldPassField.getText().toString().trim(),
					user);

			oldPassHash = StringUtils.generateHash(oldPassField
					.getText().toString().trim(), user);
			newPassEnc = StringUtils.encrypt(newPassword,
					user);
			newPassHash = StringUtils.generateHash(newPassword, user);
		} catch (NoSuchAlgorithmException e) {
			com.jalrolix.common.util.LogUtils.logException(e);
		} catch (UnsupportedEncodingException e) {
			com.jalrolix.common.util.LogUtils.logException(e);
		}
		String confirm = confirmPassField.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(oldPassField.getText().toString().trim())) {
			// old password not entered
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_PLEASE_INPUT)
					+ " "
					+ StringUtils.getString(hostActivity,
							R.string.TEXT_OLD_PASS));
			oldPassField.requestFocus();
			return false;
		} else if (!(oldPass.equals(oldPassEnc) || oldPass
				.equals(oldPassHash))) {
			// old password is wrong
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_WRONG_OLD_PASS));
			return false;
		} else if (StringUtils.isNullOrEmpty(newPassword)) {
			// new password not entered
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_PLEASE_INPUT)
					+ " "
					+ StringUtils.getString(hostActivity,
							R.string.TEXT_NEW_PASS));
			newPassField.requestFocus();
			return false;
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			// new password length out of the allowed range
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_PASS_6_16));
			newPassField.setText("");
			confirmPassField.setText("");
			newPassField.requestFocus();
			return false;
		} else if (oldPassEnc.equals(newPassEnc)
				|| oldPassHash.equals(newPassHash)) {
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_PASS_DUPLICATE));
			newPassField.setText("");
			confirmPassField.setText("");
			newPassField.requestFocus();
			return false;
		} else if (!isValidPassword(newPassword)) {
			// new password does not match the strong password syntax
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_STRONG_PASSWORD_SYNTAX_ERROR));
			newPassField.setText("");
			confirmPassField.setText("");
			newPassField.requestFocus();
			return false;
		} else if (StringUtils.isNullOrEmpty(confirm)) {
			// confirm password not entered
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_PLEASE_INPUT)
					+ " "
					+ StringUtils.getString(hostActivity,
							R.string.TEXT_CONFIRMED_PASS));
			confirmPassField.requestFocus();
			return false;
		} else if (!newPassword.equals(confirm)) {
			// confirm password does not match
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_WRONG_CONFIRMED_PASS));
			confirmPassField.setText("");
			confirmPassField.requestFocus();
			return false;
		} else if (!isValidPassword(confirm)) {
			// confirm password does not match the strong password syntax
			hostActivity.showMessage(StringUtils.getString(hostActivity,
					R.string.TEXT_STRONG_PASSWORD_SYNTAX_ERROR));
			newPassField.setText("");
			confirmPassField.setText("");
			newPassField.requestFocus();
			return false;
		}

		return valid;
	}

	/**
	 * Handle broadcast action
	 * 
	 */
	@Override
	protected void receiveBroadcast(int actionResult, Bundle data) {
		// The progress dialog is closed for any broadcast; actions 9 and 37 clear the fields only
		// while this fragment is visible.
		hostActivity.closeProgressDialog();
		switch (actionResult) {
		case 9:
		case 37:
			// refresh during change password: clear all fields, focus old password
			if (this.isVisible()) {
				clearFields();
			}
			break;
		default:
			super.receiveBroadcast(actionResult, data);
			break;
		}
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	// check strong password syntax when an EditText loses focus
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == newPassField) {
			if (!hasFocus) {
				checkPasswordSyntax(newPassField);
			}
		} else if (v == confirmPassField) {
			if (!hasFocus) {
				checkPasswordSyntax(confirmPassField);
			}
		}
	}

	/**
	 * Check password syntax is valid
	 * 
	 */
	private void checkPasswordSyntax(DMSEditTextClearable ed) {
		// Empty text is skipped, so leaving a blank field shows nothing; a failing password only
		// triggers a toast and the text stays, so validateInput still decides whether a save goes
		// ahead.
		String password = ed.getText().toString();
		if (!StringUtils.isNullOrEmpty(password)) {
			if (!matchesPasswordSyntax(password)) {
				String error = StringUtils.getString(hostActivity,
						R.string.TEXT_STRONG_PASSWORD_SYNTAX_ERROR);
				hostActivity.showToastMessage(error);
				return;
			}
		}
	}

	private boolean matchesPasswordSyntax(String password) {
		// Needs at least one digit, one ASCII letter, one of @#$%^&+=* and 8 or more characters in
		// total; matches() tests the whole string. "Pass@123" passes, while "Password1" fails for
		// lack of a symbol. The pattern is compiled on every call.
		String passRegex = "^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[@#$%^&+=*]).{8,}$";
		// Compile regular expression
		Pattern pattern = Pattern.compile(passRegex);
		// Match regex against input
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	private boolean isValidPassword(String password) {
		// Null or empty input is rejected before the pattern runs.
		if (StringUtils.isNullOrEmpty(password)) {
			return false;
		} else if (matchesPasswordSyntax(password)) {
			return true;
		} else {
			return false;
		}
	}

}
