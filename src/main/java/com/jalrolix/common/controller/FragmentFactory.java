package com.jalrolix.common.controller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.global.ActionEvent;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.http.ApiClient;
import com.jalrolix.common.http.ImageRequest;
import com.jalrolix.common.request.BaseRequest;
import com.jalrolix.common.util.SyncManager;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.lib.net.http.JsonUtils;
import com.jalrolix.utils.ImageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Controller of the session and its screens: login (8), server date check (10), password change
 * (11), resending (21, 22) and deleting (20) stored sync logs, photo upload (26); and the screens
 * whose request names them by class (the leadFragmentTag of the request's Bundle).
 */
public class FragmentFactory extends BaseController {
	private static volatile FragmentFactory instance;

	protected FragmentFactory() {
	}

	public static FragmentFactory getInstance() {
		if (instance == null) {
			synchronized (FragmentFactory.class) {
				if (instance == null) {
					instance = new FragmentFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * A screen event: the action with the event's data as request body and its sender as the one
	 * that gets the answer.
	 */
	public void handleViewEvent(ActionEvent event) {
		RequestContext context = new RequestContext();
		context.action = event.action;
		context.requestBody = event.viewData;
		context.extraValue = event.sender;
		execute(context);
	}

	@Override
	public Object runInBackground(RequestContext context) throws Exception {
		switch (context.action) {
		case 8:
			return login((Vector<?>) context.requestBody);
		case 10:
			return checkServerDate(context);
		case 11:
			return post("userController/changePassword", JsonUtils.toJson((Vector<?>) context.requestBody));
		case 20:
			DatabaseManager.getInstance().deleteRecord((SyncRecord) context.extraObject);
			return context.extraObject;
		case 21:
		case 22:
			return resendLog(context);
		case 26:
			return uploadPhoto(context);
		default:
			return null;
		}
	}

	/**
	 * A request whose Bundle names a screen (leadFragmentTag, its class name) opens it: a menu
	 * screen (isLeadFragment) in place of the back stack, any other over the current screen.
	 */
	@Override
	public void onAfterRequest(RequestContext context) {
		Activity activity = null;
		if (context.extraValue instanceof Activity) {
			activity = (Activity) context.extraValue;
		} else if (context.extraValue instanceof Fragment) {
			activity = ((Fragment) context.extraValue).getActivity();
		}
		if (!(activity instanceof GlobalBaseActivity) || !(context.requestBody instanceof Bundle)) {
			return;
		}
		Bundle data = (Bundle) context.requestBody;
		String tag = data.getString("leadFragmentTag");
		if (tag == null) {
			return;
		}
		ViewUtils.hideKeyboard(activity);
		applyLeadFragmentState((GlobalBaseActivity) activity, data);
		Fragment fragment = Fragment.instantiate(activity, tag, data);
		if (data.getBoolean("isLeadFragment", false)) {
			replaceFragment(activity.getFragmentManager(), fragment, tag, true);
		} else {
			addFragment(activity.getFragmentManager(), fragment, tag, false);
		}
	}

	/**
	 * Logs in with the key/value params (userName, password = the stored password form, ...). The
	 * staff's profile comes back with that password and logged-in state; the server's settings
	 * are applied and its time kept as the last right time.
	 */
	private Object login(Vector<?> params) throws IOException {
		JsonMap reply = SyncManager.login(params);
		AppMessage refusal = refusal(reply);
		if (refusal != null) {
			return refusal;
		}
		StaffInfo staff = new StaffInfo(reply.getObject("staffInfo"));
		for (int i = 0; i + 1 < params.size(); i += 2) {
			if ("password".equals(params.get(i))) {
				staff.password = String.valueOf(params.get(i + 1));
			}
		}
		staff.setLoginState(1);
		applySettings(reply);
		return staff;
	}

	private void applySettings(JsonMap reply) {
		GlobalInfo info = GlobalInfo.getInstance();
		JSONObject o;
		try {
			o = new JSONObject(reply.toString());
		} catch (Exception e) {
			return;
		}
		if (o.has("timeSyncServer")) info.setTimeSyncServer(o.optLong("timeSyncServer"));
		if (o.has("beginTimeAllowSyn")) info.setBeginTimeAllowSyn(o.optInt("beginTimeAllowSyn"));
		if (o.has("endTimeAllowSyn")) info.setEndTimeAllowSyn(o.optInt("endTimeAllowSyn"));
		if (o.has("timeTestOrder")) info.setTimeTestOrder(o.optLong("timeTestOrder"));
		if (o.has("radiusOfPosition")) info.setRadiusOfPosition(o.optLong("radiusOfPosition"));
		if (o.has("timeTrigPosition")) info.setTimeTrigPosition(o.optLong("timeTrigPosition"));
		if (o.has("timeoutGPSLocate")) info.setTimeoutGpsLocate(o.optLong("timeoutGPSLocate"));
		if (o.has("timeoutNetworkLocate")) info.setTimeoutNetworkLocate(o.optLong("timeoutNetworkLocate"));
		if (o.has("timeAlarmSyncData")) info.setAlarmSyncTime(o.optString("timeAlarmSyncData"));
		if (o.has("timeSnoozeAlarmSyncData")) info.setSnoozeAlarmTime(o.optString("timeSnoozeAlarmSyncData"));
		if (o.has("timeCancelAlarmSyncData")) info.setCancelAlarmTime(o.optString("timeCancelAlarmSyncData"));
		if (o.has("ccStartTime")) info.setCcStartTime(o.optString("ccStartTime"));
		if (o.has("ccEndTime")) info.setCcEndTime(o.optString("ccEndTime"));
		if (o.has("ccDistance")) info.setCcDistance(o.optInt("ccDistance"));
		if (o.has("linkFAQ")) info.setLinkFaq(o.optString("linkFAQ"));
		if (o.has("linkUserManual")) info.setLinkUserManualPrimary(o.optString("linkUserManual"));
		if (o.has("linkSpecialUserManual")) info.setLinkUserManualSecondary(o.optString("linkSpecialUserManual"));
		if (o.has("serverImageProduct")) info.setServerImageProduct(o.optString("serverImageProduct"));
		if (o.has("serverDate")) {
			GlobalInfo.LoginState state = new GlobalInfo.LoginState();
			state.lastLoginOnline = o.optString("serverDate");
			state.lastRightTime = state.lastLoginOnline;
			state.lastLoginOnlineSinceBoot = SystemClock.elapsedRealtime();
			info.setLoginState(state);
		}
	}

	/**
	 * The server's time and the ids of the returned orders and of the problems to act on:
	 * Bundle{serverDate, haveReturnOrder, haveNotifyProblems}.
	 */
	private Object checkServerDate(RequestContext context) throws Exception {
		Object reply = post("queryController/getServerDate", "{}");
		if (reply instanceof AppMessage) {
			return reply;
		}
		JSONObject o = new JSONObject(reply.toString());
		Bundle data = new Bundle();
		data.putString("serverDate", o.optString("serverDate", "404"));
		data.putStringArrayList("haveReturnOrder", strings(o.optJSONArray("haveReturnOrder")));
		data.putStringArrayList("haveNotifyProblems", strings(o.optJSONArray("haveNotifyProblems")));
		return data;
	}

	/**
	 * Sends a stored log body (its requestBody) to executeSql and records the outcome on the log
	 * (extraObject): "2" applied, "4" already applied (errorCode 244), "1" refused.
	 */
	private Object resendLog(RequestContext context) throws Exception {
		Object reply = post("queryController/executeSql", String.valueOf(context.requestBody));
		int code = reply instanceof AppMessage ? ((AppMessage) reply).getCode() : SUCCESS;
		if (context.extraObject instanceof SyncRecord) {
			SyncRecord record = (SyncRecord) context.extraObject;
			record.state = code == SUCCESS ? "2" : code == 244 ? "4" : "1";
			record.updateDate = DateUtils.getCurrentDateTime();
			record.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
			DatabaseManager.getInstance().updateRecord(record);
		}
		return code == SUCCESS || code == 244 ? context.extraObject : reply;
	}

	/**
	 * Uploads the photo at "taken_photo" of the key/value requestBody (scaled to 740 px) with the
	 * other values as form fields; the answer's data is the media item (extraData).
	 */
	private Object uploadPhoto(RequestContext context) throws IOException {
		String path = null;
		Vector<?> fields = (Vector<?>) context.requestBody;
		for (int i = 0; i + 1 < fields.size(); i += 2) {
			if ("taken_photo".equals(fields.get(i))) {
				path = String.valueOf(fields.get(i + 1));
			}
		}
		ImageRequest request = new ImageRequest();
		request.setBaseUrl(ServerConfig.getSynchronizerBase());
		request.setPath("fileController/uploadImage");
		request.setMethod("POST");
		request.setContentType(NetworkEvent.DEFAULT);
		request.setPriority(HttpRequest.PRIORITY);
		request.setAction(context.action);
		request.setUserData(context);
		request.setImage(ImageUtils.scaleImage(path, 740, 740));
		Object reply = answer(ApiClient.getInstance().send(request, BaseRequest.HALF_MINUTE_MILLIS));
		return reply instanceof AppMessage ? reply : context.extraData;
	}

	/**
	 * Posts the JSON body to path and gives the reply, or an AppMessage of the refusal.
	 */
	private Object post(String path, String body) throws IOException {
		HttpRequest request = new HttpRequest();
		request.setBaseUrl(ServerConfig.getSynchronizerBase());
		request.setPath(path);
		request.setMethod("POST");
		request.setContentType("application/json; charset=UTF-8");
		request.setData(body);
		return answer(ApiClient.getInstance().send(request, BaseRequest.HALF_MINUTE_MILLIS));
	}

	private Object answer(NetworkEvent event) throws IOException {
		if (!(event instanceof RequestWrapper)) {
			throw new IOException(event.getType() + " " + event.getMessage());
		}
		JsonMap reply = new JsonMap(event.getBody());
		AppMessage refusal = refusal(reply);
		return refusal != null ? refusal : reply;
	}

	/**
	 * The server's refusal as an answer (its errorCode and errorMessage), or null when it
	 * accepted (errorCode 200).
	 */
	private AppMessage refusal(JsonMap reply) {
		JsonMap result = reply.getObject("result");
		int code = result.getInt("errorCode");
		if (code == SUCCESS) {
			return null;
		}
		AppMessage message = new AppMessage();
		message.setCode(code);
		message.setServerMessage(result.getString("errorMessage"));
		message.setMessage(result.getString("errorMessage"));
		return message;
	}

	private static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}
}
