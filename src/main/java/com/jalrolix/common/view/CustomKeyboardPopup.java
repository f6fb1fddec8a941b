/*
 * Floating numeric keypad shown as a PopupWindow. Each key in the custom_keyboard layout sends its
 * click to onClick, which passes the button to handleKeyPress. That method edits the text of
 * whichever EditText holds focus in the activity window. Delete, clear and OK have their own
 * handling, and OK dismisses the popup; every other key appends its label. Dragging the keyboard
 * background moves the popup, and showAtPosition places it by offsets from the top-left of the
 * anchor's window.
 */
package com.jalrolix.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalrolix.dms.lite.R;

public class CustomKeyboardPopup extends PopupWindow implements OnClickListener {
	Activity activity;
	public CustomKeyboardPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_keyboard, null);
		this.setContentView(layout);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Dragging the keyboard moves the popup
		layout.setOnTouchListener(new OnTouchListener() {
			// The touch-down offset inside the keyboard view, kept between events so the popup
			// follows the finger without jumping.
			int downX, downY;
            int deltaX, deltaY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
 
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    break;
 
                case MotionEvent.ACTION_UP:
                    view.performClick();
                    break;
 
                case MotionEvent.ACTION_MOVE:
                    // The new position is the raw screen coordinate minus the touch-down offset.
                    // For example, touching at x=40 inside the view and dragging to raw x=300 puts
                    // the popup's left edge at 260.
                    deltaX = (int) event.getRawX() - downX;
                    deltaY = (int) event.getRawY() - downY;
                    // A width and height of -1 keep the current size, so only the position
                    // changes.
                    update(deltaX, deltaY, -1, -1, true);
                    break;
                default:
                    break;
                }
                // Returning true consumes every background event, which is why ACTION_UP calls
                // performClick itself.
                return true;
            }
        });
		
		Button btn = (Button) layout.findViewById(R.id.button_splash);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_dot);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_0);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_1);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_2);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_3);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_4);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_5);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_6);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_7);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_8);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_9);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_ok);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_del);
		btn.setOnClickListener(this);
		btn = (Button) layout.findViewById(R.id.button_ac);
		btn.setOnClickListener(this);
	}
	
	void handleKeyPress(Button button) {
		// The target is the activity's focused view, not a field tied to this keyboard. When that
		// view is missing or not an EditText, editable stays null and only OK has any effect.
		View view = this.activity.getWindow().getCurrentFocus();
		Editable editable = null;
	    if( view != null && view instanceof EditText) {
	        editable = ((EditText) view).getText();
	    }
		switch (button.getId()) {
			case R.id.button_del:
				if (editable != null) {
					int length = editable.length();
					if (length > 0) {
						// Removes only the last character; an empty field is left unchanged.
						editable.delete(length - 1, length);
					}
				}
				break;
			case R.id.button_ac:
				if (editable != null) {
					editable.clear();
				}
				break;
			case R.id.button_ok:
			    dismissKeyboard();
				break;
			default:
				if (editable != null) {
					String value = button.getText().toString();
		        	String current = editable.toString();
		        	// A leading "0" is replaced by the first typed digit
		        	if ("0".equals(current) && value != null
		        			&& value.length() == 1) {
		        		// Example: a field holding "0" becomes "7" after the 7 key. The "." key is
		        		// not a digit, so "0" becomes "0.".
		        		char input = value.charAt(0);
		        		if (input >= '0' && input <= '9') {
		        			editable.clear();
		        		}
		        	}
					// Text is always added at the end, whatever the cursor position.
					editable.insert(editable.length(), value);
				}
				break;
		}
	}
		
	private void dismissKeyboard() {
	    this.dismiss();
	}
	

	@Override
	public void onClick(View v) {
		// Only Button clicks are handled, and every key registered in the constructor is a Button.
		if (v !=  null && v instanceof Button) {
			Button b = (Button)v;
			handleKeyPress(b);
		}
	}
	
	public void showAtPosition(View anchorView, int xOff, int yOff) {
		this.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, xOff, yOff);
	}
}
