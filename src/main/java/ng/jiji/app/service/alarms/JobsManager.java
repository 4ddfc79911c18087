package ng.jiji.app.service.alarms;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.JijiApp;
import ng.jiji.app.service.jobs.FinishPostAdNotificationJob;
import ng.jiji.app.service.jobs.RecommendationsNotificationJob;
import ng.jiji.app.service.jobs.SearchNotificationJob;
import ng.jiji.app.service.jobs.SimilarAdsNotificationJob;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.threads.Threads;

@Singleton
public class JobsManager implements IJobsScheduler {
	
	private Context appContext;
	
	private FirebaseJobDispatcher dispatcher;
	
	@Inject public JobsManager(Context context) {
		this.appContext = context;
		dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
	}
	
	/**
	 * The start offset is floored at 1000 s even for past or near times. For example, now + 5 min
	 * gives 300 s, raised to 1000 s, and a 5-minute delta then ends the window at 1300 s.
	 */
	private void scheduleJobSync(String name, Bundle extras, long time, long delta) {
		int fromSeconds = Math.max(1000, (int)((time - System.currentTimeMillis()) / 1000));
		int toSeconds = (int)(delta / 1000) + fromSeconds;
		
		Job job = dispatcher.newJobBuilder()
			.setService(JobStarterService.class)
			.setLifetime(Lifetime.FOREVER)
			.setTag(name)
			.setReplaceCurrent(true)
			.setTrigger(Trigger.executionWindow(fromSeconds, toSeconds))
			.setConstraints(Constraint.ON_ANY_NETWORK)
			.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
			.setExtras(extras)
			.build();
		
		dispatcher.schedule(job);
	}
	
	@Override
	public void scheduleJob(String tag, Bundle extra, long time, long delta) {
		// This runs off the caller's thread, so scheduling errors never reach the caller.
		Threads.runOnNewThread(() -> scheduleJobSync(tag, extra, time, delta));
	}
	
	@Override
	public void scheduleBackgroundJobs() {
		Threads.runOnNewThread(()-> {
			try {
				long period = TimeUnit.MINUTES.toMillis(5);
				long window = TimeUnit.MINUTES.toMillis(5);
				// Because of the 1000 s floor, this first runs 1000 to 1300 s from now, not after
				// 5 minutes.
				scheduleJob("ng.jiji.app.RECYCLING_JOB", new Bundle(), System.currentTimeMillis() + period, window);
				
				// Session-finishing handlers run only for non-agents. Any exception here goes to
				// Crashlytics.
				if (!JijiApp.app().getProfileManager().isAgent()) {
					SearchNotificationJob.handleUserSessionFinishing(appContext);
					SimilarAdsNotificationJob.handleUserSessionFinishing(appContext);
					FinishPostAdNotificationJob.handleUserSessionFinishing(appContext);
					RecommendationsNotificationJob.handleUserSessionFinishing();
				}
			}
			
			catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		});
	}
	
	@Override
	public void cancelBackgroundJobs() {
		// Only the recycling job is cancelled; the hourly recurring job stays scheduled.
		dispatcher.cancel("ng.jiji.app.RECYCLING_JOB");
	}
	
	/**
	 * Unlike scheduleJobSync, time and window become the window start and end in seconds directly.
	 * With 60 minutes for both, the window is 3600 to 3600 s.
	 */
	private void scheduleRepeatingJob(String tag, Bundle extra, long time, long window) {
		Job job = dispatcher.newJobBuilder()
			.setService(JobStarterService.class)
			.setLifetime(Lifetime.FOREVER)
			.setTag(tag)
			.setRecurring(true)
			.setReplaceCurrent(true)
			.setTrigger(Trigger.executionWindow((int)(time / 1000), (int)(window / 1000)))
			.setConstraints(Constraint.ON_ANY_NETWORK)
			.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
			.setExtras(extra)
			.build();
		
		dispatcher.schedule(job);
	}
	
	private boolean hourlyTasksStarted = false;
	
	private void startHourlyTasks() {
		if (!hourlyTasksStarted) {
			try {
				long time = TimeUnit.MINUTES.toMillis(60);
				long window = TimeUnit.MINUTES.toMillis(60);
				scheduleRepeatingJob(HOURLY_JOB_NAME, new Bundle(), time, window);
				// This is set only after schedule returns, so a failed attempt is retried on the
				// next call.
				hourlyTasksStarted = true;
			}
			catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}
	
	@Override
	public void scheduleProfileDependantJobs(Profile profile) {
		Threads.runOnNewThread(()-> startHourlyTasks());
	}
	
	/**
	 * JobStarterService compares against this tag to route hourly runs.
	 */
	static final String HOURLY_JOB_NAME = "ng.jiji.app.HOURLY_JOBS";
	
}
