/*
 * Runs the sale actions of the app by the integer code in RequestContext.action, using one shared
 * instance of this controller. runInBackground passes the whole context to one method of
 * ServiceRequestHandler or CustomerRequestHandler and hands back what that method returns, or null
 * for a code it does not list. onAfterRequest works from the same context. It finds the Activity
 * behind context.extraValue, hides the keyboard, applies the lead-fragment state and replaces the
 * current screen with the fragment for the code, built from context.requestBody. It never reads
 * the value runInBackground returned, and codes 58, 137, 138 and 209 appear in both switches.
 */
package com.jalrolix.function.dispatch;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.jalrolix.common.controller.BaseController;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.CustomerDetailFragment;
import com.jalrolix.common.view.FragmentUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.common.view.ReviewPhotoFragment;
import com.jalrolix.function.handler.CustomerRequestHandler;
import com.jalrolix.function.handler.ServiceRequestHandler;
import com.jalrolix.function.sale.album.AlbumFragment;
import com.jalrolix.function.sale.album.ImageListFragment;
import com.jalrolix.function.sale.album.ImageListFragment2;
import com.jalrolix.function.sale.album.ImageUserListFragment;
import com.jalrolix.function.sale.album.ImageViewFragment;
import com.jalrolix.function.sale.product.ProductListFragment;
import com.jalrolix.function.sale.product.ProductInfoFragment;
import com.jalrolix.function.sale.customer.AddCustomerFragment;
import com.jalrolix.function.sale.customer.LocationUpdateFragment;
import com.jalrolix.function.sale.customer.NewCustomerListFragment;
import com.jalrolix.function.sale.customerlist.CustomerFragment;
import com.jalrolix.function.sale.customernotpsds.CustomerNotPsdsFragment;
import com.jalrolix.function.sale.customernotpsds.GeneralStatisticsFragment;
import com.jalrolix.function.sale.customernotpsds.KpiReportFragment;
import com.jalrolix.function.sale.followproblem.FollowProblemDetailFragment;
import com.jalrolix.function.sale.followproblem.FollowProblemFragment;
import com.jalrolix.function.sale.followproblem.FollowProblemFragment2;
import com.jalrolix.function.sale.order.CustomerInfoFragment;
import com.jalrolix.function.sale.order.CustomerLocationFragment;
import com.jalrolix.function.sale.order.OrderActionListener;
import com.jalrolix.function.sale.order.OrderFragment;
import com.jalrolix.function.sale.order.ProductSelectFragment;
import com.jalrolix.function.sale.order.SaleOrderFragment;
import com.jalrolix.function.sale.order.VoteDisplayPresentProductFragment;
import com.jalrolix.function.sale.promotion.PromotionDetailFragment;
import com.jalrolix.function.sale.promotion.PromotionProgramView;
import com.jalrolix.function.sale.stocklock.StockLockFragment;
import com.jalrolix.function.sale.totalbill.TotalBillAccumulatedFragment;
import com.jalrolix.function.sale.totalbill.TotalBillListFragment;

/**
 * Routes sale actions by the number in RequestContext.action. runInBackground runs the data or
 * write call, and onAfterRequest opens the screen for a code. The two switches do not share cases,
 * so one number can load one thing and show an unrelated screen.
 */
public class SaleActionHandler extends BaseController {
    /**
     * The one controller that getInstance hands to every caller. The field has no access modifier,
     * so other classes in this package can read it or replace it directly.
     */
    static volatile SaleActionHandler instance = null;

    /**
     * Protected, so code outside this package that is not a subclass cannot build its own
     * controller and must use getInstance.
     */
    protected SaleActionHandler() {
    }

    /**
     * The first call that finds instance null creates the controller, and later calls return the
     * stored object. The class declares no instance fields, so each request reads everything it
     * needs from the RequestContext passed in.
     */
    public static SaleActionHandler getInstance() {
        if (instance == null) {
            instance = new SaleActionHandler();
        }
        return instance;
    }

    /**
     * Sale actions need no preparation, so this override is empty and nothing runs here for any
     * code.
     */
    @Override
    public void onBeforeRequest(RequestContext context) {

    }

    /**
     * A switch on context.action picks the call, and the whole context is passed on, so each
     * callee reads its own inputs from it. Any exception the callee throws is not caught here and
     * leaves through this method's throws clause.
     */
    @Override
    public Object runInBackground(RequestContext context) throws Exception {
        // Stays null when no case matches. Code 16 is one example: it only opens a screen in
        // onAfterRequest.
        Object result = null;

        // Almost all sale calls go to ServiceRequestHandler. Codes 91 and 125 are the cases that
        // use CustomerRequestHandler. Each code runs the call whose arguments and result are those
        // of the screen that sends it.
        switch (context.action) {

            case 36:
                result = ServiceRequestHandler.getInstance().searchCustomers(context);
                break;
            case 43:
                result = ServiceRequestHandler.getInstance().getCustomerInfoPair(context);
                break;
            case 44:
                result = ServiceRequestHandler.getInstance().updateActionLog(context);
                break;
            case 53:
                // Codes 53 and 60 both run getSaleReport, so a change to that method affects both
                // codes.
                result = ServiceRequestHandler.getInstance().getSaleReport(context);
                break;
            case 54:
                result = ServiceRequestHandler.getInstance().getCustomerOverview(context);
                break;
            case 55:
                result = ServiceRequestHandler.getInstance().saveCustomerPosition(context);
                break;
            // A concrete case of the split between the two switches: code 58 loads the customer
            // detail here, while onAfterRequest opens AlbumFragment for the same code with the
            // same requestBody.
            case 58:
                result = ServiceRequestHandler.getInstance().getCustomerDetail(context);
                break;
            case 60:
                result = ServiceRequestHandler.getInstance().getSaleReport(context);
                break;
            case 62:
                result = ServiceRequestHandler.getInstance().insertActionLog(context);
                break;
            case 63:
                result = ServiceRequestHandler.getInstance().getShopStaff(context);
                break;
            case 82:
                result = ServiceRequestHandler.getInstance().getCustomerFilter(context);
                break;
            case 83:
                result = ServiceRequestHandler.getInstance().getSearchResults(context);
                break;
            case 89:
                result = ServiceRequestHandler.getInstance().saveFeedback(context);
                break;
            case 90:
                result = ServiceRequestHandler.getInstance().searchCustomerByState(context);
                break;
            case 91:
                result = CustomerRequestHandler.getInstance().loadCustomerList(context);
                break;
            case 95:
                result = ServiceRequestHandler.getInstance().getCustomerRoutes(context);
                break;
            case 96:
                result = ServiceRequestHandler.getInstance().getCustomerProblems(context);
                break;
            case 98:
                result = ServiceRequestHandler.getInstance().findCustomersByState(context);
                break;
            case 100:
                result = ServiceRequestHandler.getInstance().saveCustomerHistory(context);
                break;
            case 103:
                result = ServiceRequestHandler.getInstance().saveCustomer(context);
                break;
            case 104:
                result = ServiceRequestHandler.getInstance().saveCustomerWithHistory(context);
                break;
            // The order list page (with the sync state of the orders when asked for).
            case 107:
                result = ServiceRequestHandler.getInstance().getCustomerWithLogs(context);
                break;
            // Deletes the order; the deleted order becomes the request result.
            case 112:
                result = ServiceRequestHandler.getInstance().deleteSaleOrder(context);
                break;
            case 114:
                result = ServiceRequestHandler.getInstance().getOrderDetailByBundle(context);
                break;
            case 116:
                result = ServiceRequestHandler.getInstance().getPromotionData(context);
                break;
            case 117:
                result = ServiceRequestHandler.getInstance().getWarehouse(context);
                break;
            case 120:
                result = ServiceRequestHandler.getInstance().getCustomerOrderSummary(context);
                break;
            case 121:
                result = ServiceRequestHandler.getInstance().editSaleOrder(context);
                break;
            case 122:
                result = ServiceRequestHandler.getInstance().getAllData(context);
                break;
            case 123:
                result = ServiceRequestHandler.getInstance().getStockData(context);
                break;
            case 125:
                result = CustomerRequestHandler.getInstance().loadProductInfo(context);
                break;
            case 128:
                result = ServiceRequestHandler.getInstance().getCustomerInfo(context);
                break;
            case 129:
                result = ServiceRequestHandler.getInstance().saveActionLog(context);
                break;
            // Codes 107, 130 and 169 share getCustomerWithLogs. A change to one affects all three.
            case 130:
                result = ServiceRequestHandler.getInstance().getCustomerWithLogs(context);
                break;
            case 132:
                result = ServiceRequestHandler.getInstance().getSaleOrder(context);
                break;
            case 136:
                result = ServiceRequestHandler.getInstance().getOrderSummary(context);
                break;
            case 137:
                result = ServiceRequestHandler.getInstance().getAlbumImagesByDate(context);
                break;
            case 138:
                result = ServiceRequestHandler.getInstance().getAlbumImages(context);
                break;
            case 150:
                result = ServiceRequestHandler.getInstance().getRewardData(context);
                break;
            // Same deleteSaleOrder call as code 112.
            case 151:
                result = ServiceRequestHandler.getInstance().deleteSaleOrder(context);
                break;
            // Same getCustomerInfoPair call as code 43.
            case 152:
                result = ServiceRequestHandler.getInstance().getCustomerInfoPair(context);
                break;
            case 153:
                result = ServiceRequestHandler.getInstance().searchPromotion(context);
                break;
            case 163:
                result = ServiceRequestHandler.getInstance().getStaffTarget(context);
                break;
            case 169:
                result = ServiceRequestHandler.getInstance().getCustomerWithLogs(context);
                break;
            case 170:
                result = ServiceRequestHandler.getInstance().getProductPage(context);
                break;
            case 171:
                result = ServiceRequestHandler.getInstance().getProductSearch(context);
                break;
            case 172:
                result = ServiceRequestHandler.getInstance().getShopCodes(context);
                break;
            // Codes 153, 175 and 219 all run searchPromotion with the context as given.
            case 175:
                result = ServiceRequestHandler.getInstance().searchPromotion(context);
                break;
            case 189:
                result = ServiceRequestHandler.getInstance().calculateOrder(context);
                break;
            // The value updateOrder returns is not stored, so runInBackground returns null for
            // this code whatever the update does.
            case 192:
                ServiceRequestHandler.getInstance().updateOrder(context);
                break;
            // Same insertActionLog call as code 62.
            case 193:
                result = ServiceRequestHandler.getInstance().insertActionLog(context);
                break;
            case 198:
                result = ServiceRequestHandler.getInstance().getProductInfo(context);
                break;
            case 199:
                result = ServiceRequestHandler.getInstance().lockStock(context);
                break;
            case 200:
                result = ServiceRequestHandler.getInstance().getCustomerVisit(context);
                break;
            case 201:
                result = ServiceRequestHandler.getInstance().getCustomerSummary(context);
                break;
            case 204:
                result = ServiceRequestHandler.getInstance().getKpiReport(context);
                break;
            case 207:
                result = ServiceRequestHandler.getInstance().getCustomerStatistics(context);
                break;
            case 209:
                // onAfterRequest also handles 209, where it opens FollowProblemDetailFragment.
                result = ServiceRequestHandler.getInstance().getCustomerReport(context);
                break;
            case 215:
                result = ServiceRequestHandler.getInstance().updateCustomerPosition(context);
                break;
            case 216:
                result = ServiceRequestHandler.getInstance().getMonthlyReport(context);
                break;
            case 217:
                result = ServiceRequestHandler.getInstance().refundSaleOrder(context);
                break;
            case 218:
                result = ServiceRequestHandler.getInstance().addActionLogNote(context);
                break;
            case 219:
                result = ServiceRequestHandler.getInstance().searchPromotion(context);
                break;
        }
        // Null for any unlisted code and for 192, so callers of this method must accept a null
        // result.
        return result;
    }

    /**
     * Shows the screen for context.action. Nothing happens unless an Activity can be found. When
     * one is found, the keyboard and lead-fragment steps run for every code, including codes the
     * switch below does not list.
     */
    @Override
    public void onAfterRequest(RequestContext context) {
        Activity act = null;

        // extraValue may hold the calling Activity or a Fragment. Any other value, null included,
        // leaves act null, and the method then does nothing.
        if (context.extraValue instanceof Activity) {
            act = (Activity) context.extraValue;
        } else if (context.extraValue instanceof Fragment) {
            // getActivity returns null for a Fragment that is not attached to an Activity, so a
            // request that finishes after its fragment was detached opens no screen.
            act = ((Fragment) context.extraValue).getActivity();
        }

        // The Activity is cast to GlobalBaseActivity. The visit actions send a Vector or a
        // UserSession as requestBody; only a Bundle carries the lead-fragment state.
        if (act != null) {
            // The keyboard is hidden for every code that reaches here, before the lead-fragment
            // state is applied and before any fragment swap.
            ViewUtils.hideKeyboard(act);
            // If the Activity is not a GlobalBaseActivity, this cast throws ClassCastException
            // before any screen opens. A body that is not a Bundle is passed as null rather than
            // cast.
            applyLeadFragmentState((GlobalBaseActivity) act,
                    context.requestBody instanceof Bundle ? (Bundle) context.requestBody : null);
            // This is the android.app FragmentManager, which matches the android.app.Fragment type
            // checked above. Each fragment built below is handed to it through replaceFragment.
            FragmentManager fm = act.getFragmentManager();
            // Unlisted codes open nothing. Every case except 113 and 212 casts requestBody to
            // Bundle, so for those codes the body must be a Bundle or null. A Vector or
            // UserSession body would throw ClassCastException at that cast.
            switch (context.action) {
                // Code 16 has no case in runInBackground, so this code only opens the screen.
                case 16: {
                    replaceFragment(fm, FollowProblemFragment
                                    .newInstance((Bundle) context.requestBody),
                            FollowProblemFragment.TAG, false);
                    break;
                }
                case 17: {
                    replaceFragment(fm, FollowProblemFragment2.newInstance((Bundle) context.requestBody),
                            FollowProblemFragment2.TAG, true);
                    break;
                }
                case 29:
                    replaceFragment(fm, ImageListFragment.newInstance((Bundle) context.requestBody),
                            ImageListFragment.TAG, true);
                    break;
                case 30: {
                    replaceFragment(fm,
                            TotalBillAccumulatedFragment.newInstance((Bundle) context.requestBody),
                            TotalBillAccumulatedFragment.TAG, true);
                    break;
                }
                case 37: {
                    replaceFragment(fm, OrderFragment.newInstance((Bundle) context.requestBody),
                            OrderFragment.TAG, true);
                    break;
                }
                case 38: {
                    replaceFragment(fm, VoteDisplayPresentProductFragment.
                                    newInstance((Bundle) context.requestBody),
                            VoteDisplayPresentProductFragment.TAG, true);
                    break;
                }
                case 39: {
                    // Codes 39 and 47 open the same SaleOrderFragment under the same CLASS_NAME
                    // tag with the same last argument, so both codes behave alike here.
                    replaceFragment(fm, SaleOrderFragment.newInstance(
                                    (Bundle) context.requestBody), SaleOrderFragment.CLASS_NAME, false);
                    break;
                }
                case 40: {
                    replaceFragment(fm,
                            CustomerFragment.newInstance((Bundle) context.requestBody),
                            CustomerFragment.TAG, true);
                    break;
                }
                case 41: {
                    replaceFragment(fm, GeneralStatisticsFragment
                                    .newInstance((Bundle) context.requestBody),
                            GeneralStatisticsFragment.TAG, true);
                    break;
                }
                case 42: {
                    replaceFragment(fm, CustomerInfoFragment.newInstance(
                                    (Bundle) context.requestBody), CustomerInfoFragment.TAG, false);
                    break;
                }
                case 47: {
                    replaceFragment(fm, SaleOrderFragment.newInstance(
                                    (Bundle) context.requestBody),
                            SaleOrderFragment.CLASS_NAME, false);
                    break;
                }
                case 58: {
                    replaceFragment(fm, AlbumFragment.newInstance((Bundle) context.requestBody),
                            AlbumFragment.TAG, false);
                    break;
                }
                case 59: {
                    replaceFragment(fm, CustomerLocationFragment.newInstance((Bundle) context.requestBody),
                            CustomerLocationFragment.TAG, false);
                    break;
                }
                case 99: {
                    replaceFragment(fm, NewCustomerListFragment.newInstance((Bundle) context.requestBody),
                            NewCustomerListFragment.TAG, true);
                    break;
                }
                case 113: {
                    // The screen is built from the fixed argument 0, and requestBody is neither
                    // read nor cast for this code.
                    replaceFragment(fm, OrderActionListener.newInstance(0),
                            OrderActionListener.TAG, true);
                    break;
                }
                case 115: {
                    replaceFragment(fm, ProductSelectFragment.newInstance(
                                    (Bundle) context.requestBody), ProductSelectFragment.TAG, false);
                    break;
                }
                case 124: {
                    // Codes 124 and 126 have no case in runInBackground. The product data call
                    // there runs under 125.
                    replaceFragment(fm, ProductListFragment.newInstance((Bundle) context.requestBody),
                            ProductListFragment.TAG, true);
                    break;
                }
                case 126: {
                    replaceFragment(fm, ProductInfoFragment.newInstance(
                                    (Bundle) context.requestBody), ProductInfoFragment.TAG, false);
                    break;
                }
                // 137 and 138 also load the pages of the two album grids (ImageListFragment2 sends
                // 137, ImageUserListFragment 138): only a request that names its album opens one.
                case 137: {
                    // The if has no braces, so it guards only the replaceFragment call, and the
                    // break runs either way. containsKey needs a non-null Bundle: a null body
                    // throws NullPointerException here.
                    if (((Bundle) context.requestBody).containsKey("album_info"))
                    replaceFragment(fm,
                            ImageUserListFragment.newInstance((Bundle) context.requestBody),
                            ImageUserListFragment.TAG, false);
                    break;
                }
                case 138: {
                    // Same guard as 137: if the Bundle has no album_info, code 138 swaps no
                    // fragment.
                    if (((Bundle) context.requestBody).containsKey("album_info"))
                    replaceFragment(fm,
                            ImageListFragment2.newInstance((Bundle) context.requestBody),
                            ImageListFragment2.TAG, false);
                    break;
                }
                case 145: {
                    // The supervisor handler opens this same ImageViewFragment class for code 145.
                    replaceFragment(fm, ImageViewFragment.newInstance((Bundle) context.requestBody),
                            ImageViewFragment.TAG, false);
                    break;
                }
                // Not 171: the accumulated bill loads its rows with 171.
                case 173: {
                    replaceFragment(fm, TotalBillListFragment.newInstance((Bundle) context.requestBody),
                            TotalBillListFragment.TAG, true);
                    break;
                }
                case 176: {
                    replaceFragment(fm, PromotionProgramView.newInstance(
                                    (Bundle) context.requestBody), PromotionProgramView.TAG,
                            true);
                    break;
                }
                case 190: {
                    replaceFragment(fm, KpiReportFragment.newInstance(
                                    (Bundle) context.requestBody),
                            KpiReportFragment.TAG, true);
                    break;
                }
                case 197: {
                    replaceFragment(fm, StockLockFragment.newInstance(
                                    (Bundle) context.requestBody), StockLockFragment.TAG,
                            true);
                    break;
                }
                case 202: {
                    replaceFragment(fm, CustomerNotPsdsFragment
                                    .newInstance((Bundle) context.requestBody), CustomerNotPsdsFragment.TAG, true);
                    break;
                }
                case 209: {
                    // Here code 209 opens FollowProblemDetailFragment, while runInBackground ran
                    // getCustomerReport for the same code.
                    replaceFragment(fm, FollowProblemDetailFragment
                                    .newInstance((Bundle) context.requestBody),
                            FollowProblemDetailFragment.TAG, false);
                    break;
                }
                case 212: {
                    // The fragment is built with no arguments, so requestBody is not read for this
                    // code.
                    replaceFragment(fm, FragmentUtils.newInstance(),
                            FragmentUtils.TAG, true);
                    break;
                }
                case 213: {
                    replaceFragment(fm, ReviewPhotoFragment.newInstance((Bundle) context.requestBody),
                            ReviewPhotoFragment.TAG, false);
                    break;
                }
                case 240: {
                    replaceFragment(fm, CustomerDetailFragment.newInstance(
                                    (Bundle) context.requestBody),
                            CustomerDetailFragment.TAG, true);
                    break;
                }
                case 245: {
                    replaceFragment(fm, LocationUpdateFragment.newInstance((Bundle) context.requestBody),
                            LocationUpdateFragment.TAG, false);
                    break;
                }
                case 246: {
                    // AddCustomerFragment is registered under its FRAGMENT_TAG constant rather
                    // than a TAG constant.
                    replaceFragment(fm, AddCustomerFragment.newInstance((Bundle) context.requestBody),
                            AddCustomerFragment.FRAGMENT_TAG, false);
                    break;
                }
                case 250: {
                    replaceFragment(fm, PromotionDetailFragment.newInstance(
                                    (Bundle) context.requestBody), PromotionDetailFragment.TAG,
                            false);
                    break;
                }
            }
        }
    }
}
