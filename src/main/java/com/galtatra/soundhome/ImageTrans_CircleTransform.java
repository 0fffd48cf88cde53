/*
 * Picasso transformation that turns a bitmap into a circle with a thin outline. It draws the
 * source through a clamped shader into a new bitmap of the same size, filling the largest circle
 * that fits. It then strokes that same circle in a fixed opaque colour and recycles the source, as
 * Picasso expects when a transformation returns a different bitmap.
 */
package com.galtatra.soundhome;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class ImageTrans_CircleTransform implements Transformation {



	 @Override public Bitmap transform(Bitmap source) 
	 
	 {
		 	// A null or already recycled source returns null, so nothing is drawn from pixels that
		 	// cannot be used.
		 	if (source == null || source.isRecycled()) {
		        return null;
		    }
		 
				 float radius = 0;
				 int margin = 0;
				 
			 	// margin is zero, so the output is exactly the size of the source.
			 	final int width  = source.getWidth()  + margin;
		        final int height = source.getHeight() + margin;

		        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		        BitmapShader shader;
		        shader = new BitmapShader(source,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		        Paint paint = new Paint();
		        paint.setAntiAlias(true);
		        paint.setShader(shader);

		        Canvas canvas = new Canvas(output);
		        
		        // The radius is half the shorter side so the circle fits. For example, a 200x120
		        // bitmap gets radius 60, centred at (100, 60).
		        if (width > height) {
		        	radius = height/2.0F; 
		        } else {
		        	radius = width/2.0F;       	
		        }
		        
		        canvas.drawCircle((width/2), (height/2), radius, paint);
		        
		        // Clearing the shader and switching to STROKE makes the second circle an outline
		        // only. A stroke width of 0 draws a one-pixel hairline whatever the scale.
		        paint.setShader(null);
		        paint.setStyle(Paint.Style.STROKE);
		        paint.setColor(0xFF28626C);
		        paint.setStrokeWidth(0);
		         canvas.drawCircle((width/2), (height/2), radius - 0 , paint);

		        // output is always a freshly created bitmap here, so the source is always
		        // recycled.
		        if (output != source) {
		            source.recycle();
		        }
		        return output;
	 }
	 
	 /**
	  * Picasso includes this key in its cache key, so circular results are cached separately from
	  * plain images.
	  */
	 @Override public String key() { return "circle"; }
	
}
