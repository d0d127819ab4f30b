/*
 * Immutable pair of a typed emoticon code and the emoji that replaces it.
 */
package com.elvalio.itelmobiledialer.util;

public final class Emoticon
{
	public final String text;
	public final String emoji;

	Emoticon(String text, String emoji)
	{
		this.text = text;
		this.emoji = emoji;
	}
}
