/*
 * Pushes agent visit records kept offline in AgentDB to the CRM API: first the planned next-visit
 * dates, then the visits already done. A record is cleared locally after the server answers 200
 * with status ok, or after 401, 403 or 404, so it is not sent again; otherwise it stays for a
 * later run. Failures are caught per record, so one bad record does not stop the loop. The
 * database is closed in the finally block.
 */
package ng.jiji.app.service.jobs;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import ng.jiji.app.JijiApp;
import ng.jiji.app.storage.dbs.AgentDB;
import ng.jiji.networking.requests.JSONResponse;

import org.json.JSONObject;

public class AgentsRegularUploadJob extends BaseOfflineNotificationJob {
	
	public AgentsRegularUploadJob(Context context) { super(context); }
	
	@Override
	public synchronized void run() {
		
		AgentDB db = new AgentDB(appContext);
		try {
			
			// upload scheduled visits
			for (JSONObject data: db.offlineVisitsNextDates()) {
				try {
					int companyId = data.getInt("company_id");
					
					JSONResponse resp = JijiApp.app().getApiCrm().uploadCompanyVisitSchedule(companyId, data);
					if (resp != null) {
						if (resp.statusCode == 200) {
							// The response may wrap its payload in a result object, so that object
							// is unwrapped before the status check.
							if (resp.data.has("result")) {
								resp.data = resp.data.getJSONObject("result");
							}
							if (resp.data.has("status") && resp.data.getString("status").equals("ok")) {
								db.scheduleVisitOffline(companyId, null);
							}
						}
						else {
							if (resp.statusCode == 401 || resp.statusCode == 403 || resp.statusCode == 404) {
								//unauthorized, acess denied or company does not exists anymore
								db.scheduleVisitOffline(companyId, null);
							}
							
							// A 599 leaves the record in place without any report. Any other error
							// becomes an IOException recorded in Crashlytics; for example, 500
							// with {"a":1} and no msg gives next-visit (http-500): {"a":1} ().
							if (resp.statusCode != 599) {
								String msg = "next-visit (http-" + resp.statusCode + "): " +
												(resp.data != null ? resp.data.toString() : "{}") + " (" +
												(resp.msg != null ? resp.msg : "") + ")";
								throw new IOException(msg);
							}
						}
					}
				}
				catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					e.printStackTrace();
				}
			}
			
			// upload done visits
			for (JSONObject data: db.offlineDoneVisits()) {
				try {
					int companyId = data.getInt("company_id");
					
					JSONResponse resp = JijiApp.app().getApiCrm().uploadCompanyVisit(companyId, data);
					if (resp.statusCode == 200) {
						if (resp.data.has("result")) {
							resp.data =resp.data.getJSONObject("result");
						}
						if (resp.data.has("status") && resp.data.getString("status").equals("ok")) {
							db.visitDoneOffline(companyId, null);
						}
					}
					else {
						if (resp.statusCode == 401 || resp.statusCode == 403 || resp.statusCode == 404) {
							//unauthorized, acess denied or company does not exists anymore
							db.visitDoneOffline(companyId, null);
						}
						
						// In this loop every non-200 code throws, and the catch below only prints
						// the error, without Crashlytics.
						String msg = resp.statusCode + ": " +
										(resp.data != null ? resp.data.toString() : "{}") + " (" +
										(resp.msg != null ? resp.msg : "") + ")";
						throw new IOException(msg);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
	}
}
