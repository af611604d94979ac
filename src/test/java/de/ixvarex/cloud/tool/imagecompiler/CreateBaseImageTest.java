package de.ixvarex.cloud.tool.imagecompiler;

import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.run;
import static de.ixvarex.cloud.tool.imagecompiler.ImageManagerRun.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DockerEngineStandIn;

class CreateBaseImageTest {

	@TempDir
	File dir;

	@Test
	void createsBaseImageThatBuildImageAccepts() throws Exception {
		DockerEngineStandIn engine = new DockerEngineStandIn(0);
		// A system property, not an environment variable, so the running JVM can set it.
		System.setProperty("DOCKER_HOST", "tcp://127.0.0.1:" + engine.getPort());
		try {
			String out = run("createBaseImage", "-targetPath", dir.getPath(), "-targetImage", "base:1");
			assertTrue(out.contains("Finish creating base image."), out);
			String defaultDockerfile;
			// The expected text is the x86 Dockerfile bundled as a class path resource; the image
			// must carry it unchanged as its "dockerfile" entry.
			try (InputStream in = getClass().getResourceAsStream("/de/ixvarex/cloud/tool/createBaseImage/Dockerfile-orchestra-container-x86")) {
				defaultDockerfile = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			assertEquals(defaultDockerfile, ImageManagerRun.imageFiles(new File(dir, "base.tar")).get("dockerfile"));
			// Zero images counted by the engine after the run.
			assertEquals(0, engine.imageCount());

			File context = new File(dir, "context");
			File dockerfile = write(new File(context, "Dockerfile"), "FROM scratch\n");
			write(new File(context, "app.txt"), "app");
			// With -dockerFile, the Dockerfile's folder is the context, so app.txt next to it must
			// appear in own.tar too.
			out = run("createBaseImage", "-targetPath", dir.getPath(), "-targetImage", "own:2", "-dockerFile", dockerfile.getPath());
			assertTrue(out.contains("Finish creating base image."), out);
			Map<String, String> files = ImageManagerRun.imageFiles(new File(dir, "own.tar"));
			assertEquals("FROM scratch\n", files.get("Dockerfile"));
			assertEquals("app", files.get("app.txt"));
		} finally {
			engine.stop();
		}

		File orchestra = new File(dir, "orchestra");
		write(new File(orchestra, "startscripts/Unix/orchestra.sh"), "#!/bin/sh\n");
		write(new File(orchestra, "startscripts/Unix/orchestra_env.sh"), "ORC_JAVA_HOME=$JAVA_HOME\n");
		write(new File(orchestra, "base/classes/logging.properties"), "level=INFO\n");
		// Shows that the default base.tar written earlier is accepted by buildImage, since it
		// yields an image holding the release's start script.
		String out = run("buildImage", "-orchestraPath", orchestra.getPath(), "-baseImage", new File(dir, "base.tar").getPath(),
				"-targetPath", dir.getPath(), "-targetImage", "app:1");
		assertTrue(out.contains("Build Success. Image name: app:1"), out);
		assertEquals("#!/bin/sh\n", ImageManagerRun.imageFiles(new File(dir, "app.tar")).get("home/orchestra/startscripts/Unix/orchestra.sh"));
	}
}
