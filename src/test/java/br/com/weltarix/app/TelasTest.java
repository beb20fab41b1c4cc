/*
 * Exercises the main screen and the detail screen after a full launch through the splash, against
 * a feed server whose posts.txt is in the test's temporary folder. Tests rewrite, append to or
 * delete that file between steps to get empty pages, failed fetches and new posts, because the
 * server reads it on every request. Helpers pick a site in the drawer, drag the list down to
 * refresh it, and scroll to its end to load the next page of five. Each helper waits on the looper
 * until the list settles.
 */
package br.com.weltarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.weltarix.app.activity.DetalheActivity;
import br.com.weltarix.app.activity.PrincipalActivity;
import br.com.weltarix.app.model.Post;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelasTest {

	/**
	 * The suffix that follows the quoted description in every shared text.
	 */
	private static final String VIA = "\n\nVia http://www.feedhumor.example\n#WeltaRixFeed";

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	private HttpServer servidor;
	private PrincipalActivity principal;

	@Before
	public void abrirApp() throws Exception {
		// FileProvider keeps the paths of the first app that shared in a static; each test has
		// its own cache folder.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// Reflection reaches the private static map; clearing it makes the next share resolve the
		// authority against this test's cache folder.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		servidor = Apoio.iniciarServidor(pasta.getRoot().toPath());
		// Every test starts on Recentes with its first page of five posts loaded.
		principal = Apoio.abrirApp();
	}

	@After
	public void pararServidor() {
		servidor.stop(0);
	}

	private ListView lista() {
		return (ListView) principal.findViewById(R.id.listViewAPosts);
	}

	/** The server's posts.txt, which the tests change while the app runs. */
	private Path arquivoPosts() {
		return pasta.getRoot().toPath().resolve("posts.txt");
	}

	private Post post(int posicao) {
		// The adapter items are the Post objects themselves.
		return (Post) lista().getAdapter().getItem(posicao);
	}

	private void escolherSite(int posicao) throws Exception {
		ListView sites = (ListView) principal.findViewById(R.id.listViewSites);
		// A null view is enough because the click listener uses only the position.
		sites.performItemClick(null, posicao, posicao);
		shadowOf(Looper.getMainLooper()).idle();
		// The fetch for the new fragment has ended once the list has an adapter and no progress
		// dialog is showing.
		Apoio.esperar(() -> lista().getAdapter() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
	}

	private interface Passo {
		void dar() throws Exception;
	}

	/** Takes posts.txt away, so that the server answers 404, for one step that shows the error toast. */
	private void semPosts(Passo passo) throws Exception {
		// The bytes are kept so the same posts come back after the step.
		byte[] posts = Files.readAllBytes(arquivoPosts());
		Files.delete(arquivoPosts());
		int toasts = ShadowToast.shownToastCount();
		passo.dar();
		// The count must rise above its value before the step, so a toast shown earlier cannot
		// satisfy the wait.
		Apoio.esperar(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("Erro ao obter posts!", ShadowToast.getTextOfLatestToast());
		Files.write(arquivoPosts(), posts);
	}

	private void adicionarPosts(String... linhas) throws Exception {
		// Lines are appended with a trailing newline; as the tests use them, each line is id|site
		// id|image|description.
		Files.write(arquivoPosts(), (String.join("\n", linhas) + "\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	private void puxar() throws Exception {
		// Scrolls to the top and waits for it, then fakes a drag of 290 pixels downward, from y 10
		// to y 300.
		lista().setSelection(0);
		Apoio.esperar(() -> lista().getFirstVisiblePosition() == 0);
		lista().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lista().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		lista().dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private void carregarMais(int total) throws Exception {
		// Showing the last row makes PullAndLoadListView call onLoadMore; the wait then holds
		// until the count reaches total.
		lista().setSelection(lista().getCount() - 1);
		Apoio.esperar(() -> lista().getCount() == total);
	}

	@Test
	public void escolherSiteListaSeusPostsEVoltarARecentes() throws Exception {
		assertEquals("Recentes", principal.getTitle());
		escolherSite(2);
		assertEquals("Tirinhas do Zé", principal.getTitle());
		assertEquals("2", principal.getIntent().getStringExtra("id"));
		// Site id 2 has five posts on its first page, and 14 is the newest of them.
		assertEquals(5, lista().getCount());
		assertEquals(14, post(0).getId());
		assertEquals("Tirinhas do Zé", post(4).getSite());

		escolherSite(0);
		assertEquals("Recentes", principal.getTitle());
		assertEquals(16, post(0).getId());

		// A site with no posts yet; then one whose posts fail, which a pull loads later.
		Files.write(arquivoPosts(), new byte[0]);
		escolherSite(1);
		assertEquals(0, lista().getCount());
		// A missing file makes the site's fetch fail, which shows the alert and leaves the list
		// empty.
		Files.delete(arquivoPosts());
		escolherSite(3);
		assertEquals(principal.getString(R.string.mErroObterPostSite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, lista().getCount());
		// With the file back, a pull on the failed site retries the fetch and finds its four
		// posts.
		Files.copy(Paths.get("stubs/server/data/posts.txt"), arquivoPosts());
		puxar();
		Apoio.esperar(() -> lista().getCount() == 4);
	}

	@Test
	public void recentesCarregaMaisPorPaginaEAtualiza() throws Exception {
		// The failed load of page two only toasts, and the next scroll to the end retries it.
		semPosts(() -> lista().setSelection(4));
		// Pages hold five posts each: the count goes from 5 to 10 to 15, and the last page holds
		// the single post left, giving 16.
		carregarMais(10);
		assertEquals(11, post(5).getId());
		carregarMais(15);
		carregarMais(16);
		// A load past the end returns nothing, a toast says so, and the count stays at 16.
		lista().setSelection(15);
		Apoio.esperar(() -> "Não há mais posts a serem exibidos!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(16, lista().getCount());

		// The empty page is asked again: five new posts move post 1 onto it.
		adicionarPosts("17|1|gato.png|a", "18|1|gato.png|b", "19|1|gato.png|c", "20|1|gato.png|d", "21|1|gato.png|e");
		// With 21 posts, page five is just post 1, so the count reaches 17.
		carregarMais(17);
		assertEquals(1, post(16).getId());

		puxar();
		// A refresh replaces the list with the first page, posts 21 down to 17.
		Apoio.esperar(() -> lista().getCount() == 5);
		assertEquals(21, post(0).getId());
		// The refreshed list goes on from its second page.
		carregarMais(10);
		// The next load is page two, posts 16 to 12, so position 5 holds post 16.
		assertEquals(16, post(5).getId());

		Files.write(arquivoPosts(), new byte[0]);
		puxar();
		Apoio.esperar(() -> "Não há novos posts!".equals(ShadowToast.getTextOfLatestToast()));
		// With no posts at all, a refresh keeps the ten rows and only shows a toast.
		assertEquals(10, lista().getCount());
	}

	@Test
	public void siteAtualizaNoTopoECarregaOsMaisAntigos() throws Exception {
		escolherSite(1);
		// The site's fetch shows a progress dialog while it runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(5, lista().getCount());
		// The first page of the site with id 1 ends at post 7.
		assertEquals(7, post(4).getId());

		semPosts(() -> lista().setSelection(4));
		// After the failed load, the retry appends the site's two older posts, 4 and 1.
		carregarMais(7);
		assertEquals(4, post(5).getId());
		assertEquals(1, post(6).getId());

		// A failed refresh leaves the list as it is. Of the two posts appended next, only the one
		// from this site is added, on top, giving 8 rows.
		semPosts(this::puxar);
		adicionarPosts("17|1|meme.png|Novo no site", "18|2|meme.png|De outro site");
		puxar();
		Apoio.esperar(() -> lista().getCount() == 8);
		assertEquals("Novo no site", post(0).getDescricao());
		// The new post goes before the old head, post 16.
		assertEquals(16, post(1).getId());
	}

	@Test
	public void linhaMarcaGifEAbreODetalhe() throws Exception {
		// Row 3 of Recentes is a .gif post, so its badge image gets a drawable.
		View gif = lista().getAdapter().getView(3, null, lista());
		assertEquals("Quando sai o 13º salário", ((TextView) gif.findViewById(R.id.txtTituloPost)).getText());
		assertEquals("Humor Diário", ((TextView) gif.findViewById(R.id.txtSite)).getText());
		assertEquals(principal.getString(R.string.tFonte), ((TextView) gif.findViewById(R.id.txtNome)).getText());
		assertNotNull(((ImageView) gif.findViewById(R.id.imageViewGif)).getDrawable());
		// The same row reused for a .png post loses the badge.
		View png = lista().getAdapter().getView(0, gif, lista());
		assertNull(((ImageView) png.findViewById(R.id.imageViewGif)).getDrawable());

		// The click starts DetalheActivity with the post and with the current title as nomeSite.
		png.findViewById(R.id.imvImagem).performClick();
		Intent detalhe = shadowOf(principal).getNextStartedActivity();
		assertEquals(DetalheActivity.class.getName(), detalhe.getComponent().getClassName());
		assertEquals(16, ((Post) detalhe.getSerializableExtra("post")).getId());
		assertEquals("Recentes", detalhe.getStringExtra("nomeSite"));
	}

	@Test
	public void detalheMostraOPostECompartilha() throws Exception {
		escolherSite(3);
		lista().getChildAt(0).findViewById(R.id.imvImagem).performClick();
		// The recorded intent is used to build the detail screen for real.
		DetalheActivity detalhe = Robolectric.buildActivity(DetalheActivity.class,
				shadowOf(principal).getNextStartedActivity()).setup().get();

		assertEquals("Memes BR", detalhe.getSupportActionBar().getTitle());
		assertEquals("Sexta-feira chegou", ((TextView) detalhe.findViewById(R.id.txtTituloPost)).getText());
		assertEquals("Memes BR", ((TextView) detalhe.findViewById(R.id.txtSite)).getText());
		detalhe.findViewById(R.id.btnCompartilhar).performClick();
		// The chooser's EXTRA_INTENT holds the send intent, whose text is the quoted description
		// plus the suffix.
		Intent enviar = shadowOf(detalhe).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("\"Sexta-feira chegou\"" + VIA, enviar.getStringExtra(Intent.EXTRA_TEXT));

		// The home item finishes the detail screen.
		shadowOf(detalhe).clickMenuItem(android.R.id.home);
		assertTrue(detalhe.isFinishing());
	}

	@Test
	public void compartilharLevaTextoEImagem() throws Exception {
		// The share button on a list row shares directly, without opening the detail screen.
		lista().getChildAt(0).findViewById(R.id.btnCompartilhar).performClick();
		Intent escolha = shadowOf(principal).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent enviar = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("\"Gato x pepino\"" + VIA, enviar.getStringExtra(Intent.EXTRA_TEXT));
		// The PNG written by Util.compartilharPost arrives as a FileProvider URI.
		assertNotNull(enviar.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
