/*
 * The view remembers the size its caller chose in baseTextSize, in pixels, and fits the text again
 * whenever the text, the view's size or the cap changes. resizeText starts at the smaller of
 * baseTextSize and maxTextSize and steps down one pixel at a time until the text's width and line
 * height fit the padded box. It applies the result through TextView's own setTextSize, so the
 * fitted size never overwrites baseTextSize. Because of that, a later, wider layout can grow the
 * text back up.
 */
package mmi.android.timetable.object;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text size until the text fits inside the view. It never
 * grows the text above the size it was given, nor above maxTextSize.
 */
public class AutoResizeTextView extends TextView
{
	private float maxTextSize;
	private float baseTextSize;

	public AutoResizeTextView(Context context)
	{
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// getTextSize reports pixels, so every size kept here is in pixels, whatever unit the XML
		// used.
		baseTextSize = getTextSize();
		// With no cap set, the cap equals the starting size and does not limit anything.
		maxTextSize = baseTextSize;
		setSingleLine(true);
	}

	public void setMaxTextSize(float maxTextSize)
	{
		this.maxTextSize = maxTextSize;
		resizeText();
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		super.setTextSize(unit, size);
		// The caller's unit is turned into pixels here, so setTextSize(COMPLEX_UNIT_SP, 14) stores
		// about 14 × scaledDensity.
		baseTextSize = getTextSize();
		resizeText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// If the size did not change, there is nothing to fit again.
		if (w != oldw || h != oldh)
			resizeText();
	}

	public void resizeText()
	{
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		CharSequence text = getText();
		// Before layout the width is 0, so this returns early; onSizeChanged runs the fit once the
		// view has real bounds.
		if (width <= 0 || height <= 0 || text == null || text.length() == 0)
			return;

		// Measuring happens on a copy, so the view's own paint keeps its size until the final call
		// below.
		TextPaint paint = new TextPaint(getPaint());
		float size = Math.min(baseTextSize, maxTextSize);
		// The loop stops at 1 px. From 40 it tries 40, 39, 38 and so on, taking the first size
		// where both checks pass. If none passes, it ends at 1.
		while (size > 1)
		{
			paint.setTextSize(size);
			if (paint.measureText(text, 0, text.length()) <= width && paint.getFontSpacing() <= height)
				break;
			size--;
		}
		// This calls TextView's version directly, so baseTextSize keeps the caller's size. Calling
		// the override would store the shrunk size as the new base and loop back into resizeText.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
