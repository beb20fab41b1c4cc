/*
 * Fetches posts over HTTP through RequestURL and maps the JSON array in each response to Post
 * objects. Both fetch methods pass the response text to parserToList. A request or parse failure
 * is printed and gives null, while an empty array gives an empty list.
 */
package br.com.weltarix.app.dao;

import android.content.Context;

import br.com.weltarix.app.R;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.util.RequestURL;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDAO {
	
	private Context ctx;
	private RequestURL rqUrl;
	private JSONObject jo;
	private List<Post> posts;

	/**
	 * Inicializar construtor.
	 * */
	public PostDAO(Context ctx) {
		this.ctx = ctx;
	}
	/**
	 * Obter posts postados hoje.
	 * */	
	public List<Post> getPostsToday(){
		List<Post> lista = null;
		try{
			rqUrl = new RequestURL(ctx.getString(R.string.urlPostsTodayAll));
			lista = parserToList(rqUrl.doRequest());
		}catch(Exception e){
			e.printStackTrace();
		}
		return lista;
	}
	/**
	 * Obter posts a partir de uma URL.
	 * */
	public List<Post> getPosts(String url){
		List<Post> lista = null;
		try{
			rqUrl = new RequestURL(url);
			lista = parserToList(rqUrl.doRequest());
		}catch(Exception e){
			e.printStackTrace();
		}
		return lista;
	}
	/**
	 * Parse REST para lista.
	 * */
	private List<Post> parserToList(String json){
		List<Post> lista = null;
		try{
			/*O array retornado é envolvido em um objeto com a chave "Posts"*/
			jo = new JSONObject("{\"Posts\":" + json + "}".replace("\\", ""));
			posts = new ArrayList<Post>();
			if(jo.has("Posts")){
				JSONArray ja = jo.getJSONArray("Posts");
				if(ja != null){
					for( int i = 0 ; i < ja.length(); i++){
						Post post = new Post();
						if(ja.getJSONObject(i).has("id")){
							// The id arrives as a string. Text that is not a whole number makes
							// parseLong throw, which loses the whole list, not only this post.
							post.setId(Long.parseLong(ja.getJSONObject(i).getString("id")));
						}
						if(ja.getJSONObject(i).has("descricao")){
							post.setDescricao(ja.getJSONObject(i).getString("descricao"));
						}
						if(ja.getJSONObject(i).has("caminho")){
							post.setCaminho(ja.getJSONObject(i).getString("caminho"));
						}
						if(ja.getJSONObject(i).has("site")){
							post.setSite(ja.getJSONObject(i).getString("site"));
						}
						// A post that lacks a key is still added, with that setter never called.
						posts.add(post);
					}
				}
			}
			lista = posts;
		}catch(Exception e){
			e.printStackTrace();
		}
		return lista;
	}
	
}
