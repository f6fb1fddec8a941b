/*
 * Binds the views of an add-customer screen to the fields of a SupervisorAddCustomerFragment, and
 * later clears them. The constructor looks up each view in the given root view by resource id,
 * checks its type and stores it in the matching fragment field. unbind then sets every one of
 * those fields back to null. Create the binding once the layout exists, and call unbind once only,
 * because the first call drops the held target.
 */
package com.jalrolix.function.supervisor.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.dms.lite.R;

public class SupervisorAddCustomerFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private SupervisorAddCustomerFragment target;

  /**
   * Must run on the UI thread. Each lookup goes through Utils.findRequiredViewAsType, which throws
   * an exception naming the quoted field if the id is not found under source or the view has
   * another class. So a layout lacking any of these twenty ids, or using a different view type for
   * one of them, fails here rather than later.
   */
  @UiThread
  public SupervisorAddCustomerFragment_ViewBinding(SupervisorAddCustomerFragment target, View source) {
    this.target = target;

    target.etCustomerCode = Utils.findRequiredViewAsType(source, R.id.et_customer_code, "field 'etCustomerCode'", DMSEditTextClearable.class);
    target.etCustomerName = Utils.findRequiredViewAsType(source, R.id.et_customer_name, "field 'etCustomerName'", DMSEditTextClearable.class);
    target.etCustomerPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_customer_phone_number, "field 'etCustomerPhoneNumber'", DMSEditTextClearable.class);
    target.spRetail = Utils.findRequiredViewAsType(source, R.id.sp_retail, "field 'spRetail'", Spinner.class);
    target.etCustomerAddress = Utils.findRequiredViewAsType(source, R.id.et_customer_address, "field 'etCustomerAddress'", EditText.class);
    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    target.etCustomerCodeNoteStatus = Utils.findRequiredViewAsType(source, R.id.et_customer_code_note_status, "field 'etCustomerCodeNoteStatus'", DMSTextareaClearable.class);
    target.llAdd = Utils.findRequiredViewAsType(source, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
    target.llAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
    // The layout id here is content, not a name matching the field llContent, so renaming that id
    // in the layout needs this line changed too.
    target.llContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'llContent'", RelativeLayout.class);
    target.tvErrorCode = Utils.findRequiredViewAsType(source, R.id.tvErrorCode, "field 'tvErrorCode'", TextView.class);
    target.tvErrorUsername = Utils.findRequiredViewAsType(source, R.id.tvErrorUsername, "field 'tvErrorUsername'", TextView.class);
    target.llExtraAttribute = Utils.findRequiredViewAsType(source, R.id.llExtraAttribute, "field 'llExtraAttribute'", LinearLayout.class);
    target.llExtraAttribute1 = Utils.findRequiredViewAsType(source, R.id.llExtraAttribute1, "field 'llExtraAttribute1'", LinearLayout.class);
    target.llExtraAttribute2 = Utils.findRequiredViewAsType(source, R.id.llExtraAttribute2, "field 'llExtraAttribute2'", LinearLayout.class);
    target.llExtraAttribute3 = Utils.findRequiredViewAsType(source, R.id.llExtraAttribute3, "field 'llExtraAttribute3'", LinearLayout.class);
    target.llOption = Utils.findRequiredViewAsType(source, R.id.ll_option, "field 'llOption'", LinearLayout.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    target.id_tv_reinput = Utils.findRequiredViewAsType(source, R.id.id_tv_reinput, "field 'id_tv_reinput'", DMSButtonWhite.class);
    target.id_tv_add = Utils.findRequiredViewAsType(source, R.id.id_tv_add, "field 'id_tv_add'", DMSButtonWhite.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local first so the field can be cleared before the views are
    // nulled.
    SupervisorAddCustomerFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These lines mirror the constructor field for field. Any view field added there must also be
    // nulled here, or the fragment keeps a reference to a view from a discarded layout.
    target.etCustomerCode = null;
    target.etCustomerName = null;
    target.etCustomerPhoneNumber = null;
    target.spRetail = null;
    target.etCustomerAddress = null;
    target.ivLocation = null;
    target.etCustomerCodeNoteStatus = null;
    target.llAdd = null;
    target.llAddress = null;
    target.llContent = null;
    target.tvErrorCode = null;
    target.tvErrorUsername = null;
    target.llExtraAttribute = null;
    target.llExtraAttribute1 = null;
    target.llExtraAttribute2 = null;
    target.llExtraAttribute3 = null;
    target.llOption = null;
    target.ivArrow = null;
    target.id_tv_reinput = null;
    target.id_tv_add = null;
  }
}
