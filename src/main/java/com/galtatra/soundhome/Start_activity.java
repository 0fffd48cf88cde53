/*
 * Startup screen that reads saved preferences and decides where the app goes next: a one-time news
 * dialog per app version, one of the numbered configuration screens, or a direct connection to the
 * room 1 device. For room 1 it starts DNS-SD discovery through NsdManager on a background task. It
 * resolves each found service and keeps the one whose UUID attribute matches the saved one. A
 * CountDownTimer polls the shared flags until discovery stops, then checks that the resolved host
 * answers and opens the player with its IP. If the device cannot be matched it falls back to the
 * manual room 1 configuration screen or to an error dialog.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Shared state between the timer, the NSD callbacks and the AsyncTask is kept in plain instance
 * fields. NSD callbacks write these flags and addresses and the UI-thread timer reads them.
 */
public class Start_activity extends Activity {

	/**
	 * Name of the SharedPreferences file that holds every key below.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";

	/**
	 * PREFS_CURRENT holds the active room number as a string, PREFS_POPUP the app version whose
	 * news dialog was already acknowledged, and PREFS_STATUS a value "1" to "5" that chooses the
	 * startup route.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_POPUP = "prefsPopup";
	public static final String PREFS_STATUS = "prefsStatus";

	/**
	 * Each group below has one key per room slot, 1 to 5; onCreate writes "Folder.jpg" into any
	 * cover key that is missing or empty.
	 */
	public static final String PREFS_COVERFILENAME1 = "prefscoverfilename1";
	public static final String PREFS_COVERFILENAME2 = "prefscoverfilename2";
	public static final String PREFS_COVERFILENAME3 = "prefscoverfilename3";
	public static final String PREFS_COVERFILENAME4 = "prefscoverfilename4";
	public static final String PREFS_COVERFILENAME5 = "prefscoverfilename5";


	public static final String PREFS_NM1 = "prefsname1";
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";

	public static final String PREFS_ROOM1 = "prefsRoom1";
	public static final String PREFS_ROOM2 = "prefsRoom2";
	public static final String PREFS_ROOM3 = "prefsRoom3";
	public static final String PREFS_ROOM4 = "prefsRoom4";
	public static final String PREFS_ROOM5 = "prefsRoom5";

	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";

	public static final String PREFS_MAC1 = "prefsMAC1";
	public static final String PREFS_MAC2 = "prefsMAC2";
	public static final String PREFS_MAC3 = "prefsMAC3";
	public static final String PREFS_MAC4 = "prefsMAC4";
	public static final String PREFS_MAC5 = "prefsMAC5";

	/**
	 * Checkbox keys are stored as the strings "true"/"false", not booleans, and default to "true"
	 * on first launch.
	 */
	public static final String PREFS_Checkbox_1 = "prefscheckbox1";
	public static final String PREFS_Checkbox_2 = "prefscheckbox2";
	/**
	 * Boolean key; only when it is true (and room 1 has a name and a saved UUID) does startup try
	 * to auto-connect to room 1.
	 */
	public static final String PREFS_ROOM1_REMOVE = "room1_remove";

	SharedPreferences pref;
	TextView t_messaggi = null;

	/**
	 * Host of the resolved service whose UUID matched; the timer in onCreate tests it with
	 * isReachable before launching the player.
	 */
	private InetAddress	hostAddress;
	private NsdManager.DiscoveryListener mDiscoveryListener;
	private NsdManager mNsdManager;
	private String SERVICE_NAME = "sound@home";
	/**
	 * Discovery is started only for SERVICE_TYPE; onServiceFound still accepts SERVICE_TYPE_2 when
	 * it reports it.
	 */
	private String SERVICE_TYPE = "_Volumio._tcp.";
	private String SERVICE_TYPE_2 = "_AxiomAir._tcp.";
	/**
	 * Set true when discovery has stopped (normally after a UUID match, or by the 4 s timeout) and
	 * used by the timer to know when to act; reset to false after each outcome so a later tick
	 * does not repeat it.
	 */
	boolean ondiscoverystopped=false;
	boolean onresolvefailed=false;
	boolean socket_connected=false;
	/**
	 * Set once the app has jumped to manual configuration, so the timer neither connects nor shows
	 * the timeout dialog afterwards.
	 */
	boolean manual_config = false;
	int timeout=0;
	/**
	 * Two slots indexed by index_ip_uuid: slot 0 gets results until a UUID match, after which the
	 * index moves to 1 so later resolves cannot overwrite the matched IP in slot 0.
	 */
	String service_name[] = new String[2];
	String[] ip_str_from_uuid = new String[2];
	int index_ip_uuid=0;
	String uuid_found_from_ip = null;
	/**
	 * Target device identifier, loaded from PREFS_MAC1; if it is still null when a service
	 * resolves, that service's UUID is adopted.
	 */
	String UUID = null;
	String ip_to_compare = null;
	ProgressBar	myProgressBar = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_land);



		// The version string is compared against PREFS_POPUP so the news dialog appears once per
		// version.
		String ver = getString(R.string.ver);
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/helvetica.otf");
		t_messaggi = (TextView) findViewById(R.id.text_v1);
		t_messaggi.setTypeface(tf);
		t_messaggi = (TextView) findViewById(R.id.text_v2);
		t_messaggi.setTypeface(tf);
		t_messaggi = (TextView) findViewById(R.id.text_v3);
		t_messaggi.setTypeface(tf);

		getActionBar().setIcon(R.drawable.logo);
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		Editor editor_name;
		String checkbox1 =null;
		String checkbox2 =null;
		String cover_filename =  null;


		// The defaults below are written only when a key is missing or empty, so user-chosen
		// values survive restarts.
		editor_name = pref.edit();

		checkbox1 = pref.getString (PREFS_Checkbox_1, "");
		if(checkbox1 == null || checkbox1.compareTo("")==0) {
			editor_name.putString(PREFS_Checkbox_1,  "true");
			editor_name.commit();
		}
		checkbox2 = pref.getString (PREFS_Checkbox_2, "");
		if(checkbox2 == null || checkbox2.compareTo("")==0) {
			editor_name.putString(PREFS_Checkbox_2,  "true");
			editor_name.commit();
		}

		cover_filename = pref. getString (PREFS_COVERFILENAME1, "");
		if(cover_filename == null || cover_filename.compareTo("")==0) {
			editor_name.putString(PREFS_COVERFILENAME1,  "Folder.jpg");
			editor_name.commit();
		}
		cover_filename = pref. getString (PREFS_COVERFILENAME2, "");
		if(cover_filename == null || cover_filename.compareTo("")==0) {
			editor_name.putString(PREFS_COVERFILENAME2,  "Folder.jpg");
			editor_name.commit();
		}
		cover_filename = pref. getString (PREFS_COVERFILENAME3, "");
		if(cover_filename == null || cover_filename.compareTo("")==0) {
			editor_name.putString(PREFS_COVERFILENAME3,  "Folder.jpg");
			editor_name.commit();
		}
		cover_filename = pref. getString (PREFS_COVERFILENAME4, "");
		if(cover_filename == null || cover_filename.compareTo("")==0) {
			editor_name.putString(PREFS_COVERFILENAME4,  "Folder.jpg");
			editor_name.commit();
		}
		cover_filename = pref. getString (PREFS_COVERFILENAME5, "");
		if(cover_filename == null || cover_filename.compareTo("")==0) {
			editor_name.putString(PREFS_COVERFILENAME5,  "Folder.jpg");
			editor_name.commit();
		}

			// A saved status means setup was done before; with no status only the news dialog may
			// be shown.
			if ((pref != null) && (pref.getString (PREFS_STATUS , null) !=null)){
				String popup_cur = pref.getString (PREFS_POPUP, null);
				if((popup_cur!=null) && (popup_cur.compareTo(ver)==0)) {
					String status_cur = pref.getString (PREFS_STATUS , null);
					// Only "1" to "5" are accepted; any other stored value is cleared and reported
					// with a toast.
					if((status_cur.compareTo("1")==0)||(status_cur.compareTo("2")==0)||(status_cur.compareTo("3")==0)||(status_cur.compareTo("4")==0)||(status_cur.compareTo("5")==0)){
						if(status_cur.compareTo("1")==0) {

							// Auto-connect needs all three: the flag set, a room 1 name and a
							// saved UUID; otherwise the room 1 configuration screen opens.
							if((pref.getBoolean(PREFS_ROOM1_REMOVE,false)==true)&&(pref.getString(PREFS_ROOM1, null) !=null) && (pref.getString (PREFS_MAC1, null) !=null)) {
								if (netCheckin() == true) {

									UUID = pref.getString (PREFS_MAC1, null);

									// Passing "1" makes the task store room 1 as PREFS_CURRENT
									// before starting discovery.
									search_IP_by_UUID get_ip = new search_IP_by_UUID();
									get_ip.execute("1");

									// Polls about once a second for 4 s; each tick checks whether
									// discovery has stopped, which happens after a UUID match
									// stops it.
									new CountDownTimer(4000, 1000) {
										public void onTick(long millisUntilFinished) {

											if(ondiscoverystopped==true && manual_config==false) {
												cancel();
												setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

												// isReachable blocks on the network while this runs
												// on the UI thread, so the thread policy is relaxed
												// first.
												try {
													StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
													StrictMode.setThreadPolicy(policy);
													// isReachable waits up to 3000 ms for the host to
													// answer; a null host or no answer leads to the "not
													// reachable" toast.
													if((hostAddress!=null)&&(hostAddress.isReachable(3000))) {
														SharedPreferences.Editor editor = pref.edit();
														String name_room = pref.getString (PREFS_NM1, null);

														if(name_room.indexOf("(")>0) {
															name_room = name_room.substring(0,name_room.indexOf("("));
															name_room = name_room + "( "+ ip_str_from_uuid[0] +" )";
															editor.putString(PREFS_NM1,  name_room);
														}
														editor.putString(PREFS_CURRENT, "1");
														// The freshly resolved IP replaces the stored one,
														// so a device that changed address is still reached.
														editor.putString(PREFS_IP1,  ip_str_from_uuid[0]);
														editor.commit();
														Intent intent = new Intent(Start_activity.this, Player_activity_1_new.class);
														intent.putExtra("ip", ip_str_from_uuid[0]);
														intent.putExtra("new_pb", 1);
														// Cleared before leaving so a later tick or restart
														// does not treat the same stop as a new result.
														ondiscoverystopped = false;

														startActivity(intent);
													} else {
														Toast toast_err = Toast.makeText(Start_activity.this, getString(R.string.no_reach_off), Toast.LENGTH_SHORT);
														toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
														toast_err.setDuration(Toast.LENGTH_SHORT);
														TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
														if (v != null) v.setGravity(Gravity.CENTER);
														toast_err.show();
														ondiscoverystopped = false;
													}
												} catch (IOException e) {

													Toast toast_err = Toast.makeText(Start_activity.this, getString(R.string.no_reach_off), Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.setDuration(Toast.LENGTH_SHORT);
													TextView v = (TextView) toast_err.getView().findViewById(android.R.id.message);
													if (v != null) v.setGravity(Gravity.CENTER);
													toast_err.show();
													e.printStackTrace();
													ondiscoverystopped = false;
												}
											}

										}

										// After 4 s without a stopped discovery (and no manual
										// jump), the device is treated as not found; the flag is
										// set so late callbacks see discovery as finished.
										public void onFinish() {
											if((ondiscoverystopped==false) && (manual_config==false))
											{
											Log.e("log_tag", "TIMEOUT 3s SCADUTO su room1 configurata ");
											ondiscoverystopped=true;
											timeout=0;
											stopDiscovery();
											setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
										// Skips the dialog if the activity is already closing,
										// since a dialog there cannot be shown.
										if (!isFinishing()) {
											if(myProgressBar!=null) 
												myProgressBar.setVisibility(View.GONE);
											new AlertDialog.Builder(Start_activity.this)
												.setIcon(android.R.drawable.ic_dialog_alert)
												.setCancelable(false)
												.setTitle(getString(R.string.device_not_found))
												.setMessage(getString(R.string.device_not_found_desc))
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													// Resets the flag so a later discovery round starts
													// from a clean state.
													public void onClick(DialogInterface dialog, int id) {
														ondiscoverystopped=false;
												}
											}).show();
										}
											}
										}
									}.start();


								} else {
									Toast toast_err = Toast.makeText(Start_activity.this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.setDuration(Toast.LENGTH_SHORT);
									toast_err.show();
								}
							} else {
								Intent intent = new Intent(this, Config_1_activity_general.class);
								startActivity(intent);
							}
						}else if(status_cur.compareTo("2")==0) {
							Intent intent = new Intent (this, Config_2_activity_general.class);
							startActivity(intent);
						} else if(status_cur.compareTo("3")==0) {
							Intent intent = new Intent(this, Config_3_activity_general.class);
							startActivity(intent);
						}else if(status_cur.compareTo("4")==0) {
							Intent intent = new Intent (this, Config_4_activity_general.class);
							startActivity(intent);
						} else if(status_cur.compareTo("5")==0) {
							Intent intent = new Intent(this, Config_5_activity_general.class);
							startActivity(intent);
						}
					} else {

						// Clears the bad status so the next launch takes the no-status path.
						Editor editor1 = pref.edit();
						editor1.putString (PREFS_STATUS,  null);
						editor1.commit();

						Intent intent = new Intent (this, Start_activity.class);

						Toast toast_err = Toast.makeText(Start_activity.this, R.string.value_wrong, Toast.LENGTH_SHORT);

						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();



					}
				} else {
					 // News dialog for a version not yet acknowledged; routing waits until the
					 // user confirms.
					 AlertDialog dialog;
					dialog= new AlertDialog.Builder(this)
							.setIcon(R.drawable.ic_playing)
							.setCancelable(false)
							.setTitle("News in " + ver)
							.setMessage(R.string.popup)

							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                     // Stores the version and restarts this activity, so onCreate runs again and
                     // now takes the routing branch.
                     public void onClick(DialogInterface dialog,int id) {
                        Editor editor_popup = pref.edit();
                        editor_popup.putString (PREFS_POPUP,  ver);
                        editor_popup.commit();
                         Intent intent = new Intent(Start_activity.this, Start_activity.class);
                         startActivity(intent);
								}
							}).create();
					dialog.show();
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				}

			}
		 	else {
			// Without a saved status the dialog is shown only for a new version, and confirming
			// just closes it.
			String popup_cur = pref.getString (PREFS_POPUP, null);
				if((popup_cur == null) || (popup_cur.compareTo(ver)!=0)) {
					AlertDialog dialog;

					dialog = new AlertDialog.Builder(this)
							.setIcon(R.drawable.ic_playing)
							.setCancelable(false)
							.setTitle("News in " + ver)
							.setMessage(R.string.popup)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                       Editor editor_popup = pref.edit();
                       editor_popup.putString (PREFS_POPUP,  ver);
                       editor_popup.commit();
						dialog.dismiss();
                    }
                }).create();
					dialog.show();
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				}
			}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		stopDiscovery();
		super.onDestroy();
	}

	private void stopDiscovery() {
		if ((mNsdManager != null) && (mDiscoveryListener != null)) {
			try {
				mNsdManager.stopServiceDiscovery(mDiscoveryListener);
			} catch (IllegalArgumentException e) {
				Log.d("log_tag", "stopServiceDiscovery: " + e);
			}
		}
	}


	/**
	 * Must run before discoverServices: it clears both result slots and the index, then builds the
	 * listener that discovery reports to.
	 */
	public void initializeDiscoveryListener() {

		ip_str_from_uuid[0] = "";
		ip_str_from_uuid[1] = "";

		service_name[0] = "";
		service_name[1] = "";

		index_ip_uuid = 0;

		mDiscoveryListener = new NsdManager.DiscoveryListener() {

			@Override
			public void onDiscoveryStarted(String regType) {
				ondiscoverystopped=false;
				Log.d("log_tag", "Service discovery started");
			}

			@Override
			public void onServiceFound(NsdServiceInfo service) {
				// Only the two known service types are resolved; each gets its own resolve
				// listener, and an IllegalArgumentException from resolveService is logged and
				// ignored.
				if (!service.getServiceType().equals(SERVICE_TYPE) && !service.getServiceType().equals(SERVICE_TYPE_2)) {

					Log.d("log_tag", "Unknown Service Type: " + service.getServiceType());
				} else if (service.getServiceType().equals(SERVICE_TYPE)){
					Log.d("log_tag", "Volumio Found! - Service Type: " + service.getServiceType());
					try {
						mNsdManager.resolveService(service, new mResolveListener());
					} catch (IllegalArgumentException e) {
						Log.d("log_tag", "resolveService catch error SERVICE_TYPE : " + e);
						e.printStackTrace();
					}
				} else if (service.getServiceType().equals(SERVICE_TYPE_2)) {
					Log.d("log_tag", "AxiomAir Found! - Service Type: " + service.getServiceType());
					try {
						mNsdManager.resolveService(service, new mResolveListener());
					} catch (IllegalArgumentException e) {
						Log.d("log_tag", "resolveService catch error SERVICE_TYPE_2: " + e);
						e.printStackTrace();
					}
				}

			}

			// NSD callbacks arrive off the UI thread, so progress bar changes are posted with
			// runOnUiThread.
			@Override
			public void onDiscoveryStopped(String serviceType) {
				Log.i("log_tag", "Discovery stopped: " + serviceType);
				ondiscoverystopped=true;
				
				// Setting ondiscoverystopped here is what lets the timer in onCreate go on to the
				// reachability check.
				runOnUiThread(new Runnable() {
       			 	public void run() {
       			 		myProgressBar.setVisibility(View.GONE);
						}
       			});
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				Log.e("log_tag", "onSTart Discovery failed: Error code:" + errorCode);
				
				runOnUiThread(new Runnable() {
       			 	public void run() {
       			 		myProgressBar.setVisibility(View.GONE);
					}
       			});
			}

			// Tries to stop again only if no stop has been reported yet.
			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
				Log.e("log_tag", "Discovery failed: Error code:" + errorCode);
				if(ondiscoverystopped==false)
				mNsdManager.stopServiceDiscovery(this);
			}

			@Override
			public void onServiceLost(NsdServiceInfo serviceInfo) {
				Log.e("log_tag", "onServiceLost service lost: " + serviceInfo);
				
				runOnUiThread(new Runnable() {
       			 	public void run() {
       			 		myProgressBar.setVisibility(View.GONE);
					}
       			});
			}

		};
	} 

/**
 * Receives the outcome of each resolveService call and decides between accepting the device,
 * retrying, or sending the user to manual configuration.
 */
private class mResolveListener implements NsdManager.ResolveListener {

	@Override
	public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
		Log.d("log_tag", "Resolve FAILED!. " + serviceInfo);
		onresolvefailed=true;


		// NsdManager reports FAILURE_ALREADY_ACTIVE when another resolve is still running, so the
		// same service is resolved again right away.
		if(errorCode == NsdManager.FAILURE_ALREADY_ACTIVE)
			mNsdManager.resolveService(serviceInfo, new mResolveListener());
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onServiceResolved(NsdServiceInfo serviceInfo) {
		// On API levels below LOLLIPOP the resolved host is not used at all; the user is sent
		// straight to manual configuration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ip_str_from_uuid[index_ip_uuid] = serviceInfo.getHost().toString().substring(1);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					myProgressBar.setVisibility(View.GONE);
				}
			});

			if (netCheckin()) {

				Intent intent = new Intent(Start_activity.this, Config_room1_manuale.class);
				// The editor returned by pref.edit() is not kept, so nothing is written to
				// preferences here.
				pref.edit();
				manual_config = true;
				startActivity(intent);
				finish();
			} else {

				Toast toast_err = Toast.makeText(Start_activity.this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
				toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast_err.setDuration(Toast.LENGTH_SHORT);
				toast_err.show();
			}
			return;
		}

		// The UUID TXT attribute identifies the device; without it the device cannot be matched
		// and manual configuration follows.
		byte[] UUID_byte =  serviceInfo.getAttributes().get("UUID");
if(UUID_byte!=null) {
	String Current_UUID_found = new String(UUID_byte, StandardCharsets.UTF_8);

	// Uses the service's name attribute when present, else "No Name".
	if(serviceInfo.getAttributes().containsKey("volumioName"))
		service_name[index_ip_uuid] = new String(serviceInfo.getAttributes().get("volumioName"), StandardCharsets.UTF_8);
	else
		service_name[index_ip_uuid] = "No Name";

	Log.d("log_tag", "service_name machine: " + service_name[index_ip_uuid]);
	Log.d("log_tag", "Resolve Succeeded. " + serviceInfo);
	Log.d("log_tag", "Current_UUID_found: " + Current_UUID_found);
	Log.d("log_tag", "ip_str_from_uuid: " + ip_str_from_uuid[index_ip_uuid]);


	if ((ip_str_from_uuid[index_ip_uuid] != null) && (ip_str_from_uuid[index_ip_uuid].length() <= 15) && (netCheckin() == true)) {

		// With no saved UUID, the first resolved device becomes the target, so it always matches.
		if(UUID == null) {
			Log.d("log_tag", "UUID null - set new UUID");
			UUID = Current_UUID_found;
		}

		// Only a match while discovery is still running counts; stopping discovery then triggers
		// onDiscoveryStopped, which lets the timer connect.
		if ((ondiscoverystopped==false)&&(UUID != null) && (Current_UUID_found.compareTo(UUID) == 0)) {
			runOnUiThread(new Runnable() {
				public void run() {
					myProgressBar.setVisibility(View.GONE);
				}
			});
			Log.d("log_tag", "Stop service since UUID match found!");
			// Moves later writes to slot 1 so slot 0 keeps the matched IP that the timer reads.
			index_ip_uuid = 1;
			hostAddress = serviceInfo.getHost();

			if (mDiscoveryListener != null && mNsdManager!=null)
				mNsdManager.stopServiceDiscovery(mDiscoveryListener);
		}

	} else {


		// Clears the slot so an unusable address is not stored later by the timer.
		ip_str_from_uuid[index_ip_uuid] = null;

		runOnUiThread(new Runnable() {
			public void run() {
				myProgressBar.setVisibility(View.GONE);
				Toast toast_err = Toast.makeText(Start_activity.this, getString(R.string.not_able_find), Toast.LENGTH_SHORT);
				toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast_err.setDuration(Toast.LENGTH_SHORT);
				toast_err.show();
			}
		});

		// Stops discovery only while it is still running and no resolve has failed, then opens
		// manual configuration.
		if((ondiscoverystopped==false) && (onresolvefailed==false) && (mDiscoveryListener != null))
			mNsdManager.stopServiceDiscovery(mDiscoveryListener);


		Intent intent = new Intent(Start_activity.this, Config_room1_manuale.class);

		if (manual_config == false) {
			manual_config = true;
			startActivity(intent);
			finish();
		}

	}
}
else {
	// Device has no UUID attribute: with Wi-Fi it switches to manual configuration and closes this
	// screen, otherwise it shows the no-connection toast.
	runOnUiThread(new Runnable() {
		public void run() {
			myProgressBar.setVisibility(View.GONE);
		}
	});

	if (netCheckin()) {

		Intent intent = new Intent(Start_activity.this, Config_room1_manuale.class);
		pref.edit();
		manual_config = true;
		startActivity(intent);
		finish();
	} else {

		Toast toast_err = Toast.makeText(Start_activity.this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
		toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		toast_err.setDuration(Toast.LENGTH_SHORT);
		toast_err.show();
	}
}

	}

}

	/**
	 * Returns true when Wi-Fi reports connected, or when the supplicant is still obtaining an IP
	 * address, which counts as connected too.
	 */
	private boolean netCheckin() {
		final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		final SupplicantState supState;
		final boolean connected;
		supState = wifiManager.getConnectionInfo().getSupplicantState();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supState);
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			connected = mWifi.isConnected() || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR);
			if(!connected)
				return false;
			else return true;
		} catch (Exception e) {
			return false;
		}
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_about, menu);
		// Recolours the About item's title with a white span.
		MenuItem liveitem =menu.findItem(R.id.action_about);
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// About and Next open their own screens; other items go to the default handling.
		switch (item.getItemId())
		{
			case R.id.action_about:
				Intent intent = new Intent (this, About.class);
				startActivity(intent);
				return true;
			case R.id.action_next:
				Intent intent2 = new Intent (this, Apartment_1.class);
				startActivity(intent2);
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Works out the device's natural orientation from the current rotation and configuration: a
	 * display at ROTATION_0 or 180 that is in landscape, or at 90 or 270 that is in portrait, is
	 * landscape-natural (e.g. a tablet held normally); every other case is portrait-natural.
	 */
	public int getDeviceDefaultOrientation() {

		WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);

		Configuration config = getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
			return Configuration.ORIENTATION_UNDEFINED;
		} else if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * Background task that locks orientation, shows the progress bar and starts NSD discovery for
	 * the room number passed as its first parameter.
	 */
	private class search_IP_by_UUID extends AsyncTask <String, Void, Boolean> {

		
		@Override
		protected void onPreExecute() {
			
			// Rotation values are relative to the natural orientation, so ROTATION_90 means
			// landscape on a portrait-natural device but portrait on a landscape-natural one; that
			// is why the two switches below differ.
			int default_orientation=getDeviceDefaultOrientation();
			int rotateValue = getWindowManager().getDefaultDisplay().getRotation();
			
			// Lock the screen to its current orientation while discovery runs
			if ((default_orientation == Configuration.ORIENTATION_PORTRAIT) || (default_orientation == Configuration.ORIENTATION_UNDEFINED)) {
				switch (rotateValue) {
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Surface.ROTATION_90: 
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Surface.ROTATION_180: 
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
				}
			} else{
				switch (rotateValue) {
					case Surface.ROTATION_0: 
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Surface.ROTATION_180: 
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
				}
			}
			
			// The progress bar is shown here on the UI thread; NSD callbacks hide it when
			// discovery stops, fails or resolves.
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			// Relaxes the thread policy for this worker thread before the preference commit and
			// discovery call.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			// The room number must be given; an empty params array would throw here.
			String room_n = params[0];
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREFS_CURRENT, room_n);
			editor.commit();


			// The listener must exist before discoverServices, which needs it as its callback.
			initializeDiscoveryListener();
			mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
			// discoverServices returns at once and results arrive later through the listener, so
			// the task finishes straight after this.
			mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);

			return true;
		}
		
		/**
		 * Runs right after discovery has started, so ip_str_from_uuid[0] may not yet hold a
		 * resolved address when it is logged.
		 */
		@Override
		protected void onPostExecute(final Boolean wifi_feedback) {
			
			

			if(ip_str_from_uuid[0]!=null)
				Log.i("log_tag", "IP rilevato da UUID: " + ip_str_from_uuid[0]);

			


		}
	}

}
