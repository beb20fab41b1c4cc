/*
 * Loads the site list first and then hands over to PostTask. It shows a loading message and
 * fetches sites from SiteDAO off the main thread. On success it puts a fixed "Recentes" entry at
 * index 0 and starts a PostTask with the same context and activity. On failure it shows the same
 * error alert PostTask uses. The sites field carries the result from doInBackground to
 * onPostExecute.
 */
package br.com.weltarix.app.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import br.com.weltarix.app.R;
import br.com.weltarix.app.dao.SiteDAO;
import br.com.weltarix.app.model.Site;
import br.com.weltarix.app.util.Util;

import java.util.List;

public class SiteTask extends AsyncTask<Void, Void, Void>{

	private Context context;
	private List<Site> sites;
	private Activity activity;
	
	public SiteTask(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		TextView txt = (TextView) activity.findViewById(R.id.textViewMsg);
		txt.setText(activity.getString(R.string.mBuscandoSites));
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			SiteDAO dao = new SiteDAO(context);
			// Any exception leaves sites null, so the failure branch below runs.
			sites = dao.getSites();
		} catch (Exception e) {

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (sites != null) {
			// Chaining from onPostExecute keeps execute() on the UI thread, as AsyncTask requires.
			new PostTask(context, activity, getSites(sites)).execute();
		} else {
			Util.exibirAlerta(activity, context.getString(R.string.tErro),
					context.getString(R.string.mErroObterPostSite),
					R.drawable.ic_launcher);
		}
	}
	
	// Puts the app's own "recent" entry at the top of the site list
	private List<Site> getSites(List<Site> sites){
		// This changes the DAO's list in place, so that list must be mutable or add throws.
		sites.add(0, getSiteFunnApp());
		return sites;
	}
	
	private Site getSiteFunnApp() {
		return new Site("FUN_APP", "Recentes", "www.sitehub.example");
	}
}
