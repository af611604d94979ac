/*
 * Runs ImageManager.main in-process and captures what it prints, and writes and reads image tar
 * files in the docker save layout for the tests. baseImage builds a manifest, a config and one
 * uncompressed layer with tar; imageFiles reverses this, using the manifest to find the config and
 * the layers. All content is treated as UTF-8 text.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Runs the Image Manager as a user does, and makes and reads the image tar files (docker save layout) of the tests.
 */
public class ImageManagerRun {

	/** Runs ImageManager.main with the arguments and returns what it printed */
	public static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The replacement stream flushes on each println and encodes in UTF-8, matching how the
		// buffer is decoded on return.
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			ImageManager.main(args);
		} finally {
			// Restoring in finally keeps later tests printing to the real console even when main
			// throws.
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	/** Writes a small base image: one layer holding etc/base.txt */
	public static File baseImage(File dir) throws Exception {
		byte[] layer = tar(Map.of("etc/base.txt", "base".getBytes(StandardCharsets.UTF_8)));
		// The diff ID is the SHA-256 of the uncompressed layer tar, as the image config format
		// requires, written as "sha256:" followed by lowercase hex.
		String diffId = "sha256:" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(layer));
		String config = "{\"architecture\":\"amd64\",\"os\":\"linux\",\"config\":{\"Env\":[\"PATH=/bin\"]},"
				+ "\"rootfs\":{\"type\":\"layers\",\"diff_ids\":[\"" + diffId + "\"]}}";
		// The repo tag here is base:1 whatever name the caller later uses; the file is always
		// base.tar in the given folder.
		String manifest = "[{\"Config\":\"config.json\",\"RepoTags\":[\"base:1\"],\"Layers\":[\"layer.tar\"]}]";
		File image = new File(dir, "base.tar");
		Files.write(image.toPath(), tar(Map.of("manifest.json", manifest.getBytes(StandardCharsets.UTF_8),
				"config.json", config.getBytes(StandardCharsets.UTF_8), "layer.tar", layer)));
		return image;
	}

	public static byte[] tar(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				TarArchiveEntry entry = new TarArchiveEntry(file.getKey());
				// The size must be set before putArchiveEntry, because the tar header holding it
				// is written at that call.
				entry.setSize(file.getValue().length);
				out.putArchiveEntry(entry);
				out.write(file.getValue());
				out.closeArchiveEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** Reads an image tar: the files of all its layers (path without leading '/', content) and, as "config.json", its configuration */
	public static Map<String, String> imageFiles(File imageTar) throws IOException {
		Map<String, byte[]> entries = readTar(new FileInputStream(imageTar));
		String manifest = new String(entries.get("manifest.json"), StandardCharsets.UTF_8);
		Map<String, String> files = new HashMap<>();
		// Only the first "Config" value in the manifest is used, so an image with several
		// manifests is read as its first one.
		Matcher config = Pattern.compile("\"Config\"\\s*:\\s*\"([^\"]+)\"").matcher(manifest);
		config.find();
		// The configuration is stored under the key "config.json" whatever file name the manifest
		// gives it.
		files.put("config.json", new String(entries.get(config.group(1)), StandardCharsets.UTF_8));
		Matcher layers = Pattern.compile("\"Layers\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(manifest);
		layers.find();
		// Turns the JSON array text into plain names, so ["a.tar","b.tar"] becomes a.tar and
		// b.tar, read in manifest order.
		for (String layer : layers.group(1).replace("\"", "").split(",")) {
			byte[] data = entries.get(layer.trim());
			InputStream in = new ByteArrayInputStream(data);
			// Layers starting with the gzip magic bytes 0x1f 0x8b are decompressed; anything else
			// is read as a plain tar.
			if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
				in = new GZIPInputStream(in);
			}
			// Leading "./" or "/" is stripped so lookups use paths like "etc/base.txt"; a later
			// layer's file replaces an earlier one with the same path.
			readTar(in).forEach((name, content) -> files.put(name.replaceFirst("^\\./", "").replaceFirst("^/", ""),
					new String(content, StandardCharsets.UTF_8)));
		}
		return files;
	}

	private static Map<String, byte[]> readTar(InputStream in) throws IOException {
		Map<String, byte[]> entries = new HashMap<>();
		try (TarArchiveInputStream tar = new TarArchiveInputStream(in)) {
			TarArchiveEntry entry;
			while ((entry = tar.getNextEntry()) != null) {
				// Directory entries are skipped, so the map holds only files and empty folders do
				// not show.
				if (!entry.isDirectory()) {
					// readAllBytes on the tar stream reads only up to the end of the current
					// entry.
					entries.put(entry.getName(), tar.readAllBytes());
				}
			}
		}
		return entries;
	}

	public static File write(File file, String content) throws IOException {
		// Creates the missing parent folders first, so tests can write nested release paths in one
		// call; the file must have a parent.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}
}
