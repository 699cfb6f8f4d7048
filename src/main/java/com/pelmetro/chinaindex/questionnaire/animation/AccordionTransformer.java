package com.pelmetro.chinaindex.questionnaire.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * A PageTransformer that causes to scale out adjacent pages by squeezing them
 * into a corner.
 * 
 */
public class AccordionTransformer implements ViewPager.PageTransformer {

	/**
	 * Position is the page offset from the centre: 0 is the current page, -1 one page to the left,
	 * 1 one page to the right.
	 */
	@Override
    public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() * 0.5f);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() * 0.5f);
			// Pages outside [-1, 1] get full width back, so a page scrolled back into view does
			// not keep a squeezed width.
			ViewHelper.setScaleX(view, 1);
		} else if (position <= 0) { // (-1,0]
			ViewHelper.setPivotX(view, view.getMeasuredWidth());
			ViewHelper.setPivotY(view, 0f);
			// Pivot on the right edge, so the page collapses toward its right side; position -0.25
			// gives scaleX 0.75.
			ViewHelper.setScaleX(view, position + 1.0f);
		} else if (position <= 1) { // (0,1]
			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, 0f);
			// Pivot on the left edge; position 0.4 gives scaleX 0.6.
			ViewHelper.setScaleX(view, 1 - position);
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			ViewHelper.setPivotX(view, view.getMeasuredWidth() *0.5f);
			ViewHelper.setPivotY(view, view.getMeasuredHeight() *0.5f);
			ViewHelper.setScaleX(view, 1);
		}
	}
}
