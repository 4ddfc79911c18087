/*
 * Downloads the app config on a background thread and stores it in ConfigPrefs. update queues an
 * update task on one lazily created single-thread executor. The task compares the given hash with
 * the saved one and returns early when nothing needs fetching. Otherwise it downloads through the
 * app API and saves the result. If the download fails or throws, it loads the bundled config.json
 * asset, but only when the prefs hold nothing yet. The country name is read from the prefs once
 * and then cached.
 */
package ng.jiji.app.config;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import ng.jiji.app.JijiApp;
import ng.jiji.app.utils.AssetsUtils;
import ng.jiji.networking.base.NetworkResponse;

import org.json.JSONObject;

@Singleton
public class ConfigProvider {

	private ConfigPrefs configPrefs;
	/**
	 * Created on first use by the synchronized getter, so update tasks queued on it run one after
	 * another.
	 */
	private ExecutorService executorService;

	/**
	 * Static, so update tasks from every ConfigProvider instance exclude each other. This includes
	 * tasks run directly through createUpdateTask.
	 */
	private static final Object lock = new Object();

	/**
	 * Holds the first non-null country name read from prefs. A later saveConfig does not refresh
	 * it.
	 */
	private String country;

	@Inject
	public ConfigProvider(Context context) {
		this.configPrefs = new ConfigPrefs(context);
	}

	public ConfigProvider(ConfigPrefs configPrefs) {
		this.configPrefs = configPrefs;
	}

	private synchronized ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		return executorService;
	}

	public void update(String lastHash) {
		getExecutorService().execute(createUpdateTask(lastHash));
	}

	/**
	 * Public, so a caller can run the task on its own thread instead of the executor. The static
	 * lock still guards it.
	 */
	public Runnable createUpdateTask(String lastHash) {
		return new ConfigUpdateTask(configPrefs, lastHash);
	}

	public ConfigPrefs getPrefs() {
		return configPrefs;
	}

	public String getCountry() {
		if (country == null) {
			country = getPrefs().getCountryName();
		}
		return country;
	}

	private static class ConfigUpdateTask implements Runnable {

		private final ConfigPrefs prefs;
		private String newHash;

		ConfigUpdateTask(ConfigPrefs prefs, String newHash) {
			this.prefs = prefs;
			this.newHash = newHash;
		}

		@Override
		public void run() {
			// Example: with saved "a", a new hash of "a" returns at once. A null new hash also
			// returns once any hash is saved. A null new hash with nothing saved, or "b" against
			// saved "a", goes on to download.
			synchronized (lock) {
				String savedHash = prefs.getConfigHash();
				if (newHash == null && savedHash != null) return;

				if (newHash != null && newHash.equals(savedHash)) return;

				try {
					NetworkResponse<ConfigResponse> response = download();
					ConfigResponse cfg = response.getResult();
					if (response.isSuccess()) {
						onSuccess(cfg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached when the download throws, or when its response is not a success.
				onFail(prefs.isEmpty());
			}
		}

		/**
		 * The fallback is used only when prefs are empty, so a previously saved config is kept
		 * over the bundled asset.
		 */
		protected void onFail(boolean prefsAreEmpty) {
			if (prefsAreEmpty) {
				ConfigResponse cfg = fallback();
				if (cfg != null) {
					onSuccess(cfg);
				}
			}
		}

		protected void onSuccess(ConfigResponse response) {
			prefs.saveConfig(response);
		}

		protected NetworkResponse<ConfigResponse> download() {
			return JijiApp.app().getApi().getConfig(new ConfigResponse.Parser());
		}

		protected ConfigResponse fallback() {
			JSONObject obj = AssetsUtils.loadJSONFromAssets(JijiApp.app(), "config.json");
			// A missing or unreadable asset gives null, and onFail then saves nothing.
			if (obj == null) return null;

			return new ConfigResponse(obj);
		}
	}

}
