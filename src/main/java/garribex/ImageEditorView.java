/*
 * Touches build strokes: ACTION_DOWN starts one and adds it to strokes at once, MOVE extends it,
 * and any other action ends it. onDraw and getDataFormatPNG paint the bitmap first and then all
 * strokes in order, on a separate layer. Undo and redo move strokes between the strokes list and
 * the undone stack. The pen or eraser setting applies to strokes started after it is set.
 */
package garribex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A finger-drawing canvas over a bitmap. Each stroke is kept with its paint, so strokes can be
 * undone, redone and cleared; getDataFormatPNG() gives the bitmap with the strokes as PNG bytes.
 */
public class ImageEditorView extends View {

	/**
	 * The paint is built when the stroke starts, so later pen or eraser changes do not restyle
	 * strokes already drawn.
	 */
	private static class Stroke {
		final Path path;
		final Paint paint;

		Stroke(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	private final ArrayList<Stroke> strokes = new ArrayList<>();
	/**
	 * Used as a stack: undo pushes onto it, redo pops from its end, and any new stroke empties it.
	 */
	private final ArrayList<Stroke> undone = new ArrayList<>();
	private Bitmap bitmap;
	private Stroke current;
	private int penColor = Color.RED;
	private float penSize = 8f;
	/**
	 * A value above zero means eraser mode; setPen puts it back to 0, and so does setEraser(0).
	 */
	private float eraserSize = 0f;

	public ImageEditorView(Context context) {
		super(context);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setPen(int color, float size) {
		penColor = color;
		penSize = size;
		eraserSize = 0f;
	}

	public void setEraser(float size) {
		eraserSize = size;
	}

	private Paint newPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// CLEAR wipes the pixels under the stroke, and because strokes are drawn on their own
		// layer, only earlier strokes are erased while the bitmap below stays visible.
		if (eraserSize > 0) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			paint.setStrokeWidth(eraserSize);
		} else {
			paint.setColor(penColor);
			paint.setStrokeWidth(penSize);
		}
		return paint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				current = new Stroke(new Path(), newPaint());
				current.path.moveTo(x, y);
				// The stroke is listed before any MOVE arrives, so onDraw shows it while the
				// finger is still down.
				strokes.add(current);
				undone.clear();
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					current.path.lineTo(x, y);
				}
				break;
			// UP, CANCEL and any other action end the stroke, so stray MOVE events are ignored
			// until the next DOWN.
			default:
				current = null;
				break;
		}
		invalidate();
		return true;
	}

	private void drawStrokes(Canvas canvas) {
		// Strokes go on an offscreen layer so eraser strokes clear only that layer; restoreToCount
		// then draws it over the bitmap.
		int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
		for (Stroke stroke : strokes) {
			canvas.drawPath(stroke.path, stroke.paint);
		}
		canvas.restoreToCount(layer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		drawStrokes(canvas);
	}

	public byte[] getDataFormatPNG() {
		// With no bitmap the view size is used, with a floor of 1 because createBitmap rejects
		// zero; a view not yet laid out (0×0) gives a 1×1 PNG.
		int width = bitmap != null ? bitmap.getWidth() : Math.max(getWidth(), 1);
		int height = bitmap != null ? bitmap.getHeight() : Math.max(getHeight(), 1);
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		drawStrokes(canvas);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		// The quality value of 100 has no effect on PNG. The temporary bitmap is recycled once its
		// bytes are in the stream.
		out.recycle();
		return bytes.toByteArray();
	}

	public void bitmapRecyle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	public void draw_undo() {
		if (!strokes.isEmpty()) {
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void draw_redo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	public void draw_clear() {
		strokes.clear();
		undone.clear();
		invalidate();
	}
}
