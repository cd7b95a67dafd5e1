/*
 * Maps the device's current locale to a short code. Simplified and traditional Chinese and
 * Brazilian and European Portuguese get a language-country pair, any English locale gives "en",
 * and every other case returns the lowercased country code.
 */
package com.common.language;

import android.content.Context;

import com.common.log.StarGameLog;

import java.util.Locale;

public class JaldaNixLanguageEnv {

	public static String getLanguageEnv(Context context){
	    Locale locale = context.getResources().getConfiguration().locale;
	    String localCountry = locale.getCountry().toLowerCase();
	    String localLanguage = locale.getLanguage().toLowerCase();
	    StarGameLog.e("country:" + localCountry);
	    StarGameLog.e("language:" + localLanguage);
	    if ("zh".equals(localLanguage)) {
	      if ("cn".equals(localCountry)){
	    	  return "zh-cn";
	      }else if ("tw".equals(localCountry)){
	    	  return "zh-tw";
	      }
	    }
	    
	    if ("pt".equals(localLanguage)){
		  if ("br".equals(localCountry)){
			  return "pt-br";
		  }else if ("pt".equals(localCountry)){
			  return "pt-pt";
		  }
	    }
	    
	    if ("en".equals(localLanguage)){
			  return "en";
		  }
	    
	    // Example: ja_JP returns "jp", fr_FR returns "fr", and zh_HK returns "hk", because Chinese
	    // regions other than CN and TW fall through to this line.
	    return localCountry;
	}
}
