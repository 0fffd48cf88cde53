/*
 * Fills a fixed number of square grid cells with bundled drawables instead of data items.
 * Positions 0 to 4 show the one_number to five_number drawables and position 5 shows the black
 * drawable. Each image is first requested from Picasso with the offline network policy, then
 * retried without it, and finally black is set as the cell background. No image is set for
 * positions above 5.
 */
package com.galtatra.soundhome;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class MyJSONArrayAdapter_apartment_1_grid extends BaseAdapter {
	
	private final Context context;
	/**
	 * Cell count given by the caller; no data collection stands behind the cells.
	 */
	int lenght;
	/**
	 * Replaced by the constructor value and used as both Picasso resize dimensions.
	 */
	int img_size=300;
	
	public MyJSONArrayAdapter_apartment_1_grid(Context context,  int img_size,  int lenght) {
		this.context = context;			
		this.lenght = lenght;
		this.img_size = img_size;
	}

	/**
	 * Holds the cell's ImageView so a recycled view is not searched again.
	 */
	private static class ViewHolder {
		public AQuery aq;
		public ImageView folder_song;
	}

	@Override
	public int getCount() {
		return lenght;
	}

	@Override
	public Object getItem(int position) {
		// Cells carry no item object, so this is always null.
		return null;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		//get resources
		final Resources resources = context.getResources();
		
		final int pos = position;
		
		
		ViewHolder holder = null;
		//check to see if the view exists.  If it does, do not inflate...
		if (convertView == null){
			
			// Create a new view into the list.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching; the grid adds the view itself.
			convertView = inflater.inflate(R.layout.grid_element_apartment, parent,
					false);

			// Set up the view holder.
			holder = new ViewHolder();
			holder.folder_song = (ImageView) convertView
					.findViewById(R.id.image);
			// The holder is stored as the tag so a reused convertView skips findViewById.
			convertView.setTag(holder);
		} else{
			//using the current row's view, just update the state according to the viewholders on file.
			holder = (ViewHolder)convertView.getTag();
		}
		
		//figure our the image
		holder.aq = new AQuery(convertView); // Context

		// Check the position.
		if (pos == 0){
			final ViewHolder holder1 = holder;
			
			// Position 0 loads one_number; the black drawable is the error image in both passes.
			Picasso.with(context).load(R.drawable.one_number)
			.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder.folder_song, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					//Try again without the offline policy
					Picasso.with(context).load(R.drawable.one_number)
					.error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							// If both passes fail, black is set as the background behind whatever
							// image is still there.
							holder1.folder_song.setBackgroundResource(R.drawable.black);
						}
					});
				}
			});
		}   
		// Position 1 uses two_number with the same two-pass load.
		if (pos == 1){   
			final ViewHolder holder1 = holder;
			
			Picasso.with(context).load(R.drawable.two_number)
			.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder.folder_song, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					//Try again without the offline policy
					Picasso.with(context).load(R.drawable.two_number)
					.error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							holder1.folder_song.setBackgroundResource(R.drawable.black);
						}
					});
				}
			});
		} 
		// Position 2 uses three_number.
		if (pos == 2){   
			final ViewHolder holder1 = holder;

			Picasso.with(context).load(R.drawable.three_number)
			.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder.folder_song, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					//Try again without the offline policy
					Picasso.with(context).load(R.drawable.three_number)
					.error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							holder1.folder_song.setBackgroundResource(R.drawable.black);
						}
					});
				}
			});
		} 
		// Position 3 uses four_number.
		if (pos == 3){     
			final ViewHolder holder1 = holder;

			Picasso.with(context).load(R.drawable.four_number)
			.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder.folder_song, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					//Try again without the offline policy
					Picasso.with(context).load(R.drawable.four_number)
					.error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							holder1.folder_song.setBackgroundResource(R.drawable.black);
						}
					});
				}
			});
		} 
		// Position 4 uses five_number; the else below attaches only to this test.
		if (pos == 4){    
            final ViewHolder holder1 = holder;

			Picasso.with(context).load(R.drawable.five_number)
			.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder.folder_song, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					//Try again without the offline policy
					Picasso.with(context).load(R.drawable.five_number)
					.error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							holder1.folder_song.setBackgroundResource(R.drawable.black);
						}
					});
				}
			});
		} 
		
		else if (pos == 5){    
			final ViewHolder holder1 = holder;

			// Position 5 loads the black drawable itself, so that cell stays blank.
			Picasso.with(context).load(R.drawable.black)
			.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder.folder_song, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					//Try again without the offline policy
					Picasso.with(context).load(R.drawable.black)
					.error(R.drawable.black).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
							holder1.folder_song.setBackgroundResource(R.drawable.black);
						}
					});
				}
			});
		} 
		// For positions above 5, nothing is loaded, so a recycled view keeps whatever image it
		// showed before.
		return convertView;
	}

}
