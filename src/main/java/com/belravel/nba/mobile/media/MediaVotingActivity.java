/*
 * Shows a media list in which each item carries a vote button, lets the user pick choices, and
 * posts one vote per picked item to a feedback server. onCreate reads the intent extras and
 * restores the saved ticket, vote set and cast flag from the default shared preferences. It then
 * calls setupMediaVoting, which fetches the feedback XML; the result fills choices and metadata,
 * draws the header through setImages and refreshes the adapter. The adapter reports each item's
 * button view, and taps toggle entries in voteChoices. Submitting posts every choice on an IO
 * thread after the ticket thread finishes, and verifyResults saves the vote once all posts report
 * success.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.AuthInfoGateLandingActivity;
import com.belravel.nba.mobile.accounts.InfoGateActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.MediaTicketRequest;
import com.belravel.nba.mobile.accounts.api.base.SSORestMethodResult;
import com.belravel.nba.mobile.accounts.data.AuthTicketInfo;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.voting.MediaVotingChoice;
import com.belravel.nba.mobile.media.voting.MediaVotingData;
import com.belravel.nba.mobile.media.voting.MediaVotingFeedback;
import com.belravel.nba.mobile.media.voting.MediaVotingMetadata;
import com.belravel.nba.mobile.media.voting.VotingInterfaces;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.giants.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives vote button callbacks from the inherited adapter and keeps all voting state in fields
 * read and written on the main thread, apart from the ticket thread and the work done inside the
 * RxJava callables.
 */
public class MediaVotingActivity extends MediaActivity implements View.OnClickListener, VotingInterfaces.VotingButtonActivityListener
{
	/**
	 * Taken from the superclass in populateViews, then given this activity as its listener.
	 */
	private MediaRecyclerViewAdapter adapter;
	
	private String mediaID = "";
	private String feedbackID = "";
	private String featureID = "";
	private String headerImageURL = "";
	private String clickthroughURL = "";
	private String infoWorkflowUUID = "";
	private TextView headerText;
	/**
	 * Number of selections shown in the header; set to 0 in onCreate and changed only by the add
	 * and remove methods.
	 */
	private int counter;
	private TextView instructionsText;
	private TextView successText;
	private TextView submitButton;
	
	private Context context;
	
	private RecyclerView recyclerView;
	private ArrayList<MediaVotingChoice> choices;
	
	public static final String EXTRA_MEDIA_ID = "Media Voting Activity mediaID";
	public static final String EXTRA_FEEDBACK_ID = "Media Voting Activity feedbackID";
	public static final String EXTRA_FEATURE_ID = "Media Voting Activity featureID";
	public static final String EXTRA_HEADER_IMAGE_URL = "Media Voting Activity headerImageURL";
	public static final String EXTRA_CLICKTHROUGH_URL = "Media Voting Activity clickthroughURL";
    public static final String EXTRA_INFO_WORKFLOW_UUID = "Media Voting Activity infoWorkflowUuid";
	
	/**
	 * Starts from an empty Node until the fetch replaces it; each successful post response
	 * replaces it again.
	 */
	private MediaVotingData pulseData = new MediaVotingData(new Node());
	/**
	 * Key/value pairs from the feedback metadata, read with the METADATA_KEY_ constants; a missing
	 * key returns null, which string concatenation prints as "null".
	 */
	private HashMap<String, String> metadata = new HashMap<>();
	
	/**
	 * Media item id to the vote button view the adapter reported for it; a later report for the
	 * same id replaces the earlier one.
	 */
	private HashMap<String, View> mediaViewMap = new HashMap<>();
	private HashMap<String, String> mediaChoiceMap = new HashMap<>();
	/**
	 * Ids of the selected media items, sent as choiceId; on start it is seeded from the saved vote
	 * set.
	 */
	private ArrayList<String> voteChoices =  new ArrayList<>();
	
	public static final String KEY_MEDIA_TICKET = "Media Voting Activity media ticket";
	public static final String KEY_VOTE_SET = "Media Voting Activity vote set";
	public static final String KEY_VOTE_CAST = "Media Voting Activity vote cast";
	
	/**
	 * Persisted under KEY_MEDIA_TICKET and sent as the ticket header on every vote post.
	 */
	private String mediaTicket;
	/**
	 * Stays null until getMediaTicket runs; the post callables join it when it is set.
	 */
	private Thread mediaTicketThread;
	private Set<String> voteSet;
	private boolean voteCast;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sharedPreferencesEditor;
	
	private boolean hasData;
	/**
	 * Button views painted by setVoteButton, all switched to the selected image once the vote is
	 * cast.
	 */
	private ArrayList<View> viewList  = new ArrayList<>();
	private String feedbackBaseUrl;
	private String feedbackUrl;
	private String postURL;
	/**
	 * One entry per post answer, "Success" or "Fail", compared against voteChoices by
	 * verifyResults.
	 */
	private ArrayList<String> resultList = new ArrayList<>();
	
	public static final String METADATA_KEY_INSTRUCTIONS = "vote-instructions";
	public static final String METADATA_KEY_MIN_TITLE = "vote-min-title";
	public static final String METADATA_KEY_MIN_MESSAGE = "vote-min-message";
	public static final String METADATA_KEY_HEADER_IMAGE_URL = "vote-header-image-url";
	public static final String METADATA_KEY_PREFIX = "vote-count-prefix";
	public static final String METADATA_KEY_MAX_NUMBER = "vote-max-number";
	public static final String METADATA_KEY_MAX_TITLE = "vote-max-title";
	public static final String METADATA_KEY_MAX_MESSAGE = "vote-max-message";
	public static final String METADATA_KEY_SUCCESS_MESSAGE = "vote-submitted-message";
	public static final String METADATA_KEY_MIN_NUMBER = "vote-min-number";

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = getApplicationContext();
		hasData = false;
		counter = 0;
		Intent i = getIntent();
		if (i.hasExtra(EXTRA_MEDIA_ID))
			mediaID = i.getStringExtra(EXTRA_MEDIA_ID);
		
		if (i.hasExtra(EXTRA_FEEDBACK_ID))
			feedbackID = i.getStringExtra(EXTRA_FEEDBACK_ID);
		
		if (i.hasExtra(EXTRA_FEATURE_ID))
			featureID = i.getStringExtra(EXTRA_FEATURE_ID);
		
		if (i.hasExtra(EXTRA_HEADER_IMAGE_URL))
			headerImageURL = i.getStringExtra(EXTRA_HEADER_IMAGE_URL);
		
		if (i.hasExtra(EXTRA_CLICKTHROUGH_URL))
			clickthroughURL = i.getStringExtra(EXTRA_CLICKTHROUGH_URL);

        if (i.hasExtra(EXTRA_INFO_WORKFLOW_UUID))
            infoWorkflowUUID = i.getStringExtra(EXTRA_INFO_WORKFLOW_UUID);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	
		super.onCreate(savedInstanceState);
		sharedPreferencesEditor = sharedPreferences.edit();
		
		mediaTicket = sharedPreferences.getString(KEY_MEDIA_TICKET, "");
		// A null default means nothing has been saved yet; in that case an empty set is created so
		// verifyResults can add to it.
		voteSet = sharedPreferences.getStringSet(KEY_VOTE_SET, null);
		voteCast = sharedPreferences.getBoolean(KEY_VOTE_CAST, false);
		if(voteSet != null){
			voteChoices.addAll(voteSet);
		} else {
			voteSet = new HashSet<>();
		}

		// Clears the static confirmation flag on InfoGateActivity each time this screen is
		// created.
		InfoGateActivity.profileConfirmed = false;
	
		// Only starts the fetch; the header, text and buttons are filled in later, when the data
		// arrives on the main thread.
		setupMediaVoting();
	}
	
	@Override
	protected void populateViews()
	{
		super.populateViews();
		
		// Reuses the superclass's recycler and adapter and registers this activity for both tap
		// and set events.
		recyclerView = super.recyclerView;
		adapter = super.adapter;
		adapter.setOnVoteButtonTappedListener(this);
		adapter.setOnVoteButtonSetListener(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void setLayoutId()
	{
		setContentView(R.layout.media_voting_activity);
	}
	
	/**
	 * Called from the fetch's onNext, so metadata is already filled when the header image, texts
	 * and submit button are bound.
	 */
	private void setImages(){
		ImageView imageView = findViewById(R.id.header_image);
		
		imageView.setVisibility(View.VISIBLE);
		Picasso.get().load(metadata.get(METADATA_KEY_HEADER_IMAGE_URL)).into(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(MediaVotingActivity.this, WebActivity.class);
				intent.putExtra("YinzMenuActivity url param", clickthroughURL);
				startActivity(intent);
			}
		});
		
		instructionsText = findViewById(R.id.instruction_text);
		instructionsText.setText(metadata.get(METADATA_KEY_INSTRUCTIONS));
		
		headerText = findViewById(R.id.counter_text);
		
		// For example, prefix "Votes: ", counter 3 and max number "10" give "Votes: 3 out of 10".
		headerText.setText(metadata.get(METADATA_KEY_PREFIX)+"" + counter + " out of " + metadata.get(METADATA_KEY_MAX_NUMBER));
		
		submitButton = findViewById(R.id.button_submit);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Submitting requires exactly ten selections; the add method never lets the count
				// go past ten, so any smaller count shows the minimum popup.
				if(voteChoices.size() == 10){
					registerVote();
				} else {
					Popup.actionPopup(MediaVotingActivity.this, metadata.get(METADATA_KEY_MIN_TITLE), metadata.get(METADATA_KEY_MIN_MESSAGE), new Runnable(){
						@Override
						public void run()
						{
			
						}
					}, "OK");
				}
			}
		});
		
		successText = findViewById(R.id.success_text);
		successText.setText(metadata.get(METADATA_KEY_SUCCESS_MESSAGE));
		
		// voteCast is restored from preferences, so after a finished vote the screen opens with
		// only the success text.
		if(voteCast){
			instructionsText.setVisibility(View.GONE);
			headerText.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			successText.setVisibility(View.VISIBLE);
		} else {
			instructionsText.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
			successText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Paints buttons only after the data has arrived and the number of reported views equals the
	 * number of choices; with 12 choices, only the twelfth distinct report triggers setVoteButton.
	 */
	public void getMediaItems(MediaItem mediaItem, View imageView){
		mediaViewMap.put(mediaItem.id, imageView);
	
		if(hasData){
			if(mediaViewMap.size() == choices.size()){
				setVoteButton(mediaViewMap);
			}
		}
	}
	
	/**
	 * Looks up each choice's choice text among the media item ids, so a button appears only where
	 * that text equals an item id; choices with no reported view are skipped.
	 */
	private void setVoteButton(HashMap<String, View> mediaViewMap2)
	{
		for(int i= 0; i < choices.size(); i++){	
			String votingChoice = choices.get(i).getChoice();
			String votingId = choices.get(i).getId();
		
			if(mediaViewMap2.get(votingChoice) != null){
				mediaChoiceMap.put(votingChoice, votingId);
			
				ImageView imageView = (ImageView) mediaViewMap2.get(votingChoice);
				imageView.setVisibility(View.VISIBLE);
				viewList.add(imageView);
				// Items already in voteChoices, including those restored from a saved vote, get
				// the selected image.
				if(voteChoices != null && voteChoices.contains(votingChoice)){
					imageView.setImageResource(R.drawable.voting_button_selected);
				} else {
					imageView.setImageResource(R.drawable.voting_button_select);
				}
			}
		}
	}
	
	/**
	 * Acts only on items that have a reported view, and caps the selections at ten no matter what
	 * the max number in the metadata says: the tenth tap is accepted and the eleventh shows the
	 * max popup.
	 */
	public void addMediaItemToVoteMap(MediaItem mediaItem){
		if(mediaViewMap.containsKey(mediaItem.id)){
			if(mediaViewMap.get(mediaItem.id) != null){
				ImageView imageView = (ImageView) mediaViewMap.get(mediaItem.id);
				
				if(voteChoices.size() < 10){
					voteChoices.add(mediaItem.id);
					counter = counter + 1;
					headerText.setText(metadata.get(METADATA_KEY_PREFIX)+"" + counter + " out of " + metadata.get(METADATA_KEY_MAX_NUMBER));
					
					imageView.setImageResource(R.drawable.voting_button_selected);
				} else {
					Popup.actionPopup(MediaVotingActivity.this, metadata.get(METADATA_KEY_MAX_TITLE), metadata.get(METADATA_KEY_MAX_MESSAGE), new Runnable(){
						@Override
						public void run()
						{
			
						}
					}, "OK");
				}
			}
		}
	}

	/**
	 * List.remove with an object removes the first matching id, and the counter goes down by one
	 * to match.
	 */
	public void removeMediaItemFromVoteMap(MediaItem mediaItem){
		if(mediaViewMap.containsKey(mediaItem.id)){
			if(mediaViewMap.get(mediaItem.id) != null){
				ImageView imageView = (ImageView) mediaViewMap.get(mediaItem.id);	
				voteChoices.remove(mediaItem.id);
				counter = counter - 1;
				headerText.setText(metadata.get(METADATA_KEY_PREFIX)+"" + counter + " out of " + metadata.get(METADATA_KEY_MAX_NUMBER));
	
				imageView.setImageResource(R.drawable.voting_button_select);
			}
		}
	}
	
	/**
	 * Does nothing once a vote is cast; otherwise it starts a ticket request if none is stored and
	 * asks for confirmation before posting.
	 */
	private void registerVote(){

		if(!voteCast){
			if(TextUtils.isEmpty(mediaTicket))
			{
				// The ticket request runs on its own thread and is not awaited here;
				// postVotingData's requests wait for it before they read mediaTicket.
				getMediaTicket();	
			}

			// OK posts every choice and Cancel does nothing.
			Popup.actionPopup(this, "Are you sure?", "Are you sure you'd like to submit your votes?", new Runnable(){
				@Override
				public void run()
				{
					// Cleared so answers from an earlier attempt are not counted in this one.
					resultList.clear();
					for(int i = 0; i < voteChoices.size(); i++) {
						// The offset is in seconds from the first feedback's start time: now
						// 1,000,500 and start 1,000,000 give 500. A non-numeric start time makes
						// parseLong throw.
						Long tsLong = System.currentTimeMillis()/1000;
						Long offset = tsLong - Long.parseLong(pulseData.getFeedbacks().get(0).getStartTime());
						
						JSONObject body = new JSONObject();
						try {
							body.put("choiceId", voteChoices.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							body.put("offset", offset);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
						// The post path is the feedback base URL followed by mediaID, "/" and feedbackID.
						postURL = feedbackBaseUrl + mediaID + "/" + feedbackID;
		
						postVotingData(postURL, body);
					}
					// This runs right after the posts are started; the vote counts as cast once
					// every post has answered with success (each answer checks again).
					verifyResults();
				}
			}, "OK", new Runnable(){
			@Override
				public void run()
				{
			
				}
			}, "Cancel");
		}
	}
	
	/**
	 * Opens the info gate directly when the user is authenticated and the feature id is empty or
	 * authenticated, and the landing screen otherwise; both get the same four extras.
	 */
	private void authenticatedUser()
	{
		if(BelravelAccountManager.isUserAuthenticated() && (TextUtils.isEmpty(featureID) || BelravelAccountManager.isFeatureAuthenticated(featureID)))
		{
			Intent intent = new Intent(this, InfoGateActivity.class);
			intent.putExtra("auth info gate feature id", featureID);
			intent.putExtra("info gate id", infoWorkflowUUID);
			intent.putExtra("auth info gate feature ycurl", "yc://feature/NOOP");
			intent.putExtra("auth info gate always launch form", "false");
			startActivity(intent);
		}

		else
		{
			Intent intent = new Intent(this, AuthInfoGateLandingActivity.class);
			intent.putExtra("auth info gate feature id", featureID);
			intent.putExtra("info gate id", infoWorkflowUUID);
			intent.putExtra("auth info gate feature ycurl", "yc://feature/NOOP");
			intent.putExtra("auth info gate always launch form", "false");
			startActivity(intent);
		}
	}
	
	/**
	 * Runs the blocking SSO request off the main thread with the cached access ticket. A null
	 * resource leaves mediaTicket as it was, so the posts send that value.
	 */
	private void getMediaTicket(){
		mediaTicketThread = new Thread(){
			public void run(){

				MediaTicketRequest mediaTicketRequest = new MediaTicketRequest(BelravelAccountManager.getCachedAccessTicket());            

				SSORestMethodResult<AuthTicketInfo> res = mediaTicketRequest.execute();
				if (res.getResource() != null)
				{
					mediaTicket = res.getResource().ticket;
					sharedPreferencesEditor.putString(KEY_MEDIA_TICKET, mediaTicket).apply();
					DLog.v("MediaTicket", mediaTicket);
				}
			}
		};	
		mediaTicketThread.start();
	}

	private void setupMediaVoting(){

		// The feedback URL is the server URL, then the feedback path, then mediaID.
		feedbackBaseUrl = getString(R.string.media_server_url) + getString(R.string.feedback_url);
		feedbackUrl = feedbackBaseUrl + mediaID;
		fetchFanPulseData(feedbackUrl);
	
	}

	private void fetchFanPulseData(String pulseURL)
	{
		// Requests XML, which the second overload parses into a Node.
		Request request = new Request.Builder()
				.header("Accept", "application/xml")
				.header("Content-Type", "application/xml")
				.url(pulseURL)
				.build();
	
		fetchFanPulseData(request);
	}

	/**
	 * Downloads and parses on the IO scheduler and handles the result on the main thread; errors
	 * are only logged, so the header and buttons stay unset.
	 */
	private void fetchFanPulseData(final Request request)
	{
		Observable.fromCallable(new Callable<Node>() {
			@Override
			public Node call() throws Exception {
				Response response = OkConnectionFactory.getCachedClient().newCall(request).execute();
				byte[] responseData = response.body().bytes();
				return NodeFactory.nodeFromBytes(responseData);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Node>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				DLog.v("FanPulseDataLoad", e.toString());
			}

			@Override
			public void onNext(Node node) {
				pulseData = new MediaVotingData(node);
				// Uses only the first feedback and assumes at least one feedback and one choice,
				// since both are read with get(0).
				MediaVotingFeedback feedback = pulseData.getFeedbacks().get(0);
				choices = feedback.getChoices();
				
				ArrayList<MediaVotingMetadata> metaData = feedback.getMetadata();
				for (int i = 0; i < metaData.size(); i++)
				{
					MediaVotingMetadata mv = metaData.get(i);
					metadata.put(mv.getKey(), mv.getValue());
				}
				
				setImages();
				DLog.v("FanPulse", choices.get(0).getChoice());
				// Set only after choices is assigned, because getMediaItems compares its size; the
				// notify then lets the adapter bind again.
				hasData = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Each call posts one choice, and the join makes sure the ticket header holds the ticket
	 * fetched in registerVote rather than an empty value.
	 */
	private void postVotingData(final String postURL, final JSONObject bodyJSON)
	{
		Observable.fromCallable(new Callable<Connection>() {
			@Override
			public Connection call() throws Exception {
				HashMap<String, String> headerMap = new HashMap<>();
				headerMap.put("Content-Type", "application/json");
				headerMap.put("X-BelraVel-AppId", Config.APP_ID);
				headerMap.put("X-BelraVel-DeviceId", AnalyticsManager.getAdvertisingId());
				if (mediaTicketThread != null) {
					mediaTicketThread.join();
				}
				headerMap.put("X-BelraVel-Ticket", mediaTicket);

				return ConnectionFactory.getConnection(postURL, ConnectionFactory.RequestMethod.POST, bodyJSON.toString().getBytes(), headerMap, null, true, false, false);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Connection>() {

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// A failed call records "Fail", which keeps verifyResults from marking the vote
				// cast.
				resultList.add("Fail");
				DLog.v("FanPulseDataLoad", e.toString());
				verifyResults();
			}

			@Override
			public void onNext(Connection response) {
				// A successful response body is parsed as new voting data, and only an HTTP 200
				// answer adds "Success".
				if(response.successfulResponse())
				{
					pulseData = new MediaVotingData(NodeFactory.nodeFromBytes(response.data));
				}
				if(response.code == HttpURLConnection.HTTP_OK)
				{
					resultList.add("Success");
				}
				verifyResults();
			}
		});
	}

	/**
	 * The vote counts as cast only when the number of answers equals the number of choices and
	 * none is "Fail"; with ten choices it needs ten "Success" entries, so the call made right
	 * after posting, with an empty list, does nothing.
	 */
	private void verifyResults(){
		if(resultList.size() == voteChoices.size() && !resultList.contains("Fail")){
			voteCast = true;
			voteSet.addAll(voteChoices);
			Toast.makeText(this, "Your vote has been submitted", Toast.LENGTH_SHORT).show();
			// Persisting the flag and the vote set makes the screen open in its submitted state
			// next time.
			sharedPreferencesEditor.putBoolean(KEY_VOTE_CAST, voteCast).putStringSet(KEY_VOTE_SET, voteSet).apply();
			
			for(int i = 0; i< viewList.size(); i++){
				ImageView image = (ImageView) viewList.get(i);
				image.setImageResource(R.drawable.voting_button_selected);
			}
			
			adapter.notifyDataSetChanged();
			
			instructionsText.setVisibility(View.GONE);
			headerText.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			successText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Taps are ignored after the vote is cast; otherwise a tap removes the item if it is already
	 * chosen and adds it if not.
	 */
	@Override
	public void onVotingButtonTappedListener(MediaItem mediaItem)
	{
		if(!voteCast){
			if(voteChoices.contains(mediaItem.id)){
			removeMediaItemFromVoteMap(mediaItem);
			} else {
				addMediaItemToVoteMap(mediaItem);
			}
		}
	}

	/**
	 * The adapter calls this with each item's button view, which getMediaItems stores.
	 */
	@Override
	public void onVotingButtonSetListener(View view, MediaItem mediaItem)
	{
		getMediaItems(mediaItem, view);
	}
}
