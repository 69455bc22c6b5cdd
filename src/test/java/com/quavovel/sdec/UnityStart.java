/*
 * Drives a freshly set up MainActivity through its native calls in turn and prints what came back;
 * it has no assertion, so only a thrown exception fails the run.
 */
package com.quavovel.sdec;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android and starts MainActivity as a phone does, then this makes the
 * calls that the game's Unity scripts make. It prints each message that Unity received (the
 * UnityPlayer stand-in) and each value that a Get* method returned.
 * Run: mvn -B test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

	@Test
	public void start() throws Exception {
		// Installed with targetSdkVersion 22, the app holds all its permissions from the start.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The list is read from the package's manifest, so a permission added there is granted
		// here without a change.
		app.grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.quavovel.sdec", PackageManager.GET_PERMISSIONS).requestedPermissions);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs whatever the main looper holds that falls due within one simulated second, so work
		// posted during setup finishes before the calls.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		activity.Init_QUAVOVEL();
		activity.CallCountry(activity);
		activity.CallDeviceModel(activity);
		activity.CallNetworkOperator(activity);
		activity.CallOSVer(activity);
		activity.CallDeviceID(activity);
		activity.CallPhoneNumber(activity);
		activity.CallUnity("GameManager", "OnNativeReady", "ready");
		activity.CallShowProgressBar(activity, "Loading");
		activity.CallHideProgressBar(activity);
		activity.CallWebOpen(activity, "https://example.com/notice");
		// The alarm is added and removed with the same id 1, so the run ends with no alarm
		// scheduled.
		activity.CallAddLocalGCM(activity, "Daily reward", "Your reward is waiting", 60000, 1);
		activity.CallRemoveLocalGCM(activity, 1);
		activity.CallRegisterGCM(activity);
		// Android starts the service that the push client handed its registration to.
		Intent started;
		// Robolectric records startService without running it; each recorded start is run here,
		// and a start made while handling is picked up by the same loop.
		while ((started = app.getNextStartedService()) != null) {
			Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		}

		print("GetCountry", activity.GetCountry(activity));
		print("GetDeviceModel", activity.GetDeviceModel(activity));
		print("GetNetworkOperator", activity.GetNetworkOperator(activity));
		print("GetOSVer", activity.GetOSVer(activity));
		print("GetPackageName", activity.GetPackageName());
		print("GetStore", activity.GetStore(activity));
		print("CallGetSystemSecond", activity.CallGetSystemSecond(activity));
		print("CheckPermission", activity.CheckPermission());

		// UnitySendMessage writes under this tag, so these are the messages in the order sent,
		// including those from the service runs.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("Unity received " + item.msg);
		}
	}

	private static void print(String method, Object value) {
		System.out.println(method + " returned " + value);
	}
}
