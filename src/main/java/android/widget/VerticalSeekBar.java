// The app's own vertical SeekBar, kept in the package (android.widget) that its callers import.
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;
	private boolean mTracking;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// the bar is laid out and drawn lying on its side: width and height are swapped for SeekBar
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		updateThumb();
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		updateThumb();
	}

	// SeekBar places the thumb along its width: place it again along the height
	private void updateThumb() {
		if (getWidth() > 0 && getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			invalidate();
		}
	}

	// SeekBar's own touch handling works along x, so touches are handled here; changes made by a touch reach the
	// listener with fromUser = true
	@Override
	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
		mListener = l;
		if (l == null) {
			super.setOnSeekBarChangeListener(null);
			return;
		}
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				l.onProgressChanged(seekBar, progress, fromUser || mTracking);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				l.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				l.onStopTrackingTouch(seekBar);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			setPressed(true);
			mTracking = true;
			if (mListener != null) mListener.onStartTrackingTouch(this);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			if (mTracking) {
				trackTouch(event);
				stopTracking();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) stopTracking();
			break;
		}
		return true;
	}

	// bottom of the track = 0, top = max
	private void trackTouch(MotionEvent event) {
		int length = getHeight() - getPaddingLeft() - getPaddingRight();
		if (length <= 0) return;
		float scale = (getHeight() - event.getY() - getPaddingLeft()) / length;
		scale = Math.max(0f, Math.min(1f, scale));
		setProgress(Math.round(scale * getMax()));
	}

	private void stopTracking() {
		mTracking = false;
		setPressed(false);
		if (mListener != null) mListener.onStopTrackingTouch(this);
	}
}
