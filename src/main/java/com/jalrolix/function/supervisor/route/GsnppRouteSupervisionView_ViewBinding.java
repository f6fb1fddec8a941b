/*
 * Binds seven views of a GsnppRouteSupervisionView by id into its fields with Butter Knife and
 * clears them again in unbind. The constructor throws if any required view is missing or has
 * another type. unbind may be called only once; a second call throws IllegalStateException.
 */
package com.jalrolix.function.supervisor.route;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.dms.lite.R;

public class GsnppRouteSupervisionView_ViewBinding implements Unbinder {
  private GsnppRouteSupervisionView target;

  @UiThread
  public GsnppRouteSupervisionView_ViewBinding(GsnppRouteSupervisionView target, View source) {
    this.target = target;

    // Each lookup searches source, and the quoted text names the field in the error message.
    target.etInputProductInfo = Utils.findRequiredViewAsType(source, R.id.etInputProductInfo, "field 'etInputProductInfo'", EditText.class);
    target.ibtSearch = Utils.findRequiredViewAsType(source, R.id.ibtSearch, "field 'ibtSearch'", Button.class);
    target.viewSearch = Utils.findRequiredViewAsType(source, R.id.viewSearch, "field 'viewSearch'", LinearLayout.class);
    target.upArrowImage = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'upArrowImage'", ImageView.class);
    target.draggerLabel = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'draggerLabel'", TextView.class);
    target.imgDragger = Utils.findRequiredViewAsType(source, R.id.imgDragger, "field 'imgDragger'", LinearLayout.class);
    target.lstList = Utils.findRequiredViewAsType(source, R.id.lstList, "field 'lstList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GsnppRouteSupervisionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.etInputProductInfo = null;
    target.ibtSearch = null;
    target.viewSearch = null;
    target.upArrowImage = null;
    target.draggerLabel = null;
    target.imgDragger = null;
    target.lstList = null;
  }
}
