/*
 * Singleton controller that sits in the request pipeline. runInBackground dispatches an action
 * code to one of three handler singletons and returns whatever that handler gives back, or null
 * for codes it does not list. onAfterRequest finds the Activity behind extraValue, hides the
 * keyboard, applies lead-fragment state from the request Bundle, and then shows the screen for
 * that action code. Several codes share a handler method or a screen, differing at most in the
 * final flag passed to replaceFragment.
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
import com.jalrolix.function.map2.SalesRouteMapFragment;
import com.jalrolix.function.handler.CustomerRequestHandler;
import com.jalrolix.function.handler.ServiceRequestHandler;
import com.jalrolix.function.handler.ViewRequestHandler;
import com.jalrolix.function.sale.product.ProductListFragment;
import com.jalrolix.function.sale.album.ImageViewFragment;
import com.jalrolix.function.sale.promotion.PromotionProgramView;
import com.jalrolix.function.supervisor.adapter.FollowProblemDetailFragment;
import com.jalrolix.function.supervisor.adapter.FollowProblemFragment;
import com.jalrolix.function.supervisor.adapter.PostFeedbackFragment;
import com.jalrolix.function.supervisor.adapter.ProblemNoteFragment;
import com.jalrolix.function.supervisor.album.AlbumDetailFragment;
import com.jalrolix.function.supervisor.album.CustomerAlbumFragment;
import com.jalrolix.function.supervisor.album.SupervisorImageListFragment;
import com.jalrolix.function.supervisor.attendance.SuperVisorTakeAttendanceView;
import com.jalrolix.function.supervisor.customer.CustomerSaleListFragment;
import com.jalrolix.function.supervisor.customer.SupervisorAddCustomerFragment;
import com.jalrolix.function.supervisor.generalstatistic.CustomerNotPsdsFragment;
import com.jalrolix.function.supervisor.generalstatistic.KpiReportFragment;
import com.jalrolix.function.supervisor.generalstatistic.ProgressReportFragment;
import com.jalrolix.function.supervisor.generalstatistic.StaffInfoView;
import com.jalrolix.function.supervisor.route.CustomerLocationFragment;
import com.jalrolix.function.supervisor.route.GsnppRouteSupervisionView;
import com.jalrolix.function.supervisor.route.StaffLocationMapFragment;
import com.jalrolix.function.supervisor.route.StaffVisitRouteFragment;

/**
 * Routes requests by context.action. runInBackground picks the CustomerRequestHandler call that
 * loads or saves data, and onAfterRequest picks the screen to show. Codes 58 and 138 appear in
 * both switches, so one request can both run a background job and navigate.
 */
public class ActionRouter extends BaseController {

	/**
	 * Shared instance returned by getInstance; the protected constructor leaves getInstance as the
	 * way to get one.
	 */
	static volatile ActionRouter instance;

	protected ActionRouter() {
	}

	public static ActionRouter getInstance() {
		// Created on the first call; later calls return the stored object.
		if (instance == null) {
			instance = new ActionRouter();
		}
		return instance;
	}

	@Override
	public void onBeforeRequest(RequestContext context) {
	}

	@Override
	public Object runInBackground(RequestContext context) throws Exception {
		Object handleResult = null;
		// The handler's return value is passed back unchanged; codes with no case here fall to
		// default and yield null.
		switch (context.action) {
		// Codes 48 and 76 run the same saveStaffCustomerOrder call.
		case 48:
			handleResult = CustomerRequestHandler.getInstance()
					.saveStaffCustomerOrder(context);
			break;
		case 50:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomerProfile(context);
			break;
		// Codes 52, 66 and 205 go to ViewRequestHandler; 80, 96, 104, 137 and 209 go to
		// ServiceRequestHandler; the rest use CustomerRequestHandler.
		case 52:
			handleResult = ViewRequestHandler.getInstance()
					.loadStaffById(context);
			break;
		case 58:
			handleResult = CustomerRequestHandler.getInstance()
					.loadAlbumImages(context);
			break;
		case 66:
			handleResult = ViewRequestHandler.getInstance()
					.loadStaffsByOwner(context);
			break;
		case 67:
			handleResult = CustomerRequestHandler.getInstance()
					.searchCustomerVisits(context);
			break;
		case 68:
			handleResult = CustomerRequestHandler.getInstance()
					.loadRoutes(context);
			break;
		case 70:
			handleResult = CustomerRequestHandler.getInstance().loadStaffRoute(
					context);
			break;
		case 71:
			handleResult = CustomerRequestHandler.getInstance()
					.loadWrongPlanVisits(context);
			break;
		case 72:
			handleResult = CustomerRequestHandler.getInstance()
					.loadVisitsByDuration(context);
			break;
		case 74:
			handleResult = CustomerRequestHandler.getInstance().loadAlerts(
					context);
			break;
		case 76:
			handleResult = CustomerRequestHandler.getInstance()
					.saveStaffCustomerOrder(context);
			break;
		// Codes 80 and 96 both load customer problems through the same call.
		case 80:
			handleResult = ServiceRequestHandler.getInstance()
					.getCustomerProblems(context);
			break;
		case 84:
			handleResult = CustomerRequestHandler.getInstance()
					.loadAttendanceList(context);
			break;
		case 94:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomerList(context);
			break;
		case 96:
			handleResult = ServiceRequestHandler.getInstance()
					.getCustomerProblems(context);
			break;
		case 102:
			handleResult = CustomerRequestHandler.getInstance()
					.saveFeedback(context);
			break;
		case 104:
			// a customer made on the supervisor's form (CUSTOMER, staffSaleId, its history and position)
			handleResult = ServiceRequestHandler.getInstance()
					.saveCustomerWithHistory(context);
			break;
		case 137:
			handleResult = ServiceRequestHandler.getInstance().getAlbumImagesByDate(context);
			break;
		case 138:
			handleResult = CustomerRequestHandler.getInstance()
					.loadTimeline(context);
			break;
		case 142:
			handleResult = CustomerRequestHandler.getInstance().loadVisitInfo(
					context);
			break;
		case 154:
			handleResult = CustomerRequestHandler.getInstance()
					.loadRoutingData(context);
			break;
		case 155:
			handleResult = CustomerRequestHandler.getInstance()
					.loadVisitSummary(context);
			break;
		case 173:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomersWithoutOrders(context);
			break;
		// Codes 50, 179 and 188 all load the customer profile.
		case 179:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomerProfile(context);
			break;
		case 180:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomerOrder(context);
			break;
		case 187:
			handleResult = CustomerRequestHandler.getInstance()
					.loadOrderList(context);
			break;
		case 188:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomerProfile(context);
			break;
		case 205:
			handleResult = ViewRequestHandler.getInstance()
					.loadReport(context);
			break;
		case 207:
			handleResult = CustomerRequestHandler.getInstance()
					.loadCustomerDetailsByArea(context);
			break;
		case 209:
			handleResult = ServiceRequestHandler.getInstance()
					.getCustomerReport(context);
			break;
		case 214:
			handleResult = CustomerRequestHandler.getInstance()
					.saveFeedbackDetail(context);
			break;
		case 239:
			handleResult = CustomerRequestHandler.getInstance()
					.loadVisitPlan(context);
			break;
		case 251:
			handleResult = CustomerRequestHandler.getInstance()
					.loadSchedule(context);
			break;
		default:
			break;
		}
		return handleResult;
	}

	@Override
	public void onAfterRequest(RequestContext context) {
		// extraValue may be an Activity or an android.app.Fragment; for anything else, or a
		// fragment with no activity, activity stays null and no keyboard hiding or navigation
		// happens.
		Activity activity = null;
		if (context.extraValue instanceof Activity) {
			activity = (Activity) context.extraValue;
		} else if (context.extraValue instanceof Fragment) {
			activity = ((Fragment) context.extraValue).getActivity();
		}
		if (activity != null) {
			ViewUtils.hideKeyboard(activity);
		}

		if (activity != null) {
			ViewUtils.hideKeyboard(activity);
			FragmentManager fm = activity.getFragmentManager();
			// Runs for every action, including ones with no screen below; it needs the activity to
			// be a GlobalBaseActivity and requestBody to be a Bundle, or the casts throw.
			applyLeadFragmentState((GlobalBaseActivity) activity, (Bundle) context.requestBody);
			switch (context.action) {
			// Codes 49 and 81 open the same StaffVisitRouteFragment with the same flag.
			case 49:
				replaceFragment(fm, StaffVisitRouteFragment.newInstance((Bundle) context.requestBody),
						StaffVisitRouteFragment.TAG, false);
				break;
			// Codes 51 and 196 both open StaffLocationMapFragment and differ only in the final
			// flag, true here and false for 196.
			case 51:
				replaceFragment(fm, StaffLocationMapFragment.newInstance((Bundle) context.requestBody),
						StaffLocationMapFragment.TAG, true);
				break;
			case 58:
				replaceFragment(fm,
						CustomerAlbumFragment.newInstance((Bundle) context.requestBody),
						CustomerAlbumFragment.TAG, false);
				break;
			// Code 64 builds its fragment without the request Bundle, as does 212.
			case 64:
				replaceFragment(
						fm,
						CustomerSaleListFragment.newInstance(),
						CustomerSaleListFragment.TAG, true);
				break;
			case 65:
				replaceFragment(
						fm,
						GsnppRouteSupervisionView
								.newInstance((Bundle) context.requestBody),
						GsnppRouteSupervisionView.TAG, true);
				break;
			case 69:
				replaceFragment(
						fm,
						CustomerLocationFragment.newInstance((Bundle) context.requestBody),
						CustomerLocationFragment.TAG, false);
				break;
			case 78:
				// Codes 78, 143 and 203 register their fragments under CLASS_NAME rather than TAG.
				replaceFragment(fm, ProblemNoteFragment.newInstance((Bundle) context.requestBody),
						ProblemNoteFragment.CLASS_NAME, true);
				break;
			case 81:
				replaceFragment(fm, StaffVisitRouteFragment.newInstance((Bundle) context.requestBody),
						StaffVisitRouteFragment.TAG, false);
				break;
			case 88:
				replaceFragment(
						fm,
						SuperVisorTakeAttendanceView.newInstance((Bundle) context.requestBody),
						SuperVisorTakeAttendanceView.TAG, true);
				break;
			case 92:
				replaceFragment(
						fm,
						PostFeedbackFragment.newInstance((Bundle) context.requestBody),
						PostFeedbackFragment.TAG, false);
				break;
			case 99:
				// Code 99 and code 244 open SupervisorAddCustomerFragment in the same way.
				replaceFragment(fm, SupervisorAddCustomerFragment.newInstance((Bundle) context.requestBody),
						SupervisorAddCustomerFragment.TAG, true);
				break;
			case 124:
				replaceFragment(fm,
						ProductListFragment.newInstance((Bundle) context.requestBody),
						ProductListFragment.TAG, true);
				break;
			case 138:
				replaceFragment(
						fm,
						AlbumDetailFragment.newInstance((Bundle) context.requestBody),
						AlbumDetailFragment.TAG, false);
				break;
			case 143:
				replaceFragment(fm, SupervisorImageListFragment.newInstance((Bundle) context.requestBody),
						SupervisorImageListFragment.CLASS_NAME, true);
				break;
			case 145:
				replaceFragment(fm, ImageViewFragment.newInstance((Bundle) context.requestBody),
						ImageViewFragment.TAG, false);
				break;
			case 161:
				replaceFragment(fm, ProgressReportFragment.newInstance((Bundle) context.requestBody),
						ProgressReportFragment.TAG, true);
				break;
			case 176:
				replaceFragment(fm, PromotionProgramView.newInstance((Bundle) context.requestBody),
						PromotionProgramView.TAG, true);
				break;
			case 177:
				// Code 177 is the only screen shown through replaceFragmentNoBack.
				replaceFragmentNoBack(fm, StaffInfoView.newInstance((Bundle) context.requestBody),
						StaffInfoView.TAG, false);
				break;
			case 190:
				replaceFragment(fm, CustomerNotPsdsFragment.newInstance((Bundle) context.requestBody),
						CustomerNotPsdsFragment.TAG, true);
				break;
			case 196:
				replaceFragment(fm, StaffLocationMapFragment.newInstance((Bundle) context.requestBody),
						StaffLocationMapFragment.TAG, false);
				break;
			case 203:
				replaceFragment(fm, KpiReportFragment.newInstance((Bundle) context.requestBody),
						KpiReportFragment.CLASS_NAME, true);
				break;
			case 210:
				// Codes 210 and 247 both open FollowProblemFragment and differ only in the final
				// flag.
				replaceFragment(
						fm,
						FollowProblemFragment.newInstance((Bundle) context.requestBody),
						FollowProblemFragment.TAG, true);
				break;
			case 212:
				replaceFragment(fm, FragmentUtils.newInstance(),
						FragmentUtils.TAG, true);
				break;
			case 238:
				replaceFragment(fm, SalesRouteMapFragment.newInstance((Bundle) context.requestBody),
						SalesRouteMapFragment.TAG, false);
				break;
			case 243:
				// Code 243 adds rather than replaces, and uses the customer package's
				// CustomerLocationFragment, a separate class from the route-package one that code
				// 69 shows.
				addFragment(fm,
						com.jalrolix.function.supervisor.customer.CustomerLocationFragment.newInstance((Bundle) context.requestBody),
						com.jalrolix.function.supervisor.customer.CustomerLocationFragment.TAG, false);
				break;
			case 244:
				replaceFragment(fm, SupervisorAddCustomerFragment.newInstance((Bundle) context.requestBody),
						SupervisorAddCustomerFragment.TAG, true);
				break;
			case 247:
				replaceFragment(
						fm,
						FollowProblemFragment.newInstance((Bundle) context.requestBody),
						FollowProblemFragment.TAG, false);
				break;
			case 248:
				replaceFragment(
						fm,
						FollowProblemDetailFragment.newInstance((Bundle) context.requestBody),
						FollowProblemDetailFragment.TAG, false);
				break;
			// Codes without a case here, such as the background-only ones like 48, leave the
			// current fragments as they are.
			default:
				break;
			}

		}
	}
}
