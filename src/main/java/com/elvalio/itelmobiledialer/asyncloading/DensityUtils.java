/*
 * dp times the screen density, rounded: 64 dp at density 1.5 gives 96 px.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

public final class DensityUtils
{
	public static int dpToPx(float dp, Context context)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
