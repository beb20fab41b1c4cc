/*
 * Serves JSON lists of sites and posts, plus image files, over HTTP on the loopback address,
 * rebuilding every answer from text files in a data folder on each request. responder sends paths
 * under /img/ to file bytes and all others to json, which reads sites.txt and posts.txt through
 * ler, sorts posts by descending id, filters them by site or index, pages them five at a time and
 * encodes them through lista and objeto. Any exception thrown while building the body becomes a
 * 404 plain-text reply, whether from a missing file, an unknown path or a bad number.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Working replacement for the app's feed server, on loopback at the port that the app's URL
 * strings name. Every answer is computed from the data folder (sites.txt, posts.txt and img/),
 * read again on each request, so a post added there shows on the next refresh.
 * Run it alone with: java stubs/server/FeedServer.java [data folder]
 */
public class FeedServer {

	public static final int PORTA = 8089;
	private static final int POR_PAGINA = 5;

	public static HttpServer iniciar(int porta, Path dados) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		servidor.createContext("/", troca -> responder(troca, dados));
		servidor.start();
		return servidor;
	}

	public static void main(String[] args) throws IOException {
		iniciar(PORTA, Paths.get(args.length > 0 ? args[0] : "stubs/server/data"));
		System.out.println("FeedServer on http://localhost:" + PORTA + "/");
	}

	private static void responder(HttpExchange troca, Path dados) throws IOException {
		String caminho = troca.getRequestURI().getPath();
		int status = 200;
		String tipo = "application/json; charset=utf-8";
		byte[] corpo;
		try {
			if (caminho.startsWith("/img/")) {
				corpo = Files.readAllBytes(dados.resolve("img").resolve(Paths.get(caminho).getFileName()));
				tipo = caminho.endsWith(".gif") ? "image/gif" : "image/png";
			} else {
				corpo = json(caminho, parametros(troca.getRequestURI().getRawQuery()), dados).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 404;
			tipo = "text/plain; charset=utf-8";
			corpo = ("Not found: " + caminho).getBytes(StandardCharsets.UTF_8);
		}
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(status, corpo.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(corpo);
		}
	}

	/**
	 * /sites; /posts and /posts/N (page N after the first) for all sites; /site?id=S, its first
	 * page; /site/new?id=S&index=N, its posts above id N; /site/old?id=S&index=N, the page below N.
	 * Posts go newest (highest id) first.
	 */
	private static String json(String caminho, Map<String, String> parametros, Path dados) throws IOException {
		Map<String, String[]> sites = new LinkedHashMap<>();
		for (String[] site : ler(dados.resolve("sites.txt"), 3)) {
			sites.put(site[0], site);
		}
		if (caminho.equals("/sites")) {
			return lista(sites.values().stream(), s -> objeto("id", s[0], "nome", s[1], "dominio", s[2]));
		}
		List<String[]> posts = ler(dados.resolve("posts.txt"), 4);
		posts.sort((a, b) -> Long.compare(id(b), id(a)));
		Stream<String[]> escolhidos;
		if (caminho.equals("/posts")) {
			escolhidos = pagina(posts.stream(), 0);
		} else if (caminho.startsWith("/posts/")) {
			escolhidos = pagina(posts.stream(), Integer.parseInt(caminho.substring(7)));
		} else {
			String site = parametros.get("id");
			if (!sites.containsKey(site)) {
				throw new FileNotFoundException(caminho);
			}
			Stream<String[]> doSite = posts.stream().filter(p -> p[1].equals(site));
			if (caminho.equals("/site")) {
				escolhidos = pagina(doSite, 0);
			} else {
				long indice = Long.parseLong(parametros.get("index"));
				if (caminho.equals("/site/new")) {
					escolhidos = doSite.filter(p -> id(p) > indice);
				} else if (caminho.equals("/site/old")) {
					escolhidos = pagina(doSite.filter(p -> id(p) < indice), 0);
				} else {
					throw new FileNotFoundException(caminho);
				}
			}
		}
		return lista(escolhidos, p -> objeto("id", p[0], "descricao", p[3], "caminho", p[2], "site", sites.get(p[1])[1]));
	}

	private static List<String[]> ler(Path arquivo, int campos) throws IOException {
		List<String[]> linhas = new ArrayList<>();
		for (String linha : Files.readAllLines(arquivo, StandardCharsets.UTF_8)) {
			if (!linha.isBlank() && !linha.startsWith("#")) {
				linhas.add(linha.split("\\|", campos));
			}
		}
		return linhas;
	}

	private static long id(String[] post) {
		return Long.parseLong(post[0]);
	}

	private static Stream<String[]> pagina(Stream<String[]> posts, int numero) {
		return posts.skip((long) numero * POR_PAGINA).limit(POR_PAGINA);
	}

	private static String lista(Stream<String[]> itens, Function<String[], String> comoObjeto) {
		return itens.map(comoObjeto).collect(Collectors.joining(",", "[", "]"));
	}

	private static String objeto(String... chavesValores) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < chavesValores.length; i += 2) {
			json.append(i == 0 ? "" : ",").append('"').append(chavesValores[i]).append("\":\"")
					.append(chavesValores[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}

	private static Map<String, String> parametros(String query) {
		Map<String, String> parametros = new HashMap<>();
		if (query != null) {
			for (String par : query.split("&")) {
				String[] chaveValor = par.split("=", 2);
				parametros.put(chaveValor[0], chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], StandardCharsets.UTF_8) : "");
			}
		}
		return parametros;
	}
}
