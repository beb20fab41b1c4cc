/*
 * Builds a navigation drawer from the Site list passed in the intent and swaps the content frame
 * between the recent-posts fragment and the per-site posts fragment. onCreate fills the drawer's
 * ListView with the site names in list order, so a clicked position indexes straight back into
 * sites. A click goes through selecionarSite, which picks the fragment, and then exibirFragment,
 * which puts it in frameConteudo. The drawer toggle is synced in onPostCreate, after the restored
 * state, and it gets the first say on menu clicks so that the home button opens the drawer.
 */
package br.com.weltarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.weltarix.app.R;
import br.com.weltarix.app.fragment.PostsFragment;
import br.com.weltarix.app.fragment.PostsTodayFragment;
import br.com.weltarix.app.model.Site;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen, opened by PostTask with the extras "sites" and "posts": a drawer lists the sites,
 * Recentes first, and the content shows the recent posts or the posts of the site picked.
 */
public class PrincipalActivity extends ActionBarActivity {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView listViewSites;
	private List<Site> sites;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_principal);

		// The cast is unchecked, so the extra must hold a List of Site; with no extras bundle, or
		// no such key, a NullPointerException is thrown here or in the loop below.
		sites = (List<Site>) getIntent().getExtras().getSerializable("sites");
		List<String> nomes = new ArrayList<String>();
		for (Site site : sites) {
			nomes.add(site.getNome());
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		listViewSites = (ListView) findViewById(R.id.listViewSites);
		// Names go in the same order as sites, so the adapter position equals the index that the
		// click listener looks up in sites.
		listViewSites.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nomes));
		listViewSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selecionarSite(sites.get(position));
			}
		});

		// The same string serves as both the open and the close description.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On recreation the fragment manager restores the fragment that was shown, so adding
		// Recentes again here would drop the site the user had picked.
		if (savedInstanceState == null) {
			exibirFragment(new PostsTodayFragment());
		}
	}

	private void selecionarSite(Site site) {
		// The recent-posts entry is matched by its id, not by its position; calling equals on the
		// literal also copes with a null id.
		if ("FUN_APP".equals(site.getId())) {
			// PostsTodayFragment sets the title to Recentes itself.
			exibirFragment(new PostsTodayFragment());
		} else {
			// PostsFragment reads the site id from this activity's intent, and PostAdapter hands
			// the title on to DetalheActivity as the site's name.
			getIntent().putExtra("id", site.getId());
			setTitle(site.getNome());
			exibirFragment(new PostsFragment());
		}
		// commit only queues the transaction on the main looper, so the drawer starts closing
		// before the new fragment is attached.
		drawerLayout.closeDrawer(listViewSites);
	}

	private void exibirFragment(Fragment fragment) {
		// replace removes whatever fragment is in frameConteudo, so one content fragment is
		// attached at a time; commit throws if the activity state is already saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameConteudo, fragment).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after the restored state makes the indicator match a drawer that was left open.
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home click to open or close the drawer; other items fall through
		// to the default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
