/*
 * Runs the new or edit customer screen: a form over a map, where taps set the customer position.
 * On creation it requests shop form data (action 201), which fills in customer types and extra
 * attributes; in edit mode it then requests details (132) that bind the existing customer. Saving
 * first runs a similar-customer check (207). An empty result submits (104 for create, 103 for
 * edit), a matching customer code blocks the save with a toast, and other matches open a
 * confirmation dialog. All request replies arrive in onDataEvent. The save button is disabled
 * while a save is in flight and re-enabled by the reply or error that ends it.
 */
package com.jalrolix.function.supervisor.customer;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerFormData;
import com.jalrolix.function.dto.view.CustomerSimilarDTO;
import com.jalrolix.function.sale.customer.CustomerSimilarDialog;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.features.GeocodeResult;
import com.jalrolix.maps.features.Geocoder2;
import com.jalrolix.maps.features.ResponseStatus;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * API - Xu ly BL cho man hinh them khach hang moi tren ban do
 */
public class CustomerSearchFragment extends MapFragment2 implements View.OnTouchListener {
    public static final String TAG = CustomerSearchFragment.class.getName();
    /**
     * Set in onCreate from a positive CUSTOMER_ID. It picks the title, edit action 103 over create
     * action 104, and the exit message.
     */
    public boolean isEdit = false;
    private final int defaultMode = 1;
    /**
     * Codes passed to the exit confirm dialog; exitCode is the value confirmExitIfDirty returns
     * once the dialog is shown.
     */
    private final int exitCode = 10;
    private final int agreeCode = 11;
    private final int denyCode = 12;
    /**
     * Chosen customer position. A value of 0 or below means none, and resetForm sets both back to
     * 0.
     */
    private double latitude = 0, longitude = 0;
    private NewCustomerHeaderView formView;
    /**
     * Customer being edited or saved. It is replaced by the 104 event's model, by the 132 reply
     * and by resetForm, and is nulled in onDestroy.
     */
    private CustomerDto customer = new CustomerDto();
    /**
     * Holds the 201 form data (customer types and extra attributes). resetForm reads its extra
     * attributes when this is set.
     */
    private CustomerFormData similarCustomers;
    CountDownTimer countDownTimer = null;
    /**
     * True for a 206 check-only run, so an empty 207 reply does not submit; a 104 save sets it
     * back to false.
     */
    private boolean similarCheckOnly = false;

    public CustomerSearchFragment() {

    }

    public static CustomerSearchFragment newInstance(Bundle args) {
        CustomerSearchFragment fragment = new CustomerSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            if (customer == null)
                customer = new CustomerDto();

            // A missing key yields 0, which keeps create mode.
            customer.customerId = b.getLong("CUSTOMER_ID");
            if (customer.customerId > 0) {
                isEdit = true;
            }

            latitude = b.getDouble("lat");
            longitude = b.getDouble("lng");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (isEdit) {
            setTitle(R.string.TITLE_EDIT_CUSTOMER);
        } else {
            setTitle(R.string.TITLE_CREATE_NEW_CUSTOMER);
        }

        setupMap();

        return v;
    }

    private void setupMap() {
        // Positive coordinates from the arguments only seed the geocoder; unlike the location
        // picker, taps can still move the point.
        if (latitude > 0 && longitude > 0) {
            super.setGeocodeTask(new GeoPoint(latitude, longitude));
        } else {
            double lastLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            double lastLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

            if (lastLat > 0 && lastLng > 0) {
                super.setGeocodeTask(new GeoPoint(lastLat, lastLng));
            }

            // Asks for a new fix only when the arguments had no usable point.
            activity.requestLocation(this, 1016, 1017);
        }

        addFormView();
        showLocation(latitude, longitude);
        // Runs last, once the form exists, because the 201 reply writes types and attributes into
        // formView.
        requestShopData();

    }

    private void addFormView() {
        LinearLayout layout = new LinearLayout(rootLayout.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        formView = new NewCustomerHeaderView(activity);
        formView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Form actions reach onItemClick through this listener.
        formView.setActionListener(this);

        layout.addView(formView);
        layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(layout);

        formView.setOnClickListener(this);
    }

    private void requestShopData() {
        activity.showProgressDialog();

        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);

        // Action 201 returns the CustomerFormData handled in onDataEvent.
        executeRequest(data, 201, SaleActionHandler.getInstance());
    }

    /**
     * Redraws for one point. Overlays are refreshed, the camera moves to the current location, a
     * blue flag is placed at lat, lng, and the form is attached as a marker view at the same
     * point.
     */
    private void showLocation(double lat, double lng) {
        super.refreshOverlays();

        GeoPoint gpoint = new GeoPoint(lat, lng);

        moveToCurrentLocation();
        super.addMarker(lat, lng, R.drawable.icon_flag_blue, "", "", 0, 0);
        super.addMarkerView(formView, new MarkerOptions2().setPosition(gpoint));
    }

    @Override
    public void onItemClick(int actionEvent, View viewOrigin, Object modelData) {
        super.onItemClick(actionEvent, viewOrigin, modelData);

        switch (actionEvent) {
            case 104:
                // For 104, the button stays disabled until a reply or error re-enables it, which
                // blocks a second save while one is running.
                formView.saveButton.setEnabled(false);
                similarCheckOnly = false;
                formView.fillCustomer();
                // modelData becomes the field, so the 207 reply and any later 208 submit both use
                // this same object.
                customer = (CustomerDto) modelData;
                checkCustomerInfo(customer);
                break;

            case 206:
                // For 206 (check only), the customer field and save button are left unchanged and
                // modelData goes straight to the check.
                similarCheckOnly = true;
                formView.fillCustomer();
                requestSimilarCheck((CustomerDto) modelData);
                break;

            case 11:
                ViewUtils.goBack(getActivity());
                break;

            // Code 208 submits the customer stored by the last 104 event without a new check.
            case 208:
                submitCustomer(customer);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a progress dialog with a checking message before the 207 check; onDataEvent closes it
     * when the reply arrives.
     */
    private void checkCustomerInfo(CustomerDto customer) {
        String text = StringUtils.getString(activity, R.string.MESSAGE_CHECKING_CUSTOMER_INFO);
        activity.showProgressDialog(text, false);

        requestSimilarCheck(customer);
    }

    private void requestSimilarCheck(CustomerDto customer) {
        Bundle data = new Bundle();
        data.putSerializable("CUSTOMER", customer);

        executeRequest(data, 207, ActionRouter.getInstance());
    }

    /**
     * Stamps the current map position, level 1 and status 1 onto the customer, then sends it with
     * a history record. Edit mode goes to action 103 on SaleActionHandler, and create goes to
     * action 104 on ActionRouter.
     */
    private void submitCustomer(CustomerDto customer) {
        activity.showProgressDialog();
        customer.lat = latitude;
        customer.lng = longitude;

        customer.customerLevel = 1;
        customer.status = 1;

        Bundle data = new Bundle();
        data.putSerializable("CUSTOMER", customer);
        data.putSerializable("customerHistory",
                CustomerHistory.create(customer.customerId, customer.shopId, customer.status));

        // tao customer position log
        if (latitude > 0 && longitude > 0) {
            // Added only when both coordinates are positive; for example, lat 0 leaves the log out
            // while the customer still gets lat 0.
            data.putSerializable("CUSTOMER_POSITION_LOG", buildCustomerPositionLog(0, customer.lat, customer.lng, 0));
        }

        if (isEdit) {
            executeRequest(data, 103, SaleActionHandler.getInstance());
        } else {
            executeRequest(data, 104, ActionRouter.getInstance());
        }
    }

    /**
     * Stores the customer and requests its details by id (action 132); the reply rebinds the form.
     */
    public void requestCustomerDetail(CustomerDto customer) {
        activity.showProgressDialog();

        this.customer = customer;

        Bundle data = new Bundle();
        data.putLong("INTENT_CUSTOMER_ID", customer.customerId);

        executeRequest(data, 132, SaleActionHandler
                .getInstance());
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        // Closes the progress dialog for every reply, before the per-action handling.
        activity.closeProgressDialog();
        int viewId = msg.getContext().action;

        switch (viewId) {
            case 104:
                activity.closeProgressDialog();
                ViewUtils.showAlertDialog(this, activity,
                        StringUtils.getString(activity, R.string.TEXT_CREATE_CUSTOMER_SUCCESS),
                        StringUtils.getString(activity, R.string.TEXT_AGREE), 1, null, false);
                // After a create, the form resets for the next customer, clearing both the
                // position and the model.
                this.resetForm();
                formView.saveButton.setEnabled(true);
                break;

            case 103: {
                // Reply 103 carries a Long. A value above 0 shows the success text, 0 or below
                // shows the failure text, and either way the button is re-enabled.
                Long result = (Long) msg.getData();

                if (result > 0) {
                    ViewUtils.showAlertDialog(this, activity,
                            StringUtils.getString(activity, R.string.TEXT_EDIT_CUSTOMER_SUCCESS),
                            StringUtils.getString(activity, R.string.TEXT_AGREE), 1, null, false);
                } else {
                    ViewUtils.showAlertDialog(this, activity,
                            StringUtils.getString(activity, R.string.TEXT_NOT_EDIT_CUSTOMER_SUCCESS),
                            StringUtils.getString(activity, R.string.TEXT_AGREE), 1, null, false);
                }

                formView.saveButton.setEnabled(true);
            }
            break;

            case 201:
                similarCustomers = (CustomerFormData) msg.getData();

                if (formView != null) {
                    // Types and extra attributes are applied only when at least one customer type
                    // came back.
                    if (similarCustomers != null && similarCustomers.getCustomerTypes().size() > 0) {
                        formView.setCustomerTypes(similarCustomers.getCustomerTypes());
                        formView.setExtraAttributes(similarCustomers.getExtraAttributes());
                    }

                    // Neu chinh sua -> dien thong tin cua khach hang
                    if (customer != null && customer.customerId > 0) {
                        // In edit mode the form is bound later by the 132 reply; otherwise the
                        // current, possibly empty, customer is bound now.
                        requestCustomerDetail(customer);
                    } else {
                        formView.bindCustomer(customer);
                    }
                }
                activity.closeProgressDialog();
                break;

            case 132: {
                customer = (CustomerDto) msg.getData();

                if (formView != null && customer != null) {
                    formView.bindCustomer(customer);
                }

                activity.closeProgressDialog();
            }
            break;

            case 207: {
                activity.closeProgressDialog();

                // This local list shadows the field of the same name, which keeps holding the 201
                // form data.
                ArrayList<CustomerSimilarDTO> similarCustomers = (ArrayList<CustomerSimilarDTO>) msg.getData();

                if (similarCustomers != null && similarCustomers.size() > 0) {
                    // A matching customer code blocks the save outright, while other similar
                    // customers only raise a warning through the dialog.
                    if (hasSimilarCustomer(similarCustomers)) {
                        activity.showToastMessage(DateUtils
                                .getString(R.string.TEXT_WARNING_CUSTOMER_CODE_EXISTS));

                        formView.saveButton.setEnabled(true);
                    } else {
                        CustomerSimilarDialog dialog = new CustomerSimilarDialog(activity, this,
                                StringUtils.getString(activity, R.string.TEXT_WARNING_CUSTOMER_SIMILAR),
                                similarCustomers);

                        // Lay ve trang thai nut confirm
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                // Cancelling or confirming the dialog both end here, so the button
                                // is usable again whatever the choice.
                                formView.saveButton.setEnabled(true);
                            }
                        });

                        dialog.show();
                    }

                } else {
                    // No similar customers, so a save submits straight away.
                    if (!similarCheckOnly) {
                        submitCustomer(customer);
                    }
                }
            }
            break;

            default:
                super.onDataEvent(msg);
                break;
        }
    }

    /**
     * Compares the stored customer's code case-insensitively with each result, not the code passed
     * to a 206 check, and a null code never matches. For example, ABC12 matches abc12 and returns
     * true at the first hit.
     */
    private boolean hasSimilarCustomer(ArrayList<CustomerSimilarDTO> similarCustomers) {
        boolean result = false;
        String customerCode = customer.customerCode;

        for (CustomerSimilarDTO cusSim : similarCustomers) {
            if (customerCode != null && customerCode.equalsIgnoreCase(cusSim.customerCode)) {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Zeroes the position, clears the form, then reapplies the extra attributes from the 201 data,
     * which must come after clearForm. The customer becomes a fresh object.
     */
    public void resetForm() {
        latitude = 0;
        longitude = 0;
        formView.clearForm();
        if (similarCustomers != null) {
            formView.setExtraAttributes(similarCustomers.getExtraAttributes());
        }

        super.refreshOverlays();
        moveToCurrentLocation();
        customer = new CustomerDto();
    }


    @Override
    public void onErrorEvent(AppMessage msg) {
        // Any failed request closes the progress dialog and re-enables save, so a failed submit
        // can be tried again.
        super.onErrorEvent(msg);
        activity.closeProgressDialog();
        formView.saveButton.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        customer = null;
    }

    @Override
    protected void receiveBroadcast(int code, Bundle data) {
        // Read up front for every code, including the ones passed on to the superclass.
        double lastLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        double lastLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

        switch (code) {
            // Code 9 reloads the form only while this screen is visible: the form is reset first,
            // then shop data is fetched again.
            case 9:
                if (isVisible()) {
                    resetForm();
                    requestShopData();
                }
                break;

            // Code 37 moves the point to the profile location.
            case 37:
                latitude = lastLat;
                longitude = lastLng;
                showLocation(lastLat, lastLng);
                moveToCurrentLocation();
                setGeocodeTask(new GeoPoint(lastLat, lastLng));
                break;

            case 12:
                // Code 12 keeps an existing positive position; otherwise it falls back to the
                // profile location, with a toast only when both stored values are negative.
                if (latitude > 0 && longitude > 0) {
                    break;
                }

                activity.closeProgressDialog();
                if (lastLat < 0 && lastLng < 0) {
                    activity.showToastMessage(StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                    break;
                }

                if (latitude <= 0 && longitude <= 0) {
                    latitude = lastLat;
                    longitude = lastLng;
                    showLocation(lastLat, lastLng);
                }

                setGeocodeTask(new GeoPoint(lastLat, lastLng));
                moveToCurrentLocation();
                break;

            default:
                super.receiveBroadcast(code, data);
                break;
        }
    }

    @Override
    public void onClose() {
        // Closing puts the point back to the profile location before the superclass close runs.
        latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

        showLocation(latitude, longitude);
        moveToCurrentLocation();

        super.onClose();
    }

    @Override
    public boolean onItemTap(GeoPoint point, Point screenPoint) {
        // Every tap moves the point; unlike the location picker, there is no lock and no reverse
        // geocode here.
        ViewUtils.hideKeyboard(activity);

        latitude = point.getLatitude();
        longitude = point.getLongitude();
        showLocation(point.getLatitude(), point.getLongitude());
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Async reverse geocode that writes the first result's address into the form; the address is
     * set only when the point has positive coordinates.
     */
    public void geocodeLocation(final GeoPoint point) {
        Geocoder2 geocoder = new Geocoder2();
        geocoder.getAddressAsync(point, new Geocoder2.GeocodeListener() {
            @Override
            public void onStart(Geocoder2 geo) {
                // The address shows as loading while the lookup runs, until any result, with or
                // without an address.
                if (formView != null) {
                    formView.setAddressLoading(true);
                }
            }

            @Override
            public void onResult(GeocodeResult result) {
                if (result.getStatus() == ResponseStatus.OK) {
                    if (point.getLatitude() > 0 && point.getLongitude() > 0) {
                        String address = result.getItem(0).getAddress();

                        if (formView != null) {
                            formView.setAddress(address);
                            formView.setAddressLoading(false);
                        }

                    }
                } else {
                    if (formView != null) {
                        formView.setAddressLoading(false);
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when the form is empty. Otherwise it shows the exit confirm with agree 11 and
     * deny 12 and returns 10 at once, before the user answers, so the caller learns only that a
     * prompt is showing.
     */
    public int confirmExitIfDirty() {
        int result = -1;

        // Neu co thay doi du lieu
        if (hasUnsavedInput()) {
            String message = "";

            if (isEdit) {
                message = StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_EDIT_CUSTOMER);
            } else {
                message = StringUtils.getString(activity, R.string.TEXT_CONFIRM_EXIT_CREATE_CUSTOMER);
            }

            ViewUtils.showConfirmDialog(this, activity, message,
                    StringUtils.getString(activity, R.string.TEXT_AGREE), this.agreeCode,
                    StringUtils.getString(activity, R.string.TEXT_DENY), this.denyCode,
                    null);

            // Xac nhan
            result = exitCode;
        }

        return result;
    }

    public boolean hasUnsavedInput() {
        // True when any of the five text fields holds text; the map position is not checked, so a
        // moved marker alone does not count as unsaved input.
        return !StringUtils.isNullOrEmpty(formView.customerCodeEdit.getText().toString())
                || !StringUtils.isNullOrEmpty(formView.customerNameEdit.getText().toString())
                || !StringUtils.isNullOrEmpty(formView.houseNumberEdit.getText().toString())
                || !StringUtils.isNullOrEmpty(formView.phoneEdit.getText().toString())
                || !StringUtils.isNullOrEmpty(formView.noteEdit.getText().toString());
    }

}
