/*
 * Renders one extra attribute either as a single styled text line (bold name, formatted value) or
 * as an editable control inside a value container. showValue builds the text according to the
 * attribute type and shows only the text view. showName switches to the container, into which
 * callers add controls from the create methods through addValueView. Date pickers report clicks to
 * the ItemClickListener given at construction, passing the caller's number and the attribute,
 * while list spinners send checkbox events to onItemChildEvent, which edits the attribute's
 * selected-value map.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.listener.OnItemChildClickListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.view.SpinnerItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class ExtraAttributeView extends LinearLayout implements OnItemChildClickListener {
	private Context context;
	private LinearLayout valueContainer;
	private TextView nameView, valueView;
	private ItemClickListener listener;

	public ExtraAttributeView(final Context context, ItemClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.od_layout_extra_attribute, this);
		valueView = view.findViewById(R.id.tvAttributeValue);
		valueContainer = view.findViewById(R.id.llAttributeValue);
		nameView = view.findViewById(R.id.tvAttributeName);
	}
	
	public void showValue(ExtraAttribute extraAttribute){
		SpannableBuilder builder = new SpannableBuilder();
		 builder.append(extraAttribute.getName() + ": " , BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
		 String value = "";
		 // type 5 holds several values separated by ";@;", type 3 a yyyy-MM-dd date, type 2 a number
		 if(extraAttribute.getType() == 4)
		 {
			 // Type 4, and any type that is not matched below, shows the raw value unchanged.
			 value = extraAttribute.getValue();
		 }
		 else if(extraAttribute.getType() == 5)
		 {
			 // For example, a;@;b;@;c is shown as a, b, c.
			 value = extraAttribute.getValue().replace(";@;",", ");
		 }
		 else if(extraAttribute.getType() == 3)
		 {
			 // Rearranges the year-month-day value into day/month/year order for display.
			 value = DateUtils.convertDateFormat(extraAttribute.getValue(), "yyyy-MM-dd", "dd/MM/yyyy");
			 
		 }
		 else if(extraAttribute.getType() == 2)
		 {
			 // Double.valueOf throws NumberFormatException on text that is not a number and
			 // NullPointerException on null, so type 2 values must parse as numbers.
			 value = DateUtils.formatNumber(Double.valueOf(extraAttribute.getValue()),"f");
		 }
		 else
		 {
			 value = extraAttribute.getValue();
		 }
		 builder.append(value, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
		valueView.setText(builder.build());
		// Only the text line stays visible; the editable container and the separate name label are
		// hidden.
		ViewUtils.setVisible(valueView, true);
		ViewUtils.setVisible(valueContainer, false);
		ViewUtils.setVisible(nameView, false);
	}
	
	public void showName(ExtraAttribute extraAttribute){
		ViewUtils.setVisible(valueView, false);
		ViewUtils.setVisible(valueContainer, true);
		// Both branches leave the name label hidden; under the mock flag it is filled with the
		// attribute name first.
		if(AppConfig.isMockEnabled()){
			nameView.setText(extraAttribute.getName());
			ViewUtils.setVisible(nameView, false);
		}else{
			ViewUtils.setVisible(nameView, false);
		}
	}
	public void addValueView(View view){
		if(view != null){
			valueContainer.addView(view);
		}
	}
	
	public View createTextInput(ExtraAttribute extraAttribute, final int no) {
		DMSEditTextClearable el = createEditText(InputType.TYPE_CLASS_TEXT);
		el.setHint(extraAttribute.getName());
		return el;
	}
	
	public View createNumberInput(ExtraAttribute extraAttribute, final int no) {
		DMSEditTextClearable el = createEditText(InputType.TYPE_CLASS_NUMBER);
		el.setHint(extraAttribute.getName());
		return el;
	}
	
	public View createDateInput(final ExtraAttribute extraAttribute, final int no) {
		final DMSEditTextDatePicker picker = createDatePicker(InputType.TYPE_CLASS_DATETIME);
		picker.setHint(extraAttribute.getName());
		// Tapping the picker's date control hides the keyboard, then passes this view's number,
		// the picker and the attribute to the listener.
		picker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			
			@Override
			public void setClickListener(OnClickListener l) {
				
			}
			@Override
			public void onDatePickerClick(View view) {
				ViewUtils.hideKeyboard(context, picker);
				listener.onItemClick(no, picker, extraAttribute);
			}
		});
		picker.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				// Each touch is first given to the view's own handling, and the listener is
				// notified only when that handling does not consume it; returning true marks every
				// touch as consumed here.
				if(!view.onTouchEvent(arg1)){
					listener.onItemClick(no, picker, extraAttribute);
				}
				return true;
			}
		});
		return picker;
	}
	
	public View createSpinner(final ExtraAttribute extraAttribute, final int no) {
		final Spinner spinner = createSpinnerBase();
		// Returning false hides the keyboard but still lets the spinner open its drop-down as it
		// normally would.
		spinner.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				ViewUtils.hideKeyboard(context, spinner);
				return false;
			}
		});
		
		// Options are attached only when both the id text and the name text are non-empty;
		// otherwise the spinner has no adapter.
		if(!StringUtils.isNullOrEmpty(extraAttribute.getOptionIdText())
				&& !StringUtils.isNullOrEmpty(extraAttribute.getOptionNameText())){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					context, android.R.layout.simple_spinner_item, extraAttribute.getOptionNames());
			adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
			spinner.setAdapter(adapter);
		}
		return spinner;
	}
	
	
	public View createListSpinner(final ExtraAttribute extraAttribute, final int no) {
		final Spinner spinner = createSpinnerBase();
		spinner.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				ViewUtils.hideKeyboard(context, spinner);
				return false;
			}
		});
		
		if(!StringUtils.isNullOrEmpty(extraAttribute.getOptionIdText())
				&& !StringUtils.isNullOrEmpty(extraAttribute.getOptionNameText())){
			ArrayList<SpinnerItem> listSpinner = buildItems(extraAttribute.getOptionIds(), 
					extraAttribute.getOptionNames());
			// This view becomes the adapter's child-click listener and the attribute is set as the
			// adapter's filter data; onItemChildEvent casts its data argument to ExtraAttribute.
			StaffSelectAdapter adapter = new StaffSelectAdapter(context, listSpinner, 
					DateUtils.getString(R.string.TEXT_CHOOSE_VALUE), false);
			adapter.setListener(this);
			adapter.setFilterData(extraAttribute);
			spinner.setAdapter(adapter);
		}
		return spinner;
	}
	
	/**
	 * Pairs keys and values by index, so values must be at least as long as keys or an
	 * ArrayIndexOutOfBoundsException is thrown, and any extra values are ignored. For example,
	 * keys {a,b} with values {x,y,z} give the items a/x and b/y.
	 */
	private ArrayList<SpinnerItem> buildItems(String[] keys, String[] values){
		ArrayList<SpinnerItem> results = new ArrayList<SpinnerItem>();
		int length = keys.length;
		for(int i = 0; i < length; i++){
			SpinnerItem item = new SpinnerItem();
			item.setCode(keys[i]);
			item.setName(values[i]);
			results.add(item);
		}
		return results;
	}
	
	/**
	 * Each field fills the width, is dimen40 tall with 5-pixel margins, accepts at most 950
	 * characters and shows Done on the keyboard's action key.
	 */
	private DMSEditTextClearable createEditText(int inputType) {
		DMSEditTextClearable el = new DMSEditTextClearable(context);
		el.setImeOptions(EditorInfo.IME_ACTION_DONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.dimen40));
		params.setMargins(5, 5, 5, 5);
		el.setLayoutParams(params);
		el.setBackgroundResource(R.drawable.bg_border_add_customer);
		el.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		el.setHintTextColor(BitmapUtil.getColor2(R.color.HINT_TEXT_COLOR));
		el.setFilters(new InputFilter[] { new InputFilter.LengthFilter(950)});
		el.setInputType(inputType);
		return el;
	}
	
	private DMSEditTextDatePicker createDatePicker(int inputType) {
		DMSEditTextDatePicker picker = new DMSEditTextDatePicker(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.dimen40));
		params.setMargins(5, 5, 5, 5);
		picker.setLayoutParams(params);
		// Unlike the text fields, the picker's text is centred and padded 10 pixels on the left.
		picker.setPadding(10, 0, 0, 0);
		picker.setGravity(Gravity.CENTER);
		picker.setBackgroundResource(R.drawable.bg_border_add_customer);
		picker.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		picker.setHintTextColor(BitmapUtil.getColor2(R.color.HINT_TEXT_COLOR));
		picker.setFilters(new InputFilter[] { new InputFilter.LengthFilter(950)});
		picker.setInputType(inputType);
		return picker;
	}
	
	private Spinner createSpinnerBase(){
		Spinner spinner = new Spinner(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.dimen40));
		params.setMargins(5, 5, 5, 5);
		spinner.setLayoutParams(params);
		spinner.setBackgroundResource(R.drawable.bg_border_add_customer);
		return spinner;
	}
	
	@Override
	public void onItemChildEvent(int position, View itemView, Object data,
			boolean isChecked) {
		// The cast throws ClassCastException when data is not an ExtraAttribute.
		ExtraAttribute extraAttribute = (ExtraAttribute)data;
		// a negative position applies to every option
		if(isChecked){
			// A checked position p stores optionIds[p] under key p, so with ids {x,y,z} checking 1
			// stores y under 1, and a negative position fills keys 0 to 2.
			if(position >= 0){
				extraAttribute.getSelectedValues().put(position, 
						extraAttribute.getOptionIds()[position]);
			}else{
				int length = extraAttribute.getOptionIds().length;
				for(int i = 0; i < length; i++){
					extraAttribute.getSelectedValues().put(i, extraAttribute.getOptionIds()[i]);
				}
			}
			
		}
		else {
			if(position >= 0){
				// Unchecking a position removes only that position's entry and leaves the other
				// selections in place.
				extraAttribute.getSelectedValues()
					.remove((long) position);
			}else{
				extraAttribute.getSelectedValues()
					.clear();
			}
		}
		
	}
}
