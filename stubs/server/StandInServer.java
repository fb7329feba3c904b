/*
 * Stand-in for the maker's version server and promo (ad) server, for this machine only.
 * Run from the project folder: java stubs/server/StandInServer.java
 *
 * TCP 8090: reads one CRLF-ended line (a URL-encoded request naming "package"), answers one JSON
 *           line {"url": <promo folder name>, "imgs": [<addresses of the images in promo/>]}.
 * HTTP 8091: GET /check/<package> answers "<newest version code> <oldest allowed>" from the file
 *           versions beside this one; GET /promo/<file> serves that image.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer
{
	static final File HOME = new File(System.getProperty("standin.home", "stubs/server"));
	static final int HTTP_PORT = 8091;

	public static void main(String[] args) throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		http.createContext("/check/", exchange -> check(exchange));
		http.createContext("/promo/", exchange -> promo(exchange));
		http.start();
		ServerSocket tcp = new ServerSocket(8090, 50, loopback);
		System.out.println("stand-in server on localhost:8090 (promo) and :" + HTTP_PORT + " (check, images)");
		while (true)
		{
			try (Socket socket = tcp.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String request = URLDecoder.decode(in.readLine(), "UTF-8");
				Matcher m = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(request);
				String name = (m.find() ? m.group(1) : "any") + ".promo";
				StringBuilder imgs = new StringBuilder();
				String[] files = new File(HOME, "promo").list();
				Arrays.sort(files);
				for (String file : files)
					imgs.append(imgs.length() == 0 ? "" : ",").append("\"http://localhost:" + HTTP_PORT + "/promo/" + file + "\"");
				OutputStream out = socket.getOutputStream();
				out.write(("{\"url\": \"" + name + "\", \"imgs\": [" + imgs + "]}\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			catch (Exception e)
			{
				System.out.println("promo request failed: " + e);
			}
		}
	}

	static void check(HttpExchange exchange) throws java.io.IOException
	{
		String pkg = exchange.getRequestURI().getPath().substring("/check/".length());
		for (String line : Files.readAllLines(new File(HOME, "versions").toPath()))
		{
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && f[0].equals(pkg))
			{
				send(exchange, 200, (f[1] + " " + f[2] + "\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		send(exchange, 404, new byte[0]);
	}

	static void promo(HttpExchange exchange) throws java.io.IOException
	{
		File file = new File(new File(HOME, "promo"), new File(exchange.getRequestURI().getPath()).getName());
		if (file.isFile())
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			send(exchange, 404, new byte[0]);
	}

	static void send(HttpExchange exchange, int code, byte[] body) throws java.io.IOException
	{
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
