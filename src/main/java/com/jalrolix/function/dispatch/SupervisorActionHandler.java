/*
 * Runs the supervisor actions by the integer code in RequestContext.action, using one shared
 * instance of this controller. runInBackground passes the whole context to one method of
 * CustomerRequestHandler, ViewRequestHandler or ServiceRequestHandler and returns what that method
 * gives back, or null for a code it does not list. onAfterRequest finds the Activity behind
 * context.extraValue, hides the keyboard and applies the lead-fragment state from
 * context.requestBody. It then adds or replaces the fragment chosen by the code. Each screen takes
 * its arguments from requestBody and never from the value runInBackground returned.
 */
package com.jalrolix.function.dispatch;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jalrolix.common.controller.BaseController;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.FragmentUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.function.attendance.asm.AttendanceAsmFragment;
import com.jalrolix.function.supervisor.customer2.CustomerSaleListFragment;
import com.jalrolix.function.ui.followproblem.FollowProblemFragment;
import com.jalrolix.function.imagelist.SupervisorImageListFragment;
import com.jalrolix.function.product.ProductListFragment;
import com.jalrolix.function.map2.SalesRouteFragment;
import com.jalrolix.function.map2.StaffRouteMapFragment;
import com.jalrolix.function.map2.SupervisorMapFragment;
import com.jalrolix.function.promotion.list.PromotionProgramListFragment;
import com.jalrolix.function.kpi.report.CustomerNotPsdsFragment;
import com.jalrolix.function.kpi.report.GeneralReportFragment;
import com.jalrolix.function.kpi.report.KpiReportFragment;
import com.jalrolix.function.handler.CustomerRequestHandler;
import com.jalrolix.function.handler.ServiceRequestHandler;
import com.jalrolix.function.handler.ViewRequestHandler;
import com.jalrolix.function.sale.product.ProductInfoFragment;
import com.jalrolix.function.supervisor.adapter.PostFeedbackFragment;
import com.jalrolix.function.supervisor.adapter.ProblemNoteFragment;
import com.jalrolix.function.supervisor.album.AlbumDetailFragment;
import com.jalrolix.function.supervisor.album.CustomerAlbumFragment;
import com.jalrolix.function.sale.album.ImageViewFragment;
import com.jalrolix.function.supervisor.attendance.SuperVisorTakeAttendanceView;
import com.jalrolix.function.supervisor.customer.SupervisorAddCustomerFragment;
import com.jalrolix.function.supervisor.generalstatistic.ProgressReportFragment;
import com.jalrolix.function.supervisor.generalstatistic.StaffInfoView;
import com.jalrolix.function.supervisor.route.CustomerLocationFragment;
import com.jalrolix.function.supervisor.route.GsnppRouteSupervisionView;
import com.jalrolix.function.supervisor.route.StaffLocationMapFragment;
import com.jalrolix.function.supervisor.route.StaffVisitRouteFragment;

/**
 * Routes supervisor actions by the number carried in RequestContext.action. runInBackground
 * picks the data call for a code. onAfterRequest picks the screen to show for a code. The two
 * switches are independent: a code may appear in one, both or neither.
 */
public class SupervisorActionHandler extends BaseController {
    /**
     * The one controller that getInstance returns. The field has no access modifier, so classes in
     * this package can also read or replace it directly.
     */
    static volatile SupervisorActionHandler instance = null;

    /**
     * Protected, so code outside this package that is not a subclass must go through getInstance.
     */
    protected SupervisorActionHandler() {
    }

    /**
     * The first call that finds instance null creates the controller, and later calls return the
     * stored object. Each request carries its own data in the RequestContext, and the class
     * declares no instance fields.
     */
    public static SupervisorActionHandler getInstance() {
        if (instance == null) {
            instance = new SupervisorActionHandler();
        }
        return instance;
    }

    /**
     * Supervisor actions need no preparation, so this override is empty and nothing runs here for
     * any code.
     */
    @Override
    public void onBeforeRequest(RequestContext context) {

    }

    /**
     * The whole context goes to the chosen handler method, which reads its own inputs from it.
     * Exceptions from that method are not caught here and propagate through the throws clause.
     */
    @Override
    public Object runInBackground(RequestContext context) throws Exception {
        // Stays null for any code with no case below.
        Object result = null;

        // Most codes go to CustomerRequestHandler. ViewRequestHandler takes 67, 175, 187, 221,
        // 222, 223, 227, 233, 234 and 236. ServiceRequestHandler takes 123 and 231.
        switch (context.action) {
            case 48:
                result = CustomerRequestHandler.getInstance().loadTimeline(context);
                break;
            case 50:
                result = CustomerRequestHandler.getInstance().loadStaffRoute(context);
                break;
            case 52:
                result = CustomerRequestHandler.getInstance().loadRoutingDataByStaff(context);
                break;
            // Code 58 also appears in onAfterRequest, where it opens the customer album. Both
            // switches key on the same action, so changing the number changes both the data
            // load and the screen.
            case 58:
                result = CustomerRequestHandler.getInstance().loadAlbumImages(context);
                break;
            case 66:
                result = CustomerRequestHandler.getInstance()
                        .loadOrderList(context);
                break;
            case 67:
                result = ViewRequestHandler.getInstance()
                        .searchCustomers(context);
                break;
            case 68:
                result = CustomerRequestHandler.getInstance().saveStaffCustomerOrder(context);
                break;
            case 70:
                result = CustomerRequestHandler.getInstance().searchStaffVisits(context);
                break;
            case 71:
                result = CustomerRequestHandler.getInstance().loadStaffDetail(context);
                break;
            case 72:
                result = CustomerRequestHandler.getInstance().loadCustomerData(context);
                break;
            case 74:
                result = CustomerRequestHandler.getInstance().loadRoutes(context);
                break;
            case 76:
                result = CustomerRequestHandler.getInstance().loadRoutingInfo(context);
                break;
            case 80:
                result = CustomerRequestHandler.getInstance().loadCustomerProfile(context);
                break;
            case 84:
                result = CustomerRequestHandler.getInstance().loadProductInfo(context);
                break;
            case 94:
                result = CustomerRequestHandler.getInstance().loadCustomerList(context);
                break;
            case 96:
                result = CustomerRequestHandler.getInstance().loadCustomerStatus(context);
                break;
            case 102:
                result = CustomerRequestHandler.getInstance().saveFeedback(context);
                break;
            case 104:
                result = CustomerRequestHandler.getInstance().saveCustomerHistory(context);
                break;
            case 123:
                // The sale handler also maps code 123, but there it runs getStockData rather than
                // getInventory.
                result = ServiceRequestHandler.getInstance().getInventory(context);
                break;
            case 138:
                // onAfterRequest opens AlbumDetailFragment for 138, so the visit plan loaded here
                // and that screen share one code.
                result = CustomerRequestHandler.getInstance().loadVisitPlan(context);
                break;
            case 142:
                result = CustomerRequestHandler.getInstance()
                        .loadFeedbackDetail(context);
                break;
            case 154:
                // Codes 58 and 154 both run loadAlbumImages.
                result = CustomerRequestHandler.getInstance().loadAlbumImages(context);
                break;
            case 155:
                result = CustomerRequestHandler.getInstance().loadVisitInfo(context);
                break;
            case 175:
                result = ViewRequestHandler.getInstance()
                        .searchPromotions(context);
                break;
            case 179:
                result = CustomerRequestHandler.getInstance().loadSchedule(context);
                break;
            case 180:
                // Same loadFeedbackDetail call as code 142.
                result = CustomerRequestHandler.getInstance().loadFeedbackDetail(context);
                break;
            case 187:
                result = ViewRequestHandler.getInstance()
                        .loadDetailView(context);
                break;
            case 188:
                result = CustomerRequestHandler.getInstance().loadVisitSummary(context);
                break;
            case 205:
                result = CustomerRequestHandler.getInstance().saveFeedbackDetail(context);
                break;
            case 207:
                result = CustomerRequestHandler.getInstance().loadCustomerOrder(context);
                break;
            case 214:
                result = CustomerRequestHandler.getInstance().loadCustomerPositions(context);
                break;
            case 221:
                result = ViewRequestHandler.getInstance()
                        .loadSupervisorPositions(context);
                break;
            case 222:
                result = ViewRequestHandler.getInstance()
                        .loadStaffById(context);
                break;
            case 223:
                result = ViewRequestHandler.getInstance()
                        .loadRouteTotals(context);
                break;
            case 227:
                result = ViewRequestHandler.getInstance()
                        .loadDetail(context);
                break;
            case 231:
                result = ServiceRequestHandler.getInstance()
                        .getCustomerProblems(context);
                break;
            case 232:
                // Same loadCustomerList call as code 94.
                result = CustomerRequestHandler.getInstance()
                        .loadCustomerList(context);
                break;
            case 233:
                result = ViewRequestHandler.getInstance().loadConfig(context);
                break;
            case 234:
                result = ViewRequestHandler.getInstance().loadByDate(context);
                break;
            case 236:
                result = ViewRequestHandler.getInstance()
                        .loadStatistics(context);
                break;

        }
        // Null when the code is not listed. Code 49 is one example: it only opens
        // StaffRouteMapFragment in onAfterRequest.
        return result;
    }

    /**
     * Shows the screen for context.action once an Activity is found. Without one, the method
     * returns having done nothing.
     */
    @Override
    public void onAfterRequest(RequestContext context) {
        Activity act = null;

        // Only an Activity or a Fragment in extraValue leads anywhere. Any other value, null
        // included, leaves act null.
        if (context.extraValue instanceof Activity) {
            act = (Activity) context.extraValue;
        } else if (context.extraValue instanceof Fragment) {
            // A Fragment that is not attached gives null here, so no keyboard, lead-fragment or
            // screen work follows.
            act = ((Fragment) context.extraValue).getActivity();
        }
        if (act != null) {
            ViewUtils.hideKeyboard(act);
        }

        if (act != null) {
            ViewUtils.hideKeyboard(act);
            FragmentManager fm = act.getFragmentManager();
            // Both casts are unconditional. The Activity must be a GlobalBaseActivity, and
            // requestBody must be a Bundle or null. Otherwise a ClassCastException is thrown
            // before the switch, for every code, including codes the switch does not list.
            applyLeadFragmentState((GlobalBaseActivity) act, (Bundle) context.requestBody);
            // Unlisted codes open nothing. Cases 64, 212, 224 and 226 build their fragment without
            // arguments and do not read requestBody.
            switch (context.action) {

                case 49: {
                    // Codes 49 and 243 use addFragment. Codes 177, 235 and 237 use
                    // replaceFragmentNoBack. Every other case uses replaceFragment.
                    addFragment(fm, StaffRouteMapFragment.newInstance((Bundle) context.requestBody),
                            StaffRouteMapFragment.TAG, false);
                    break;
                }
                case 51: {
                    replaceFragment(fm, SupervisorMapFragment.newInstance((Bundle) context.requestBody),
                            SupervisorMapFragment.TAG, true);
                    break;
                }
                case 58: {
                    replaceFragment(fm,
                            CustomerAlbumFragment.newInstance((Bundle) context.requestBody),
                            CustomerAlbumFragment.TAG, false);
                    break;
                }
                case 64: {
                    replaceFragment(fm, CustomerSaleListFragment.newInstance(),
                                    CustomerSaleListFragment.TAG, true);
                }
                // This break sits after the block's closing brace but still ends case 64, so
                // control does not fall into case 69.
                break;
                case 69: {
                    replaceFragment(fm, CustomerLocationFragment.newInstance((Bundle) context.requestBody),
                            CustomerLocationFragment.TAG, false);
                    break;
                }
                case 78: {
                    replaceFragment(fm, ProblemNoteFragment
                            .newInstance((Bundle) context.requestBody), ProblemNoteFragment.CLASS_NAME, true);
                    break;
                }
                case 81: {
                    replaceFragment(fm, StaffLocationMapFragment.newInstance((Bundle) context.requestBody),
                            StaffLocationMapFragment.TAG, false);
                    break;
                }
                case 88: {
                    // Codes 88 and 228 open the same SuperVisorTakeAttendanceView under the same
                    // tag. Only the last argument differs: true here, false for 228.
                    replaceFragment(fm, SuperVisorTakeAttendanceView.newInstance((Bundle) context.requestBody),
                            SuperVisorTakeAttendanceView.TAG, true);
                    break;
                }
                case 92: {
                    // Codes 92 and 230 make identical calls, so either code shows the same
                    // PostFeedbackFragment.
                    replaceFragment(fm, PostFeedbackFragment.newInstance((Bundle) context.requestBody),
                            PostFeedbackFragment.TAG, false);
                    break;
                }
                case 99: {
                    // Codes 99 and 244 both open SupervisorAddCustomerFragment. Code 99 passes
                    // true as the last argument, 244 passes false.
                    replaceFragment(fm, SupervisorAddCustomerFragment.newInstance((Bundle) context.requestBody),
                            SupervisorAddCustomerFragment.TAG, true);
                    break;
                }
                case 124: {
                    replaceFragment(fm, ProductListFragment.newInstance(
                                    (Bundle) context.requestBody), ProductListFragment.TAG, true);
                    break;
                }
                case 126: {
                    replaceFragment(fm, ProductInfoFragment.newInstance(
                                    (Bundle) context.requestBody), ProductInfoFragment.TAG, false);
                    break;
                }
                case 138: {
                    replaceFragment(fm,
                            AlbumDetailFragment.newInstance((Bundle) context.requestBody),
                            AlbumDetailFragment.TAG, false);
                    break;
                }
                case 143: {
                    // This is the FollowProblemFragment imported from function.ui.followproblem.
                    // Code 210 opens a different class with the same simple name from
                    // supervisor.adapter.
                    replaceFragment(fm, FollowProblemFragment.newInstance((Bundle) context.requestBody),
                            FollowProblemFragment.TAG, true);
                    break;
                }
                case 145: {
                    replaceFragment(fm,
                            ImageViewFragment.newInstance((Bundle) context.requestBody),
                            ImageViewFragment.TAG, false);
                    break;
                }
                case 161: {
                    replaceFragment(fm, GeneralReportFragment.newInstance(
                                    (Bundle) context.requestBody), GeneralReportFragment.TAG,
                            true);
                    break;
                }
                case 176: {
                    replaceFragment(fm,
                            PromotionProgramListFragment.newInstance((Bundle) context.requestBody),
                            PromotionProgramListFragment.TAG, true);
                    break;
                }
                case 177: {
                    replaceFragmentNoBack(fm,
                            ProgressReportFragment.newInstance((Bundle) context.requestBody),
                            ProgressReportFragment.TAG, false);
                    break;
                }
                case 190: {
                    // This is the kpi.report CustomerNotPsdsFragment. Code 220 registers its
                    // fragment under this same CustomerNotPsdsFragment.TAG.
                    replaceFragment(fm, CustomerNotPsdsFragment
                                    .newInstance((Bundle) context.requestBody),
                            CustomerNotPsdsFragment.TAG, true);
                    break;
                }
                case 196: {
                    replaceFragment(fm, StaffVisitRouteFragment.newInstance((Bundle) context.requestBody),
                            StaffVisitRouteFragment.TAG, false);
                    break;
                }
                case 203: {
                    // This is the kpi.report KpiReportFragment. Code 237 opens the
                    // supervisor.generalstatistic KpiReportFragment under its CLASS_NAME instead.
                    replaceFragment(fm, KpiReportFragment.newInstance((Bundle) context.requestBody),
                            KpiReportFragment.TAG, true);
                    break;
                }
                case 210: {
                    // Fully qualified because the simple name FollowProblemFragment already refers
                    // to the function.ui.followproblem import used by code 143.
                    replaceFragment(fm, com.jalrolix.function.supervisor.adapter.FollowProblemFragment.newInstance((Bundle) context.requestBody),
                            com.jalrolix.function.supervisor.adapter.FollowProblemFragment.TAG, true);
                    break;
                }
                case 212: {
                    replaceFragment(fm, FragmentUtils.newInstance(),
                            FragmentUtils.TAG, true);
                    break;
                }
                case 220: {
                    // Fully qualified because the simple name refers to the kpi.report import. The
                    // TAG passed after it is that imported class's constant, the same one code 190
                    // uses.
                    replaceFragment(fm, com.jalrolix.function.supervisor.generalstatistic.CustomerNotPsdsFragment.newInstance((Bundle) context.requestBody),
                            CustomerNotPsdsFragment.TAG, false);
                    break;
                }
                case 224: {
                    // Codes 224 and 226 build their fragments with no arguments and pass true as
                    // the last argument.
                    replaceFragment(fm, SalesRouteFragment.newInstance(), SalesRouteFragment.TAG, true);
                    break;
                }
                case 225: {
                    replaceFragment(fm, GsnppRouteSupervisionView.newInstance((Bundle) context.requestBody), GsnppRouteSupervisionView.TAG, false);
                    break;
                }
                case 226: {
                    replaceFragment(fm, AttendanceAsmFragment.newInstance(),
                            AttendanceAsmFragment.TAG, true);
                    break;
                }
                case 228: {
                    replaceFragment(fm, SuperVisorTakeAttendanceView.newInstance((Bundle) context.requestBody),
                            SuperVisorTakeAttendanceView.TAG, false);
                    break;
                }
                case 229: {
                    replaceFragment(fm,
                            SupervisorImageListFragment.newInstance((Bundle) context.requestBody),
                            SupervisorImageListFragment.TAG, true);
                    break;
                }
                case 230: {
                    replaceFragment(fm, PostFeedbackFragment.newInstance(
                                    (Bundle) context.requestBody), PostFeedbackFragment.TAG, false);
                    break;
                }
                case 235: {
                    replaceFragmentNoBack(fm, StaffInfoView.newInstance((Bundle) context.requestBody),
                            StaffInfoView.TAG, false);
                    break;
                }
                case 237: {
                    // Fully qualified because the simple name KpiReportFragment already refers to
                    // the kpi.report import used by code 203.
                    replaceFragmentNoBack(fm, com.jalrolix.function.supervisor.generalstatistic.KpiReportFragment.newInstance((Bundle) context.requestBody), com.jalrolix.function.supervisor.generalstatistic.KpiReportFragment.CLASS_NAME, false);
                }
                // As with 64, this break after the brace still ends case 237.
                break;
                case 243: {
                    // Fully qualified because CustomerLocationFragment already names the
                    // supervisor.route import used by code 69. This is a separate class, and it is
                    // added through addFragment rather than replaced.
                    addFragment(fm, com.jalrolix.function.supervisor.customer.CustomerLocationFragment.newInstance((Bundle) context.requestBody),
                            com.jalrolix.function.supervisor.customer.CustomerLocationFragment.TAG, false);
                    break;
                }
                case 244: {
                    replaceFragment(fm, SupervisorAddCustomerFragment.newInstance(
                                    (Bundle) context.requestBody),
                            SupervisorAddCustomerFragment.TAG, false);
                    break;
                }
            }
        }
    }
}
