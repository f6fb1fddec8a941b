/*
 * Shows the details of one PromotionProgram passed in the fragment arguments. onCreate reads the
 * program, and onCreateView inflates the layout, binds the views with ButterKnife, sets the title
 * and fills the fields. onDestroyView releases the bindings. Each labeled field shows its value,
 * or "N/A" when the value is null or empty. The unlabeled code and name views are hidden in that
 * case instead.
 */
package com.jalrolix.function.sale.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.util.DateUtils;

public class PromotionDetailFragment extends BaseFragment implements PageSelectListener {

    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_promotion_code)
    TextView tvPromotionCode;
    @BindView(R.id.tv_promotion_name)
    TextView tvPromotionName;
    @BindView(R.id.tv_from_date)
    TextView tvFromDate;
    @BindView(R.id.tv_to_date)
    TextView tvToDate;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    /**
     * Set in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    public static final String TAG = PromotionDetailFragment.class.getName();

    /**
     * Stays null when no arguments were given; in that case fillPromotionInfo writes nothing and
     * the views keep their layout text.
     */
    PromotionProgram promotion;

    /**
     * The bundle should carry the program as a Serializable under the key that onCreate reads.
     */
    public static PromotionDetailFragment newInstance(Bundle arg) {
        PromotionDetailFragment f = new PromotionDetailFragment();
        f.setArguments(arg);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // PromotionProgramView uses this same key when it opens a program.
            promotion = (PromotionProgram) arg.getSerializable("INTENT_NOTE_DETAIL_OBJECT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fm_layout_promotion_detail, container, false);
        // The base class builds the final view around the inflated layout, and binding runs on
        // that returned view, so every bound id must be present in it.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // Binding must come before refresh, because refresh writes to the bound fields.
        unbinder = ButterKnife.bind(this, view);
        setTitle(R.string.TITLE_PROMOTION_PROGRAM_DETAIL);
        refresh();
        return view;
    }

    private void refresh() {
        fillPromotionInfo();
    }

    private void fillPromotionInfo() {
        if (promotion != null) {
            if (!com.jalrolix.utils.StringUtils.isNullOrEmpty(promotion.getCode())) {
                // A labeled view gets the label resource, a space and then the value.
                tvPromotionCode.setText(getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_CODE_COLON) + " " + promotion.getCode());
                tvCode.setText(promotion.getCode());
            } else {
                tvPromotionCode.setText(getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_CODE_COLON) + " N/A");
                // The unlabeled code view is hidden rather than set to N/A.
                tvCode.setVisibility(View.GONE);
            }
            if (!com.jalrolix.utils.StringUtils.isNullOrEmpty(promotion.getName())) {
                tvPromotionName.setText(getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_NAME_COLON) + " " + promotion.getName());
                tvName.setText(promotion.getName());
            } else {
                tvPromotionName.setText(getString(R.string.TEXT_LABEL_PROMOTION_PROGRAM_NAME_COLON) + " N/A");
                tvName.setVisibility(View.GONE);
            }

            if (!com.jalrolix.utils.StringUtils.isNullOrEmpty(promotion.getFromDate())) {
                tvFromDate.setText(promotion.getFromDate());
            } else {
                tvFromDate.setText("N/A");
            }
            if (!com.jalrolix.utils.StringUtils.isNullOrEmpty(promotion.getToDate())) {
                tvToDate.setText(promotion.getToDate());
            } else {
                tvToDate.setText("N/A");
            }
            if (!com.jalrolix.utils.StringUtils.isNullOrEmpty(promotion.getDescription())) {
                // The status view shows the description after the content label.
                tvStatus.setText(getString(R.string.TEXT_LABEL_CONTENT) + " " + promotion.getDescription());
            } else {
                tvStatus.setText(getString(R.string.TEXT_LABEL_CONTENT) + " N/A");
            }
        }
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields after the base class has torn down the view.
        unbinder.unbind();
    }

    @Override
    public void onItemSelected3(View view, Object item) {

    }

    @Override
    public void onItemSelected2(int actionCode, View view, Object item) {

    }
}
