/*
 * Drives SplashActivity against a copy of the feed server's data. The server is started in a
 * temporary folder before each test and stopped after it. On success the splash fetches the sites
 * and then the posts, starts PrincipalActivity with both lists as extras and finishes; when there
 * is no network or a fetch fails, it stays open and shows an alert. The push tests send broadcasts
 * while the splash is running and check which push extras remain on its intent.
 */
package br.com.weltarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import br.com.weltarix.app.activity.PrincipalActivity;
import br.com.weltarix.app.activity.SplashActivity;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.model.Site;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	private HttpServer servidor;
	/**
	 * This is the same application object the app runs in, so its connectivity service and its
	 * broadcasts reach the activity.
	 */
	private Context app = RuntimeEnvironment.getApplication();

	@Before
	public void iniciarServidor() throws Exception {
		servidor = Apoio.iniciarServidor(pasta.getRoot().toPath());
	}

	@After
	public void pararServidor() {
		servidor.stop(0);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void inicioBuscaSitesEPostsEAbreAPrincipal() throws Exception {
		// The fetch runs in the background after setup, so the started activity has to be waited
		// for.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(splash.getSupportActionBar().isShowing());
		Intent principal = Apoio.esperarProximaActivity();

		assertEquals(PrincipalActivity.class.getName(), principal.getComponent().getClassName());
		List<Site> sites = (List<Site>) principal.getSerializableExtra("sites");
		// Four entries arrive, with the FUN_APP entry first, which PrincipalActivity maps to the
		// recent posts.
		assertEquals(4, sites.size());
		assertEquals("FUN_APP", sites.get(0).getId());
		assertEquals("Recentes", sites.get(0).getNome());
		assertEquals("Humor Diário", sites.get(1).getNome());
		List<Post> posts = (List<Post>) principal.getSerializableExtra("posts");
		assertEquals(5, posts.size());
		// Posts arrive newest first: id 16 heads the first page of five.
		assertEquals(16, posts.get(0).getId());
		// The status text set before the post fetch stays on the finished splash.
		assertEquals("Buscando posts...", ((TextView) splash.findViewById(R.id.textViewMsg)).getText().toString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void semConexaoSoMostraOAlerta() throws Exception {
		// A null active network makes Util.isConnected return false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the clock lets every step posted to the looper run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(app.getString(R.string.mSemConexao), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The status text stays empty because no fetch was started.
		assertEquals("", ((TextView) splash.findViewById(R.id.textViewMsg)).getText().toString());
		assertNull(Apoio.proximaActivity());
	}

	@Test
	public void servidorFalhandoMostraOErro() throws Exception {
		// Sites fail: no server at all.
		servidor.stop(0);
		// With nothing listening on the port the sites request fails, and the alert uses the same
		// message as a failed post fetch.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Apoio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog erroSites = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tErro), shadowOf(erroSites).getTitle());
		assertEquals(app.getString(R.string.mErroObterPostSite), shadowOf(erroSites).getMessage());

		// Sites load, posts fail: the server answers a text that is no JSON.
		Path dados = pasta.newFolder().toPath();
		// A fresh empty folder is needed because the first server was stopped; the new server
		// takes the port again.
		servidor = Apoio.iniciarServidor(dados);
		// Deleting the file after the server has started still takes effect, because the server
		// reads posts.txt on each request.
		Files.delete(dados.resolve("posts.txt"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The wait needs a newer dialog, since the first error alert is still the latest one.
		Apoio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != erroSites);
		assertEquals(app.getString(R.string.mErroObterPostSite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A failed post fetch neither finishes the splash nor starts the main screen.
		assertFalse(splash.isFinishing());
		assertNull(Apoio.proximaActivity());
	}

	@Test
	public void pushMostraAMensagemELimpaOsExtras() {
		// The intent starts with both push keys, so the test can see which ones the splash removes
		// and when.
		Intent comPush = new Intent().putExtra("PUSH_RECEIVE_EVENT", "1").putExtra("REGISTER_EVENT", "2");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, comPush).setup();
		// idle delivers the registration broadcast that PushManager.onStartup sent during setup.
		shadowOf(Looper.getMainLooper()).idle();
		// The registration broadcast of the push manager's start clears one push extra.
		assertFalse(splash.get().getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
		// REGISTER_EVENT survives this path; only a new intent clears it, as shown below.
		assertTrue(splash.get().getIntent().hasExtra("REGISTER_EVENT"));

		// The action is the package name plus ".action.PUSH_MESSAGE_RECEIVE", and the JSON payload
		// is expected verbatim in the toast.
		app.sendBroadcast(new Intent(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
				.putExtra("pw_data_json_string", "{\"piada\":1}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("push message is {\"piada\":1}", ShadowToast.getTextOfLatestToast());

		// newIntent delivers the intent through onNewIntent, after which the activity's intent
		// must no longer carry REGISTER_EVENT.
		splash.newIntent(new Intent().putExtra("REGISTER_EVENT", "3"));
		assertFalse(splash.get().getIntent().hasExtra("REGISTER_EVENT"));
	}
}
