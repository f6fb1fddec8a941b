/*
 * Lets the user pick or confirm a customer position on a map, then hands the chosen address and
 * coordinates back to the add-customer screen. The arguments set the start point. Positive lat and
 * lng lock the point; otherwise the profile's last location seeds the geocoder and a new fix is
 * requested. While the point is unlocked, map taps move the marker and start an async reverse
 * geocode that fills the bottom address panel. Location broadcasts and onClose pull the profile
 * location into the latitude and longitude fields, and the save button copies them into static
 * IntentKeys fields before the screen closes.
 */
package com.jalrolix.function.supervisor.customer;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.IntentKeys;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.maps.features.GeocodeResult;
import com.jalrolix.maps.features.Geocoder2;
import com.jalrolix.maps.features.ResponseStatus;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

/**
 * API cho man hinh cap nhat toa do khach hang tren ban do
 */
public class CustomerLocationFragment extends MapFragment2 implements View.OnTouchListener {
    public static final String TAG = CustomerLocationFragment.class.getName();
    /**
     * Written into AppConfig.CURRENT_SESSION_STATE each time the view is created.
     */
    public static final int defaultMode = 0;
    /**
     * Set in onCreate when the arguments carry a positive CUSTOMER_ID.
     */
    public boolean isEdit = false;
    private final int modeCreate = 1;
    /**
     * Current marker position. It stays 0 until the arguments, a tap, a broadcast or onClose
     * supply one, and a value of 0 or below is treated as no position.
     */
    private double latitude = 0, longitude = 0;
    private CustomerDto customer = new CustomerDto();
    /**
     * True when the arguments gave positive coordinates; onItemTap then ignores taps, so the
     * marker cannot be moved by hand.
     */
    boolean locationFixed;
    private AddressView addressView;
    private final int agreeCode = 11;
    private final int exitCode = 10;
    private final int denyCode = 12;
    public GlobalBaseActivity baseActivity;
    protected PageSelectListener listener;

    public CustomerLocationFragment() {

    }

    public static CustomerLocationFragment newInstance(Bundle args) {
        CustomerLocationFragment fragment = new CustomerLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GlobalBaseActivity) {
            baseActivity = (GlobalBaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            if (customer == null)
                customer = new CustomerDto();

            // getLong and getDouble return 0 for a missing key, so a bundle without these keys
            // leaves create mode and no position.
            customer.customerId = b.getLong("CUSTOMER_ID");
            if (customer.customerId > 0) {
                isEdit = true;
            }

            latitude = b.getDouble("lat");
            longitude = b.getDouble("lng");
        }

        ViewUtils.hideKeyboard(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        AppConfig.CURRENT_SESSION_STATE = defaultMode;
        setTitle(R.string.TITLE_LOCATION_UPDATE);

        setupMap();

        return v;
    }

    private void setupMap() {
        // Both values must be positive. For example, lat 10.77 with lng 106.7 locks the point,
        // while lat 0 or a negative lng falls through to the profile location and a new fix
        // request.
        if (latitude > 0 && longitude > 0) {
            super.setGeocodeTask(new GeoPoint(latitude, longitude));
            locationFixed = true;
        } else {
            double lastLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            double lastLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

            if (lastLat > 0 && lastLng > 0) {
                super.setGeocodeTask(new GeoPoint(lastLat, lastLng));
            }

            // Only reached when the arguments gave no usable point, so a locked screen never asks
            // for a new fix.
            activity.requestLocation(this, 1016, 1017);
        }

        addLocationView();
        // Called with the fields, which are still 0 here when the arguments had no point.
        showLocation(latitude, longitude);
    }

    private void addLocationView() {
        LinearLayout layout = new LinearLayout(rootLayout.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        addressView = new AddressView(activity);
        addressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(addressView);

        layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Overrides the HORIZONTAL orientation set above; with BOTTOM gravity, the address panel
        // sits at the foot of the map.
        layout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(layout);

        addressView.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address and coordinates travel through static IntentKeys fields. The
                // add-customer fragment, if present, then gets onResume before this screen is
                // popped.
                IntentKeys.currentFilter = addressView.getAddress();
                IntentKeys.lastLatitude = latitude;
                IntentKeys.lastLongitude = longitude;
                Bundle data = new Bundle();
                data.putString("addressLine", addressView.getAddress());
                data.putDouble("cusLat", latitude);
                data.putDouble("cusLng", longitude);
                refreshAddCustomerFragment();
                ViewUtils.goBack(getActivity());
            }
        });
    }

    /**
     * Redraws the map for one point. Overlays are refreshed, the camera moves to the current
     * location rather than to lat and lng, and a blue flag marker is placed at lat, lng.
     */
    private void showLocation(double lat, double lng) {
        super.refreshOverlays();

        moveToCurrentLocation();

        super.addMarker(lat, lng, R.drawable.icon_flag_blue, "", "", 0, 0);
        // addressView already sits in the bottom panel (addLocationView); a view takes one parent
    }

    @Override
    public boolean onItemTap(GeoPoint point, Point screenPoint) {
        // Taps are ignored once locationFixed is set; the method still returns true, so the tap
        // counts as handled either way.
        if (!locationFixed) {
            latitude = point.getLatitude();
            longitude = point.getLongitude();
            showLocation(point.getLatitude(), point.getLongitude());
            // The reverse geocode starts after the fields and marker are updated, and its result
            // changes only the address panel, not the coordinates.
            geocodeLocation(point);
        }

        return true;
    }


    @Override
    protected void receiveBroadcast(int code, Bundle data) {
        // Read up front for every code, including the ones passed on to the superclass.
        double lastLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        double lastLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

        switch (code) {
            // Code 11 closes the screen.
            case 11:
                ViewUtils.goBack(getActivity());
                break;

            // Code 37 moves the marker to the profile location, even when locationFixed is set.
            case 37:
                latitude = lastLat;
                longitude = lastLng;
                showLocation(lastLat, lastLng);
                moveToCurrentLocation();
                setGeocodeTask(new GeoPoint(lastLat, lastLng));
                break;

            case 12:
                // Code 12 does nothing once a positive position exists, so a point from the
                // arguments or a tap is not replaced.
                if (latitude > 0 && longitude > 0) {
                    break;
                }

                activity.closeProgressDialog();
                // The toast shows only when both stored values are negative; for example, lat -1
                // with lng 106 goes on past this check.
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
        // Closing resets the marker to the profile location, replacing any tapped point, before
        // the superclass close runs.
        latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

        showLocation(latitude, longitude);
        moveToCurrentLocation();

        super.onClose();
    }

    /**
     * Async reverse geocode that writes the first result's address into the address panel; the
     * latitude and longitude fields are not touched.
     */
    public void geocodeLocation(final GeoPoint point) {
        Geocoder2 geocoder = new Geocoder2();
        geocoder.getAddressAsync(point, new Geocoder2.GeocodeListener() {
            @Override
            public void onStart(Geocoder2 geo) {
                // The address shows as loading while the lookup runs, until any result.
                if (addressView != null) {
                    addressView.setAddressLoading(true);
                }
            }

            @Override
            public void onResult(GeocodeResult result) {
                if (result.getStatus() == ResponseStatus.OK) {
                    // Only points with positive latitude and longitude get an address written.
                    if (point.getLatitude() > 0 && point.getLongitude() > 0) {
                        String address = result.getItem(0).getAddress();

                        if (addressView != null) {
                            addressView.setAddress(address);
                            addressView.setAddressLoading(false);
                        }

                    }
                } else {
                    if (addressView != null) {
                        addressView.setAddressLoading(false);
                    }
                }
            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    /*
    * (non-Javadoc)
    * @see android.view.View.OnTouchListener#onTouch(android.view.View,
    * android.view.MotionEvent)
    */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Resumes the add-customer fragment before teardown, so this also happens when the screen
        // closes without a save.
        refreshAddCustomerFragment();
        super.onDestroy();
    }

    private void refreshAddCustomerFragment() {
        // Looks the fragment up by tag and calls onResume on it directly; nothing happens when it
        // is absent.
        Fragment fragment = getFragmentManager().findFragmentByTag(SupervisorAddCustomerFragment.TAG);
        if (fragment != null && fragment instanceof SupervisorAddCustomerFragment) {
            fragment.onResume();
        }
    }

}
