/*
 * Base dialog that inflates a shared alert layout holding a bold title, a content area, close and
 * save controls and a bar of up to three action buttons, sized to a scaled width and centred on
 * screen. The first constructor builds the view and window size; the second calls it, then wires
 * the show listener, save text and action buttons, takes its ItemClickListener from the fragment,
 * and hides the action bar until setActions fills it. Subclasses place content with inflateContent
 * or setMainView and report back to listener, either directly through notifyAction and showMessage
 * or by packing an action code, the listener and a bundle into a RequestContext for a controller.
 * Every click hides the keyboard; close and save views and action buttons dismiss the dialog,
 * action buttons only after passing their item's id and tag to the listener.
 */
package com.jalrolix.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.controller.BaseController;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;

public class AbstractAlertDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Describes one action button: text is its label, and actionId and tag are what the listener
     * receives when it is pressed. Being a non-static inner class, an instance is created through
     * a dialog, as dialog.new ActionItem(...).
     */
    public class ActionItem {
        public String text;
        public int actionId;
        public Object tag;

        public ActionItem(String text, int actionId, Object tag) {
            this.text = text;
            this.actionId = actionId;
            this.tag = tag;
        }
    }

    /**
     * Matches the three action button ids looked up in the second constructor; setActions shows at
     * most this many.
     */
    private static final int MAX_ACTIONS = 3;
    private final Context context;
    protected final GlobalBaseActivity activity;
    private final View contentView;
    private LinearLayout mainContent;
    public LinearLayout visitCustomerLayout;
    public TextView titleView;
    public TextView customerNameView;
    public TextView visitNumberView;
    private LinearLayout closeLayout;
    private LinearLayout saveLayout;
    public TextView closeTextView;
    public DMSButtonWhite closeButton;
    protected LinearLayout dialogLayout;
    public TextView saveTextView;
    /**
     * Public flag returned by isConfirmed; setting it is left to subclasses or callers.
     */
    public boolean confirmed;
    private LinearLayout saveBtnLayout;
    private LinearLayout bottomLayout;
    private DMSButtonWhite[] actionButtons;
    /**
     * Receives action clicks, notifyAction calls and confirm dialog results, and is also stored as
     * extraValue in each RequestContext built here; set from the fragment by the second
     * constructor or by setListener.
     */
    protected ItemClickListener listener;

    /**
     * Items last passed to setActions, indexed like actionButtons; it may hold more than
     * MAX_ACTIONS items, of which only the first three have buttons.
     */
    private ActionItem[] actionItems;

    public AbstractAlertDialog(Context context, int width, int height) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        this.context = context;
        // The context must be a GlobalBaseActivity, because it is cast here and the activity is
        // used for scaling, inflating and keyboard calls.
        this.activity = (GlobalBaseActivity) this.context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Keeps the soft keyboard hidden when the dialog window first gets focus; the second
        // constructor sets the same mode again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        contentView = inflater.inflate(R.layout.abstract_alertdialog, null);
        setContentView(contentView);
        mainContent = (LinearLayout) contentView.findViewById(R.id.llMainContent);
        visitCustomerLayout = (LinearLayout) contentView.findViewById(R.id.ll_visit_customer);
        titleView = (TextView) contentView.findViewById(R.id.tvTitleAbstractAlert);
        customerNameView = (TextView) contentView.findViewById(R.id.tv_customer_name);
        visitNumberView = (TextView) contentView.findViewById(R.id.tv_visit_number);
        titleView.setTypeface(null, Typeface.BOLD);

        closeLayout = (LinearLayout) contentView.findViewById(R.id.llClose);
        saveLayout = (LinearLayout) contentView.findViewById(R.id.llsave);
        closeTextView = (TextView) contentView.findViewById(R.id.tv_close);
        closeTextView.setOnClickListener(this);
        closeButton = (DMSButtonWhite) contentView.findViewById(R.id.btnClose);

        // The close layout and close button are optional in the layout, so their listeners are
        // attached only when found; closeTextView has no such check and must exist.
        if (closeLayout != null) {
            closeLayout.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        // Title and window get the same width, scaled by DateUtils from the width argument, while
        // the height passes WRAP_CONTENT through the same scaling.
        setTitleLayoutParams(DateUtils.scaleWidth(activity, width), DateUtils.scaleHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setLayout(DateUtils.scaleWidth(activity, width), DateUtils.scaleHeight(activity, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Replaces the theme's window background with the app drawable and centres the dialog.
        window.setBackgroundDrawableResource(R.drawable.bg_change_password_view);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * @param fragment
     * @param context
     */
    @SuppressWarnings("deprecation")
    public AbstractAlertDialog(Context context, BaseFragment fragment, CharSequence title, int widthDp, int heightDp) {
        this(context, widthDp, heightDp);
        // Registered so that onShow can hide the keyboard once the dialog is on screen.
        setOnShowListener(this);
        dialogLayout = (LinearLayout) contentView.findViewById(R.id.llDialog);
        titleView = (TextView) contentView.findViewById(R.id.tvTitleAbstractAlert);
        // saveTextView is found only here, so the save setters and the save branch of onClick
        // apply only to dialogs built by this constructor.
        saveTextView = (TextView) contentView.findViewById(R.id.tv_save);
        titleView.setTypeface(null, Typeface.BOLD);
        mainContent = (LinearLayout) contentView.findViewById(R.id.llMainContent);

        visitCustomerLayout = (LinearLayout) contentView.findViewById(R.id.ll_visit_customer);
        customerNameView = (TextView) contentView.findViewById(R.id.tv_customer_name);
        visitNumberView = (TextView) contentView.findViewById(R.id.tv_visit_number);

        // saveBtnLayout is a container separate from saveLayout found earlier; setSaveBtnVisible
        // acts on this one and setSaveLayoutVisible on the other.
        saveBtnLayout = (LinearLayout) contentView.findViewById(R.id.ll_save);

        closeButton = (DMSButtonWhite) contentView.findViewById(R.id.btnClose);
        contentView.setOnClickListener(this); // click on the edge is hidden keyboard
        // The fragment must implement ItemClickListener, as this assignment requires.
        this.listener = fragment;

        // Calls the overridden setTitle, so the text goes to titleView rather than to the window
        // title.
        setTitle(title);
        closeLayout = (LinearLayout) contentView.findViewById(R.id.llClose);
        if (closeLayout != null) {
            closeLayout.setOnClickListener(this);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        saveTextView.setOnClickListener(this);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.llBottom);
        // Stays hidden until setActions is given at least one item.
        bottomLayout.setVisibility(View.GONE);

        // Only this constructor creates the buttons; dialogs made with the first constructor have
        // none.
        actionButtons = new DMSButtonWhite[MAX_ACTIONS];
        // onClick compares each button's own id, so the three ids must be distinct views in the
        // layout.
        actionButtons[0] = (DMSButtonWhite) contentView.findViewById(R.id.btnAction1);
        actionButtons[0].setOnClickListener(this);
        actionButtons[1] = (DMSButtonWhite) contentView.findViewById(R.id.btnAction2);
        actionButtons[1].setOnClickListener(this);
        actionButtons[2] = (DMSButtonWhite) contentView.findViewById(R.id.btnAction3);
        actionButtons[2].setOnClickListener(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * set main content width
     *
     * @param maxContentWidthDp
     */
    public void setContentWidth(int maxContentWidthDp) {
        // Converts dp to pixels with ViewUtils and keeps the content area's other layout params,
        // so the height is left as it was.
        ViewGroup.LayoutParams layoutParams = mainContent.getLayoutParams();
        layoutParams.width = ViewUtils.dpToPx(maxContentWidthDp);
        mainContent.setLayoutParams(layoutParams);
    }

    public void setContentHeight(int maxContentHeightDp) {
        // Same as setContentWidth but for height only; the width is kept.
        ViewGroup.LayoutParams layoutParams = mainContent.getLayoutParams();
        layoutParams.height = ViewUtils.dpToPx(maxContentHeightDp);
        mainContent.setLayoutParams(layoutParams);
    }

    /**
     * Button closeButton
     */
    public void setCloseButtonVisible(boolean isVisible) {
        // Only closeButton changes; closeLayout and closeTextView keep their visibility.
        if (!isVisible) {
            closeButton.setVisibility(View.GONE);
        } else if (isVisible) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Button closeTextView
     */
    public void setCloseTextVisible(boolean isVisible) {
        if (!isVisible) {
            closeTextView.setVisibility(View.GONE);
        } else if (isVisible) {
            closeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inverse of setSaveEnabled: true disables the save text so that it ignores clicks.
     */
    public void setSaveDisabled(boolean isDisabled) {
        if (isDisabled == true) {
            saveTextView.setEnabled(false);
        } else {
            saveTextView.setEnabled(true);
        }

    }

    public void setSaveLayoutVisible(boolean isVisible) {
        // Acts on saveLayout; setSaveBtnVisible acts on the separate saveBtnLayout, which only the
        // second constructor looks up.
        if (isVisible == true) {
            saveLayout.setVisibility(View.VISIBLE);
        } else {
            saveLayout.setVisibility(View.GONE);
        }
    }

    public void setSaveBtnVisible(boolean isVisible) {
        if (isVisible == true) {
            saveBtnLayout.setVisibility(View.VISIBLE);
        } else {
            saveBtnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Selecting the view lets a title scroll when it is too long, if the layout gives it
        // marquee ellipsizing.
        titleView.setText(title);
        titleView.setSelected(true);
    }

    public void setTitleLayoutParams(int width, int height) {
        // Replaces the title's params with plain LinearLayout params, dropping any margins or
        // weight set in the layout; the first constructor calls this with the scaled dialog width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        titleView.setLayoutParams(layoutParams);
    }

    /**
     * Builds the same RequestContext as showFragment but passes it to controller.onAfterRequest,
     * whereas showFragment calls controller.execute.
     */
    protected void pushFragment(int actionEvent, Bundle bundle, BaseController controller) {
        RequestContext requestContext = new RequestContext();
        // The action event travels in the action field, and the listener in extraValue.
        requestContext.action = actionEvent;
        requestContext.extraValue = listener;
        // A null bundle is replaced by an empty one, so the controller always receives a request
        // body.
        if (bundle == null) {
            bundle = new Bundle();
        }
        requestContext.requestBody = bundle;
        controller.onAfterRequest(requestContext);
    }

    /**
     * Inflates the contents of the dialog with the given layout. Usually done in constructor.
     *
     * @param layoutId
     * @return View which was inflated
     */
    protected View inflateContent(int layoutId) {
        // Earlier content is cleared first. With attachToRoot true, the inflater returns
        // mainContent itself rather than the new child, so callers look up inner views from the
        // returned group.
        mainContent.removeAllViews();
        return LayoutInflater.from(activity).inflate(layoutId, mainContent, true);
    }

    /**
     * Set the given view within the mainContentView inner content of the dialog.
     *
     * @param view
     */
    public void setMainView(View view) {
        mainContent.removeAllViews(); // remove sub view
        // Passing null just empties the content area; a non-null view fills the width and wraps
        // its height.
        if (view != null) {
            // add main view added from layout xml in inner
            // linear layout
            mainContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Returns the confirmed flag.
     *
     * @return true if confirmed, false otherwise
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Passes an action to the listener.
     *
     * @param actionId
     * @param view
     * @param data
     */
    protected void notifyAction(int actionId, View view, Object data) {
        // There is no null check here, unlike in onClick, so listener must be set before
        // subclasses call this.
        listener.onItemClick(actionId, view, data);
    }

    /**
     * set up show dialog to display message
     *
     * @param title
     * @param msg
     * @param type
     * @param textConfirm
     * @param actionConfirm
     * @param data
     */
    protected void showMessage(CharSequence title, String msg, int type,
                               String textConfirm, int actionConfirm, Object data) {
        // The confirm dialog reports to the same listener, with actionConfirm and data as given.
        ViewUtils.showConfirmDialog(listener, activity, title, msg, type, textConfirm,
                actionConfirm, data);
    }

    /**
     * show dialog fragment view separate process (different ViewGroupID)
     *
     * @param actionEvent
     * @param bundle      data above
     * @param controller
     */
    protected void showFragment(int actionEvent, Bundle bundle, BaseController controller) {
        // Unlike pushFragment, the request goes to controller.execute; the bundle handling is the
        // same.
        RequestContext requestContext = new RequestContext();
        requestContext.action = actionEvent;
        requestContext.extraValue = listener;
        if (bundle == null) {
            bundle = new Bundle();
        }
        requestContext.requestBody = bundle;
        controller.execute(requestContext);
    }

    /**
     * hide keyboard
     */
    public void hideKeyboard() {
        ViewUtils.hideKeyboard(activity, contentView);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including a tap on contentView's empty edge, which has no other
        // effect.
        hideKeyboard();
        // closeLayout returns early; the save text, close text and close button dismiss and then
        // still pass through the action loop, where their ids match no action button.
        if (v == closeLayout) {
            dismiss();
            return;
        }
        if (v == saveTextView) {
            dismiss();
        }
        if (v == closeTextView)
        {
            dismiss();
        }
        if (v == closeButton) {
            dismiss();
        }
        // Buttons are matched by id, and with no actionButtons the loop runs zero times. For
        // example, pressing btnAction2 after setActions(a, b) calls onItemClick(b.actionId, v,
        // b.tag) and then dismisses.
        for (int i = 0, size = actionButtons == null ? 0 : actionButtons.length; i < size; ++i) {
            if (v.getId() == actionButtons[i].getId()) {
                if (listener != null) {
                    // Only buttons that setActions filled are visible, so a pressed button always
                    // has its item.
                    listener.onItemClick(actionItems[i].actionId, v, actionItems[i].tag);
                }
                // The dialog closes on an action press even when no listener is set.
                dismiss();
                break;
            }
        }
    }

    public void setSaveEnabled(boolean isEnabled) {
        if (isEnabled) {
            saveTextView.setEnabled(true);
        } else {
            saveTextView.setEnabled(false);
        }
    }

    /**
     * set action
     *
     * @param actions
     */
    public void setActions(ActionItem... actions) {
        // Null or empty input hides the action bar and leaves actionItems and the button states
        // from an earlier call unchanged.
        if (actions == null || actions.length <= 0) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        this.actionItems = actions;
        bottomLayout.setVisibility(View.VISIBLE);
        // At most MAX_ACTIONS buttons are filled; buttons beyond the given count are hidden.
        for (int i = 0, size = actions.length; i < size && i < MAX_ACTIONS; ++i) {
            actionButtons[i].setText(actions[i].text);
            actionButtons[i].setVisibility(View.VISIBLE);
        }
        // With two items, buttons 0 and 1 show their labels and button 2 is hidden here; with five
        // items the first three show, and this loop does not run because it starts at 5.
        for (int i = actions.length; i < MAX_ACTIONS; ++i) {
            actionButtons[i].setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Hides the keyboard once the dialog is shown, on top of the hidden soft-input mode set in
        // the constructors.
        ViewUtils.hideKeyboard(activity);
        ViewUtils.hideKeyboard(activity);
    }

    /**
     * reset layout size
     *
     * @param elementView
     */
    @SuppressWarnings("deprecation")
    private void resetLayoutSize(View elementView) {
        // Sets both dimensions to WRAP_CONTENT on the view's existing params object, so its
        // margins and weights stay.
        ViewGroup.LayoutParams params = elementView.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        elementView.setLayoutParams(params);
    }

    /**
     * reset layout size recursive
     *
     * @param root
     */
    private void resetLayoutSizeRecursive(ViewGroup root) {
        // Walks upward, not into children: it resets root, then its parent, and so on while the
        // parent is a ViewGroup, stopping at the first parent that is not one or at a view without
        // a parent.
        if (root == null) {
            return;
        }
        ViewGroup parent = null;
        if (root.getParent() != null && root.getParent() instanceof ViewGroup) {
            parent = (ViewGroup) root.getParent();
        }
        resetLayoutSize(root);
        resetLayoutSizeRecursive(parent);
    }

    public void setListener(ItemClickListener menuItemListener) {
        // Replaces the listener used by clicks, notifyAction, showMessage and any request built
        // afterwards.
        this.listener = menuItemListener;
    }
}
