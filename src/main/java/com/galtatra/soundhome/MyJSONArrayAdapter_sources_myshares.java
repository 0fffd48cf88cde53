/*
 * Renders a JSONArray of network share objects as list rows and lets the user edit or remove each
 * share on the selected speaker. getView picks the speaker address from shared preferences, fills
 * four labels with the share's name, UNC-style path, mount state and size, and wires the Update
 * and Delete buttons. Update opens Sources_options with request code 2. Delete asks for
 * confirmation, then an AsyncTask builds the {"id": ...} payload and a Volumio_ms socket in the
 * background and, back on the UI thread, registers a one-shot "pushToastMessage" listener before
 * sending "deleteShare". The reply text decides between a success toast followed by reopening
 * Sources_options and an error toast, and the row's progress bar is shown from the start of the
 * request until the reply arrives.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This is the blueprint for configurable "My Shares" items
public class MyJSONArrayAdapter_sources_myshares extends BaseAdapter {
	/**
	 * Backing list of share objects; the delete handler reads it again at click time through the
	 * captured position.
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
	 * pref is opened once here and read on every getView call to find the current speaker.
	 */
	public MyJSONArrayAdapter_sources_myshares(Context context, int img_size,
			JSONArray data) {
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
		return (data == null || data.length() == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos = position;
		JSONObject obj = null;
		pref.getInt(PREFS_CURR_SONGID, -1);
		// PREFS_CURRENT holds the selected speaker number as text; with no value stored, speaker 1
		// is used.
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
			// On failure obj stays null and the field reads below use it as is.
			obj = (JSONObject) data.get(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;

		// Inflates and caches child views only for a new row; a recycled row brings its holder in
		// the tag.
		if (convertView == null) {
			// set local view
			convertView = inflater.inflate(
					R.layout.list_element_sources, parent,
					false);

			holder = new ViewHolder();
			holder.aq = new AQuery(convertView);
			holder.label_01 = (TextView) convertView
					.findViewById(R.id.label_01);
			holder.label_02 = (TextView) convertView
					.findViewById(R.id.label_02);
			holder.label_03 = (TextView) convertView
					.findViewById(R.id.label_03);
			holder.label_04 = (TextView) convertView
					.findViewById(R.id.label_04);
			holder.delete = (Button) convertView
					.findViewById(R.id.delete_button);
			holder.update = (Button) convertView
					.findViewById(R.id.update_button);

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

		// fill the share alias, path, mount state and size
		String alias = null;
		String path = null;
		String mounted = null;
		String size = null;
		try {
			if (!obj.isNull("name")) {
				alias = obj.getString("name");
			}
			if (!obj.isNull("ip")) {
				path = "\"\\\\" + obj.getString("ip") + "\\";
				if (!obj.isNull("path")) {
					path += (obj.getString("path") + "\"")	;
				}
			}
			if (!obj.isNull("mounted")) {
				// The boolean becomes "Yes" or "No"; a missing or JSON-null key leaves mounted
				// null.
				if ( obj.getBoolean("mounted") ) mounted = "Yes";
				else mounted = "No";
			}
			if (!obj.isNull("size")) {
				size = obj.getString("size");
			}

			// Concatenating a null field gives the text "null", so a share without a name shows
			// "Alias:\nnull".
			final String alias_ = "Alias:\n"+alias;
			final String path_ = "Path:\n"+path;
			final String mounted_ = "Mounted:\n"+mounted;
			final String size_ = "Size:\n"+size;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					holder.label_01.setText(alias_);
					holder.label_02.setText(path_);
					holder.label_03.setText(mounted_);
					holder.label_04.setText(size_);
				}
			});

		} catch (JSONException e) {
			// Reached when a present field has the wrong type, for example "mounted" that is not a
			// boolean; a toast reports it and the row is still returned.
			Log.e("log_tag", "Error on sending \"getMyCollectionStats\" command: "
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
		// set item pictures size
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		// set inner elements to dimension_ given
		int dimension_ = 0;
		// Uses the shorter screen side, so the size does not depend on orientation.
		if (height < width) {
			dimension_ = height;
		} else {
			dimension_ = width;
		}
		holder.foldersize = dimension_ / 10;

		// On a 1080 by 1920 screen dimension_ is 1080, so foldersize becomes 1080 / 12 = 90; this
		// value replaces the one just set.
		holder.foldersize = dimension_ / 12;

		// Request code 2 is the same one used after a successful delete.
		holder.update.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(context,
								Sources_options.class);
						((Activity) context).startActivityForResult(
								intent, 2);
					}
				});
			}
		});

		final String ip_str = ip_str_global;
		// ip_str is captured when the row is bound, so a later change of speaker takes effect only
		// after the row is bound again.
		holder.delete.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.e("log_tag", "delete clicked!");
				final JSONObject current_obj;

				try {
					// Reads the share at click time; an index past the end of the list throws and
					// is only logged, so no dialog appears.
					current_obj = (JSONObject) data.get(pos);

					String msg = context.getString(R.string.really_remove);
					msg += "?";
					// setCancelable(false) means the dialog closes only through Yes or No, and No
					// does nothing else.
					new AlertDialog.Builder(context)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(R.string.quit_title)
							.setMessage(msg)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {

											// The background step only prepares the payload and
											// the socket; the listener and the send run in
											// onPostExecute on the UI thread.
											new AsyncTask<JSONObject, Void, Volumio_ms>() {
												private JSONObject function_ = null;

												@Override
												protected void onPreExecute() {
													// Tints the indeterminate spinner and shows it;
													// every reply path hides it again.
													holder.myProgressBar
															.getIndeterminateDrawable().setColorFilter(
																	0xff28626c,
																	android.graphics.PorterDuff.Mode.MULTIPLY);
													holder.myProgressBar
															.setVisibility(View.VISIBLE);
												}

												@Override
												protected Volumio_ms doInBackground(
														JSONObject... params) {
													// permitAll turns off StrictMode checks for the
													// worker thread before the socket is created.
													StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
															.permitAll()
															.build();
													StrictMode
															.setThreadPolicy(policy);

													JSONObject obj = params[0];
													String id_NAS = null;

													try {
														id_NAS = obj
																.getString("id");
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
													String url = "http://"
															+ ip_str
															+ ":3000";
													final Volumio_ms msocket = new Volumio_ms(
															url);
													JSONObject function = null;
													try {
														// Built by string concatenation: id "abc" gives
														// {"id":"abc" }. If "id" is missing, id_NAS stays
														// null and the text "null" is sent as the id.
														function = new JSONObject(
																"{\"id\":\""
																		+ id_NAS
																		+ "\" }");
													} catch (JSONException e) {
														Log.e("log_tag", "error on JSON NAS_REMOVE data construction:"
																				+ e);
														e.printStackTrace();
													}
													// Remote NAS Remove is sent once the reply listener is registered
													function_ = function;
													return msocket;
												}

												@Override
												protected void onPostExecute(
														final Volumio_ms msocket_) {
													final Volumio_ms msocket = msocket_;

													// Registering before sending keeps a fast reply from
													// arriving with no listener in place.
													msocket.mSocket
															.on("pushToastMessage",
																	new Emitter.Listener() {
																		@Override
																		public void call(
																				Object... args) {
																			// off makes the listener one-shot, and disconnect
																			// closes this request's socket once the reply has
																			// arrived.
																			msocket.mSocket
																					.off("pushToastMessage");
																			msocket.mSocket.disconnect();
																			String message = ((JSONObject) args[0])
																					.toString();
																			Log.e("log_tag", "[MyShares] Ricevuto pushToastMessage: "
																					+ message);

																			boolean removed = false;
																			// Success is detected by searching the whole reply
																			// JSON text for this phrase, not by reading a field.
																			if (message
																					.contains("Share successfully removed")) {
																				removed = true;

																				((Activity) context)
																						.runOnUiThread(new Runnable() {
																							public void run() {
																								Toast toast_err = Toast
																										.makeText(
																												context,
																												"NAS "
																												+ context.getString(R.string.removed),
																												Toast.LENGTH_LONG);
																								toast_err
																										.setGravity(Gravity.BOTTOM
																												| Gravity.CENTER_HORIZONTAL,
																												0,
																												50);
																								toast_err
																										.show();
																								holder.myProgressBar
																										.setVisibility(View.GONE);
																							}
																						});

																			} else if (message
																					.contains("Cannot remove Share")) {
																				// Only logged; this reply still falls into the error
																				// toast below.
																				Log.e("log_tag", "NAS NOT REMOVED!");
																			}

																			// Any reply without the success phrase hides the
																			// spinner and shows the generic remove error.
																			if (!removed) {
																				((Activity) context)
																						.runOnUiThread(new Runnable() {
																							public void run() {
																								holder.myProgressBar
																										.setVisibility(View.GONE);
																								Toast toast_err = Toast
																										.makeText(
																												context,
																												context.getString(R.string.error_removenas),
																												Toast.LENGTH_SHORT);
																								toast_err
																										.setGravity(Gravity.BOTTOM
																												| Gravity.CENTER_HORIZONTAL,
																												0,
																												50);
																								toast_err
																										.show();
																							}
																						});
																			} else {
																				// After a successful removal the options screen is
																				// opened with request code 2.
																				Intent intent = new Intent(
																						context,
																						Sources_options.class);
																				((Activity) context)
																						.startActivityForResult(
																								intent,
																								2);
																			}
																		}
																	});
													// Sending remote NAS Remove
													if (function_ != null) {
														msocket.attemptSend(
																"deleteShare",
																function_);
													} else {
														// With no payload, nothing is sent and the listener
														// and socket are torn down at once.
														Log.e("log_tag", "JSON function to remove NAS: null!");
														msocket.mSocket.off("pushToastMessage");
														msocket.mSocket.disconnect();
													}
												}

											}.execute(current_obj);
										}
									})
							.setNegativeButton(R.string.no, null).show();

				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
		});

		return convertView;
	}

	/**
	 * Cached child views of a share row, kept in the row's tag; getView reads the four labels, the
	 * two buttons and the progress bar.
	 */
	private static class ViewHolder {
		public ProgressBar myProgressBar;
		public int progress_public;
		public String message_public;
		public int foldersize;

		public TextView label_01;
		public TextView label_02;
		public TextView label_03;
		public TextView label_04;

		public Button delete;
		public Button update;
		public AQuery aq;
	}
}
