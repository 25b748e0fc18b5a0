/*
 * Extends SwipeRefreshLayout so that a pull starts only on a clearly vertical drag and horizontal
 * swipes stay with the children. Each down event records a start point, and each move is measured
 * against it before the parent's intercept logic runs.
 */
package com.garvatix.zuzuxia365.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout 
{
	private int touchSlop;   
    private float startX;   
    private float startY;
	
	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The system's minimum drag distance, scaled for the device density.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) 
    {   
        switch (ev.getAction()) 
    	{   
	    	case MotionEvent.ACTION_DOWN: 
	    	{   
		         startX = ev.getX(); 
		         startY = ev.getY();
		         break;
	    	}
	    			         
	        case MotionEvent.ACTION_MOVE:
	        {   
		         float endX = ev.getX();   
		         float endY = ev.getY();   
		         float distanceX = Math.abs(endX - startX);   
		         float distanceY = Math.abs(endY - startY);   
		         // The threshold is slop plus 60 px. With a slop of 8, a move of dx 20 and dy 50
		         // stays with the children because 50 < 68, while dx 20 and dy 90 reaches the
		         // refresh layout.
		         if (distanceX > touchSlop+60 || distanceY < touchSlop+60)
		         {
		        	 return false;   
		         }
		         
		         break;
	        }
        }
        
        return super.onInterceptTouchEvent(ev);
    }
}
