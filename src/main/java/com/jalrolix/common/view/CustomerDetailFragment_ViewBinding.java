/*
 * Binds and unbinds the view fields of CustomerDetailFragment. The constructor looks up each
 * field's id under source and casts it to the field's type; unbind nulls the same fields and drops
 * the target, so it may run only once.
 */
package com.jalrolix.common.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.dms.lite.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CustomerDetailFragment_ViewBinding implements Unbinder {
  private CustomerDetailFragment target;

  @UiThread
  public CustomerDetailFragment_ViewBinding(CustomerDetailFragment target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing under source or has
    // another type, so every bound view is required.
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", CircleImageView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvCustomerCode = Utils.findRequiredViewAsType(source, R.id.tv_customer_code, "field 'tvCustomerCode'", TextView.class);
    target.tv_staff_position = Utils.findRequiredViewAsType(source, R.id.tv_staff_position, "field 'tv_staff_position'", TextView.class);
    target.tvStaffGroups = Utils.findRequiredViewAsType(source, R.id.tv_staff_groups, "field 'tvStaffGroups'", TextView.class);
    target.btnChangePassword = Utils.findRequiredViewAsType(source, R.id.btnChangePassword, "field 'btnChangePassword'", DMSButtonWhite.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomerDetailFragment target = this.target;
    // A second unbind throws, since the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAvatar = null;
    target.tvCustomerName = null;
    target.tvCustomerCode = null;
    target.tv_staff_position = null;
    target.tvStaffGroups = null;
    target.btnChangePassword = null;
  }
}
