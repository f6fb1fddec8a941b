/*
 * Shows a dialog that lists the configured servers, lets the user pick one and returns the choice
 * through a callback. On construction it restores the previously saved server from an encrypted
 * file, applies it to the global server configuration and marks the matching list entry as
 * selected, then shows itself; onShow then hands the list to the adapter. Selection state lives in
 * shared static fields: the row index here, and the chosen view and item on GlobalBaseActivity.
 * The Save button reads that item and passes it to the callback together with actionType.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.CryptoHelper;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ServerInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint({ "ViewConstructor", "InflateParams" })
public class LinkServersPopup extends AbstractAlertDialog implements View.OnClickListener {
	private GlobalBaseActivity activity;
	// Static, so the last selected row index outlives one popup and is shared with every later
	// instance; -1 means no row is selected.
	public static int selectedIndex = -1;

	public ServerInfo savedServer;
	private ListView serverList;
	private Button popupCloseButton;
	private Button saveButton;
	private View anchorView;
	private int actionType;
	private ServerListAdapter adapter;

	protected ItemClickListener callback;
	// Initialised before the constructor body runs, so selectCurrentServer can already search and
	// modify it.
	ArrayList<ServerInfo> servers = ServerConfig.getServerList();

	public LinkServersPopup(Context context, BaseFragment fragment,
			CharSequence title, int type) {
		super(context, fragment, title, -3, -2);
		activity = (GlobalBaseActivity)context;
		View view = inflateContent(R.layout.pop_up_layout_link_servers_view);
		resetLayoutSize(view);
		
		adapter = new ServerListAdapter(activity);

		// Must come after the adapter is created, because a match calls adapter.setServers. It
		// must also come before setupWindow, whose show() leads to onShow binding the list.
		selectCurrentServer();

		actionType = type;
		setupWindow();
	}
	
	void setupWindow() {
		setCloseButtonVisible(false);
		setCloseTextVisible(false);
		setSaveLayoutVisible(false);
		setSaveBtnVisible(false);

		setCancelable(false);

		// setup lại window
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_change_password_view);
		setCanceledOnTouchOutside(true);
		// Shows the dialog at the end of construction, so callers do not call show() themselves.
		show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		if (id == R.id.btnClose) {
			dismiss();
		}

		// Both branches dismiss. The callback runs only when a server was chosen, and it must have
		// been set through setListener before then.
		if (id == R.id.btnSave) {
			if (GlobalBaseActivity.selectedItem != null) {
				callback.onItemClick(actionType, null, GlobalBaseActivity.selectedItem);
				dismiss();
			} else {
				dismiss();
			}
		}
	}

	// Runs only when the saved-server file exists and nothing has been loaded yet. An incomplete
	// saved record leaves the global configuration and the selection untouched.
	public void selectCurrentServer() {
		if (DateUtils.isFileExists(AppConfig.BASE_LINK_URL)) {
			if (savedServer == null) {
				loadSavedServer();
				if (savedServer != null) {
					if (!isServerInfoComplete()) {
						return;
					}
					ServerConfig.applyServer(savedServer);
					// Compares against the synchronizer base after applyServer, so the matching
					// entry is the one whose URL the saved server just set. Each matching slot is
					// replaced by the saved copy flagged selected, while selectedItem keeps the
					// original list entry; with several matches, the last one sets the index.
					for (int i = 0; i < servers.size(); i++) {
						if (ServerConfig.getSynchronizerBase().equals(servers.get(i).getServerUrl())) {
							GlobalBaseActivity.selectedView = null;
							GlobalBaseActivity.selectedItem = servers.get(i);
							savedServer.setSelected(true);
							servers.set(i, savedServer);
							setSelectedIndex(i);
							adapter.setServers(servers);
						}
					}
				}
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ServerInfo server = (ServerInfo) servers.get(position);
			if (adapter != null) {
				if (adapter.getServers() == null) {
					return;
				}
				// Clears the flag on the previously selected row first, so only one item stays
				// flagged. Example: with index 2 selected, tapping row 0 unflags item 2, flags
				// item 0 and sets the index to 0, and setServers redraws the checkboxes.
				if (getSelectedIndex() > -1) {
					ServerInfo oldServer = (ServerInfo) servers.get(getSelectedIndex());
					oldServer.setSelected(false);
					servers.set(getSelectedIndex(), oldServer);
				}
				GlobalBaseActivity.selectedView = view;
				GlobalBaseActivity.selectedItem = adapter.getServers().get(position);

				server.setSelected(true);
				servers.set(position, server);
				setSelectedIndex(position);
				adapter.setServers(servers);
			}
		}
	};

	private void resetLayoutSize( View v ){
		serverList = (ListView) v.findViewById(R.id.lvLinkServers);
		serverList.setOnItemClickListener(itemClickListener);
		
		popupCloseButton = (Button) v.findViewById(R.id.btnClose);
		saveButton = (Button) v.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		popupCloseButton.setOnClickListener(this);
	}
	
	// Requires savedServer to be non-null; returns true only when URL, host, username and password
	// are all non-empty.
	public boolean isServerInfoComplete() {
		if (StringUtils.isNullOrEmpty(savedServer.getServerUrl())
				|| StringUtils.isNullOrEmpty(savedServer.getHost())
				|| StringUtils.isNullOrEmpty(savedServer.getUsername())
				|| StringUtils.isNullOrEmpty(savedServer.getPassword())) {
			return false;
		}
		return true;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		if (adapter != null) {
			// updateServers does not notify, so the rows are first drawn here through setAdapter
			// when the dialog appears.
			adapter.updateServers(servers);
			serverList.setAdapter(adapter);
		}
	}

	/**
	 * Lấy View đang khi gọi Popup
	 */
	public View getAnchorView() {
		return anchorView;
	}

	@Override
	public void setMainView(View view) {
		anchorView = view;
	}

	/**
	 * Lấy kết quả trả về sau khi tương tác trong Popup
	 */
	public ItemClickListener getCallback() {
		return callback;
	}

	@Override
	public void setListener(ItemClickListener callback) {
		this.callback = callback;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public ServerListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ServerListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void loadSavedServer() {
		String serverBase = (String) CryptoHelper.decryptFile(AppConfig.BASE_LINK_URL);
		if (!StringUtils.isNullOrEmpty(serverBase)) {
			// Only fields annotated with Gson's @Expose are read from the JSON. An empty decrypted
			// string leaves savedServer as it was.
			savedServer = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
					.fromJson(serverBase.trim(), ServerInfo.class);
		}
	}

	public static int getSelectedIndex() {
		return selectedIndex;
	}

	public static void setSelectedIndex(int selectedIndex) {
		LinkServersPopup.selectedIndex = selectedIndex;
	}
}
