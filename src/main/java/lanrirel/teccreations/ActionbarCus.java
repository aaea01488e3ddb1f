/*
 * TypefaceSpan that applies a given Typeface to both the drawing paint and the measuring paint. It
 * fakes bold or italic when the old paint style had them and the new typeface lacks them.
 */
package lanrirel.teccreations;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class ActionbarCus extends TypefaceSpan {

	private final Typeface typeface;

	public ActionbarCus(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint drawState) {
		applyTypeface(drawState, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint, typeface);
	}

	private static void applyTypeface(Paint paint, Typeface tf) {
		int oldStyle;
		Typeface old = paint.getTypeface();
		if (old == null) {
			oldStyle = 0;
		} else {
			oldStyle = old.getStyle();
		}

		// Keeps the styles the old paint had that tf lacks, e.g. old BOLD_ITALIC (3) with tf
		// NORMAL (0) gives 3, so both bold and italic are faked.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(tf);
	}
}
