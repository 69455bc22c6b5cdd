/*
 * Device-info and notification bridge for a Unity game, run as the app's native activity. Its
 * public Call* methods push a result to the Unity "DeviceManager" object through
 * UnityPlayer.UnitySendMessage, while its Get* methods return the same facts directly. Country,
 * model, operator, OS version and phone number are cached in static fields, so whichever variant
 * runs first fixes the value for the rest of the process. Local notifications are AlarmManager
 * broadcasts to AlarmReceiver keyed by a caller-chosen UID. Lifecycle callbacks forward to
 * SFOnlineHelper and keep AlarmReceiver.m_IsForeground true between onCreate/onResume and
 * onPause/onDestroy.
 */
package com.quavovel.sdec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.unityProxy.IUnitySender;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity implements
		IUnitySender {

	final String PublishInfoManager = "PublishInfoManager";
	final String GiantIABManager = "GiantIABManager";

	/**
	 * Sender ID handed to GCMRegistrar.register only when no registration ID is stored yet.
	 */
	static public final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
	/**
	 * Shared by onResume, which posts the delayed SDK resume, and onPause, which clears it.
	 */
	static public Handler hd = new Handler();
	
	static public String PHONENUMBER = null;
	
	static public String OSVER = null;
	static public String DEVICEMODEL = null;
	static public String DEVICEID = null;
	static public String COUNTRY = null;
	static public String NETWORKOPERATOR = null;
	
	/**
	 * Filled in onCreate. Until then it is "", which GetPackageName, GetStore and CheckPermission
	 * would see.
	 */
	static public String PackegeName = "";
	private Handler mHandler = null;
	private ProgressDialog mProgressDialog = null;
	

	public void CallUnity(String obj, String func, String arg) {
		UnityPlayer.UnitySendMessage(obj, func, arg);
	}
	

	
	/**
	 * Dismissal runs on the UI thread and only when a dialog is actually showing. Any exception is
	 * logged rather than passed back to the caller.
	 */
	public void CallHideProgressBar(Activity _Activity) {
		Log.d("ProjectG_GCM","CallHideProgressBar");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Log.d("ProjectG_GCM", "CallShowProgressBar Exception : " + e.getMessage());
				}
				
				
			}
		});
	}
	
	/**
	 * Any previous dialog is dismissed first so mProgressDialog refers to the only live one. The
	 * new dialog is indeterminate and has an empty title.
	 */
	public void CallShowProgressBar(Activity _Activity , final String _strMessage) {
		Log.d("ProjectG_GCM","CallShowProgressBar");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", _strMessage, true);
			}
		});
	}
	
	/**
	 * PendingIntent matching ignores extras, so this bare Intent with request code _UID finds the
	 * one built by CallAddLocalGCM with the same UID, and cancel removes that alarm.
	 */
	public void CallRemoveLocalGCM(Activity _Activity,int _UID) {
		//동일한 UID는 같은 알람으로 취급받게 된다.
		AlarmManager  alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		
		Intent Receiver = new Intent(this,AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this,_UID,Receiver,0);
		alarm.cancel(sender);
		
	}
	
	/**
	 * Returns seconds since local midnight. For example, 13:05:20 gives (13*60+5)*60+20 = 47120.
	 */
	public int CallGetSystemSecond(Activity _Activity) {
		Time desTime = new Time(Time.getCurrentTimezone());
		desTime.setToNow();
		Log.d("ProjectG_GCM","CallGetSystemSecond : " + desTime.toString());
		
		int result = (desTime.hour * 60 + desTime.minute) * 60;
		
		result += desTime.second;
		return result;
	}
	
	
	/**
	 * Re-adding an existing UID does not create a second alarm. FLAG_UPDATE_CURRENT swaps in the
	 * new title and message, and AlarmManager.set replaces the alarm held by the matching
	 * PendingIntent, so there is one pending alarm per UID.
	 */
	public void CallAddLocalGCM(Activity _Activity,String _Title , String _Message , long _LaterTime , int _UID) {
		
		Log.d("ProjectG_GCM",String.format("CallAddLocalGCM UID:%d, Later:%d",_UID,_LaterTime));
		
		
		AlarmManager  alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		Intent Receiver = new Intent(this,AlarmReceiver.class);
		Receiver.putExtra("GCMTitle", _Title);
		Receiver.putExtra("GCMMessage", _Message);
		
		
		PendingIntent sender = PendingIntent.getBroadcast(this,_UID,Receiver,PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC_WAKEUP takes a wall-clock time. _LaterTime is in milliseconds from now, so 60000
		// fires one minute later.
		alarm.set(AlarmManager.RTC_WAKEUP ,  System.currentTimeMillis() + _LaterTime, sender);
		
	}

	/**
	 * Only the first call does a lookup. Later calls resend the cached COUNTRY, which GetCountry
	 * shares.
	 */
	public void CallCountry(Activity _Activity) {
		
		if(COUNTRY == null) {
			TelephonyManager telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			
			if(telephonyManager == null) {
				
				COUNTRY = getResources().getConfiguration().locale.getCountry();
				
				UnityPlayer.UnitySendMessage("DeviceManager", "SetCountry", COUNTRY);
				return;
			}
			// The SIM ISO code is stored as returned. The locale fallback above applies only when
			// the telephony service itself is unavailable.
			COUNTRY = telephonyManager.getSimCountryIso();
		}
		Log.d("ProjectG_GCM","CallCountry : " + COUNTRY);
		UnityPlayer.UnitySendMessage("DeviceManager", "SetCountry", COUNTRY);
		
	}
	
	public void CallDeviceModel(Activity _Activity) {
		
		if(DEVICEMODEL == null) {
			DEVICEMODEL = Build.MANUFACTURER + "/" + Build.MODEL;
		}
		
		Log.d("ProjectG_GCM","CallDeviceModel : " + DEVICEMODEL);
		UnityPlayer.UnitySendMessage("DeviceManager", "SetDeviceModel", DEVICEMODEL);
	}
	
	/**
	 * Unity never receives null here: a missing service or a null operator name both become
	 * "None". The log line below can still print null.
	 */
	public void CallNetworkOperator(Activity _Activity) {
		
		if(NETWORKOPERATOR == null) {
			
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager == null) {
				NETWORKOPERATOR = "None";
				Log.d("ProjectG_GCM", "CallNetworkOperator : " + NETWORKOPERATOR);
				UnityPlayer.UnitySendMessage("DeviceManager","SetNetworkOperator", NETWORKOPERATOR);
				
				return;
			}
			NETWORKOPERATOR = telephonyManager.getNetworkOperatorName();
		}
		
		Log.d("ProjectG_GCM","CallNetworkOperator : " + NETWORKOPERATOR);
		
		if(NETWORKOPERATOR == null) {
			NETWORKOPERATOR = "None";
		}

		UnityPlayer.UnitySendMessage("DeviceManager","SetNetworkOperator", NETWORKOPERATOR);
	}
	
	public void CallOSVer(Activity _Activity) {
		
		if(OSVER == null) {
			OSVER = android.os.Build.VERSION.RELEASE;
		}
		
		Log.d("ProjectG_GCM","CallOSVer : " + OSVER);
		UnityPlayer.UnitySendMessage("DeviceManager", "SetOSVer", OSVER);
		
	}
	

	/**
	 * No lookup is done; the ID is always reported as "None".
	 */
	public void CallDeviceID(Activity _Activity) {

		DEVICEID = "None";

		
		UnityPlayer.UnitySendMessage("DeviceManager", "SetDeviceID", DEVICEID);
	}

	
	
	/**
	 * A null line number is replaced by eleven zeros before sending, so Unity always gets a
	 * non-null string.
	 */
	public void CallPhoneNumber(Activity _Activity) {

		if(PHONENUMBER == null) {
			TelephonyManager tMgr =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			PHONENUMBER = tMgr.getLine1Number();
		}
	
		Log.d("ProjectG_GCM","CallPhoneNumber : " + PHONENUMBER);
	 
		if(PHONENUMBER == null) {	
			PHONENUMBER = "00000000000";
		}
		
		UnityPlayer.UnitySendMessage("DeviceManager", "SetPhoneNumber", PHONENUMBER);
	}

	public String GetPackageName(){
		return PackegeName;
	}

	public void CallUnRegisterGCM(Activity _Activity) {
		
		Log.d("ProjectG_GCM","CallUnRegisterGCM");
		
		GCMRegistrar.unregister(_Activity);
	}
	
	/**
	 * The two check calls come before any lookup. With no stored ID, register starts the request
	 * and sends nothing to Unity here. A stored ID is copied to GCMIntentService.GCMID and sent as
	 * the token right away.
	 */
	public void CallRegisterGCM(Activity _Activity) {

		GCMRegistrar.checkDevice(_Activity);
		GCMRegistrar.checkManifest(_Activity);
		
		Log.d("ProjectG_GCM","CallRegisterGCM");

		String regId = GCMRegistrar.getRegistrationId(_Activity);

		// 처음 시작할때 회원가입하여 구글로부터 등록 아이디를 얻어와야 한다 (아직 등록 아이디가 없으면)
		if (regId.equals("")) {
			Log.d("ProjectG_GCM","CallRegisterGCM register1");
			GCMRegistrar.register(_Activity, SENDER_ID);
		}

		else {
			Log.d("ProjectG_GCM","CallRegisterGCM register2 " + regId);
			GCMIntentService.GCMID = regId;
			UnityPlayer.UnitySendMessage("DeviceManager", "SetToken", GCMIntentService.GCMID );
		}

	}

	/**
	 * Any failure, such as an unparsable URL or no app to handle it, is caught and printed; the
	 * caller is not told.
	 */
	public void CallWebOpen(Activity _Activity , String _Url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(_Url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the "store" meta-data of this activity's manifest entry and returns JSON such as
	 * {"store":"google","packegeName":"<package>"}. If the metadata bundle or the key is missing,
	 * the resulting exception turns the result into "error".
	 */
	public String GetStore(Activity _Activity) {

		JSONObject returnObject = new JSONObject();
		String result = "error";
		try {


			
			
			
			ComponentName comp = new ComponentName(this,getClass());
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);

			
			if(activityInfo != null) {
				
				m_StoreName = activityInfo.metaData.get("store").toString();
				
				returnObject.put("store", m_StoreName);
				returnObject.put("packegeName", PackegeName); 
				
				result = new String(returnObject.toString().getBytes("UTF-8") , "UTF-8");
				
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
			result = "error";
		}
		
		
		return result;
	}
	 
	/**
	 * Overwritten by GetStore whenever the meta-data read succeeds.
	 */
	private String m_StoreName = "google";
	
	/**
	 * Same lookup and cache as CallCountry, but it returns the value instead of sending it.
	 */
	public String GetCountry(Activity _Activity) {
		
		if(COUNTRY == null) {
			TelephonyManager telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			
			if(telephonyManager == null) {
				COUNTRY = getResources().getConfiguration().locale.getCountry();
			} else {
				COUNTRY = telephonyManager.getSimCountryIso();
			}
		}
		Log.d("ProjectG_GCM","CallCountry : " + COUNTRY);
		return COUNTRY;
	}
	
	public String GetDeviceModel(Activity _Activity) {
		
		if(DEVICEMODEL == null) {
			DEVICEMODEL = Build.MANUFACTURER + "/" + Build.MODEL;
		}
		
		Log.d("ProjectG_GCM","CallDeviceModel : " + DEVICEMODEL);
		return DEVICEMODEL;
	}
	
	/**
	 * Mirrors CallNetworkOperator and never returns null.
	 */
	public String GetNetworkOperator(Activity _Activity) {
		
		if(NETWORKOPERATOR == null) {
			
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager == null) {
				NETWORKOPERATOR = "None";
				Log.d("ProjectG_GCM", "CallNetworkOperator : " + NETWORKOPERATOR);
				return NETWORKOPERATOR;
			}
			NETWORKOPERATOR = telephonyManager.getNetworkOperatorName();
		}
		
		Log.d("ProjectG_GCM","CallNetworkOperator : " + NETWORKOPERATOR);
		
		if(NETWORKOPERATOR == null) {
			NETWORKOPERATOR = "None";
		}

		return NETWORKOPERATOR;
	}
	
	public String GetOSVer(Activity _Activity) {
		
		if(OSVER == null) {
			OSVER = android.os.Build.VERSION.RELEASE;
		}
		
		Log.d("ProjectG_GCM","CallOSVer : " + OSVER);
		return OSVER;
	}
	


	
	/**
	 * The result goes to "QuavovelPublishInfoManager". A status other than "success" or "fail" sends
	 * nothing.
	 */
	void Init_QUAVOVEL(){
		
		SFOnlineHelper.onCreate(this , new SFOnlineInitListener() {

			public void onResponse(String status, String msg){

				// Comparison ignores case, so "SUCCESS" also counts.
				if (status.equalsIgnoreCase("success")) {
					Log.d("unity","success");

					UnityPlayer.UnitySendMessage("QuavovelPublishInfoManager", "InitResult", "success");
				} else if (status.equalsIgnoreCase("fail")) {
					Log.d("unity","fail");

					UnityPlayer.UnitySendMessage("QuavovelPublishInfoManager", "InitResult", "fail");
				}

			}
		});
	}
	
	/**
	 * Both are set in onCreate. Before that, the empty state makes GetAvailableStorageSize return
	 * -1.
	 */
	private int mAOSSdkVersion = 0;
	private String mSDCardState = "";
	 

	// 현재 메모리 용량를 구한다.
	private long GetAvailableStorageSize() {
		// Stays -1 unless external storage is reported as mounted.
		long availableSize = -1;

		if (mSDCardState.equals(Environment.MEDIA_MOUNTED)) {
			// ExternalStorage 경로를 얻는다.
			StatFs sfs = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			long BlockSize;
			long AvailableBlock;

			// The long getters exist from API 18 onward. Older devices use the int versions.
			if (mAOSSdkVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
				BlockSize = sfs.getBlockSize();
				AvailableBlock = sfs.getAvailableBlocks();
			} else {
				BlockSize = sfs.getBlockSizeLong();
				AvailableBlock = sfs.getAvailableBlocksLong();
			}

			// The product is taken in long, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000
			// bytes without int overflow.
			availableSize = AvailableBlock * BlockSize; 
		}

		return availableSize;
	}
	
	
	/**
	 * Sets PackegeName, the SDK level and the storage state used by later calls. It also marks the
	 * app as foreground for AlarmReceiver and keeps the screen on while this activity is shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		Log.d("ProjectG_GCM","DeviceInfoActivity onCreate");
		if(mHandler != null) {
			mHandler = new Handler();
		}
		

		AlarmReceiver.m_IsForeground = true;
	
		
		SFOnlineHelper.onCreate(this);
		

		
		PackegeName = getApplicationContext().getPackageName();
		
		
		// The channel ID is sent to Unity from inside onCreate, before the game has run a frame.
		GetPlatformID();
		
		mAOSSdkVersion = android.os.Build.VERSION.SDK_INT;
		
		mSDCardState = Environment.getExternalStorageState();
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		Log.d("ProjectG_GCM","DeviceInfoActivity onCreate End");
	}
	
	/**
	 * A channel ID containing "SNOWFISH" is sent as "error"; any other ID is sent unchanged.
	 */
	void GetPlatformID() {
		String platformid = IUtils.getChannelId(this);
		//에러처리
		if(platformid.contains("SNOWFISH")) {
			platformid = "error";
		}
		
		Log.d("QuavovelChannelId",platformid);
		UnityPlayer.UnitySendMessage("DeviceManager", "SetPlatformID",platformid );
		
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("ProjectG_GCM","DeviceInfoActivity onDestroy");
		
		AlarmReceiver.m_IsForeground = false;
		
		SFOnlineHelper.onDestroy(this);

	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.d("ProjectG_GCM","DeviceInfoActivity onPause");
		
		AlarmReceiver.m_IsForeground = false;
		// Drops a late onResume still pending, so the SDK never hears it after this pause.
		hd.removeCallbacksAndMessages(null);
	
		SFOnlineHelper.onPause(this);

	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d("ProjectG_GCM","DeviceInfoActivity onResume");
		
		AlarmReceiver.m_IsForeground = true;
		
		// SFOnlineHelper.onResume runs 1000 ms after the activity resumes rather than at once.
		hd.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				SFOnlineHelper.onResume(MainActivity.this);
			}
		}, 1000);

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Log.d("ProjectG_GCM","DeviceInfoActivity onStop");
		
		SFOnlineHelper.onStop(this);

	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.d("ProjectG_GCM","DeviceInfoActivity onRestart");
		SFOnlineHelper.onRestart(this);

	}

	
	/**
	 * Returns true only when every requested permission is granted. It stops at the first denied
	 * one, and a failed package lookup also gives false.
	 */
	boolean CheckPermission(){
		try{
			PackageInfo info = getPackageManager().getPackageInfo(PackegeName, PackageManager.GET_PERMISSIONS);

			for(int i=0;i<info.requestedPermissions.length;++i){
				Log.e("Unity",info.requestedPermissions[i]+":"+checkCallingOrSelfPermission(info.requestedPermissions[i]));
				if(checkCallingOrSelfPermission(info.requestedPermissions[i])==PackageManager.PERMISSION_DENIED){
					return false;
				}
			}
			return true;
		}
		catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			Log.e("Unity",e.getMessage());
		}
		return false;
	}
}
