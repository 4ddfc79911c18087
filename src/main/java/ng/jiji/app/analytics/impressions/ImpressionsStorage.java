package ng.jiji.app.analytics.impressions;

import android.content.Context;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.analytics.impressions.BaseImpressionsStorage;
import ng.jiji.analytics.impressions.ListingImpressionsData;
import ng.jiji.analytics.impressions.tasks.UploadImpressionsTask;
import ng.jiji.app.JijiApp;
import ng.jiji.networking.base.OnFinish;

/**
 * The app's impressions storage; listings are uploaded through the app's Api.
 */
@Singleton
public final class ImpressionsStorage extends BaseImpressionsStorage {

	@Inject
	public ImpressionsStorage(Context appContext) {
		super(appContext);
	}

	@Override
	protected Runnable createUploadTask(Collection<ListingImpressionsData> dataToSend, OnFinish onFinish) {
		return new UploadImpressionsTask(JijiApp.app().getApi(), dataToSend, onFinish);
	}

}
