/*
 * Turns script text into display text, looking up string resources through the context that
 * ContextProvider holds.
 */
package led.model;

import android.content.Context;

import led.android.ContextProvider;

public class TextUtil {
	/** {@code @string/name} gives that string resource; other text is itself. */
	public static String resolve(String text) {
		if (text == null || !text.startsWith("@string/"))
			return text;
		Context context = ContextProvider.get();
		// substring(8) drops the eight characters of "@string/", so "@string/title" looks up the
		// resource named "title".
		int id = context.getResources().getIdentifier(text.substring(8), "string", context.getPackageName());
		return context.getString(id);
	}
}
