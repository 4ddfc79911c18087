/*
 * Holds the state of one image upload on top of the ad image's id and URL: the target URL, the
 * form parameter name, a size limit, the upload state, progress and any error. A record is built
 * fresh as pending with 0 of 1 uploaded, restored from a JSONObject or IReadableMap under the same
 * keys asJSON writes, or copied. updateState pulls state, progress, error and id from another
 * record of the same task. equalsTo matches records by positive id, then task id, then image URL.
 */
package ng.jiji.app.net.requests.image;

import ng.jiji.bl_entities.ad.image.AdImageInfo;
import ng.jiji.bl_entities.ad.image.IImageInfo;
import ng.jiji.utils.json.IReadableMap;
import ng.jiji.utils.json.JSON;
import ng.jiji.utils.texts.Strings;

import org.json.JSONObject;

public class ImageUploadInfo extends AdImageInfo implements IImageUploadInfo {

	private static final class Param {
		static final String TASK_ID = "task_id";
		static final String UPLOAD_URL = "upload_url";
		static final String IMAGE_PARAM_NAME = "image_param";
		static final String STATE = "state";
		static final String UPLOADED_SIZE = "uploaded_size";
		static final String TOTAL_SIZE = "total_size";
		static final String MAX_DIMENSION = "max_size";
		static final String ERROR_MSG = "error";
	}
	private final String taskId;
	private final String uploadUrl;
	private final String imageParamName;
	private final int maxDimension;
	private UploadState state;
	private int uploadedSize;
	private int totalSize;
	private String errorMessage;

	public ImageUploadInfo(String uploadUrl, String imageParam, String imageUrl, int maxDim) {
		// The id of -1 is not positive, so equalsTo matches this record by task id or URL until
		// setId stores a positive id.
		super(-1L, imageUrl);
		// The task id depends only on the two URLs, so the same pair always yields the same id;
		// hash codes 12 and 34 give "12_34".
		taskId = uploadUrl.hashCode() + "_" + imageUrl.hashCode();
		this.uploadUrl = uploadUrl;
		this.imageParamName = imageParam;
		this.state = UploadState.PENDING;
		this.uploadedSize = 0;
		this.totalSize = 1;
		this.maxDimension = maxDim;
	}

	public ImageUploadInfo(JSONObject json) {
		super(json);
		taskId = JSON.optString(json, Param.TASK_ID);
		uploadUrl = JSON.optString(json, Param.UPLOAD_URL);
		imageParamName = JSON.optString(json, Param.IMAGE_PARAM_NAME);
		// valueOf throws on a missing (null) or unknown state name, so a bad stored value falls
		// back to PENDING instead of failing the restore.
		try {
			state = UploadState.valueOf(JSON.optString(json, Param.STATE));
		} catch (Exception ex) {
			ex.printStackTrace();
			state = UploadState.PENDING;
		}
		uploadedSize = json.optInt(Param.UPLOADED_SIZE, 0);
		totalSize = json.optInt(Param.TOTAL_SIZE, 1);
		maxDimension = json.optInt(Param.MAX_DIMENSION, 0);
		errorMessage = JSON.optString(json, Param.ERROR_MSG);
	}

	private ImageUploadInfo(ImageUploadInfo origin) {
		super(origin);
		taskId = origin.taskId;
		uploadUrl = origin.uploadUrl;
		imageParamName = origin.imageParamName;
		state = origin.state;
		uploadedSize = origin.uploadedSize;
		totalSize = origin.totalSize;
		maxDimension = origin.maxDimension;
		errorMessage = origin.errorMessage;
	}

	public ImageUploadInfo(IReadableMap json) {
		super(json);
		taskId = json.getString(Param.TASK_ID);
		uploadUrl = json.getString(Param.UPLOAD_URL);
		imageParamName = json.getString(Param.IMAGE_PARAM_NAME);
		// Same fallback as the JSONObject constructor, and the same defaults of 0, 1 and 0 for the
		// sizes.
		try {
			state = UploadState.valueOf(json.getString(Param.STATE));
		} catch (Exception ex) {
			ex.printStackTrace();
			state = UploadState.PENDING;
		}
		uploadedSize = json.getInt(Param.UPLOADED_SIZE, 0);
		totalSize = json.getInt(Param.TOTAL_SIZE, 1);
		maxDimension = json.getInt(Param.MAX_DIMENSION, 0);
		errorMessage = json.getString(Param.ERROR_MSG);
	}

	@Override
	public JSONObject asJSON() {
		JSONObject data = super.asJSON();
		try {
			data.putOpt(Param.TASK_ID, taskId);
			data.putOpt(Param.UPLOAD_URL, uploadUrl);
			data.putOpt(Param.IMAGE_PARAM_NAME, imageParamName);
			// Stores the enum name so that UploadState.valueOf in the constructors can read it
			// back.
			data.putOpt(Param.STATE, state.name());
			data.put(Param.UPLOADED_SIZE, uploadedSize);
			data.put(Param.TOTAL_SIZE, totalSize);
			data.put(Param.MAX_DIMENSION, maxDimension);
			data.putOpt(Param.ERROR_MSG, errorMessage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}

	@Override
	public void resetState() {
		state = UploadState.PENDING;
		errorMessage = null;
		uploadedSize = 0;
		totalSize = 1;
	}

	@Override
	public String toString() {
		return "task_" + taskId + "_" + state + "_" + uploadedSize + "/" + totalSize;
	}

	@Override
	public UploadState getState() {
		return state;
	}

	@Override
	public String getImageParamName() {
		return imageParamName;
	}

	@Override
	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setState(UploadState state) {
		this.state = state;
	}

	public void setProgress(int uploadedSize, int totalSize) {
		this.uploadedSize = uploadedSize;
		this.totalSize = totalSize;
	}

	@Override
	public int getTotalSize() {
		return totalSize;
	}

	@Override
	public int getUploadedSize() {
		return uploadedSize;
	}

	@Override
	public int getMaxDimension() {
		return maxDimension;
	}

	@Override
	public void updateState(IImageUploadInfo other) {
		setState(other.getState());
		setProgress(other.getUploadedSize(), other.getTotalSize());
		setError(other.getErrorMessage());
		setId(other.getId());
	}

	@Override
	public String getTaskId() {
		return taskId;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setError(String error) {
		errorMessage = error;
	}

	@Override
	public ImageUploadInfo copy() {
		return new ImageUploadInfo(this);
	}

	@Override
	public boolean equalsTo(IImageInfo other) {
		if (other == this) {
			return true;
		}
		// When both ids are positive, the id decides alone: ids 5 and 7 are unequal even if the
		// URLs match.
		if (other.getId() > 0 && getId() > 0) {
			return other.getId() == getId();
		}
		if (other instanceof IImageUploadInfo && Strings.compare(((IImageUploadInfo) other).getTaskId(), getTaskId())) {
			return true;
		}
		// The last resort is an equal image URL, used when neither the id nor the task id settles
		// the match.
		return other.getImageUrl().equals(getImageUrl());
	}
}
