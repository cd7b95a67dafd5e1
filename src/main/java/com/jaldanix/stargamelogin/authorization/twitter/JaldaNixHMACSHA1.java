/*
 * Builds OAuth 1.0 style HMAC-SHA1 signatures. createTwitterSignature sorts the parameter map by
 * key and percent-encodes each pair into one string. It joins that string with the encoded method
 * and URL to form a base string, and hands it with the key to computeHmac, which returns the
 * digest as Base64.
 */
package com.jaldanix.stargamelogin.authorization.twitter;

import android.util.Log;

import com.jaldanix.android.iap.googleinapp.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JaldaNixHMACSHA1
{
  private static final String TAG = "StarGameHMACSHA1";
  
  /**
   * Both the key and the base string are turned into bytes with the platform default charset. The
   * Base64 text of the 20-byte SHA-1 digest is returned, and every checked exception goes to the
   * caller.
   */
  public static String computeHmac(String baseString, String oauthConsumerSecret)
    throws NoSuchAlgorithmException, InvalidKeyException, IllegalStateException, UnsupportedEncodingException
  {

    Mac mac = Mac.getInstance("HmacSHA1");
    SecretKeySpec secret = new SecretKeySpec(oauthConsumerSecret.getBytes(), mac.getAlgorithm());  
    mac.init(secret);  
    
    byte[] digest = mac.doFinal(baseString.getBytes());
    String encryptedString = Base64.encode(digest);
    
    return encryptedString;
  }
  
  /**
   * Returns an empty string when signParams is null, and also when any of the caught exceptions
   * occurs; in that case only a stack trace is printed.
   */
  public static String createTwitterSignature(String httpMethod, String requestUrl, HashMap<String, String> signParams, String signKey)
  {
    String signResult = "";
    
    if(signParams == null)
    {
      signResult = "";
    }
    else
    {

      StringBuilder baseParams = new StringBuilder();
      
      Set<String> keySet = signParams.keySet();
      
      List<String> keyList = new ArrayList<String>(); 
      
      keyList.addAll(keySet);

      // The signature base string needs keys in lexicographic order. For example, {oauth_nonce,
      // oauth_consumer_key} becomes "oauth_consumer_key=..&oauth_nonce=..".
      Collections.sort(keyList); 

      int i = 0;
      
      try
      {
             
        for(; i < keyList.size(); i++)
        {
           String curKey = keyList.get(i);
           String curValue = signParams.get(curKey);
           
           baseParams.append(URLEncoder.encode(curKey, "UTF-8") + "=" + URLEncoder.encode(curValue, "UTF-8") );
          
           // The separator goes only between pairs, so there is no trailing "&". Three keys give
           // exactly two.
           if( i != keyList.size()-1 )    baseParams.append("&");

        }

        String baseParamsString = baseParams.toString();
        
        // The whole parameter string is encoded a second time, so its "=" and "&" become %3D and
        // %26. The three parts are joined with literal "&".
        String signBaseString = URLEncoder.encode(httpMethod, "UTF-8") + "&" + URLEncoder.encode(requestUrl, "UTF-8") + "&" + URLEncoder.encode(baseParamsString, "UTF-8");

        Log.i(TAG, "signature baseparams = " + baseParams.toString());

        signResult = computeHmac(signBaseString, signKey);
        
        Log.i(TAG, "signature result = " + signResult);
      }
      catch (UnsupportedEncodingException e)
      {

        e.printStackTrace();
        
      }
      catch (InvalidKeyException e)
      {
        e.printStackTrace();
      }
      catch (NoSuchAlgorithmException e)
      {
        e.printStackTrace();
      }
      catch (IllegalStateException e)
      {
        e.printStackTrace();
      }
    }
    
    return signResult;
  }
}
