/*
 * Renders a playlist's details screen in a RecyclerView: a header row, one row per program, an
 * empty-state row and a recently-watched band, with drag reordering in edit mode and
 * swipe-to-reveal delete on the owner's rows. rebuildItems copies the playlist into programs
 * behind a blank header entry, derives rowCount and the emptyVisible and recentAtEnd flags from
 * ownership, login state, editMode and recentPrograms, then pads programs to rowCount and wraps it
 * in a fresh dataProvider. getItemViewType, getItemId and onBindViewHolder read that state by row
 * index. Header listeners buffer title, description and privacy edits in the edited* fields, and
 * saveChanges and program removals hand a PublishSubject to the host, applying most of their local
 * changes in its onCompleted. Actions that need an account store pending* fields before starting
 * AccountActivity, and the context is cast to ProgramListener, Activity, BaseActivity,
 * AppCompatActivity or PlayListDetailsActivity depending on the path taken.
 */
package tv.accedo.astro.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.tribe.mytribe.R;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.listeners.ProgramListener;
import tv.accedo.astro.common.model.playlist.AbstractDataProvider;
import tv.accedo.astro.common.model.playlist.BaseProgramDataProvider;
import tv.accedo.astro.common.model.playlist.PlayListContent;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.viewholder.BandViewHolder;
import tv.accedo.astro.common.viewholder.PlayListBandViewHolder;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.playlist.PlayListDetailsActivity;
import tv.accedo.astro.profile.ProfileActivity;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.programslisting.ProgramActions;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.config.LanguageManager;

/**
 * Besides the plain RecyclerView adapter role, implements the advrecyclerview drag and swipe
 * callbacks, so that library calls onCheckCanStartDrag, onCheckCanDrop, onMoveItem,
 * onGetSwipeReactionType and onSwipeItem while the user drags or swipes a row.
 */
public class PlayListDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<RecyclerView.ViewHolder>, SwipeableItemAdapter<RecyclerView.ViewHolder> {

    /**
     * The playlist on screen. The header binds from it, and removals, saves and follow taps change
     * its fields in place.
     */
    private PlayListItem playlist;
    protected LocalizedStringProvider strings;
    /**
     * Server-side content entries for the playlist, null until updateWithContents runs.
     * saveProgramRemoval iterates it directly and onMoveItem reads it through findContentAt, so it
     * has to be set before a row is removed or moved.
     */
    private List<PlayListContent> contents;
    private Context context;
    /**
     * Receives row taps forwarded by onLeftClick and onRightClick; both dispatch methods skip the
     * call while it is null.
     */
    private OnItemActionListener listener;

    /**
     * Row model: index 0 is a blank BaseProgram for the header, followed by the playlist's
     * programs and, after rebuildItems, blank padding entries up to rowCount. Entries with a null
     * guid are not real programs.
     */
    private ArrayList<BaseProgram> programs;
    /**
     * Value returned by getItemCount. rebuildItems, showLoadingPlaceholder and showAddPlaceholder
     * set it.
     */
    private int rowCount;
    /**
     * The context cast to ProgramListener. It receives loading-state changes, removal requests and
     * save requests.
     */
    private ProgramListener host;
    /**
     * Static, so the value computed by the most recently constructed adapter applies to every
     * instance. It caps how many programs setRecentPrograms keeps.
     */
    private static int recentLimit = 5;
    /**
     * Programs bound into the recently-watched band; null until setRecentPrograms runs, and its
     * emptiness decides in rebuildItems whether a band row is counted.
     */
    private List<BaseProgram> recentPrograms;
    /**
     * Recreated on every rebuildItems over the current programs list, so row n maps to programs
     * entry n.
     */
    private AbstractDataProvider dataProvider;
    /**
     * Set when a program is opened and cleared 2000 ms later, so repeated taps in that window open
     * nothing more.
     */
    private boolean clickLocked = false;
    /**
     * When true, row 1 renders the empty-state layout.
     */
    private boolean emptyVisible = false;
    /**
     * When true, the band occupies the last row instead of row 2.
     */
    private boolean recentAtEnd = false;
    public boolean editMode = false;
    /**
     * Set by getItemViewType when it returns the band type; onCheckCanDrop reads it.
     */
    private boolean recentShown = false;
    /**
     * Both listeners climb from the tapped view to its row's item view before forwarding to
     * listener.
     */
    private View.OnClickListener onLeftClick;
    private View.OnClickListener onRightClick;
    /**
     * Set when the profile link is tapped while logged out; resumeAfterLogin reads it and clears
     * it.
     */
    public boolean pendingLogin;
    /**
     * Set to true when follow is tapped while logged out, and reset to false at the start of every
     * follow tap.
     */
    public boolean pendingFollowLogin;
    /**
     * View saved before a login detour: the follow control in onFollowClicked or the option area
     * in confirmRemoveProgram.
     */
    public View pendingView;
    private PlayListItem pendingPlaylist;
    /**
     * Program whose removal waited for login; confirmRemoveProgram clears it once a removal goes
     * ahead while logged in.
     */
    public BaseProgram pendingProgram;
    /**
     * Set 400 ms after the description gains focus in view mode, just before edit mode is
     * triggered. The next header bind in edit mode then focuses the description and opens the
     * keyboard; any view-mode bind resets it.
     */
    private boolean focusDescription = false;
    /**
     * The three edited* fields buffer the header's current title, description and privacy choice.
     * hasUnsavedChanges compares them with the playlist, and saveChanges and removals write them
     * into it.
     */
    private String editedTitle = "";
    private String editedDescription = "";
    private boolean editedPrivate = false;
    /**
     * The header's followers view, kept so updateFollowersText can refresh it after a follow or
     * unfollow. It stays null until the header row has been bound.
     */
    private CustomTextView followersText;

    /**
     * Full popup menu before filterMenuItems removes the entries that do not fit a program or
     * playlist.
     */
    OptionMenuItem[] defaultMenuItems = new OptionMenuItem[]{
            OptionMenuItem.GO_TO_EPISODE_DETAIL, OptionMenuItem.GO_TO_MOVIE_DETAIL,
            OptionMenuItem.ADD_TO_PLAYLIST, OptionMenuItem.REMOVE_FROM_PLAYLIST, OptionMenuItem.SHARE};
    /**
     * filterMenuItems copies this list for every popup, so its removals never change it.
     */
    private List<OptionMenuItem> menuItems = new ArrayList<>(Arrays.asList(defaultMenuItems));


    /**
     * Requires a context that implements ProgramListener, since the cast below throws otherwise.
     */
    public PlayListDetailsAdapter(Context context, PlayListItem playlist) {
        this.playlist = playlist;
        this.context = context;
        host = (ProgramListener) context;

        // Page size configured for the recently-watched page, raised to at least 5. A configured
        // size of 3 gives 5; 12 stays 12.
        String pageUri = this.context.getResources().getString(R.string.play_list_recently_watch_page);
        recentLimit = AppConfig.getInstance().getPageSize(pageUri);
        if (recentLimit < 5) recentLimit = 5;

        // Localized strings follow the language option currently chosen in the app.
        LanguageManager languageManager = new LanguageManager(this.context);
        strings = new LocalizedStringProvider(languageManager.getLanguageOption().getCode());

        onLeftClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSecondaryAction(v);
            }
        };

        onRightClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchPrimaryAction(v);
            }
        };

        // Rows are identified by getItemId, which returns each entry's longid.
        setHasStableIds(true);

        // At this point recentPrograms and contents are still null, so the first layout counts no
        // band row.
        rebuildItems(playlist, false);
    }

    /**
     * contents is stored before the rebuild so the empty-state row can decide whether to show its
     * content block.
     */
    public void updateWithContents(PlayListItem playListItem, boolean recentAtEnd, List<PlayListContent> contents) {
        this.contents = contents;
        rebuildItems(playListItem, recentAtEnd);
    }

    /**
     * Replaces programs with only the header entry at once, but rowCount and the redraw are
     * deferred by 500 ms. new Handler() binds to the calling thread's Looper, so the caller needs
     * one; the redraw itself is forced onto the UI thread.
     */
    public void showLoadingPlaceholder() {
        BaseProgram program = new BaseProgram();
        programs = new ArrayList<>();
        programs.add(program);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                rowCount = 1;
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, 500);
    }

    /**
     * Shows header plus empty state only when programs entry 1 has no guid, which after
     * rebuildItems means it is padding. When programs has a single entry, get(1) throws and the
     * catch leaves everything unchanged; when entry 1 is a real program the method returns at
     * once.
     */
    public void showAddPlaceholder() {
        try {
            if (programs.get(1).getGuid() != null) return;
            BaseProgram program = new BaseProgram();
            programs = new ArrayList<>();
            programs.add(program);
            rowCount = 2;
            emptyVisible = true;
            notifyDataSetChanged();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Recomputes every row from the playlist. With n programs in the playlist, programs holds n +
     * 1 entries before padding, and the branches below pick rowCount from recentAtEnd, ownership,
     * n and login state.
     */
    public void rebuildItems(PlayListItem playlist, boolean recentAtEnd) {
        boolean recentHidden;

        BaseProgram program = new BaseProgram();
        programs = new ArrayList<>();
        programs.add(program);
        programs.addAll(playlist.getList());

        // Give each item a random id
        Random random = new Random();
        // Each id is i plus a random share of the remaining range below 1000000, so ids are drawn
        // anew on every rebuild and stay constant only until the next one.
        for (int i = 0; i < programs.size() ; i++){
            long random_id = i + (long)(random.nextDouble() * (1000000-i));
            programs.get(i).longid = random_id;
        }

        this.recentAtEnd = recentAtEnd;
        // Band at the end: three playlist programs give rowCount 5 (header, three programs, band);
        // an empty playlist gives 3 (header, empty state, band).
        if (recentAtEnd) {
            if (programs.size() == 1) {
                rowCount = 2 + (programs != null ? programs.size() : 0);
                emptyVisible = true;
            } else {
                rowCount = 1 + (programs != null ? programs.size() : 1);
                emptyVisible = false;
            }
            recentHidden = true;
        } else if (playlist.isMine() == false && programs.size() == 1) {
            rowCount = 1 + (programs != null ? programs.size() : 1);
            emptyVisible = true;
            recentHidden = true;
        } else if (!playlist.isMine() || programs.size() > 1) {
            rowCount = (programs != null ? programs.size() : 2);
            emptyVisible = false;
            recentHidden = false;

        } else {

            // Own empty playlist without recentAtEnd: header and empty state, plus a band at row 2
            // when logged in, giving 2 or 3 rows.
            if (!AuthRepository.getInstance().isLoggedIn()) {
                rowCount = 1 + (programs != null ? programs.size() : 0);
            } else {
                rowCount = 2 + (programs != null ? programs.size() : 0);
            }
            emptyVisible = true;
            recentHidden = true;
        }

        // For an own playlist with no recent programs, the band row counted above is dropped.
        // Example: own empty playlist, logged in, no recents: 3 becomes 2, header and empty state.
        if (playlist.isMine() && (recentPrograms == null || recentPrograms.size() == 0) && recentHidden) {
            if (recentPrograms == null || recentPrograms.size() == 0) {
                rowCount = rowCount - 1;
            } else {
                if (contents == null || !emptyVisible) {
                    rowCount = rowCount - 1;
                }
            }
        }
        // Edit mode shows only the header and the programs, whatever the branches above chose.
        if (editMode) rowCount = (programs != null ? programs.size() : 1);
        // Pads programs so dataProvider and getItemId have an entry for every row. Each padded row
        // gets its own blank placeholder with its own longid.
        int missing = rowCount - programs.size();
        // missing is zero or negative when rowCount does not exceed programs.size(), and then
        // nothing is added.
        for (int i = 0; i < missing; i++) {
            BaseProgram padding = new BaseProgram();
            padding.longid = i + (long)(random.nextDouble() * (1000000-i));
            programs.add(padding);
        }
        // A new provider replaces the old one, so positions held from before this call no longer
        // refer to the same entries.
        dataProvider = new BaseProgramDataProvider(programs);
        notifyDataSetChanged();
    }


    private void dispatchSecondaryAction(View view) {
        if (listener != null) {
            // getParentViewHolderItemView walks up from the tapped child to the row's item view,
            // so the listener receives the whole row.
            listener.onSecondaryAction(RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
        }
    }

    private void dispatchPrimaryAction(View view) {
        if (listener != null) {
            listener.onPrimaryAction(RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
        }
    }

    @Override
    public long getItemId(int position) {
        // Padding in rebuildItems gives every row below rowCount an entry here.
        return dataProvider.getItem(position).getBaseProgram().longid;
    }

    /**
     * Types: 1 header, 2 program, 3 empty state, 4 recently-watched band. The checks run in this
     * order, so row 0 is always the header. Returning 4 also sets recentShown, which onCheckCanDrop
     * reads. Nothing in this class sets it back to false.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 1;
        // Row 1 is the empty state whenever emptyVisible is set, before any band check.
        if (emptyVisible && position == 1) return 3;
        // Band at row 2 applies only to the empty layout of an own playlist where rebuildItems
        // kept three rows: header, empty state, band.
        if (!editMode && !recentAtEnd && emptyVisible && position == 2) {
            recentShown = true;
            return 4;
        }
        // Because padding makes programs.size() equal rowCount, this matches the last row. It is
        // skipped in edit mode, where no band row exists.
        if (!editMode && recentAtEnd && position == programs.size() - 1) {
            recentShown = true;
            return 4;
        }
        // When programs holds only the header entry, as after the placeholder methods, later rows
        // render the empty state instead of a program.
        if (programs.size() == 1 && programs.get(0).getGuid() == null) {
            return 3;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case 1: {
                View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_details_header_layout, parent, false);
                vh = new HeaderViewHolder(header_view);
                break;
            }
            case 2: {
                View item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_details_item, parent, false);
                vh = new ItemViewHolder(item_view);
                break;
            }
            case 3: {
                View empty_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item_nolist, parent, false);
                vh = new EmptyViewHolder(empty_view);
                break;
            }
            case 4: {
                // The band holder is constructed in code from the context, the playlist and this
                // adapter rather than inflated from a layout.
                vh = new PlayListBandViewHolder(parent.getContext(), playlist, this);
                break;
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed rather than read from the holder, which also refreshes
        // recentShown.
        final int viewType = getItemViewType(position);

        // Loading is reported as true on every bind of every row type; this method never reports
        // false itself.
        if (host != null) host.onLoadingChanged(true);

        switch (viewType) {
            case 1: {
                final HeaderViewHolder header = (HeaderViewHolder) holder;

                // Set Thumbnail
                if (playlist != null && playlist.getCover() != null) {
                    header.headerImage.setImageURI(ViewUtils.buildImageUri(playlist.getCover()));
                } else {
                    ViewUtils.loadRawImage(header.headerImage, "placeholder_playlist");
                }


                // Show how many items are in the playlist
                int program_count = countLoadedPrograms();

                if (programs != null && programs.size() > 1) {
                    header.listSize.setVisibility(View.VISIBLE);
                    if (program_count == 1) {
                        header.listSize.setText(program_count + " " + strings.translate("txtVideoSingular"));
                    } else {
                        header.listSize.setText(program_count + " " + strings.translate("txtVideoPlural"));
                    }
                }

                // The visibility set in the block above is overridden here, so the count alone
                // decides whether the size label shows.
                int visibility = program_count > 0 ? View.VISIBLE : View.GONE; // Hide if no programs
                header.listSize.setVisibility(visibility);

                // Set Profile Link
                header.openProfileLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AuthRepository.getInstance().isLoggedIn()){
                            pendingLogin = true;
                            pendingPlaylist = playlist;
                            AuthRepository.getInstance().startLoginFlow();
                            AccountActivity.start((Activity)context);
                        }else{
                            ProfileActivity.openProfile((Activity)context, playlist.getProfile());
                            if(ViewUtils.isTablet(context.getResources())) {
                                ((Activity) context).finish();
                            }
                        }
                    }
                });
                // The profile link is hidden in edit mode.
                header.openProfileLayer.setVisibility(editMode ? View.GONE : View.VISIBLE);

                // Set creation date
                Date date = null;
                // Tries a pattern with a zone offset first, then the same pattern without one. If
                // both fail, date stays null and is passed to timeAgo as is.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                try {
                    date = sourceFormat.parse(playlist.getCreated_at());
                } catch (ParseException e) {
                    try {
                        sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        date = sourceFormat.parse(playlist.getCreated_at());
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                }
                String since_date = StringUtils.timeAgo(date, (BaseActivity) context);
                header.sinceDate.setText(since_date);

                // Set Followers text
                followersText = header.followersText;
                updateFollowersText();

                // Set Playlist State
                if (playlist.isPrivated()) {
                    header.privacyIcon.setVisibility(View.VISIBLE);
                    header.privacySwitch.setChecked(false);
                    header.privacyText.setText(strings.translate("playlistPrivateText"));
                } else {
                    header.privacyIcon.setVisibility(View.GONE);
                    header.privacySwitch.setChecked(true);
                    header.privacyText.setText(strings.translate("playlistPublicText"));
                }

                // If the playlist has followers it cannot be set private
                if (playlist.getFollowers() >= 1)
                    header.privacyText.setText(strings.translate("txtPrivacyEditDisabledMessage"));

                // A playlist with any followers loses the switch and shows the disabled message
                // instead, so its privacy cannot be changed here.
                header.privacySwitch.setVisibility(playlist.getFollowers() == 0 ? View.VISIBLE : View.GONE);
                // A recycled holder keeps the listener from its previous bind until this line
                // replaces it, and editedPrivate is read again from the switch later in this bind.
                header.privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            header.privacyText.setText(strings.translate("playlistPublicText"));
                            editedPrivate = false;
                            header.privacyIcon.setVisibility(View.GONE);
                        } else {
                            header.privacyText.setText(strings.translate("playlistPrivateText"));
                            editedPrivate = true;
                            header.privacyIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Edit fields open only for the owner's own playlist, not the watch list; every
                // other case, including edit mode on these, falls to the view-mode branch.
                if (editMode && playlist.isMine() && !playlist.isWatchList()) {
                    // When in Edit Mode set editable fields for title and description

                    header.privacyLayout.setVisibility(View.VISIBLE);
                    header.privacyLayoutSeparator.setVisibility(View.VISIBLE);

                    header.titleEdit.setEnabled(true);
                    header.titleEdit.setText(playlist.getTitle());

                    // Track title changes
                    if (header.titleWatcher != null) {
                        header.titleEdit.removeTextChangedListener(header.titleWatcher);
                    }
                    header.titleWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A blank or whitespace-only title reports loading false and leaves
                            // editedTitle at its last non-blank value. Typing two spaces over
                            // "Mix" keeps editedTitle as "Mix".
                            if (s.length() > 0 && !s.toString().trim().equals("")) {
                                host.onLoadingChanged(true);
                                editedTitle = header.titleEdit.getText().toString();
                            } else {
                                host.onLoadingChanged(false);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    header.titleEdit.addTextChangedListener(header.titleWatcher);

                    // setFilters replaces any filters set in the layout, leaving a single
                    // 20-character limit on the title.
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(20);
                    header.titleEdit.setFilters(filterArray);

                    // Description
                    header.descriptionEdit.setVisibility(View.VISIBLE);
                    header.descriptionEdit.setText(playlist.getDescription());
                    header.descriptionEdit.setHint(strings.translate("btnAddDescription"));
                    header.descriptionEdit.setEnabled(true);
                    // Drops the view-mode focus listener so focusing the description while editing
                    // does not trigger edit mode again.
                    header.descriptionEdit.setOnFocusChangeListener(null);
                    // Returns focus and the keyboard to the description after a focus tap in view
                    // mode switched the screen into edit mode.
                    if (focusDescription) {
                        header.descriptionEdit.performClick();
                        header.descriptionEdit.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(header.descriptionEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    // When in View Mode only render title and description
                    focusDescription = false;
                    header.privacyLayout.setVisibility(View.GONE);
                    header.privacyLayoutSeparator.setVisibility(View.GONE);

                    // A null title is shown as empty text.
                    if (playlist.getTitle() == null)
                        header.titleEdit.setText("");
                    else
                        header.titleEdit.setText(playlist.getTitle());
                    header.titleEdit.setEnabled(false);
                    header.titleEdit.setOnFocusChangeListener(null);
                    // Keeps editedTitle in step with the displayed title so hasUnsavedChanges does
                    // not see a difference.
                    editedTitle = header.titleEdit.getText().toString();

                    // Another user's playlist hides the description when it is null, empty or
                    // equal to the add-description prompt; otherwise the stored description or
                    // that prompt is shown.
                    if (!playlist.isMine() && (playlist.getDescription() == null || playlist.getDescription().length() == 0 || playlist.getDescription().equals(strings.translate("btnAddDescription")))) {
                        header.descriptionEdit.setVisibility(View.GONE);
                    } else {
                        if (playlist.getDescription() != null && playlist.getDescription().length() > 0) {
                            header.descriptionEdit.setVisibility(View.VISIBLE);
                            header.descriptionEdit.setText(playlist.getDescription());
                        } else {
                            header.descriptionEdit.setVisibility(View.VISIBLE);
                            header.descriptionEdit.setText(strings.translate("btnAddDescription"));
                        }
                    }
                    if (header.descriptionEdit.hasFocus()) header.descriptionEdit.clearFocus();
                    // Only a logged-in owner can focus the description by touch, and only that
                    // focus can trigger the listener below.
                    header.descriptionEdit.setFocusableInTouchMode(playlist.isMine() && AuthRepository.getInstance().isLoggedIn());
                    // On focus, waits 400 ms, marks focusDescription and clicks the activity's
                    // edit button to enter edit mode. This path requires the context to be a
                    // PlayListDetailsActivity.
                    header.descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                focusDescription = true;
                                                ((PlayListDetailsActivity)context).editButton.performClick();
                                            }
                                        }, 400);

                            }
                        }
                    });
                }

                // Hide the description for the watch list
                if (playlist.isWatchList()) {
                    header.descriptionLayout.setVisibility(View.GONE);
                } else {
                    header.descriptionLayout.setVisibility(View.VISIBLE);
                }

                // Set owner name
                if (playlist.getOwnerName().length() > 0) {
                    header.ownerName.setText(strings.translate("txtBy") + " @" + playlist.getOwnerName());
                } else {
                    header.ownerName.setText("");
                }

                // Resets the buffered edits to what this bind displays, so hasUnsavedChanges
                // compares the screen's starting values with the playlist.
                editedDescription = header.descriptionEdit.getText().toString();
                editedTitle = header.titleEdit.getText().toString();
                editedPrivate = !header.privacySwitch.isChecked();

                // Same replacement as for the title watcher; this one records every description
                // change, including an empty description.
                if (header.descriptionWatcher != null) {
                    header.descriptionEdit.removeTextChangedListener(header.descriptionWatcher);
                }
                header.descriptionWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        editedDescription = header.descriptionEdit.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                header.descriptionEdit.addTextChangedListener(header.descriptionWatcher);


                // Follow controls appear only on other users' playlists; the owner's own playlist
                // hides them.
                if (playlist.isMine()) {
                    header.followLayout.setVisibility(View.GONE);
                } else {
                    header.privacyIcon.setVisibility(View.GONE);
                    header.followLayout.setVisibility(View.VISIBLE);
                    // Tablets use a text button and phones an icon. onFollowClicked casts the
                    // tapped view to the matching type, so the two must stay paired.
                    if (ViewUtils.isTablet(context.getResources())) {

                        header.followText.setVisibility(View.VISIBLE);
                        header.followIcon.setVisibility(View.GONE);
                        header.followText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onFollowClicked(view);
                            }
                        });
                        if (playlist.isFollowed()){
                            header.followText.setText(strings.translate("txtFollowing"));
                            header.followText.setBackgroundResource(R.drawable.pink_action_button_bg_enabled);
                            ViewUtils.undimView(header.followText);
                        }else {
                            header.followText.setText(strings.translate("txtFollow"));
                            header.followText.setBackgroundResource(R.drawable.support_button_bg);
                            // An unfollowed playlist with no content is dimmed, matching
                            // onFollowClicked, which ignores follow taps in that state.
                            if (playlist.getContent_count() == 0) {
                                ViewUtils.dimView(header.followText);
                            } else {
                                ViewUtils.undimView(header.followText);
                            }
                        }


                    } else {
                        header.followText.setVisibility(View.GONE);
                        header.followIcon.setVisibility(View.VISIBLE);

                        if (playlist.isFollowed()){
                            header.followIcon.setImageResource(R.drawable.ic_playlist_followed);
                            ViewUtils.undimView(header.followIcon);
                        }else{
                            header.followIcon.setImageResource(R.drawable.ic_playlist_follow);
                            if (playlist.getContent_count() == 0) {
                                ViewUtils.dimView(header.followIcon);
                            } else {
                                ViewUtils.undimView(header.followIcon);
                            }
                        }

                        header.followIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onFollowClicked(view);
                            }
                        });
                    }
                }

                // Keep the soft keyboard hidden when the screen is shown
                if (this.context != null && this.context instanceof PlayListDetailsActivity) {
                    ((PlayListDetailsActivity)this.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }

                break;
            }
            case 2: {

                // The position indexes the provider built in rebuildItems, whose entry holds the
                // program for this row.
                final BaseProgram program = dataProvider.getItem(position).getBaseProgram();
                final ItemViewHolder item = (ItemViewHolder) holder;

                // Skip reloading the thumbnail when the tag already holds the same uri
                Uri thumbnail_uri = program.getDefaultThumnailUri();

                String uri_string;
                if (thumbnail_uri == null) {
                    uri_string = "";
                } else {
                    uri_string = thumbnail_uri.toString();
                }

                if (item.thumbnail.getTag() != null) {
                    if (!item.thumbnail.getTag().equals(uri_string)) {
                        item.thumbnail.setImageURI(program.getDefaultThumnailUri());
                    }
                } else {
                    item.thumbnail.setImageURI(program.getDefaultThumnailUri());
                }

                item.thumbnail.setTag(uri_string);

                // Open the program on thumbnail click
                item.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (!editMode && !clickLocked) {
                                clickLocked = true;
                                MessageUtils.dismissSnackbar();
                                ProgramActions.openProgram((PlayListDetailsActivity) context, program, null);
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                clickLocked = false;
                                            }
                                        }, 2000);
                            }
                        } catch (Exception e) {
                        }

                    }
                });

                // Same guarded open as the thumbnail, with a Watch analytics event sent first.
                item.playArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (!editMode && !clickLocked) {
                                clickLocked = true;
                                MessageUtils.dismissSnackbar();
                                GtmUtils.programUserActionBuilder(program)
                                        .eventAction("Watch")
                                        .eventLabel("Watch")
                                        .send();
                                ProgramActions.openProgram((PlayListDetailsActivity) context, program, null);
                                new android.os.Handler().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                clickLocked = false;
                                            }
                                        }, 2000);
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // Set Title
                item.itemTitle.setText(program.getTitle());

                // Set Genre
                item.itemGenre.setText(program.getFirstGenreTag());

                // Set Duration
                item.itemTimer.setText(program.getFormattedDuration());

                // Set Tier
                ViewUtils.bindTierBadge(program.getDisplayTier(), item.tierLabel, false);

                // Set Locked Status
                if (!program.isProgramEntitled()) {
                    item.thumbnailShade.setVisibility(View.VISIBLE);
                    item.itemTitle.setTextColor(context.getResources().getColor(R.color.shaded_title));
                    item.dataLayout.setBackground(context.getResources().getDrawable(R.drawable.vod_round_corner_bg_shaded));
                } else {
                    item.thumbnailShade.setVisibility(View.GONE);
                    item.itemTitle.setTextColor(context.getResources().getColor(R.color.white));
                    item.dataLayout.setBackground(context.getResources().getDrawable(R.drawable.vod_round_corner_bg));
                }

                // Handle menu clicks
                item.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemMenu(v, program, item.container);
                    }
                });

                item.optionArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemMenu(v, program, item.container);
                    }
                });

                // Bind remove/delete position listeners
                if (editMode && playlist.isMine()) {
                    item.deleteLayout.setVisibility(View.VISIBLE);
                    item.trashLayout.setVisibility(View.VISIBLE);
                    item.dragHandle.setVisibility(View.VISIBLE);
                    item.menuButton.setVisibility(View.GONE);
                } else {
                    item.deleteLayout.setVisibility(View.GONE);
                    item.trashLayout.setVisibility(View.GONE);
                    item.dragHandle.setVisibility(View.GONE);
                    item.menuButton.setVisibility(View.VISIBLE);
                }

                // Passing null as the option area makes confirmRemoveProgram remove at once in
                // edit mode, without the confirmation dialog.
                item.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoveProgram(program, null);
                    }
                });

                // Passing the container shows the confirmation dialog, and a completed removal
                // resets the container tag so the row closes.
                item.trashLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoveProgram(program, item.container);
                    }
                });

                item.trashLayoutClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRemoveProgram(program, item.container);
                    }
                });

                // Swipe listener
                item.container.setOnClickListener(onRightClick);


                // The slide_right dimension is read as a float and negated, so 0.3 becomes -0.3, a
                // leftward slide amount.
                TypedValue slideRight = new TypedValue();
                context.getResources().getValue(R.dimen.slide_right, slideRight, true);
                float slideAmount = (float) (-1 * slideRight.getFloat());


                // Own playlist outside edit mode. The container tag holds the boolean stored by
                // onSwipeItem. A tag that is missing or not a Boolean fails the
                // cast and falls back to 0.
                if (!editMode && playlist.isMine()) {

                    // Only a leftward swipe is allowed, up to slideAmount.
                    item.setMaxLeftSwipeAmount(slideAmount);
                    item.setMaxRightSwipeAmount(0);

                    try {
                        boolean deleteMode = (boolean) item.container.getTag();
                        if (deleteMode) {
                            item.setSwipeItemHorizontalSlideAmount(slideAmount);
                        } else {
                            item.setSwipeItemHorizontalSlideAmount(0);
                        }

                    } catch (Exception e) {
                        item.setSwipeItemHorizontalSlideAmount(0);
                    }

                } else {
                    // Other users' playlists and edit mode allow no swipe and show the row closed.
                    item.setMaxLeftSwipeAmount(0);
                    item.setMaxRightSwipeAmount(0);
                    item.setSwipeItemHorizontalSlideAmount(0);
                }
                break;
            }
            // Empty
            case 3: {
                final EmptyViewHolder empty = (EmptyViewHolder) holder;
                empty.noPlaylistsText.setText(strings.translate("playlistNoVideolist"));
                empty.noPlaylistsDescription.setText(strings.translate("playlistEmptyVideoslistDescription"));
                empty.noPlaylistsImage.setImageResource(R.drawable.play_list_details_empty);
                // Only the owner sees the browse button, which sends an analytics event and opens
                // HomeActivity.
                empty.browseButton.setVisibility((playlist.isMine()) ? View.VISIBLE : View.GONE);

                empty.browseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GtmEvent.builder().userAction().eventAction("Browse Videos").eventLabel("Browse Videos").eventCategory("Video").send();
                        HomeActivity.start((Activity) context);
                    }
                });

                // The content block shows only after contents has been loaded and outside edit
                // mode.
                empty.layoutContent.setVisibility(contents != null && !editMode ? View.VISIBLE : View.GONE);
                ViewGroup.LayoutParams params = empty.layoutContent.getLayoutParams();

                // In edit mode the block's height is also set to 0; otherwise it wraps its
                // content.
                if (editMode) {
                    params.height = 0;
                    empty.layoutContent.setLayoutParams(params);
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    empty.layoutContent.setLayoutParams(params);
                }

                // The descriptive line is shown for the owner only.
                if (playlist != null && playlist.isMine()) {
                    empty.noPlaylistsDescription.setVisibility(View.VISIBLE);
                } else {
                    empty.noPlaylistsDescription.setVisibility(View.GONE);
                }
                break;
            }
            // Recent
            case 4: {
                // Binds the band with recentPrograms, which setRecentPrograms has already cut to
                // recentLimit.
                String title = context != null ? context.getResources().getString(R.string.txtMenuRecentlyWatched) : "";
                ((PlayListBandViewHolder) holder).bind(new BandViewHolder.BandData(false, title, recentPrograms, true));
                break;
            }
        }
    }

    /**
     * Must run after the header has been bound once, since followersText is assigned there. 1500
     * followers use formatCount followed directly by the plural label; 1 gives "1 " plus the
     * singular label; 0 or any other count below 1000 gives the number, a space and the plural
     * label.
     */
    private void updateFollowersText() {
        String followers_text;
        int followers = playlist.getFollowers();
        if (followers >= 1000) {
            followers_text = ViewUtils.formatCount(followers) + strings.translate("txtFollowCount");
        } else {
            followers_text = String.valueOf(followers) + " ";
            if (followers == 0 || followers > 1) {
                followers_text += strings.translate("txtFollowCount");
            } else {
                followers_text += strings.translate("txtFollowCountSingular");
            }
        }
        followersText.setText(followers_text);
    }

    @Override
    public int getItemCount() {
        // rowCount can exceed programs.size() only after showAddPlaceholder, which sets 2 rows
        // over a single entry.
        return rowCount;
    }

    /**
     * position is an index into the playlist's list, that is the row minus 1 for the header. Finds
     * the content whose mpx uri equals that program's guid; if none matches, or any exception
     * occurs, falls back to contents at the same index.
     */
    private PlayListContent findContentAt(int position) {
        try {
            if (playlist != null) {
                String guid = playlist.getList().get(position).getGuid();
                for (PlayListContent content : contents) {
                    if (content != null && content.getMpx_uri() != null && content.getMpx_uri().equals(guid)) {
                        return content;
                    }
                }
            }
        } catch (Exception e) {

        }
        return contents.get(position);
    }

    /**
     * src and dst are row positions; row r is list index r - 1 because row 0 is the header.
     */
    @Override
    public void onMoveItem(int src, int dst) {
        if (src == dst) return;

        // The provider and the adapter are updated before the position lookups, which read the
        // playlist's list through findContentAt.
        dataProvider.moveItem(src, dst);
        notifyItemMoved(src, dst);

        // The moved item's content is found through its old list index.
        PlayListContent playListContent = findContentAt(src - 1);

        int newPosition = 1;
        if (src > dst) { // The item is moving up
            // Moving to the first slot
            if (dst - 1 == 0) {
                PlayListContent firstItem = findContentAt(dst - 1);
                newPosition = firstItem.getPosition() - 1;
                if (newPosition == 0) newPosition = 1;
            } else {
                // Moving up elsewhere follows the item that will sit above it. Row 5 moved to row
                // 3 reads list index 1, the row 2 item, and takes its position plus 1.
                PlayListContent previousItem = findContentAt(dst - 2);
                newPosition = previousItem.getPosition() + 1;
            }
        } else { // The item is moving down
            // When moving down, the old-order entry at dst - 1 is the item that ends up directly
            // above the moved one. Example: row 2 moved to row 4 reads list index 3, the old row
            // 4, which becomes row 3 after the move.
            PlayListContent previousItem = findContentAt(dst - 1);
            newPosition = previousItem.getPosition() + 1;
        }

        // The new position goes to the activity through addContent only when the context is a
        // PlayListDetailsActivity.
        playListContent.setPosition(newPosition);
        if (context instanceof PlayListDetailsActivity) {
            ((PlayListDetailsActivity) context).addContent(playListContent);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Dragging starts only in edit mode.
        return editMode;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // Nothing may be dropped on the header row, nor on the row at index programs.size() once a
        // band has been shown.
        return toPosition != 0 && (toPosition != programs.size() || !recentShown);
    }

    /**
     * Records on the container tag whether result was 2 (swiped left). onBindViewHolder reads this
     * tag to pick the slide amount. The row is rebound through notifyItemChanged.
     */
    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result) {
        // Remember on the container whether the item was swiped open
        if (result != 2) {
            ((ItemViewHolder) holder).container.setTag(false);
            // Rebinding the row lets onBindViewHolder read the new tag and set the slide amount.
            // No result action is returned in either case.
            notifyItemChanged(position);
            return null;
        }
        ((ItemViewHolder) holder).container.setTag(true);
        notifyItemChanged(position);
        return null;
    }

    /**
     * Returns 8194 only when the touch point lies inside the view returned by
     * getSwipeableContainerView() (the container), otherwise 0.
     */
    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Only react to swipes that start inside the item container
        View itemView = ((ItemViewHolder) holder).getSwipeableContainerView();
        // The touch point is tested against the container's bounds shifted by its current
        // translation.
        return isPointInView(itemView, x, y) ? 8194 : 0;
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
        ((ItemViewHolder) holder).itemView.setBackgroundResource(R.color.transparent);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // No draggable range is supplied.
        return null;
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    /**
     * Holds the header views plus the title and description watchers added by the last bind, so
     * the next bind on this holder can detach them.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected CustomEditText titleEdit;
        protected CustomEditText descriptionEdit;
        CustomTextView ownerName;
        protected CustomTextView sinceDate;
        SimpleDraweeView headerImage;
        protected CustomTextView followersText;
        CustomTextView listSize;
        View openProfileLayer;
        View followLayout;
        CustomTextView followText;
        ImageView followIcon;
        View privacyLayout;
        CustomTextView privacyText;
        SwitchCompat privacySwitch;
        ImageView privacyIcon;
        View descriptionLayout;
        View privacyLayoutSeparator;
        TextWatcher titleWatcher;
        TextWatcher descriptionWatcher;

        HeaderViewHolder(View v) {
            super(v);
            titleEdit = (CustomEditText) v.findViewById(R.id.title_text);
            ownerName = (CustomTextView) v.findViewById(R.id.owner_name);
            sinceDate = (CustomTextView) v.findViewById(R.id.since_date);
            headerImage = (SimpleDraweeView) v.findViewById(R.id.header_image);
            followersText = (CustomTextView) v.findViewById(R.id.followers);
            descriptionEdit = (CustomEditText) v.findViewById(R.id.description);
            listSize = (CustomTextView) v.findViewById(R.id.list_size);
            openProfileLayer = v.findViewById(R.id.open_profile_layer);
            privacyLayout = v.findViewById(R.id.privacy_layout);
            privacyLayoutSeparator = v.findViewById(R.id.privacy_layout_separator);
            privacyText = (CustomTextView) v.findViewById(R.id.privacy_text);
            privacySwitch = (SwitchCompat) v.findViewById(R.id.privacy_switch);
            privacyIcon = (ImageView) v.findViewById(R.id.privacy_icon);
            descriptionLayout = v.findViewById(R.id.description_layout);
            followLayout = v.findViewById(R.id.follow_layout);
            followText = (CustomTextView) v.findViewById(R.id.follow_text);
            followIcon = (ImageView) v.findViewById(R.id.follow_icon);

            // The switch track uses the privacy selector drawable.
            privacySwitch.setTrackResource(R.drawable.privacy_switch_selector);
        }
    }

    /**
     * Row holder from the drag-and-swipe library; container is the part that slides, and its tag
     * carries the swiped-open flag set by onSwipeItem.
     */
    public class ItemViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        protected CustomTextView itemTitle;
        protected CustomTextView itemGenre;
        protected CustomTextView itemTimer;
        protected CustomTextView tierLabel;
        SimpleDraweeView thumbnail;
        SimpleDraweeView thumbnailShade;
        private View menuButton;
        View deleteLayout;
        View trashLayout;
        View trashLayoutClickable;
        View dragHandle;
        View trashIcon;
        View trashEmptyLeftItem;
        View optionArea;
        View playArea;
        RelativeLayout container;
        RelativeLayout dataLayout;

        ItemViewHolder(View v) {
            super(v);
            itemTitle = (CustomTextView) v.findViewById(R.id.item_title);
            itemGenre = (CustomTextView) v.findViewById(R.id.item_genre);
            itemTimer = (CustomTextView) v.findViewById(R.id.item_timer);
            tierLabel = (CustomTextView) v.findViewById(R.id.content_tier_label);
            thumbnail = (SimpleDraweeView) v.findViewById(R.id.item_thumbnail);
            thumbnailShade = (SimpleDraweeView) v.findViewById(R.id.item_thumbnail_shade);
            menuButton = v.findViewById(R.id.menu);

            deleteLayout = v.findViewById(R.id.delete_layout);
            trashLayout = v.findViewById(R.id.trash_layout);
            trashLayoutClickable = v.findViewById(R.id.trash_layout_clickable);
            dragHandle = v.findViewById(R.id.drag_and_drop);
            trashIcon = v.findViewById(R.id.trash_icon);
            trashEmptyLeftItem = v.findViewById(R.id.trash_empty_left_item);
            playArea = v.findViewById(R.id.play_area);
            optionArea = v.findViewById(R.id.option_area);
            container = (RelativeLayout) v.findViewById(R.id.container);
            dataLayout = (RelativeLayout) v.findViewById(R.id.data_layout);
        }

        /**
         * The library moves this view when the row is swiped, and onGetSwipeReactionType hit-tests
         * against it.
         */
        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }

    /**
     * Holder for the empty-state row; layoutContent is the block that is hidden or collapsed
     * depending on contents and edit mode.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        View noPlaylistsLayer;
        CustomTextView noPlaylistsText;
        CustomTextView noPlaylistsDescription;
        CustomTextView browseButton;
        protected ImageView noPlaylistsImage;
        View layoutContent;


        EmptyViewHolder(View v) {
            super(v);
            layoutContent = v.findViewById(R.id.layout_content);
            noPlaylistsLayer = v.findViewById(R.id.no_playlists_layer);
            noPlaylistsText = (CustomTextView) v.findViewById(R.id.no_playlists_text);
            noPlaylistsDescription = (CustomTextView) v.findViewById(R.id.no_playlists_description);
            browseButton = (CustomTextView) v.findViewById(R.id.browse_button);
            noPlaylistsImage = (ImageView) v.findViewById(R.id.no_playlists_image);

            // The title text gets its style applied when the holder is created.
            noPlaylistsText.applyStyle();
        }
    }

    /**
     * Keeps at most recentLimit programs: 8 programs with a limit of 5 keep the first 5, as a
     * subList view of the given list. The rebuild then adds or drops the band row.
     */
    public void setRecentPrograms(List<BaseProgram> programs) {
        if (programs != null && programs.size() > recentLimit) {
            this.recentPrograms = programs.subList(0, recentLimit);
        } else {
            this.recentPrograms = programs;
        }
        rebuildItems(playlist, recentAtEnd);
    }

    /**
     * Implemented by whoever wants row taps; onPrimaryAction receives container taps.
     */
    public interface OnItemActionListener {

        void onPrimaryAction(View itemView);

        void onSecondaryAction(View itemView);

    }


    /**
     * Used for the header's video count; entries without a guid are not counted.
     */
    private int countLoadedPrograms() {
        int count = 0;
        if (programs != null && programs.size() > 0) {
            for (BaseProgram program : programs) {
                if (program.getGuid() != null) count++;
            }
        }
        return count;
    }

    /**
     * Works on a copy. Movies lose the episode-detail entry, others the movie-detail entry;
     * another user's playlist also loses remove. A null playlist is treated as the user's own.
     * Each loop removes the first match only.
     */
    private List<OptionMenuItem> filterMenuItems(BaseProgram program, List<OptionMenuItem> menuItems) {
        List<OptionMenuItem> translatedMenuItems = new ArrayList<>(menuItems);

        if (program.getProgramType() == AppConstants.ProgramType.MOVIE) {
            for (int j = 0; j < translatedMenuItems.size(); j++) {
                if (translatedMenuItems.get(j).getTitleIdRes() == R.string.txtPlaylistMenuEpisodeDetail) {
                    translatedMenuItems.remove(j);
                    break;
                }
            }
        } else {
            for (int j = 0; j < translatedMenuItems.size(); j++) {
                if (translatedMenuItems.get(j).getTitleIdRes() == R.string.txtPlaylistMenuMovieDetail) {
                    translatedMenuItems.remove(j);
                    break;
                }
            }
        }

        if (playlist == null || playlist.isMine()) return translatedMenuItems;

        // remove remove option if not mine
        for (int j = 0; j < translatedMenuItems.size(); j++) {
            if (translatedMenuItems.get(j).getTitleIdRes() == R.string.playlistRemoveVideoRemove) {
                translatedMenuItems.remove(j);
                break;
            }
        }

        return translatedMenuItems;
    }

    private void showItemMenu(View originalView, BaseProgram program, View optionArea) {
        // No popup in edit mode.
        if (editMode) return; // no menu editmode
        PopupMenu popupMenu = new PopupMenu(originalView.getContext(), originalView);
        List<OptionMenuItem> translatedMenuItems = filterMenuItems(program, menuItems);
        for (int i = 0; i < translatedMenuItems.size(); i++) {
            // Each menu id is the entry's index in translatedMenuItems, which the click handler
            // uses to find the chosen entry.
            popupMenu.getMenu().add(i, i, 0, strings.translateResource(originalView.getContext(), translatedMenuItems.get(i).getTitleIdRes()));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                OptionMenuItem menuItem = translatedMenuItems.get(item.getItemId());

                // We intercept the remove call to show confirm
                if (menuItem.getTitleIdRes() == R.string.playlistRemoveVideoRemove) {
                    confirmRemoveProgram(program, optionArea);
                } else {
                    menuItem.onOptionMenuItemClicked((Activity) context, program);
                }
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Raw-typed comparator that casts both arguments to BaseProgram and orders them by getAdded,
     * ascending.
     */
    private class ProgramAddedComparator<T> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            return compareByAdded((BaseProgram) o1, (BaseProgram) o2);
        }

        public int compareByAdded(BaseProgram item1, BaseProgram item2) {
            return Long.compare(item1.getAdded(), item2.getAdded());
        }
    }

    /**
     * Picks the cover that remains after removing programToRemove, whose guid must not be null. Of
     * the other real programs, the one with the smallest added value wins: added values 30, 10 and
     * 20 pick the 10. Its thumbnail is passed to extractSrcParam; if that throws
     * URISyntaxException the full uri string stays. No remaining programs, or a null argument,
     * give "".
     */
    private String findCoverThumbnail(BaseProgram programToRemove) {
        String coverUri = "";
        if (programToRemove == null) return coverUri;
        ArrayList<BaseProgram> newPrograms = new ArrayList<BaseProgram>();
        for (int i = 0; i < programs.size(); i++) {
            if (programs.get(i) != null && !programToRemove.getGuid().equals(programs.get(i).getGuid()) && programs.get(i).getGuid() != null) {
                newPrograms.add(programs.get(i));
            }
        }
        Collections.sort(newPrograms, new ProgramAddedComparator());
        if (newPrograms.size() > 0) {
            BaseProgram program = newPrograms.get(0);
            coverUri = program.getDefaultThumnailUri() != null ? program.getDefaultThumnailUri().toString() : "";
            try {
                coverUri = ViewUtils.extractSrcParam(coverUri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            coverUri = "";
        }
        return coverUri;
    }

    /**
     * optionArea is the view whose tag is reset to false once the removal completes, closing a
     * swiped row; it may be null.
     */
    private void saveProgramRemoval(BaseProgram program, View optionArea) {

        // Find the content with a matching mpx id
        PlayListContent playListContent = null;
        // playListContent stays null when no content has the program's mpx uri.
        for (int i = 0; i < contents.size(); i++) {
            if (program.getGuid().equals(contents.get(i).getMpx_uri())) {
                playListContent = contents.get(i);
                break;
            }
        }

        for (int i = 0; i < programs.size(); i++) {
            if (program.getGuid() == programs.get(i).getGuid()) {

                final PublishSubject subject = PublishSubject.create();

                // The cover is computed before the program leaves the playlist, so the removed
                // program cannot be chosen.
                final String playThis = findCoverThumbnail(program);
                final PlayListContent removedContent = playListContent;
                // Local changes happen only on completion: buffered edits, stripped of the
                // tap-to-edit text, go into the playlist with the new cover, the program leaves
                // the playlist, rows are rebuilt and the content entry is dropped. onError and
                // onNext do nothing, so a failed request leaves local state as it was.
                subject.subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        playlist.setDescription(editedDescription.replace(strings.translate("txtTapToEdit"), ""));
                        playlist.setTitle(editedTitle.replace(strings.translate("txtTapToEdit"), ""));
                        playlist.setPrivated(editedPrivate);
                        playlist.setCover(playThis);
                        removeProgramFromPlaylist(program, playlist);
                        rebuildItems(playlist, recentAtEnd);
                        contents.remove(removedContent);
                        if (optionArea != null) {
                            optionArea.setTag(false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object value) {

                    }
                });

                // The host receives the subject with the program, its content and the new cover;
                // the subscriber above reacts only when that subject completes.
                host.onProgramSelected(subject, program, playListContent, playThis);
            }

        }

    }


    /**
     * Logged out: stores the program and view as pending and starts login. Logged in: a null
     * option area in edit mode removes at once, any other call shows a confirmation whose accept
     * sends a Delete event before removing, and cancel does nothing.
     */
    public void confirmRemoveProgram(final BaseProgram program, final View optionArea) {
        if (!AuthRepository.getInstance().isLoggedIn()){
            pendingProgram = program;
            pendingView = optionArea;
            AuthRepository.getInstance().startLoginFlow();
            AccountActivity.start((Activity)context);
        }else {
            pendingProgram = null;

            if (optionArea == null && editMode) {
                saveProgramRemoval(program, optionArea);
            } else {
                DialogHelper.showConfirmDialogDefault(
                        strings.translate("playlistRemoveVideoTitle"),
                        strings.translate("playlistRemoveVideoDescription"),
                        strings.translate("playlistRemoveVideoRemove"),
                        strings.translate("txtCancel"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GtmUtils.programUserActionBuilder(program)
                                        .eventAction("Delete")
                                        .eventLabel(program.getTitle())
                                        .send();
                                saveProgramRemoval(program, optionArea);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }
        }
    }

    /**
     * Removes entries whose guid matches; every entry's guid must be non-null for the equals call.
     * When the list ends up empty the cover is cleared.
     */
    private void removeProgramFromPlaylist(BaseProgram program, PlayListItem playlist) {
        for (int i = 0; i < playlist.getList().size(); i++) {
            if (playlist.getList().get(i).getGuid().equals(program.getGuid())) {
                playlist.getList().remove(i);
            }
        }
        // Check the cover thumbnail
        if (playlist.getList() == null || playlist.getList().size() == 0) {
            playlist.setCover(null);
        }
    }

    /**
     * A null title or description counts as "". A title of "Mix" with editedTitle "Mix 2" reports
     * true, as does any difference in privacy.
     */
    public boolean hasUnsavedChanges(){
        String oldDescription = playlist != null && playlist.getDescription() != null ? playlist.getDescription() : "";
        String oldTitle =  playlist != null && playlist.getTitle() != null ? playlist.getTitle() : "";

        return (!editedTitle.equals(oldTitle) || !editedDescription.equals(oldDescription) || editedPrivate != playlist.isPrivated());
    }

    public void saveChanges(){
        if (hasUnsavedChanges()){
            // The playlist fields are written before the host call, not on completion, with the
            // tap-to-edit text stripped and whitespace trimmed.
            playlist.setDescription(editedDescription.replace(strings.translate("playlistTapToEdit"), "").trim());
            playlist.setTitle(editedTitle.replace(strings.translate("playlistTapToEdit"),"").trim());
            playlist.setPrivated(editedPrivate);
            final PublishSubject subject = PublishSubject.create();
            // On completion the activity title shows the saved title, the keyboard closes and a
            // saved message appears; onError does nothing.
            subject.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    ((PlayListDetailsActivity)context).titleView.setText(editedTitle.replace(strings.translate("playlistTapToEdit"), "").trim());
                    hideKeyboard();
                    MessageUtils.showSnackbarNoAction(strings.translate(context.getString(R.string.txtChangesSaved)));
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(Object value) {

                }
            });

            host.onItemSubscribed(subject, playlist);
        }
    }

    /**
     * Leaving edit mode closes the keyboard, and the rebuild is needed because edit mode changes
     * rowCount to header plus programs.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            hideKeyboard();
        }
        rebuildItems(playlist, recentAtEnd);
    }

    /**
     * Closes the keyboard for whichever view has focus; with nothing focused it does nothing.
     */
    private void hideKeyboard() {
        Activity activity = (Activity) context;
        View view = activity.getWindow().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Bounds are inclusive on all four sides. Translations get 0.25 added before truncation, so
     * 9.8 counts as 10 but 9.7 counts as 9.
     */
    private static boolean isPointInView(View view, int x, int y) {
        int translationX = (int) (android.support.v4.view.ViewCompat.getTranslationX(view) + 0.25f);
        int translationY = (int) (android.support.v4.view.ViewCompat.getTranslationY(view) + 0.25f);
        int left = view.getLeft() + translationX;
        int right = view.getRight() + translationX;
        int top = view.getTop() + translationY;
        int bottom = view.getBottom() + translationY;

        return (x >= left && x <= right && y >= top && y <= bottom);
    }

    public void onFollowClicked(final View view) {
        // pendingView is recorded on every tap, not only when login is needed.
        pendingView = view;
        pendingFollowLogin = false;
        if (!AuthRepository.getInstance().isLoggedIn()){
            AuthRepository.getInstance().startLoginFlow();
            pendingFollowLogin = true;
            AccountActivity.start((Activity)context);
        }else {
            // The followed branch removes the follow (addToPlayList deletes the follower) and on
            // success marks the playlist unfollowed, decrementing followers.
            if (playlist.isFollowed()) {

                // A full-screen loading dialog covers the request and is hidden on success and on
                // error.
                DialogHelper.showFullScreenLoading((AppCompatActivity) context);

                PlaylistRepositoryImpl.getInstance().addToPlayList(playlist.getId()).subscribe(new Action1() {
                    @Override
                    public void call(Object value) {
                        onSuccess((Void) value);
                    }

                    public void onSuccess(Void response) {

                        // The view is cast to the type the header chose for this device:
                        // CustomTextView on tablets, ImageView on phones.
                        if(ViewUtils.isTablet(context.getResources())){
                            ((CustomTextView)view).setText(strings.translate("txtFollow"));
                            view.setBackgroundResource(R.drawable.support_button_bg);
                            if (playlist.getContent_count() == 0) {
                                ViewUtils.dimView((CustomTextView) view);
                            }
                        }else {
                            ((ImageView) view).setImageResource(R.drawable.ic_playlist_follow);
                            if (playlist.getContent_count() == 0) {
                                ViewUtils.dimView((ImageView) view);
                            }
                        }
                        DialogHelper.hideFullScreenLoading();

                        playlist.setFollowed(false);
                        playlist.setFollowers(playlist.getFollowers() - 1);
                        MessageUtils.showSnackbar(strings.translate(context.getString(R.string.txtFollowConfirmationUnfollowed)) + " " + playlist.getTitle());
                        updateFollowersText();
                        GtmEvent.builder().userAction().eventAction("Unfollow Playlist").eventLabel("Unfollow Playlist").eventCategory("Playlist").assetName(playlist.getTitle()).assetId(String.valueOf(playlist.getId())).send();

                    }
                }, new Action1() {
                    @Override
                    public void call(Object value) {
                        onError((Throwable) value);
                    }

                    // Hide the loading modal on failure
                    public void onError(Throwable e) {
                        // On failure only the loading dialog is hidden; follow state and counts
                        // are unchanged.
                        DialogHelper.hideFullScreenLoading();
                    }
                });
            } else {

                // You can't follow a playlist with no content
                if (playlist.getContent_count() == 0) {
                    // Returns before any loading dialog or request, so nothing happens for a
                    // playlist without content.
                    return;
                }

                DialogHelper.showFullScreenLoading((AppCompatActivity) context);
                PlaylistRepositoryImpl.getInstance().removeFromPlayList(playlist.getId()).subscribe(new Action1() {
                    @Override
                    public void call(Object value) {
                        onSuccess((Void) value);
                    }

                    // On success the control switches to its following look, the playlist is
                    // marked followed, followers grows by one and the header count is refreshed.
                    public void onSuccess(Void response) {
                        if(ViewUtils.isTablet(context.getResources())){
                            ((CustomTextView)view).setText(strings.translate("txtFollowing"));
                            view.setBackgroundResource(R.drawable.pink_action_button_bg_enabled);
                        }else {
                            ((ImageView) view).setImageResource(R.drawable.ic_playlist_followed);
                        }
                        DialogHelper.hideFullScreenLoading();
                        playlist.setFollowed(true);
                        playlist.setFollowers(playlist.getFollowers() + 1);
                        MessageUtils.showSnackbar(strings.translate(context.getString(R.string.txtFollowConfirmationFollowed)) + " " + playlist.getTitle());
                        updateFollowersText();
                        GtmEvent.builder().userAction().eventAction("Follow Playlist").eventLabel("Follow Playlist").eventCategory("Playlist").assetName(playlist.getTitle()).assetId(String.valueOf(playlist.getId())).send();

                    }
                }, new Action1() {
                    @Override
                    public void call(Object value) {
                        onError((Throwable) value);
                    }

                    public void onError(Throwable e) {
                        DialogHelper.hideFullScreenLoading();
                    }
                });
            }

        }
    }

    /**
     * Only handles the profile link: when pendingLogin is set, clears it and opens the stored
     * playlist's profile, finishing the activity on tablets.
     */
    public void resumeAfterLogin(){
        if (pendingLogin){
            pendingLogin = false;
            ProfileActivity.openProfile((Activity) context, pendingPlaylist.getProfile());
            if(ViewUtils.isTablet(context.getResources())) {
                ((Activity) context).finish();
            }
        }
    }
}
