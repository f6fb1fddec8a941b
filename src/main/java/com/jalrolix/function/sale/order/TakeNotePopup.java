/*
 * Builds a note-entry panel whose inflated content view is exposed through getContentView rather
 * than added to this layout. The panel has a text area and a submit button that is enabled only
 * while the trimmed text is non-empty. A button click forwards actionId to the ItemClickListener
 * with no data, and the listener reads the text through getNote. The dirty flag is set only from
 * outside through setDirty, and it decides whether clearNote empties the text.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSTextareaClearable;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

@SuppressLint("ViewConstructor")
public class TakeNotePopup extends LinearLayout implements View.OnClickListener {
    private boolean dirty;
    private TextView focusTextView;
    private DMSTextareaClearable noteInput;
    private ItemClickListener listener;
    private int actionId;
    private View contentView;
    private GlobalBaseActivity activity;
    public Button actionButton;
    private DMSButtonWhite takeNoteButton;

    public TakeNotePopup(Context context) {
        super(context);
        activity = (GlobalBaseActivity) context;
        initViews();
    }

    @SuppressLint("InflateParams")
	private void initViews() {
        contentView = activity.getLayoutInflater().inflate(R.layout.pop_up_layout_take_note_view, null);
        focusTextView = (TextView) contentView.findViewById(R.id.tvGetFocus);
        takeNoteButton = (DMSButtonWhite) contentView.findViewById(R.id.btTakeNote);
        takeNoteButton.setOnClickListener(this);
        // The button starts disabled because the text area starts empty.
        setButtonEnabled(takeNoteButton, false);
        noteInput = (DMSTextareaClearable) contentView.findViewById(R.id.etTakeNote);
        noteInput.addTextWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text, such as two spaces, trims to empty and keeps the button
                // disabled.
                if (StringUtils.isNullOrEmpty(noteInput.getText().toString().trim())) {
                    setButtonEnabled(takeNoteButton, false);
                } else {
                    setButtonEnabled(takeNoteButton, true);
                }
            }
        });
        noteInput.setHint(DateUtils.getString(R.string.TEXT_INPUT_NOTES_VISIT));
    }

    /**
     * Sets both the enabled state and the matching background drawable; a null button is ignored.
     */
    private void setButtonEnabled(Button button, boolean isEnabled) {
        if (button != null) {

            if (isEnabled) {
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.bg_border_button);
            } else {
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.bg_button_send_help);
            }
        }
    }

    public void clearNote() {
        // Emptying the text fires the watcher, which disables the button again; focus then moves
        // to the tvGetFocus view in either case.
        if (dirty) {
            noteInput.setText("");
            dirty = false;
        }
        focusTextView.requestFocus();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Only replaces the field; the views wired in initViews stay in place.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public void onClick(View v) {
        // Sends null as data; the note text is fetched separately through getNote.
        if (v == takeNoteButton && listener != null){
            listener.onItemClick(actionId, v, null);
        }
    }

    public String getNote() {
        // Trims before returning, so leading and trailing spaces are never included in the note.
        return noteInput.getText().toString().trim();
    }

    /**
     * @return the dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * @param dirty the dirty to set
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
