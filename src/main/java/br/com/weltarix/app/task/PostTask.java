/*
 * Loads posts in the background after the site list is ready, then opens PrincipalActivity or
 * reports an error. The constructor stores the sites list, and onPreExecute shows a loading
 * message. doInBackground leaves the PostDAO result in the posts field, where onPostExecute reads
 * it on the UI thread. There the sites and posts go into the intent extras, and the current
 * activity is closed.
 */
package br.com.weltarix.app.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import br.com.weltarix.app.R;
import br.com.weltarix.app.activity.PrincipalActivity;
import br.com.weltarix.app.dao.PostDAO;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.model.Site;
import br.com.weltarix.app.util.Util;

import java.io.Serializable;
import java.util.List;

public class PostTask extends AsyncTask<Void, Void, Void>{
	private Context context;
	private Bundle bundle;
	private List<Post> posts;
	private List<Site> sites;
	private Activity activity;
	
	public PostTask(Context context, Activity activity, List<Site> sites){
		this.context= context;
		this.activity = activity;
		this.sites = sites;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		TextView txt = (TextView) activity.findViewById(R.id.textViewMsg);
		txt.setText(activity.getString(R.string.mBuscandoPosts));
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			PostDAO dao = new PostDAO(context);
			// If the DAO throws, the exception is swallowed and posts stays null, which
			// onPostExecute treats as failure.
			posts = dao.getPostsToday();
		} catch (Exception e) {
			
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		bundle = new Bundle();
		// Only null counts as failure, so an empty list still opens the main screen.
		if (posts != null) {
			// The casts throw ClassCastException if the list implementations are not Serializable.
			bundle.putSerializable("sites", (Serializable) sites );
			bundle.putSerializable("posts", (Serializable) posts);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			context.startActivity(new Intent(context, PrincipalActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
			// Closing the loading activity keeps it off the back stack.
			activity.finish();
		} else {
			Util.exibirAlerta(activity, context.getString(R.string.tErro),context.getString(R.string.mErroObterPostSite),R.drawable.ic_launcher);
		}	
	}
}
