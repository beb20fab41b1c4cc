/*
 * Shows recent posts in the same list with pull to refresh and load more. It starts from a list
 * passed in the intent extra "posts" instead of fetching on creation. Refresh (PostUpTask) reloads
 * the urlPostsTodayAll address and replaces the adapter's contents. Load more (PostDownTask) asks
 * for page indicePagina under that address and appends it. indicePagina is the only paging state,
 * and load more advances it after each non-empty page.
 */
package br.com.weltarix.app.fragment;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class PostsTodayFragment extends Fragment {

	private ListView listViewPosts;
	private PostAdapter postAdapter;
	private View view;
	private List<Post> posts;
	/**
	 * Next page for load more. It starts at 1, so the first load more asks for page 1 under
	 * urlPostsTodayAll.
	 */
	private int indicePagina = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_posts, container, false);
		getActivity().setTitle("Recentes");
		
		recuperarId();
		recuperarBundle();
		
		// Must run after recuperarBundle, which fills posts.
		configurarAdapter();
		onRefresh();
		onLoadMore();	
		return view;
	}
	private void recuperarId(){
		listViewPosts = (ListView) view.findViewById(R.id.listViewAPosts);
	}
	
	/*Recuperar bundle*/
	@SuppressWarnings("unchecked")
	public void recuperarBundle(){
		if(getActivity().getIntent() != null){ 
			if(getActivity().getIntent().getExtras() != null){
				// The cast is unchecked: the extra must hold a List of Post. Without extras, posts
				// stays null and is passed to the adapter as is.
				posts = (List<Post>) getActivity().getIntent().getExtras().getSerializable("posts");
			}
		}
	}
	/*Configurar Adapter*/
	private void configurarAdapter(){
		// Any failure building or attaching the adapter shows the mErroObterPostSite alert instead
		// of the list.
		try{
			postAdapter = new PostAdapter(getActivity(), R.layout.item_post_customizado, posts);
			listViewPosts.setAdapter(postAdapter);
		}catch(Exception e){
			e.printStackTrace();
			Util.exibirAlerta(getActivity(), null, getActivity().getString(R.string.mErroObterPostSite), R.drawable.ic_launcher);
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
				// Refresh reloads the first list and replaces the whole adapter. indicePagina goes
				// back to 1 with it.
				postsLista = postDAO.getPosts(getActivity().getString(R.string.urlPostsTodayAll));
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try{
				
				if(Util.isConnected(getActivity())){
					// An empty result keeps the current list and page. A null result from a failed
					// request makes size() throw, and the catch shows the error toast.
					if(postsLista.size() > 0){
						/*Limpa o adapter*/
						postAdapter.clear();
						/*Atualiza o adapter com os novos posts*/
						for(Post post: postsLista){
							postAdapter.add(post);
						}
						indicePagina = 1;
					}else{
						Util.exibirToast(getActivity(), "Não há novos posts!");
					}
					((PullAndLoadListView)listViewPosts).onRefreshComplete();
				}else{
					((PullAndLoadListView)listViewPosts).onRefreshComplete();
					Util.exibirToast(getActivity(),  "Não foi possível identificar uma conexão com a internet!" +
														"Por favor, verifique!");	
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
				// Address is urlPostsTodayAll, a slash and the page number: with indicePagina 2 it
				// ends in "/2".
				postsLista = postDAO.getPosts(getActivity().getString(R.string.urlPostsTodayAll).concat("/").concat(String.valueOf(indicePagina)));
			}catch(Exception e){
						
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try{
				
				// The Runnable runs on the UI thread 1000 ms later. Each branch ends the loading
				// state with onLoadMoreComplete.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try{
							if(postsLista.size() > 0){
								// Advanced only when the page had posts, so an empty page is asked
								// for again on the next load more. Example: page 2 returns 10
								// posts, and indicePagina becomes 3.
								indicePagina++;
								for(Post post: postsLista){
									postAdapter.add(post);
								}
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
	public void onResume() {
		super.onResume();
		// A new ad is requested on every resume.
		AdView adView = (AdView)view.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
