/*
 * Shows the signed-in staff member's profile (name, code, position and group names) read from
 * GlobalInfo, with a button that opens the change-password screen. onCreateView inflates the
 * layout, passes it through BaseFragment.onCreateView, binds the annotated views with ButterKnife
 * and fills them. onDestroyView unbinds, so the view fields are null outside that span. The
 * change-password button routes through BaseFragment.executeRequest with a bundle naming the
 * fragment to open.
 */
package com.jalrolix.common.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the details of the current user's profile.
 */
public class CustomerDetailFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TAG = CustomerDetailFragment.class.getName();

    @BindView(R.id.img_avatar)
    CircleImageView imgAvatar;

    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;

    @BindView(R.id.tv_customer_code)
    TextView tvCustomerCode;

    @BindView(R.id.tv_staff_position)
    TextView tv_staff_position;

    @BindView(R.id.tv_staff_groups)
    TextView tvStaffGroups;

    @BindView(R.id.btnChangePassword)
    DMSButtonWhite btnChangePassword;

    /**
     * Created afresh in each onCreateView; populateInfo reads its groupNames to fill the groups
     * text.
     */
    CustomerDetailModel customerModel;

    Unbinder unbinder;

    /**
     * Description: Instantiates a newly created object. Helper method for
     * create new Object
     * @return News intance object
     * 
     */
    public static CustomerDetailFragment newInstance(Bundle bundle) {
        CustomerDetailFragment f = new CustomerDetailFragment();
        Bundle bundleLocal = new Bundle();
        // Gives the new fragment a fresh Bundle, so getArguments is non-null.
        f.setArguments(bundleLocal);
        return f;
    }

    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a GlobalBaseActivity; the cast stores it in the inherited
        // activity field used for keyboard calls.
        this.activity = (GlobalBaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customer_detail, container,
                false);
        // The inflated layout is handed to BaseFragment as the container, and the view it returns
        // is what gets bound and returned, so the bound ids must be reachable from that view.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);

        setTitle(R.string.TITLE_CUSTOMER_DETAIL);
        ViewUtils.hideKeyboard(activity);
        // Binding must come before populateInfo, which writes to the bound views.
        unbinder = ButterKnife.bind(this, v);
        customerModel = new CustomerDetailModel();
        populateInfo(inflater, v);
        return v;
    }

    private void populateInfo(LayoutInflater inflater, View v) {
            // Name, code and position all come from the global profile's user info, so a profile
            // must be loaded before this view is created.
            tvCustomerName.setText(GlobalInfo.getInstance().getProfile().getUserInfo().staffName);
            tvCustomerCode.setText(GlobalInfo.getInstance().getProfile().getUserInfo().staffCode);
            tv_staff_position.setText(GlobalInfo.getInstance().getProfile().getUserInfo().staffTypeName);

            btnChangePassword.setOnClickListener(this);

        // A space is added after each comma for display, so "Sales,North" becomes "Sales, North",
        // while input already spaced, such as "a, b", ends up with two spaces.
        if (!StringUtils.isNullOrEmpty(customerModel.groupNames)) {
            String displayGroupNames = customerModel.groupNames.replaceAll(",", ", ");
            tvStaffGroups.setText(displayGroupNames);
        } else {
            if (!AppConfig.isMockEnabled()) {
                tvStaffGroups.setText(R.string.TEXT_BLANK_N_A); // show N/a if group name is empty
            } else {
                // In mock mode an empty groups list shows nothing instead of the N/A text.
                tvStaffGroups.setText("");
            }
        }
        setTouchDismiss(v);
    }

    /**
     * set action on click for view has id = control
     */
    @Override
    public void onClick(View view) {
        // BaseFragment's click handling runs first for every view.
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.btnChangePassword:
                openChangePassword();
                break;
            default:
                break;
        }

    }

    public void openChangePassword()
    {
        Bundle bundle = new Bundle();
        // The same action code 11 goes both into the bundle and to executeRequest, and the
        // change-password tag names the fragment to open.
        bundle.putBoolean("isLeadFragment", true);
        bundle.putInt("actionLeadFragment", 11);
        bundle.putString("leadFragmentTag", ChangePasswordFragment.TAG);
        executeRequest(bundle, 11, FragmentFactory.getInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields; a second unbind would throw, because the binding refuses to
        // clear twice.
        unbinder.unbind();
    }
}
