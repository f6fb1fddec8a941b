/*
 * Shows one staff member's visit route for the current day on a map, with counters for customers
 * not visited, visited in route and visited out of route. The StaffDto comes from the arguments in
 * onCreate. onCreateView sets the subtitle, adds the counter bar and sends request 74 for the
 * visit plan. That reply triggers loadRouteDetails (request 43), whose reply holds the
 * CustomerInfoDto and the staff's last position. drawVisitMarkers then draws a colored marker for
 * each located customer, a flag at each visit position labelled with the customer-to-visit
 * distance, the staff position and the device position, and zooms to fit them all. Tapping a stop
 * marker brings up its info view through buildStopMarker.
 */
package com.jalrolix.function.supervisor.route;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.geo.JsonLatLng;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.dto.view.VisitPlanDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.map.TextMarkerView2;
import com.jalrolix.function.map.UserOnMapView;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StaffVisitRouteFragment extends MapFragment2 implements ViewFactory {


    public static final String TAG = StaffVisitRouteFragment.class.getName();
    /**
     * Event types carried by overlays and info views. 101 tags stop markers, and its data is an
     * int array of the stop index and point type.
     */
    private static final int REQUEST_VISIT_INFO = 102;
    private static final int REQUEST_MARKER_CLICK = 101;
    // store list visited customer
    public CustomerInfoDto routeSummary;
    private StaffDto staffDto;
    /**
     * Visit plan from request 74. Request 43 is only sent after this is set, and drawVisitMarkers
     * reads its staffPositions.
     */
    private VisitPlanDto visitPlan;
    /**
     * Number of customers in customerList whose typePoint is not 1. drawVisitMarkers counts it,
     * and it is passed to each stop info view.
     */
    private int pendingCount;
    private Object lastMarker;
    private TextView noneVisitText;
    private TextView visitedInRouteText;
    private TextView visitedOutRouteText;
    /**
     * A single TextMarkerView2 shared by addStopMarker and addDistanceMarker. It is created on
     * first use and only updated after that.
     */
    private TextMarkerView2 infoWindow = null;


    public static StaffVisitRouteFragment newInstance(Bundle args) {
        StaffVisitRouteFragment activity = new StaffVisitRouteFragment();
        activity.setArguments(args);
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on each creation; every draw recomputes it anyway.
        pendingCount = 0;
        if (getArguments() != null) {
            // onCreateView and both requests read staffDto.staff directly, so this argument must
            // be present.
            staffDto = (StaffDto) getArguments().getSerializable("STAFF_DTO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        String str = String.format(DateUtils.getString(R.string.TITLE_SUP_ROUTE_VIEW),
                DateUtils
                .getCurrentDate("dd/MM/yyyy"));
        // The subtitle joins the title formatted with today's date and the staff code and name.
        activity.setSubTitle(str + " " + staffDto.staff.staffCode + "-" + staffDto.staff.staffName, View.VISIBLE);
        // Centers on the device only when both coordinates are positive.
        if (GlobalInfo.getInstance().getProfile().getLocation()
                .getLatitude() > 0
                && GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {

            centerOnCurrentLocation();
        }

        inflater = LayoutInflater.from(activity);
        // Inflated without attaching so that its layout params can be set before it is added to
        // rootLayout.
        RelativeLayout countVisitDifferentGroupLayout = (RelativeLayout) inflater.inflate(
                R.layout.layout_status_visit_customer_on_map, rootLayout, false);

        noneVisitText = (TextView) countVisitDifferentGroupLayout.findViewById(R.id.tvNoneVisit);
        visitedInRouteText = (TextView) countVisitDifferentGroupLayout.findViewById(R.id.tvVisitedInRoute);
        visitedOutRouteText = (TextView) countVisitDifferentGroupLayout.findViewById(R.id.tvVisitedOutRoute);
        countVisitDifferentGroupLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        countVisitDifferentGroupLayout.setGravity(Gravity.BOTTOM);
        rootLayout.addView(countVisitDifferentGroupLayout);

        // Starts the request chain: 74 for the visit plan, then 43 for the route details.
        loadVisitPlan();

        return v;
    }

    /**
     * Build info window for stop main icon based on information of a stop.
     *
     * @param args          : index of the stop in routeSummary and its point type.
     * @param animateCamera : true to place it at the customer position, false at the visit position.
     */
    private View buildStopMarker(int[] args, boolean animateCamera) {
        MarkerOptions2 m;
        int index = args[0];
        int p = args[1];
        m = new MarkerOptions2();

        // Both callers pass true, so the view is placed at the customer position with the smaller
        // vertical offset. false would place it at the visit position.
        if (animateCamera) {
            m.setPosition(new GeoPoint(routeSummary.customerList
                    .get(index).customer.getLat(), routeSummary.customerList
                    .get(index).customer.getLng()));
            m.setOffsetY(-15);
        } else {
            m.setPosition(new GeoPoint(routeSummary.customerList
                    .get(index).visitLat, routeSummary.customerList
                    .get(index).visitLng));
            m.setOffsetY(-23);
        }
        m.setOffsetX(-10);

        m.setAnchor(0);

        UserOnMapView infoView = new UserOnMapView(activity, "", true);
        infoView.setListener(this);
        // The view gets the customer, its index, pendingCount and the point type.
        infoView.bindCustomer(routeSummary.customerList.get(index), index, pendingCount, p);
        addMarkerView(infoView, m);

        return infoView;
    }

    /**
     * Clears overlays and redraws the route from routeSummary. Each customer with a positive
     * position gets a colored marker labelled with its visit order and start time, plus a distance
     * flag when a visit position exists. The staff's first plan position and the device location
     * are added when positive, and the map then zooms to include every collected point.
     */
    private void drawVisitMarkers() {
        String name = "";
        StringBuilder sb = null;
        if (routeSummary != null) {
            resetMap();

            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            // Starts at the list size and drops by one for each typePoint 1 customer below. For
            // example, 5 customers with 2 of typePoint 1 leave 3.
            pendingCount = routeSummary.customerList.size();

            CustomerDetailModel presenter;
            int p = 0;
            String strIndex = "";
            for (int i = 0; i < routeSummary.customerList.size(); i++) {
                presenter = routeSummary.customerList.get(i);
                name = "";
                strIndex = "";
                // If a customer appears more than once in visitedList, the last match wins. name
                // and strIndex are reset for each customer, so a customer that was not visited
                // gets an empty label.
                for (int j = 0; j < routeSummary.visitedList.size(); j++) {
                    CustomerDetailModel p2 = routeSummary.visitedList.get(j);
                    if (presenter.customer.customerId == p2.customer.customerId) {
                        try {
                            sb = new StringBuilder();
                            // The label uses the 1-based position in visitedList. For example, the
                            // third visitedList entry gives a label starting "3. " followed by its
                            // formatted start time, and strIndex "3".
                            sb.append(j + 1).append(". ").append(DateUtils.formatTime(p2.startTime));
                            name = sb.toString();
                            strIndex = String.valueOf(j + 1);
                        } catch (Exception e) {
                            DebugLog.logStackTrace(e);
                        }

                    }
                }
                // p is 1 when ordering is allowed; then a finished visit without an order is drawn
                // red instead of blue.
                p = GlobalInfo.getInstance().getIsOrderAllowed() == 1 ? 1 : 0;
                if (presenter.customer.getLat() > 0
                        && presenter.customer.getLng() > 0) {
                    points.add(new GeoPoint(presenter.customer.getLat(),
                            presenter.customer.getLng()));
                    // Color order: typePoint 1 is yellow. A closed visit, or a finished one
                    // without an order while ordering is allowed, is red. A finished visit with an
                    // order, or any finished visit with ordering off, is blue. Visiting is orange,
                    // and anything else is green.
                    if (presenter.typePoint == 1) {
                        addStopMarker(presenter.customer.getLat(),
                                presenter.customer.getLng(), i,
                                presenter.typePoint, R.drawable.icon_circle_yellow,
                                name);
                    } else if (presenter.visitState ==
                            CustomerDetailModel.VisitState.VISITED_CLOSED
                            || (presenter.visitState ==
                            CustomerDetailModel.VisitState.VISITED_FINISHED
                            && !presenter.ordered && p == 1)) {
                        addStopMarker(presenter.customer.getLat(),
                                presenter.customer.getLng(),
                                i, presenter.typePoint,
                                R.drawable.icon_circle_red, name);
                    } else if (presenter.visitState ==
                            CustomerDetailModel.VisitState.VISITED_FINISHED
                            && (presenter.ordered || p == 0)) {
                        addStopMarker(presenter.customer.getLat(),
                                presenter.customer.getLng(),
                                i, presenter.typePoint,
                                R.drawable.icon_circle_blue, name);
                    } else if (presenter.visitState ==
                            CustomerDetailModel.VisitState.VISITING) {
                        addStopMarker(presenter.customer.getLat(),
                                presenter.customer.getLng(),
                                i, presenter.typePoint,
                                R.drawable.icon_circle_orange, name);
                    } else {
                        addStopMarker(presenter.customer.getLat(),
                                presenter.customer.getLng(),
                                i, presenter.typePoint,
                                R.drawable.icon_circle_green, name);
                    }

                    // The distance flag is labelled with the visit number; customers not found in
                    // visitedList get an empty label.
                    addDistanceMarker(presenter, routeSummary.maxDistance, i,
                            presenter.typePoint, strIndex);
                }
                // Counted for every customer, located or not.
                if (presenter.typePoint == 1) {
                    pendingCount--;
                }
            }
            // Only the plan's first staff position is checked. The marker itself is drawn from
            // staffDto, which request 43 updated.
            if (visitPlan.staffPositions.size() > 0 && visitPlan.staffPositions.get(0).lat > 0
                    && visitPlan.staffPositions.get(0).lng > 0) {
                drawStaffPosition();
                points.add(new GeoPoint(
                        visitPlan.staffPositions.get(0).lat,
                        visitPlan.staffPositions.get(0).lng));
            }

            if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
                    && GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {

                moveToCurrentLocation();
                points.add(new GeoPoint(
                        GlobalInfo.getInstance().getProfile().getLocation().getLatitude(),
                        GlobalInfo.getInstance().getProfile().getLocation().getLongitude()));
            }

            zoomToPoints(points);

        }

    }

    /**
     * Vi tri cua NVBH
     */
    private void drawStaffPosition() {
        // Uses the position copied into staffDto in onDataEvent for action 43.
        super.addMarker(staffDto.lat,
                staffDto.lng,
                R.drawable.icon_map_position_blue, "", "", 0, 0);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Reset states for Google map.
     */
    private void resetMap() {
        refreshOverlays();
    }

    /**
     * Add a stop main icon to the map.
     *
     * @param lat       : lattitude of the stop
     * @param lng       : longitude of the stop
     * @param index     : index of the stop in routeSummary
     * @param typePoint : 1: là khách hàng phát sinh.
     * @param iconResId : marker icon
     * @param staffName : marker snippet
     */
    private void addStopMarker(double lat, double lng, int index, int typePoint, int iconResId,
                               String staffName) {

        // The title is the sequence label for typePoint 0 customers that have a non-empty one, "!"
        // for any other point type, and empty for a negative index.
        String title = "";
        if (index >= 0) {
            if (routeSummary.customerList.get(index).typePoint == 0) {
                if (!StringUtils
                        .isNullOrEmpty(routeSummary.customerList.get(index).seqLabel)) {
                    title = routeSummary.customerList.get(index).seqLabel;
                }
            } else {
                title = "!";
            }
        }
        Activity parent = getActivity();
        if (parent != null) {
            // The shared view takes the icon and title only when it is first created; later calls
            // just replace its click data.
            if (infoWindow == null) {
                infoWindow = new TextMarkerView2(activity, iconResId, title, "", -1, -1);
            }
            infoWindow.setPaidClickListener((ViewFactory) this, REQUEST_MARKER_CLICK, new int[]{index, typePoint});

            lastMarker = super.addMarker(lat, lng, iconResId, title, staffName, 0, 0);
            // The overlay carries event 101 and {index, typePoint}, which come back to onItemClick
            // and createView.
            super.addOverlay(lastMarker, this, REQUEST_MARKER_CLICK, new int[]{index, typePoint});
        }
    }

    /**
     * @param staff       : staff customer
     * @param maxDistance : maximum allow distance customer in row
     * @param index       : update position
     * @param typePoint   : 1: là khách hàng phát sinh.
     */
    private void addDistanceMarker(CustomerDetailModel staff, double maxDistance, int index, int typePoint,
                                   String typeIcon) {

        // No flag is drawn without a positive visit position.
        if (staff.visitLat <= 0 || staff.visitLng <= 0) {
            return;
        }
        if (activity != null) {
            StringBuilder sb = new StringBuilder();
            // Distance from the customer position to the visit position. Values of 1000 or more
            // are divided by 1000 and shown with up to two decimals and "km", so 1534.2 gives
            // "1.53 km". Smaller values get "m", so 87.456 gives "87.46 m". Each label is prefixed
            // with typeIcon and ". ".
            double t = ViewUtils.distanceBetween(
                    new LatLng2(staff.customer.getLat(), staff.customer.getLng()),
                    new LatLng2(staff.visitLat, staff.visitLng));

            if (t >= 1000) {
                sb.append(typeIcon).append(". ").append(new DecimalFormat("#.##").format((float) t / 1000.0F))
                        .append(" km");
            } else {
                sb.append(typeIcon).append(". ").append(new DecimalFormat("#.##").format(t))
                        .append(" m");
            }
            if (infoWindow == null) {
                infoWindow = new TextMarkerView2(activity, R.drawable.icon_flag_blue,
                        "", sb.toString(), 0, R.color.RED);
            } else {
                infoWindow.setIndex("");
                infoWindow.setName(sb.toString());
                infoWindow.setNameColor(R.color.RED);
            }
            // Up to and including maxDistance the flag is blue; beyond it, the flag is red.
            if (t <= maxDistance) {
                infoWindow.setMarkerImage(R.drawable.icon_flag_blue);
                lastMarker = super.addMarker(staff.visitLat,
                        staff.visitLng, R.drawable.icon_flag_blue, "", sb.toString(), 0, 0);
            } else {
                infoWindow.setMarkerImage(R.drawable.icon_flag_red);
                lastMarker = super.addMarker(staff.visitLat,
                        staff.visitLng, R.drawable.icon_flag_red, "", sb.toString(), 0, 0);
            }
        }
    }

    @Override
    public void onItemClick(int eventType, View control, Object data) {
        super.onItemClick(eventType, control, data);
        switch (eventType) {
            // A stop marker tap opens that stop's info view at the customer position.
            case REQUEST_MARKER_CLICK:
                buildStopMarker((int[]) data, true);
                break;

            case REQUEST_VISIT_INFO:
                break;

            case 1001:
                this.clearMap();
                break;

            default:
                super.onItemClick(eventType, control, data);
                break;
        }
    }

    @Override
    public void onDataEvent(AppMessage message) {
        switch (message.getContext().action) {

            case 43:
                // Request 43 replies with a list: the CustomerInfoDto first, then the staff's last
                // position as a JsonLatLng.
                ArrayList<Object> params = (ArrayList<Object>) message.getData();

                routeSummary = (CustomerInfoDto) params.get(0);
                JsonLatLng jsonLatLng = (JsonLatLng) params.get(1);

                // update to position staff
                staffDto.lat = jsonLatLng.latitude;
                staffDto.lng = jsonLatLng.longitude;

                // The counters show the three totals as plain numbers.
                noneVisitText.setText("" + routeSummary.noneVisitCount);
                visitedInRouteText.setText("" + routeSummary.visitedInRouteCount);
                visitedOutRouteText.setText("" + routeSummary.visitedOutRouteCount);
                drawVisitMarkers();
                activity.closeProgressDialog();
                break;
            //Lich di tuyen
            case 74:
                // The plan must arrive before route details are requested, because drawing reads
                // its staffPositions.
                this.visitPlan = (VisitPlanDto) message.getData();
                loadRouteDetails();
                break;

            default:
                break;

        }


        // Every action, handled here or not, is also passed to the base class afterwards.
        super.onDataEvent(message);
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        super.onErrorEvent(message);
    }

    /**
     * Requests route details (action 43) for the staff's id and shop, and always asks for
     * wrong-plan entries as well. The progress dialog shown here is closed when the reply is
     * drawn.
     */
    private void loadRouteDetails() {
        activity.showProgressDialog();
        Bundle data = new Bundle();
        data.putString("STAFF_ID", "" + staffDto.staff.staffId);
        data.putString("SHOP_ID", "" + staffDto.staff.shopId);

        // With routing enabled, the request adds today's plan label, taken from the short weekday
        // labels at today's index.
        if (GlobalInfo.getInstance().getIsRouting() == 1) {
            data.putString("VISIT_PLAN", DisplayConstants.getShortWeekdayLabels()[DateUtils.getCurrentDayOfWeekIndex()]);
        }
        data.putBoolean("GET_WRONG_PLAN", true);
        // Here the group id always comes from the logged-in user, unlike in loadVisitPlan.
        data.putString("GROUP_ID",
                GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        executeRequest(data, 43,
                SaleActionHandler.getInstance());
    }

    private void loadVisitPlan() {
        String staffId = String.valueOf(staffDto.staff.staffId);
        Bundle data = new Bundle();
        data.putString("staffId", staffId);
        // A non-empty group code on the passed staff selects that staff's group id; otherwise the
        // user's group id is used.
        if (!StringUtils.isNullOrEmpty(staffDto.getGroupCode())) {
            data.putString("GROUP_ID",
                    String.valueOf(staffDto.getGroupId()));
        } else {
            data.putString("GROUP_ID",
                    GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        }
        executeRequest(data, 74,
                ActionRouter.getInstance());
    }

    @Override
    protected void receiveBroadcast(int actionType, Bundle extras) {
        switch (actionType) {
            case 9:
                // Reloads only while visible and after the plan has arrived.
                if (this.isVisible() && visitPlan != null) {
                    loadRouteDetails();
                }
                break;
            case 12:
                double myLat = GlobalInfo.getInstance().getProfile().getLocation()
                        .getLatitude();
                double myLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

                // Returns early only when both coordinates are negative.
                if (myLat < 0 && myLng < 0) {
                    break;
                }
                moveToCurrentLocation();
                break;
            default:
                super.receiveBroadcast(actionType, extras);
                break;
        }
    }

    public void refresh() {
    }

    @Override
    public View createView(int viewType, View control, Object data) {
        View v = null;
        switch (viewType) {
            case REQUEST_MARKER_CLICK:
                int[] args = (int[]) data;
                v = buildStopMarker(args, true);
                break;
            case REQUEST_VISIT_INFO:
                break;
            case 1001:
                super.clearMap();
                break;
            default:
                super.onItemClick(viewType, control, data);
                break;
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

}
