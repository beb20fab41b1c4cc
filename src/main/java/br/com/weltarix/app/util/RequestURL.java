package br.com.weltarix.app.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RequestURL {
	
	/**
	 * Milliseconds: 60000 ms is 60 s, applied to connecting only, not to reading the response.
	 */
	private static final int TIME_OUT = 60000;
	private String url;
	private DefaultHttpClient httpClient;
	private HttpResponse response; 
	private HttpGet httpGet;
	private HttpParams httpParams;
	
	public RequestURL(String url){
		this.url = url;
	}
	
	public String doRequest(){
		try{
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
			httpClient = new DefaultHttpClient(httpParams);
			httpGet = new HttpGet(url);
			
			response = httpClient.execute(httpGet);
			return EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// On failure null is returned, which the DAOs turn into a null list.
			e.printStackTrace();
			return null;
		} finally {
			// Each call makes its own client, so its connections are closed here.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
