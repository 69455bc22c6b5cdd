/*
 * Checks MainActivity under Robolectric by reading what it logs. Messages sent toward UnityPlayer
 * appear as "Object.Method: message" under UnityPlayer.TAG, and lifecycle calls to SFOnlineHelper
 * appear as method names under its tag, so each test compares whole lists. setUp clears
 * MainActivity's static device values, grants every permission the manifest requests and builds a
 * started activity; starting it already logs the platform id. Telephony values come from the
 * shadow TelephonyManager, so each test sets its own.
 */
package com.quavovel.sdec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;

	private MainActivity activity;

	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() throws Exception {
		// These statics keep the first value a Call method found, so clearing them keeps one
		// test's values out of the next.
		MainActivity.COUNTRY = MainActivity.DEVICEMODEL = MainActivity.NETWORKOPERATOR = null;
		MainActivity.OSVER = MainActivity.PHONENUMBER = null;
		// Granting every requested permission lets CheckPermission start out true; a test can deny
		// one afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requestedPermissions());
		telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Returns only the message text, in the order it was logged. The tests compare whole lists, so
	 * one extra or missing call fails them.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static String[] requestedPermissions() throws Exception {
		// The permissions that this package declares in its manifest.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.quavovel.sdec", PackageManager.GET_PERMISSIONS).requestedPermissions;
	}

	@Test
	public void startAndLifecycleReachUnityAndTheChannelSdk() {
		assertTrue(AlarmReceiver.m_IsForeground);
		assertEquals("com.quavovel.sdec", MainActivity.PackegeName);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Setup alone logs one message, which is why the later lists start with SetPlatformID:
		// quavovel.
		assertEquals(Arrays.asList("DeviceManager.SetPlatformID: quavovel"), logs(UnityPlayer.TAG));

		assertEquals(Arrays.asList("onCreate"), logs(SFOnlineHelper.TAG));
		// onResume reaches the helper only after the main looper has run for a while, so the first
		// check sees onCreate alone.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("onCreate", "onResume"), logs(SFOnlineHelper.TAG));

		controller.pause();
		// m_IsForeground follows pause and resume.
		assertFalse(AlarmReceiver.m_IsForeground);
		controller.resume();
		assertTrue(AlarmReceiver.m_IsForeground);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// Every step of the chain is logged in order, after the onResume that came from resume
		// once the looper ran.
		controller.pause().stop().restart().stop().destroy();
		assertFalse(AlarmReceiver.m_IsForeground);
		assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onResume", "onPause", "onStop", "onRestart",
				"onStop", "onDestroy"), logs(SFOnlineHelper.TAG));
	}

	@Test
	public void initAndPlatformIdFollowTheChannelId() {
		activity.Init_QUAVOVEL();
		// With the channel meta-data removed, a second activity reports error and a failed init,
		// while the first one's init succeeded.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.quavovel.sdec").applicationInfo.metaData.remove("channel");
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		second.Init_QUAVOVEL();
		assertEquals(Arrays.asList("DeviceManager.SetPlatformID: quavovel", "QuavovelPublishInfoManager.InitResult: success",
				"DeviceManager.SetPlatformID: error", "QuavovelPublishInfoManager.InitResult: fail"), logs(UnityPlayer.TAG));
	}

	@Test
	public void deviceValuesAreSentToUnityAndKeepTheirFirstValue() {
		telephony.setSimCountryIso("kr");
		telephony.setNetworkOperatorName("SKTelecom");
		telephony.setLine1Number("01012345678");
		activity.CallCountry(activity);
		activity.CallDeviceModel(activity);
		activity.CallNetworkOperator(activity);
		activity.CallOSVer(activity);
		activity.CallDeviceID(activity);
		activity.CallPhoneNumber(activity);
		// The second calls send the first stored values again, "kr" and the first number, even
		// though telephony now reports others.
		telephony.setSimCountryIso("jp");
		telephony.setLine1Number("01099999999");
		activity.CallCountry(activity);
		activity.CallPhoneNumber(activity);

		// The device model is maker/model, the OS version is the release string, and the device ID
		// reports None here.
		assertEquals(Arrays.asList("DeviceManager.SetPlatformID: quavovel", "DeviceManager.SetCountry: kr",
				"DeviceManager.SetDeviceModel: " + Build.MANUFACTURER + "/" + Build.MODEL,
				"DeviceManager.SetNetworkOperator: SKTelecom", "DeviceManager.SetOSVer: " + Build.VERSION.RELEASE,
				"DeviceManager.SetDeviceID: None", "DeviceManager.SetPhoneNumber: 01012345678",
				"DeviceManager.SetCountry: kr", "DeviceManager.SetPhoneNumber: 01012345678"), logs(UnityPlayer.TAG));
	}

	@Test
	public void deviceValuesFallBackWhereTheDeviceGivesNone() {
		// When the operator and the number are null, they fall back to None and eleven zeros.
		telephony.setNetworkOperatorName(null);
		telephony.setLine1Number(null);
		activity.CallNetworkOperator(activity);
		activity.CallPhoneNumber(activity);
		assertEquals(Arrays.asList("DeviceManager.SetPlatformID: quavovel", "DeviceManager.SetNetworkOperator: None",
				"DeviceManager.SetPhoneNumber: 00000000000"), logs(UnityPlayer.TAG));
	}

	@Test
	public void deviceValuesAreReturned() {
		telephony.setSimCountryIso("kr");
		telephony.setNetworkOperatorName("SKTelecom");
		// The Get methods return the same values that the Call methods send.
		assertEquals("kr", activity.GetCountry(activity));
		assertEquals(Build.MANUFACTURER + "/" + Build.MODEL, activity.GetDeviceModel(activity));
		assertEquals("SKTelecom", activity.GetNetworkOperator(activity));
		assertEquals(Build.VERSION.RELEASE, activity.GetOSVer(activity));
		assertEquals("com.quavovel.sdec", activity.GetPackageName());
	}

	@Test
	public void systemSecondCountsFromLocalMidnight() {
		// The clock is set to 13:05:20 local time in a zone nine hours ahead of UTC, and the
		// expected count is seconds since local midnight: (13*60+5)*60+20 = 47120.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		try {
			// 2026-12-16 13:05:20 in Seoul (UTC+9)
			SystemClock.setCurrentTimeMillis(1797426320000L - 9 * 3600 * 1000L);
			assertEquals((13 * 60 + 5) * 60 + 20, activity.CallGetSystemSecond(activity));
		} finally {
			// setDefault(null) restores the system's default zone for later tests.
			TimeZone.setDefault(null);
		}
	}

	@Test
	public void progressDialogShowsTheMessageThenCloses() {
		activity.CallShowProgressBar(activity, "Connecting");
		Dialog first = ShadowDialog.getLatestDialog();
		// A second show replaces the message, and hide has to close both the first dialog and the
		// latest one.
		activity.CallShowProgressBar(activity, "Loading");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading", shadowOf((ProgressDialog) dialog).getMessage());
		activity.CallHideProgressBar(activity);
		assertFalse(dialog.isShowing() || first.isShowing());
	}

	@Test
	public void webOpenViewsTheUrl() {
		// The URL goes out unchanged as the data of an ACTION_VIEW intent.
		activity.CallWebOpen(activity, "https://example.com/notice");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/notice", intent.getDataString());
	}

	@Test
	public void storeComesFromTheActivityMetaDataOrIsAnError() {
		// GetStore answers JSON built from the activity's meta-data and the package name, and
		// answers "error" once the activity's info can't be found.
		assertEquals("{\"store\":\"google\",\"packegeName\":\"com.quavovel.sdec\"}", activity.GetStore(activity));
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, MainActivity.class));
		assertEquals("error", activity.GetStore(activity));
	}

	@Test
	public void permissionCheckNeedsEveryRequestedPermission() {
		assertTrue(activity.CheckPermission());
		// A single denied permission is enough to make CheckPermission false.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.VIBRATE);
		assertFalse(activity.CheckPermission());
	}

	@Test
	public void callUnitySendsTheMessageAsGiven() {
		activity.CallUnity("GameManager", "OnPurchase", "{\"item\":3}");
		// Index 1, because setup already logged the platform id at index 0.
		assertEquals("GameManager.OnPurchase: {\"item\":3}", logs(UnityPlayer.TAG).get(1));
	}
}
