/*
 * Subclasses supply the layout direction. The caller drives the animation with setProgress, which
 * redraws. draw recomputes the end points of all three lines from progress with lerp on every
 * frame. Size, color and stroke come from resources at construction.
 */
package com.belnonex.gameguide.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.belnonex.dtcqgl.R;

/**
 * Three bars that turn into an arrow: progress 0 shows the bars, 1 the arrow pointing back.
 * The picture turns half a circle on the way, the other way round when mirrored.
 */
public abstract class DrawerArrowDrawable extends Drawable {
	private final Paint paint = new Paint();
	private final int size;
	private final float barSize;
	private final float topBottomArrowSize;
	private final float middleArrowSize;
	private final float gap;
	/**
	 * Expected between 0 and 1; lerp doesn't clamp, so other values extrapolate past the bars or
	 * the arrow.
	 */
	private float progress;
	private boolean verticalMirror = false;

	public DrawerArrowDrawable(Context context) {
		Resources resources = context.getResources();
		size = resources.getDimensionPixelSize(R.dimen.ldrawer_drawableSize);
		barSize = resources.getDimension(R.dimen.ldrawer_barSize);
		topBottomArrowSize = resources.getDimension(R.dimen.ldrawer_topBottomBarArrowSize);
		middleArrowSize = resources.getDimension(R.dimen.ldrawer_middleBarArrowSize);
		gap = resources.getDimension(R.dimen.ldrawer_gapBetweenBars);
		paint.setAntiAlias(true);
		paint.setColor(resources.getColor(R.color.drawerimage_color));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeWidth(resources.getDimension(R.dimen.ldrawer_thickness));
	}

	public abstract boolean isLayoutRtl();

	public void setProgress(float progress) {
		this.progress = progress;
		invalidateSelf();
	}

	public void setVerticalMirror(boolean verticalMirror) {
		// Read on the next draw; this setter doesn't invalidate.
		this.verticalMirror = verticalMirror;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		float half = barSize / 2;
		// The arrow is drawn pointing right; half a turn makes it point back.
		float tipX = cx + middleArrowSize / 2;
		// Using wing for both the x and y offsets puts the arrow-head lines at 45 degrees.
		float wing = topBottomArrowSize * 0.7071f;
		canvas.save();
		// In right-to-left layouts the whole drawing is mirrored about the centre.
		if (isLayoutRtl()) {
			canvas.scale(-1, 1, cx, cy);
		}
		// At progress 0.5 the drawing has turned 90 degrees and at 1 half a turn, so the arrow
		// drawn pointing right ends up pointing left.
		canvas.rotate(progress * (verticalMirror ? -180 : 180), cx, cy);
		// Middle line: from the bar's ends, the centre plus or minus half of barSize, to the arrow
		// shaft ending at tipX.
		canvas.drawLine(lerp(cx - half, cx - middleArrowSize / 2), cy, lerp(cx + half, tipX), cy, paint);
		// side -1, then 1, draws the top line and then the bottom one; each goes from a bar one
		// gap from the centre to a head line that meets the tip.
		for (int side = -1; side <= 1; side += 2) {
			canvas.drawLine(lerp(cx - half, tipX - wing), lerp(cy + side * gap, cy + side * wing),
					lerp(cx + half, tipX), lerp(cy + side * gap, cy), paint);
		}
		canvas.restore();
	}

	private float lerp(float from, float to) {
		// Example: from 10 to 30 at progress 0.25 gives 15.
		return from + (to - from) * progress;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
