/*
 * Tests the buildImage and updateImage commands end to end through ImageManagerRun.run, against
 * the small one-layer base image that ImageManagerRun writes. Each test builds a release in the
 * temp directory, runs the command, then reads the written image tar back with imageFiles and
 * checks file contents and the image configuration. build adds the common arguments, always
 * targets app:1 in images and expects app.tar there, so one test can build several times and
 * overwrite that file.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildImageTest {

	@TempDir
	File dir;
	File baseImage;
	File orchestra;
	File images;

	/**
	 * Runs before each test and creates a minimal standalone release folder named after a version,
	 * with start scripts, one jar and a logging configuration.
	 */
	@BeforeEach
	void release() throws Exception {
		baseImage = ImageManagerRun.baseImage(dir);
		images = new File(dir, "images");
		images.mkdirs();
		orchestra = new File(dir, "orchestra_4.15.0");
		write(new File(orchestra, "startscripts/Unix/orchestra.sh"), "#!/bin/sh\n");
		// Holds a fixed Java path on purpose, so the first test can check that the build rewrites
		// it to $JAVA_HOME.
		write(new File(orchestra, "startscripts/Unix/orchestra_env.sh"), "ORC_JAVA_HOME=/usr/lib/jvm/default-runtime\n");
		write(new File(orchestra, "base/lib/old.jar"), "old");
		write(new File(orchestra, "base/classes/logging.properties"), "handlers=java.util.logging.FileHandler\n");
	}

	private Map<String, String> build(String source, String... switches) throws Exception {
		// Puts the extra switches after the fixed arguments; a successful build is recognised only
		// by the success line in the printed output.
		String[] args = { "buildImage", "-orchestraPath", source, "-baseImage", baseImage.getPath(),
				"-targetPath", images.getPath(), "-targetImage", "app:1" };
		String[] all = new String[args.length + switches.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(switches, 0, all, args.length, switches.length);
		String out = run(all);
		assertTrue(out.contains("Build Success. Image name: app:1"), out);
		return ImageManagerRun.imageFiles(new File(images, "app.tar"));
	}

	@Test
	void buildsFromFolderZipAndTarGz() throws Exception {
		// Folder source: -remove takes a path relative to the release root and drops that file
		// from the image.
		Map<String, String> files = build(orchestra.getPath(), "-remove", "base/lib/old.jar");
		assertEquals("#!/bin/sh\n", files.get("home/orchestra/startscripts/Unix/orchestra.sh"));
		assertEquals("ORC_JAVA_HOME=$JAVA_HOME\n", files.get("home/orchestra/startscripts/Unix/orchestra_env.sh"));
		// The key set is passed as the failure message so a failing run shows every path the image
		// holds.
		assertFalse(files.containsKey("home/orchestra/base/lib/old.jar"), files.keySet().toString());
		// The base layer's file is still present, so the release is added on top of the base
		// image's layers rather than replacing them.
		assertEquals("base", files.get("etc/base.txt"));
		String config = files.get("config.json");
		assertTrue(config.contains("\"8090/tcp\""), config);
		assertTrue(config.contains("[\"./orchestra.sh\",\"run\"]"), config);
		assertTrue(config.contains("\"WorkingDir\":\"/home/orchestra/startscripts/Unix\""), config);
		assertTrue(config.contains("ORCHESTRA_CONTAINER_MODE_ACTIVE=true"), config);

		// Collects the release files under a top folder named like the release, so the ZIP and
		// tar.gz built below hold the same tree and the build must look inside that folder.
		Map<String, byte[]> entries = new HashMap<>();
		for (Path file : Files.walk(orchestra.toPath()).filter(Files::isRegularFile).toList()) {
			entries.put("orchestra_4.15.0/" + orchestra.toPath().relativize(file), Files.readAllBytes(file));
		}
		File zip = new File(dir, "orchestra_4.15.0.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue());
			}
		}
		File newJar = write(new File(dir, "new.jar"), "new");
		// The ZIP is made from the untouched folder and has no -remove, so old.jar stays next to
		// the jar added by -copyLib under base/lib.
		files = build(zip.getPath(), "-copyLib", newJar.getPath());
		assertEquals("new", files.get("home/orchestra/base/lib/new.jar"));
		assertEquals("old", files.get("home/orchestra/base/lib/old.jar"));

		// The tar.gz is the tar from ImageManagerRun.tar wrapped in gzip; only one start script is
		// checked, to show that this archive type is unpacked as well.
		File tarGz = new File(dir, "orchestra_4.15.0.tar.gz");
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(tarGz))) {
			out.write(ImageManagerRun.tar(entries));
		}
		files = build(tarGz.getPath());
		assertEquals("#!/bin/sh\n", files.get("home/orchestra/startscripts/Unix/orchestra.sh"));
	}

	@Test
	void tomcatReleaseGetsDefaultSetenv() throws Exception {
		File release = new File(dir, "release_4.15.0");
		write(new File(release, "Application/orchestra/WEB-INF/classes/logging.properties"),
				"handlers=java.util.logging.FileHandler\njava.util.logging.FileHandler.pattern = %h/orchestra.log\nlevel=INFO\n");
		File tomcat = new File(dir, "tomcat");
		write(new File(tomcat, "bin/catalina.sh"), "#!/bin/sh\n");

		Map<String, String> files = build(release.getPath(), "-tomcatPath", tomcat.getPath());
		assertEquals("#!/bin/sh\n", files.get("opt/tomcat/bin/catalina.sh"));
		// setenv.sh is not in the tomcat folder, so the build has to add it, and it must set a
		// memory limit relative to the available RAM.
		assertTrue(files.get("opt/tomcat/bin/setenv.sh").contains("-XX:MaxRAMPercentage"), files.keySet().toString());
		// Only the FileHandler pattern line changes, from the home folder to /tmp/orchestra/logs;
		// the other lines stay as they were.
		assertEquals("handlers=java.util.logging.FileHandler\njava.util.logging.FileHandler.pattern = /tmp/orchestra/logs/orchestra_%g.mlog\nlevel=INFO\n",
				files.get("opt/tomcat/webapps/orchestra/WEB-INF/classes/logging.properties"));
		String config = files.get("config.json");
		// The Tomcat variant exposes 8080 and starts catalina.sh, unlike the 8090 and orchestra.sh
		// of the standalone build.
		assertTrue(config.contains("\"8080/tcp\"") && config.contains("[\"./catalina.sh\",\"run\"]"), config);
	}

	@Test
	void updateImageAddsFiles() throws Exception {
		// Records the tmpCopy* entries in the JVM temp folder before the run, so the last
		// assertion can show that updateImage removes its own copies.
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		FilenameFilter tempCopies = (folder, name) -> name.startsWith("tmpCopy");
		Set<String> before = Set.of(tmp.list(tempCopies));
		File lib = write(new File(dir, "extra.jar"), "extra");
		File file = write(new File(dir, "note.txt"), "note");
		// The -copy value is "source|target path in the image"; -copyLib places the jar under
		// home/orchestra/base/lib for the standalone type.
		String out = run("updateImage", "-image", baseImage.getPath(), "-type", "standalone", "-targetImage", "app:2",
				"-targetPath", images.getPath(), "-copyLib", lib.getPath(), "-copy", file.getPath() + "|/etc/note.txt");
		assertTrue(out.contains("Update image successfully."), out);

		Map<String, String> files = ImageManagerRun.imageFiles(new File(images, "app.tar"));
		assertEquals("extra", files.get("home/orchestra/base/lib/extra.jar"));
		assertEquals("note", files.get("etc/note.txt"));
		assertEquals("base", files.get("etc/base.txt"));
		assertEquals(before, Set.of(tmp.list(tempCopies)));
	}
}
