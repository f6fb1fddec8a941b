/*
 * Pager bar with a button that shows the current page and opens a jump dialog, plus a horizontal
 * list of up to 20 page-number buttons. setTotalPages fills the labels. The first setCurrentPage
 * finds the list and attaches the adapter; setTotalPages attaches one only if the list already
 * exists. Every selection path (list item, page button, dialog) sets the current page, rebuilds
 * the label window and passes the page number with listType to the ItemClickListener. The adapter
 * wraps pageLabels, which buildPageLabels refills in place so that notifyDataSetChanged shows the
 * new labels.
 */
package com.jalrolix.common.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;

public class PagingControl extends LinearLayout{

	ItemClickListener listener;
	
	HorizontalListView pagingList;
	Button pageButton;
	
	PageAdapter adapter;
	
	/**
	 * Stays -1 until setTotalPages runs; the page button text shows whatever value it holds.
	 */
	public int totalPages = -1;
	int currentPage = 1;
	
	ArrayList<String> pageLabels = new ArrayList<String>();
	
	int listType = 0;
	
	/**
	 * Page shown before the last setCurrentPage call; starts at 0.
	 */
	int previousPage = 0;
	
	public PagingControl(Context context, AttributeSet attrs ) {
		super(context, attrs);
		// The hosting Context must implement ItemClickListener or construction fails with a
		// ClassCastException; setListener can replace it later.
		this.listener = (ItemClickListener) context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_paging_control, this);
		pageButton = (Button)this.findViewById(R.id.btPage);
		pageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showJumpDialog();
				
			}
		});
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	public void setTotalPages(int nTotalPages){
		this.totalPages = nTotalPages;
		// A new list object replaces the one the current adapter holds, which is why a fresh
		// adapter is attached below.
		pageLabels = new ArrayList<String>();
		
		// Only the first 20 pages get labels; with zero or negative totalPages the list stays
		// empty and an adapter over the empty list is attached.
		for (int i = 0; i < 20 && i < totalPages; i++) {
			pageLabels.add((i+1) + "");
		}
		
		if(pagingList != null){
			adapter = new PageAdapter();
			pagingList.setAdapter(adapter);
		}
		
	}
	
	public void setListType(int nListType){
		this.listType = nListType;
	}
	
	public void setCurrentPage(int nCurrentPage){
		// Call this after setTotalPages, since the button text reads totalPages.
		previousPage = currentPage;
		this.currentPage = nCurrentPage;
		
		pageButton.setText(DateUtils.getString(R.string.TEXT_PAGE) + currentPage + "/" + totalPages);
		
		refresh();
	}
	
	public int getCurrentPage(){
		return this.currentPage;
	}
	
	public int getPreviousPage() {
		return previousPage;
	}
	
	
	
	private void refresh() {
		
		// On this first call the labels still come from setTotalPages (pages 1 to 20 at most), not
		// from buildPageLabels.
		if(pagingList == null){
			pagingList = (HorizontalListView) this.findViewById(R.id.glPaging);
			adapter = new PageAdapter();
			pagingList.setAdapter(adapter);
			pagingList.setOnItemClickListener(itemClickListener);
		} else{
			buildPageLabels(currentPage);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	// Keeps up to 20 page labels, centred on the current page once it is past 11
	protected void buildPageLabels(int nCurrentPage) {
		// The window runs from current-10 to current+9, cut off at totalPages: page 15 of 30 gives
		// 5..24, and page 15 of 18 gives 5..18. At page 11 or below it is 1..20, cut off the same
		// way.
		if(nCurrentPage > 11){
			pageLabels.clear();
			for(int i = nCurrentPage - 10; i < nCurrentPage + 10 && i <= totalPages; i++){
				pageLabels.add(i+"");
			}
		} else {
			pageLabels.clear();
			for(int i = 1; i <= 20 && i <= totalPages; i++){
				pageLabels.add(i+"");
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
			// The label text is parsed back into a number, because past page 11 the list position
			// no longer equals the page.
			int pageNumber = Integer.parseInt(pageLabels.get(pos));
			
			setCurrentPage(pageNumber );
			buildPageLabels(pageNumber);
			// The listener receives the page number taken from the label.
			listener.onItemClick(listType, PagingControl.this, pageNumber);
			
			adapter.notifyDataSetChanged();
			
		}
		
	};
	
	public void showJumpDialog(){
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle(DateUtils.getString(R.string.TEXT_JUMP_TO_PAGE) + totalPages + ")");
		final EditText input = new EditText(getContext());
		
		input.setInputType(
				InputType.TYPE_CLASS_NUMBER);
		
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String s = input.getText().toString();
		  try{
			  // Empty input, or a number too large for int, throws NumberFormatException; the
			  // catch below handles it with a different message from the out-of-range branch.
			  int pageNumber = Integer.parseInt(s);
			  if(pageNumber > 0 && pageNumber <= totalPages){
				  setCurrentPage(pageNumber);
				  buildPageLabels(pageNumber);
				  // Like the list clicks, this passes the entered page number to the listener.
				  listener.onItemClick(listType, PagingControl.this, pageNumber);

					adapter.notifyDataSetChanged();
				  
			  } else{
				  Toast.makeText(GlobalInfo.getInstance().getActivityContext(), DateUtils.getString(R.string.TEXT_VUI_LONG_NHAP_DUNG_SO_TRANG), Toast.LENGTH_SHORT).show();
			  }
		  } catch(Exception e){
			  DebugLog.logStackTrace(e);
			  Toast.makeText(GlobalInfo.getInstance().getActivityContext(), DateUtils.getString(R.string.TEXT_VUI_LONG_NHAP_SO_TRANG), Toast.LENGTH_SHORT).show();
		  }
		}
		});

		// A null listener just dismisses the dialog.
		alert.setNegativeButton("Cancel",
		null);

		alert.show();
	}
	
	private void bindPageButton(Button button, int pageNum) {
		button.setText(pageNum + "");
		
		// The current page is drawn in COLOR_USER_NAME and every other page in BLACK; the padding
		// values are in pixels.
		if(currentPage == pageNum)
			button.setTextColor(BitmapUtil.getColor2(R.color.COLOR_USER_NAME));
		else
			button.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		
		button.setPadding(10, 10, 10, 10);	
	}

	class PageAdapter extends ArrayAdapter<String> {

		public PageAdapter() {
			// Resource id 0 is passed because getView builds its own Buttons and never inflates a
			// layout; the adapter shares the pageLabels list object.
			super(PagingControl.this.getContext(), 0, pageLabels);
		}
		

		@Override
		public View getView(final int s, View view, ViewGroup parent) {
			View cell;
			
			if(s < pageLabels.size()){
				DebugLog.logInfo("GET VIEW", s + "");
				if (view == null) {

					cell = new Button(getContext());
					cell.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					cell.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_button_flat_light));
					// The click handler reads the page number from the button's text, so a reused
					// view jumps to the page it currently shows.
					cell.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int pageNumber = Integer.parseInt(((Button) v).getText().toString());
							setCurrentPage(pageNumber);
							buildPageLabels(pageNumber);
							listener.onItemClick(listType, PagingControl.this, pageNumber);
							adapter.notifyDataSetChanged();
							
						}
					});
				} else {
					// A recycled view is taken to be a Button made above, with its click listener
					// already attached.
					cell = view;
	
				}

				int pageNumber = Integer.parseInt(pageLabels.get(s));
				bindPageButton((Button) cell, pageNumber);
			} else {
				// Positions past the end of the label list return the recycled view unchanged,
				// which may be null.
				cell = view;
			}
			
			return cell;
		}

	}
	
}
