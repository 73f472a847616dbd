package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the fair's content server, which can't be had here. It serves a plain folder the
 * way the app asks for it, on 127.0.0.1: GET /md5s/MD5 gives the file, or the folder index, with
 * that md5 (the root index also under the fixed hash); GET /md5s/MD5.zip gives a folder below the
 * root as a zip of its index and its files, each entry named by its md5. A folder index is
 * {"f":[{"n":name,"m":md5}...],"d":[{"n":name,"m":md5 of its index}...]}. Everything is worked out
 * anew from the folder on each request, so a changed file is served at once.
 */
public class ContentServer {

	public static final String ROOT_HASH = "0018154711890l8c0841d74522945347";

	private final File root;
	private final int port;
	private HttpServer server;
	/** Hashes asked for since start, in order. */
	public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

	public ContentServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/md5s/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/md5s/".length());
		requests.add(name);
		byte[] body = null;
		try {
			Map<String, byte[]> blobs = new HashMap<String, byte[]>();
			Map<String, File> folders = new HashMap<String, File>();
			String rootIndex = index(root, blobs, folders);
			blobs.put(ROOT_HASH, blobs.get(rootIndex));
			if (name.endsWith(".zip")) {
				String indexMd5 = name.substring(0, name.length() - 4);
				File folder = folders.get(indexMd5);
				if (folder != null && !folder.equals(root)) {
					body = zip(folder, indexMd5, blobs);
				}
			} else {
				body = blobs.get(name);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** Records every file and folder index below folder by md5; returns the folder's index md5. */
	private static String index(File folder, Map<String, byte[]> blobs, Map<String, File> folders)
			throws IOException, NoSuchAlgorithmException {
		StringBuilder files = new StringBuilder();
		StringBuilder dirs = new StringBuilder();
		File[] children = folder.listFiles();
		Arrays.sort(children);
		for (File child : children) {
			StringBuilder list = child.isDirectory() ? dirs : files;
			String md5 = child.isDirectory() ? index(child, blobs, folders) : put(Files.readAllBytes(child.toPath()), blobs);
			list.append(list.length() == 0 ? "" : ",").append("{\"n\":\"").append(child.getName())
					.append("\",\"m\":\"").append(md5).append("\"}");
		}
		String json = "{\"f\":[" + files + "],\"d\":[" + dirs + "]}";
		String md5 = put(json.getBytes(StandardCharsets.UTF_8), blobs);
		folders.put(md5, folder);
		return md5;
	}

	/** The folder's index and its files, each entry named by its md5 and each md5 once. */
	private static byte[] zip(File folder, String indexMd5, Map<String, byte[]> blobs) throws IOException, NoSuchAlgorithmException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		entry(zip, indexMd5, blobs.get(indexMd5));
		java.util.Set<String> names = new java.util.HashSet<String>(Arrays.asList(indexMd5));
		for (File child : folder.listFiles()) {
			if (child.isFile()) {
				byte[] data = Files.readAllBytes(child.toPath());
				String md5 = md5(data);
				if (names.add(md5)) {
					entry(zip, md5, data);
				}
			}
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private static String put(byte[] data, Map<String, byte[]> blobs) throws NoSuchAlgorithmException {
		String md5 = md5(data);
		blobs.put(md5, data);
		return md5;
	}

	private static String md5(byte[] data) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
