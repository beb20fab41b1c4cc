/*
 * Shows the posts of one site in a pull-to-refresh list that can also load more, fetching in the
 * background through PostDAO. onCreateView reads the site id from the activity's intent, starts
 * PostSiteTask and registers both listeners. PostSiteTask builds the adapter, and
 * configurarDadosParaPush records the ids of the first and last posts. Refresh (PostUpTask) sends
 * urlPostSiteNew with indiceTopo and puts the result at the top. Load more (PostDownTask) sends
 * urlPostSiteOld with indiceFim and appends. The adapter changes only on the UI thread, in
 * onPostExecute or in a Runnable posted from it.
 */
package br.com.weltarix.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.weltarix.app.R;
import br.com.weltarix.app.adapter.PostAdapter;
import br.com.weltarix.app.dao.PostDAO;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.util.Util;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class PostsFragment extends Fragment {
	
	private ListView listViewPosts;
	private PostAdapter postAdapter;
	private View view;
	private Bundle bdn;
	/**
	 * Ids of the first and last posts shown, sent as the index parameter of the refresh and
	 * load-more requests.
	 */
	private int indiceTopo, indiceFim;
	/**
	 * Site id from the intent extra "id", used by the refresh and load-more requests. PostSiteTask
	 * keeps its own copy of the same value.
	 */
	private String idSite;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			view = inflater.inflate(R.layout.fragment_posts, container, false);
			recuperarId();
			recuperarBundle();
			// Both listeners call into postAdapter, which only exists once PostSiteTask has
			// finished.
			onRefresh();
			onLoadMore();
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}
	
	private void recuperarId() {
		listViewPosts = (ListView) view.findViewById(R.id.listViewAPosts);
	}
	
	/**
	 * Recupera parâmetros da intent da activity e busca os posts do site.
	 * */
	private void recuperarBundle(){
		try{
			if(getActivity().getIntent() != null){ 
				if(getActivity().getIntent().getExtras() != null){
					bdn = getActivity().getIntent().getExtras();
					idSite = bdn.getString("id");
					// If the extras lack "id", concat in the task throws on the null id.
					// doInBackground catches that, so posts stays null and the error alert is
					// shown.
					new PostSiteTask(bdn.getString("id")).execute();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void configurarAdapter(List<Post> posts){
		postAdapter = new PostAdapter(getActivity(), R.layout.item_post_customizado, posts);
		listViewPosts.setAdapter(postAdapter);
		// Needs at least one post, since getItem(0) throws on an empty adapter. Without posts both
		// indexes stay 0, so a refresh asks for every post of the site.
		if(!posts.isEmpty()){
			configurarDadosParaPush();
		}
	}
	/**
	 * Método para fazer pull to refresh da lista.
	 * */
	private void onRefresh(){
		((PullAndLoadListView)listViewPosts).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				postAdapter.notifyDataSetChanged();
				new PostUpTask().execute();
			}
		});
	}	
	/**
	 * Método para efetuar load more na lista.
	 * */
	private void onLoadMore(){
		((PullAndLoadListView) listViewPosts).setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				postAdapter.notifyDataSetChanged();
				new PostDownTask().execute();
			}
		});
	}
	/**
	 * Configurar os índices do primeiro e do último post, usados nas requisições de refresh e load more.
	 * @see PostUpTask
	 * @see PostDownTask
	 * */
	private void configurarDadosParaPush(){
		// Ids are longs that must fit in an int: an id above 2147483647 makes parseInt throw.
		// Example: posts with ids 120, 119 and 115 give indiceTopo 120 and indiceFim 115.
		indiceTopo = Integer.parseInt(String.valueOf(postAdapter.getItem(0).getId()));
		indiceFim = Integer.parseInt(String.valueOf(postAdapter.getItem(postAdapter.getCount()-1).getId()));
	}
	/**
	 * Lista posts por site.
	 * */
	public class PostSiteTask extends AsyncTask<String, String, Void>{
		
		private List<Post> posts;
		private PostDAO postDao;
		private ProgressDialog progressDialog;
		private String idSite;
		
		public PostSiteTask(String idSite) {
			this.idSite = idSite; 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), null, "Buscando por novos posts...", true, false);
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			try{
				postDao = new PostDAO(getActivity());
				posts = postDao.getPosts(getActivity().getString(R.string.urlPostSite).concat(idSite));
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if(posts == null){
				// The request failed: the error is shown over an empty list, which a refresh fills.
				posts = new ArrayList<Post>();
				Util.exibirAlerta(getActivity(), null, getActivity().getString(R.string.mErroObterPostSite), R.drawable.ic_launcher);
			}
			configurarAdapter(posts);
		}
	}
	/**
	 * Realiza pull to refresh na lista.
	 * */
	public class PostUpTask extends AsyncTask<String, String, Void>{
		
		private PostDAO postDAO;
		private List<Post> postsLista;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				postDAO = new PostDAO(getActivity());
				// Address is urlPostSiteNew, the site id, then "&index=" and indiceTopo. With
				// indiceTopo 120 it ends in "&index=120".
				postsLista = postDAO.getPosts(getActivity().getString(R.string.urlPostSiteNew).concat(idSite).concat("&index=").concat(String.valueOf(indiceTopo)));
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try{
				// Connectivity is checked only after the request has run. When offline, whatever
				// came back is ignored and a toast is shown instead.
				if(Util.isConnected(getActivity())){
					// New posts go above the current ones: with [120, 119] shown and [123, 121]
					// fetched, the adapter becomes [123, 121, 120, 119] and indiceTopo becomes
					// 123.
					ArrayList<Post> postsAtuaisBck = new ArrayList<Post>();
					// A failed request leaves postsLista null, so size() throws and the catch
					// below shows the error toast and ends the refresh.
					if(postsLista.size() > 0){
						/*Recupera todos os posts atuais e salva em uma lista*/	
						for(int i = 0; i < postAdapter.getCount(); i++){
							postsAtuaisBck.add(postAdapter.getItem(i));	
						}
						/*Limpa o adapter*/
						postAdapter.clear();
						/*Atualiza o adapter com os novos posts*/
						for(Post post: postsLista){
							postAdapter.add(post);
						}
						/*Atualiza o adapter com os posts atuais*/
						for(Post post: postsAtuaisBck){
							postAdapter.add(post);
						}
						indiceTopo = Integer.parseInt(String.valueOf(postAdapter.getItem(0).getId()));			
					}else{
						Util.exibirToast(getActivity(), "Não há novos posts!");
					}
					((PullAndLoadListView)listViewPosts).onRefreshComplete();
				}else{
					((PullAndLoadListView)listViewPosts).onRefreshComplete();
					Util.exibirToast(getActivity(),  "Não foi possível identificar uma conexão com a internet!\n\nPor favor, verifique!");	
				}
			}catch(Exception e){
				e.printStackTrace();
				Util.exibirToast(getActivity(), "Erro ao obter posts!");
				((PullAndLoadListView)listViewPosts).onRefreshComplete();
			}
			
		}
	}
	/**
	 * Realiza load more na lista.
	 * */
	public class PostDownTask extends AsyncTask<String, String, Void>{
		
		private List<Post> postsLista;
		private PostDAO postDAO;
		private boolean isAuto;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				postDAO = new PostDAO(getActivity());
				// A failed request leaves postsLista null, which makes the Runnable's catch show
				// the error toast.
				postsLista = postDAO.getPosts(getActivity().getString(R.string.urlPostSiteOld).concat(idSite).concat("&index=").concat(String.valueOf(indiceFim)));
			}catch(Exception e){
						
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try{
				
				// The Handler is built on the UI thread, so the Runnable runs there 1000 ms later.
				// Each branch, including both catches, calls onLoadMoreComplete to end the list's
				// loading state.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							if(postsLista.size() > 0){
								for(Post post: postsLista){
									postAdapter.add(post);
								}
								
								// The loop ends with indiceFim at the id of the last item.
								// configurarDadosParaPush then sets it again along with
								// indiceTopo.
								for(int i = 0; i < postAdapter.getCount(); i++){
									indiceFim = Integer.parseInt(String.valueOf(postAdapter.getItem(i).getId()));
								}
								configurarDadosParaPush();
								((PullAndLoadListView)listViewPosts).onLoadMoreComplete();
							}else{
								/*Caso a tarefa assíncrona tenha sido executada manualmente*/
								if(!isAuto){
									Util.exibirToast(getActivity(), "Não há mais posts a serem exibidos!");
									((PullAndLoadListView)listViewPosts).onLoadMoreComplete();
								}else{
									((PullAndLoadListView)listViewPosts).onLoadMoreComplete();
								}	
							}
						}catch(Exception e){
							e.printStackTrace();
							Util.exibirToast(getActivity(), "Erro ao obter posts!");
							((PullAndLoadListView)listViewPosts).onLoadMoreComplete();
						}					
					}
				}, 1000);
				
			}catch(Exception e){
				e.printStackTrace();
				Util.exibirToast(getActivity(), "Erro ao obter posts!");
				((PullAndLoadListView)listViewPosts).onLoadMoreComplete();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker counts the span while the fragment is
		// started.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new ad is requested on every resume, not only the first.
		AdView adView = (AdView)view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
