/*
 * Shows one OMSession record, chosen by the object id in the push JSON extra of the launching
 * intent, and lets the user join, leave or (as admin) approve it. Each resume runs
 * continueLoadData, which binds the views once through setupView, fetches the session with
 * getSession and then subscribes to live updates through prepareLiveQuery. getSession fills the
 * title, description, images, countdown, attender count and action button label, hands the session
 * to the chat view, and may prepare the map. A sliding panel hosts the chat, and its state drives
 * whether the chat app bar is expanded. Back presses close the map first, then collapse the panel,
 * and are swallowed while the circle timer is visible.
 */
package com.pelvinix.onemind.activities;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.JsonHelper;
import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.location.LocationHelper;
import com.pelvinix.onemind.helpers.ui.MessagesHelper;
import com.pelvinix.onemind.helpers.ui.UIHelper;
import com.pelvinix.onemind.views.ActionButton;
import com.pelvinix.onemind.views.ChatView;
import com.pelvinix.onemind.views.HelpView;
import com.pelvinix.onemind.views.SessionMapView;
import com.pelvinix.onemind.views.SlidingUpPanelLayout;
import com.pelvinix.onemind.views.ToolbarContainer;
import com.asp.fliptimerviewlibrary.CountDownClock;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogOutCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import ir.androidexception.andexmaphelper.AndExMapHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class SessionActivity extends AdvancedActivity {

	private static final String TAG = SessionActivity.class.getCanonicalName();
	public SessionMapView sessionMapView;
	private SlidingUpPanelLayout slidingUpPanelLayout;
	private ToolbarContainer toolbarContainer;
	private ImageView image;
	private AppCompatTextView description;
	private ActionButton translate;
	private TextView title;
	private CountDownClock sessionTimer;
	private TextView attenders;
	private RelativeLayout timerContainer;
	private ActionButton actionButton;
	/**
	 * Set only in getSession's callback and null until the first fetch succeeds, so the action
	 * button, join and unjoin all return early before then.
	 */
	private ParseObject thisSession;
	private ImageView suggestorImage;
	private TextView suggestorTitle;
	/**
	 * Reset to an empty list at the start of every getSession and replaced with the fetched
	 * attenders when there is at least one; initMap passes it to the map markers.
	 */
	private List<ParseUser> attendersList;
	private ChatView chatView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);
		// Starts with an empty title; getSession calls initActionBar again with the localized
		// thought title once the session arrives.
		initActionBar(findViewById(android.R.id.content), "", 1);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume refetches the session, so returning to the screen shows current attenders
		// and button state.
		continueLoadData();
	}

	/**
	 * Binds every view this class touches, including the inherited circleTimerView, loadingView
	 * and helpView fields. It must run before getSession, whose callback writes into these views.
	 */
	public void setupView(){
		Log.d(TAG, "setupView");
		slidingUpPanelLayout = findViewById(R.id.sliding_layout);
		toolbarContainer = findViewById(R.id.toolbar_container);
		circleTimerView = findViewById(R.id.circle_timer);
		image = findViewById(R.id.image);
		translate = findViewById(R.id.translate);
		title = findViewById(R.id.title);
		description = findViewById(R.id.description);
		attenders = findViewById(R.id.attenders);
		actionButton = findViewById(R.id.action_button);
		timerContainer = findViewById(R.id.timer_container);
		suggestorImage = findViewById(R.id.suggestor_image);
		suggestorTitle = findViewById(R.id.suggestor_title);
		sessionTimer = findViewById(R.id.session_timer);
		loadingView = findViewById(R.id.loading_view);
		helpView = findViewById(R.id.help_view);
		sessionMapView = findViewById(R.id.map_view);
		chatView = findViewById(R.id.chat);


		timerContainer.setVisibility(View.VISIBLE);
		// Lets a long description scroll inside its own bounds instead of growing the layout.
		description.setMovementMethod(new ScrollingMovementMethod());
		setOnClicks();
	}

	public void setOnClicks(){
		toolbarContainer.setToolBarBack();

		// The toolbar "more" button is reused as the map button; initMap makes it visible once the
		// map is ready.
		toolbarContainer.getToolBarMore().setImageResource(R.drawable.ic_map);
		toolbarContainer.getToolBarHelp().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens help only when it is hidden, so a second tap does not reset the help type.
				if (helpView!=null && helpView.getVisibility() == View.GONE) {
					helpView.setVisibility(View.VISIBLE);
					helpView.decideType(HelpView.HELP_TYPE.ATTENDER.getValue());
				}
			}
		});
		toolbarContainer.getToolBarMore().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initMap(true);
			}
		});
		// If the layout has no info view, findViewById returns null and the call throws; the catch
		// lets the remaining listeners still be attached.
		try {
			findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (helpView!=null && helpView.getVisibility() == View.GONE) {
						helpView.setVisibility(View.VISIBLE);
						helpView.decideType(HelpView.HELP_TYPE.TIMER.getValue());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (thisSession == null) return;

				// The approve branch is checked first: an admin viewing a session whose thought
				// has approved false gets approval instead of join. The button stays disabled to
				// block repeat calls and is re-enabled only on error; success closes the screen.
				if (isUserAdmin()  && !thisSession.getParseObject("thought").getBoolean("approved")){

					actionButton.setEnabled(false);

					HashMap<String, String> params = new HashMap<>();
					params.put("sessionObjectId", thisSession.getObjectId());
					ParseCloud.callFunctionInBackground("approveSession", params, new FunctionCallback<ArrayList<ParseObject>>() {
						public void done(ArrayList<ParseObject> sessions, ParseException e) {
							if (e == null) {
								UIHelper.showSpecialToast(SessionActivity.this, "Session Approved!");
								finish();
							} else {
								e.printStackTrace();
								actionButton.setEnabled(true);
								Toast.makeText(SessionActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});

				} else if(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
					// Anonymous users are sent to the required screen instead of joining or
					// leaving.
					IntentHelper.goRequiredActivity(SessionActivity.this);
				} else {

					// Membership is read from the button label, which getSession sets to the
					// unjoin text when the current user is among the attenders.
					if (actionButton.getText().equalsIgnoreCase(getString(R.string.unjoin))) {
						Log.d(TAG, "unJoinSession");
						actionButton.setEnabled(false);
						unjoin();
					} else {
						actionButton.setEnabled(false);
						join();
					}
				}
			}
		});


		((AppBarLayout)chatView.findViewById(R.id.appbar_layout)).setExpanded(false, false);

		// Tapping session details inside the chat collapses the panel back to the details view.
		chatView.findViewById(R.id.session_details).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		});

		// The click layer is the parent of the dummy app bar; a tap expands the chat panel, or
		// sends a user with no current ParseUser to the required screen.
		RelativeLayout chatClickLayer = (RelativeLayout) chatView.findViewById(R.id.appbar_dummy).getParent();
		chatClickLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ParseUser.getCurrentUser() == null) {
					IntentHelper.goRequiredActivity(SessionActivity.this);
				} else {
					slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				}
			}
		});

		// Only the chat coordinator area starts a drag of the panel.
		slidingUpPanelLayout.setDragView(chatView.findViewById(R.id.chat_coordinator_layout));
		// The chat app bar is expanded and the dummy bar hidden whenever the panel is sliding,
		// expanded or anchored; both revert when it is collapsed or hidden.
		slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				if (chatView!= null) {
					((AppBarLayout) chatView.findViewById(R.id.appbar_layout)).setExpanded(true, true);
					chatView.findViewById(R.id.appbar_dummy).setVisibility(View.GONE);
				}
			}

			@Override
			public void onPanelCollapsed(View panel) {
				if (chatView!= null) {
					((AppBarLayout) chatView.findViewById(R.id.appbar_layout)).setExpanded(false, true);
					chatView.findViewById(R.id.appbar_dummy).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPanelExpanded(View panel) {
				if (chatView!= null) {
					((AppBarLayout) chatView.findViewById(R.id.appbar_layout)).setExpanded(true, true);
					chatView.findViewById(R.id.appbar_dummy).setVisibility(View.GONE);
				}
			}

			@Override
			public void onPanelAnchored(View panel) {
				if (chatView!= null) {
					((AppBarLayout) chatView.findViewById(R.id.appbar_layout)).setExpanded(true, true);
					chatView.findViewById(R.id.appbar_dummy).setVisibility(View.GONE);
				}
			}

			@Override
			public void onPanelHidden(View panel) {
				if (chatView!= null) {
					((AppBarLayout)chatView.findViewById(R.id.appbar_layout)).setExpanded(false, true);
					chatView.findViewById(R.id.appbar_dummy).setVisibility(View.VISIBLE);
				}
			}
		});

		// The slide listener fires only on changes, so a panel already expanded or dragging is
		// synced here without animation.
		if (slidingUpPanelLayout != null &&
				(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
			((AppBarLayout) chatView.findViewById(R.id.appbar_layout)).setExpanded(true, false);
			chatView.findViewById(R.id.appbar_dummy).setVisibility(View.GONE);
		}
	}

	/**
	 * chatView being null marks that setupView has not run yet; later calls skip straight to the
	 * fetch and live query.
	 */
	public void continueLoadData(){
		if (chatView== null){
			setupView();
		}

		getSession();

		prepareLiveQuery();
	}

	public void prepareLiveQuery(){
		// Replaced only while no client holds it, as in AdvancedActivity.
		if (parseLiveQueryClient == null) {
			listenedQuery = ParseQuery.getQuery("OMSession");
			// Uses the same push object id as getSession, so live updates watch the session this
			// screen shows.
			listenedQuery.whereEqualTo("objectId", JsonHelper.parsePushDataJsonByKey(getIntent().getStringExtra("json_from_push"), getString(R.string.push_object_id)));
		}
		initLiveQuery();
	}

	/**
	 * Only one fetch runs at a time: while isQueryOn is set, a further call goes to queryBounce
	 * and returns. The callback calls queryBounce when it finishes, on success, empty result or
	 * error alike.
	 */
	private void getSession() {

		if (isQueryOn){
			queryBounce();
			return;
		}

		isQueryOn = true;
		// Cleared before fetching so markers from an earlier load are not reused if the attender
		// query fails.
		attendersList = new ArrayList<>();
		loadingView.setVisibility(View.VISIBLE);

		ParseQuery<ParseObject> query = ParseQuery.getQuery("OMSession");
		query.whereEqualTo("objectId", JsonHelper.parsePushDataJsonByKey(getIntent().getStringExtra("json_from_push"), getString(R.string.push_object_id)));
		// Including thought and its suggestor brings them in the same request, so the reads below
		// use fetched data rather than bare pointers.
		query.include("thought");
		query.include("thought.suggestor");
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> parseObjects, ParseException e) {
				if (e == null) {
					if (parseObjects != null && !parseObjects.isEmpty()) {
						try {
							thisSession = parseObjects.get(0);
							// Stored globally for the chat; onDestroy clears it again.
							Constants.currentChatId = thisSession.getObjectId();

							ParseObject thought = thisSession.getParseObject("thought");
							ParseUser suggestor = thought.getParseUser("suggestor");


							try {
								Log.d(TAG, "LocaleHelper.getSavedLocale: " + LocaleHelper.getSavedLocale(SessionActivity.this));
								Log.d(TAG, "original_locale: " + thought.getString("original_locale"));
								// The notice shows only when both locales are known and differ:
								// with a saved locale of en and an original_locale of fr, the two
								// tokens in the translated_by string are replaced by the two
								// country names. Any exception hides the notice.
								if (LocaleHelper.getSavedLocale(SessionActivity.this) != null && thought.getString("original_locale") != null &&
										!LocaleHelper.getSavedLocale(SessionActivity.this).equalsIgnoreCase(thought.getString("original_locale"))) {
									translate.setText(getString(R.string.translated_by)
											.replace("original_locale", LocationHelper.getCountryName(thought.getString("original_locale")))
											.replace("current_locale", LocationHelper.getCountryName(LocaleHelper.getSavedLocale(SessionActivity.this))));
									translate.setVisibility(View.VISIBLE);
								}
							} catch (Exception e1) {
								translate.setVisibility(View.GONE);
							}

							try {
								Glide.with(SessionActivity.this).load(thought.getString("thought_image_url"))
										.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
										.error(R.drawable.place_holder)
										.apply(new RequestOptions().fitCenter())
										.into(image);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							title.setText(LocaleHelper.getTitleByLocale(SessionActivity.this, thought));
							description.setText(LocaleHelper.getDescriptionByLocale(SessionActivity.this, thought));
							initActionBar(findViewById(android.R.id.content), LocaleHelper.getTitleByLocale(SessionActivity.this, thought), 1);


							if (suggestor != null) {
								// Falls back to the username when the suggestor has no name set.
								suggestorTitle.setText(suggestor.getString("name") != null ? suggestor.getString("name") : suggestor.getUsername());
								try {
									Glide.with(SessionActivity.this).load(suggestor.getString("user_image_url"))
											.transform(new CropCircleTransformation())
											.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
											.error(R.drawable.action_back_stroked)
											.into(suggestorImage);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}


							// The approve label shown here matches the approve branch in the
							// action button listener.
							if (isUserAdmin() && !thought.getBoolean("approved")){
								actionButton.setText(getString(R.string.approve));
							}

							// Attenders live in a relation and need a second query. The count is
							// shown even when zero, but the map is prepared only when there is at
							// least one attender; the loop stops at the first match with the
							// current user.
							thisSession.<ParseUser>getRelation("attenders").getQuery().findInBackground(new FindCallback<ParseUser>() {
								@Override
								public void done(List<ParseUser> attenderUsers, ParseException e) {
									if (e == null) {
										try {
											attenders.setText(attenderUsers.size() + "");

											if (!attenderUsers.isEmpty()) {
												attendersList = new ArrayList<>(attenderUsers);
												for (ParseUser attender : attenderUsers) {
													if (attender.getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
														actionButton.setText(getString(R.string.unjoin));
														break;
													}
												}

												initMap(false);
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									} else {
										e.printStackTrace();
									}
								}
							});


							Log.d(TAG, "Session Date: " + thisSession.getDate("date"));

							sessionTimer.setCountdownListener(new CountDownClock.CountdownCallBack() {
								@Override
								public void countdownAboutToFinish() {
									Log.d(TAG, "countdownAboutToFinish");
								}

								@Override
								public void countdownFinished() {
									Log.d(TAG, "countdownFinished");
								}
							});
							// The countdown length is the millisecond difference DateTimeHelper
							// computes from now to the session date.
							sessionTimer.startCountDown(DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), thisSession.getDate("date")));


							// The button stays hidden until a session has loaded, because its
							// handler needs thisSession.
							actionButton.setVisibility(View.VISIBLE);

							initChat(thisSession);

							if (circleTimerView.getVisibility() != View.VISIBLE) {
								final Handler handler = new Handler(Looper.getMainLooper());
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} else {
					e.printStackTrace();
				}


				// Reached on success, empty result and error, so the loading view is always hidden
				// and the query guard released.
				queryBounce();
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * With show false, used after attenders load, the map and markers are prepared but stay
	 * hidden. With show true, from the toolbar button, the map is also shown or the GPS warning
	 * raised.
	 */
	private void initMap(final boolean show) {
		sessionMapView.onCreate(getSupportFragmentManager(), new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				try {
					sessionMapView.onMapReady(googleMap);

					toolbarContainer.getToolBarMore().setVisibility(View.VISIBLE);

					Location location = null;
					try {
						// Falls back to the location saved on the user; if there is none, the
						// exception is caught and markers are still added without moving the
						// current location.
						location = LocationHelper.getLocation();
						if (location == null) {
							// fall back to the location saved on the user
							ParseGeoPoint geoPoint = ParseUser.getCurrentUser().getParseGeoPoint("location");
							location = AndExMapHelper.locationInstance(geoPoint.getLatitude(), geoPoint.getLongitude());
						}
						if (location != null) {
							AndExMapHelper.changeCurrentLocation(location);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					sessionMapView.onLocationChanged();
					// Markers get a flag telling whether the circle timer is currently visible.
					sessionMapView.addMarkers(attendersList, circleTimerView!=null && circleTimerView.getVisibility() == View.VISIBLE);

					if (show) {
						// The GPS warning appears at most once per local database: the flag is
						// stored before the alert, so later taps show the map. Anonymous users,
						// and users with a last known location, go straight to the map.
						if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) && !LocationHelper.hasLastKnownLocation() && !Constants.localDatabase.getBoolean("showed_gps_warning")) {
							Constants.localDatabase.putBoolean("showed_gps_warning", true);
							MessagesHelper.showMainGPSOffAlertIfNeeded(new WeakReference<SessionActivity>(SessionActivity.this));
						} else {
							if (sessionMapView != null) {
								Log.d(TAG, "Show Map");
								sessionMapView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The joinSession call is not awaited. The button switches to unjoin at once and stays hidden,
	 * then after 1000 ms the screen reloads and re-reads attenders from the server.
	 */
	private void join(){

		if (thisSession == null) return;

		loadingView.setVisibility(View.VISIBLE);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionObjectId", thisSession.getObjectId());
		ParseCloud.callFunctionInBackground("joinSession", params);


		actionButton.setVisibility(View.INVISIBLE);
		actionButton.setText(getString(R.string.unjoin));
		actionButton.setEnabled(true);
		MessagesHelper.sessionJoined(SessionActivity.this);

		actionButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				continueLoadData();
			}
		}, 1000);
	}

	/**
	 * leaveSession is not awaited; the toast appears and the screen closes straight away.
	 */
	private void unjoin(){
		if (thisSession == null) return;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionObjectId", thisSession.getObjectId());
		ParseCloud.callFunctionInBackground("leaveSession", params);

		UIHelper.showSpecialToast(SessionActivity.this, getString(R.string.unjoined));

		finish();
	}

	/**
	 * Without a current user the chat is not started and the required screen opens instead.
	 */
	public void initChat(ParseObject thisSession){
		if(ParseUser.getCurrentUser() == null) {
			IntentHelper.goRequiredActivity(SessionActivity.this);
		} else {
			chatView.initChat(thisSession);
		}
	}

	@Override
	public void manuallyRefreshData(ParseObject lastObject) {
		super.manuallyRefreshData(lastObject);
		getSession();
	}

	@Override
	public void notifyNewDataFromServer(ParseObject lastObject) {
		super.notifyNewDataFromServer(lastObject);
		getSession();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {

		try {
			if (requestCode == Constants.LOCATION_ACCOUNTS_REQUEST) {
				// A denied location permission shows a toast and asks again at once.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initGPSReceiver(this);
				} else {
					Toast.makeText(this, "Permissions Denied and are needed for Onemind to fully operate...", Toast.LENGTH_LONG).show();

					requestPermissions();
				}
			}
			else if (requestCode == 8888) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "Campaign is being downloaded");
				}
			}
			else if (requestCode == Constants.STORAGE_REQUEST) {
				if (grantResults.length > 0) {
				}
			}
			else if (requestCode == Constants.REQUEST_MULTIPLE_PERMISSIONS) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initGPSReceiver(this);
				}
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void continueLoad(int callBackType) {
		super.continueLoad(callBackType);
		if (callBackType == Constants.CALLBACK.CONTINUE_LOAD.getValue()){
			continueLoadData();

		} else if (callBackType == Constants.CALLBACK.GPS_ACTIVATED.getValue()){
			// A position of exactly 0.0, 0.0 is treated as no fix and not sent.
			if (Constants.latitude != 0.0 || Constants.longitude != 0.0){
				try {
					Log.d(TAG, "GPS_ACTIVATED");

					HashMap<String, Double> params = new HashMap<String, Double>();
					params.put("lat", Constants.latitude);
					params.put("long", Constants.longitude);
					ParseCloud.callFunctionInBackground("saveUserLocation", params, new FunctionCallback<ParseUser>() {
						public void done(ParseUser person, ParseException e) {
							Log.d(TAG, "GPS Updated");
							if (e == null) {
								Log.d(TAG, "Saved location");
							} else{
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e){
					e.printStackTrace();
				}
			}

		} else if (callBackType == Constants.CALLBACK.LOG_OUT.getValue()) {
			ParseUser currentUser = ParseUser.getCurrentUser();
			ParseUser.logOutInBackground(new LogOutCallback() {
				@Override
				public void done(ParseException e) {
					// Stored credentials are cleared whether or not the logout reported an error,
					// then the main screen opens.
					Constants.localDatabase.putString("email", "");
					Constants.localDatabase.putString("session_token", "");

					finish();

					IntentHelper.openMainActivity(SessionActivity.this, null);
				}
			});
		}
	}

	@Override
	public void continueLoadMessage(int callBackType, Object value) {
		super.continueLoadMessage(callBackType, value);
		if (callBackType == Constants.CALLBACK.SELECT_OMSESSION.getValue()){
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The catch covers a destroy before setupView ran, when chatView and sessionMapView are
		// still null.
		try {
			Constants.currentChatId = null;
			chatView.onDestroy();
			sessionMapView.onDestroy();
		} catch (Exception e){
			e.printStackTrace();
		}

		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// Back first hides a visible map, then collapses an open panel, and does nothing while the
		// circle timer is visible; only otherwise does the activity close.
		if (sessionMapView != null && sessionMapView.getVisibility() == View.VISIBLE) {
			sessionMapView.setVisibility(View.GONE);
		} else if (slidingUpPanelLayout != null &&
				(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
						|| slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING)) {
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else if (circleTimerView!=null && circleTimerView.getVisibility() == View.VISIBLE) {
			Log.d(TAG, "do nothing because timer is on");
		}
		else {
			super.onBackPressed();
		}
	}
}
