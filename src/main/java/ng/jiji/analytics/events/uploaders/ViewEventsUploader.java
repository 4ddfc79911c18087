/*
 * Turns batches of ViewEventItem into upload tasks for the view-events endpoint. Each task is an
 * EventItemUploadTask whose per-event JSON starts from the base serialization and gains the screen
 * names and the user's region. The region is read from IUserDefaultsProvider when the JSON is
 * built, not when the event was recorded. The payload is posted through
 * IAnalyticsApi.sendViewEventsBatch.
 */
package ng.jiji.analytics.events.uploaders;

import java.util.List;

import ng.jiji.analytics.events.entities.ViewEventItem;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.interfaces.OnComplete;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewEventsUploader extends EventsUploader<ViewEventItem> {

	private final IAnalyticsApi api;
	private final IUserDefaultsProvider userDefaultProvider;

	public ViewEventsUploader(final IAnalyticsApi api, final IUserDefaultsProvider userDefaultProvider) {
		this.api = api;
		this.userDefaultProvider = userDefaultProvider;
	}

	@Override
	protected Runnable getEventsUploadTask(List<ViewEventItem> batch, final OnComplete onComplete) {
		return new EventItemUploadTask<ViewEventItem>(batch, onComplete) {

			@Override
			protected JSONObject eventJSON(ViewEventItem event) throws JSONException {
				JSONObject json = super.eventJSON(event);
				// With org.json, putting a null value removes the key, so a null screen name
				// leaves "screen" out of the event.
				json.put("screen", event.getScreenName());

				if (event.getPreviousScreenName() != null) {
					json.put("previous_screen", event.getPreviousScreenName());
				}

				int userRegionId = userDefaultProvider.getUserRegionId();
				// Region fields are written only for a positive id, so zero or a negative id sends
				// neither key. A missing definition method is sent as "manual".
				if (userRegionId > 0) {
					json.put("user_region_id", userRegionId);
					String method = userDefaultProvider.getRegionDefinitionMethod();
					if (method == null) {
						method = "manual";
					}
					json.put("region_definition_method", method);
				}
				return json;
			}

			@Override
			protected JSONResponse sendData(JSONObject data) {
				return api.sendViewEventsBatch(data);
			}

		};
	}

}
