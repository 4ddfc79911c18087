/*
 * Runs when the job dispatcher fires a job and routes it by its tag to one or more job runnables.
 * The hourly tag builds a job list that depends on whether the profile is an agent. Tags with the
 * scheduled-notification prefix carry a push type in their extras, and each fixed tag maps to one
 * notification or recycling job. Each runnable is passed to Threads.runOnNewThread. Unknown tags
 * and unusable extras end with RESULT_FAIL_NORETRY, so the dispatcher does not retry them.
 */
package ng.jiji.app.service.alarms;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.SimpleJobService;

import java.util.ArrayList;
import java.util.List;

import ng.jiji.app.JijiApp;
import ng.jiji.app.service.jobs.AgentsRegularUploadJob;
import ng.jiji.app.service.jobs.BackendNotificationPlanningJob;
import ng.jiji.app.service.jobs.FinishPostAdNotificationJob;
import ng.jiji.app.service.jobs.PlannedNotificationJob;
import ng.jiji.app.service.jobs.RecommendationsNotificationJob;
import ng.jiji.app.service.jobs.RecyclingAndSyncingJob;
import ng.jiji.app.service.jobs.RenewNotificationJob;
import ng.jiji.app.service.jobs.SearchNotificationJob;
import ng.jiji.app.service.jobs.SimilarAdsNotificationJob;
import ng.jiji.bl_entities.profile.Profile;
import ng.jiji.utils.collections.Arrays;
import ng.jiji.utils.threads.Threads;

public class JobStarterService extends SimpleJobService {
	
	@Override
	public int onRunJob(JobParameters params) {
		
		// On the hourly run, agents upload offline visits and sync. Other users sync and also get
		// the planning and renew jobs, but only when each job's own daily check says it is due.
		if (params.getTag().equals(JobsManager.HOURLY_JOB_NAME)) {
			
			Context context = getApplicationContext();
			
			List<Runnable> jobs = new ArrayList<>();
			
			if (JijiApp.app().getProfileManager().isAgent()) {
				String uid = JijiApp.app().getCookieStore().getUid();
				// An agent with no stored uid gets nothing queued, yet the job still reports
				// success.
				if (uid == null || uid.isEmpty())
					return JobService.RESULT_SUCCESS;
				
				jobs.add(new AgentsRegularUploadJob(context));
				jobs.add(new RecyclingAndSyncingJob(context, true, false));
			}
			else {
				jobs.add(new RecyclingAndSyncingJob(context, false, false));
				if (BackendNotificationPlanningJob.shouldExecuteNow(context)) {
					jobs.add(new BackendNotificationPlanningJob(context));
				}
				if (RenewNotificationJob.shouldExecuteNow(context)) {
					jobs.add(new RenewNotificationJob(context));
				}
			}
			
			startTasks(jobs);
			
			return JobService.RESULT_SUCCESS;
		}
		else if (params.getTag().startsWith("ng.jiji.app.SCHEDULED_NOTIFICATION")) {
			
			Bundle extras = params.getExtras();
			if (extras != null) {
				int pushType = extras.getInt("push_type");
				if (pushType > 0) {
					startTask(new PlannedNotificationJob(getApplicationContext(), pushType));
					return JobService.RESULT_SUCCESS;
				}
			}
			
			return JobService.RESULT_FAIL_NORETRY;
		}
		
		switch (params.getTag()) {
			case "ng.jiji.app.SIMILARS_ALARM": {
				Bundle extras = params.getExtras();
				if (extras != null) {
					String adIdsString = extras.getString("advert_ids");
					if (adIdsString != null) {
						try {
							// advert_ids is a comma list, so "12,34" gives {12, 34}. A parse
							// exception or an empty result falls through to RESULT_FAIL_NORETRY.
							int[] adIds = Arrays.parseInts(adIdsString.split(","));
							if (adIds != null && adIds.length > 0) {
								startTask(new SimilarAdsNotificationJob(getApplicationContext(), adIds));
								return JobService.RESULT_SUCCESS;
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return JobService.RESULT_FAIL_NORETRY;
			}
			case "ng.jiji.app.SEARCH_NOTIFICATION_ALARM": {
				startTask(new SearchNotificationJob(getApplicationContext()));
				return JobService.RESULT_SUCCESS;
			}
			case "ng.jiji.app.FINISH_POSTING_AD_ALARM": {
				startTask(new FinishPostAdNotificationJob(getApplicationContext()));
				return JobService.RESULT_SUCCESS;
			}
			case "ng.jiji.app.RECOMMENDATIONS_ALARM": {
				startTask(new RecommendationsNotificationJob(getApplicationContext()));
				return JobService.RESULT_SUCCESS;
			}
			case "ng.jiji.app.RECYCLING_JOB": {
				Context context = getApplicationContext();
				Profile p = JijiApp.app().getProfileManager().getProfile();
				List<Runnable> jobs = new ArrayList<>();
				// A null profile counts as neither agent nor sudo here. It gets the non-agent sync
				// flag but, unlike on the hourly path, no planning or renew jobs.
				jobs.add(new RecyclingAndSyncingJob(context, p != null && (p.isAgent() || p.isSudoSu()), true));
				if (p != null && !p.isAgent() && !p.isSudoSu()) {
					if (BackendNotificationPlanningJob.shouldExecuteNow(context)) {
						jobs.add(new BackendNotificationPlanningJob(context));
					}
					if (RenewNotificationJob.shouldExecuteNow(context)) {
						jobs.add(new RenewNotificationJob(context));
					}
				}
				startTasks(jobs);
				return JobService.RESULT_SUCCESS;
			}
			default:break;
		}
		return JobService.RESULT_FAIL_NORETRY;
	}
	
	/**
	 * Only exceptions thrown by the start call itself are caught here; they are printed, and the
	 * caller still returns its result.
	 */
	private void startTask(Runnable task) {
		try {
			Threads.runOnNewThread(task);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each task is started inside its own try block, so one failed start does not prevent the rest
	 * from starting.
	 */
	private void startTasks(List<Runnable> tasks) {
		for (Runnable task :tasks) {
			try {
				Threads.runOnNewThread(task);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
