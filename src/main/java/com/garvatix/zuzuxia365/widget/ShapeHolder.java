/*
 * Wraps a ShapeDrawable together with a position that callers move through setX and setY. Width,
 * height and resize all go through the drawable's underlying Shape, so that Shape must be set.
 */
package com.garvatix.zuzuxia365.widget;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * Holds a shape drawable together with its paint and x/y position.
 */
public class ShapeHolder {
    /**
     * Position starts at the origin until setX or setY is called.
     */
    private float x = 0, y = 0;
    
    private ShapeDrawable shape;
    private Paint paint;
    
    private float scale = 1;

    public ShapeHolder(ShapeDrawable s) 
    {
        shape = s;
    }
    
    public void setPaint(Paint value) 
    {
        paint = value;
    }

    public void setX(float value) 
    {
        x = value;
    }
    
    public float getX() 
    {
        return x;
    }
    
    public void setY(float value) 
    {
        y = value;
    }
    
    public float getY() 
    {
        return y;
    }
    
    public ShapeDrawable getShape() 
    {
        return shape;
    }

    public float getWidth()
    {
        return shape.getShape().getWidth();
    }
    
    public float getHeight()
    {
        return shape.getShape().getHeight();
    }

    public void resize(float width, float height)
    {
    	shape.getShape().resize(width, height);
    }
}
