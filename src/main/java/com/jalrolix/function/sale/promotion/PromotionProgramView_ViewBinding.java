/*
 * Connects PromotionProgramView's search field, search panel, image, label, dragger and two
 * date-picker fields to views in the given layout, and disconnects them on unbind. The list,
 * refresh layout, buttons and result texts are not set here; the fragment looks those up itself in
 * initViews. A second unbind throws because the target is cleared before the fields are.
 */
package com.jalrolix.function.sale.promotion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.dms.lite.R;

public class PromotionProgramView_ViewBinding implements Unbinder {
    private PromotionProgramView target;

    @UiThread
    public PromotionProgramView_ViewBinding(PromotionProgramView target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is missing or has another
        // view type, so the layout must contain all seven views.
        target.etInputProductInfo = Utils.findRequiredViewAsType(source, R.id.etInputProductInfo, "field 'etInputProductInfo'", DMSEditTextClearable.class);
        target.viewSearch = Utils.findRequiredViewAsType(source, R.id.viewSearch, "field 'viewSearch'", LinearLayout.class);
        target.upArrowImage = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'upArrowImage'", ImageView.class);
        target.textView1 = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'textView1'", TextView.class);
        target.imgDragger = Utils.findRequiredViewAsType(source, R.id.imgDragger, "field 'imgDragger'", LinearLayout.class);
        target.edTN = Utils.findRequiredViewAsType(source, R.id.edTN, "field 'edTN'", DMSEditTextDatePicker.class);
        target.edDN = Utils.findRequiredViewAsType(source, R.id.edDN, "field 'edDN'", DMSEditTextDatePicker.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PromotionProgramView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes a repeated unbind fail.
        this.target = null;

        target.etInputProductInfo = null;
        target.viewSearch = null;
        target.upArrowImage = null;
        target.textView1 = null;
        target.imgDragger = null;
        target.edTN = null;
        target.edDN = null;
    }
}
