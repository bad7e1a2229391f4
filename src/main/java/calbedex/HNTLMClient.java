/*
 * Sends one HTTP POST through Apache HttpClient, optionally with NTLM credentials, and reports
 * failures as numeric codes and messages instead of throwing. The client, request and response are
 * fields shared by all methods, so calls go open, setURL, then addHeader, setString or
 * AddNTLMAuthentication, then executePost, the status and body readers, and close. Each public
 * method except the two error getters clears the previous error first, so those getters describe
 * only the latest call.
 */
package calbedex;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.util.EntityUtils;

public class HNTLMClient {
	private DefaultHttpClient hc = null;
	private HttpPost           hp = null;
	private HttpResponse       response = null;

	/**
	 * Zero means the last call succeeded; otherwise it holds the code of the method that failed.
	 */
	private int errorCode    = 0;
	private String errorMessage = "";
	
	public int close(){
		clearError();
		
		try{
			if(hc != null){ hc.getConnectionManager().shutdown(); }
			// Nulled so that a later call needing the client fails with an error code instead of
			// using a shut-down client.
			hc = null;
		}catch(Exception e){
			setError(9, e);
		}
					
		return getErrorCode();
	}
	
	public int open(){
		clearError();
		
		try{
			hc = new DefaultHttpClient();
			hp = null;
			response = null;
		}catch(Exception e){
			setError(1, e);
		}
					
		return getErrorCode();
	}
	
	public int setURL( String url ){
		clearError();
		
		try{
			hp = new HttpPost( url );
		}catch(Exception e){
			setError(2, e);
		}
					
		return getErrorCode();
	}
	
	public int addHeader(String key, String value){
		clearError();
		
		try{
				hp.addHeader(key, value);
		}catch(Exception e){
			setError(3, e);
		}
					
		return getErrorCode();
	}
	
	public int setString(String request){
		clearError();
		
		try{
			hp.setEntity(new StringEntity(request, "UTF-8"));			
		}catch(Exception e){
			setError(4, e);
		}
					
		return getErrorCode();
	}
	
	public int AddNTLMAuthentication(String domain, String user, String password){
		clearError();
		
		try{
			// Needs open to have run first; registers NTLMSchemeFactory under the "ntlm" scheme
			// name.
			hc.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
	        Credentials c = new NTCredentials(user, password, null, domain);
	        // The credentials are offered to any host, port and realm that asks.
	        AuthScope r = new AuthScope(AuthScope.ANY);
	        CredentialsProvider cp = new BasicCredentialsProvider();
	        cp.setCredentials(r,c);
	        hc.setCredentialsProvider(cp);
		}catch(Exception e){
			setError(5, e);
		}
					
		return getErrorCode();
	}
	
	public int executePost(){
		clearError();
		
		try{
			// Kept for the status and body readers; a later call replaces it.
			response = hc.execute(hp);
		}catch(Exception e){
			setError(6, e);
		}
					
		return getErrorCode();
	}
	
	public int getStatusCode(){
		clearError();
		// Zero is returned on failure, such as no response yet, with error code 7 set.
		int ret = 0;
		
		try{
			ret = response.getStatusLine().getStatusCode();
		}catch(Exception e){
			setError(7, e);
		}
					
		return ret;
	}
	
	public String getStatusMessage(){
		clearError();
		String ret = "";
		
		try{
			ret = response.getStatusLine().getReasonPhrase();
		}catch(Exception e){
			setError(8, e);
		}
					
		return ret;		
	}
	
	public String getString(){
		clearError();
		String ret = "";
		
		try{
			// Decodes the body as UTF-8; with no response, the null reference is caught and code 9
			// is set.
			ret = EntityUtils.toString(response.getEntity(), "UTF-8");
		}catch(Exception e){
			setError(9, e);
		}
					
		return ret;				
	}
	
	public int getErrorCode(){ return errorCode; }
	
	private void clearError(){ setError(0, ""); }
	private void setError(int ec, Exception e){ setError(ec, e.getMessage()); }
	private void setError(int ec, String msg){ errorCode = ec;  errorMessage = msg; }
	public String getErrorMessage(){ return errorMessage; }
}
