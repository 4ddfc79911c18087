package ng.jiji.app.analytics.impressions;

import android.content.Context;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.impressions.BaseImpressionsStorage;
import ng.jiji.analytics.impressions.ImpressionConverter;
import ng.jiji.analytics.impressions.ListingImpressionsData;
import ng.jiji.app.JijiApp;
import ng.jiji.networking.base.OnFinish;
import ng.jiji.networking.requests.JSONResponse;
import ng.jiji.utils.interfaces.Status;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's impressions storage: listings are uploaded through the app's Api as
 * {"listings": [...]}.
 */
@Singleton
public final class ImpressionsStorage extends BaseImpressionsStorage {

	@Inject
	public ImpressionsStorage(Context appContext) {
		super(appContext);
	}

	@Override
	protected Runnable createUploadTask(Collection<ListingImpressionsData> dataToSend,
										OnFinish onFinish) {
		return () -> {
			JSONObject answer = null;
			Status status = Status.S_ERROR;
			try {
				JSONArray listings = new JSONArray();
				for (ListingImpressionsData listing : dataToSend) {
					listings.put(ImpressionConverter.toNetwork(listing));
				}
				JSONResponse response = JijiApp.app().getApi()
						.sendImpressions(new JSONObject().put("listings", listings));
				if (response != null) {
					answer = response.data;
					if (response.statusCode >= 200 && response.statusCode < 300) {
						status = Status.S_OK;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			onFinish.onFinish(answer, status);
		};
	}

}
