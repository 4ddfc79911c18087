/*
 * Fetches a daily push schedule from the backend and turns it into planned notification jobs. Two
 * date stamps in the PushPrefs schedule preferences drive it: one marks that the schedule was
 * downloaded today, the other that tasks were planned today. shouldExecuteNow is true while either
 * stamp is not yet today's date, and planning also waits until 08:00. run downloads first and then
 * plans, so planning reads the freshest stored schedule. Each planned push is saved under
 * push_<type>, so getNotificationOfTypeOncePerDay can hand it out at most once per day.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ng.jiji.app.JijiApp;
import ng.jiji.app.config.PushPrefs;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.dates.DateUtils;
import ng.jiji.utils.json.JSON;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class BackendNotificationPlanningJob extends BaseJob {
	
	public BackendNotificationPlanningJob(Context context) {
		super(context);
	}
	
	public static boolean shouldExecuteNow(Context context) {
		return shouldDownloadNewSchedule(context) || shouldScheduleTasksNow(context);
	}
	
	@Override
	public void run() {
		
		BackendNotificationPlanningJob job = null;
		
		if (shouldDownloadNewSchedule(appContext)) {
			job = new BackendNotificationPlanningJob(appContext);
			job.downloadNotificationsSchedule();
		}
		
		if (shouldScheduleTasksNow(appContext)) {
			(job == null ? new BackendNotificationPlanningJob(appContext) : job).scheduleTasks();
		}
	}
	
	/// shared test of necessary jobs
	
	private static boolean shouldDownloadNewSchedule(Context context) {
		// The stamp is written only after a successful download, so a failed fetch is retried on
		// the next call the same day.
		return !PushPrefs.schedule(context).getString(PREF_LAST_SCHEDULE_DOWNLOAD, "").equals(DateUtils.yyyymmdd(System.currentTimeMillis()));
	}
	
	private static final String PREF_LAST_TASKS_SCHEDULE_DATE = "last_tasks_schedule_time";
	/**
	 * Removing the stamp makes shouldScheduleTasksNow true again from 08:00, so the next run
	 * replans from the stored schedule.
	 */
	public static void resetDailyScheduledTasks(Context context) {
		PushPrefs.schedule(context).edit().remove(PREF_LAST_TASKS_SCHEDULE_DATE).apply();
	}
	
	private static boolean shouldScheduleTasksNow(Context context) {
		
		int currentHour = new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY);
		// At 07:59 local time this returns false; at 08:00 it returns true if no plan was made
		// today.
		if (currentHour < 8)
			return false;
		
		String currentDate = DateUtils.yyyymmdd(System.currentTimeMillis());
		String latestDate = PushPrefs.schedule(context).getString(PREF_LAST_TASKS_SCHEDULE_DATE, "");
		boolean firstUsageToday = latestDate.isEmpty() || !latestDate.equals(currentDate);
		
		return firstUsageToday;
	}
	
	// offline push notification handler, once per day
	
	static JSONObject getNotificationOfTypeOncePerDay(Context context, int pushType) {
		
		try {
			SharedPreferences pref = PushPrefs.schedule(context);
			String currentDate = DateUtils.yyyymmdd(System.currentTimeMillis());
			
			String sentKey = "notify_" + pushType;
			String savedKey = "push_" + pushType;
			
			// For pushType 5 the keys are notify_5 and push_5. Once notify_5 holds today's date,
			// null is returned until the date changes.
			if (pref.getString(sentKey, "").equals(currentDate))
				return null;
			
			if (pref.contains(savedKey)) {
				String pushJSON = pref.getString(savedKey, "");
				// The saved push is removed and marked as sent before it is parsed, so even
				// unparseable JSON is used up for the day. The result carries offline_notification
				// set to 1.
				pref.edit().remove(savedKey).putString(sentKey, currentDate).apply();
				
				if (!pushJSON.isEmpty()) {
					return new JSONObject(pushJSON).put(PARAM_OFFLINE_NOTIFICATION, 1);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public static final String PARAM_OFFLINE_NOTIFICATION = "offline_notification";
	
	/// job
	
	private void downloadNotificationsSchedule() {
		
		String timeZoneParams = "";
		try {
			// The raw offset is in minutes and excludes daylight saving; for example, UTC+1 gives
			// 3600000 / 60000 = 60, which becomes ?timezone=60. If this fails, the request is sent
			// without the parameter.
			timeZoneParams = "?timezone=" + TimeZone.getDefault().getRawOffset() / 60000;
		}
		catch (Exception ignored) { }
		
		try {
			JSONResponse r = JijiApp.app().getApi().getPushSchedule(timeZoneParams);
			if (r == null)
				return;
			
			JSONObject data = r.data;
			if (!data.optString("status", "").equals("ok")) {
				return;
			}
			
			JSONArray result = data.optJSONArray("result");
			if (result == null)
				return;
			
			// The schedule and its date stamp are applied together, and only when status is ok and
			// result is an array.
			SharedPreferences.Editor editor = PushPrefs.schedule(appContext).edit();
			editor.putString(PREF_LAST_SCHEDULE_DOWNLOAD, DateUtils.yyyymmdd(System.currentTimeMillis()));
			editor.putString(PREF_SCHEDULE, result.toString());
			editor.apply();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void scheduleTasks() {
		
		try {
			String saved = PushPrefs.schedule(appContext).getString(PREF_SCHEDULE, "");
			if (saved.isEmpty()) {
				return;
			}
			
			JSONArray pushes = new JSONArray(saved);
			if (pushes.length() == 0)
				return;
			
			SharedPreferences.Editor editor = PushPrefs.schedule(appContext).edit();
			// The planned-today stamp is set only when a non-empty schedule exists. It takes
			// effect with the single apply at the end, even if every push fails.
			editor.putString(PREF_LAST_TASKS_SCHEDULE_DATE, DateUtils.yyyymmdd(System.currentTimeMillis()));
			
			CronDefinition definition = CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX);
			CronParser parser = new CronParser(definition);
			
			for (int i = 0; i < pushes.length(); ++i) {
				try {
					JSONObject push = pushes.optJSONObject(i);
					int pushType = push.optInt("push_type", 0);
					
					// A missing push_type defaults to 0. An unparsable schedule throws, and the
					// error is recorded for this push only while the loop goes on.
					ExecutionTime executionTime = ExecutionTime.forCron(parser.parse(JSON.optString(push, "schedule")));
					Optional<ZonedDateTime> next = executionTime.nextExecution(ZonedDateTime.now(ZoneId.of("UTC")));
					if (next.isPresent()) {
						// The push is stored before scheduling, so it stays saved even if
						// scheduleNotification fails.
						editor.putString(PREF_PUSH + pushType, push.toString());
						
						long fromMillis = next.get().toInstant().toEpochMilli();
						long windowMillis = TimeUnit.MINUTES.toMillis(60);
						// The next cron run after now in UTC gets a random spread of 0 to 60
						// minutes; for example, 0 9 * * * with a random value of 0.25 gives 09:15
						// UTC.
						fromMillis += (long) (Math.random() * windowMillis);
						
						try {
							PlannedNotificationJob.scheduleNotification(pushType, fromMillis);
						}
						catch (Exception e) {
							e.printStackTrace();
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
					else {
						throw new IOException("no execution time for: " + push);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
			editor.apply();
		}
		catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
	
	private static final String PREF_LAST_SCHEDULE_DOWNLOAD = "last_schedule_download_time";
	private static final String PREF_SCHEDULE = "schedule";
	
	private static final String PREF_PUSH = "push_";
	
}
