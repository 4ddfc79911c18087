/*
 * Binds each activity to JijiService while it is started and exchanges Messenger messages with it.
 * On start the service is bound, and on connect the activity sends code 1 with a reply Messenger
 * and its id. On stop it sends code 2 with the same id and unbinds. Replies reach handleMessage,
 * which forwards code 4 List payloads to onNewChatMessageReceived. It also lazily builds one
 * InstantMessageManager for on-screen messages.
 */
package ng.jiji.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ng.jiji.analytics.events.Event;
import ng.jiji.app.navigation.IRouter;
import ng.jiji.app.pages.chat.view.INewChatMessagesObserver;
import ng.jiji.app.service.JijiService;
import ng.jiji.app.service.events.DefaultMessageHandler;
import ng.jiji.app.service.events.IMessageListener;
import ng.jiji.app.utils.Utils;
import ng.jiji.fluentsnackbar.InstantMessageManager;
import ng.jiji.utils.texts.TextUtils;

public abstract class BaseServiceActivity extends BaseActivity implements IMessageListener, INewChatMessagesObserver {

	/**
	 * Created once and reused, so bindService and unbindService always receive the same connection
	 * object.
	 */
	private ServiceConnection serviceListener;
	private Messenger serviceMessageSender;
	private InstantMessageManager instantMessageManager;
	private boolean isModalStop = false;
	
	protected int backCounter = 0;



	protected ServiceConnection chatServiceBinderListener() {
		if (serviceListener == null) {
			serviceListener = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					serviceMessageSender = null;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					// The binder is wrapped so sendMessageToService can reach the service; it
					// stays null before connecting and after disconnecting.
					serviceMessageSender = new Messenger(service);

					Message msg = new Message();
					msg.what = 1;
					// The reply Messenger and id let the service send messages back to this
					// activity.
					msg.replyTo = serviceMessageReceiver();
					msg.arg1 = getUniqueActivityId();
					sendMessageToService(msg);
				}
			};
		}
		return serviceListener;
	}

	/**
	 * The id is the activity's hashCode, so the connect and stop messages carry the same value for
	 * one instance.
	 */
	private int getUniqueActivityId() {
		return this.hashCode();
	}

	/**
	 * Each call builds a new Messenger around a new DefaultMessageHandler for this activity.
	 */
	Messenger serviceMessageReceiver() {
		return new Messenger(new DefaultMessageHandler(this));
	}

	private void sendMessageToService(Message msg) {
		// Messages sent while not connected are silently dropped, and send failures are only
		// printed.
		if (serviceMessageSender != null) {
			try {
				serviceMessageSender.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {

		Intent serviceIntent = new Intent(this, JijiService.class);
		// The cookie string from the app's cookie store travels to the service as the query of the
		// intent's data URI.
		Uri cookieUri = Uri.parse("http://app.example/cookies?" + JijiApp.app().getCookieStore().getCookiesString());
		serviceIntent.setData(cookieUri);
		bindService(serviceIntent, chatServiceBinderListener(), Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onStop() {

		// A failing super.onStop is logged as non-fatal so the service message and unbind still
		// run.
		try {
			super.onStop();
		} catch (Exception e) {
			JijiApp.app().getEventsManager().log(new Event.NonFatal(e));
		}

		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = getUniqueActivityId();
		sendMessageToService(msg);

		try {
			// unbindService throws when the connection is not bound, so the failure is only
			// logged.
			unbindService(chatServiceBinderListener());
		} catch (Exception e) {
			Utils.log("unbind failed:" + e.getMessage());
		}

		if (isModalStop) {
			isModalStop = false;
		}
	}

	public void prepareToOpenModalActivity(Intent intent) {
		isModalStop = true;
	}

	public final void showInstantMessage(int duration, int resId, Object... args) {
		showInstantMessage(duration, getString(resId), args);
	}

	public final void showInstantMessage(int duration, String text, Object... args) {
		getInstantMessageManager()
				.newMessage(TextUtils.htmlFormat(text, args))
				.duration(duration)
				.show();
	}

	public InstantMessageManager getInstantMessageManager() {
		if (instantMessageManager == null) {
			// The host view is the content view inside snackbar_container, else the container
			// itself, else the window's decor view.
			ViewGroup container = findViewById(R.id.snackbar_container);
			View content = container != null ? container.findViewById(android.R.id.content) : null;
			if (content == null) {
				content = container != null ? container : getWindow().getDecorView();
			}
			instantMessageManager = new InstantMessageManager(content);
		}
		// This runs on every call, not only when the manager is first created.
		setupInstantMessageContainer(instantMessageManager.getView());
		return instantMessageManager;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			case 4:
				// Other codes and payloads that are not a List are ignored.
				if (msg.obj instanceof List) {
					onNewChatMessageReceived((List) msg.obj);
				}
				break;
		}
	}

	protected abstract void setupInstantMessageContainer(View view);

	protected abstract IRouter getRouter();

	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

}
