package com.quavovel.sdec;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private MainActivity activity;

	private ShadowAlarmManager alarms;

	private ShadowNotificationManager notifications;

	/**
	 * Null unless startServerCheck ran; stopServer then frees port 8080 for the next test.
	 */
	private HttpServer server;

	/** The status that the server check (servercheck.txt) answers. */
	private int serverCheckStatus;

	@Before
	public void setUp() {
		// GCMID is static; clearing it keeps one test's token out of the next.
		GCMIntentService.GCMID = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		notifications = shadowOf(activity.getSystemService(NotificationManager.class));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void startServerCheck(int status) throws IOException {
		// The handler reads this field on each request, not when the handler is created.
		serverCheckStatus = status;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/servercheck.txt", exchange -> {
			exchange.sendResponseHeaders(serverCheckStatus, -1);
			exchange.close();
		});
		server.start();
	}

	/** Android fires the alarm: the receiver gets the intent that CallAddLocalGCM scheduled. */
	private void fireAlarm() {
		// Only peeks, so the alarm stays scheduled and can fire again; with none scheduled this
		// throws a NullPointerException.
		Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	private void assertPosted(String title, String message) {
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(notification.getSmallIcon() != null);
	}

	@Test
	public void localNotificationIsScheduledReplacedAndRemoved() {
		long before = System.currentTimeMillis();
		// Both calls use id 7, so the second replaces the first, leaving one alarm with the second
		// title and message.
		activity.CallAddLocalGCM(activity, "Reward", "Come back", 60000, 7);
		activity.CallAddLocalGCM(activity, "Daily reward", "Your reward is waiting", 60000, 7);
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// With before at 1,000,000 ms, the trigger must lie between 1,060,000 ms and now plus
		// 60,000 ms.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("Daily reward", intent.getStringExtra("GCMTitle"));
		assertEquals("Your reward is waiting", intent.getStringExtra("GCMMessage"));

		activity.CallRemoveLocalGCM(activity, 7);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void alarmNotifiesInTheBackgroundWhenTheServerCheckIsNot200() throws IOException {
		startServerCheck(404);
		activity.CallAddLocalGCM(activity, "Daily reward", "Your reward is waiting", 60000, 1);
		// Fired before m_IsForeground is cleared, the alarm must post nothing despite the 404.
		fireAlarm();
		assertEquals(0, notifications.size());

		AlarmReceiver.m_IsForeground = false;
		fireAlarm();
		assertEquals(1, notifications.size());
		assertPosted("Daily reward", "Your reward is waiting");
	}

	@Test
	public void alarmNotifiesNothingWhenTheServerCheckIs200UnreachableOrSilent() throws Exception {
		AlarmReceiver.m_IsForeground = false;
		activity.CallAddLocalGCM(activity, "Daily reward", "Your reward is waiting", 60000, 1);
		// Nothing listens on 8080 yet, so this covers the unreachable case.
		fireAlarm();
		// The socket never accepts, so the system can queue the connection but it is never
		// answered; the receiver's check must give up by itself.
		try (ServerSocket silent = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.1"))) {
			// The receiver runs on the main thread, which Android gives 10 seconds.
			Thread receiver = new Thread(this::fireAlarm);
			receiver.start();
			receiver.join(10000);
			assertFalse(receiver.isAlive());
		}
		startServerCheck(200);
		fireAlarm();
		// One count covers all three firings: unreachable, silent and 200.
		assertEquals(0, notifications.size());
	}

	@Test
	public void pushRegistrationSendsTheTokenToUnity() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		activity.CallRegisterGCM(activity);
		// Robolectric only records the service start; handleIntent runs it, which sets GCMID.
		Robolectric.buildIntentService(GCMIntentService.class, app.getNextStartedService()).create().handleIntent();
		String token = GCMIntentService.GCMID;
		assertTrue(token.length() > 0);

		// With the registration stored, CallRegisterGCM starts no service yet restores the same
		// token.
		GCMIntentService.GCMID = null;
		activity.CallRegisterGCM(activity);
		assertNull(app.getNextStartedService());
		assertEquals(token, GCMIntentService.GCMID);

		activity.CallUnRegisterGCM(activity);
		Robolectric.buildIntentService(GCMIntentService.class, app.getNextStartedService()).create().handleIntent();
		List<String> messages = MainActivityTest.logs(UnityPlayer.TAG);
		// After the first message come the first registration's token, the same token from the
		// second call, then an empty token after unregistering.
		assertEquals(Arrays.asList("DeviceManager.SetToken: " + token, "DeviceManager.SetToken: " + token,
				"DeviceManager.SetToken: "), messages.subList(1, messages.size()));
	}

	@Test
	public void pushedMessageIsPostedInTheForegroundToo() {
		// The RECEIVE action takes the message path; m_IsForeground is left as it is, yet one
		// notification is expected.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("GCMTitle", "Event").putExtra("GCMMessage", "Double EXP today");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		assertEquals(1, notifications.size());
		assertPosted("Event", "Double EXP today");
	}
}
