/*
 * Connects PromotionDetailFragment's seven TextView fields to views in the given layout and later
 * disconnects them. The constructor looks up each id as a required TextView. unbind sets the same
 * fields back to null, and a second call throws because the target reference is cleared first.
 */
package com.jalrolix.function.sale.promotion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.dms.lite.R;

public class PromotionDetailFragment_ViewBinding implements Unbinder {
    private PromotionDetailFragment target;

    @UiThread
    public PromotionDetailFragment_ViewBinding(PromotionDetailFragment target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is absent or its view is
        // not a TextView.
        target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvPromotionCode = Utils.findRequiredViewAsType(source, R.id.tv_promotion_code, "field 'tvPromotionCode'", TextView.class);
        target.tvPromotionName = Utils.findRequiredViewAsType(source, R.id.tv_promotion_name, "field 'tvPromotionName'", TextView.class);
        target.tvFromDate = Utils.findRequiredViewAsType(source, R.id.tv_from_date, "field 'tvFromDate'", TextView.class);
        target.tvToDate = Utils.findRequiredViewAsType(source, R.id.tv_to_date, "field 'tvToDate'", TextView.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PromotionDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields is what makes a repeated unbind fail.
        this.target = null;

        target.tvCode = null;
        target.tvName = null;
        target.tvPromotionCode = null;
        target.tvPromotionName = null;
        target.tvFromDate = null;
        target.tvToDate = null;
        target.tvStatus = null;
    }
}
