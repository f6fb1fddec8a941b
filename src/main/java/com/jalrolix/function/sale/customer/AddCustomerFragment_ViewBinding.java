/*
 * Binds the views of an add-customer screen to fields of AddCustomerFragment, and later clears
 * those fields again. The constructor looks up each view by resource id inside the given root view
 * and assigns it to the matching fragment field. unbind then sets every one of those fields back
 * to null. The fragment reference held here is the only shared state. It is set in the constructor
 * and cleared by the first unbind, so each binding can be unbound once.
 */
package com.jalrolix.function.sale.customer;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.dms.lite.R;

public class AddCustomerFragment_ViewBinding implements Unbinder {
  /**
   * Target whose fields are filled. It is non-null from construction until unbind, which uses null
   * as its "already cleared" marker.
   */
  private AddCustomerFragment fragment;

  /**
   * Touches views, so it must run on the UI thread. Each findRequiredViewAsType throws
   * IllegalStateException if the id is absent under view, or if the view found is not of the given
   * class. Fields are assigned in order, so a failure part way leaves the earlier fields set and
   * no binding is returned.
   */
  @UiThread
  public AddCustomerFragment_ViewBinding(AddCustomerFragment fragment, View view) {
    this.fragment = fragment;
    // The quoted field name only feeds the error message. The class argument is the type actually
    // checked and cast to.
    fragment.etCustomerCode = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.et_customer_code, "field 'etCustomerCode'", DMSEditTextClearable.class);
    fragment.etCustomerName = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.et_customer_name, "field 'etCustomerName'", DMSEditTextClearable.class);
    fragment.etCustomerPhoneNumber = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.et_customer_phone_number, "field 'etCustomerPhoneNumber'", DMSEditTextClearable.class);
    fragment.spRetail = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.sp_retail, "field 'spRetail'", Spinner.class);
    fragment.etCustomerAddress = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.et_customer_address, "field 'etCustomerAddress'", EditText.class);
    fragment.ivLocation = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    fragment.llAddress = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
    fragment.etCustomerCodeNoteStatus = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.et_customer_code_note_status, "field 'etCustomerCodeNoteStatus'", DMSTextareaClearable.class);
    fragment.llAdd = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
    // The ll_reinput and ll_add_customer ids must resolve to DMSButtonWhite views here, not
    // LinearLayout, or binding fails.
    fragment.llReinput = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_reinput, "field 'llReinput'", DMSButtonWhite.class);
    fragment.llAddCustomer = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_add_customer, "field 'llAddCustomer'", DMSButtonWhite.class);
    fragment.llButton = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_button, "field 'llButton'", LinearLayout.class);
    fragment.content = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.content, "field 'content'", RelativeLayout.class);
    fragment.tvErrorUsername = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tvErrorUsername, "field 'tvErrorUsername'", TextView.class);
    fragment.tvErrorCode = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tvErrorCode, "field 'tvErrorCode'", TextView.class);
    fragment.llExtraAttribute = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.llExtraAttribute, "field 'llExtraAttribute'", LinearLayout.class);
    fragment.llExtraAttribute1 = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.llExtraAttribute1, "field 'llExtraAttribute1'", LinearLayout.class);
    fragment.llExtraAttribute2 = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.llExtraAttribute2, "field 'llExtraAttribute2'", LinearLayout.class);
    fragment.llExtraAttribute3 = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.llExtraAttribute3, "field 'llExtraAttribute3'", LinearLayout.class);
    fragment.llOption = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.ll_option, "field 'llOption'", LinearLayout.class);
    fragment.ivArrow = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  @android.support.annotation.CallSuper
  @Override
  public void unbind() {
    AddCustomerFragment fragment = this.fragment;
    // A second unbind on the same binding lands here and throws, instead of passing silently.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;
    fragment.etCustomerCode = null;
    fragment.etCustomerName = null;
    fragment.etCustomerPhoneNumber = null;
    fragment.spRetail = null;
    fragment.etCustomerAddress = null;
    fragment.ivLocation = null;
    fragment.llAddress = null;
    fragment.etCustomerCodeNoteStatus = null;
    fragment.llAdd = null;
    fragment.llReinput = null;
    fragment.llAddCustomer = null;
    fragment.llButton = null;
    fragment.content = null;
    fragment.tvErrorUsername = null;
    fragment.tvErrorCode = null;
    fragment.llExtraAttribute = null;
    fragment.llExtraAttribute1 = null;
    fragment.llExtraAttribute2 = null;
    fragment.llExtraAttribute3 = null;
    fragment.llOption = null;
    fragment.ivArrow = null;
  }
}
