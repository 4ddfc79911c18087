/*
 * Contract for scheduling one tagged job with extras and timing, starting and stopping background
 * jobs, and profile-based jobs.
 */
package ng.jiji.app.service.alarms;

import android.os.Bundle;

import ng.jiji.bl_entities.profile.Profile;

public interface IJobsScheduler {
	
	void scheduleJob(String tag, Bundle extra, long schedule, long window);
	
	void scheduleBackgroundJobs();
	void cancelBackgroundJobs();
	
	void scheduleProfileDependantJobs(Profile profile);
	
}
