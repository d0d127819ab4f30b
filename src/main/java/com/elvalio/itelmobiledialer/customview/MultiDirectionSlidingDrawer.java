package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

// The framework drawer takes its handle and content from android:handle and android:content and
// slides bottom-to-top, the one direction the call screen uses.
public class MultiDirectionSlidingDrawer extends SlidingDrawer
{
	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
