package ng.jiji.app.service.upload;

import android.os.Looper;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.JijiApp;
import ng.jiji.app.config.Flags;
import ng.jiji.app.net.requests.image.ImageUploadInfo;
import ng.jiji.app.net.requests.image.UploadState;
import ng.jiji.app.service.events.UploadProgressEvent;
import ng.jiji.networking.tasks.UploadHandler;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UploadImageHandler extends UploadHandler<ImageUploadInfo> {

	/**
	 * One slot per UploadState, indexed by ordinal(), so UploadState must have at most six
	 * constants. Each slot holds the last time spent in that state, in ms; it is overwritten, not
	 * summed.
	 */
	private long[] times = new long[] {0, 0, 0, 0, 0, 0};
	private UploadState currentState = UploadState.PENDING;
	private long currentStateStartTime = System.currentTimeMillis();
	/**
	 * Records how long the state being left lasted and switches to the new one; setting the same
	 * state again does nothing. Entering a terminal state logs all durations joined by commas, but
	 * only when the tracking flag is active.
	 */
	void setState(UploadState state) {
		if (currentState != state) {
			long time = System.currentTimeMillis();
			times[currentState.ordinal()] = time - currentStateStartTime;
			currentState = state;
			currentStateStartTime = time;
			switch (state) {
				case UPLOAD_ERROR:
				case UPLOAD_FATAL_ERROR:
				case UPLOAD_SUCCESS:
					if (Flags.isActive("app_track_image_upload")) {
						JijiApp.app().getEventsManager().log(new Event.PostAdImageUploadStats(state.name().toLowerCase(), Strings.join(",", times)));
					}
					break;
				default:
					break;
			}
		}
	}

	UploadImageHandler(Looper looper, ImageUploadInfo upload) {
		super(looper, upload);
	}

	@Override
	protected void onRequestFinished(ImageUploadInfo upload, JSONObject data, int statusCode) {
		// All changes go to the object returned by copy(), and that object is what the event
		// carries.
		upload = upload.copy();
		String errorMessage = null;
		// Any status below 300 counts as success here. It still needs a positive image_id; without
		// one it becomes a fatal error.
		if (statusCode < 300) { // success
			long imageId = -1L;
			if (data != null) {
				imageId = data.optLong("image_id", -1L);
			}
			if (imageId > 0) { // OK
				upload.setId(imageId);
				// пометка завершения
				upload.setState(UploadState.UPLOAD_SUCCESS);
				setState(UploadState.UPLOAD_SUCCESS);
			} else {
				upload.setId(-1L);
				// пометка завершения
				upload.setState(UploadState.UPLOAD_FATAL_ERROR);
				setState(UploadState.UPLOAD_FATAL_ERROR);

				// определение ошибки по json
				if (data != null) {
					errorMessage = JSON.optString(data, "result");
				}
				if (errorMessage == null) {
					errorMessage = "Current image can't be uploaded at the moment (Unknown error)";
				}
				upload.setError(errorMessage);

				JijiApp.app().getEventsManager().log(new Event.PostAdImageError("fatal", statusCode + ": " + errorMessage + " - " + upload.getTaskId()));
			}
		} else { // failed
			// пометка сбоя
			upload.setState(UploadState.UPLOAD_ERROR);
			setState(UploadState.UPLOAD_ERROR);

			// определение ошибки по json
			if (data != null) {
				// On failure, the whole JSON text is used when "result" is missing.
				errorMessage = JSON.optString(data, "result", data.toString());
			} else
				errorMessage = upload.getErrorMessage();
			if (errorMessage == null) errorMessage = "network";
			JijiApp.app().getEventsManager().log(new Event.PostAdImageError("error", statusCode + ": " + errorMessage + " - " + upload.getTaskId()));
		}

		// уведомление об окончании
		UploadProgressEvent event = new UploadProgressEvent(upload);
		EventBus.getDefault().post(event);
	}

	@Override
	protected void onUploadProgress(ImageUploadInfo upload, int bytesUploaded, int bytesTotal) {
		upload = upload.copy();
		upload.setProgress(bytesUploaded, bytesTotal);

		// A finished transfer moves to waiting for the server's reply. A total of 0 or 1 byte
		// never counts as finished.
		if (bytesUploaded == bytesTotal && bytesTotal > 1) {
			upload.setState(UploadState.UPLOADED_WAITING_RESPONSE);
			setState(UploadState.UPLOADED_WAITING_RESPONSE);
		} else if (upload.getState() != UploadState.UPLOADING) {
			upload.setState(UploadState.UPLOADING);
			setState(UploadState.UPLOADING);
		}

		// уведомление о прогрессе
		UploadProgressEvent event = new UploadProgressEvent(upload);
		EventBus.getDefault().post(event);
	}

	@Override
	protected void onUploadError(ImageUploadInfo upload, boolean fatal, String errorMessage) {
		upload = upload.copy();

		// пометка завершения
		upload.setState(fatal ? UploadState.UPLOAD_FATAL_ERROR : UploadState.UPLOAD_ERROR);
		setState(upload.getState());

		upload.setError(errorMessage);

		// 999 stands in for the status code, since no HTTP status reaches this path.
		JijiApp.app().getEventsManager().log(new Event.PostAdImageError(fatal ? "fatal" : "error", "999: " + (errorMessage == null ? "unknown" : errorMessage) + " - " + upload.getTaskId()));

		// уведовление об окончании
		UploadProgressEvent event = new UploadProgressEvent(upload);
		EventBus.getDefault().post(event);
	}
}
