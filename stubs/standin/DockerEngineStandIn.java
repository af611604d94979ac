/*
 * STAND-IN for the Docker engine, which is not rebuilt here. It serves the three Docker API calls that the
 * Image Manager's createBaseImage makes through docker-java, on 127.0.0.1 and the port it is given:
 *   POST   /build              keeps an image in `docker save` layout whose one layer is the build context
 *   GET    /images/{name}/get  that image as tar
 *   DELETE /images/{id}        drops it
 * (also with a /v1.xx prefix). It does not run RUN lines or pull the FROM image.
 * Start: java standin.DockerEngineStandIn <port>, then DOCKER_HOST=tcp://127.0.0.1:<port>
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DockerEngineStandIn {

	private static final Pattern BUILD = Pattern.compile("(/v[0-9.]+)?/build");
	private static final Pattern SAVE = Pattern.compile("(/v[0-9.]+)?/images/(.+)/get");
	private static final Pattern REMOVE = Pattern.compile("(/v[0-9.]+)?/images/(.+)");

	/** image id (sha256:...) to its tags and its tar */
	private final Map<String, List<String>> tags = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final HttpServer server;

	public DockerEngineStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public int imageCount() {
		return images.size();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			String method = exchange.getRequestMethod();
			Matcher matcher;
			if (method.equals("POST") && BUILD.matcher(path).matches()) {
				build(exchange);
			} else if (method.equals("GET") && (matcher = SAVE.matcher(path)).matches()) {
				String id = find(matcher.group(2));
				respond(exchange, id == null ? 404 : 200, "application/x-tar", id == null ? notFound(matcher.group(2)) : images.get(id));
			} else if (method.equals("DELETE") && (matcher = REMOVE.matcher(path)).matches()) {
				String id = find(matcher.group(2));
				if (id != null) {
					// A DELETE by tag drops the whole image with all its tags, where Docker only
					// untags while other tags still refer to the image.
					images.remove(id);
					tags.remove(id);
				}
				respond(exchange, id == null ? 404 : 200, "application/json",
						id == null ? notFound(matcher.group(2)) : ("[{\"Deleted\":\"" + id + "\"}]").getBytes(StandardCharsets.UTF_8));
			} else {
				respond(exchange, 404, "application/json", "{\"message\":\"not served by the stand-in\"}".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			respond(exchange, 500, "application/json", ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void build(HttpExchange exchange) throws Exception {
		byte[] context = exchange.getRequestBody().readAllBytes();
		// Only a gzip context is unpacked here, while the Docker engine also takes bzip2 and xz
		// contexts.
		if (context.length > 1 && context[0] == (byte) 0x1f && context[1] == (byte) 0x8b) {
			context = new GZIPInputStream(new ByteArrayInputStream(context)).readAllBytes();
		}
		List<String> imageTags = new ArrayList<>();
		String query = exchange.getRequestURI().getRawQuery();
		// Only the t= parameters are read, and the dockerfile, buildargs and other build options
		// that Docker honors are ignored.
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith("t=")) {
				imageTags.add(URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8));
			}
		}
		String diffId = sha256(context);
		// The config is fixed as amd64 linux with an empty config block, where Docker records the
		// platform and fills config from Dockerfile instructions such as ENV and CMD.
		String config = "{\"architecture\":\"amd64\",\"os\":\"linux\",\"config\":{},"
				+ "\"rootfs\":{\"type\":\"layers\",\"diff_ids\":[\"" + diffId + "\"]}}";
		String id = sha256(config.getBytes(StandardCharsets.UTF_8));
		String layerName = diffId.substring(7) + "/layer.tar";
		StringBuilder repoTags = new StringBuilder();
		for (String tag : imageTags) {
			repoTags.append(repoTags.length() == 0 ? "" : ",").append('"').append(tag).append('"');
		}
		String manifest = "[{\"Config\":\"" + id.substring(7) + ".json\",\"RepoTags\":[" + repoTags + "],\"Layers\":[\"" + layerName + "\"]}]";

		ByteArrayOutputStream tar = new ByteArrayOutputStream();
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
			addEntry(out, "manifest.json", manifest.getBytes(StandardCharsets.UTF_8));
			addEntry(out, id.substring(7) + ".json", config.getBytes(StandardCharsets.UTF_8));
			addEntry(out, layerName, context);
		}
		images.put(id, tar.toByteArray());
		tags.put(id, imageTags);

		StringBuilder stream = new StringBuilder();
		// One step is reported whatever the Dockerfile holds, where Docker streams one step per
		// instruction.
		stream.append("{\"stream\":\"Step 1/1 : build context of ").append(context.length).append(" bytes taken as the image layer\\n\"}\r\n");
		stream.append("{\"aux\":{\"ID\":\"").append(id).append("\"}}\r\n");
		stream.append("{\"stream\":\"Successfully built ").append(id, 7, 19).append("\\n\"}\r\n");
		for (String tag : imageTags) {
			stream.append("{\"stream\":\"Successfully tagged ").append(tag).append("\\n\"}\r\n");
		}
		respond(exchange, 200, "application/json", stream.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** @return the id of the image with this id (or its short form), tag, or repository name */
	private String find(String name) {
		for (Map.Entry<String, List<String>> image : tags.entrySet()) {
			String id = image.getKey();
			if (id.equals(name) || id.substring(7).startsWith(name)) {
				return id;
			}
			for (String tag : image.getValue()) {
				if (tag.equals(name) || tag.equals(name + ":latest") || tag.startsWith(name + ":")) {
					return id;
				}
			}
		}
		return null;
	}

	private static byte[] notFound(String name) {
		return ("{\"message\":\"No such image: " + name + "\"}").getBytes(StandardCharsets.UTF_8);
	}

	private static void addEntry(TarArchiveOutputStream out, String name, byte[] data) throws IOException {
		TarArchiveEntry entry = new TarArchiveEntry(name);
		entry.setSize(data.length);
		out.putArchiveEntry(entry);
		out.write(data);
		out.closeArchiveEntry();
	}

	private static String sha256(byte[] data) throws NoSuchAlgorithmException {
		return "sha256:" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
	}

	private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		DockerEngineStandIn engine = new DockerEngineStandIn(Integer.parseInt(args[0]));
		System.out.println("Docker engine stand-in listening on 127.0.0.1:" + engine.getPort());
	}
}
