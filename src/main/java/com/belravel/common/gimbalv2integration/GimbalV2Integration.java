/*
 * Connects the Gimbal location SDK to the app and feeds its events into analytics and a stored
 * message list. init() keeps the parameters, sets the API key, creates the notification channel
 * and builds place and communication listeners. Those listeners log visits, received
 * communications and clicks to AnalyticsManager, and save each received communication as a
 * Message. Opt-in state lives in a private SharedPreferences file, and each activity onCreate
 * decides whether to show the opt-in dialog or call enable(). enable() starts Gimbal only once
 * location permission is known, and the permission event subscribed in init() calls it again.
 * init() must run before onCreate, enable() and the opt-in methods, which read params or prefs.
 */
package com.belravel.common.gimbalv2integration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.GimbalDebugger;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.gimbal.logging.GimbalLogConfig;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.Bus;
import com.belravel.common.android.bus.events.LocationPermissionAvailableEvent;
import com.belravel.common.android.bus.events.PushNotificationRegistrationEvent;
import com.belravel.common.android.util.DLog;
import com.belravel.common.integration.proximityintegrations.ActivityLifecycleConsumer;
import com.belravel.common.integration.proximityintegrations.Integration;
import com.belravel.common.integration.proximityintegrations.Message;
import com.belravel.common.integration.proximityintegrations.OptInProvider;
import com.belravel.common.integration.proximityintegrations.OptInType;
import com.belravel.common.integration.util.URLResolver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The lifecycle methods and opt-in methods below are this class's side of
 * ActivityLifecycleConsumer and OptInProvider, and IntegrationParams is the settings type the
 * Integration base class is parameterised with.
 */
public class GimbalV2Integration
        extends Integration<GimbalV2Integration.IntegrationParams>
        implements ActivityLifecycleConsumer, OptInProvider {
    private static final String TAG = GimbalV2Integration.class.getSimpleName();

    /**
     * The one file name that addMessageForCommunication writes to and getMessages reads from, so
     * both sides see the same list.
     */
    private static final String MessageFile = "gimbal_integration_messages.ser";

    /**
     * Two keys in the prefs file: whether the user opted in, and whether they have answered the
     * prompt at all, either way.
     */
    public static final String PREFERENCE_OPTED_IN = "Gimbal V2 Pref Has Opted In";
    public static final String PREFERENCE_HAS_ACKED = "Gimbal V2 Pref Has Acked";

    public GimbalV2Integration() {
        super("GimbalV2Integration");
    }

    /**
     * Last value carried by a LocationPermissionAvailableEvent. It is false until one arrives, and
     * in that case enable() falls back to the runtime ACCESS_FINE_LOCATION check.
     */
    private boolean isLocationAllowed;

    /**
     * Not final, but the channel is created in init() with whatever values these hold then. The id
     * must match the one the notification builders below pass.
     */
    public static String GIMBAL_NOTIFICATION_CHANNEL_NAME = "Location based notifications";
    public static String GIMBAL_NOTIFICATION_CHANNEL_ID = "GIMBAL_NOTIFICATION_CHANNEL_ID";
    public static final String PREFERENCES_FILE_NAME = "Gimbal V2 Manager Preferences File Name";
    /**
     * Set in init() and read by every opt-in method, so those fail if init() has not run.
     */
    private SharedPreferences prefs;

    private PlaceEventListener placeEventListener;
    private BeaconEventListener beaconEventListener;
    private CommunicationListener communicationListener;
    /**
     * True while the opt-in dialog is on screen, so an onCreate from another activity does not
     * open a second one. Enable and Cancel clear it; the Terms button does not.
     */
    private boolean currentlyAsking = false;

    /**
     * The event bus from Bus.getBus(true), holding the permission subscription and the push
     * registration subscription.
     */
    private Bus initEvents;
    /**
     * Non-null after the first registerInstantPush(), which uses it as a guard against subscribing
     * twice.
     */
    private Subscription instantPushSubscription;

    /**
     * The activity between its onResume and onStop. resolveContext() prefers it over the
     * application context.
     */
    private Activity currentActivity;
    private IntegrationParams params;

    /**
     * Order matters here: params and prefs are set before initGimbal(), whose listeners read
     * params. The bus subscription comes last, so a permission event reaches enable() only after
     * the listeners exist.
     */
    public void init(IntegrationParams params) {
        this.params = params;

        prefs = params.application.getSharedPreferences(PREFERENCES_FILE_NAME, Activity.MODE_PRIVATE);

        initGimbal();

        // Grab the event bus for Location permissions.
        initEvents = Bus.getBus(true);
        // Every event re-runs enable() for a user who has opted in. An event with available false
        // only clears the flag; it never stops a running Gimbal, and the runtime permission check
        // can still start it.
        initEvents.observe(LocationPermissionAvailableEvent.class).subscribe( new Action1<LocationPermissionAvailableEvent>() {
            @Override
            public void call(LocationPermissionAvailableEvent locationPermissionAvailableEvent) {
                DLog.v("GIMBAL", "got location permission event enabled: " + locationPermissionAvailableEvent.available);
                isLocationAllowed = locationPermissionAvailableEvent.available;
                if (isOptedIn()) {
                    enable();
                }
            }
        });
    }

    /**
     * Gimbal starts when either the bus flag or ACCESS_FINE_LOCATION allows it, with the place and
     * communication listeners that disable() removed. registerInstantPush() runs even without
     * permission.
     */
    public void enable() {
        Log.d(TAG, "Enabling Gimbal, checking location permissions");
        // Gimbal is only started once location permission is available. When a permission event arrives,
        // enable() is called again.
        if (isLocationAllowed || ContextCompat.checkSelfPermission(params.application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Location permission granted Enabling Gimbal");
            // Removed first, so each listener is registered once however often this runs.
            PlaceManager.getInstance().removeListener(placeEventListener);
            PlaceManager.getInstance().addListener(placeEventListener);
            CommunicationManager.getInstance().removeListener(communicationListener);
            CommunicationManager.getInstance().addListener(communicationListener);
            Gimbal.start();
        }
        registerInstantPush();
    }

    /**
     * We subscribe, once, to the push notification registration event and log when it fires.
     */
    private void registerInstantPush() {
        // Returning early keeps a single subscription, because enable() runs on every permission
        // event and on every opted-in onCreate.
        if (instantPushSubscription != null) {
            return;
        }
        // The success handler only logs; the second action logs any error the event stream
        // reports.
        instantPushSubscription = initEvents.observe(PushNotificationRegistrationEvent.class).subscribe(new Action1<PushNotificationRegistrationEvent>() {
            @Override
            public void call(PushNotificationRegistrationEvent pushNotificationRegistrationEvent) {
                Log.i(TAG, "Registered for Gimbal notifications");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d(TAG, "Error while trying to register gimbal instant." ,throwable);
            }
        });
    }

    /**
     * Does nothing if Gimbal was never started. A later enable() adds the listeners removed here
     * again.
     */
    public void disable() {
        if (Gimbal.isStarted()) {
            PlaceManager.getInstance().removeListener(placeEventListener);
            CommunicationManager.getInstance().removeListener(communicationListener);
            Gimbal.stop();
        }
    }

    /**
     * Shows the opt-in dialog on the given activity. Both Enable and Cancel mark the request as
     * acknowledged first, so onCreate will not prompt again. Enable stores the opt-in before
     * calling enable(), so the analytics event in optIn() still sees the old state. Cancel stores
     * the opt-out and stops Gimbal if it is running.
     */
    private void promptUser(Activity activity) {
        currentlyAsking = true;

        AlertDialog.Builder adb = new AlertDialog.Builder(activity)
                .setTitle(params.optInPromptTitleId)
                .setMessage(params.optInPromptMessageId)
                .setPositiveButton("Enable", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acknowledgeOptInRequest();
                        currentlyAsking = false;
                        optIn();
                        enable();
                    }
                })
                .setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acknowledgeOptInRequest();
                        optOut();
                        disable();
                        currentlyAsking = false;
                    }
                });

        // A terms id of -1 hides the Terms of Service button.
        if (params.termsUrlId != -1) {
            adb.setNeutralButton("Terms of\nService", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String tosUrl = null;

                    try {
                        tosUrl = "yc://feature/WEBSITE/?url=" + URLEncoder.encode(resolveContext().getString(params.termsUrlId) + "?title=TERMS OF SERVICE", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support. If this branch did
                        // run, tosUrl would stay null and nothing would open.
                        Log.e("GimbalV2IntLib", "UTF-8 is not a valid character encoding");
                    }

                    if (tosUrl != null) {
                        Intent intent = params.urlResolver.intentForUrl(tosUrl, resolveContext(), URLResolver.LaunchType.DO_NOT_LAUNCH);
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // the application context. With a resumed activity, the page opens in that
                        // activity's task.
                        if (currentActivity == null) { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); }
                        resolveContext().startActivity(intent);
                    }
                }
            });
        }

        adb.show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Prompts only in PROMPT mode, before any answer, and while no dialog is already open.
        // ALWAYS counts as opted in and goes straight to enable(). After a Cancel, HAS_ACKED is
        // true and OPTED_IN is false, so neither branch runs. An ONBOARDING user who has not opted
        // in also gets neither branch.
        if (!isOptedIn() && params.optInType == OptInType.PROMPT && !optInRequestAcknowledged() && !currentlyAsking) {
            promptUser(activity);
        } else if (isOptedIn()) {
            enable();
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Recorded so that dialogs and resolveContext() use the visible activity.
        currentActivity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        // A screen that stops after the next one resumed leaves that one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Returns the resumed activity first, then the application context. It returns null when
     * params or its application is missing. Every analytics and intent path below goes through
     * this method.
     */
    private Context resolveContext() {
        if (currentActivity != null) {
            return currentActivity;
        } else if (params != null && params.application != null){
            return params.application.getApplicationContext();
        } else return null;
    }

    /**
     * Runs once from init(). It sets the API key, creates the high-importance channel that the
     * notification builders post to, and turns on SDK logging in debug mode. It registers both
     * listeners immediately, before any permission check; enable() later removes and re-adds them.
     */
    private void initGimbal() {

        if (params.debug) { Log.e("GIMBAL", "onServiceCreated in GimbalV2Service"); }
        // Setting the API key
        Gimbal.setApiKey(params.application, params.apiKey);

        // Android does not add a second channel when one with the same id already exists, so
        // creating it on every init() leaves a single channel.
        NotificationChannel mChannel = new NotificationChannel(
                GIMBAL_NOTIFICATION_CHANNEL_ID, "Beacon notifications", NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription(GIMBAL_NOTIFICATION_CHANNEL_NAME);
        NotificationManager notificationManager = (NotificationManager) params.application.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);

        if (!TextUtils.isEmpty(params.notificationRegKey)) {
            // There is an existing notification push key.
            Log.i(TAG, "Registered for Gimbal notifications with existing key");
        }
        if(params.debug) {
            GimbalDebugger.enableBeaconSightingsLogging();
            GimbalLogConfig.enableUncaughtExceptionLogging();
            GimbalLogConfig.enableFileLogging(params.application.getApplicationContext());
        }

        placeEventListener = new PlaceEventListener() {            
            @Override
            public void onVisitStart(Visit visit) {
                if (params.debug) { Log.e("GIMBAL", "onVisitStart: "+visit.toString()); }
                // A custom handler returning true takes over the visit. Otherwise a session is
                // started if none exists and a context is available, and the enter event is logged
                // with the place id and name. The session check is repeated because startSession
                // is skipped when resolveContext() is null.
                if (params.customMessageHandler == null || !params.customMessageHandler.handleOnVisitStart(visit)) {
                    if (!AnalyticsManager.hasCurrentSession()) {
                        if (resolveContext() != null) {
                            AnalyticsManager.startSession(resolveContext(), true);
                        }
                    }
                    if (AnalyticsManager.hasCurrentSession()) {
                        AnalyticsManager.registerBeaconPlaceEnterEvent(visit.getPlace().getIdentifier(), visit.getPlace().getName());
                    }
                }
            }

            @Override
            public void onVisitEnd(Visit visit) {
                if (params.debug) { Log.e("GIMBAL", "onVisitEnd: "+visit.toString()); }
                // Mirrors onVisitStart, logging an exit event instead.
                if (params.customMessageHandler == null || !params.customMessageHandler.handleOnVisitEnd(visit)) {
                    if (!AnalyticsManager.hasCurrentSession()) {
                        if (resolveContext() != null) {
                            AnalyticsManager.startSession(resolveContext(), true);
                        }
                    }
                    if (AnalyticsManager.hasCurrentSession()) {
                        AnalyticsManager.registerBeaconPlaceExitEvent(visit.getPlace().getIdentifier(), visit.getPlace().getName());
                    }
                }
            }

        };
        PlaceManager.getInstance().addListener(placeEventListener);

        beaconEventListener = new BeaconEventListener() {
        };

        //CommunicationListener gets notified when PlacePushNotification received
        communicationListener = new CommunicationListener() {
            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {

                // Visit variant. A true from the handler returns null at once, so this
                // communication and the rest of the batch are neither logged nor stored.
                for (final Communication communication : communications) {
                    if (params.debug) { Log.e("GIMBAL", "Incoming communication title: " + communication.getTitle()); }
                    if (params.customMessageHandler != null && params.customMessageHandler.handlePresentNotificationForCommunications(communication, visit)) {
                        return null;
                    }
                    if (!AnalyticsManager.hasCurrentSession()) {
                        if (resolveContext() != null) {
                            AnalyticsManager.startSession(resolveContext(), true);
                        }
                    }
                    if (AnalyticsManager.hasCurrentSession()) {
                        AnalyticsManager.registerBeaconCommunicationReceived(communication.getIdentifier(), communication.getDescription());
                    }

                    // Each communication that gets this far is saved for getMessages, as well as
                    // being returned in the collection.
                    addMessageForCommunication(communication);
                }
                return communications;

            }
            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Push push) {
                for (Communication communication : communications) {
                    if (params.debug) { Log.e("GIMBAL","Communication title = " + communication.getTitle()); }
                    // Push variant. A true from the handler returns the full collection at once,
                    // so the remaining communications skip analytics and storage but the batch is
                    // still returned.
                    if (params.customMessageHandler != null && params.customMessageHandler.handlePresentNotificationForCommunications(communication, push)) {
                        return communications;
                    }
                    if (!AnalyticsManager.hasCurrentSession()) {
                        if (resolveContext() != null) {
                            AnalyticsManager.startSession(resolveContext(), true);
                        }
                    }
                    if (AnalyticsManager.hasCurrentSession()) {
                        AnalyticsManager.registerBeaconCommunicationReceived(communication.getIdentifier(), communication.getDescription());
                    }

                    addMessageForCommunication(communication);
                }
                return communications;
            }
            @Override
            public Notification.Builder prepareCommunicationForDisplay(Communication communication, Push push, int notificationId) {
                if (params.debug) { Log.e("GIMBAL", "prepareCommunicationForDisplay = " + communication.getTitle()); }
                // Builds on the channel id created in initGimbal() and the icon that build()
                // requires. The builder context is resolveContext(), which may be the application
                // context.
                return new Notification.Builder(resolveContext(), GIMBAL_NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(communication.getTitle())
                        .setContentText(communication.getDescription())
                        .setSmallIcon(params.notificationIcon);
            }
            @Override
            public Notification.Builder prepareCommunicationForDisplay(Communication communication, Visit visit, int notificationId) {
                if (params.debug) { Log.e("GIMBAL", "prepareCommunicationForDisplay = " + communication.getTitle()); }
                // Same notification layout as the Push variant, for communications triggered by a
                // visit.
                return new Notification.Builder(resolveContext(), GIMBAL_NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(communication.getTitle())
                        .setContentText(communication.getDescription())
                        .setSmallIcon(params.notificationIcon);
            }
            @Override
            public void onNotificationClicked(List<Communication> communications) {
                // Each clicked communication is logged as a clickthrough, then its URL is resolved
                // to an intent and started.
                for (Communication communication : communications) {
                    if (params.debug) { Log.e("GIMBAL", "Communication clicked = " + communication.getTitle()); }
                    String ycUrl = communication.getURL();
                    if (params.debug) { Log.e("GIMBAL", "YCUrl = " + ycUrl); }
                    if (!AnalyticsManager.hasCurrentSession()) {
                        if (resolveContext() != null) {
                            AnalyticsManager.startSession(resolveContext(), true);
                        }
                    }
                    if(AnalyticsManager.hasCurrentSession()) {
                        AnalyticsManager.registerBeaconClickthrough(communication.getIdentifier(), communication.getURL());
                    }
                    Intent intent = null;
                    // A null or empty URL, for example "", falls back to the message center link.
                    if(ycUrl != null && ycUrl.length() > 0) {
						intent = params.urlResolver.intentForUrl(ycUrl, resolveContext(), URLResolver.LaunchType.DO_NOT_LAUNCH);
					} else {
                    	//Open the message center
						intent = params.urlResolver.intentForUrl("yc://feature/MESSAGE_CENTER", resolveContext(), URLResolver.LaunchType.DO_NOT_LAUNCH);
                    }
					if (intent != null) {
					    // NEW_TASK is always added, so the start also works when resolveContext()
					    // returns the application context.
					    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Marks the resolved feature as a low level feature for the menu activity.
						intent.putExtra("Yinz Menu Activity is low level feature", true);
						resolveContext().startActivity(intent);
					}
                }
            }
        };
        CommunicationManager.getInstance().addListener(communicationListener);
    }

    
    /**
     * Copies the title, description and URL into a Message stamped with the current time. It then
     * passes the message to addMessageToFile from the Integration base class, under MessageFile.
     */
    private void addMessageForCommunication(Communication communication) {
        Message message = new Message(
                communication.getTitle(),
                communication.getDescription(),
                communication.getURL()
        );
        message.setDate(new GregorianCalendar().getTime());

        addMessageToFile(message, resolveContext(), MessageFile, false);
    }

    /**
     * The messages kept from beacon communications, oldest first.
     */
    public static List<Message> getMessages(Context context) {
        // Static, so callers can read the stored list with any context and no integration
        // instance.
        return readMessagesFromFile(context, MessageFile);
    }

    @Override
    public void optIn() {
        if (!isOptedIn()) {
            if (!AnalyticsManager.hasCurrentSession()) {
                if (resolveContext() != null) {
                    AnalyticsManager.startSession(resolveContext().getApplicationContext());
                }
            }
            if (AnalyticsManager.hasCurrentSession()) {
                AnalyticsManager.registerBeaconOptInEvent();
            }
        }
        prefs.edit().putBoolean(PREFERENCE_OPTED_IN, true).commit();
    }

    @Override
    public void optOut() {
        if (isOptedIn()) {
            if (!AnalyticsManager.hasCurrentSession()) {
                if (resolveContext() != null) {
                    AnalyticsManager.startSession(resolveContext().getApplicationContext());
                }
            }
            if (AnalyticsManager.hasCurrentSession()) {
                AnalyticsManager.registerBeaconOptOutEvent();
            }
        }
        prefs.edit().putBoolean(PREFERENCE_OPTED_IN, false).commit();
    }

    @Override
    public boolean isOptedIn() {
        // ALWAYS overrides the stored flag. Otherwise the result is false until optIn() has stored
        // true.
        return params.optInType == OptInType.ALWAYS || prefs.getBoolean(PREFERENCE_OPTED_IN, false);
    }

    @Override
    public boolean optInRequestAcknowledged() {
        // Under ALWAYS the request counts as answered, so no prompt is ever shown.
        return params.optInType == OptInType.ALWAYS || prefs.getBoolean(PREFERENCE_HAS_ACKED, false);
    }

    @Override
    public void acknowledgeOptInRequest() {
        prefs.edit().putBoolean(PREFERENCE_HAS_ACKED, true).commit();
    }

    /**
     * Same result as resolveContext(), so it can be null before init().
     */
    public Context getGimbalContext() {
        return resolveContext();
    }

    /**
     * Settings built by Builder. The integration reads these public final fields directly.
     */
    public static class IntegrationParams {
        public static class Builder {
            private String key, notificationRegKey;
            private Application app;
            /**
             * Defaults to NoopMessageHandler, so the listeners see a null handler only if
             * setMessageHandler(null) is called.
             */
            private CustomMessageHandler handler = new NoopMessageHandler();
            private URLResolver resolver = null;
            /**
             * Default mode is ALWAYS, meaning opted in without any prompt.
             */
            private OptInType optInType = OptInType.ALWAYS;
            /**
             * Stay 0 unless useDialogPromptOptIn is called.
             */
            private int promptTitle, promptMsg, promptTersmUrl;
            /**
             * -1 marks the icon as not set; build() rejects it.
             */
            private int notificationIcon = -1;
            private boolean onboarding, hideOptIn, hideTerms, debug = false;

            public Builder withApiKey(String key) {
                this.key = key;
                return this;
            }

            public Builder withApplication(Application app) {
                this.app = app;
                return this;
            }

            public Builder withUrlResolver(URLResolver resolver) {
                this.resolver = resolver;
                return this;
            }

            /**
             * Switches to PROMPT and supplies the string resource ids for the dialog. Passing -1
             * as promptTermsUrlId hides the Terms button.
             */
            public Builder useDialogPromptOptIn(int promptTitleId, int promptMessageId, int promptTermsUrlId) {
                optInType = OptInType.PROMPT;
                promptTitle = promptTitleId;
                promptMsg = promptMessageId;
                promptTersmUrl = promptTermsUrlId;
                return this;
            }

            public Builder useOnboardingOptIn() {
                // Under ONBOARDING, onCreate neither prompts nor enables until optIn() has stored
                // true.
                optInType = OptInType.ONBOARDING;
                return this;
            }

            public Builder setMessageHandler(CustomMessageHandler handler) {
                this.handler = handler;
                return this;
            }

            public Builder debugLoggingOn() {
                // Also makes the listeners log each event at error level, and turns on SDK
                // sighting, exception and file logging.
                debug = true;
                return this;
            }

            /**
             * @param key push notification registration key
             * @return builder
             */
            public Builder withNotificationRegistrationKey(String key) {
                // initGimbal() only checks this for emptiness and logs it.
                this.notificationRegKey = key;
                return this;
            }

            /**
             * Required - small icon for Gimbal notifications.
             * @param icon R.drawable
             * @return builder
             */
            public Builder withNotificationIcon(int icon){
                notificationIcon = icon;
                return this;
            }

            public IntegrationParams build() {
                // The icon is the only value checked. init() still needs an application for its
                // preferences and channel, and clicks need a URL resolver.
                if (notificationIcon == -1) {
                    throw new IllegalArgumentException("Notification icon required");
                }
                return new IntegrationParams(key, app,
                        handler, resolver,
                        optInType, promptTitle, promptMsg, promptTersmUrl,
                        debug, notificationRegKey, notificationIcon);
            }
        }

        protected IntegrationParams(String apiKey, Application application,
                                    CustomMessageHandler customMessageHandler,
                                    URLResolver urlResolver,
                                    OptInType optInType, int promptTitle, int promptMsg, int termsUrlId,
                                    boolean debug, String notificationRegKey, int notificationIcon) {
            this.apiKey = apiKey;
            this.application = application;
            this.customMessageHandler = customMessageHandler;
            this.urlResolver = urlResolver;
            this.optInType = optInType;
            this.optInPromptTitleId = promptTitle;
            this.optInPromptMessageId = promptMsg;
            this.termsUrlId = termsUrlId;
            this.debug = debug;
            this.notificationRegKey = notificationRegKey;
            this.notificationIcon = notificationIcon;
        }

        public final String apiKey;
        public final Application application;
        public final CustomMessageHandler customMessageHandler;
        public final URLResolver urlResolver;
        public final OptInType optInType;
        public final int optInPromptTitleId;
        public final int optInPromptMessageId;
        public final int termsUrlId;
        public final boolean debug;
        public final String notificationRegKey;
        public final int notificationIcon;
    }
}
