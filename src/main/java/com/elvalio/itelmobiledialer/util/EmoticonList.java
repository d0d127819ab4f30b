/*
 * Turns typed emoticon codes in message text into emoji by plain string replacement. It walks one
 * fixed list in order, and each entry swaps all of its occurrences before the next entry is tried.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public final class EmoticonList
{
	// Longer codes come before the shorter codes they contain (">:(" before ":(").
	public static final List emoticons = Arrays.asList(new Emoticon(":)", "\uD83D\uDE0A"), new Emoticon(":D", "\uD83D\uDE03"),
			new Emoticon(";)", "\uD83D\uDE09"), new Emoticon(":P", "\uD83D\uDE1B"), new Emoticon(">:(", "\uD83D\uDE20"),
			new Emoticon(":(", "\uD83D\uDE1E"), new Emoticon(":'(", "\uD83D\uDE22"), new Emoticon(":O", "\uD83D\uDE2E"),
			new Emoticon(":*", "\uD83D\uDE18"), new Emoticon("B)", "\uD83D\uDE0E"), new Emoticon(":|", "\uD83D\uDE10"),
			new Emoticon("<3", "\u2764"));

	// Message text with each emoticon code shown as its picture.
	public static CharSequence getSmiledText(Context context, String text)
	{
		// A null message gives an empty string, never null.
		if (text == null)
			return "";
		// Each pass rewrites the whole string, so "ok :) :)" loses both codes in the first pass
		// and later entries only see what is left.
		for (Object o : emoticons)
			text = text.replace(((Emoticon) o).text, ((Emoticon) o).emoji);
		return text;
	}

	/**
	 * Delegates unchanged to getSmiledText.
	 */
	public static CharSequence getEmoticonText(Context context, String text)
	{
		return getSmiledText(context, text);
	}
}
