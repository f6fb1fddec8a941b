/*
 * Binds a list of FeedbackDto notes into table-like rows and reports row clicks, and reaching the
 * last row, to a PageSelectListener. getView inflates a row once, caches its views in a
 * NoteRowHolder stored as the view tag, then on every bind fills number, type, content, status and
 * dates, and picks colours from status, createDate and doneDate. AppConfig.isMockEnabled() splits
 * both inflation and binding into two behaviours: one wires click handlers on each text view, the
 * other on a detail button and container. Each clickable view is tagged with its row position so
 * onClick can map it back to an entry in notes.
 */
package com.jalrolix.function.supervisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.control.URLSpanNoUnderline;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Holds the caller's list reference, not a copy, so changes the caller makes to that list show
	 * up on the next bind.
	 */
	public ArrayList<FeedbackDto> notes;
	protected Context context;
	public int selectedPosition = 0;
	public PageSelectListener listener;

	public NoteListAdapter(Context context,
			ArrayList<FeedbackDto> noteListDTO,  PageSelectListener listener) {
		super();
		this.notes = noteListDTO;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int position) {
		return getNote(position);
	}

	public FeedbackDto getNote(int position) {
		return notes.get(position);
	}

	/**
	 * Every row reports id 0; clicks identify rows through the position tag set in getView
	 * instead.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		NoteRowHolder holder;
		FeedbackDto item = getNote(position);

		
		if (v == null) {
			LayoutInflater vi;
			// The context must be a GlobalBaseActivity or this cast throws ClassCastException.
			vi = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.fo_layout_supervisor_note_list_row, null);
			// In mock mode the whole row also gets the shared row click listener, besides the
			// per-cell listeners below.
			if(AppConfig.isMockEnabled()) v.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
			holder = new NoteRowHolder();
			holder.row = v.findViewById(R.id.row);
			holder.tvSTT = (TextView) v.findViewById(R.id.tvSTT);
			holder.tvType = (TextView) v.findViewById(R.id.tvType);
			holder.tvContent = (TextView) v.findViewById(R.id.tvContent);
			holder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
			holder.tvCreateDate = (TextView) v.findViewById(R.id.tvCreateDate);
			holder.tvDoneDate = (TextView) v.findViewById(R.id.tvDoneDate);
			if(AppConfig.isMockEnabled()){
				holder.tvSTT.setOnClickListener(this);
				holder.tvType.setOnClickListener(this);
				holder.tvContent.setOnClickListener(this);
				holder.tvStatus.setOnClickListener(this);
				holder.tvCreateDate.setOnClickListener(this);
				holder.tvDoneDate.setOnClickListener(this);
			}
			
			// btnDetail and llDetail are looked up only outside mock mode, so holders made in mock
			// mode keep them null; the tag assignments near the end of getView check the same
			// flag, so the flag must not change while recycled rows are still in use.
			if(!AppConfig.isMockEnabled()){
				holder.btnDetail = (Button) v.findViewById(R.id.btnChiTiet);
				holder.btnDetail.setOnClickListener(this);
				
				holder.llDetail = (LinearLayout) v.findViewById(R.id.ll_detail);
				holder.llDetail.setOnClickListener(this);
			}
			
			holder.root = v;
			v.setTag(holder);
		} else {
			holder = (NoteRowHolder) v.getTag();
		}

		//Thiet lap gia tri
		if(AppConfig.isMockEnabled()){
			// Numbering is 1-based: position 0 shows "1".
			holder.tvSTT.setText(""+(position+1));
		}else{
			holder.tvSTT.setText(""+(position+1));
		}
		if (!StringUtils.isNullOrEmpty(item.doneDate)) {
			holder.tvDoneDate.setText(item.doneDate);
		} else {
			holder.tvDoneDate.setText(R.string.TEXT_BLANK_N_A);
		}
	
		
		// A status other than 1, 2 or 3 leaves tvStatus with whatever text and colour a recycled
		// row last had.
		if (item.status == 1) {
			holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_MENU_PARENT_DEFAULT));
			if(AppConfig.isMockEnabled()){
				holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_HEADER_STATUS) + ": "+ StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));	
			}else{
				holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));	
			}			
		} else if (item.status == 2) {
			holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LOCATION_NAME));
			if(AppConfig.isMockEnabled()){
				holder.tvStatus.setText(StringUtils.getString(context,R.string.TEXT_FEEDBACK_HEADER_STATUS) + ": "+ StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
			}else{
				holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));	
			}			
		} else if (item.status == 3) {
			holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_PHONE));
			if(AppConfig.isMockEnabled()){
				holder.tvStatus.setText(StringUtils.getString(context,R.string.TEXT_FEEDBACK_HEADER_STATUS) + ": "+ StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
			}else{
				holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
			}			
		}

		if(AppConfig.isMockEnabled()){
			if (!StringUtils.isNullOrEmpty(item.staffName)
				&& !StringUtils.isNullOrEmpty(item.staffCode)) {
				SpannableBuilder builder = new SpannableBuilder();
				builder.append(item.staffName, BitmapUtil.getColor2(R.color.COLOR_USER_NAME),
						Typeface.NORMAL);
			
					builder.append("\n" + item.staffCode, BitmapUtil.getColor2(R.color.BLACK),
							Typeface.NORMAL);
				
			}

			holder.tvType.setText(item.typeName);

			if (!StringUtils.isNullOrEmpty(item.content)) {
				
				// Only the first line of the content is shown, e.g. "Fix shelf\nCall back" shows
				// "Fix shelf". Content of just "\n" splits to an empty array because trailing
				// empty strings are dropped, so the length check keeps body as "".
				String[] str = item.content.split("\n");
				String body = "";
				if(str.length > 0) body = str[0];

				// Notes created by someone other than the logged-in staff get a red "*" prefix;
				// the body turns red only for status 1 with no doneDate when compareWithToday on
				// createDate returns -1.
				if(item.createUserId != item.loginStaffId){
					SpannableBuilder builder = new SpannableBuilder();
					builder.append("*",BitmapUtil.getColor2(R.color.RED),	Typeface.NORMAL);
					if(DateUtils.compareWithToday(item.createDate, "dd/MM/yyyy") == -1 && item.status == 1 && StringUtils.isNullOrEmpty(item.doneDate)){
						builder.append(body,BitmapUtil.getColor2(R.color.RED),	Typeface.NORMAL);
					}else{
						builder.append(body,BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);
					}
					holder.tvContent.setText(builder.build());
				}else{
					holder.tvContent.setText(body);
				}
				
			} else {
				holder.tvContent.setText("");
			}
			
			// Linkify wraps matching text such as web addresses, emails and phone numbers in URL
			// spans, after which link clicking is switched off on the view.
			Linkify.addLinks(holder.tvContent,Linkify.ALL);
			holder.tvContent.setLinksClickable(false);
			
			if (!StringUtils.isNullOrEmpty(item.createDate)) {
				holder.tvCreateDate.setText(item.createDate);
			} else {
				holder.tvCreateDate.setText("");
			}
			
			// Overwrites the header-prefixed status text set earlier, so rows in this branch show
			// only the status label.
			if (item.status == 1) {
				holder.tvStatus.setText(StringUtils.getString(context,R.string.TEXT_FEEDBACK_TYPE_CREATE));
			} else if (item.status == 2) {
				holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
			} else if (item.status == 3) {
				holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
			}
			
			if(AppConfig.isMockEnabled()) {
				// Resets backgrounds and text colours first so a recycled row does not keep the
				// red text or tinted background of the item it showed before.
				setRowBackground(holder, R.color.WHITE);		  
				holder.tvSTT.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
				holder.tvContent.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
				holder.tvType.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
				holder.tvCreateDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
			}else{
				BitmapUtil.setBackgroundResource(holder.root, R.drawable.customer_list_row);
			}
			
			 if(item.status == 1 
				&& DateUtils.compareWithToday(item.createDate, "dd/MM/yyyy") == -1
				&& StringUtils.isNullOrEmpty(item.doneDate)){
						SpannableBuilder builder = new SpannableBuilder();
						builder.append(item.staffName, BitmapUtil.getColor2(R.color.RED),	Typeface.NORMAL);
						builder.append("\n" + item.staffCode, BitmapUtil.getColor2(R.color.RED),	Typeface.NORMAL);
						
						// Only tvContent turns red here; the background stays the white set just
						// above.
						setRowTextColor(holder, R.color.RED);
				} else if(item.status == 2 
							&& DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0){ // Hoan thanh trong ngay => Mau xanh toi
					setRowBackground(holder, R.color.COLOR_BLUE_DONE_TODAY);
							
				} else if(item.status == 3
						|| item.status == 2 && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") != 0){ // Da xac nhan hoac cap nhat hoan thanh tu ngay truoc => Mau xam
					setRowBackground(holder, R.color.GRAY_2);
					
				} else { 
					setRowBackground(holder, R.color.WHITE);
				}
		}else{
			if (!StringUtils.isNullOrEmpty(item.staffName)
					&& !StringUtils.isNullOrEmpty(item.staffCode)) {
					SpannableBuilder builder = new SpannableBuilder();
					builder.append(item.staffCode, BitmapUtil.getColor2(R.color.COLOR_USER_NAME),	Typeface.NORMAL);
					builder.append(" - " + item.staffName, BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);	
			}

			if(item.detailCode != null && !"null".equals(item.detailCode) && item.detailName != null && !"null".equals(item.detailName)){
			}
			holder.tvType.setText(item.typeName);
			
			
			if (!StringUtils.isNullOrEmpty(item.content)) {
				SpannableBuilder builder = new SpannableBuilder();
				if(AppConfig.isMockEnabled()){
					builder.append(StringUtils.getString(context, R.string.TEXT_FEEDBACK_HEADER_CONTENT)+ ": ",
								BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);
				}else{
					builder.append("",
							BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);
				}
				
				// A red "*" marks notes whose creator differs from the logged-in staff, as in the
				// other branch.
				if(item.createUserId != item.loginStaffId){
					builder.append("*",BitmapUtil.getColor2(R.color.RED),	Typeface.NORMAL);
				}
				// Only the first case colours the body red; every other case appends it in black.
				// Example: status 1, no doneDate and compareWithToday returning -1 gives a red "*"
				// followed by red body text.
				if(item.status == 1 
						 && DateUtils.compareWithToday(item.createDate, "dd/MM/yyyy") == -1
						 && StringUtils.isNullOrEmpty(item.doneDate)){ //Qua hen + chua xac nhan => to mau
					builder.append(item.content.trim(), BitmapUtil.getColor2(R.color.RED),	Typeface.NORMAL);
			   }else if(item.status == 2 
						&& DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0){
					builder.append(item.content.trim(), BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);
				
			   }else if(item.status == 3
					|| (item.status == 2 
						&& DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") != 0)){
					builder.append(item.content.trim(), BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);
				
			   }else{
					builder.append(item.content.trim(), BitmapUtil.getColor2(R.color.BLACK),	Typeface.NORMAL);
			   }
										
				holder.tvContent.setText(builder.build());
				holder.tvContent.setVisibility(View.VISIBLE);				
			} else {
				if(AppConfig.isMockEnabled()){
					holder.tvContent.setText("");
				}else{
					holder.tvContent.setText(R.string.TEXT_BLANK_N_A);
				}
				// Content stays visible even when empty, so the N/A text shows.
				holder.tvContent.setVisibility(View.VISIBLE);
			}
			
			Linkify.addLinks(holder.tvContent,Linkify.ALL);
			holder.tvContent.setLinksClickable(false);
			
		      
		      // Must run after Linkify, which creates the URL spans. SpannableString copies the
		      // existing colour spans too. Each URLSpan is swapped for a URLSpanNoUnderline over
		      // the same range and URL. getSpans returns an array, so removing and adding spans
		      // inside the loop does not disturb the iteration.
		      Spannable spannable = new SpannableString(holder.tvContent.getText());
		      for (URLSpan span: spannable.getSpans(0, spannable.length(), URLSpan.class)) {
		      int start = spannable.getSpanStart(span);
		      int end = spannable.getSpanEnd(span);
		      spannable.removeSpan(span);
		      span = new URLSpanNoUnderline(span.getURL());
		      spannable.setSpan(span, start, end, 0);
		      }
		      holder.tvContent.setText(spannable);
			
			// The create date is hidden with GONE when empty; the text is still set first so a
			// recycled row does not keep an older date.
			if (!StringUtils.isNullOrEmpty(item.createDate)) {
				holder.tvCreateDate.setVisibility(View.VISIBLE);
				holder.tvCreateDate.setText(item.createDate);
			} else {
				if(AppConfig.isMockEnabled()){
					holder.tvCreateDate.setText("");
				}else{
					holder.tvCreateDate.setText(R.string.TEXT_BLANK_N_A);
				}
				
				holder.tvCreateDate.setVisibility(View.GONE);
			}
			
			 // Outside mock mode the colour goes on the row container rather than on each cell:
			 // white for the status 1 case above, a blue for status 2 whose doneDate compares as
			 // 0, gray for status 3 or any other status 2, and white otherwise. The layout must
			 // have R.id.row or this dereferences null.
			 if(item.status == 1 
				&& DateUtils.compareWithToday(item.createDate, "dd/MM/yyyy") == -1
				&& StringUtils.isNullOrEmpty(item.doneDate)){
						holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
						
			    } else if(item.status == 2 
							&& DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0){ // Hoan thanh trong ngay => Mau xanh toi
						holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BLUE_DONE_TODAY));
								
				} else if(item.status == 3
							|| (item.status == 2 
								&& DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") != 0)){ // Da xac nhan hoac cap nhat hoan thanh tu ngay truoc => Mau xam
						holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_GRAY_DONE));
						
				} else {
					holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
				}
		}
		
		// Tags are reapplied on every bind because recycled views move between positions; onClick
		// reads them back as Integer.
		holder.tvSTT.setTag(Integer.valueOf(position));
		holder.tvType.setTag(Integer.valueOf(position));
		holder.tvContent.setTag(Integer.valueOf(position));
		holder.tvStatus.setTag(Integer.valueOf(position));
		holder.tvCreateDate.setTag(Integer.valueOf(position));	
		holder.tvDoneDate.setTag(Integer.valueOf(position));
		if(!AppConfig.isMockEnabled()) holder.llDetail.setTag(Integer.valueOf(position));
		if(!AppConfig.isMockEnabled()) holder.btnDetail.setTag(Integer.valueOf(position));
		// Fires each time the last row is bound, not only once: with 10 notes, binding position 9
		// calls onItemSelected3, and scrolling back to it calls it again.
		if (position >= getCount() - 1) {
			if(listener != null)listener.onItemSelected3(null, null);
		}
		return v;
	}

	
	/**
	 * Colours the six cell TextViews individually rather than the row container.
	 */
	private void setRowBackground(NoteRowHolder holder, int colorID){
		holder.tvSTT.setBackgroundColor(BitmapUtil.getColor2(colorID));
		holder.tvContent.setBackgroundColor(BitmapUtil.getColor2(colorID));
		holder.tvStatus.setBackgroundColor(BitmapUtil.getColor2(colorID));
		holder.tvType.setBackgroundColor(BitmapUtil.getColor2(colorID));
		holder.tvCreateDate.setBackgroundColor(BitmapUtil.getColor2(colorID));
		holder.tvDoneDate.setBackgroundColor(BitmapUtil.getColor2(colorID));
	}
	/**
	 * Only tvContent takes colorID; STT, create date and done date are fixed to black and type to
	 * the link colour, while tvStatus is left unchanged.
	 */
	private void setRowTextColor(NoteRowHolder holder, int colorID){
		holder.tvSTT.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		holder.tvContent.setTextColor(BitmapUtil.getColor2(colorID));
		holder.tvType.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
		holder.tvCreateDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		holder.tvDoneDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class NoteRowHolder {
		View row;
		TextView tvSTT,tvType,tvContent,tvStatus,tvCreateDate;
		View root;
		Button btnDetail;
		LinearLayout llDetail;
		TextView tvDoneDate;
	}



	@Override
	public void onClick(View v) {
		// Every view with this adapter as its click listener carries an Integer position tag from
		// getView; listener must be non-null here, since it is called without a check.
		int i = (Integer) v.getTag();
		if (v.getId() == R.id.tvStaffCode || v.getId() == R.id.tvSTT|| v.getId() == R.id.tvKH  || v.getId() == R.id.tvType 
				|| v.getId() == R.id.tvContent || v.getId() == R.id.tvStatus || v.getId() == R.id.tvCreateDate
				|| v.getId() == R.id.ll_detail || v.getId() == R.id.tvDoneDate || v.getId() == R.id.btnChiTiet) {
			listener.onItemSelected2(97, null,
					notes.get(i));
		}
	}
	

}
