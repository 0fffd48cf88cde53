/*
 * Renders a JSONArray of plugin objects as list rows, each with a label and an on/off switch, and
 * sends the user's toggles to the currently selected speaker. getView looks up the speaker address
 * from shared preferences, fills a recycled or newly inflated row through a ViewHolder and
 * attaches a click listener to the switch. A click writes the new "enabled" value into the same
 * JSONObject held in the array and sends it over a new Volumio_ms socket on port 3000. The first
 * "pushToastMessage" that socket receives is shown as a toast, after which the listener removes
 * itself.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This is the blueprint for the plugin items with an enable/disable switch
public class MyJSONArrayAdapter_sources_functionalities extends BaseAdapter {
	/**
	 * Backing list read by getCount, getItem and getView; each element is expected to be a
	 * JSONObject.
	 */
	JSONArray data = null;
	private final Context context;
	int img_size = 60;

	SharedPreferences pref;
	public final static String PREFS_NAME = "MyPrefsFile";

	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_EQ1 = "prefsEq1";
	public static final String PREFS_EQ2 = "prefsEq2";
	public static final String PREFS_EQ3 = "prefsEq3";
	public static final String PREFS_EQ4 = "prefsEq4";
	public static final String PREFS_EQ5 = "prefsEq5";
	public static final String PREFS_EQ6 = "prefsEq6";
	public static final String PREFS_EQ7 = "prefsEq7";
	public static final String PREFS_EQ8 = "prefsEq8";
	public static final String PREFS_EQ9 = "prefsEq9";
	public static final String PREFS_EQ10 = "prefsEq10";
	public static final String PREFS_EQ11 = "prefsEq11";
	public static final String PREFS_EQ12 = "prefsEq12";
	public static final String PREFS_EQ13 = "prefsEq13";
	public static final String PREFS_EQ14 = "prefsEq14";
	public static final String PREFS_EQ15 = "prefsEq15";

	private static final int MODE_PRIVATE = 0;

	/**
	 * img_size is only copied into each new ViewHolder; pref is opened once here and read again on
	 * every getView call.
	 */
	public MyJSONArrayAdapter_sources_functionalities(Context context,
			int img_size, JSONArray data) {
		super();
		this.context = context;
		this.data = data;
		this.img_size = img_size;

		pref = context.getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);

	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Guards against null, unlike getCount, which calls data.length() directly.
		return (data == null || data.length() == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		pref.getInt(PREFS_CURR_SONGID, -1);
		// PREFS_CURRENT holds the selected speaker number as text, "1" to "5".
		String room_curr = pref.getString(PREFS_CURRENT, null);
		if (room_curr == null) {
			room_curr = "1"; // defaults to speaker 1
		}

		String ip_str_global = ""; // actual speaker
		if (room_curr.compareTo("1") == 0) {
			ip_str_global = pref.getString(PREFS_IP1, null);
		} else if (room_curr.compareTo("2") == 0) {
			ip_str_global = pref.getString(PREFS_IP2, null);
		} else if (room_curr.compareTo("3") == 0) {
			ip_str_global = pref.getString(PREFS_IP3, null);
		} else if (room_curr.compareTo("4") == 0) {
			ip_str_global = pref.getString(PREFS_IP4, null);
		} else if (room_curr.compareTo("5") == 0) {
			ip_str_global = pref.getString(PREFS_IP5, null);
		}

		try {
			// Throws JSONException for a position past the end; the outer catch then returns
			// convertView as it was passed in.
			final JSONObject obj = (JSONObject) data.get(pos);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final ViewHolder holder;

			// Inflates and caches child views only when no recycled row is offered; otherwise the
			// holder stored in the view's tag is reused.
			if (convertView == null) {
				// set local view
				convertView = inflater.inflate(
						R.layout.list_element_sources_functionalities, parent,
						false);

				holder = new ViewHolder();
				holder.aq = new AQuery(convertView);
				holder.label_01 = (TextView) convertView
						.findViewById(R.id.label_01);
				holder.switch_01 = (Switch) convertView
						.findViewById(R.id.switch_01);

				holder.foldersize = img_size;
				holder.myProgressBar = (ProgressBar) convertView
						.findViewById(R.id.progress_song);
				holder.message_public = "";
				holder.progress_public = 0;

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// use holder now..for caching
			holder.aq = new AQuery(convertView);

			// fill the plugin title and its enabled state
			String alias = null;
			boolean status_line = false;
			try {
				// isNull is true for both a missing key and JSON null, so the defaults stay: the
				// label keeps whatever text the recycled row had, and the switch is set to off.
				if (!obj.isNull("prettyName")) {
					alias = obj.getString("prettyName");
				}
				if (!obj.isNull("enabled")) {
					status_line = obj.getBoolean("enabled");
				}

				final String alias_ = alias;
				final boolean status_line_ = status_line;
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (alias_ != null) {
							holder.label_01.setText(alias_);
						}
						holder.switch_01.setChecked(status_line_);
					}
				});
			} catch (JSONException e) {
				// Only getString and getBoolean can throw here, for example when "enabled" is not
				// a boolean; the row is still returned and the user sees a toast.
				Log.e("log_tag", "Error on sending \"getMyMusicPlugins\" command: "
						+ e);
				e.printStackTrace();
				final String alias_err;
				alias_err = context.getString(R.string.no_reach_off);
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						Toast toast_err = Toast.makeText(context, alias_err,
								Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.show();
					}
				});
			}

			holder.label_01.setSelected(true);

			final String ip_str = ip_str_global;
			// A new listener replaces the previous one each time a row is bound, so a recycled
			// switch always acts on the object at the current position.
			holder.switch_01.setOnClickListener(new Switch.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click fires after the switch has already flipped, so an unchecked switch
					// means the user has just turned the plugin off.
					if (!holder.switch_01.isChecked()) {

						String url = "http://" + ip_str + ":3000";
						final Volumio_ms msocket = new Volumio_ms(url);
						JSONObject function_OFF_plugin = null;

						try {
							// Not a copy: put changes the element inside data, so a later getView
							// shows the new state even before the server replies.
							function_OFF_plugin = obj;
							function_OFF_plugin.put("enabled", false);
							Log.e("log_tag", "Trying disable :" + function_OFF_plugin.getString("prettyName") );

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sending disable plugin
						if (function_OFF_plugin != null) {
							// The whole plugin object, with "enabled" now false, is the payload of
							// the enableDisableMyMusicPlugin event.
							msocket.attemptSend("enableDisableMyMusicPlugin",
									function_OFF_plugin);
						} else {
							Log.e("log_tag", "JSON function to function_to switch OFF is null!");
						}

						// Registered after the send; calling off inside the callback makes it fire
						// at most once per click.
						msocket.mSocket.on("pushToastMessage",
								new Emitter.Listener() {
									@Override
									public void call(Object... args) {
										Log.e("log_tag", "pushToastMessage received: " + pos);
										msocket.mSocket.off("pushToastMessage");

										JSONObject message = (JSONObject) args[0];
										String message_f = null;
										try {
											// The toast text joins the reply's title and message
											// with a space, for example "Plugin" and "enabled"
											// give "Plugin enabled".
											message_f = message.getString("title")+" "+message.getString("message");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										final String message_ = message_f;
										((Activity) context).runOnUiThread(new Runnable() {
											  public void run() {
												Toast toast_err = Toast.makeText(
														context,
														message_,
														Toast.LENGTH_SHORT);
												toast_err
														.setGravity(Gravity.BOTTOM
																| Gravity.CENTER_HORIZONTAL,
																0, 50);
												toast_err.show();
											  }
										});
									}
								});
					} else if (holder.switch_01.isChecked()) {
						// Same steps as the branch above, but "enabled" is set to true.
						String url = "http://" + ip_str + ":3000";
						final Volumio_ms msocket = new Volumio_ms(url);
						JSONObject function_ON_plugin = null;

						try {
							function_ON_plugin = obj;
							function_ON_plugin.put("enabled", true);
							Log.e("log_tag", "Trying disable :" + function_ON_plugin.getString("prettyName") );
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sending enable plugin
						if (function_ON_plugin != null) {
							msocket.attemptSend("enableDisableMyMusicPlugin",
									function_ON_plugin);
						} else {
							Log.e("log_tag", "JSON function to function_to switch ON is null!");
						}

						msocket.mSocket.on("pushToastMessage",
								new Emitter.Listener() {
									@Override
									public void call(Object... args) {
										Log.e("log_tag", "pushToastMessage received: " + pos);
										msocket.mSocket.off("pushToastMessage");

										JSONObject message = (JSONObject) args[0];
										String message_f = null;
										try {
											message_f = message.getString("title")+" "+message.getString("message");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										final String message_ = message_f;
										((Activity) context).runOnUiThread(new Runnable() {
											  public void run() {
												Toast toast_err = Toast.makeText(
														context,
														message_,
														Toast.LENGTH_SHORT);
												toast_err
														.setGravity(Gravity.BOTTOM
																| Gravity.CENTER_HORIZONTAL,
																0, 50);
												toast_err.show();
											  }
										});
									}
								});
					}

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Cached child views of one row, stored in the row's tag; only label_01 and switch_01 are read
	 * when binding.
	 */
	private static class ViewHolder {
		public ProgressBar myProgressBar;
		public int progress_public;
		public String message_public;
		public int foldersize;

		public TextView label_01;
		public Switch switch_01;
		public AQuery aq;
	}
}
