/*
 * Screen that previews a captured photo and, on save, sends it with its metadata for upload.
 * onAttach reads the photo, customer and album details from the fragment arguments. onCreateView
 * inflates the layout, binds the description field, image and buttons, and decodes a downsampled
 * bitmap. Save either starts the upload or, when the location flag is false, can show an alert
 * instead. The upload reply comes back through onDataEvent, which closes the progress dialog,
 * leaves the screen and forwards the message to the activity's eventReceiver.
 */
package com.jalrolix.common.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.MediaItemDTO;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.Vector;

public class ReviewPhotoFragment extends BaseFragment implements
		PageSelectListener {
	public static final String TAG = ReviewPhotoFragment.class.getName();

	/**
	 * Read from the "intentLocationPhoto" argument, defaulting to true when absent. False replaces
	 * the upload with an alert.
	 */
	private boolean useLocation = true;

	private DMSEditTextClearable descriptionInput;
	private ImageView photoView;
	private DMSButtonWhite saveButton;
	private DMSButtonWhite cancelButton;

	private String photoPath;
	private String photoName;
	private long photoSize;
	private String customerId;
	private String customerCode;
	private int albumType;

	/**
	 * Arguments must be supplied this way, because onAttach reads them without a null check.
	 */
	public static ReviewPhotoFragment newInstance(Bundle b) {
		ReviewPhotoFragment f = new ReviewPhotoFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle b1 = getArguments();
		customerId = b1.getString("INTENT_CUSTOMER_ID");
		customerCode = b1.getString("customerCode");
		albumType = b1.getInt("album_type");
		photoPath = b1.getString("pathPhoto");
		photoName = b1.getString("namePhoto");
		photoSize = b1.getLong("sizePhoto");
		useLocation = b1.getBoolean("intentLocationPhoto", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.img_layout_review_photo_view,
				container, false);

		// The inflated layout is passed to the base class as the container, and the view it
		// returns is the one that gets bound and shown.
		v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		bindViews(v, inflater);
		this.setTitle(R.string.TITLE_REVIEW_PHOTO);
		// loadPhoto runs after bindViews because it writes into photoView.
		loadPhoto();
		return v;
	}

	private void loadPhoto() {
		if (!StringUtils.isNullOrEmpty(photoPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads the bounds first, then decodes scaled down to about the screen size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoPath, options);
			int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			int imageSize = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			// Doubles the sample while halving again still stays at or above the screen's longer
			// side. Example: a 4000px image on a 1920px screen gives 4000/2=2000 ≥ 1920, so sample
			// is 2; then 4000/4=1000 stops the loop, and the image decodes at 2000px. The maxSize
			// > 0 check keeps the loop from running when the display reports a zero size.
			while (maxSize > 0 && imageSize / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
			photoView.setImageBitmap(bitmap);
		}
	}

	public void bindViews(View v, LayoutInflater inflater) {
		descriptionInput = (DMSEditTextClearable) v
				.findViewById(R.id.etDescription);
		photoView = (ImageView) v.findViewById(R.id.imgPhoto);
		saveButton = (DMSButtonWhite) v.findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		cancelButton = (DMSButtonWhite) v.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(activity);
		if (v == saveButton) {
			// With location allowed, the upload goes ahead. Otherwise an alert names the photo and
			// customer code, adding a network-location hint when the location provider is off.
			// When PositionManager reports location disabled, neither branch matches and the click
			// does nothing.
			if (useLocation == true) {
				uploadPhoto();
			} else if (ViewUtils.isLocationProviderEnabled() && PositionManager.getInstance().isLocationEnabled()) {
				String text = StringUtils
						.getString(activity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
						+ " "
						+ photoName
						+ " - "
						+ customerCode
						+ StringUtils.getString(activity,
								R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);
				ViewUtils.showAlertDialog(this, activity, text,
						StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE),
						40, null,
						false);
			} else if (!ViewUtils.isLocationProviderEnabled() && PositionManager.getInstance().isLocationEnabled()) {
				String text = StringUtils
						.getString(activity, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
						+ " "
						+ photoName
						+ " - "
						+ customerCode
						+ StringUtils.getString(activity,
								R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2)
								+ StringUtils
						.getString(activity,
								R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);
				ViewUtils.showAlertDialog(this, activity, text,
						StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE),
						40, null,
						false);
			}
		} else if (v == cancelButton) {
			ViewUtils.goBack(getActivity());
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onDataEvent(final AppMessage message) {
		// 26 is the action uploadPhoto sets on its request, so this case handles the upload reply.
		switch (message.getContext().action) {
		case 26:

			if (activity != null) {
				activity.closeProgressDialog();
				// onBackPressed leaves this screen before the result is forwarded.
				activity.onBackPressed();
			}
			// Forward the upload result to the screen waiting for it
			if (activity != null && activity.eventReceiver != null) {
				if (activity.eventReceiver instanceof GlobalBaseActivity) {
					final GlobalBaseActivity base = (GlobalBaseActivity) activity.eventReceiver;
					// Returning here also skips super.onDataEvent, whereas a successful forward
					// breaks out and still reaches it.
					if (base.destroyed) {
						return;
					}
					base.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							base.onDataEvent(message);
						}
					});
					break;
				}
				if (activity.eventReceiver instanceof BaseFragment) {
					final BaseFragment fragment = (BaseFragment) activity.eventReceiver;
					if (fragment.getActivity() == null
							|| fragment.destroyed) {
						return;
					}
					fragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.onDataEvent(message);
						}
					});
					break;
				}
			}
		// Also reached by fall-through when there is no activity or the receiver is neither type.
		default:
			break;
		}
		super.onDataEvent(message);
	}

	@Override
	public void onErrorEvent(AppMessage message) {
		// Closes the dialog opened by uploadPhoto before the base class handles the error.
		activity.closeProgressDialog();
		super.onErrorEvent(message);
	}

	@Override
	public void onItemSelected3(View v, Object object) {

	}

	@Override
	public void onItemSelected2(int action, View v, Object object) {

	}

	@Override
	public void onItemClick(int action, View v, Object object) {
		super.onItemClick(action, v, object);
	}

	@Override
	protected void receiveBroadcast(int dialogType, Bundle data) {
		super.receiveBroadcast(dialogType, data);
	}

	private void uploadPhoto() {
		activity.showProgressDialog(StringUtils.getString(activity, R.string.loading));

		// Request body is a flat list of alternating keys and values
		Vector<String> vt = new Vector<String>();
		vt.add("fileName");
		vt.add(photoName);
		vt.add("taken_photo");
		vt.add(photoPath);
		MediaItemDTO media = new MediaItemDTO();
		// If customerId is null or not a number, or the shopId string is not a number, the
		// exception skips the rest of this block. The request is still sent, with the entries
		// added before the failure, which are at least fileName and taken_photo.
		try {
			media.objectId = Long.parseLong(customerId);
			media.mediaType = 0;
			media.url = photoPath;
			media.thumbUrl = photoPath;
			media.createDate = DateUtils.getCurrentDateTime();
			media.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
			media.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			media.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			media.status = 1;
			media.type = 1;
			media.fileSize = photoSize;
			media.mediaAlbumId = albumType;
			media.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
			if (!StringUtils
					.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().shopId)) {
				media.shopId = Integer
						.valueOf(GlobalInfo
								.getInstance()
								.getProfile()
								.getUserInfo().shopId);
			} else {
				// A missing shopId becomes 0 in the media object only; shopId is not one of the
				// body keys.
				media.shopId = 0;
			}
			media.description = descriptionInput.getText().toString().trim();

			vt.add("objectId");
			vt.add(String.valueOf(media.objectId));
			vt.add("mediaType");
			vt.add(String.valueOf(media.mediaType));
			vt.add("url");
			vt.add(String.valueOf(media.url));
			vt.add("thumbUrl");
			vt.add(String.valueOf(media.thumbUrl));
			vt.add("createDate");
			vt.add(String.valueOf(media.createDate));
			vt.add("createUser");
			vt.add(String.valueOf(media.createUser));
			vt.add("lat");
			vt.add(String.valueOf(media.lat));
			vt.add("lng");
			vt.add(String.valueOf(media.lng));
			vt.add("fileSize");
			vt.add(String.valueOf(media.fileSize));
			vt.add("mediaAlbumId");
			vt.add(String.valueOf(media.mediaAlbumId));
			vt.add("status");
			// The literal "1" values match media.status and media.type set above.
			vt.add("1");
			vt.add("type");
			vt.add("1");
			vt.add("description");
			vt.add(media.description);

			if (!StringUtils.isNullOrEmpty(customerCode)) {
				vt.add("customerCode");
				vt.add(customerCode);
			}
		} catch (NumberFormatException ex) {
			LogUtils.log("Review Photo", ex.getMessage(), 0);
		}
		
		RequestContext req = new RequestContext();
		req.action = 26;
		req.requestBody = vt;
		req.extraData = media;
		// The media object travels as extraData and this fragment as extraValue with the action 26
		// request.
		req.extraValue = this;
		FragmentFactory.getInstance().handleAction(req);
	}

}
