/*
 * Shows a paged grid of one customer album's photos and keeps it in step with server responses and
 * broadcasts from sibling fragments. onCreateView reads the customer, date and album arguments and
 * fills the header. It then either rebinds the kept adapter or starts the first page request
 * through loadAlbums. Responses for actions 137 and 138 arrive in onDataEvent and are appended to
 * the image list inside albumData's config. The adapter wraps that same list, and when its last
 * cell is drawn it asks loadNextPage for the next page. The paging fields loadedCount, hasMore,
 * pageLoading, reloading and clearOnNext are shared by the request builders, onDataEvent, the
 * adapter and receiveBroadcast.
 */
package com.jalrolix.function.supervisor.album;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.dto.view.SessionInfo;
import com.jalrolix.function.sale.album.ImageViewFragment;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = AlbumDetailFragment.class.getName();
    private TextView headerText;
    /**
     * Passed as the event argument to loadNextPage when broadcast 139 arrives; the adapter's
     * automatic paging passes 0 instead.
     */
    private static final int DEFAULT_REQUEST_CODE = 1;
    /**
     * number item of one page
     */
    private static final int PAGE_SIZE = 20;
    private GlobalBaseActivity hostActivity;
    private GridView imageGrid;
    private AlbumAdapter adapter = null;
    /**
     * Its config owns the image list that the adapter shows by reference, so adding to or clearing
     * that list changes the grid directly. Its selected flag tells onCreateView whether this
     * instance has already started loading.
     */
    SessionInfo albumData = new SessionInfo();
    /**
     * the number of loaded photo
     */
    private int loadedCount = 0;
    /**
     * Set to false once any page returns fewer than PAGE_SIZE images; loadNextPage sends nothing
     * while it is false.
     */
    private boolean hasMore = true;

    private String customerCode = "";
    private String customerName = "";
    private String fromDate = "";
    private String toDate = "";
    /**
     * Filled by buildSearchBundle in yyyy-MM-dd form and reused as-is by loadNextPage, so later
     * pages keep the date filter without checking it again.
     */
    private String parsedToDate = "";
    private String parsedFromDate = "";
    /**
     * Read from the AlbumInfo argument: 0 hides the take-photo control, and 4 turns on date
     * filtering and request action 137 instead of 138.
     */
    int albumType = 0;
    /**
     * Set by broadcast 9 so the next first-page response replaces the list instead of adding to
     * it; every 137/138 response clears it.
     */
    private boolean reloading = false;
    private String createUser;
    private String shopId;
    /**
     * Set by broadcast 141 so the next 137/138 response, in either branch, empties the image list
     * before appending to it.
     */
    private boolean clearOnNext = false;
    /**
     * Guards against duplicate page requests: getView sets it before calling loadNextPage, and
     * onDataEvent or onErrorEvent clears it.
     */
    private boolean pageLoading = false;
    private TextView customerCodeText;
    private TextView customerNameText;
    private SwipeRefreshLayout refreshLayout;
    private String staffId = "";

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.im_layout_supervisor_album_detail_user_view, container, false);
        // Lookups below use v, the inflated group, while the view returned to the system is
        // whatever the base class builds around it.
        View mainView = super.onCreateView(inflater, v, savedInstanceState);
        Bundle args = getArguments();
        String customerId = args.getString("INTENT_CUSTOMER_ID");
        customerCode = args.getString("customerCode");
        customerName = args.getString("CUSTOMER_NAME");
        createUser = args.getString("createUser");
        fromDate = args.getString("FROM_DATE");
        toDate = args.getString("TO_DATE");
        shopId = args.getString("shopId");
        staffId = args.getString("staffId");
        AlbumInfo albumInfo = (AlbumInfo) args.getSerializable("album_info");
        // If the arguments hold no "album_info", getSerializable returns null and this call throws
        // a NullPointerException.
        albumType = albumInfo.getAlbumType();

        imageGrid = (GridView) v.findViewById(R.id.gvImageView);
        imageGrid.setOnItemClickListener(this);
        customerCodeText = (TextView) v.findViewById(R.id.tvCustomerCode);
        customerNameText = (TextView) v.findViewById(R.id.tvCustomerName);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_image);
        // The header reads the customer-id label followed by the code, or the blank/N-A text when
        // no code was passed.
        if (!StringUtils.isNullOrEmpty(customerCode)) {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(DateUtils.getString(R.string.TEXT_CUSTOMER_ID) + " ",
                    BitmapUtil.getColor2(R.color.BLACK), 0);
            builder.append(customerCode, BitmapUtil.getColor2(R.color.BLACK), 1);
            customerCodeText.setText(builder.build());
        } else {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(DateUtils.getString(R.string.TEXT_CUSTOMER_ID) + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
            builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), 1);
            customerCodeText.setText(builder.build());
        }
        if (!StringUtils.isNullOrEmpty(customerName)) {
            customerNameText.setText(customerName);
        } else {
            customerNameText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
        }

        // The spinner starts near the top and can be pulled down to 200 pixels.
        refreshLayout.setColorSchemeResources(new int[] { R.color.BLUE });
        refreshLayout.setProgressViewOffset(false, 0, 200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh sends no request; after 1500 ms it only redraws the current
                // list and hides the spinner. That redraw can still trigger a page load if the
                // last cell is drawn.
                Handler handler;
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyAdapter();
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        takePhotoButton = (Button) v.findViewById(R.id.btTakePhoto);
        takePhotoLayout = (DMSButtonWhite) v.findViewById(R.id.llTakePhoto);
        takePhotoButton.setOnClickListener(this);
        takePhotoLayout.setOnClickListener(this);
        // Type 0 hides the take-photo control, so only the base-class click handling stays
        // reachable from this screen.
        if (albumType == 0) {
            takePhotoLayout.setVisibility(View.GONE);
        }
        // When selected is true, onCreateView runs again on a fragment that already loaded data,
        // and the kept adapter is put back on the new grid. If no response has arrived yet, an
        // adapter is made over the current image list.
        if (albumData.selected) {
            bindAdapter();
            adapter.notifyDataSetChanged();
        } else {
            // The customer id becomes the title, which both request builders send as
            // INTENT_CUSTOMER_ID.
            albumData.setTitle(customerId);
            // title
            albumData.setSubtitle(customerName);
            albumData.setConfig(albumInfo.getAlbumConfig());
            albumData.selected = true;
            loadAlbums();

            // get photo count
            albumCount = albumData.getConfig().getImageCount();
        }
        // When the adapter is reused, albumCount keeps its earlier value, including any increments
        // from broadcast 141.
        showCount(albumCount);
        return mainView;
    }

    /**
     * Hien thi tieu de album
     *
     * @param count number of photos shown next to the title
     */
    private void showCount(int count) {
        // Builds a title such as " Shelf (12)": the album name with a leading space, then the
        // count in parentheses.
        SpannableBuilder builder = new SpannableBuilder();
        builder.append(" " + albumData.getConfig().getAlbumName(), BitmapUtil.getColor2(R.color.BLACK), 0);
        builder.append(" (" + String.valueOf(count) + ")", BitmapUtil.getColor2(R.color.BLACK), 1);
        setTitleFromItem(builder);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a GlobalBaseActivity leaves hostActivity null, and the adapter and
            // date checks then fail.
            hostActivity = (GlobalBaseActivity) activity;
        } catch (Exception e) {
            com.jalrolix.common.util.LogUtils.logException(e);
        }
    }

    /**
     * Khoi tao Fragment
     *
     * @return AlbumDetailFragment
     */
    public static AlbumDetailFragment newInstance(Bundle arg) {
        // The arguments must carry the keys onCreateView reads, above all "album_info", before the
        // view is created.
        AlbumDetailFragment f = new AlbumDetailFragment();
        f.setArguments(arg);
        return f;
    }

    @Override
    public void onItemClick(int id, View v, Object data) {
        // The id is only recorded through setMenuSelection; the switch has no cases besides
        // default.
        this.setMenuSelection(id);
        switch (id) {
        default:
            break;
        }
    }

    Button takePhotoButton;
    DMSButtonWhite takePhotoLayout;

    @Override
    public void onClick(View v) {
        // Only the take-photo layout starts a capture. A click on takePhotoButton falls through to
        // super.onClick.
        if (v == takePhotoLayout) {
            // start capture
            CustomerAlbumFragment frag = (CustomerAlbumFragment) getFragmentManager().findFragmentByTag(CustomerAlbumFragment.TAG);
            // Capture is handed to the CustomerAlbumFragment found by tag; if none is attached,
            // the click does nothing.
            if (frag != null) {
                frag.startCapture(albumData.getConfig().getAlbumType());
            }
        } else {
            super.onClick(v);
        }
    }

    /** number of photos in the album */
    private int albumCount;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // show new screen
        Bundle args = new Bundle();
        // The full config, with every image loaded so far, goes to the viewer together with the
        // tapped index, under action 145.
        args.putSerializable("album_info", albumData.getConfig());
        args.putInt("album_index_image", index);
        executeAfterRequest(args, 145, ActionRouter.getInstance());
    }

    /**
     * Builds the first-page request and returns null when a date filter cannot be parsed. In that
     * case a message is shown, and loadAlbums sends nothing.
     */
    Bundle buildSearchBundle() {
        Bundle args = new Bundle();
        args.putString("INTENT_CUSTOMER_ID", albumData.getTitle());
        args.putString("shopId", shopId);
        args.putInt("album_type", albumData.getConfig().getAlbumType());
        args.putInt("max_image_per_page", PAGE_SIZE);
        // The page number is derived from how many images are held. For example, with 40 loaded
        // and PAGE_SIZE 20 this asks for page 2, and after a reset to 0 it asks for page 0.
        args.putInt("page", loadedCount / PAGE_SIZE);
        args.putString("staffId", staffId);
        args.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));

        if (albumType == 4) {
            // Each trimmed date must fully match the pattern from the string resource, then is
            // parsed and rewritten as yyyy-MM-dd. A mismatch or a parse exception aborts the whole
            // request.
            Pattern regexPattern = Pattern.compile(DateUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
            if (!StringUtils.isNullOrEmpty(fromDate)) {
                String trimmedFrom = fromDate.trim();
                Matcher regexMatcher = regexPattern.matcher(trimmedFrom);
                if (!regexMatcher.matches()) {
                    // syntax error
                    hostActivity.showMessage(DateUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return null;
                } else {
                    try {
                        parsedFromDate = DateUtils.formatDate(DateUtils.parseDate(trimmedFrom, ""), "yyyy-MM-dd");
                        args.putString("FROM_DATE", parsedFromDate);
                    } catch (Exception ex) {
                        DebugLog.logStackTrace(ex);
                        hostActivity.showMessage(DateUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return null;
                    }
                }
            }
            // trim string to date
            if (!StringUtils.isNullOrEmpty(toDate)) {
                String trimmedTo = toDate.trim();
                Matcher regexMatcher = regexPattern.matcher(trimmedTo);
                if (!regexMatcher.matches()) {
                    hostActivity.showMessage(DateUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return null;
                } else {
                    try {
                        parsedToDate = DateUtils.formatDate(DateUtils.parseDate(trimmedTo, ""), "yyyy-MM-dd");
                        args.putString("TO_DATE", parsedToDate);
                    } catch (Exception ex) {
                        DebugLog.logStackTrace(ex);
                        hostActivity.showMessage(DateUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return null;
                    }
                }
            }

            args.putString("displayProgramCode", albumData.getConfig().getAlbumName());
            // Type 4 albums also send the album name as displayProgramCode and use action 137; all
            // other types use action 138 without dates.
            args.putInt("INTENT_ACTION_EVENT", 137);
        } else {
            args.putInt("INTENT_ACTION_EVENT", 138);
        }
        return args;
    }

    /**
     * load all albums
     */
    private void loadAlbums() {
        // The action stored in the bundle doubles as the request action, so the response comes
        // back to onDataEvent as 137 or 138.
        Bundle args = buildSearchBundle();
        if (args != null) {
            executeRequest(args, args.getInt("INTENT_ACTION_EVENT"),
                    ActionRouter.getInstance());
        }
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        // Both album actions share one path; any other action goes to the base handler.
        switch (msg.getContext().action) {
        case 138:
        case 137:
            // multi result
            SessionInfo info = (SessionInfo) msg.getData();
            // A nonzero retryCount takes the branch that also tells an open ImageViewFragment
            // about the grown list. A zero value takes the branch that may reset the list.
            if (msg.getContext().retryCount != 0) {
                if (clearOnNext) {
                    albumData.getConfig().getImages().clear();
                    clearOnNext = false;
                }
                // check more
                if (info.getConfig().getImages().size() < PAGE_SIZE) {
                    // A short page ends paging. For example, if 20 images are loaded and 5 arrive,
                    // loadedCount becomes 25 and hasMore becomes false.
                    hasMore = false;
                }
                // count photo
                loadedCount += info.getConfig().getImages().size();
                // Appends into the same list the adapter wraps, so the grid only needs a refresh
                // afterwards.
                albumData.getConfig().getImages().addAll(info.getConfig().getImages());
                // send event to view event album
                Bundle bundle = new Bundle();
                bundle.putSerializable("album_info",
                        albumData.getConfig());
                // Broadcast 140 carries the whole config, so the viewer receives every image
                // loaded so far, not just the new page.
                ImageViewFragment fView = (ImageViewFragment) getActivity()
                        .getFragmentManager().findFragmentByTag(
                                ImageViewFragment.TAG);
                if (fView != null) {
                    fView.receiveBroadcast(
                            140,
                            bundle);
                }
                // Creates and binds the adapter if none exists yet, otherwise just refreshes it.
                notifyAdapter();
            } else {
                // request from the list
                if (!hasMore || this.reloading) {
                    // A reload replaces the list, and so does any response arriving after paging
                    // has ended, to avoid stacking a repeated result.
                    albumData.getConfig().getImages().clear();
                }
                if (clearOnNext) {
                    albumData.getConfig().getImages().clear();
                    clearOnNext = false;
                }
                // view process
                albumData.getConfig().getImages().addAll(
                        info.getConfig().getImages());
                // An exception while binding or refreshing the grid is logged, and the paging
                // counters below are still updated.
                try {
                    // An adapter is made here only if none exists yet (bindAdapter or notifyAdapter
                    // may have made one); it wraps the live image list rather than a copy.
                    if (adapter == null) {
                        adapter = new AlbumAdapter(hostActivity,
                                albumData.getConfig().getImages());
                        imageGrid.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                }

                // check more
                int numItem = info.getConfig().getImages()
                        .size();
                // count photo
                loadedCount += numItem;

                // Counting happens after binding here. A full page of 20 keeps hasMore true, so
                // drawing the last cell asks for the next page.
                if (numItem < PAGE_SIZE) {
                    hasMore = false;
                }
            }
            // Both flags are cleared for either branch, which lets the adapter request another
            // page.
            this.reloading = false;
            pageLoading = false;
            break;
        default:
            super.onDataEvent(msg);
            break;
        }
    }

    /**
     * Reuses the kept adapter on a new grid after the view is recreated, making one over the
     * current image list if none exists.
     */
    private void bindAdapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter(hostActivity,
                    albumData.getConfig().getImages());
        }
        imageGrid.setAdapter(adapter);
    }
    /**
     * Public so the delayed refresh callback can reach it; unlike bindAdapter, it only sets the
     * grid adapter when it creates one.
     */
    public void notifyAdapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter(hostActivity,
                    albumData.getConfig().getImages());
            imageGrid.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onErrorEvent(AppMessage msg) {
        // Clearing the guard after a failed request lets the next draw of the last cell try the
        // same page again. The loaded count is unchanged, so the page number is unchanged too.
        pageLoading = false;
        super.onErrorEvent(msg);
    }

    /**
     * Convert yyyy-mm-dd hh:mm:ss to DD/MM/YYYY - hh:mm
     *
     * @param input
     *            : yyyy-mm-dd (timestamp)
     * @return : DD/MM/YYYY - hh:mm
     */
    public static String setAddress(String input) {
        // Splits the input on spaces and the date part on hyphens, then writes day/month/year
        // followed by " - " and the time with its last colon-separated field dropped. For example,
        // "10:30:15" becomes "10:30".
        StringBuilder strBuilder = new StringBuilder();
        String[] splitDate = input.split(" ");
        String[] monthsSplit = splitDate[0].split("-");
        // Input without a space makes this index throw. A time without a colon makes the substring
        // call below throw, because lastIndexOf returns -1.
        String dateS = splitDate[1];
        // With fewer than three date pieces, only the shortened time is returned.
        if (monthsSplit.length >= 3) {
            // Day
            strBuilder.append(monthsSplit[2]);
            strBuilder.append("/");
            // month
            strBuilder.append(monthsSplit[1]);
            strBuilder.append("/");
            // year
            strBuilder.append(monthsSplit[0]);
            strBuilder.append(" - ");
        }
        // hour
        dateS = dateS.substring(0, dateS.lastIndexOf(":"));
        strBuilder.append(dateS);
        return strBuilder.toString().trim();
    }

    public static class AlbumViewHolder {
        public ImageView imageView;
        public TextView albumNameView;
        public TextView createUserView;
    }

    /**
     * Draws one cell per ProductInfo and starts the next page load when the last cell is drawn.
     */
    public class AlbumAdapter extends BaseAdapter {
        private ArrayList<ProductInfo> albums = new ArrayList<ProductInfo>();

        public AlbumAdapter(Context context, ArrayList<ProductInfo> album) {
            // Keeps the caller's list itself, so later additions and clears on albumData's image
            // list show up after notifyDataSetChanged.
            albums = album;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows nothing.
            return albums != null ? albums.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ProductInfo; callers get images through
            // albumData instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            View view = convertView;

            // New cells are inflated and cache their three views in a holder stored as the view
            // tag; recycled cells reuse that holder.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) hostActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.im_layout_supervisor_album_detail_user, null);

                holder = new AlbumViewHolder();
                holder.imageView = (ImageView) view
                        .findViewById(R.id.imgAlbumImage);
                holder.albumNameView = (TextView) view
                        .findViewById(R.id.tvAlbumName);
                holder.createUserView = (TextView) view
                        .findViewById(R.id.tvCreateUser);
                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }

            // set default image
            holder.imageView
                    .setImageResource(R.drawable.album_default);
            // set url
            if (!StringUtils.isNullOrEmpty(albums.get(position).name)) {
                // The image view's tag is set to the name itself when it contains the local root
                // path, otherwise to the sync server URL followed by the name. A recycled cell
                // resets its image but keeps its old tag when the name is empty.
                if (albums.get(position).name.contains(AppPaths.ROOT_PATH)) {
                    holder.imageView.setTag(albums.get(position).name);
                } else {
                    holder.imageView.setTag(ServerConfig.getSyncUrl()
                            + albums.get(position).name);
                }
            }

            // set album name
            holder.albumNameView.setText(albums.get(position).type);
            // The same creator name, taken from the fragment arguments, is shown on every cell, or
            // the line is hidden when none was passed.
            if (!StringUtils.isNullOrEmpty(createUser)) {
                holder.createUserView.setText(createUser);
            } else {
                holder.createUserView.setVisibility(View.GONE);
            }
            // check loadmore
            if (position == albums.size() - 1 && hasMore && !pageLoading) {
                // Setting the guard before the call keeps repeated draws of the last cell from
                // sending the same page twice.
                pageLoading = true;
                loadNextPage(0);
            }
            // load image
            if (!StringUtils.isNullOrEmpty(albums.get(position).name)) {
                // The default image set above stays in place until this load replaces it, and
                // stays for good when the name is empty.
                BitmapUtil.displayWithDefaultListener(albums.get(position).name,
                        holder.imageView);
            }

            return view;
        }
    }

    /**
     * Load next ALbums
     *
     * @param event request code sent with the request
     */
    public void loadNextPage(final int event) {
        // Builds the same fields as buildSearchBundle but reuses the already-parsed dates, and
        // sends through executeRequestWithGroup with the given event.
        if (hasMore) {
            Bundle args = new Bundle();
            args.putString("INTENT_CUSTOMER_ID", albumData.getTitle());
            args.putString("shopId", shopId);
            args.putInt("album_type", albumData.getConfig().getAlbumType());
            args.putInt("max_image_per_page", PAGE_SIZE);
            args.putInt("page", loadedCount / PAGE_SIZE);
            args.putString("staffId", staffId);
            args.putString("staffOwnerId",
                    String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));

            // Type 4 sends only the parsed dates that are non-empty, plus the album name, under
            // action 137; other types use action 138.
            if (albumType == 4) {
                if (!StringUtils.isNullOrEmpty(parsedFromDate)) {
                    args.putString("FROM_DATE",
                            parsedFromDate);
                }
                if (!StringUtils.isNullOrEmpty(parsedToDate)) {
                    args.putString("TO_DATE",
                            parsedToDate);
                }
                args.putString("displayProgramCode",
                        albumData.getConfig().getAlbumName());
                executeRequestWithGroup(args, event,
                        137,
                        ActionRouter.getInstance());
            } else {
                executeRequestWithGroup(args, event,
                        138,
                        ActionRouter.getInstance());
            }
        }
    }

    @Override
    protected void receiveBroadcast(int event, Bundle args) {
        switch (event) {
        // Reloads from page 0 only while visible. Because reloading is true, the first response
        // replaces the whole list instead of being added.
        case 9:
            if (isVisible()) {
                // reload from the first page
                this.loadedCount = 0;
                this.hasMore = true;
                this.reloading = true;
                loadAlbums();
            }
            break;
        // An outside request for more images, sent with DEFAULT_REQUEST_CODE; it does nothing once
        // hasMore is false.
        case 139:
            loadNextPage(DEFAULT_REQUEST_CODE);
            break;
        // Resets paging and drops the adapter, then raises the stored count by one. Clearing
        // selected makes the next onCreateView rebuild the config from the arguments and load page
        // 0, with the list cleared first.
        case 141:
            // reload next photo
            clearOnNext = true;
            adapter = null;
            reloading = false;
            hasMore = true;
            loadedCount = 0;
            // just increase the number
            albumCount++;
            albumData.getConfig().setImageCount(albumCount);
            // refresh
            albumData.selected = false;
            break;

        default:
            super.receiveBroadcast(event, args);
            break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always returns true, so the base fragment enables its footer on this screen.
     */
    @Override
    protected boolean isFooterEnabled() {
        return true;
    }
}
