/*
 * Base for request classes that POST to the synchronizer base URL and act as their own
 * RequestListener for the replies. For actions that SyncActions marks as logged, the posting
 * methods turn the function name held in RequestContext.userData into a SyncRecord log entry and
 * put that record back into userData. updateLogStatus later reads the same record to insert or
 * update it through DatabaseManager. Some variants only store the log row for logged actions and
 * return a request that is never sent. Profile and sync tracking state come from the GlobalInfo
 * singleton.
 */
package com.jalrolix.common.request;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.http.ApiClient;
import com.jalrolix.common.http.ImageRequest;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.function.sync.SyncActions;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.lib.net.http.JsonUtils;
import com.jalrolix.lib.net.http.NoOpRequest;
import com.jalrolix.lib.net.http.RequestListener;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.ImageUtils;
import com.jalrolix.utils.StringUtils;

import java.io.Serializable;
import java.util.Vector;

public abstract class BaseRequest implements RequestListener, Serializable {
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms; postJsonCached passes it to executeWithTimeout.
	 */
	public static final int ONE_HOUR_MILLIS = 1000 * 60 * 60;
	public static final int HALF_MINUTE_MILLIS = 1000 * 30;

	@Override
	public void onRequestComplete(RequestWrapper request) {
	}

	/**
	 * Acts only for logged actions whose userData holds a SyncRecord with a non-empty function
	 * name. The cast assumes one of the posting methods below has already replaced the original
	 * String, because a String here would throw ClassCastException. The first call on a "-1"
	 * record inserts it with create fields; every later call updates it.
	 */
	public void updateLogStatus(RequestContext ctx, String status) {
		if (SyncActions.isLoggedAction(ctx.action)) {
			if (ctx.userData != null) {
				SyncRecord record = (SyncRecord) ctx.userData;
				if (record != null && !StringUtils.isNullOrEmpty(record.functionName)) {
					record.setType(BaseDto.Type.LOG);
					// "-1" marks a record that has not been stored yet
					if ("-1".equals(record.state)) {
						record.state = status;
						record.createDate = DateUtils.getCurrentDateTime();
						record.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
						// The boolean flag is stored as 1 or 0.
						record.resend = ctx.isResend == true ? 1 : 0;
						DatabaseManager.getInstance().insertRecord(record);
					} else {
						record.state = status;
						record.updateDate = DateUtils.getCurrentDateTime();
						record.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
						
						// For logType 3 records that carry a tableId, the sync status is written
						// against that id. The id is then dropped from the in-progress uploading
						// set and map.
						if (record.logType == 3 && !StringUtils.isNullOrEmpty(record.tableId)) {
							DatabaseManager.getInstance().updateSyncStatus(record, record.tableId);
							if (GlobalInfo.getInstance().getSyncData().uploadingIds.contains(record.tableId)) {
								GlobalInfo.getInstance().getSyncData().uploadingIds.remove(record.tableId);
								GlobalInfo.getInstance().getSyncData().uploadingItems.remove(record.tableId);
							}
							// record.state is the status just assigned above, so whether the row
							// is deleted depends on the status the caller passed in.
							if ("4".equals(record.state) || "3".equals(record.state)) {
								DatabaseManager.getInstance().deleteById(record.tableId);
							}
						} else if ("FEEDBACK".equals(record.tableName) && !StringUtils.isNullOrEmpty(record.tableId)) {
							if (GlobalInfo.getInstance().getSyncData().feedbackIds.contains(record.tableId)) {
								GlobalInfo.getInstance().getSyncData().feedbackIds.remove(record.tableId);
								GlobalInfo.getInstance().getSyncData().feedbackItems.remove(record.tableId);
							}
							DatabaseManager.getInstance().updateRecord(record);
						} else {
							DatabaseManager.getInstance().updateRecord(record);
						}
					}
				}
			}
		}
	}

	@Override
	public void onEvent(NetworkEvent event) {
	}

	/**
	 * Serializes data once and reuses the same text for the log body and the request body. For
	 * logged actions, userData must hold the function name as a String on entry. It is swapped for
	 * a SyncRecord in state "-1", which updateLogStatus inserts on the first status report. The
	 * request is always sent immediately.
	 */
	protected HttpRequest postJson(String url, Vector data, RequestContext extras) {
		HttpRequest req = new HttpRequest();
		StringBuffer sb = new StringBuffer();
		sb.append(JsonUtils.toJson(data));
		if (SyncActions.isLoggedAction(extras.action)) {
			SyncRecord log = new SyncRecord();
			log.setType(BaseDto.Type.LOG);
			log.functionName = (String) extras.userData;
			log.requestData = sb.toString();
			log.state = "-1";
			log.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id);
			extras.userData = log;
		}
		req.setBaseUrl(ServerConfig.getSynchronizerBase());
		req.setAction(extras.action);
		req.setContentType("application/json; charset=UTF-8");
		req.setMethod("POST");
		req.setData(sb.toString());
		req.setListener(this);
		req.setUserData(extras);
		req.setPath(url);
		ApiClient.getInstance().execute(req);
		return req;
	}

	/**
	 * Builds, logs and sends the request exactly as postJson does.
	 */
	protected HttpRequest postJsonWithCodes(String url, Vector data, RequestContext extras, int p, int c) {
		HttpRequest req = new HttpRequest();
		StringBuffer sb = new StringBuffer();
		sb.append(JsonUtils.toJson(data));
		if (SyncActions.isLoggedAction(extras.action)) {
			SyncRecord log = new SyncRecord();
			log.setType(BaseDto.Type.LOG);
			log.functionName = (String) extras.userData;
			log.requestData = sb.toString();
			log.state = "-1";
			log.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id);
			extras.userData = log;
		}
		req.setBaseUrl(ServerConfig.getSynchronizerBase());
		req.setAction(extras.action);
		req.setContentType("application/json; charset=UTF-8");
		req.setMethod("POST");
		req.setData(sb.toString());
		req.setListener(this);
		req.setUserData(extras);
		req.setPath(url);
		ApiClient.getInstance().execute(req);
		return req;
	}

	/**
	 * For logged actions the log row is inserted at once with state "0", and nothing is sent. The
	 * HttpRequest returned in that case is unconfigured and unsent. For other actions the request
	 * is sent like postJson, with no log record.
	 */
	protected HttpRequest postJsonOrLog(String url, Vector data, RequestContext extras) {
		HttpRequest req = new HttpRequest();
		StringBuffer sb = new StringBuffer();
		sb.append(JsonUtils.toJson(data));
		if (SyncActions.isLoggedAction(extras.action)) {
			SyncRecord log = new SyncRecord();
			log.setType(BaseDto.Type.LOG);
			log.functionName = (String) extras.userData;
			log.requestData = sb.toString();
			log.state = "0";
			log.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id);
			log.createDate = DateUtils.getCurrentDateTime();
			log.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
			log.resend = extras.isResend == true ? 1 : 0;
			extras.userData = log;
			DatabaseManager.getInstance().insertRecord(log);
		} else {
			req.setBaseUrl(ServerConfig.getSynchronizerBase());
			req.setAction(extras.action);
			req.setContentType("application/json; charset=UTF-8");
			req.setMethod("POST");
			req.setData(sb.toString());
			req.setListener(this);
			req.setUserData(extras);
			req.setPath(url);
			ApiClient.getInstance().execute(req);
		}
		return req;
	}

	/**
	 * Works like postJsonOrLog, but the stored record also carries logType = type, tableId =
	 * logRecordId and tableName = referRecordId. These are the fields updateLogStatus checks to
	 * pick its logType 3 branch or its FEEDBACK branch.
	 */
	protected HttpRequest postJsonWithLog(String url, Vector data, RequestContext extras, int type, String logRecordId, String referRecordId) {
		HttpRequest req = new HttpRequest();
		StringBuffer sb = new StringBuffer();
		sb.append(JsonUtils.toJson(data));
		if (SyncActions.isLoggedAction(extras.action)) {
			SyncRecord record = new SyncRecord();
			record.setType(BaseDto.Type.LOG);
			record.functionName = (String) extras.userData;
			record.requestData = sb.toString();
			record.state = "0";
			record.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id);
			record.createDate = DateUtils.getCurrentDateTime();
			record.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
			record.resend = extras.isResend == true ? 1 : 0;
			record.logType = type;
			record.tableName = referRecordId;
			record.tableId = logRecordId;
			extras.userData = record;
			DatabaseManager.getInstance().insertRecord(record);
		} else {
			req.setBaseUrl(ServerConfig.getSynchronizerBase());
			req.setAction(extras.action);
			req.setContentType("application/json; charset=UTF-8");
			req.setMethod("POST");
			req.setData(sb.toString());
			req.setListener(this);
			req.setUserData(extras);
			req.setPath(url);
			ApiClient.getInstance().execute(req);
		}
		return req;
	}

	/**
	 * Sends the given string unchanged, with no JSON conversion and no log record. userData passes
	 * through as given.
	 */
	protected HttpRequest postRaw(String url, String data, RequestContext extras) {
		HttpRequest req = new HttpRequest();
		req.setBaseUrl(ServerConfig.getSynchronizerBase());
		req.setAction(extras.action);
		req.setContentType("application/json; charset=UTF-8");
		req.setMethod("POST");
		req.setData(data);
		req.setListener(this);
		req.setUserData(extras);
		req.setPath(url);
		ApiClient.getInstance().execute(req);
		return req;
	}

	/**
	 * Never creates a log record, whatever the action. The request runs through executeWithTimeout
	 * with ONE_HOUR_MILLIS.
	 */
	protected HttpRequest postJsonCached(String url, Vector data, RequestContext extras) {
		StringBuffer sb = new StringBuffer().append(JsonUtils.toJson(data));
		HttpRequest req = new HttpRequest();
		req.setBaseUrl(ServerConfig.getSynchronizerBase());
		req.setAction(extras.action);
		req.setContentType("application/json; charset=UTF-8");
		req.setMethod("POST");
		req.setData(sb.toString());
		req.setListener(this);
		req.setPath(url);
		req.setUserData(extras);
		ApiClient.getInstance().executeWithTimeout(ONE_HOUR_MILLIS, req);
		return req;
	}

	/**
	 * Never sends anything and always returns a NoOpRequest. For logged actions it inserts a
	 * record in state "0" with logType 2 and tableId set to referLogRecordId, and puts that record
	 * into extras.userData.
	 */
	protected HttpRequest buildLoggedRequest(String url, Vector data, String referLogRecordId, RequestContext extras, String action, String value, String label) {
		NoOpRequest req = new NoOpRequest();
		String body = JsonUtils.toJson(data).toString();
		if (SyncActions.isLoggedAction(extras.action)) {
			SyncRecord log = new SyncRecord();
			log.setType(BaseDto.Type.LOG);
			log.functionName = (String) extras.userData;
			log.requestData = body;
			log.state = "0";
			log.logType = 2;
			log.tableId = referLogRecordId;
			log.userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id);
			log.createDate = DateUtils.getCurrentDateTime();
			log.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
			extras.userData = log;
			DatabaseManager.getInstance().insertRecord(log);
		}
		return req;
	}

	/**
	 * Uploads an image with no log record. Any Throwable, including one from scaling the file, is
	 * logged and swallowed, so the caller gets no sign of failure.
	 */
	protected void postImage(String url, String filePath, RequestContext extras) {
		ImageRequest request = new ImageRequest();
		request.setContentType(NetworkEvent.DEFAULT);
		request.setPriority(HttpRequest.PRIORITY);
		try {
			request.setBaseUrl(ServerConfig.getSynchronizerBase());
			request.setAction(extras.action);
			request.setMethod("POST");
			request.setListener(this);
			request.setPath(url);
			request.setUserData(extras);
			// Scaling runs inside the try block, so a missing or unreadable file is caught there
			// instead of reaching the caller.
			request.setImage(ImageUtils.scaleImage(filePath, 740, 740));
			ApiClient.getInstance().uploadImage(request);
		} catch (Throwable th) {
			DebugLog.logStackTrace(th);
			LogUtils.logException(th);
		}
	}
}
