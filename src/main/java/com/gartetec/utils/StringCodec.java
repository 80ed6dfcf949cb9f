/*
 * Converts strings to and from URL-safe Base64 over UTF-8 bytes, and XORs a string with a
 * repeating key. Errors are logged through AdLog instead of thrown.
 */
package com.gartetec.utils;

import android.util.Base64;

import com.gartetec.ads.core.AdLog;

import java.io.UnsupportedEncodingException;

public final class StringCodec{

    public static String encodeBase64(String string){
	byte[] bytes = null;
	try{
	    bytes = string.getBytes(ENCODING);
	}
	catch(UnsupportedEncodingException e){
	    AdLog.e("Exception occurred during parameter Encode");
	}

	return Base64.encodeToString(bytes, Base64.URL_SAFE);
    }


    public static String decodeBase64(String string){
	String result = null;
	try{
	    // Malformed Base64 or a failed decode is caught below, so the method then returns null.
	    byte[] bytes = Base64.decode(string, Base64.URL_SAFE);
	    result = new String(bytes, ENCODING);
	}
	catch(Exception e){
	    AdLog.e("Exception occurred during parameter Decode");
	}

	return result;
    }


    private static final String ENCODING = "UTF-8";

    public static String xorCipher(String string, String keyString){
	String result = "";

	// A null input or a null key returns the empty string.
	if(string != null && keyString != null){
	    try{
		char[] key = keyString.toCharArray();
		char[] chInput = string.toCharArray();
		int inputLength = chInput.length;
		int keyLength = key.length;
		char[] chResult = new char[inputLength];

		for(int idx = 0; idx < inputLength; idx++){
		    // The key wraps around: with a 3-char key, index 4 uses key[1]. An empty key makes idx
		    // % 0 throw, and the catch then leaves the empty result.
		    chResult[idx] = (char)(chInput[idx] ^ key[idx % keyLength]);
		}

		result = new String(chResult);
	    }
	    catch(Exception e){
		AdLog.f("Encrypt Error occurred");
	    }
	}
	return result;
    }
}
