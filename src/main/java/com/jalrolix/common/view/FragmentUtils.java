/*
 * Builds a help screen that offers a downloadable user manual, a FAQ list parsed from a downloaded
 * file, sending a zipped copy of the database by email, and choosing a customer to photograph so
 * the picture can be uploaded. onAttach resolves remote links and local file paths before
 * onCreateView binds views, so bindViews can already check whether the manual is on disk.
 * Downloads and database packaging run in AsyncTasks whose onPostExecute callbacks update views on
 * the UI thread. The customer picker is filled by request 91 through executeRequest, with pages
 * arriving in onDataEvent and picks or searches coming back through onItemClick actions 1 and 2. A
 * chosen customer leads to a camera capture that returns in onActivityResult with code 999, where
 * the photo is compressed and uploaded.
 */
package com.jalrolix.common.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.FaqExpandableAdapter;
import com.jalrolix.common.dto.faq.FaqData;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.util.CrashReporter;
import com.jalrolix.common.util.DatabaseUtil;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.util.ZipUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.sale.followproblem.CustomerListPopup;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.ImageCompressor;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Help screen: user manual, FAQ, sending the database and customer positions.
 */
public class FragmentUtils extends BaseFragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupExpandListener {
    /**
     * hasProgressShowing looks the fragment up by this tag, so the fragment must be added under
     * TAG for that lookup to find it.
     */
    public static final String TAG = FragmentUtils.class.getName();
    // button
    private DMSButtonWhite sendDbButton;
    // send customer position
    private LinearLayout sendPositionLayout;
    private DMSButtonWhite sendPositionButton;
    // user manual
    private DMSButtonWhite userManualButton;
    private TextView userManualText;
    // FAQ
    private ExpandableListView faqList;
    private FaqExpandableAdapter faqAdapter;
    // FAQ data
    private FaqData faqData;
    /*
     * Paths
     */
    private String remoteFileUrl, manualRemotePath, dbZipPath;

    /**
     * Set in resolvePaths from the last segment of each remote link: fileName and localFilePath
     * belong to the FAQ, and manualFileName and manualLocalPath belong to the manual.
     */
    private String fileName, manualFileName;
    private String localFilePath, manualLocalPath;
    /*
     * customer position variables
     */
    private AbstractAlertDialog selectDialog;
    /**
     * Stays null until the first showCustomerDialog call. onClick uses the null check to decide
     * between fetching page 1 and reopening the cached page.
     */
    private CustomerListPopup customerListPopup;// dialog selecting customer

    // List Customer
    private int page;

    //list album
    private int albumIndex;// index anh

    /**
     * The customer picked through item action 1. onActivityResult reads its customerId and
     * customerCode for the photo upload.
     */
    private CustomerDto selectedAlbum;

    /**
     * Its visibility is what isProgressShowing reports.
     */
    private View progressView;// download progress

    private TextView progressText;// txt progress


    //check type
    private final int typeDatabase = 1;
    private final int typeFaq = 2;

    /**
     * Assigned in onAttach. The cast throws ClassCastException if the host activity is not a
     * GlobalBaseActivity.
     */
    private GlobalBaseActivity baseActivity;

    /**
     * These keys are passed as the first DownloadTask parameter, and onPostExecute compares them
     * to choose how to handle the result.
     */
    private String manualTaskKey = "USER_MANUAL";
    private String faqTaskKey = "FAQ";
    /**
     * A value of -1 means no FAQ group has been expanded yet. Otherwise it holds the position of
     * the group that is currently open.
     */
    public int expandedGroup = -1;
    /**
     * Sent as the customerCode filter in loadCustomerPage. A search from the popup (action 2)
     * replaces it.
     */
    private String customerCode = "";// ma khach hang can tim

    public FragmentUtils() {
        super();
    }

    private CustomerPage customerPage = new CustomerPage();

    /**
     * The fragment gets an empty arguments bundle, so it reads nothing from arguments.
     */
    public static FragmentUtils newInstance() {
        FragmentUtils frag = new FragmentUtils();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Returns false when fm holds no fragment under TAG. The cast assumes that whatever is stored
     * under TAG is a FragmentUtils.
     */
    public static boolean hasProgressShowing(FragmentManager fm) {
        FragmentUtils frag = (FragmentUtils) fm.findFragmentByTag(FragmentUtils.TAG);
        return frag != null && frag.isProgressShowing();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the paths that bindViews checks are resolved
        // first.
        baseActivity = (GlobalBaseActivity) activity;
        resolvePaths();
    }

    // Path reference
    private void resolvePaths() {
        // Download path
        if (GlobalInfo.getInstance().getProfile().getUserInfo().staffType == 2) {
            // Staff type 2 uses the secondary manual link, and every other type uses the primary
            // link.
            manualRemotePath = GlobalInfo.getInstance().getLinkUserManualSecondary();
        } else {
            manualRemotePath = GlobalInfo.getInstance().getLinkUserManualPrimary();
        }
        // Local path for manual
        if (!StringUtils.isNullOrEmpty(manualRemotePath)) {
            // The last "/" segment becomes the file name, e.g. "a/docs/guide.pdf" gives
            // "guide.pdf" and a local path of downloadDir + "/guide.pdf". String.split drops
            // trailing empty strings, so "a/docs/" gives "docs". When the link is empty, all three
            // manual fields stay null.
            String[] fileNames = manualRemotePath.split(Pattern.quote("/"));
            manualFileName = fileNames[fileNames.length - 1];
            manualLocalPath = AppPaths.downloadDir + "/" + manualFileName;
        }
        // Remote path for FAQ
        remoteFileUrl = GlobalInfo.getInstance().getLinkFaq();
        // Local paths for FAQ
        String[] split = remoteFileUrl.split(Pattern.quote("/"));
        // Unlike the manual link, the FAQ link is split without a check, so getLinkFaq must return
        // non-null here or onAttach throws NullPointerException.
        fileName = split[split.length - 1];
        localFilePath = AppPaths.downloadDir + "/" + fileName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated help layout replaces the container argument before it is handed to
        // super.onCreateView. The view that super returns is the one that gets bound.
        container = (ViewGroup) inflater.inflate(R.layout.layout_help_view, container, false);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(v);
        // The send-position button is enabled only once the profile holds a positive latitude and
        // longitude (see onResume and broadcast 12), so a location is requested as soon as the
        // view exists.
        baseActivity.requestLocation(this, 1016, 1017);
        baseActivity.closeProgressDialog();
        return v;
    }

    //show progress dialog upload or download file
    private void showProgressText(String message) {
        progressView.setVisibility(View.VISIBLE);
        if (!StringUtils.isNullOrEmpty(message)) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(message);
        } else {
            progressText.setVisibility(View.GONE);
        }
    }

    /*
     * View binding
     */
    private void bindViews(View v) {
        // button
        sendDbButton = (DMSButtonWhite) v.findViewById(R.id.btSendDB);
        // Every click listener here is this fragment. onClick tells the views apart by reference.
        sendDbButton.setOnClickListener(this);
        //send customer position views
        sendPositionLayout = (LinearLayout) v.findViewById(R.id.llSendCustomerPosition);
        sendPositionButton = (DMSButtonWhite) v.findViewById(R.id.btSendCustomerPosition);
        sendPositionButton.setOnClickListener(this);
        // textview
        userManualText = (TextView) v.findViewById(R.id.tvUserManual);
        userManualText.setOnClickListener(this);
        userManualButton = (DMSButtonWhite) v.findViewById(R.id.btUserManual);
        userManualButton.setOnClickListener(this);
        progressView = v.findViewById(R.id.progressDownload);
        progressText = (TextView) v.findViewById(R.id.txtProgress);
        // FAQ Expandable view
        faqList = (ExpandableListView) v.findViewById(R.id.exlvFAQ);
        faqList.setOnGroupClickListener(this);
        faqList.setOnGroupExpandListener(this);


        setTitle(R.string.TITLE_HELP);
        // When the manual is already downloaded, the text shows its local path and is disabled.
        if (DateUtils.isFileExists(manualLocalPath)) {
            ViewUtils.setViewEnabled(userManualText, false);
            userManualText.setText(manualLocalPath);
        }
        // send customer position is turned off for staff types 2 and 6
        if (GlobalInfo.getInstance().getProfile().getUserInfo().staffType == 2
                || GlobalInfo.getInstance().getProfile().getUserInfo().staffType == 6) {
            // For staff types 2 and 6 the whole send-position block is disabled, not just the
            // button.
            ViewUtils.setViewEnabled(sendPositionLayout, false);
        }

        // the album list (active album types) that the customer photo is added after
        Bundle albumArgs = new Bundle();
        // The detail query for customer id "0" supplies the album list. Its size is stored as the
        // page view's image count, which onClick requires to be above zero and which onItemClick
        // copies into albumIndex.
        albumArgs.putString("INTENT_CUSTOMER_ID", "0");
        GlobalInfo.getInstance().getPageView().setImageCount(DatabaseManager.getInstance().getCustomerDetailInfo(albumArgs).albums.size());
        // loadFaq may start a background download. checkSendEnabled queries the database
        // synchronously on the UI thread.
        loadFaq();
        checkSendEnabled();// kiem tra viec gui

    }

    @Override
    public void onResume() {
        // Position sending needs both coordinates to be strictly positive. A zero or negative
        // latitude or longitude disables the button and shows the can't-locate message, the same
        // rule that broadcast 12 applies.
        super.onResume();
        //check button send customer position
        if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
                && GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {
            ViewUtils.setViewEnabled(sendPositionButton, true);
        } else {
            ViewUtils.setViewEnabled(sendPositionButton, false);
            setAddress(StringUtils.getString(baseActivity, R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
        }
    }

    /**
     * Shows a message while the fragment is visible
     *
     * @param address
     */
    public void setAddress(String address) {
        // Messages are dropped while the fragment is detached or hidden, so background callbacks
        // that finish after the user has left the screen show nothing.
        if (isAdded() && isVisible()) {
            baseActivity.showMessage(address);
        }
    }

    /**
     * check sent information
     */
    private void checkSendEnabled() {
        // The button is disabled first, so it ends up enabled only when allowSendDb is exactly 1.
        // A failed query leaves it disabled.
        ViewUtils.setViewEnabled(sendDbButton, false);


        Bundle para = new Bundle();
        para.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        para.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        try {
            // A failed state query is logged and swallowed, which keeps the button disabled.
            if (DatabaseManager.getInstance().getSendDatabaseState(para).allowSendDb == 1) {
                ViewUtils.setViewEnabled(sendDbButton, true);
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);

        }
    }

    /**
     * Load and display FAQ
     */
    private void loadFaq() {
        // When the FAQ file is missing it is downloaded first. On success DownloadTask calls
        // loadFaq again, which then finds the file and shows it. A failed download does not retry.
        if (!DateUtils.isFileExists(localFilePath)) {
            // FAQ file is not on the device yet, download it first
            new DownloadTask().execute(faqTaskKey, remoteFileUrl, fileName);
        } else {
            showFaqList();
        }
    }

    /**
     * Show FaqList when load it OK
     */
    private void showFaqList() {
        // Faq data from file on phone
        faqData = new FaqData();
        // Parsing runs on the UI thread between showing and closing the progress dialog.
        baseActivity.showProgressDialog();
        faqData.parse(localFilePath); //parse file to FaqData

        // The adapter and faqData share the same groups list, so the expanded flags that
        // onGroupClick sets on faqData.groups are what the adapter renders after
        // notifyDataSetChanged.
        faqAdapter = new FaqExpandableAdapter(baseActivity, faqData.groups);
        faqList.setAdapter(faqAdapter);

        baseActivity.closeProgressDialog();
    }

    /*
     * process View when click on user manual
     */
    public void openUserManual() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 23) {
            uri = FileProvider.getUriForFile(baseActivity, baseActivity.getPackageName() + ".myprovider", new File(manualLocalPath));
        } else {
            uri = Uri.fromFile(new File(manualLocalPath));
        }
        // The MIME type is derived from the extension in the Uri string, e.g. ".../guide.pdf"
        // gives "pdf" and then "application/pdf". An extension that is not recognised yields a
        // null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        intent.setDataAndType(uri, mimeType);
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content Uri that
        // FileProvider created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        baseActivity.startActivity(Intent.createChooser(intent, StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_OPEN_USER_MANUAL)));
    }

    @Override
    public void onClick(View v) {
        if (v == userManualText) {//khi click vao text huong dan
            // Tapping the text opens the manual when it is on disk. Otherwise it reports the file
            // as missing and enables the download button.
            if (DateUtils.isFileExists(manualLocalPath)) {
                openUserManual();// mở file di download
            } else {
                setAddress(StringUtils.getString(baseActivity, R.string.TEXT_NOT_EXISTS_FILE));//file chua ton tai
                ViewUtils.setViewEnabled(userManualButton, true);
            }
        } else if (v == userManualButton) {
            // Get or update file
            new DownloadTask().execute(manualTaskKey, manualRemotePath, manualFileName);
        } else if (v == sendDbButton) { //NUT GUI DATABASE
            // The button stays disabled until checkSendEnabled enables it again, for example after
            // broadcast 9 or when the view is rebuilt.
            ViewUtils.setViewEnabled(sendDbButton, false);// mất hiệu ứng của button
            String dbPath = AppPaths.getDatabaseDir(GlobalInfo.getInstance().getAppContext()).getAbsolutePath() ;//path database
            sendDatabase(dbPath);//send DB to Email
        } else if (v == sendPositionButton) {
            // The image count comes from the album list loaded in bindViews.
            if (GlobalInfo.getInstance().getPageView().getImageCount() > 0) { // co danh sach album
                // The first tap fetches page 1 together with the total page count. Later taps
                // reopen the popup with the last loaded customerPage and send no new request.
                if (customerListPopup == null) {
                    page = 1;
                    loadCustomerPage(true);//true: get total page too
                } else {
                    showCustomerDialog(customerPage);
                }
            } else {//khong co danh sach album
                setAddress(StringUtils.getString(baseActivity, R.string.TEXT_NOT_FOUND_ERROR_ALBUM));
            }
        } else {
            super.onClick(v);
        }
    }

    /*
     * send Database to Email
     *
     * @param path database folder
     */
    private void sendDatabase(String path) {

        // From HONEYCOMB on, the task uses the thread-pool executor so it runs alongside other
        // AsyncTasks instead of queuing on the default serial executor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new SendDbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        } else {
            new SendDbTask().execute(path);
        }
    }

    @Override
    public void onItemClick(int actionId, View btn, Object data) {
        switch (actionId) {
            // Action 1 is the per-item action set in showCustomerDialog. The photo file returned
            // by takePhoto is kept on the activity, and the result comes back in onActivityResult
            // with the same code 999.
            case 1: {
                if (data != null) {
                    selectedAlbum = (CustomerDto) data;
                    albumIndex = GlobalInfo.getInstance().getPageView().getImageCount();
                    // open camera to capture photo
                    baseActivity.takenPhotoFile = ViewUtils.takePhoto(FragmentUtils.this, 999);
                }
                // The dialog is dismissed even when no customer data came back. selectDialog is
                // non-null here because the popup that sends action 1 is created together with it.
                if (selectDialog.isShowing()) {
                    selectDialog.dismiss();
                }
                break;
            } case 2: {
                Bundle param = (Bundle) data;
                customerCode = param.getString("customerCode");// lay du lieu tu dialog
                page = param.getInt("page");// lay du lieu tu dialog

                // tìm kiếm danh sách khách hàng
                if (page == 1) {
                    loadCustomerPage(true);
                } else {
                    loadCustomerPage(false);
                }
                break;
            }
            default:
                super.onItemClick(actionId, btn, data);
                break;
        }
    }

    /**
     * Data returned event
     */
    @Override
    public void onDataEvent(AppMessage data) {
        // This closes the dialog that loadCustomerPage opened before it sent request 91.
        baseActivity.closeProgressDialog();
        switch (data.getContext().action) {
            // Action 91 matches the request sent by loadCustomerPage. The result replaces the
            // cached customerPage that later taps on the send button reuse.
            case 91: {// get customer list
                customerPage = (CustomerPage) data.getData();
                showCustomerDialog(customerPage);// show dialog
                hideProgress();
                break;
            }
            default:
                super.onDataEvent(data);
                break;
        }

    }

    @Override
    public void onErrorEvent(AppMessage data) {
        baseActivity.closeProgressDialog();
        switch (data.getContext().action) {
            case 91: {// get customer list
                hideProgress();
                break;
            }
            default:
                break;
        }
        // The super call runs for every action here, unlike onDataEvent, which calls super only
        // for actions it does not handle.
        super.onErrorEvent(data);
    }

    /**
     * Handles notifications sent from other screens
     */
    @Override
    protected void receiveBroadcast(int actionId, Bundle bundle) {
        switch (actionId) {
            // Action 9 re-evaluates whether the database may be sent. Action 12 applies the same
            // positive-coordinate rule as onResume.
            case 9: {// refresh send database state
                checkSendEnabled();
                break;
            }

            case 12:// location changed
                if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
                        && GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {
                    ViewUtils.setViewEnabled(sendPositionButton, true);
                } else {
                    ViewUtils.setViewEnabled(sendPositionButton, false);
                    setAddress(StringUtils.getString(baseActivity, R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                }
                break;
            default:
                super.receiveBroadcast(actionId, bundle);
                break;
        }
        baseActivity.closeProgressDialog();
    }

    /**
     * check whether progressar visible?
     */
    public boolean isProgressShowing() {
        // This requires bindViews to have run. Otherwise progressView is null and the call throws
        // NullPointerException, which also applies to calls made through hasProgressShowing.
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Mark the clicked group expanded and the old one collapsed
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // This runs before the list expands the group. It marks the clicked group expanded and the
        // previous one collapsed in the data model. Returning false lets the list do its default
        // toggle, which then fires onGroupExpand. Clicking the already-expanded group leaves the
        // model unchanged.
        if (expandedGroup != groupPosition) {
            faqData.groups.get(groupPosition).setExpanded(true);
            if (expandedGroup >= 0){
                faqData.groups.get(expandedGroup).setExpanded(false);
            }
            faqAdapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Check on parent click, hide old parent
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // The previously expanded group is collapsed so only one group stays open. expandedGroup
        // is updated only afterwards, which means onGroupClick still sees the old value.
        if (expandedGroup != groupPosition) {
            faqList.collapseGroup(expandedGroup);
        }
        expandedGroup = groupPosition;
    }

    /**
     * The parameters are the task key, the remote URL and the local file name. The result is the
     * absolute path of the written file, or null on any failure.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * These fields are written in doInBackground and read in onPostExecute. AsyncTask runs the
         * two in that order, so the key is set before it is compared.
         */
        private String key, url, file_name;

        @Override
        protected void onPreExecute() {
            baseActivity.showProgressDialog(getString(R.string.TEXT_DOWNLOADING));
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result means the file was fully written to downloadDir.
            if (result != null) {
                if (key.equals(manualTaskKey)) {
                    if (DateUtils.isFileExists(manualLocalPath)) {
                        ViewUtils.setViewEnabled(userManualButton, true);
                        // Set Text
                        userManualText.setText(manualLocalPath);
                        // Open manual
                        openUserManual();
                    } else {
                        setAddress(StringUtils.getString(baseActivity, R.string.TEXT_NOT_EXISTS_FILE));
                        ViewUtils.setViewEnabled(userManualButton, true);
                    }
                } else if (key.equals(faqTaskKey)) {
                    // Calling loadFaq again now finds the file on disk and shows the list.
                    loadFaq();
                }
            } else {
                // Calling equals on manualTaskKey stays null-safe even if the key was never set.
                if (manualTaskKey.equals(key)) {
                    ViewUtils.setViewEnabled(userManualButton, true);
                }
                // Alert download file failed
                setAddress(StringUtils.getString(baseActivity, R.string.TEXT_WARNING_DOWNLOAD_FILE));
            }
            // The dialog opened in onPreExecute is closed whatever the outcome.
            baseActivity.closeProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            key = params[0];
            url = params[1];
            file_name = params[2];
            try {
                // Connection or stream errors are logged here, and result stays null so
                // onPostExecute treats the download as failed.
                result = downloadFile(url);
            } catch (Exception e) {
                DebugLog.logStackTrace(e);
            }
            return result;
        }

        private String downloadFile(String url) throws IOException {
            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream == null) {
                throw new RuntimeException("stream is null");
            } else {
                File fileappDir = new File(AppPaths.downloadDir);
                // The result of mkdirs is not checked. If the folder cannot be made,
                // FileOutputStream throws and the outer catch returns null.
                fileappDir.mkdirs();

                File file = new File(fileappDir, file_name);
                file.deleteOnExit();
                String filePath = file.getAbsolutePath();
                // The copy runs in 128-byte chunks. read returns -1 at end of stream, and the loop
                // also stops on a zero-length read.
                byte[] buffer = new byte[128];
                OutputStream output = null;
                try {
                    output = new FileOutputStream(file);
                    try {
                        while (true) {
                            int nRead = inputStream.read(buffer);
                            if (nRead <= 0)
                                break;
                            output.write(buffer, 0, nRead);
                        }
                    } catch (Exception e) {
                        // remove the partly written file
                        DebugLog.logStackTrace(e);
                        // On a read or write error the partly written file is deleted. The
                        // exception is then rethrown to the outer catch, which sets filePath to
                        // null.
                        inputStream.close();
                        output.close();
                        File tempFIle = new File(filePath);
                        if (tempFIle.exists()) {
                            tempFIle.delete();
                        }
                        throw e;
                    }
                    output.close();
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    filePath = null;
                } finally {
                    // The finally block closes both streams on every path and logs any close
                    // errors without failing the download.
                    try {
                        if (output != null)
                            output.close();
                    } catch (Exception ex) {
                        DebugLog.logStackTrace(ex);
                    }
                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        DebugLog.logStackTrace(ex);
                    }
                }
                // The method returns the absolute file path on success and null after a copy
                // failure. Errors from connect or getInputStream propagate to doInBackground
                // instead.
                return filePath;
            }
        }
    }


    /**
     * The result is the exception thrown during packaging, or null when decrypting and zipping
     * both completed.
     */
    private class SendDbTask extends AsyncTask<String, String, Exception> {

        @Override
        protected void onPreExecute() {
            baseActivity.showProgressDialog(DateUtils.getString(R.string.TEXT_MESS_SEND_DB));
        }

        @Override
        protected void onPostExecute(final Exception result) {
            showSendResult(result);
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception result = null;
            try {
                // Decryption runs first and zipping second. An exception from either step skips
                // the rest and becomes the result, leaving dbZipPath unchanged.
                DatabaseUtil.decryptDatabase(params[0] + "/DMSDatabase", GlobalInfo.getInstance().getActivityContext());// >>> decrypt

                // zip database
                dbZipPath = zipDatabase();
            } catch (Exception e) {
                result = e;
                DebugLog.logStackTrace(result);
            }
            return result;
        }

        protected void showSendResult(final Exception result) {
            // Both branches hide the inline progress view. The progress dialog opened in
            // onPreExecute is closed here.
            baseActivity.closeProgressDialog();
            if (result != null) { // exception
                hideProgress();
                setAddress(DateUtils.getString(R.string.TEXT_ERROR_SEND_DB));
                // The full stack trace is written to the app log under the "SQLiteCipher" tag.
                LogUtils.log("SQLiteCipher", "Giai nen db: " + CrashReporter.formatStackTrace(result), 0);
            } else {// no exception
                hideProgress();
                // dbZipPath is a fragment field set by doInBackground. A null path without an
                // exception is still reported as a failed send.
                if (dbZipPath != null) {
                    emailDatabase(dbZipPath);
                    baseActivity.showToastMessage(DateUtils.getString(R.string.TEXT_SUCCESS_SEND_DB), Toast.LENGTH_SHORT);
                } else {
                    setAddress(DateUtils.getString(R.string.TEXT_ERROR_SEND_DB));
                }
            }
        }

    }


    /*
     * Export Email
     */

    public void emailDatabase(final String pathRar) {
        String staffName = GlobalInfo.getInstance().getProfile().getUserInfo().staffName;
        // The subject is the staff name, then "_DB_", then today's date in dd_MM_yyyy format.
        final String subject = staffName + "_DB" + "_" + DateUtils.getCurrentDate("dd_MM_yyyy");

        final StringBuffer content = new StringBuffer();

        // The body is fixed Vietnamese text with the staff name inserted.
        content.append("Thân gửi \n");

        content.append("Nhân viên: " + (staffName));
        content.append(" gửi dữ liệu phân tích.");
        content.append("\nThân chào!");

        final Intent intent = new Intent(Intent.ACTION_SEND);

        String[] to = {"support@helpdesk.example"};
        intent.putExtra(Intent.EXTRA_EMAIL, to);

        // prepare subject and content for email
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        intent.setType("text/plain");

        // The zip file is attached through ViewUtils.getUriForFile.
        intent.putExtra(android.content.Intent.EXTRA_STREAM, ViewUtils.getUriForFile(GlobalInfo.getInstance(),
                new File(pathRar)));

        final List<ResolveInfo> resInfo = GlobalInfo.getInstance().getActivityContext().getPackageManager()
                .queryIntentActivities(intent, 0);

        // prefer the Gmail app when it is installed
        ResolveInfo bestMatch = null;
        // The loop keeps the last app whose package ends with ".gm" or whose activity name
        // contains "gmail". When none matches, the intent stays implicit so the system picks the
        // handler.
        for (final ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail"))
                bestMatch = info;
        }
        if (bestMatch != null)
            intent.setClassName(bestMatch.activityInfo.packageName, bestMatch.activityInfo.name);
        startActivity(intent);
    }

    /**
     * zipDatabase
     *
     * @return path of the zip file
     * @throws IOException
     */
    private String zipDatabase() throws  IOException, net.lingala.zip4j.exception.ZipException {
        File fileappDir = AppPaths.getAppDir(baseActivity.getBaseContext());
        // The archive name is staffId_millis.zip, e.g. staff 42 at 123456 ms gives "42_123456.zip"
        // in the app directory, so repeated sends do not overwrite each other.
        String fileName = GlobalInfo.getInstance().getProfile().getUserInfo().staffId + "_" + System.currentTimeMillis() + ".zip";
        String filePath = fileappDir.getPath() + "/" + fileName;

        String dbStr = AppPaths.getAppDir(GlobalInfo.getInstance().getAppContext()).getAbsolutePath() + "/" + "DMSDatabaseLog";// khong dung DMSDatabase
        // The archive is zipped with a fixed password through ZipUtils. Its return value becomes
        // dbZipPath, and showSendResult treats null as failure.
        return ZipUtils.zipFile(new File(dbStr), filePath, "ZIP_PASSWORD_PLACEHOLDER");
    }

    /*
     * xử lý send customerPotission
     */
    private void loadCustomerPage(boolean getTotalPage) {
        // This dialog is closed in onDataEvent or onErrorEvent when request 91 returns.
        baseActivity.showProgressDialog(DateUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        bundle.putString("shopId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        bundle.putString("customerCode", customerCode);
        bundle.putInt("page", page);
        bundle.putBoolean("GET_TOTAL_PAGE", getTotalPage);
        // Request 91 goes to SaleActionHandler with the staff, shop, search code, page and
        // total-page flag. The answer comes back as action 91 in onDataEvent or onErrorEvent.
        executeRequest(bundle, 91, SaleActionHandler.getInstance());
    }


    private void showCustomerDialog(CustomerPage customerPage1) {// chon khach hang gui HINH
        // The popup and its dialog are built together, once. Item clicks report action 1, while
        // load-more and search both report action 2 back to onItemClick.
        if (customerListPopup == null) {
            customerListPopup = new CustomerListPopup(baseActivity);

            customerListPopup.setListener(this);
            customerListPopup.setItemActionId(1);// kich ban 1 cho tung item
            customerListPopup.setLoadMoreActionId(2);
            customerListPopup.setSearchActionId(2);

            selectDialog = new AbstractAlertDialog(
                    baseActivity,
                    this,
                    DateUtils.getString(R.string.TEXT_SELECT_CUSTOMER),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            selectDialog.setMainView(customerListPopup.getContentView());
            selectDialog.setCanceledOnTouchOutside(false);
            // Rows are bound only while the popup reports loading. A new popup is marked loading
            // so that its first page gets bound.
            customerListPopup.setLoading(true);
            ViewUtils.setupDialogWindow(selectDialog.getWindow());
        }
        if (customerListPopup.isLoading()) {

            customerListPopup.bindCustomerList(customerPage1);// build the customer rows
        }
        // The dialog is shown only if it is not already open, so later pages or search results
        // refresh the dialog that is already on screen.
        if (!selectDialog.isShowing()) {
            selectDialog.show();
        }

    }


    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Code 999 matches the takePhoto request in onItemClick. A cancelled capture does
            // nothing.
            case 999: {// photo taken
                if (resultCode == Activity.RESULT_OK) {
                    if (baseActivity.takenPhotoFile != null) {
                        String photoPath = baseActivity.takenPhotoFile.getAbsolutePath();

                        ImageCompressor compressor = new ImageCompressor(
                                baseActivity,
                                photoPath,
                                600,
                                Boolean.valueOf(true));
                        compressor.compress(data);
                        if (compressor.isCompressed()) {// check kich thước hình
                            // The fragment is registered as the activity's eventReceiver before
                            // uploadPhoto starts. The upload is skipped when compression did not
                            // succeed.
                            baseActivity.eventReceiver = this;
                            // The upload uses the albumIndex and selectedAlbum saved when the
                            // customer was picked in action 1.
                            baseActivity.uploadPhoto(albumIndex,
                                    String.valueOf(selectedAlbum.customerId),
                                    selectedAlbum.customerCode,
                                    true);
                        }
                    } else {
                        setAddress(StringUtils.getString(baseActivity, R.string.TEXT_ERROR_CAPTURE));
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


}
