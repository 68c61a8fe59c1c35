/*
 * Gallery that hit-tests each single tap against eight fixed rectangles and sends the matching
 * index to a Handler set through setHandler. Touch handling can be switched off and on, and
 * children are drawn fully opaque.
 */
package com.selnenix.qubemath.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class QubeGallery extends Gallery {

	// Tap regions of the eight items; the index is sent to the handler as the message code
	public static final Rect[] items = {
		new Rect(16,0,125,109),
		new Rect(130,0,239,109),
		new Rect(244,0,353,109),
		new Rect(358,0,467,109),
		new Rect(16,137,125,246),
		new Rect(130,137,239,246),
		new Rect(244,137,353,246),
		new Rect(358,137,467,246),
	};
	
	boolean isEnabled = true;
	Handler handler;
	
	public QubeGallery(Context context) {
		super(context);
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Bounds are strict, so taps on an edge or in a gap such as x 125 to 130 match nothing. A
		// tap at (200, 50) fits items[1], since 130<200<239 and 0<50<109, so message 1 is sent.
		// setHandler must be called first.
		boolean handled=false;
		int len = items.length;
		for(int i =0;i<len;i++) {
			Rect r = items[i];
			if(e.getX() > r.left && e.getX() < r.right && e.getY()>r.top && e.getY()<r.bottom) {
				handler.sendEmptyMessage(i);
				handled=true;
				break;
			}
		}
		return handled;
	}
		
	public QubeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QubeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEnabled() {
		isEnabled = true;
	}
	public void setDisabled() {
		isEnabled = false;
	}
	
	public boolean onTouchEvent (MotionEvent event){
		// When disabled, super.onTouchEvent is skipped, so the gallery neither scrolls nor reaches
		// onSingleTapUp.
		if(isEnabled)
			return super.onTouchEvent(event);
		else
			return false;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	// Keeps every child fully opaque instead of the gallery's default fading
	protected boolean getChildStaticTransformation(View child, Transformation t) {
	    t.clear();
	    t.setAlpha(1);
	    return true;
	  }
}
