/*
 * Map screen that lets the user pick a point, marks it with a flag and an address panel, and hands
 * the chosen address and coordinates back to a target fragment. onAttach and onCreate read the
 * start coordinates from the arguments. onCreateView centres the map on them, or falls back to the
 * profile's stored location and starts a new location request. Map taps and location broadcasts
 * overwrite latitude/longitude and redraw the marker, and taps also reverse-geocode into the
 * panel. Save calls getTargetFragment().onActivityResult and pops the back stack, so the caller
 * must have set a target fragment. AppConfig.CURRENT_SESSION_STATE is 1 while the view exists and
 * is reset to 0 on save, view teardown and destroy.
 */
package com.jalrolix.function.sale.customer;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.maps.features.Geocoder2;
import com.jalrolix.maps.features.GeocodeResult;
import com.jalrolix.maps.features.ResponseStatus;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

/**
 * Map screen for picking a customer's location and address.
 */
public class LocationUpdateFragment extends MapFragment2 {
    public static final String TAG = LocationUpdateFragment.class.getName();
    protected PageSelectListener mapView;
    public GlobalBaseActivity hostActivity;
    public int staffSaleId;
    /**
     * True only when the CUSTOMER_ID argument is greater than zero.
     */
    public boolean isExistingCustomer;
    private AddressView addressView;
	private boolean locationSet;
    /**
     * Throughout this class, a latitude or longitude at or below zero counts as "no position yet".
     * Both start at 0.
     */
    private double latitude = 0;
    private double longitude = 0;
    private CustomerDto customerInfo = new CustomerDto();

    /**
     * The arguments may carry staffSaleId, CUSTOMER_ID, lat and lng, which onAttach and onCreate
     * read.
     */
    public static LocationUpdateFragment newInstance(Bundle args) {
        LocationUpdateFragment fragment = new LocationUpdateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ViewUtils.hideKeyboard(activity);
        // hostActivity stays null when the context is not a GlobalBaseActivity.
        if (context instanceof GlobalBaseActivity)
            hostActivity = (GlobalBaseActivity) context;
        Bundle arg = getArguments();
        if (arg != null) {
        	staffSaleId = arg.getInt("staffSaleId");
        	// A missing key yields 0, so isExistingCustomer stays false.
        	customerInfo.customerId = arg.getLong("CUSTOMER_ID", 0L);
            if (customerInfo.customerId > 0) {
            	isExistingCustomer = true;
            }
            // Bundle.getDouble returns 0.0 for a missing key, which initLocation treats as no
            // position.
            latitude = arg.getDouble("lat");
            longitude = arg.getDouble("lng");
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads lat/lng from the arguments again. Without arguments, the values from onAttach are
        // kept.
        Bundle args = getArguments();
        if (args != null) {
            if (customerInfo == null) {
            	customerInfo = new CustomerDto();
                isExistingCustomer = true;
            }
            latitude = args.getDouble("lat");
            longitude = args.getDouble("lng");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs initLocation only after super.onCreateView, because addAddressView adds to
        // rootLayout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initLocation();
        AppConfig.CURRENT_SESSION_STATE = 1;
        setTitle(R.string.TITLE_LOCATION_UPDATE);
        return v;
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    /**
     * Example: arguments lat 10.5 and lng 106.7 geocode that point and request no location.
     * Arguments lat 0 and lng 0 fall back to the profile location (used only if both are
     * positive). They also request a location with codes 1016/1017 and restart PositionManager by
     * stopping and then starting it. In that fallback the fields are still 0, so the marker goes
     * to 0,0 until a broadcast or tap moves it.
     */
    private void initLocation() {
        if (latitude > 0 && longitude > 0) {
            super.setGeocodeTask(new GeoPoint(latitude, longitude));
        } else {
            double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
            if (lat > 0 && lng > 0) {
                super.setGeocodeTask(new GeoPoint(lat, lng));
            }
            activity.requestLocation(this, 1016, 1017);
            PositionManager.getInstance().stopLocating();
            PositionManager.getInstance().startLocating();
        }
        // Must come before showMarker, which attaches addressView as a marker view.
        addAddressView();
        showMarker(latitude, longitude);
    }

    /**
     * Called on every position change. It calls refreshOverlays first, then adds a flag marker and
     * the address panel anchored at the same point.
     */
    private void showMarker(double lat, double lng) {
        super.refreshOverlays();
        GeoPoint mp = new GeoPoint(lat, lng);
        moveToCurrentLocation();
        super.addMarker(lat, lng, R.drawable.icon_flag_blue, "", "", 0, 0);
        super.addMarkerView(addressView, new MarkerOptions2().setPosition(mp));
    }

    private void addAddressView() {
        LinearLayout layout = new LinearLayout(rootLayout.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        addressView = new AddressView(activity);
        addressView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(addressView);
        // The save button is enabled only when DEBUG_ENABLED is false. onItemTap likewise ignores
        // taps in that mode.
        if (!AppConfig.DEBUG_ENABLED)
            ViewUtils.setViewEnabled(addressView.saveButton, true);
        else
            ViewUtils.setViewEnabled(addressView.saveButton, false);

        layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(layout);
        // The intent only carries extras: it goes straight to the target's onActivityResult and is
        // never started. The coordinates sent are the field values at click time. Popping the back
        // stack then runs onDestroyView, which refreshes the parent.
        addressView.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AppConfig.CURRENT_SESSION_STATE = 0;
                Intent intent = new Intent(activity, LocationUpdateFragment.class);
                intent.putExtra("addressLine", addressView.getAddress());
                intent.putExtra("cusLat", latitude);
                intent.putExtra("cusLng", longitude);
                getTargetFragment().onActivityResult(getTargetRequestCode(), android.app.Activity.RESULT_OK, intent);
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean onItemTap(final GeoPoint mp, final Point point) {
        if (!AppConfig.DEBUG_ENABLED) {
            latitude = mp.getLatitude();
            longitude = mp.getLongitude();
            showMarker(mp.getLatitude(), mp.getLongitude());
            fetchAddress(mp);
        }
        return true;
    }

    @Override
    protected void receiveBroadcast(int e, Bundle bundle) {
        // The profile location is read once, before the event code is inspected.
        double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        switch (e) {
            case 12: {
                // Acts only while the current position is unset. If both profile values are
                // negative, it shows the cannot-locate message. Example: fields 0,0 with profile
                // 10.8,106.6 adopt the profile point and draw the marker. Fields 0,5 enter here
                // but fail the both-unset test, so only the map is recentred and geocoded.
                if (latitude <= 0 || longitude <= 0) {
                    activity.closeProgressDialog();
                    if (lat < 0 && lng < 0) {
                        activity.showMessage((CharSequence) StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                    } else {
                        if (latitude <= 0 && longitude <= 0) {
                            latitude = lat;
                            longitude = lng;
                            showMarker(lat, lng);
                        }

                        setGeocodeTask(new GeoPoint(lat, lng));
                        moveToCurrentLocation();
                    }
                }
            }
            break;

            case 37: {
                // Unlike event 12, this overwrites any position already chosen, including a tapped
                // one.
                latitude = lat;
                longitude = lng;
                showMarker(lat, lng);
                moveToCurrentLocation();
                setGeocodeTask(new GeoPoint(lat, lng));

            }
            break;

            default:
                super.receiveBroadcast(e, bundle);
        }
    }

    /**
     * Reverse-geocodes asynchronously and shows a loading state on the panel. Results use the
     * first item's address. They are applied only when the status is OK and both coordinates are
     * positive. The null checks cover callbacks that arrive while no panel exists.
     */
    public void fetchAddress(final GeoPoint point) {
        new Geocoder2().getAddressAsync(point, new Geocoder2.GeocodeListener() {
            @Override
            public void onStart(Geocoder2 foGeocode) {
                if (addressView != null)
                    addressView.setAddressLoading(true);
            }

            @Override
            public void onResult(GeocodeResult result) {
                if (result.getStatus() == ResponseStatus.OK) {
                    if (point.getLatitude() > 0 && point.getLongitude() > 0) {
                        String retVal = result.getItem(0).getAddress();
                        if (addressView != null) {
                            addressView.setAddress(retVal);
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
    public void onDestroy() {
        super.onDestroy();
        // destroyed is set here after super.onDestroy, and the session state is cleared.
        customerInfo = null;
        destroyed = true;
        AppConfig.CURRENT_SESSION_STATE = 0;
    }

    /**
     * Calls onResume directly on the AddCustomerFragment found under its tag, so that screen
     * re-reads its state once the map closes.
     */
    private void refreshParentFragment() {
        Fragment frg = getFragmentManager().findFragmentByTag(AddCustomerFragment.FRAGMENT_TAG);
        if (frg != null && frg instanceof AddCustomerFragment) {
            frg.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConfig.CURRENT_SESSION_STATE = 0;
        refreshParentFragment();
    }

	public boolean isLocationSet() {
        return locationSet;
    }
}
