/*
 * An ImageView that sizes itself to keep its drawable's intrinsic aspect ratio along the
 * dimensions chosen in its styled attributes, which are read once in the constructor. onMeasure
 * starts from the incoming spec sizes minus padding. It may cap them to a fraction of an ancestor
 * whose id matches anchorId, then hands exact specs to ImageView.onMeasure. With no drawable, no
 * fixed dimension, or a non-positive intrinsic size on the side it needs, the original specs are
 * passed through unchanged.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
	private final boolean fixWidth;
	private final boolean fixHeight;
	/**
	 * Both ratios default to 1.0; the anchor lookup in onMeasure runs only when anchorId is set
	 * and at least one ratio differs from 1.0.
	 */
	private final double widthRatio;
	private final double heightRatio;
	/**
	 * Resource id of an ancestor view to size against, or View.NO_ID when the attribute is absent.
	 */
	private final int anchorId;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		// fixDimension is a bit mask: bit 1 fixes width, bit 2 fixes height, and 3 sets both.
		fixWidth = (a.getInt(R.styleable.AspectRatioImageView_fixDimension,
				0) & 1) == 1;
		fixHeight = (a.getInt(R.styleable.AspectRatioImageView_fixDimension,
				0) & 2) == 2;
		anchorId = a.getResourceId(R.styleable.AspectRatioImageView_anchorId,
				View.NO_ID);
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio,
				1.0f);
		heightRatio = a.getFloat(
				R.styleable.AspectRatioImageView_heightRatio, 1.0f);
		// The TypedArray goes back to a shared pool here, so every attribute must be read before
		// this call.
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();
		// The spec size is used whatever its mode; for example a 500 px spec with 10 px padding on
		// each side gives maxWidth 480.
		double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - hPadding;
		double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - vPadding;

		// limit the available size to a fraction of the anchor ancestor's size
		if (anchorId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
			// Walks up from the parent through View ancestors only; a parent that is not a View
			// ends the search without a match.
			View v = getParent() instanceof View ? (View)getParent() : null;
			while (v != null) {
				if (v.getId() == anchorId) {
					ViewGroup.LayoutParams params = v.getLayoutParams();
					if (params != null) {
						double anchorMaxWidth = 0;
						// A positive layout width is preferred; MATCH_PARENT and WRAP_CONTENT are
						// negative, so the anchor's measured width is used, which may be 0 if it
						// was never measured.
						if (params.width > 0) {
							anchorMaxWidth = params.width;
						}
						else {
							anchorMaxWidth = v.getMeasuredWidth();
						}
						// Example: anchor 1000 px wide, widthRatio 0.5 and 20 px of horizontal
						// padding give a limit of 480.
						anchorMaxWidth *= widthRatio;
						anchorMaxWidth -= hPadding;

						double anchorMaxHeight = 0;
						if (params.height > 0) {
							anchorMaxHeight = params.height;
						}
						else {
							anchorMaxHeight = v.getMeasuredHeight();
						}
						anchorMaxHeight *= heightRatio;
						anchorMaxHeight -= vPadding;

						// Only a positive limit smaller than the current bound narrows it; a zero
						// or negative limit, as from an unmeasured anchor, leaves the spec size in
						// force.
						if (anchorMaxHeight > 0 && maxHeight > anchorMaxHeight) {
							maxHeight = anchorMaxHeight;
						}
						if (anchorMaxWidth > 0 && maxWidth > anchorMaxWidth) {
							maxWidth = anchorMaxWidth;
						}
					}
					// The search stops at the first matching ancestor, even when its layout params
					// are null.
					break;
				}
				v = v.getParent() instanceof View ? (View)v.getParent() : null;
			}
		}

		Drawable d = getDrawable();
		if (d != null) {
			if (fixWidth && fixHeight) {
				double iw = d.getIntrinsicWidth();
				double ih = d.getIntrinsicHeight();
				if (iw > 0 && ih > 0) {
					// The smaller scale fits both bounds. For max 480x300 and intrinsic 200x100
					// the scales are 2.4 and 3.0, so 2.4 gives 480x240 before padding; adding 0.5
					// before the int cast rounds to nearest.
					double ratio = Math.abs(maxWidth / iw);
					double ratio2 = Math.abs(maxHeight / ih);
					if (ratio > ratio2) {
						ratio = ratio2;
					}
					// Both specs are EXACTLY, so ImageView takes these sizes whatever modes the
					// parent asked for.
					super.onMeasure(
							MeasureSpec.makeMeasureSpec(
									(int)(iw * ratio + 0.5) + hPadding,
									MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(
									(int)(ih * ratio + 0.5) + vPadding,
									MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else if (fixWidth) {
				// Width keeps the incoming spec and height follows from maxWidth: with maxWidth
				// 480 and intrinsic 200x100 the height is 240 plus vertical padding.
				double iw = d.getIntrinsicWidth();
				if (iw > 0) {
					double ih = d.getIntrinsicHeight();
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
							(int) (maxWidth * ih / iw + 0.5) + vPadding, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else if (fixHeight) {
				// Mirror of the fixed-width case: height keeps its spec and width is derived from
				// maxHeight.
				double ih = d.getIntrinsicHeight();
				if (ih > 0) {
					double iw = d.getIntrinsicWidth();
					super.onMeasure(MeasureSpec.makeMeasureSpec(
							(int) (maxHeight * iw / ih + 0.5) + hPadding, MeasureSpec.EXACTLY),
							heightMeasureSpec);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
