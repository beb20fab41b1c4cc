/*
 * Checks how PostDAO, SiteDAO and RequestURL turn a server reply into objects or into null. Each
 * test sets resposta, and the single handler returns it with status 200 for any path, so only the
 * body varies between cases. The server binds the loopback address on FeedServer.PORTA, which is
 * where the DAOs send their requests.
 */
package br.com.weltarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.weltarix.app.dao.PostDAO;
import br.com.weltarix.app.dao.SiteDAO;
import br.com.weltarix.app.model.Post;
import br.com.weltarix.app.model.Site;
import br.com.weltarix.app.util.RequestURL;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FeedServer;

/**
 * The DAOs against a server on the feed's port that answers whatever the test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private Context app = RuntimeEnvironment.getApplication();
	private HttpServer servidor;
	private String resposta;

	@Before
	public void iniciarServidor() throws Exception {
		// A backlog of 0 lets the system choose the default queue length.
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), FeedServer.PORTA), 0);
		servidor.createContext("/", troca -> {
			// resposta is read on every request, so a test can change it between two calls to the
			// same DAO.
			byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
			// The length is counted in bytes rather than characters, so accented replies are sized
			// correctly.
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		servidor.start();
	}

	@After
	public void pararServidor() {
		// A delay of 0 closes the server at once, so the next test can bind the same port.
		servidor.stop(0);
	}

	@Test
	public void postDaoLeOQueVemEDaNuloParaIdInvalidoOuLixo() {
		PostDAO dao = new PostDAO(app);
		// The id arrives as a string and is parsed into a long. Fields missing from an object stay
		// null, or 0 for the id, as the second entry shows.
		resposta = "[{\"id\":\"7\",\"descricao\":\"Oi\",\"site\":\"S\"},{\"caminho\":\"a.gif\"}]";
		List<Post> posts = dao.getPostsToday();
		assertEquals(2, posts.size());
		assertEquals(7, posts.get(0).getId());
		assertEquals("Oi", posts.get(0).getDescricao());
		assertNull(posts.get(0).getCaminho());
		assertEquals("S", posts.get(0).getSite());
		assertEquals(0, posts.get(1).getId());
		assertEquals("a.gif", posts.get(1).getCaminho());

		resposta = "[]";
		assertTrue(dao.getPosts(app.getString(R.string.urlPostSite) + "1").isEmpty());
		// A single id that does not parse makes the whole result null, not a list without that
		// post.
		resposta = "[{\"id\":\"sete\"}]";
		assertNull(dao.getPostsToday());
		// A reply that is not JSON also gives null rather than throwing.
		resposta = "Service Unavailable";
		assertNull(dao.getPostsToday());
	}

	@Test
	public void siteDaoLeOQueVemEDaNuloParaLixo() {
		SiteDAO dao = new SiteDAO(app);
		// An object with only dominio still yields a Site, whose name is null.
		resposta = "[{\"id\":\"x1\",\"nome\":\"Um\"},{\"dominio\":\"d.example\"}]";
		List<Site> sites = dao.getSites();
		assertEquals(2, sites.size());
		assertEquals("x1", sites.get(0).getId());
		assertEquals("Um", sites.get(0).getNome());
		assertNull(sites.get(1).getNome());

		resposta = "[]";
		assertTrue(dao.getSites().isEmpty());
		// HTML in place of a JSON array gives null.
		resposta = "<html>erro</html>";
		assertNull(dao.getSites());
	}

	@Test
	public void requestUrlDaNuloSemServidor() {
		// With the port closed the connection fails, and doRequest returns null instead of
		// throwing.
		servidor.stop(0);
		assertNull(new RequestURL(app.getString(R.string.urlSite)).doRequest());
	}
}
