/*
 * Posts JSON to a server and returns the response body as text. The constructor builds an AES key
 * spec and a shared Cipher, then installs a socket factory built from the platform's default trust
 * managers as the process-wide default for HTTPS. GetSyncData posts through PostJsonData, which
 * opens the connection via SendPOSTRequest and reads either the normal or the error stream.
 * GetEncryptedURL can replace a URL's query string with an encrypted val parameter, only while
 * mEnableEncription is true.
 */
package com.rendatec.imobs.core.imsyncclient.ws;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class WebServiceHandler 
{
	private Context mContext;
	private String mUrl;
	private SecretKeySpec mSecretKeySpec;
	// placeholder key
	private static byte[] imobikey = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	/**
	 * Static, so every handler shares one Cipher, replaced each time a handler is built; encrypt
	 * and decrypt call init before each use.
	 */
	private static Cipher cipher;
	/**
	 * Defaults to false, so GetEncryptedURL returns URLs unchanged unless it is set.
	 */
	private boolean mEnableEncription;
	private TrustManager[] mTrustManagers;

	public WebServiceHandler(Context context)
	{
		mContext = context;	
		mSecretKeySpec = new SecretKeySpec(imobikey, "AES");
		
		try 
		{
			// The bare name "AES" leaves mode and padding to the provider's defaults.
			cipher = Cipher.getInstance("AES");
		} 
		catch (NoSuchAlgorithmException | NoSuchPaddingException e) 
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Runs on each construction and replaces the default socket factory for every
		// HttpsURLConnection in the process.
		TrustCertificate();
	}
	
	/**
	 * Finds the first '?' with the query characters after it, encrypts that text without the '?',
	 * and swaps the whole match for "?val=" plus the Base64 result, so "h/p?a=1&b=2" becomes
	 * "h/p?val=" followed by the encrypted text. Newlines are stripped because encodeToString with
	 * only NO_PADDING wraps long output. On failure the URL is returned as given.
	 */
	private String GetEncryptedURL(String url)
	{	
		if(mEnableEncription)
		{
			String urlRegexPattern = "\\?[\\w*=\\d][(&amp;||&)\\w*=\\d,#\\.-]*";
			Pattern pattern = Pattern.compile(urlRegexPattern);
			Matcher matcher = pattern.matcher(url);
			 
			if(matcher.find()) 
			{   	
				try 
				{
					String querystring = matcher.group(0).replace("?", "");
			   		String encryptedstring = encrypt(querystring, mSecretKeySpec);			   	
			   		url = url.replace(matcher.group(0), "?val=" + encryptedstring);
			   		url = url.replace("\n", "");
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return url;
	}
		
	/**
	 * A status of 400 or above reads getErrorStream, so an error body is returned as text just
	 * like a success. Lines are joined without their breaks, and any failure returns "". Reader
	 * and connection are closed in finally.
	 */
	private String PostJsonData(String url,JSONObject jsonObject)
	{
		BufferedReader bufferedreader = null;
		String result = "";
		HttpURLConnection httpURLConnection = null;
		try
		{
			  httpURLConnection = SendPOSTRequest(url,jsonObject);
		      
			  // getResponseCode sends the request and waits for the reply; if SendPOSTRequest
			  // returned null this throws and "" is returned.
			  int code = httpURLConnection.getResponseCode();        
		        
		      if (code >= 400) 
		      {
		         bufferedreader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream()));
		      }
		      else 
		      {
		    	 bufferedreader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
		      }       
		      
		      StringBuffer buffer = new StringBuffer();
		      
		      String result1;
		        
		      while((result1=bufferedreader.readLine()) != null)
		      {
		    	  buffer.append(result1); 
		      }
		      
		      result = buffer.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (bufferedreader != null)
				{
					bufferedreader.close();
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			if (httpURLConnection != null)
			{
				httpURLConnection.disconnect();
			}
		}
        return result;
	}
	
	/**
	 * setDoOutput turns the request into a POST, and the JSON is written as UTF-8. Returns null if
	 * the connection can't be opened, or the connection even if writing the body failed.
	 */
	private HttpURLConnection SendPOSTRequest(String url,JSONObject jsonObj)
	{
		HttpURLConnection urlConnection = null;	 
		try 
		{
			URL urlobj = new URL(url);
			urlConnection = (HttpURLConnection) urlobj.openConnection();            
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");	    
			wr.write(jsonObj.toString());
			wr.flush();	    
			wr.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	    
        return urlConnection;
	}
	
	/**
	 * Initializing with a null KeyStore selects the platform's default trust store; failures are
	 * swallowed, leaving the previous default socket factory.
	 */
	private void TrustCertificate()
	{
	    try 
		{
	        // use the platform's default certificate validation
	        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        factory.init((KeyStore) null);
	        mTrustManagers = factory.getTrustManagers();

	        SSLContext sc = SSLContext.getInstance("SSL");
	        sc.init(null, mTrustManagers, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	    } 
		catch (Exception e) 
		{}
	}
	
	/**
	 * Base64-decodes, then decrypts with the shared cipher; on failure the input string is
	 * returned as it came.
	 */
	private static  String decrypt(String encryptedData,SecretKey secretkey)
	{
		  try
		  {
			  // decode with base64 to get bytes
			  byte[] dec = Base64.decode(encryptedData, Base64.NO_PADDING);	 
			  cipher.init(Cipher.DECRYPT_MODE, secretkey);
			  byte[] decrypted = cipher.doFinal(dec);
			  encryptedData = new String(decrypted, "UTF-8");
		  } 
		  catch (Exception e) 
		  { 
			  e.printStackTrace();
		  }
		  return encryptedData;
	}
	
	/**
	 * The first parameter is the plain text: it is encoded with the platform default charset,
	 * encrypted with key and returned as Base64 without '=' padding.
	 */
	private String encrypt(String myEncryptionKey, SecretKey key) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		 byte[] dec = myEncryptionKey.getBytes();
		   
		 cipher.init(Cipher.ENCRYPT_MODE, key);
		 byte[] decrypted = cipher.doFinal(dec);	
		 
		 // encode to base 64 string
		 String decryptedString = Base64.encodeToString(decrypted, Base64.NO_PADDING);
		 return decryptedString; 
	}
		
	/**
	 * Posts to url as given, without passing it through GetEncryptedURL; returns the response
	 * text, or "" on failure.
	 */
	public String GetSyncData(String url,JSONObject jsonObject)
	{
		return PostJsonData(url,jsonObject);
	}
}
