/*
 * Starts system activities for the app: the phone dialer, a viewer for a local file shared through
 * a FileProvider content URI, and an external deeplink. call and openExternalDeeplink check that
 * something can handle the request and show a message or alert otherwise. viewFile logs launch
 * failures and rethrows only ActivityNotFoundException.
 */
package ng.jiji.app.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.BaseActivity;
import ng.jiji.app.JijiApp;
import ng.jiji.app.R;
import ng.jiji.app.common.page.base.view.IBasePageView;
import ng.jiji.utils.files.MimeType;
import ng.jiji.utils.texts.TextUtils;

public class SystemActivityLauncher {

	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. The
	 * number passes through TextUtils.leaveOnlyDigits first. A parse failure shows
	 * wrong_phone_number, and no matching activity shows no_app_for_calls.
	 */
	public static void call(IBasePageView view, String number) {
		number = TextUtils.leaveOnlyDigits(number);
		Intent intent = new Intent(Intent.ACTION_DIAL);
		try {
			intent.setData(Uri.parse("tel:" + number));
		} catch (Exception e) {
			view.showInstantMessage(2000, R.string.wrong_phone_number);
			return;
		}
		Context context = view.getApplicationContext();
		// Querying resolvable activities first means startActivity is only reached when some
		// dialer can take the intent.
		boolean can = !context.getPackageManager()
				.queryIntentActivities(intent, 0).isEmpty();
		if (can) {
			view.callbacks().startActivity(intent);
		} else {
			view.showInstantMessage(2000, R.string.no_app_for_calls);
		}
	}

	/**
	 * Launches system activity to show the file. The first argument (fragment) is simply to avoid using Context here,
	 * but no `startActivityForResult` is performed here.
	 * @param fragment the one you make this request from
	 * @param file - what to show
	 * @throws ActivityNotFoundException - if no such application exists in the system
	 */
	public static void viewFile(Fragment fragment, MimeType mimeType, String file) throws ActivityNotFoundException {
		File f = new File(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Context context = fragment.getContext();
		// If the fragment has no context, nothing is launched and nothing is thrown.
		if (context != null) {
			// The authority is the app package name plus ".files.provider", so a provider with
			// exactly that authority must be declared.
			Uri contentUri = FileProvider.getUriForFile(
					context,
					context.getApplicationContext().getPackageName() + ".files.provider",
					f);

			intent.setDataAndType(contentUri, mimeType.getSlug());
			// Lets the receiving app read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException ignored) {
				JijiApp.app().getEventsManager().log(new Event.NonFatal(ignored));
				// Rethrown after logging so the caller can react; other exceptions are only
				// logged.
				throw ignored;
			} catch (Exception ex) {
				JijiApp.app().getEventsManager().log(new Event.NonFatal(ex));
			}
		}
	}

	/**
	 * A null or empty packages array skips the install check. Otherwise at least one listed
	 * package must be installed, or an alert naming appName is shown. The same alert appears if no
	 * activity handles the URL.
	 */
	public static void openExternalDeeplink(BaseActivity page, String url, String appName, String[] packages)
	{
		boolean foundApp = true;

		if (packages != null && packages.length > 0)
		{
			foundApp = false;
			for (String packagename : packages)
			{
				if (isPackageInstalled(page, packagename))
				{
					foundApp = true;
					break;
				}
			}
		}

		if (!foundApp)
		{
			String message = String.format(page.getString(R.string.application_not_found), appName);
			page.showAlert(message);
			return;
		}

		try
		{
			Uri viewTradelistUrl = Uri.parse(url);
			page.startActivity(new Intent(Intent.ACTION_VIEW, viewTradelistUrl));
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();

			String message = String.format(page.getString(R.string.application_not_found), appName);
			page.showAlert(message);
		}
	}

	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for a package that is not installed.
	 */
	private static boolean isPackageInstalled(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			return info != null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
