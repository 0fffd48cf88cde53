/*
 * Lets the user name one room slot by hand and give it an IPv4 address, then saves the slot only
 * when the address is well formed, Wi-Fi is up and the host answers. onCreate reads the slot
 * number ("1" to "5") from prefsCurrent and fills the two fields from the saved temp address or
 * from the intent extras. The "next" action item runs the checks in order: name, isIPAdress,
 * netCheckin, then InetAddress.isReachable, which runs off the UI thread. On success the slot's
 * name, mode and IP keys are written, the matching SETTING_UPDATE_n action is broadcast and
 * this screen is replaced with Start_activity. Every failure shows a toast and leaves the user here.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class Config_room1_manuale extends Activity{
	/* Costanti per salvataggio Shared Preference di memorizzazione */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Each room n uses three keys: ROOMn records how the slot was set up (this screen always
	 * writes "MAN"), NMn holds the display name with the address appended, and IPn holds the bare
	 * address. All of them live in the MyPrefsFile preferences.
	 */
	public static final String PREFS_ROOM1 = "prefsRoom1";
    public static final String PREFS_NM1 = "prefsname1";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_ROOM2 = "prefsRoom2";
    public static final String PREFS_NM2 = "prefsname2";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_ROOM3 = "prefsRoom3";
    public static final String PREFS_NM3 = "prefsname3";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_ROOM4 = "prefsRoom4";
    public static final String PREFS_NM4 = "prefsname4";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_ROOM5 = "prefsRoom5";
    public static final String PREFS_NM5 = "prefsname5";
    public static final String PREFS_IP5 = "prefsIp5";
    /**
     * Holds the last address that passed the format check. It is written before the network
     * checks, so a failed attempt still refills the IP field the next time onCreate runs.
     */
    public static final String PREFS_IP_temp = "prefsIpTemp";
    /**
     * Room number stored as a string by another screen. It is read only once, in onCreate, and
     * only the values "1" to "5" lead to a save.
     */
    public static final String PREFS_CURRENT = "prefsCurrent";
	
	/**
	 * Opened in onCreate and used by the menu handler for both reads and writes.
	 */
	SharedPreferences pref;
	
	EditText e_ip = null;
	EditText e_name = null;
	/**
	 * These strings carry the field text between onCreate and the menu handler. The handler reads
	 * them again from the fields on every tap.
	 */
	String ip_str = "";
	String name_str ="";
	/**
	 * Because this is read only in onCreate, a change to prefsCurrent made while this screen is
	 * open is not seen.
	 */
	String room_curr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.manual_config_room);
        
        /* Controllo della Tastiera */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//Ripresa delle Shared Preference
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		e_ip = (EditText) findViewById(R.id.edit_ip);
		e_name = (EditText) findViewById(R.id.edit_name);
		e_name = (EditText) findViewById(R.id.edit_name);
		
		// Get the current room to configure
		room_curr = pref.getString(PREFS_CURRENT, null);
		
		// Setting del logo sulla Action Bar
		getActionBar().setIcon(R.drawable.logo);
		
		// Caso in cui la room e' gia' stata configurata
		if(pref != null && pref.getString(PREFS_IP_temp, null) != null){	
			// In questo caso dovrei settare l'indirizzo IP della room
			e_ip.setText(pref.getString(PREFS_IP_temp, null));
		}
		
		// Salvo la stringa contenente l'indirzzo IP
		ip_str = e_ip.getText().toString();
		
		// When extras are present, both the name and the address come from them and replace the
		// temp address. A missing "ip_str" key yields null here.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	
        	// Salvo l'ultimo nome inserito dall'utente
        	name_str = extras.getString("name");
        	ip_str = extras.getString("ip_str");
        	
        }
		
		// Setto il nome della room
        if(name_str != null && name_str.compareTo("")!=0){
        }
		
		// The name field starts empty unless the extras supplied a "name".
		e_name.setText(name_str);
		
        if(ip_str != null && ip_str.compareTo("")!=0){
        }
		
        // Setto l'indirizzo IP della room
		e_ip.setText(ip_str);
		
	}
	
	/*** Gestione dell'Action Bar ***/
	@Override
	protected void onResume() {
		super.onResume();
	}
	    
	/**
	 * The inflated menu supplies the action_next item that the handler below acts on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main_activity_actions, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	    
	/**
	 * Returns true once the checks have passed and the host is being asked; the room is saved and
	 * the screen replaced when it answers. Any failed check returns false and the user stays on
	 * this screen. Items other than action_next fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
		
		String toast_msg_name = getString(R.string.toast_msg_name);
		String no_conn_msg = getString(R.string.no_conn_msg);
		String no_reach_msg = getString(R.string.no_reach_msg);
		String toast_msg_catch = getString(R.string.toast_msg_catch);
		
	    switch (item.getItemId()) {
	    	case R.id.action_next:
	    		/* Controllo sulla casella del nome */
	    		ip_str = e_ip.getText().toString();
	    		name_str = e_name.getText().toString();
	    		// getText().toString() does not return null here, so in practice this rejects an
	    		// empty name. The name is checked before the address.
	    		if((name_str == null) || (name_str != null && name_str.compareTo("") == 0)){
	    			
	    			/* Il nome non e' stato inserito correttamente */
	    			Toast toast_err = Toast.makeText(this,toast_msg_name,Toast.LENGTH_SHORT);
	    			// The toast is placed bottom-centre, 50 px above the edge. The same placement
	    			// is used by every toast on this screen.
	    			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    			toast_err.setDuration(Toast.LENGTH_SHORT);
	    			toast_err.show();
	    			return false;
	    		}
	    		else {
	    			/* Controllo sull'indirizzo IP */
	    			/* Recupero la room corrente */
	    			Log.e("log_tag","[MANUAL] room_curr: "+room_curr);
	    			/* A seconda della room che sto configurando vedo i vari casi */
	    			if(room_curr != null && room_curr.compareTo("1") == 0){
	    				// This is a format check only. Whether the host exists is tested
	    				// afterwards.
	    				if(e_ip != null && isIPAdress(ip_str)){
	    					// The temp address is saved here, before any network check, so the
	    					// next visit refills the IP field even if this attempt fails.
	    					SharedPreferences.Editor editor_tmp = pref.edit();
		    				editor_tmp.putString(PREFS_IP_temp,ip_str);
		    				editor_tmp.commit();
	    					/* Verifico se l'indirizzo e' un IP Address + Controllo sulla connessione */
	    					InetAddress in = null;
	    					// ip_str has already matched the dotted-quad pattern, so getByName
	    					// only parses the literal and does no name lookup.
	    					try {
	    						in = InetAddress.getByName(ip_str);
	    					} catch (UnknownHostException e1) {
	    						//Se non e' un indirizzo IP..
	    						Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    						toast_err.setDuration(Toast.LENGTH_SHORT);
	    						toast_err.show();
	    						e1.printStackTrace();
	    					}
	    						// netCheckin returns true on an emulator or when Wi-Fi is
	    						// connected. Mobile data alone does not count.
	    						if(netCheckin()){
	    							/* Controllo se l'host e' effettivamente raggiungibile */
	    							probe(this, in, new Runnable() { public void run() {
	    								/* Se l'host e' correttamente raggiungibile */
	    								name_str = name_str + "( "+ip_str+" )";
	    								/* Una volta che e' stato effettuato un controllo, posso selezionare la room e passo al  */
	    								/* salvataggio delle Shared_Preference */
	    								SharedPreferences.Editor editor1 = pref.edit();
	    								editor1.putString(PREFS_NM1,name_str);
	    								editor1.putString(PREFS_ROOM1,"MAN");
	    								editor1.putString(PREFS_IP1,ip_str);
	    								editor1.commit();
	    								// Creo l'Intent per l'update
	    								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
	    								// Invio il messaggio
	    								Config_room1_manuale.this.sendBroadcast(initialUpdateIntent);
	    								// finish() removes this screen, so pressing back from
	    								// Start_activity does not return to it.
	    								Intent intent = new Intent(Config_room1_manuale.this,Start_activity.class);
	    								startActivity(intent);
	    								finish();
	    							}}, new Runnable() { public void run() {
	    								// The host gave no reply within the 5-second timeout.
	    								Toast toast_err1 = Toast.makeText(Config_room1_manuale.this,no_reach_msg,Toast.LENGTH_SHORT);
	    								toast_err1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    								toast_err1.setDuration(Toast.LENGTH_SHORT);
	    								toast_err1.show();
	    							}});
	    							return true;
	    						}
	    						else {
	    							/* Non posso raggiungere l'host */
	    							Toast toast_err = Toast.makeText(this,no_conn_msg,Toast.LENGTH_SHORT);
	    							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    							toast_err.setDuration(Toast.LENGTH_SHORT);
	    							toast_err.show();
	    							return false;
	    						}
	    				}
	    				// This is reached when the address fails the pattern. It shows the same
	    				// message as the parse failure above.
	    				Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    				toast_err.setDuration(Toast.LENGTH_SHORT);
	    				toast_err.show();
	    				return false;
	    			}
	    			else if(room_curr != null && room_curr.compareTo("2") == 0){
	    				Log.e("log_tag","[MANUAL] PREFS_IP1: "+pref.getString(PREFS_IP1, null));
	    				Log.e("log_tag","[MANUAL] PREFS_IP2: "+pref.getString(PREFS_IP2, null));
	    				Log.e("log_tag","[MANUAL] PREFS_IP3: "+pref.getString(PREFS_IP3, null));
	    				if(e_ip != null && isIPAdress(ip_str)){
	    					SharedPreferences.Editor editor_tmp = pref.edit();
		    				editor_tmp.putString(PREFS_IP_temp,ip_str);
		    				editor_tmp.commit();
	    					/* Verifico se l'indirizzo e' un IP Address + Controllo sulla connessione */
	    					InetAddress in = null;
	    					try {
	    						in = InetAddress.getByName(ip_str);
	    					} catch (UnknownHostException e1) {
	    						//Se non e' un indirizzo IP..
	    						Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    						toast_err.setDuration(Toast.LENGTH_SHORT);
	    						toast_err.show();
	    						e1.printStackTrace();
	    					}
	    						if(netCheckin()){
	    							/* Controllo se l'host e' effettivamente raggiungibile */
	    							probe(this, in, new Runnable() { public void run() {
	    								/* Se l'host e' correttamente raggiungibile */
	    								name_str = name_str + "( "+ip_str+" )";
	    								/* Una volta che e' stato effettuato un controllo, posso selezionare la room e passo al  */
	    								/* salvataggio delle Shared_Preference */
	    								SharedPreferences.Editor editor1 = pref.edit();
	    								editor1.putString(PREFS_NM2,name_str);
	    								editor1.putString(PREFS_ROOM2, "MAN");
	    								editor1.putString(PREFS_IP2,ip_str);
	    								editor1.commit();
	    								// Creo l'Intent per l'update
	    								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
	    								// Invio il messaggio
	    								Config_room1_manuale.this.sendBroadcast(initialUpdateIntent);
	    								Log.e("log_tag","[MANUAL] PREFS_IP1: "+pref.getString(PREFS_IP1, null));
	    								Log.e("log_tag","[MANUAL] PREFS_IP2: "+pref.getString(PREFS_IP2, null));
	    								Log.e("log_tag","[MANUAL] PREFS_IP3: "+pref.getString(PREFS_IP3, null));
	    								Intent intent = new Intent(Config_room1_manuale.this,Start_activity.class);
	    								startActivity(intent);
	    								finish();
	    							}}, new Runnable() { public void run() {
	    								Toast toast_err = Toast.makeText(Config_room1_manuale.this,no_reach_msg,Toast.LENGTH_SHORT);
	    								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    								toast_err.setDuration(Toast.LENGTH_SHORT);
	    								toast_err.show();
	    							}});
	    							return true;
	    						}
	    						else {
	    							/* Non posso raggiungere l'host */
	    							Toast toast_err = Toast.makeText(this,no_conn_msg,Toast.LENGTH_SHORT);
	    							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    							toast_err.setDuration(Toast.LENGTH_SHORT);
	    							toast_err.show();
	    							return false;
	    						}
	    				}
	    				Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    				toast_err.setDuration(Toast.LENGTH_SHORT);
	    				toast_err.show();
	    				return false;
	    			}
	    			else if(room_curr != null && room_curr.compareTo("3") == 0){
	    				if(e_ip != null && isIPAdress(ip_str)){
	    					SharedPreferences.Editor editor_tmp = pref.edit();
		    				editor_tmp.putString(PREFS_IP_temp,ip_str);
		    				editor_tmp.commit();
	    					/* Verifico se l'indirizzo e' un IP Address + Controllo sulla connessione */
	    					InetAddress in = null;
	    					try {
	    						in = InetAddress.getByName(ip_str);
	    					} catch (UnknownHostException e1) {
	    						//Se non e' un indirizzo IP..
	    						Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    						toast_err.setDuration(Toast.LENGTH_SHORT);
	    						toast_err.show();
	    						e1.printStackTrace();
	    					}
	    						if(netCheckin()){
	    							/* Controllo se l'host e' effettivamente raggiungibile */
	    							probe(this, in, new Runnable() { public void run() {
	    								/* Se l'host e' correttamente raggiungibile */
	    								name_str = name_str + "( "+ip_str+" )";
	    								/* Una volta che e' stato effettuato un controllo, posso selezionare la room e passo al  */
	    								/* salvataggio delle Shared_Preference */
	    								SharedPreferences.Editor editor1 = pref.edit();
	    								editor1.putString(PREFS_NM3,name_str);
	    								editor1.putString(PREFS_ROOM3, "MAN");
	    								editor1.putString(PREFS_IP3,ip_str);
	    								editor1.commit();
	    								// Creo l'Intent per l'update
	    								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
	    								// Invio il messaggio
	    								Config_room1_manuale.this.sendBroadcast(initialUpdateIntent);
	    								Intent intent = new Intent(Config_room1_manuale.this,Start_activity.class);
	    								startActivity(intent);
	    								finish();
	    							}}, new Runnable() { public void run() {
	    								Toast toast_err = Toast.makeText(Config_room1_manuale.this,no_reach_msg,Toast.LENGTH_SHORT);
	    								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    								toast_err.setDuration(Toast.LENGTH_SHORT);
	    								toast_err.show();
	    							}});
	    							return true;
	    						}
	    						else {
	    							/* Non posso raggiungere l'host */
	    							Toast toast_err = Toast.makeText(this,no_conn_msg,Toast.LENGTH_SHORT);
	    							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    							toast_err.setDuration(Toast.LENGTH_SHORT);
	    							toast_err.show();
	    							return false;
	    						}
	    				}
	    				Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    				toast_err.setDuration(Toast.LENGTH_SHORT);
	    				toast_err.show();
	    				return false;
	    			}
	    			else if(room_curr != null && room_curr.compareTo("4") == 0){
	    				if(e_ip != null && isIPAdress(ip_str)){
	    					SharedPreferences.Editor editor_tmp = pref.edit();
		    				editor_tmp.putString(PREFS_IP_temp,ip_str);
		    				editor_tmp.commit();
	    					/* Verifico se l'indirizzo e' un IP Address + Controllo sulla connessione */
	    					InetAddress in = null;
	    					try {
	    						in = InetAddress.getByName(ip_str);
	    					} catch (UnknownHostException e1) {
	    						//Se non e' un indirizzo IP..
	    						Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    						toast_err.setDuration(Toast.LENGTH_SHORT);
	    						toast_err.show();
	    						e1.printStackTrace();
	    					}
	    						if(netCheckin()){
	    							/* Controllo se l'host e' effettivamente raggiungibile */
	    							probe(this, in, new Runnable() { public void run() {
	    								/* Se l'host e' correttamente raggiungibile */
	    								name_str = name_str + "( "+ip_str+" )";
	    								/* Una volta che e' stato effettuato un controllo, posso selezionare la room e passo al  */
	    								/* salvataggio delle Shared_Preference */
	    								SharedPreferences.Editor editor1 = pref.edit();
	    								editor1.putString(PREFS_NM4,name_str);
	    								editor1.putString(PREFS_ROOM4, "MAN");
	    								editor1.putString(PREFS_IP4,ip_str);
	    								editor1.commit();
	    								// Creo l'Intent per l'update
	    								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
	    								// Invio il messaggio
	    								Config_room1_manuale.this.sendBroadcast(initialUpdateIntent);
	    								Intent intent = new Intent(Config_room1_manuale.this,Start_activity.class);
	    								startActivity(intent);
	    								finish();
	    							}}, new Runnable() { public void run() {
	    								Toast toast_err = Toast.makeText(Config_room1_manuale.this,no_reach_msg,Toast.LENGTH_SHORT);
	    								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    								toast_err.setDuration(Toast.LENGTH_SHORT);
	    								toast_err.show();
	    							}});
	    							return true;
	    						}
	    						else {
	    							/* Non posso raggiungere l'host */
	    							Toast toast_err = Toast.makeText(this,no_conn_msg,Toast.LENGTH_SHORT);
	    							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    							toast_err.setDuration(Toast.LENGTH_SHORT);
	    							toast_err.show();
	    							return false;
	    						}
	    				}
	    				Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    				toast_err.setDuration(Toast.LENGTH_SHORT);
	    				toast_err.show();
	    				return false;
	    			}
	    			else if(room_curr != null && room_curr.compareTo("5") == 0){
	    				if(e_ip != null && isIPAdress(ip_str)){
	    					SharedPreferences.Editor editor_tmp = pref.edit();
		    				editor_tmp.putString(PREFS_IP_temp,ip_str);
		    				editor_tmp.commit();
	    					/* Verifico se l'indirizzo e' un IP Address + Controllo sulla connessione */
	    					InetAddress in = null;
	    					try {
	    						in = InetAddress.getByName(ip_str);
	    					} catch (UnknownHostException e1) {
	    						//Se non e' un indirizzo IP..
	    						Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    						toast_err.setDuration(Toast.LENGTH_SHORT);
	    						toast_err.show();
	    						e1.printStackTrace();
	    					}
	    						if(netCheckin()){
	    							/* Controllo se l'host e' effettivamente raggiungibile */
	    							probe(this, in, new Runnable() { public void run() {
	    								/* Se l'host e' correttamente raggiungibile */
	    								name_str = name_str + "( "+ip_str+" )";
	    								/* Una volta che e' stato effettuato un controllo, posso selezionare la room e passo al  */
	    								/* salvataggio delle Shared_Preference */
	    								SharedPreferences.Editor editor1 = pref.edit();
	    								editor1.putString(PREFS_NM5,name_str);
	    								editor1.putString(PREFS_ROOM5, "MAN");
	    								editor1.putString(PREFS_IP5,ip_str);
	    								editor1.commit();
	    								// Creo l'Intent per l'update
	    								Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
	    								// Invio il messaggio
	    								Config_room1_manuale.this.sendBroadcast(initialUpdateIntent);
	    								Intent intent = new Intent(Config_room1_manuale.this,Start_activity.class);
	    								startActivity(intent);
	    								finish();
	    							}}, new Runnable() { public void run() {
	    								Toast toast_err = Toast.makeText(Config_room1_manuale.this,no_reach_msg,Toast.LENGTH_SHORT);
	    								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    								toast_err.setDuration(Toast.LENGTH_SHORT);
	    								toast_err.show();
	    							}});
	    							return true;
	    						}
	    						else {
	    							/* Non posso raggiungere l'host */
	    							Toast toast_err = Toast.makeText(this,no_conn_msg,Toast.LENGTH_SHORT);
	    							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    							toast_err.setDuration(Toast.LENGTH_SHORT);
	    							toast_err.show();
	    							return false;
	    						}
	    				}
	    				Toast toast_err = Toast.makeText(this,toast_msg_catch,Toast.LENGTH_SHORT);
	    				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
	    				toast_err.setDuration(Toast.LENGTH_SHORT);
	    				toast_err.show();
	    				return false;
	    			}
	    			else if(room_curr == null) {
	    				Log.e("log_tag","[MANUAL] ERROR room curr ==null");
	    				Toast toast_err = Toast.makeText(this,"An error occurred! maybe you didn't configure the room one by one.\n Try to close and re-open the Application.",Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();
						return false;
	    			}
	    		}
	    		// This is reached only when room_curr is set but is not "1" to "5". Nothing is
	    		// saved, and the superclass result is returned.
	    		break;
	    	default:
	        		break;
	    	}
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks the host with isReachable (up to 5000 ms) on a thread of its own, so the screen stays
	 * responsive, then runs reachable, or unreachable (also on an IOException), on the screen's UI
	 * thread unless the screen is closing by then. The player's room switch asks the same way.
	 */
	static void probe(final Activity screen, final InetAddress in, final Runnable reachable, final Runnable unreachable) {
		new Thread(new Runnable() {
			public void run() {
				boolean answered = false;
				try {
					answered = in.isReachable(5000);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				final Runnable next = answered ? reachable : unreachable;
				screen.runOnUiThread(new Runnable() {
					public void run() {
						if (!screen.isFinishing())
							next.run();
					}
				});
			}
		}).start();
	}

	/*** Check della validita' dell'indirizzo IP inserito ***/
	private boolean isIPAdress(String ip){
		Pattern ipPattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
		return ipPattern.matcher(ip).matches();
	}	
	
	// Controllo connessione Wi-Fi (sempre true sull'emulatore)
	private boolean netCheckin() {
		boolean connected;
	    if (Build.FINGERPRINT.startsWith("generic")
	        || Build.FINGERPRINT.startsWith("Android"))
	    	connected = true;
	    else {
	    	try{
	    		ConnectivityManager mgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    		NetworkInfo mWifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    		if(mWifi.isConnected())
	    			connected = true;
	    		else
	    			connected = false;
	    	} catch (Exception e) {
	    		connected = false;
	    		}
	    	}
		return connected;
	    
	}	

}
