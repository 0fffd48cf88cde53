package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_datbase_1_library extends BaseAdapter
{

	private final Context context;
	JSONArray data = null;
	int img_size = 60;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	SharedPreferences pref;
	private static final int MODE_PRIVATE = 0;

	public MyJSONArrayAdapter_datbase_1_library(Context context, int img_size, JSONArray data)
	{
		super();
		this.context = context;
		this.data = data;
		this.img_size = img_size;
		this.pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	@Override
	public int getCount()
	{
		return this.data.length();
	}

	@Override
	public Object getItem(int position)
	{
		JSONObject item = null;
		try
		{
			item = this.data.getJSONObject(position);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return (data == null || data.length() == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		pref.getInt(PREFS_CURR_SONGID, -1);

		final int pos = position;

		String room_curr = pref.getString(PREFS_CURRENT, null);
		String ip_str_global = "";
		if(room_curr != null) {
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
		}

		JSONObject obj = null;

		try
		{
			obj = (JSONObject) this.data.get(pos);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}


		String title;
		String uri;
		String service;
		String type;
		String album = null;
		String artist = null;
		String name = null;
		String album_url = null;

		ViewHolder holder = null;
		LayoutInflater inflater = null;

		if (convertView == null)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This Layout contains ImageView + TextView
			convertView = inflater.inflate(R.layout.list_element_playlist_test_2, parent, false);
			holder = new ViewHolder();
			holder.aq = new AQuery(convertView);
			holder.textView = (TextView) convertView.findViewById(R.id.label);
			holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
			holder.textView_duration = (TextView) convertView.findViewById(R.id.duration);
			holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song);
			holder.add = (Button) convertView.findViewById(R.id.add_playlist_button);
			holder.addBackground = holder.add.getBackground();
			holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.element_layout);
			convertView.setTag(holder);

		} else
		{
			// reuse = improve performances, "a view" this to keep smoothly a scrolling performance
			holder = (ViewHolder) convertView.getTag();
		}


		holder.aq = new AQuery(convertView);
		holder.textView.setSelected(true);
		holder.add.setBackgroundDrawable(holder.addBackground);
		holder.myProgressBar.setVisibility(View.GONE);
		holder.position = pos;

		title = null;
		uri= null;
		service = null;
		type = null;
		name = null;
		artist = null;
		album = null;
		album_url = null;


		try
		{
			if(!obj.isNull("title")) { title = obj.getString("title"); }
			if(!obj.isNull("type")) { type = obj.getString("type"); }
			if(!obj.isNull("uri")) { uri = obj.getString("uri"); }
			if(!obj.isNull("service")) { service = obj.getString("service"); }
			if(!obj.isNull("name")) { name = obj.getString("name"); }
			if(!obj.isNull("artist")) { artist = obj.getString("artist"); }
			else	{ artist = null; }
			if(!obj.isNull("album")) { album = obj.getString("album"); }
			else	{ album = null; }
			if(!obj.isNull("albumart")) {
				album_url = obj.getString("albumart");

				// relative album art paths are served by the player itself
				if((album_url.length() > 4) && (album_url.substring(0, 4).compareTo("http") != 0))
				{
					album_url = "http://" + ip_str_global + album_url;
				}
			}
			else	{ album_url = null; }


		} catch (JSONException e)
		{
			e.printStackTrace();
		}




		//
		// UPDATE TEXT TITLE, SMALL ARTIST AND DURATION SONG
		//

		holder.textView.setHorizontallyScrolling(true);

		if(((album == null) && (artist == null)) || ((album != null) && (artist != null) && (album.compareTo("")==0) && (artist.compareTo("")==0)) || ((album == null) && (artist != null) && (artist.compareTo("")==0)) || ((album != null) && (album.compareTo("")==0) && (artist == null)))
		{

			// no "album" tag and no "artist" tag available
			holder.textView_small.setText(null);
			holder.textView_duration.setText(null);
			holder.textView.setTextSize(img_size / 9);
			holder.textView.setGravity(Gravity.CENTER_VERTICAL);

		}
		else
		{

			if(artist != null)
			{
				// artist entry is available
				holder.textView_small.setText(artist);
			}
			else
			{
				holder.textView_small.setText(null);
			}

			if(album != null)
			{
				// album entry is available
				holder.textView_duration.setText(album);
			}
			else
			{
				holder.textView_duration.setText(null);
			}
		}


		//
		// UPDATE TEXT VIEW TITLE
		//

		holder.textView.setText(title);

		final String title_f = title;
		final String uri_f = uri;
		final String service_f = service;
		final String type_f = type;
		final String album_url_webradio_f = album_url;

		if((type != null) && (type.compareTo("song") == 0))
		{
			if(service.compareTo("youtube") == 0)
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_tube)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_tube)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}
			else if(service.compareTo("webradio") == 0)
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_webradio)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.textView_small.setText("Webradio");
			}
			else if(service.compareTo("mpd") == 0)
			{
				if(((album == null) && (artist == null)) || ((album != null) && (artist != null) && (album.compareTo("")==0) && (artist.compareTo("")==0)) || ((album == null) && (artist != null) && (artist.compareTo("")==0)) || ((album != null) && (album.compareTo("")==0) && (artist == null)))
				{

					// no "album" tag and no "artist" tag available
					holder.textView_small.setText("Artist not available");
					holder.textView_duration.setText("Album not available");
				}

				Picasso
						.with(this.context)
						.load(R.drawable.ic_song)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_song)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}
		}
		else if((type != null) && ((type.compareTo("folder")==0) || (type.compareTo("remdisk")==0)))
		{
			(holder.aq.id(holder.folder_song)).image(R.drawable.invisible);

			if((uri != null) && (uri.compareTo("music-library/NAS")==0))
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_nas)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_nas)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.textView_small.setText("Network-attached storage Drives");
				holder.textView_duration.setText("");
			}
			else if((uri != null) && (uri.compareTo("music-library/USB")==0))
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_usb)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_usb)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.textView_small.setText("Universal Serial Bus Drives");
				holder.textView_duration.setText("");
			}
			else
			{

				// FOLDER ICON
				Picasso
						.with(this.context)
						.load(R.drawable.ic_folder)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_folder)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.myProgressBar.setVisibility(View.GONE);

				holder.textView_small.setText("Folder");
				holder.textView_duration.setText("");
			}
		}
		else if((type != null) && (type.compareTo("playlist") == 0))
		{
			Picasso
					.with(this.context)
					.load(R.drawable.ic_playlist_folder)
					.networkPolicy(NetworkPolicy.OFFLINE)
					.error(R.drawable.ic_playlist_folder)            // by catching the failed state, you'll be able to load default image
					.noFade()
					.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
					.centerCrop()
					.into(holder.folder_song);

			holder.textView_small.setText("Playlist");
			holder.textView_duration.setText("");
		}
		else if((type != null) && (type.compareTo("mywebradio-category") == 0))
		{
			Picasso
					.with(this.context)
					.load(R.drawable.ic_heart_line)
					.networkPolicy(NetworkPolicy.OFFLINE)
					.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
					.noFade()
					.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
					.centerCrop()
					.into(holder.folder_song);

			holder.add.setBackgroundResource(R.drawable.invisible);
		}
		else if((type != null) && (type.compareTo("radio-favourites") == 0))
		{
			Picasso
					.with(this.context)
					.load(R.drawable.ic_heart)
					.networkPolicy(NetworkPolicy.OFFLINE)
					.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
					.noFade()
					.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
					.centerCrop()
					.into(holder.folder_song);

			holder.add.setBackgroundResource(R.drawable.invisible);
		}
		else if((type != null) && (type.compareTo("radio-category") == 0))
		{
			// byCountry
			if(uri.compareTo("radio/byCountry") == 0)
			{
				// WEBRADIO BY COUNTRY LIST
				Picasso
						.with(this.context)
						.load(R.drawable.ic_dirble)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.add.setBackgroundResource(R.drawable.invisible);
			}
			else if(uri.compareTo("radio/selection") == 0)
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_volumio_radio)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.add.setBackgroundResource(R.drawable.invisible);
			}
			else if(uri.compareTo("radio/tunein/local") == 0)
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_local_radio)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.add.setBackgroundResource(R.drawable.invisible);
			}
			else if(uri.compareTo("radio/tunein/popular") == 0)
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_popular_radio)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.add.setBackgroundResource(R.drawable.invisible);
			}
			else if(uri.compareTo("radio/tunein/best") == 0)
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_best_radio)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.add.setBackgroundResource(R.drawable.invisible);
			}
			else
			{
				// GLOBE ICON
				Picasso
						.with(this.context)
						.load(R.drawable.ic_globe)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

				holder.add.setBackgroundResource(R.drawable.invisible);
			}
		}
		else if((type != null) && ((type.compareTo("webradio") == 0) || (type.compareTo("mywebradio") == 0)))
		{
			holder.textView_small.setText("Webradio");


			if((album_url != null) && (type.compareTo("mywebradio") != 0) && (album_url.compareTo("") != 0))
			{
				//
				// WEBRADIO WITH ALBUM ART
				//
				final ViewHolder holder1 = holder;
				new AsyncTask<String, Void, String>()
				{

					@Override
					protected void onPreExecute()
					{
						// any code you want to run before loading
						holder1.myProgressBar.getIndeterminateDrawable().setColorFilter(0xff28626c, PorterDuff.Mode.MULTIPLY);
						holder1.myProgressBar.setVisibility(View.VISIBLE);
					}


					@Override
					protected String doInBackground(String... params)
					{
						// runs on a background thread
						String album_url_f = params[0]; // there is only one because of the varargs (...)

						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);

						return album_url_f;
					}


					@Override
					protected void onPostExecute(final String album_url_f)
					{
						if(holder1.position != pos)
						{
							return;
						}
						// executes on the UI thread; try the cache first, then the network
						Picasso.with(context).load(album_url_f)
								.networkPolicy(NetworkPolicy.OFFLINE)
								.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
								.noFade()
								.resize(img_size, img_size)
								.centerCrop()
								.into(holder1.folder_song, new Callback()
								{
									@Override
									public void onSuccess()
									{
										holder1.myProgressBar.setVisibility(View.GONE);
									}

									@Override
									public void onError()
									{
										Picasso.with(context).load(album_url_f)
												.error(R.drawable.ic_webradio)         // error image
												.noFade()
												.resize(img_size, img_size)
												.centerCrop()                        // image will be cropped
												.into(holder1.folder_song, new Callback()
												{
													@Override
													public void onSuccess()
													{
														holder1.myProgressBar.setVisibility(View.GONE);
													}

													@Override
													public void onError()
													{
														holder1.folder_song.setBackgroundResource(R.drawable.ic_webradio);
														holder1.myProgressBar.setVisibility(View.GONE);
													}
												});
									}
								});

					}
				}.execute(album_url);
			}
			else
			{
				// WEBRADIO WITH STANDARD ICON

				Picasso
						.with(this.context)
						.load(R.drawable.ic_webradio)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_webradio)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}
		}
		else if(type == null)
		{
			holder.add.setBackgroundResource(R.drawable.invisible);

			if(name != null)
			{
				holder.textView.setHorizontallyScrolling(true);
				holder.textView.setText(name);

			}

			//
			// UPDATE ADD BUTTON
			//

			holder.add.setBackgroundResource(R.drawable.invisible);

			//
			// UPDATE ICON
			//

			//
			// PLAYLIST ICON
			//
			if((uri != null) && (uri.compareTo("playlists")==0))
			{

				Picasso
						.with(this.context)
						.load(R.drawable.ic_pl_page)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_pl_page)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);

			}
			//
			// MUSIC LIBRARY ICON
			//
			else if((uri != null) && (uri.compareTo("music-library")==0))
			{
				Picasso
						.with(this.context)
						.load(R.drawable.ic_folder)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_folder)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}
			//
			// ALBUM ICON
			//
			else if((uri != null) && ((uri.compareTo("albums://")==0)))
			{

				Picasso
						.with(this.context)
						.load(R.drawable.ic_album)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_album)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}
			//
			// ARTIST ICON
			//
			else if((uri != null) && ((uri.compareTo("artists://")==0)))
			{

				Picasso
						.with(this.context)
						.load(R.drawable.ic_singer)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_singer)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}
			//
			// LAST 100 ICON
			//
			else if((uri != null) && (uri.compareTo("Last_100")==0))
			{

				Picasso
						.with(this.context)
						.load(R.drawable.ic_last_100)
						.networkPolicy(NetworkPolicy.OFFLINE)
						.error(R.drawable.ic_last_100)            // by catching the failed state, you'll be able to load default image
						.noFade()
						.resize((int) (img_size * 0.75), (int) (img_size * 0.75))
						.centerCrop()
						.into(holder.folder_song);
			}

		}


		//
		// ON CLICK ON PLAYLIST  ADD PLAYLIST TO QUEUE
		//

		final String ip_str_f = ip_str_global;

		holder.add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if((type_f != null) && (type_f.compareTo("playlist") == 0))
				{
					enqueue_pl(ip_str_f, uri_f, title_f, service_f);
				}
				else if((type_f != null) && ((type_f.compareTo("mywebradio-category")==0) || (type_f.compareTo("radio-favourites")==0) || (type_f.compareTo("radio-category")==0)))
				{
					//
					// NOT ACTIVE LIST ELEMENT
					//
				}
				else if(type_f != null)
				{
					add_queue(ip_str_f, uri_f, title_f, service_f, album_url_webradio_f);
				}
			}
		});

		return convertView;
	}


	//
	// ADD A SONG INTO THE QUEUE LIST
	//


	public void add_queue(String ip_str, String uri, String title, String service, String album_url_radio)
	{
		final String ip_str_f = ip_str;

		String server_url = "http://" + ip_str_f + ":3000";

		final Volumio_ms internal_msocket = new Volumio_ms(server_url);

		JSONObject function_addsong = null;

		try
		{
			function_addsong = new JSONObject();
			function_addsong.put("uri", String.valueOf(uri));
			function_addsong.put("title", String.valueOf(title));
			function_addsong.put("service", String.valueOf(service));


			// webradio entries also carry their album art
			if(service.compareTo("webradio") == 0)
			{
				function_addsong.put("albumart", String.valueOf(album_url_radio));
			}


		} catch (JSONException e)
		{
			function_addsong = null;
			e.printStackTrace();
		}

		if(function_addsong != null)
		{

			internal_msocket.attemptSend("addToQueue", function_addsong);

		}
		else
		{
			Log.e("log_tag", "MyJSONArray datbase library - function_addsong IS NULL");
		}

		//
		//	ON PUSH QUEUE LISTENER
		//
		internal_msocket.mSocket.on("pushQueue", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				internal_msocket.mSocket.off("pushQueue");
				internal_msocket.Close_volumio_ms();


				((Activity) context).runOnUiThread(new Runnable()
				{ // to go on main UI thread "other" UI updates

					@Override
					public void run()
					{

						//
						// COMMUNICATION ACKNOWLEDGE TO USER
						//
						Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();

					}
				});

			}
		});
	}


	//
	// ADD A PLAYLIST INTO THE QUEUE LIST
	//

	public void enqueue_pl(String ip_str, String uri, String title, String service)
	{
		final String ip_str_f = ip_str;

		String server_url = "http://" + ip_str_f + ":3000";

		final Volumio_ms internal_msocket = new Volumio_ms(server_url);

		JSONObject function_addpl = null;

		try
		{
			function_addpl = new JSONObject();
			function_addpl.put("name", String.valueOf(title));
		} catch (JSONException e)
		{
			function_addpl = null;
			Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:" + e);
			e.printStackTrace();
		}

		if(function_addpl != null)
		{
			internal_msocket.attemptSend("enqueue", function_addpl);
		}
		else
		{
			Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");
		}

		//
		//	ON PUSH QUEUE LISTENER
		//

		internal_msocket.mSocket.on("pushQueue", new Emitter.Listener()
		{
			@Override
			public void call(Object... args)
			{
				internal_msocket.mSocket.off("pushQueue");
				internal_msocket.Close_volumio_ms();


				((Activity) context).runOnUiThread(new Runnable()
				{ // to go on main UI thread "other" UI updates

					@Override
					public void run()
					{

						//
						// COMMUNICATION ACKNOWLEDGE TO USER
						//
						Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();

					}
				});

			}
		});
	}



	private static class ViewHolder
	{
		public AQuery aq;
		public TextView textView;
		public TextView textView_small;
		public TextView textView_duration;
		public ImageView folder_song;
		public Button add;
		public Drawable addBackground;
		public int position;
		public ProgressBar myProgressBar;
		public RelativeLayout rl;
	}

}
