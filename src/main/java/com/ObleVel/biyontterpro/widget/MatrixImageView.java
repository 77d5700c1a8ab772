/*
 * Holds one Matrix for the picture and rebuilds it on every move from a snapshot taken at the
 * start of each gesture stage. A finger going down or up takes a new snapshot and a new start
 * point, so gestures continue smoothly. One finger translates by the offset from the start point.
 * Two fingers scale, and optionally rotate, about the starting midpoint. onSizeChanged fits the
 * drawable into the view, and the 90-degree turns rotate about the view centre.
 */
package com.ObleVel.biyontterpro.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture is dragged with one finger and zoomed with two (pinch), turned with
 * the two fingers too while angle rotation is on, and by 90 degrees with turnRight/turnLeft. The
 * picture fits the view at first; getImageMatrix gives what is shown.
 */
public class MatrixImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	/**
	 * Each ACTION_MOVE restarts from this copy, so changes are applied once relative to the
	 * gesture start rather than accumulating.
	 */
	private final Matrix saved = new Matrix();
	private boolean angleRotate = false;
	private float startX, startY, startDistance, startAngle;
	/**
	 * Number of fingers the gesture uses, capped at 2; 0 after the gesture ends.
	 */
	private int pointers = 0;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setAngleRotate(boolean angleRotate) {
		this.angleRotate = angleRotate;
	}

	public boolean isAngleRotate() {
		return angleRotate;
	}

	public void turnRight() {
		turn(90f);
	}

	public void turnLeft() {
		turn(-90f);
	}

	private void turn(float degrees) {
		// Rotates about the view centre on top of the current zoom and position.
		matrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getDrawable() != null) {
			// Scales the drawable's intrinsic size to fit inside the view, keeping its aspect
			// ratio, and centres it; nothing happens without a drawable.
			matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// a finger more or less starts the gesture again from the picture as it is
			int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			int first = up == 0 ? 1 : 0;
			int second = up == 0 || up == 1 ? 2 : 1;
			pointers = Math.min(event.getPointerCount() - (up < 0 ? 0 : 1), 2);
			saved.set(matrix);
			startX = event.getX(first);
			startY = event.getY(first);
			// With two fingers, the midpoint becomes the pivot, and the starting distance and
			// angle are the base values for later scaling and rotation.
			if (pointers == 2) {
				startX = (event.getX(first) + event.getX(second)) / 2;
				startY = (event.getY(first) + event.getY(second)) / 2;
				startDistance = distance(event, first, second);
				startAngle = angle(event, first, second);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set(saved);
			// A starting distance above 10 px keeps the scale ratio from dividing by a near-zero
			// distance.
			if (pointers == 2 && event.getPointerCount() >= 2 && startDistance > 10f) {
				float scale = distance(event, 0, 1) / startDistance;
				matrix.postScale(scale, scale, startX, startY);
				// Rotates by how far the line between the fingers has turned since the start;
				// atan2 gives values in -180..180 degrees.
				if (angleRotate) matrix.postRotate(angle(event, 0, 1) - startAngle, startX, startY);
			} else if (pointers == 1) {
				// Moves the picture by the finger's offset from where this stage began.
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
			}
			setImageMatrix(matrix);
			break;
		default:
			// Up, cancel and other actions end the gesture; later moves only reapply the snapshot.
			pointers = 0;
			break;
		}
		// Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
		return true;
	}

	private static float distance(MotionEvent e, int a, int b) {
		return (float) Math.hypot(e.getX(a) - e.getX(b), e.getY(a) - e.getY(b));
	}

	private static float angle(MotionEvent e, int a, int b) {
		return (float) Math.toDegrees(Math.atan2(e.getY(b) - e.getY(a), e.getX(b) - e.getX(a)));
	}
}
