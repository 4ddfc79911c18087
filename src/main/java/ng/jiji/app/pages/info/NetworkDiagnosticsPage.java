package ng.jiji.app.pages.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import ng.jiji.app.R;
import ng.jiji.app.net.ApiPrefs;

/**
 * Checks the connection step by step (network, name lookup of the API host, a request to it) and
 * shows each result. Closing it returns to the caller, which then retries its loading.
 */
public class NetworkDiagnosticsPage extends Activity {

	/** The request code that the callers' results check. */
	public static final int REQUEST_CODE = 3561;

	private TextView report;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void start(Fragment page) {
		page.startActivityForResult(new Intent(page.getContext(), NetworkDiagnosticsPage.class), REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_network_diagnostics);
		report = findViewById(R.id.info_report);
		findViewById(R.id.info_done).setOnClickListener(v -> {
			setResult(RESULT_OK);
			finish();
		});
		findViewById(R.id.info_check_again).setOnClickListener(v -> runChecks());
		runChecks();
	}

	private void runChecks() {
		report.setText("");
		final Context context = getApplicationContext();
		new Thread(() -> {
			NetworkInfo network = null;
			try {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				network = cm == null ? null : cm.getActiveNetworkInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean connected = network != null && network.isConnected();
			line(R.string.info_check_network, connected ? network.getTypeName() : null);
			if (!connected) {
				line(R.string.info_check_result, getString(R.string.info_no_network));
				return;
			}

			String host = ApiPrefs.DEBUG_HOST != null ? ApiPrefs.DEBUG_HOST : ApiPrefs.API_DOMAIN;
			String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
			String address = null;
			try {
				address = InetAddress.getByName(name).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			line(R.string.info_check_dns, address);
			if (address == null) {
				line(R.string.info_check_result, getString(R.string.info_no_dns));
				return;
			}

			String status = null;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL((ApiPrefs.IS_HTTP ? "http://" : "https://") + host + "/").openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setRequestProperty("User-Agent", ApiPrefs.USER_AGENT);
				status = "HTTP " + connection.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			line(R.string.info_check_server, status);
			line(R.string.info_check_result, getString(status == null ? R.string.info_no_server : R.string.info_all_fine));
		}).start();
	}

	/** Appends "check: value" (or the failure word) to the report, on the main thread. */
	private void line(int check, String value) {
		final String text = getString(check) + ": " + (value != null ? value : getString(R.string.info_failed)) + "\n";
		mainHandler.post(() -> {
			if (!isFinishing()) {
				report.append(text);
			}
		});
	}
}
