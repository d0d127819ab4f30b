package com.elvalio.itelmobiledialer.customview;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

// The phone book's side index: one equal-height slot per initial.
public class CustomLinearLayout extends LinearLayout
{
	public CustomLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	// {initial, first position} for each change of initial, in cursor order; the cursor stays open.
	public static ArrayList buildIndex(Cursor cursor, String column)
	{
		ArrayList index = new ArrayList();
		String last = null;
		for (int i = 0; cursor.moveToPosition(i); i++) {
			String name = cursor.getString(cursor.getColumnIndex(column));
			String initial = name == null || name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase();
			if (!initial.equals(last))
				index.add(new Object[] { last = initial, i });
		}
		return index;
	}

	public void setIndex(ArrayList index)
	{
		removeAllViews();
		for (Object entry : index) {
			TextView label = new TextView(getContext());
			label.setText((String) ((Object[]) entry)[0]);
			label.setGravity(Gravity.CENTER);
			label.setIncludeFontPadding(false);
			addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	// Each letter fits its slot: the height shared among the entries, at most the width.
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		float size = 0.8f * Math.min(MeasureSpec.getSize(heightSpec) / (float) getChildCount(), MeasureSpec.getSize(widthSpec));
		for (int i = 0; i < getChildCount(); i++)
			((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		super.onMeasure(widthSpec, heightSpec);
	}
}
