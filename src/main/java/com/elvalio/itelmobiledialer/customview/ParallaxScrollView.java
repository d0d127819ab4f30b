package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

// The parallax view moves at half the scroll speed, so it seems to lie behind the content.
public class ParallaxScrollView extends ScrollView
{
	private View parallaxView;

	public ParallaxScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setParallaxView(View view)
	{
		parallaxView = view;
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxView != null)
			parallaxView.setTranslationY(t / 2f);
	}
}
