// Stand-in for the config and songs servers, which can't be had here. From the project's root: java stubs/server/SongsServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SongsServer
{
	static final Path DIR = Path.of("stubs/server");

	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", SongsServer::handle);
		server.start();
	}

	static void handle(HttpExchange exchange) throws java.io.IOException
	{
		int status = 200;
		byte[] body = new byte[0];
		try
		{
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&"))
				query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
			String path = exchange.getRequestURI().getPath();
			Path song = DIR.resolve("songs/" + query.get("code") + ".mp3");
			if (path.equals("/settings/0"))
				body = Files.readAllBytes(DIR.resolve("config.json"));
			else if (!validToken(exchange.getRequestHeaders().getFirst("Authorization")))
				status = 401;
			else if (path.equals("/search"))
			{
				StringJoiner json = new StringJoiner(",", "[", "]");
				for (String line : Files.readAllLines(DIR.resolve("catalogue.tsv")))
				{
					String[] fields = line.split("\t");
					if (fields[1].toLowerCase().contains(query.get("query").toLowerCase()))
						json.add("{\"title\":\"" + fields[1] + "\",\"time\":\"" + fields[2] + "\",\"code\":\"" + fields[0] + "\"}");
				}
				body = json.toString().getBytes("UTF-8");
			}
			else if (path.equals("/download") && Files.isRegularFile(song))
				body = Files.readAllBytes(song);
			else
				status = 404;
		}
		catch (Exception e)
		{
			status = 400;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static boolean validToken(String header)
	{
		try
		{
			String user = new String(Base64.getDecoder().decode(header.substring("Basic ".length())));
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"), new IvParameterSpec("sdfghjkl;zxcvbnm".getBytes()));
			long time = Long.parseLong(new String(cipher.doFinal(Base64.getDecoder().decode(user.substring("songs.example:".length())))));
			return header.startsWith("Basic ") && user.startsWith("songs.example:") && Math.abs(System.currentTimeMillis() / 1000 - time) <= 300;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
