/*
 * Test helpers that run the app under Robolectric against a local feed server. iniciarServidor
 * copies the server data into a folder that the test owns and starts FeedServer on it. esperar
 * advances the main looper's clock in steps while background work runs on real threads. abrirApp
 * builds the launcher activity, then takes the intent it starts and builds PrincipalActivity from
 * it.
 */
package br.com.weltarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import br.com.weltarix.app.activity.PrincipalActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.FeedServer;

/**
 * Robolectric's part for the tests and the start: launching the app and letting its looper and
 * background tasks run.
 */
public final class Apoio {

	/** Starts the feed server from stubs/server on a copy of its data, which a test may change. */
	public static HttpServer iniciarServidor(Path pasta) throws IOException {
		Path dados = Paths.get("stubs/server/data");
		try (Stream<Path> arquivos = Files.walk(dados)) {
			// Files.walk yields the data folder itself first, and it maps onto pasta; copying a
			// folder over an existing one with REPLACE_EXISTING fails unless that folder is empty,
			// so pasta must start empty.
			for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
				Files.copy(arquivo, pasta.resolve(dados.relativize(arquivo).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// The server takes the fixed FeedServer.PORTA that the app's requests reach, so the
		// previous server must be stopped before another one starts.
		return FeedServer.iniciar(FeedServer.PORTA, pasta);
	}

	/** Lets the main looper and its clock run, 100 ms at a time, until the condition holds. */
	public static void esperar(Callable<Boolean> condicao) throws Exception {
		// Allows up to 500 rounds of 100 ms, which is 50 s of looper time, before failing. The
		// condition is checked before the first round, so one that already holds returns at once.
		for (int i = 0; !condicao.call(); i++) {
			if (i == 500) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives background threads time to finish, because the looper clock
			// does not drive them.
			Thread.sleep(20);
		}
	}

	public static Intent proximaActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static Intent esperarProximaActivity() throws Exception {
		// The one-element array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		final Intent[] proxima = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found has to be kept
		// rather than asked for again.
		esperar(() -> (proxima[0] = proximaActivity()) != null);
		return proxima[0];
	}

	/** Launches the app's launcher activity, as a phone does, and waits for the next screen. */
	@SuppressWarnings("unchecked")
	public static PrincipalActivity abrirApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume. The launcher then starts the main screen, and that
		// intent, with its extras, is used to build PrincipalActivity.
		Robolectric.buildActivity((Class<Activity>) Class.forName(lancador.getComponent().getClassName()), lancador).setup();
		return Robolectric.buildActivity(PrincipalActivity.class, esperarProximaActivity()).setup().get();
	}
}
