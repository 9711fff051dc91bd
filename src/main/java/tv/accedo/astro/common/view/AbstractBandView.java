/*
 * Base for a titled horizontal strip of items built on FeedbackLayout. Each constructor inflates
 * the subclass layout, binds the title and list views, builds the adapter through createAdapter
 * and sets up a horizontal LinearLayoutManager with spacing. Subclasses supply the layout, the
 * adapter, how new data reaches it and what a tap does. setData swaps the list that the click
 * listener reads and hands it to bindAdapter. A tap is resolved to an item in that list before
 * onItemClick is called. sendGtmEvent reports a tapped item to analytics, through a
 * GtmEventProvider when one is set.
 */
package tv.accedo.astro.common.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.recyclerlisteners.ItemClickSupport;

/**
 * Adapter is the RecyclerView adapter type the subclass builds and DataType is the item type;
 * BandView fixes them as ProgramAdapter and BaseProgram.
 */
public abstract class AbstractBandView <Adapter extends RecyclerView.Adapter, DataType> extends FeedbackLayout {
	@BindView(R.id.band_title) TextView titleView;
	@BindView(R.id.band_items) RecyclerView recyclerView;
	/**
	 * Bound as optional, so this stays null when the subclass layout has no band_viewAll view.
	 */
	@BindView(R.id.band_viewAll) LinearLayout viewAllView;

	private Adapter adapter;
	/**
	 * Starts empty and is replaced, not copied, by setData; the click listener reads whatever list
	 * this field holds at tap time.
	 */
	private List<DataType> items = new ArrayList<>();
	private RecyclerView.ItemDecoration itemDecoration;
	/**
	 * Null until setGtmEventAdapter is called; sendGtmEvent picks its branch on it.
	 */
	private GtmEventProvider gtmEventAdapter;
	public AbstractBandView(Context context) {
		super(context);
		// getLayoutId, and later createAdapter, run inside this constructor before the subclass's
		// own field initializers, so overrides must not depend on subclass instance fields. The
		// feedback views inflated by the super constructor come first among the children.
		LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

		// Width matches the parent and height wraps the band content.
		ViewGroup.LayoutParams bandParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(bandParams);
		// Binding needs the inflated layout, and band_title and band_items must exist in it or the
		// lookup throws.
		ButterKnife.bind(this);

		titleView.setText("");

		// The adapter gets the initial empty list; later data reaches it only through bindAdapter.
		adapter = createAdapter(items);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);

		// The spacing comes from the vod_band_item_horizontal_space dimension, truncated to whole
		// pixels by the int cast, e.g. 12.6 px becomes 12.
		itemDecoration = SpacingItemDecoration.create(linearLayoutManager, (int) getResources().getDimension(R.dimen.vod_band_item_horizontal_space), true);
		recyclerView.addItemDecoration(itemDecoration);


        recyclerView.setAdapter(adapter);
        // Keeps up to ten off-screen item views ready before they go to the recycled pool.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);

		ItemClickSupport.attach(recyclerView).setClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, int position, View view) {
				// Ignores a negative position and a position left over after setData swapped in a
				// shorter list, e.g. position 4 with three items.
				if (position >= 0 && items.size() > position){
					AbstractBandView.this.onItemClick(items.get(position));
				}
			}
		});
	}

	public AbstractBandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same setup as the single-argument constructor; the three constructors must be kept in
		// step when one changes.
		LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

		ViewGroup.LayoutParams bandParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(bandParams);
		ButterKnife.bind(this);

		titleView.setText("");

		adapter = createAdapter(items);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);

		itemDecoration = SpacingItemDecoration.create(linearLayoutManager, (int) getResources().getDimension(R.dimen.vod_band_item_horizontal_space), true);
		recyclerView.addItemDecoration(itemDecoration);


		recyclerView.setAdapter(adapter);
		recyclerView.setItemViewCacheSize(10);
		recyclerView.setDrawingCacheEnabled(true);

		ItemClickSupport.attach(recyclerView).setClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, int position, View view) {
				if (position >= 0 && items.size() > position){
					AbstractBandView.this.onItemClick(items.get(position));
				}
			}
		});
	}

	public AbstractBandView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Same setup as the other two constructors, apart from the style attribute passed up.
		LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

		ViewGroup.LayoutParams bandParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(bandParams);
		ButterKnife.bind(this);

		titleView.setText("");

		adapter = createAdapter(items);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);

		itemDecoration = SpacingItemDecoration.create(linearLayoutManager, (int) getResources().getDimension(R.dimen.vod_band_item_horizontal_space), true);
		recyclerView.addItemDecoration(itemDecoration);


		recyclerView.setAdapter(adapter);
		recyclerView.setItemViewCacheSize(10);
		recyclerView.setDrawingCacheEnabled(true);

		ItemClickSupport.attach(recyclerView).setClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, int position, View view) {
				if (position >= 0 && items.size() > position){
					AbstractBandView.this.onItemClick(items.get(position));
				}
			}
		});
	}

	/**
	 * metaName is read as the item type and reshapes the event. Channels gives category linear;
	 * empty gives an empty category; Special Collections clears the genre; Playlist clears the
	 * type and sets content type Playlist. Any other value, e.g. Movies, gives category vod.
	 * metaName must not be null, as equals is called on it.
	 */
	protected void sendGtmEvent (String bandName,String metaName, String title, String id, String genre){
		if (gtmEventAdapter != null) {

			GtmEvent.EventBuilder builder = GtmEvent.builder();
			String assetCategory="";
			String contentType="Video";
			if(metaName.equals("Channels")){
				assetCategory="linear";
			}else if (metaName.equals("") || metaName.equals("Special Collections")){
				if(metaName.equals("Special Collections")){
					metaName="Special Collections";
					genre="";
				}
			}else if(metaName.equals("Playlist")){
				metaName="";
				contentType="Playlist";
				assetCategory="";
			}else {
				assetCategory ="vod";
			}

			// Label and action come from the provider and see the reshaped metaName, so a Playlist
			// item reaches them with an empty type.
			builder.userAction()
					.eventLabel(gtmEventAdapter.getEventLabel(bandName,metaName,title,id))
					.eventAction(gtmEventAdapter.getEventAction(bandName,metaName,title,id))
					.assetType(metaName)
					.assetName(title)
					.assetGenre(genre)
					.contentType(contentType)
					.assetCategory(assetCategory)
					.assetId(id);
			builder.send();

		} else {
			// Without a provider, a fixed Featured In event typed Special Collections is sent, and
			// bandName, metaName and genre are ignored.
			GtmEvent.builder().userAction()
					.eventAction("Featured In")
					.eventLabel(title)
					.assetName(title)
					.assetType("Special Collections")
					.contentType("Video")
					.assetId(id)
					.send();
		}

	}

	public void setGtmEventAdapter(GtmEventProvider gtmEventAdapter) {
		this.gtmEventAdapter = gtmEventAdapter;
	}

	/**
	 * Called once from the constructor with the still-empty items list.
	 */
	protected abstract Adapter createAdapter(List<DataType> data);

	public void setTitle(String title){
		titleView.setText(title);
	}

	/**
	 * Must push the data into the adapter and refresh it; the base class does neither.
	 */
	protected abstract void bindAdapter(Adapter adapter, List<DataType> data);

	/**
	 * The list is kept by reference, so later changes the caller makes to it show up in click
	 * lookups.
	 */
	public void setData(List<DataType> data){
		this.items = data;
		bindAdapter(adapter, data);
	}

	protected abstract void onItemClick(DataType item);

	/**
	 * Called from the constructor, so it should return a constant.
	 */
	protected abstract int getLayoutId();

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}


	public TextView getTitleView() {
		return titleView;
	}

	public RecyclerView.ItemDecoration getItemDecoration() {
		return itemDecoration;
	}

	public Adapter getBandAdapter() {
		return adapter;
	}

	/**
	 * Supplies the analytics label and action for a tapped item from the band name, item type,
	 * title and id.
	 */
	public interface GtmEventProvider {
		String getEventLabel(String bandName,String metaName, String title, String id);
		String getEventAction(String bandName,String metaName, String title, String id);
	}

}
