/*
 * Loads the site list from the address in urlSite and maps each element of the returned JSON array
 * to a Site, keeping the id as text. A failure gives null rather than a partial list.
 */
package br.com.weltarix.app.dao;

import android.content.Context;

import br.com.weltarix.app.R;
import br.com.weltarix.app.model.Site;
import br.com.weltarix.app.util.RequestURL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteDAO {
	
	private RequestURL rqURL;
	private List<Site> sites;
	private JSONObject jo;
	private Context ctx;

	public SiteDAO(Context ctx) {
		this.ctx = ctx;
	}
	
	public List<Site> getSites(){
		// Null when the request or the parse fails. The exception is only printed.
		List<Site> lista = null;
		try{
			rqURL = new RequestURL(ctx.getString(R.string.urlSite));
			lista  = parserToList(rqURL.doRequest());
		}catch(Exception e){
			e.printStackTrace();
		}
		return lista;
	}
	
	private List<Site> parserToList(String s){
		List<Site> lista = null;
		try{
			/*O array retornado é envolvido em um objeto com a chave "Sites"*/
			jo =  new JSONObject("{\"Sites\":" + s + "}".replace("\\", ""));
			sites = new ArrayList<Site>();
			if(jo.has("Sites")){
				JSONArray ja = jo.getJSONArray("Sites");
				if(ja != null){
					for( int i = 0 ; i < ja.length(); i++){
						Site site = new Site();
						if(ja.getJSONObject(i).has("id"))
							site.setId(ja.getJSONObject(i).getString("id"));
						if(ja.getJSONObject(i).has("nome"))
							site.setNome(ja.getJSONObject(i).getString("nome"));
						if(ja.getJSONObject(i).has("dominio"))
							site.setDominio(ja.getJSONObject(i).getString("dominio"));
						// A site that lacks any of the three keys is still added, with those
						// fields left unset.
						sites.add(site);
					}
				}
			}
			lista = sites;
		}catch(Exception e){
			e.printStackTrace();
		}
		return lista;
	}

}
