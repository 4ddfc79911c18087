/*
 * Background service that turns incoming intents into notification updates and queued jobs.
 * Intents carrying a "request_code" extra come from notification buttons: they redraw a carousel
 * notification with its ad list rotated one step, or queue a renew/close job. Other intents are
 * matched by action name and queued as a job on the executor, which this class creates
 * single-threaded, so jobs run one at a time in arrival order. The message-check job reports new
 * chats through ServiceMessagesHandler, which forwards them to bound activities and otherwise
 * posts unread-message notifications. Every path of onStartCommand returns START_STICKY.
 */
package ng.jiji.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.annimon.stream.Stream;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.fcm.FcmListenerService;
import ng.jiji.app.fcm.NotificationChannels;
import ng.jiji.app.fcm.NotificationUtils;
import ng.jiji.app.managers.Parsers;
import ng.jiji.app.service.jobs.JobCheckBestFollowedUserNewAds;
import ng.jiji.app.service.jobs.JobCheckFollowedUsersNewAds;
import ng.jiji.app.service.jobs.JobCheckNewFollowers;
import ng.jiji.app.service.jobs.JobCheckNewMessages;
import ng.jiji.app.service.jobs.JobCheckNewResultsForSavedSearches;
import ng.jiji.app.service.jobs.JobCheckPromoCtrAd;
import ng.jiji.app.service.jobs.JobCheckRemovedAdvert;
import ng.jiji.app.service.jobs.JobCvToMyAds;
import ng.jiji.app.service.jobs.JobRenewNotificationAction;
import ng.jiji.bl_entities.ad.AdItem;
import ng.jiji.bl_entities.chat.ChatRoom;
import ng.jiji.bl_entities.notification.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class JijiService extends BaseService {

    /**
     * This what-code is checked by ServiceMessagesHandler and is also the code sent to bound
     * activities.
     */
    public static final int MSG_NEW_CHATS = 4;
	public static final String ACTION_BUTTON_LEFT = "ng.jiji.app.ACTION_LEFT";
	public static final String ACTION_BUTTON_RIGHT = "ng.jiji.app.ACTION_RIGHT";

    /**
     * Lock guarding the isRunning check-and-set at the end of onStartCommand.
     */
    private static final Object SYNC = new Object();


    /**
     * Reset in onCreate and onDestroy, and set once an intent reaches the end of onStartCommand.
     */
    private boolean isRunning = false;

    /**
     * Held weakly. getNotificationManager fetches it again once the reference is cleared.
     */
    private WeakReference<NotificationManager> notificationManagerWeakReference;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = false;
    }

    @Override
    protected ExecutorService createExecutorService() {
        return Executors.newSingleThreadExecutor();
    }

    private void addTask(Runnable task) {
        executorService.execute(task);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        notificationManagerWeakReference = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			if (intent.hasExtra("request_code")) {
				try {
					final String requestCode = intent.getStringExtra("request_code");
					// A null request_code throws on this switch, and the outer catch reports it to
					// Crashlytics.
					switch (requestCode) {
						case ACTION_BUTTON_LEFT: // slider notification
							swipeSliderNotification(intent, false);
							break;
						case ACTION_BUTTON_RIGHT: // slider notification
							swipeSliderNotification(intent, true);
							break;

						default:
							// Other codes are dispatched on their last character. In each pair, 0,
							// 2 and 6 pick the forward rotation, and 5 picks renew. For example, a
							// code ending in "3" redraws the search notification with
							// fromLeftToRight false. Any other last character does nothing, and an
							// empty code throws and is caught below.
							switch (requestCode.charAt(requestCode.length() - 1)) {
								case '0':
								case '1': // recommended notification
									swipeRecommendedNotification(intent, requestCode.endsWith("0"));
									break;

								case '2':
								case '3': // search notification
									swipeSearchNotification(intent, requestCode.endsWith("2"));
									break;

								case '6':
								case '7':
									swipeSimilarNotification(intent, requestCode.endsWith("6"));
									break;

								case '4':
								case '5':
									// A code ending in 5 renews the ad named by the "ad" extra and
									// one ending in 4 closes it. The notification with id 15 is
									// then cancelled, and a cancel failure is printed only.
									addTask(new JobRenewNotificationAction(getApplicationContext(),
										intent.getStringExtra("ad"),
										requestCode.endsWith("5")
											? JobRenewNotificationAction.Action.RENEW
											: JobRenewNotificationAction.Action.CLOSE));
									try {
										getNotificationManager().cancel(15);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
							}
					}
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
				}

				// Every intent carrying request_code returns here, even after an error, so it
				// never reaches the action checks below.
				return START_STICKY;
			}
		}

		// Each known action queues exactly one job and returns; an unknown action falls through to
		// the isRunning block.
		if (intent != null && intent.getAction() != null) {
			if ("viewed_or_fav_advert_closed".equals(intent.getAction())) {
				addTask(
					new JobCheckRemovedAdvert(getApplicationContext(), intent.getExtras())
				);
				return START_STICKY;
			}

			if ("followed_recommended_advert".equals(intent.getAction())) {
				addTask(
					new JobCheckBestFollowedUserNewAds(getApplicationContext(), intent.getExtras()));
				return START_STICKY;
			}

			if ("followed_new_advert_hourly".equals(intent.getAction())) {
				addTask(
					new JobCheckFollowedUsersNewAds(getApplicationContext())
				);
				return START_STICKY;
			}

			if ("new_adverts_on_user_searches".equals(intent.getAction())) {
				addTask(
					new JobCheckNewResultsForSavedSearches(getApplicationContext())
				);
				return START_STICKY;
			}

			if ("cv_to_my_ads".equals(intent.getAction())) {
				addTask(
					new JobCvToMyAds(getApplicationContext())
				);
				return START_STICKY;
			}

			if ("promo_top_ctr_ad".equals(intent.getAction())) {
				addTask(
						new JobCheckPromoCtrAd(getApplicationContext(), intent.getExtras())
				);
				return START_STICKY;
			}

			if ("new_followers".equals(intent.getAction())) {
				addTask(
					new JobCheckNewFollowers(getApplicationContext())
				);
				return START_STICKY;
			}

			if ("messages".equals(intent.getAction())) {
				// A link that fails to parse leaves the URI null, and that null is passed on to
				// both the job and the handler.
				Uri utmUri = null;
				if (intent.getExtras() != null) {
					if (intent.hasExtra("link")) {
						try {
							utmUri = FcmListenerService.parseLink(intent.getExtras().getString("link"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				final Uri uri = utmUri;
				addTask(
					new JobCheckNewMessages(
						getApplicationContext(),
						uri,
						new ServiceMessagesHandler(this, uri)
					)
				);

				return START_STICKY;
			}
		}

        synchronized (SYNC) {
			if (isRunning) {
				return START_STICKY;
			}
			isRunning = true;
		}

        return START_STICKY;
    }

    /**
     * Returns the cached manager. It is fetched again from the system and re-cached when the
     * reference is null (as after onDestroy) or has been cleared.
     */
    private NotificationManager getNotificationManager() {
        NotificationManager notificationManager =
            notificationManagerWeakReference == null ? null : notificationManagerWeakReference.get();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManagerWeakReference = new WeakReference<>(notificationManager);
        }
        return notificationManager;
    }

	private void swipeSearchNotification(final Intent intent, final boolean fromLeftToRight) {
		// A missing "ads" extra makes data null and throws on the next line; the caller's catch
		// records it.
		String[] data = intent.getStringArrayExtra("ads");
		final int found = intent.getIntExtra("found", data.length);

		final String searchTitle;
		final List<AdItem> ads;
		try {
			searchTitle = intent.getStringExtra("search");
			// A parse or badge failure returns before any thread starts, so the shown notification
			// stays as it was.
			ads = parseAds(data);
			JijiApp.app().getPremiumBadgeManager().providePremiumBadgeParams(ads);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		final Context context = getApplicationContext();
		new Thread(() -> {
			try {
				NotificationCompat.Builder builder =
					NotificationChannels.createNotificationBuilder(context, NotificationChannels.Channel.DEFAULT)
					                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					                    .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(context))
					                    .setAutoCancel(true);

				if (fromLeftToRight) {
					// Rotates the ads by one. Forward moves the first ad to the end, so [A,B,C]
					// becomes [B,C,A]; otherwise the last moves to the front, giving [C,A,B]. An
					// empty list throws here and the catch records it.
					ads.add(ads.remove(0));
				} else {
					ads.add(0, ads.remove(ads.size() - 1));
				}

				// The notification is posted under id 104 only when the builder call returns
				// non-null, replacing the one already shown with that id.
				if (NotificationUtils.createSearchResultsNotificationCustom(
						this,
						builder,
						ads,
						found,
						searchTitle
				) != null) {
					getNotificationManager().notify(104, builder.build());
				}
			} catch (Exception e) {
			    FirebaseCrashlytics.getInstance().recordException(e);
			}
		}).start();
	}

	private void swipeSimilarNotification(final Intent intent, final boolean fromRightToLeft) {
		String[] data = intent.getStringArrayExtra("ads");
		final int found = intent.getIntExtra("found", data.length);

		final JSONObject argument;
		final List<AdItem> ads;
		try {
			// A missing or malformed post_data throws and aborts without redrawing.
			argument = new JSONObject(intent.getStringExtra("post_data"));
			ads = parseAds(data);
			JijiApp.app().getPremiumBadgeManager().providePremiumBadgeParams(ads);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		new Thread(() -> {
			try {
				NotificationCompat.Builder builder =
					NotificationChannels.createNotificationBuilder(getApplicationContext(), NotificationChannels.Channel.DEFAULT)
					                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					                    .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(this))
					                    .setAutoCancel(true);
				if (fromRightToLeft) {
					ads.add(ads.remove(0));
				} else {
					ads.add(0, ads.remove(ads.size() - 1));
				}

				// Posted under id 105, so it replaces the similar-ads notification that is already
				// shown.
				if (NotificationUtils.createSimilarsNotificationCustom(
												this,
												builder,
												ads,
												found,
												argument) != null) {
					getNotificationManager().notify(105, builder.build());
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}).start();
	}

	private void swipeRecommendedNotification(Intent intent, final boolean fromRightToLeft) {
		String[] data = intent.getStringArrayExtra("ads");
		// Unlike the search and similar paths, a missing or empty ads array exits quietly here.
		if (data == null || data.length == 0) return;

		final int found = intent.getIntExtra("found", data.length);
		final int key = intent.getIntExtra("key", 0);

		new Thread(() -> {
			final List<AdItem> ads = parseAds(data);
			JijiApp.app().getPremiumBadgeManager().providePremiumBadgeParams(ads);
			try {
				NotificationCompat.Builder builder = NotificationChannels
					                                      .createNotificationBuilder(getApplicationContext(), NotificationChannels.Channel.DEFAULT)
					                                      .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
					                                      .setSmallIcon(NotificationUtils.getNotificationDrawableIdSafe(getApplicationContext()))
					                                      .setAutoCancel(true)
					                                      .setDefaults(0);

				if (fromRightToLeft) {
					ads.add(ads.remove(0));
				} else {
					ads.add(0, ads.remove(ads.size() - 1));
				}

				if (NotificationUtils.createRecommendedNotificationCustom(
						this,
						builder,
						ads,
						found,
						key) != null) {
					// Posted under id 102 to replace the recommended-ads notification that is
					// already shown.
					getNotificationManager().notify(102, builder.build());
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

		}).start();
	}

	private void swipeSliderNotification(Intent intent, final boolean fromLeftToRight) {
		String[] data = intent.getStringArrayExtra("ads");
		if (data == null || data.length == 0) return;

		final Bundle bundleExtra = intent.getBundleExtra("notification");
		// The slider needs the original notification bundle to rebuild its style and click target,
		// so a missing or empty bundle aborts.
		if (bundleExtra == null || bundleExtra.size() == 0) return;

		final Context context = getApplicationContext();
		new Thread(() -> {
			final List<AdItem> items = parseAds(data);
			JijiApp.app().getPremiumBadgeManager().providePremiumBadgeParams(items);

			try {
				NotificationCompat.Builder builder = NotificationUtils
						.createEmptyNotification(context, true, Notification.Priority.HIGH);

				if (fromLeftToRight) {
					items.add(items.remove(0));
				} else {
					items.add(0, items.remove(items.size() - 1));
				}

				if (NotificationUtils.setNotificationStyleSlider(
													context,
													builder,
													items,
													bundleExtra)) {
					builder.setDefaults(0);
					// The click target is rebuilt from the bundle data. FLAG_UPDATE_CURRENT with
					// request code 0 replaces the extras of a matching pending intent that already
					// exists.
					builder.setContentIntent(
							PendingIntent.getActivity(
									context,
									0,
									FcmListenerService.createIntentForNotificationData(context,
													NotificationUtils.mapFromBundle(bundleExtra)),
									PendingIntent.FLAG_UPDATE_CURRENT));
					// The slot defaults to 119. A "notification_slot" bundle value overrides it
					// through toString, so both "120" and 120 give 120, while an unparsable value
					// keeps 119.
					int notificationSlot = 119;
					if (bundleExtra.containsKey("notification_slot")) {
						try {
							notificationSlot = Integer.parseInt(bundleExtra.get("notification_slot").toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					getNotificationManager().notify(notificationSlot, builder.build());
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}).start();
	}


	/**
	 * Each string is turned into a JSONObject, malformed ones are dropped, and the rest go to the
	 * ad-list parser.
	 */
	private static List<AdItem> parseAds(String[] adsList) {
		return Parsers.forAdList().parseList(
				Stream.of(adsList)
				      .map(ad -> {
					      try {
						      return new JSONObject(ad);
					      } catch (JSONException e) {
						      return null;
					      }
				      })
				      .withoutNulls()
				      .toList()
		);
	}

    /**
     * Receives MSG_NEW_CHATS from the message job. It holds the service weakly, so a queued
     * message does not keep a destroyed service alive; a message arriving after the service is
     * collected is ignored.
     */
    private static class ServiceMessagesHandler extends Handler {

        private final WeakReference<JijiService> serviceWeakRef;
		private final Uri utmUri;

        private ServiceMessagesHandler(JijiService service, Uri uri) {
            serviceWeakRef = new WeakReference<>(service);
            utmUri = uri;
        }

        @Override
        public void handleMessage(Message msg) {
            JijiService service = serviceWeakRef.get();
            if (service == null) return;

            // Other what-codes, or an obj that is not a List, are ignored.
            if (msg.what == MSG_NEW_CHATS && msg.obj instanceof List) {
                List<ChatRoom> chats = (List<ChatRoom>) msg.obj;

                // Bound activities are tried only while the app is active. If none accepted the
                // chats, unread-message notifications are built on AsyncTask's serial executor,
                // off the main thread and one run at a time.
                boolean notified = JijiApp.app().isActive() && service.notifyBoundActivities(chats);
                if (!notified) {
                    AsyncTask.SERIAL_EXECUTOR.execute(() -> // run on separate thread to work without bindings
                            JobCheckNewMessages.notifyUnreadMessages(
                                    service, service.getNotificationManager(),
									false,
									chats,
									utmUri
                            )
                    );
                }
            }
        }
    }

    /**
     * Carries an HTTP status code in a package-private field.
     */
    public static class HttpException extends Exception {
        int code;

        public HttpException(int code) {
            this.code = code;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
	    // Logs an app-terminated event when the user removes the task.
	    JijiApp.app().getEventsManager().log(Event.TerminatedApp.INSTANCE);
    }

    /**
     * Sends the chat list to each registered Messenger and returns true if at least one send
     * succeeded. A sender whose process died is removed from the map, while other remote errors
     * are only printed. Null chats return false before any send.
     */
    private boolean notifyBoundActivities(List<ChatRoom> chats) {
        if (chats == null ) return false;

        boolean notified = false;
        if (senders != null && senders.size() > 0) {
            for (Map.Entry<Integer, Messenger> pair : senders.entrySet()) {
                try {
                    Message msg = new Message();
                    msg.what = MSG_NEW_CHATS;
                    msg.obj = chats;
                    pair.getValue().send(msg);
                    notified = true; // at least one managed to accept chats
                } catch (DeadObjectException e) {
                    senders.remove(pair.getKey());
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return notified;
    }


}
