/*
 * execute and handleAction share run. It calls onBeforeRequest synchronously, runs runInBackground
 * on the AsyncTask thread pool, and turns the return value or exception into an AppMessage.
 * Navigation through onAfterRequest runs on the main thread before the answer is delivered,
 * whether or not the work succeeded. The fragment helpers skip opening a screen of the same class
 * as the one that sent the request, and they keep GlobalInfo's tag list in step with the back
 * stack. deliver routes the message to the context's extraValue when it is a Receiver still tied
 * to a live activity.
 */
package com.jalrolix.common.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.common.util.LogUtils;

/**
 * Base of the controllers. An action runs onBeforeRequest on the caller's thread, runInBackground
 * on a worker thread, then onAfterRequest (the navigation) and the answer on the main thread. The
 * answer goes to the request's extraValue: onDataEvent when it succeeded, onErrorEvent when not.
 */
public abstract class BaseController {
	/** Result code of an answer that succeeded. */
	public static final int SUCCESS = 200;
	/** Result code of an action that failed on the device. */
	public static final int FAILURE = 201;

	/**
	 * Bound to the main looper, so Receiver callbacks always run on the UI thread, whichever
	 * thread calls sendSuccess or sendError.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * What a screen (fragment or activity) that sends requests gets back.
	 */
	public interface Receiver {
		void onDataEvent(AppMessage message);

		void onErrorEvent(AppMessage message);
	}

	public void onBeforeRequest(RequestContext context) {
	}

	/**
	 * Runs off the main thread. The value returned is the answer's data; an AppMessage returned
	 * is the answer itself (a code other than 200 makes it an error).
	 */
	public Object runInBackground(RequestContext context) throws Exception {
		// The default returns null, which becomes a successful answer with no data.
		return null;
	}

	public void onAfterRequest(RequestContext context) {
	}

	public void execute(final RequestContext context) {
		run(context, true);
	}

	/**
	 * Runs the action's background work and delivers its answer, without onAfterRequest's
	 * navigation (the request body may be a key/value Vector, not a Bundle).
	 */
	public void handleAction(RequestContext context) {
		run(context, false);
	}

	private void run(final RequestContext context, final boolean navigate) {
		// Runs on the caller's thread before any background work starts.
		onBeforeRequest(context);
		// THREAD_POOL_EXECUTOR lets several requests run at once instead of queueing on the serial
		// executor.
		new AsyncTask<Void, Void, Object>() {
			// Set on the worker thread and read in onPostExecute, which AsyncTask runs afterwards
			// on the main thread.
			private Exception failure;

			@Override
			protected Object doInBackground(Void... params) {
				try {
					return runInBackground(context);
				} catch (Exception e) {
					LogUtils.logException(e);
					failure = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (navigate) {
					// opener lets the fragment helpers skip reopening the requesting screen. The
					// finally clears it even if onAfterRequest throws, so it cannot leak into a
					// later navigation.
					opener = context.extraValue;
					try {
						onAfterRequest(context);
					} finally {
						opener = null;
					}
				}
				AppMessage message;
				// An AppMessage passes through with the code it already has, so a server refusal
				// keeps the server's code.
				if (result instanceof AppMessage) {
					message = (AppMessage) result;
				} else {
					message = new AppMessage();
					message.setData(result);
					if (failure == null) {
						message.setCode(SUCCESS);
					} else {
						message.setCode(FAILURE);
						message.setMessage(failure.getMessage());
					}
				}
				// deliver finds the receiver through this context.
				message.setContext(context);
				// Only exactly 200 counts as success; 201 or any server error code goes to
				// onErrorEvent.
				if (message.getCode() == SUCCESS) {
					sendSuccess(message);
				} else {
					sendError(message);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void sendSuccess(AppMessage message) {
		deliver(message, true);
	}

	public void sendError(AppMessage message) {
		deliver(message, false);
	}

	/**
	 * Hands the answer to the screen on the main thread; a fragment that left its activity and a
	 * finished activity get nothing.
	 */
	private void deliver(final AppMessage message, final boolean success) {
		// A message with no context, or whose extraValue does not implement Receiver, is dropped
		// silently.
		Object target = message.getContext() == null ? null : message.getContext().extraValue;
		if (!(target instanceof Receiver)) {
			return;
		}
		// A detached fragment or a finishing activity has no UI left to update, so it gets no
		// callback.
		if (target instanceof Fragment && ((Fragment) target).getActivity() == null
				|| target instanceof Activity && ((Activity) target).isFinishing()) {
			return;
		}
		final Receiver receiver = (Receiver) target;
		// Posting, even from the main thread, defers the callback until the current message (such
		// as onPostExecute) has finished.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					receiver.onDataEvent(message);
				} else {
					receiver.onErrorEvent(message);
				}
			}
		});
	}

	/**
	 * Keeps which menu screen is open: a request marked isLeadFragment records its tag and action,
	 * so a shop switch can reopen it.
	 */
	protected void applyLeadFragmentState(GlobalBaseActivity activity, Bundle data) {
		// A missing flag counts as false. A missing key leaves currentTag null or
		// switchShopFragmentId 0.
		if (data != null && data.getBoolean("isLeadFragment", false)) {
			activity.currentTag = data.getString("leadFragmentTag");
			activity.switchShopFragmentId = data.getInt("actionLeadFragment");
		}
	}

	/** The screen whose request is being answered, while onAfterRequest runs for it. */
	private Object opener;

	/**
	 * A screen loads its data with the code that opens it (the album screens send 58, 138 and so
	 * on): its own request answers it and does not open a second copy of it.
	 */
	private boolean opensItself(Fragment fragment) {
		// Only an exact class match counts, so a subclass or superclass of the requester still
		// opens. Outside onAfterRequest opener is null, so direct calls always open the fragment.
		return opener != null && opener.getClass() == fragment.getClass();
	}

	/**
	 * Shows the fragment in the main content in place of the current one and puts it on the back
	 * stack; clearStack first empties the back stack (a screen opened from the menu).
	 */
	public void replaceFragment(FragmentManager fm, Fragment fragment, String tag, boolean clearStack) {
		if (opensItself(fragment)) {
			return;
		}
		if (clearStack) {
			// A null name with INCLUSIVE pops every entry, and the tag list is cleared to match.
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			GlobalInfo.getInstance().clearTags();
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.flMainContent, fragment, tag);
		ft.addToBackStack(tag);
		// Allows a commit after the activity has saved its state, where commit would throw. Such a
		// transaction can be lost when the activity is restored.
		ft.commitAllowingStateLoss();
		// Keeps GlobalInfo's tag list one-for-one with the back stack entries added here.
		GlobalInfo.getInstance().addCurrentTag(tag);
	}

	/**
	 * As replaceFragment, but the screen it replaces is not kept on the back stack.
	 */
	public void replaceFragmentNoBack(FragmentManager fm, Fragment fragment, String tag, boolean clearStack) {
		if (opensItself(fragment)) {
			return;
		}
		if (clearStack) {
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			GlobalInfo.getInstance().clearTags();
		} else if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStackImmediate();
			GlobalInfo.getInstance().removeLastTag();
		}
		// clearStack is false here because any clearing already happened above.
		replaceFragment(fm, fragment, tag, false);
	}

	/**
	 * Shows the fragment over the current one, which stays below it.
	 */
	public void addFragment(FragmentManager fm, Fragment fragment, String tag, boolean clearStack) {
		if (opensItself(fragment)) {
			return;
		}
		if (clearStack) {
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			GlobalInfo.getInstance().clearTags();
		}
		FragmentTransaction ft = fm.beginTransaction();
		// add keeps the current fragment's view underneath, unlike replace.
		ft.add(R.id.flMainContent, fragment, tag);
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
		GlobalInfo.getInstance().addCurrentTag(tag);
	}
}
