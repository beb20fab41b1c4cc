/*
 * Runs against the stubs/server/data folder itself rather than a copy, so nothing in this run may
 * change those files. The finally block always stops the server, which frees the port even when
 * the launch fails.
 */
package br.com.weltarix.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.weltarix.app.activity.PrincipalActivity;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.FeedServer;

/**
 * The app's start (left out of the default test run): starts the feed server from stubs/server,
 * launches the app under Robolectric until the main screen is up, and prints what it shows.
 * Run: mvn -B test -Dtest=Iniciar
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

	@Test
	public void iniciar() throws Exception {
		HttpServer servidor = FeedServer.iniciar(FeedServer.PORTA, Paths.get("stubs/server/data"));
		try {
			PrincipalActivity principal = Apoio.abrirApp();
			System.out.println("Title: " + principal.getTitle());
			ListView sites = (ListView) principal.findViewById(R.id.listViewSites);
			// The drawer adapter holds the names as Strings, so each item prints as the site name.
			for (int i = 0; i < sites.getCount(); i++) {
				System.out.println("Site: " + sites.getItemAtPosition(i));
			}
			ListView posts = (ListView) principal.findViewById(R.id.listViewAPosts);
			for (int i = 0; i < posts.getCount(); i++) {
				// getView with no recycled row inflates a new row for each post, so every post is
				// printed, including rows that are not laid out on screen.
				View linha = posts.getAdapter().getView(i, null, posts);
				System.out.println("Post: " + ((TextView) linha.findViewById(R.id.txtTituloPost)).getText()
						+ " | " + ((TextView) linha.findViewById(R.id.txtSite)).getText());
			}
		} finally {
			servidor.stop(0);
		}
	}
}
