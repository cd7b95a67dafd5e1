/*
 * Stand-in for Google's AdWords conversion tracking, an ad and analytics SDK that is not rebuilt here: the called members only. It
 * sends nothing anywhere.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
	}
}
