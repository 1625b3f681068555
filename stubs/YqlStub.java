/*
 * A stand-in for Yahoo's YQL service and Yahoo Finance's headline pages, which are gone.
 *
 * Started as: java stubs/YqlStub.java PORT HEADLINES_FILE
 * It listens on 127.0.0.1:PORT; the headline puller reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so requests arrive with the full YQL URL.
 * For a query q over the page http://finance.yahoo.com/q/h?s=SYMBOL&t=yyyy-MM-dd it answers, in
 * file order, the headlines that HEADLINES_FILE (lines SYMBOL,yyyy-MM-dd,headline text) lists for
 * that symbol and date, each as <a>headline</a>; a q with no such page gets 400.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class YqlStub {
	private static final Pattern HEADLINE_PAGE = Pattern.compile("url=\"http://finance\\.yahoo\\.com/q/h\\?s=([^&\"]*)&t=([^&\"]*)\"");

	public static void main(String[] args) throws IOException {
		final List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String q = "";
				String query = exchange.getRequestURI().getRawQuery();
				for (String param : (query == null ? "" : query).split("&")) {
					if (param.startsWith("q=")) {
						q = URLDecoder.decode(param.substring(2), "UTF-8");
					}
				}
				Matcher page = HEADLINE_PAGE.matcher(q);
				if (!page.find()) {
					exchange.sendResponseHeaders(400, -1);
					exchange.close();
					return;
				}
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><results>");
				for (String line : lines) {
					String[] fields = line.split(",", 3);
					if (fields.length == 3 && fields[0].equals(page.group(1)) && fields[1].equals(page.group(2))) {
						xml.append("<a>").append(fields[2].replace("&", "&amp;").replace("<", "&lt;")).append("</a>");
					}
				}
				byte[] body = xml.append("</results></query>").toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.out.println("YQL stand-in listening on 127.0.0.1:" + args[0]);
	}
}
