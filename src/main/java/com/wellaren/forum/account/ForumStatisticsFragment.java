/*
 * Loads a forum module's statistics in the background and shows them as a themed card list, or an
 * empty view when nothing usable comes back. onActivityCreated reads the module id, looks up the
 * module, hides both result views and starts LoadStatisticsTask. The refresh menu item and an
 * activity result with request code 111 start the task again. The task fetches a ServiceResult,
 * turns each non-null count into a formatted StatisticsEntry, and hands the list to
 * StatisticsCard, which builds one StatisticsRow per entry. The views, module and id are fields
 * shared with the task, so they must be set before any task runs.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ao.project.R;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsEntry;
import com.wellaren.entity.forum.ForumAccountState;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment  {
	//Dependencies
	protected ApplicationContext appContext;
	
	//View
	private TextView emptyView;
	/**
	 * Holds the card view found in onActivityCreated; the task either fills and shows it or hides
	 * it, and reuses its current card on later loads.
	 */
	private CardViewNative statsCard;
	
	//Bundled Data
	protected long moduleId;
	/**
	 * Looked up from the forum manager by moduleId. It may be null, and the fetch step then fails
	 * into the empty view.
	 */
	private ForumAccountState module;
	
	//Tasks
	private LoadStatisticsTask statsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The cast needs the application object to be an ApplicationContext, otherwise it throws
		// ClassCastException; the configuration and forum manager are reached through it.
		appContext = (ApplicationContext)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Only the exact theme value "DARK" picks the dark layout; any other value gets the light
		// one.
		if (appContext.configManager.theme.PrimaryBgColor.equals("DARK"))  
		{
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		}
		else
		{
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Set vars
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		module = appContext.forumManager.getForumModule(moduleId);
		
		//Views
		statsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		// Both result views start hidden, so neither shows before the task decides which one
		// applies.
		statsCard.setVisibility(View.GONE);
		
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
				
		//Start new refresh task
		statsTask = new LoadStatisticsTask();
		// Started here rather than in onCreate because it needs moduleId, module and both views,
		// all set just above.
		statsTask.execute();
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try
		{
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			// The action bar colour is parsed from the theme and its contrast colour picks the
			// refresh icon: white gives the white icon, anything else the black one. A parse
			// failure is logged and the icon keeps its menu default.
			int textColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.theme.ActionBarBgColor));
			if (textColor == Color.WHITE)
			{
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			}
			else
			{
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {  
		case R.id.menu_refresh:
			
			// A new task starts only when none exists or the previous one has finished, so
			// repeated taps never run two loads at once.
			if (statsTask == null || statsTask.status == BackgroundTask.Status.FINISHED)
			{
				//start background task
				statsTask = new LoadStatisticsTask();
				statsTask.execute();
			}
			break;
		}

		// The super call's result is returned, so this method does not mark the item as handled
		// itself.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			// Request code 111 reloads regardless of resultCode and without checking for a running
			// task; other codes are ignored.
			case 111:
					//restart statistics task
					statsTask = new LoadStatisticsTask();
					statsTask.execute();							
				break;
		}
	}
	
	
	//** Statistics Task **//
	private final class LoadStatisticsTask extends BackgroundTask
	{
		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is logged and the spinner
				// keeps its layout visibility.
				ProgressBar progress = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// The result travels as a plain Object and is cast back in onPostExecute.
			return fetchStatistics();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object resultObj) {
			
			//Skip if the fragment is no longer attached
			if (!ForumStatisticsFragment.this.isAdded()) {
				return;
			}

			ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) resultObj;
	
			// All three conditions must hold for the card path; a null result, a failure or
			// missing data all show the empty view.
			if (result != null && result.success && result.data != null) {
				
				//New locale-aware number formatter
				DecimalFormat numberFormatter = new DecimalFormat();
				
				//Statistics entries
				List<StatisticsEntry> statisticsEntries = new ArrayList<StatisticsEntry>();
				
				//Total Threads
				if (result.data.totalThreads != null) {
					// Each count adds a row only when non-null, keeping the fixed order threads,
					// posts, members, active, online, guests; if only posts and online are set,
					// the card gets two rows in that order.
					StatisticsEntry stats = new StatisticsEntry();
					stats.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
					stats.value = numberFormatter.format(result.data.totalThreads);
					statisticsEntries.add(stats);
				}
				
				//Total Posts
				if (result.data.totalPosts != null) {
					StatisticsEntry stats = new StatisticsEntry();
					stats.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
					stats.value = numberFormatter.format(result.data.totalPosts);
					statisticsEntries.add(stats);
				}
				
				//Total Members
				if (result.data.totalMembers != null) {
					StatisticsEntry stats = new StatisticsEntry();
					stats.label = ForumStatisticsFragment.this.getString(R.string.total_members);
					stats.value = numberFormatter.format(result.data.totalMembers); 
					statisticsEntries.add(stats);
				}
				
				//Active Members
				if (result.data.activeMembers != null) {
					StatisticsEntry stats = new StatisticsEntry();
					stats.label = ForumStatisticsFragment.this.getString(R.string.active_members);
					stats.value = numberFormatter.format(result.data.activeMembers);
					statisticsEntries.add(stats);
				}
				
				//Total Online
				if (result.data.totalOnline != null) {
					StatisticsEntry stats = new StatisticsEntry();
					stats.label = ForumStatisticsFragment.this.getString(R.string.total_online);
					stats.value = numberFormatter.format(result.data.totalOnline);
					statisticsEntries.add(stats);
				}
				
				//Guest Online
				if (result.data.guestOnline != null) {
					StatisticsEntry stats = new StatisticsEntry();
					stats.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
					stats.value = numberFormatter.format(result.data.guestOnline);
					statisticsEntries.add(stats);
				}
				
		
				//Stats Card
				if (statisticsEntries.size() > 0)
				{
					
					//Set the card, or replace the one already shown
					StatisticsCard card = new StatisticsCard(appContext);
					// Must be set before the card is used, because initChildren() iterates entries and
					// would throw on null.
					card.entries = statisticsEntries;
					card.init();
					
					// The first load attaches a card; later loads swap it out on the same view.
					if (statsCard.getCard() == null)
					{
						statsCard.setCard(card);
					}
					else
					{
						statsCard.replaceCard(card);
					}
					
					
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					//show empty
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				
				
			}
			else
			{
				//show empty
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				
				// The toast appears only for a non-empty message; a null result from
				// fetchStatistics shows the empty view silently.
				if (result != null && result.message != null	&& result.message.length() > 0)
				{
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				}
			}

			// Hide circle progress spinner
			try {
				// The spinner fades out over fade_out_fast and ProgressHideListener sets it to
				// GONE when the fade ends.
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation progressAnimFadeOut = AnimationUtils.loadAnimation(ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
					progressAnimFadeOut.setAnimationListener(new ProgressHideListener(progress));
					progress.startAnimation(progressAnimFadeOut);

				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {
		}
		
		
		private ServiceResult<ForumStatistics> fetchStatistics() {
			try
			{
				//Load module if not loaded
				if (module.statistics == null)
				{
					// The module config is loaded before fetching whenever the module has no
					// statistics yet; a failure here is caught below like a failed fetch.
					appContext.forumManager.loadConfig(moduleId);
				}
				
				return appContext.forumManager.fetchForumStatistics(moduleId);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
				// Returning null sends onPostExecute down its empty-view path.
				return null;
			}
		}
	}
	
	
	//** Custom Card **//
	public final class StatisticsCard extends CardWithList
	{
		/**
		 * Set by the task before init(); package-private so the enclosing fragment can assign it.
		 */
		List<StatisticsEntry> entries;
		private List<CardWithList.ListObject> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		public int getChildLayoutId()
		{
			// The row layout follows the theme each time it is asked for, using the same "DARK"
			// test as the fragment layout.
			int cardLayoutId = 0;
			if (appContext.configManager.theme.PrimaryBgColor.equals("DARK")) {
				cardLayoutId = R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				cardLayoutId = R.layout.forum_statistics_cardwithlist_item_light;
			}
			return cardLayoutId;
		}

		@Override
		protected List<CardWithList.ListObject> initChildren()
		{

			rows = new ArrayList<CardWithList.ListObject>();

			for (StatisticsEntry entry : entries) {
				StatisticsRow row = new StatisticsRow(this);

				row.label = entry.label;
				row.value = entry.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;

				rows.add(row);
			}

			return rows;
		}

		@Override
		public View setupChildView(CardWithList.ListObject cardRow, View convertView)
		{

			TextView mTitle = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView mSecondaryTitle = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView icoImageView = (ImageView) convertView
					.findViewById(R.id.icon);

			mTitle.setText(((StatisticsRow) cardRow).label);

			// Values over 20 characters are cut to their first 19 plus "...", so a 25-character
			// value shows as 22 characters, while one of exactly 20 shows whole.
			if (((StatisticsRow) cardRow).value.length() > 20)
			{
				mSecondaryTitle.setText(((StatisticsRow) cardRow).value.substring(0, 19) + "...");	
			}
			else
			{
				mSecondaryTitle.setText(((StatisticsRow) cardRow).value);
			}

			icoImageView.setImageResource(((StatisticsRow) cardRow).iconRes);
			// Alpha 200 of 255 leaves the tinted icon partly transparent.
			icoImageView.setColorFilter(Color.argb(200, 60, 178,
					239));

			return convertView;

		}
		
		//** Header **//
		public final class StatisticsHeaderCard extends CardHeader
		{
			/**
			 * When null or empty the header icon view is hidden instead of loaded.
			 */
			public String iconUrl;
			
			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view)
			{
				if (view == null) { return; }

				// Retrieve logo image
				SimpleDraweeView ico = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (ico != null) {
					if (TextUtils.isEmpty(iconUrl) == false) {
						try
						{
							PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
							// Tap-to-retry is off, so a failed image load stays failed; passing
							// the old controller lets Fresco reuse it for the same view.
							builder.setTapToRetryEnabled(false);
							
							ico.setController(builder
									.setOldController(ico.getController()).build());
						}
						catch (Exception ex)
						{
							ErrorLogger.log(ex);
						}
					} else {
						ico.setVisibility(View.GONE);
					}
				}

				// Retrieve title
				TextView site_title = (TextView) view.findViewById(R.id.card_header_title);
				if (site_title != null) {
					// The title comes from the header's setTitle, and its colour follows the
					// theme.
					site_title.setText(getTitle());
					
					if (appContext.configManager.theme.PrimaryBgColor
							.equals("DARK")) {
						site_title.setTextColor(appContext.getResources()
								.getColor(R.color.theme_dark_title));
					} else {
						site_title.setTextColor(appContext
								.getResources().getColor(
										R.color.theme_light_title));
					}
				}
			}
		}

		//** List Row **//
		public final class StatisticsRow extends CardWithList.DefaultListObject
		{
			public int iconRes = 0;
			public String label;
			public String value;
			
			public StatisticsRow(Card card) {
				super(card);

				// A row click toasts the full value, which shows text that setupChildView may have
				// shortened.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {

					@Override
					public void onItemClick(CardWithList.ListObject cardRow) {
						StatisticsRow row = (StatisticsRow) cardRow;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();

					}
				});
			}
		}
		@Override
		protected void initCard()
		{
			// Only rows react to clicks; the card as a whole is not clickable.
			setClickable(false);
		}
		@Override
		protected CardHeader initCardHeader()
		{
			StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
			// iconUrl is not assigned here, so the header's icon view ends up hidden.
			header.setTitle(ForumStatisticsFragment.this.getString(R.string.statistics));
			return header;
		}
	};
	
	/**
	 * The fade-out animation does not change visibility by itself; this listener sets the bar to
	 * GONE once the fade ends so it stays hidden.
	 */
	final class ProgressHideListener implements Animation.AnimationListener{
		private ProgressBar progressBar;
		
		public ProgressHideListener(ProgressBar pb) {
			this.progressBar = pb;
		}

		@Override
	    public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
	    }
	    
	    @Override
	    public void onAnimationRepeat(Animation animation){}
	    
	    @Override
	    public void onAnimationStart(Animation animation)
	    {
	    }        
	}
}
