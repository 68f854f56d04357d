/*
 * Input filter that accepts an inserted chunk only if every character in it is a letter, digit, _
 * . - + or @; otherwise it returns "", which discards the whole chunk.
 */
package com.fc2.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * メールアドレスに使用できる記号・文字以外の入力を除外するフィルタ
 */
public class MailAddressFilter implements InputFilter
{
	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend)
	{
		// The whole source is tested, not only start to end.
		return (source.toString().matches("^[a-zA-Z0-9_\\.\\-\\+@]+$") == false)
				? ""
				: source;
	}

}
