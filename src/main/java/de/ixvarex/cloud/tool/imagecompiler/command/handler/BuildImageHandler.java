/*
 * Builds a container image tar from an application artifact, an optional Java runtime and an
 * optional tomcat directory, using Jib. buildImage extracts each input into one temp directory
 * with extractFile, checks the layouts and applies the remove and copy lists to a temp copy. It
 * then picks either the tomcat layout (/opt/tomcat) or the standalone layout (/home/orchestra) and
 * rewrites the logging and env files into extra files. It stacks these as file layers under the
 * main layer and writes the image with Jib. The temp directory is deleted in a finally block, so
 * every helper writes its files only under that directory.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import com.google.cloud.tools.jib.api.Containerizer;
import com.google.cloud.tools.jib.api.Jib;
import com.google.cloud.tools.jib.api.JibContainerBuilder;
import com.google.cloud.tools.jib.api.TarImage;
import com.google.cloud.tools.jib.api.buildplan.AbsoluteUnixPath;
import com.google.cloud.tools.jib.api.buildplan.FileEntriesLayer;
import com.google.cloud.tools.jib.api.buildplan.FileEntriesLayer.Builder;
import com.google.cloud.tools.jib.api.buildplan.FilePermissions;
import com.google.cloud.tools.jib.api.buildplan.FilePermissionsProvider;
import com.google.cloud.tools.jib.api.buildplan.Port;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.io.FileUtils;

import ixvarex.license.util.io.StreamHelper;

public class BuildImageHandler {
	/**
	 * Tomcat layout: the artifact lands in the webapp folder and the entrypoint runs catalina.sh
	 * from bin/. The two LOGGING_PROPERTIES_FILE constants hold the path inside the artifact and
	 * the path inside the image.
	 */
	private static final String ORCHESTRA_TARGET_TOMCAT_DIR = "/opt/tomcat/";
	public static final String ORCHESTRA_TARGET_BASE_DIR = ORCHESTRA_TARGET_TOMCAT_DIR + "webapps/orchestra/";
	private static final String ORCHESTRA_TARGET_WORKING_DIR = ORCHESTRA_TARGET_TOMCAT_DIR + "bin/";
	private static final String ORCHESTRA_TARGET_START_SCRIPT = "./catalina.sh";
	public static final String ORCHESTRA_TARGET_WEBINF = ORCHESTRA_TARGET_BASE_DIR + "WEB-INF";
	private static final int ORCHESTRA_TARGET_PORT = 8080;
	private static final String ORCHESTRA_LOGGING_PROPERTIES_FILE = "/WEB-INF/classes/logging.properties";
	private static final String ORCHESTRA_TARGET_LOGGING_PROPERTIES_FILE = ORCHESTRA_TARGET_TOMCAT_DIR + "webapps/orchestra/WEB-INF/classes/logging.properties";
	
	/**
	 * Standalone layout: the artifact lands in /home/orchestra and starts from startscripts/Unix/
	 * on port 8090.
	 */
	public static final String JETTY_TARGET_BASE_DIR = "/home/orchestra/";
	private static final String JETTY_TARGET_WORKING_DIR = JETTY_TARGET_BASE_DIR + "startscripts/Unix/";
	private static final String JUNO_TARGET_START_SCRIPT = "./orchestra_juno.sh";
	private static final String STANDALONE_TARGET_START_SCRIPT = "./orchestra.sh";
	public static final String JETTY_TARGET_BASE = JETTY_TARGET_BASE_DIR + "base";
	private static final int JETTY_TARGET_PORT = 8090;
	private static final String JETTY_LOGGING_PROPERTIES_FILE = "/base/classes/logging.properties";
	private static final String JETTY_TARGET_LOGGING_PROPERTIES_FILE = JETTY_TARGET_BASE_DIR + "base/classes/logging.properties";
	private static final String JETTY_TARGET_ORCHESTRA_ENV_FILE = JETTY_TARGET_BASE_DIR + "startscripts/Unix/orchestra_env.sh";
	
	/**
	 * The Java runtime is copied to /java unless the env file assigns ORC_JAVA_HOME a value other
	 * than the literal $JAVA_HOME.
	 */
	private static final String TARGET_JAVA_DIR = "/java";
	private static final String ORC_JAVA_HOME = "ORC_JAVA_HOME";
	private static final String ORC_JAVA_HOME_VALUE = "$JAVA_HOME";
	/**
	 * Returns mode 755 for every entry whatever its source or destination; buildImage uses it only
	 * for the Java runtime layer.
	 */
	public static FilePermissionsProvider PERMISSIONPROVIDER_755 = new FilePermissionsProvider() {
		@Override
		public FilePermissions get(Path sourcePath, AbsoluteUnixPath destinationPath) {
			return FilePermissions.fromOctalString("755");
		}
	};
	/**
	 * Returns mode 777 for every entry; used for the artifact, tomcat, copied files and the
	 * generated directories, so any container user can write them.
	 */
	public static FilePermissionsProvider PERMISSIONPROVIDER_777 = new FilePermissionsProvider() {
		@Override
		public FilePermissions get(Path sourcePath, AbsoluteUnixPath destinationPath) {
			return FilePermissions.fromOctalString("777");
		}
	};

	/**
	 * Adds each listed path to the layer builder under libPath. A plain file is placed at libPath
	 * plus its name, so libPath must end with a slash: "/x/lib/" with "a.jar" gives
	 * "/x/lib/a.jar". A directory is mapped onto libPath itself, so its contents merge into that
	 * folder.
	 */
	public static void copyLib(Builder builder, String libPath, List<String> copyLibList) throws IOException {
		TerminalHelper.println("Start copying files to lib directory.");
		for (String copyLib : copyLibList) {
			String fileOut = libPath;
			File copyLibFile = new File(copyLib);
			if (!copyLibFile.isDirectory()) {
				fileOut = fileOut + copyLibFile.getName();
			}
			builder.addEntryRecursive(Paths.get(copyLib), AbsoluteUnixPath.get(fileOut), PERMISSIONPROVIDER_777);
		}
		TerminalHelper.println("Finish copying files to lib directory.");
	}
	
	/**
	 * Maps each local source path (key) recursively onto its image path (value). A null map is
	 * ignored.
	 */
	public static void copyToTargetImage(Builder builder, Map<String, String> copyMap) throws IOException {
		if (copyMap == null) {
			return;
		}
		TerminalHelper.println("Start copying files to image");
		for (String key : copyMap.keySet()) {
			builder.addEntryRecursive(Paths.get(key), AbsoluteUnixPath.get(copyMap.get(key)), PERMISSIONPROVIDER_777);
		}
		TerminalHelper.println("Finish copying files to image");
	}
	
	/**
	 * Detects old releases from the artifact file name alone, not from its contents.
	 */
	public static boolean isOldOrchestraVersion(String orchestraPath) {
		File theOrchestraPath = new File(orchestraPath);
		String fileName = theOrchestraPath.getName();

		//The first filter is to handle all version number before 4.14.0.0
		for(int i = 0; i < 14; i++) {
			if(fileName.contains("_4." + i + ".")) {
				TerminalHelper.println("Detected an orchestra version before 4.15.0.0");
				return true;
			}
		}

		//The second filter detects older releases by their file name prefix
		if(fileName.startsWith("industrie-release-4.") || fileName.startsWith("-OISB_")) {
			TerminalHelper.println("Detected an orchestra version before 4.15.0.0");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only the configuration getters are read here. Every derived path is rebound to a temp
	 * location as extraction and copying proceed, so the order of the steps below matters.
	 */
	public static void buildImage(BuildImageConfiguration configuration) throws Exception {
		Path tempDir = null;
		List<String> removeList = configuration.getRemoveList();
		List<String> copyLibList = configuration.getCopyLibList();
		String orchestraDir = configuration.getOrchestraDir();
		String tomcatDir = configuration.getTomcatDir();
		String loggingPropertiesPath = configuration.getLoggingPropertiesPath();
			
		try {
			// All extracted, copied and generated files live under this one directory, which the
			// finally block removes.
			tempDir = Files.createTempDirectory("tmpCopy");
			File emptyDir = new File(tempDir.toFile(), "empty");
			// This empty directory is the source that createTmpLayer maps to several image paths
			// to create empty directories there.
			emptyDir.mkdir();
			
			File orchestraTemp = new File(tempDir.toFile(), "orchestra");
			TerminalHelper.println("Start reading orchestra artifact.");
			String decompressedFilepath = extractFile(orchestraDir, orchestraTemp.getAbsolutePath(), null);
			TerminalHelper.println("Finish reading orchestra artifact.");
			// extractFile returns a directory argument unchanged. When the paths still match, the
			// artifact is the caller's own directory and must be copied before files are removed
			// from it.
			boolean isOrchestraMovedToTemp = !orchestraDir.equals(decompressedFilepath);
			orchestraDir = decompressedFilepath;
			String javaDir = configuration.getJavaDir();
			if (javaDir != null) {
				TerminalHelper.println("Start reading java.");
				File javaTemp = new File(tempDir.toFile(), "java");
				javaDir = extractFile(javaDir, javaTemp.getAbsolutePath(), null);
				
				TerminalHelper.println("    Start validating java.");
				
				// The JDK release file is read as properties. It must have a JAVA_VERSION and an
				// OS_NAME containing "linux" in any case, because the image runs Linux.
				String releaseFile = new File(javaDir, "release").getAbsolutePath();
				if (!isExists(releaseFile)) {
					throw new Exception("Failed to validate java directory! The release file is missing.");
				}
				
				try (FileReader reader = new FileReader(releaseFile)){
					Properties props = new Properties();
					props.load(reader);
					
					String javaVersion = props.getProperty("JAVA_VERSION");
					if (javaVersion == null) {
						throw new Exception("Failed to validate java release file! The file does not contain JAVA_VERSION property.");
					}
					
					String javaOS = props.getProperty("OS_NAME");
					if (javaOS == null || !javaOS.toLowerCase().contains("linux")) {
						throw new Exception("Failed to validate java release file! The OS Name is not Linux.");
					}
				} catch (IOException e) {
					throw new Exception("Failed to load release file: " + releaseFile, e);
				}
				
				TerminalHelper.println("    Finish validating java.");
				
				TerminalHelper.println("Finish reading java.");
			}
			
			File jettyEnvFile = null;
			File junoExecFile = null;
			File standaloneExecFile = null;
			File loggingPropertiesInArtifact;
			if (tomcatDir != null) {
				if (!isExists(tomcatDir)) {
					throw new Exception(String.format("Failed to validate tomcat! The directory %s does not exist.", tomcatDir));
				}					
				// A tomcat build uses only the Application/orchestra subfolder of the artifact as
				// the webapp.
				orchestraDir = new File(orchestraDir, "Application/orchestra").getAbsolutePath();
				if (!isExists(orchestraDir)) {
					throw new Exception(String.format("Failed to validate Orchestra artifact! The directory %s does not exist.", orchestraDir));
				}
				loggingPropertiesInArtifact = new File(orchestraDir, ORCHESTRA_LOGGING_PROPERTIES_FILE);
			} else {
				
				// Without a tomcat directory, an artifact that has Application/orchestra needs
				// tomcat to run, so it is rejected.
				if (isTomcatRelease(orchestraDir)) {
					throw new Exception("You are using the CD-Version of orchestra. " +
						"Please specify a the tomcat directory. This is necessary for the container creation");
				} else {
					// An upper-case Startscripts folder is renamed in place inside orchestraDir.
					// The second check fails only if the rename did not take effect.
					if(isOldReleaseStructure(orchestraDir)){
						File startScriptsFolder = new File(orchestraDir, "Startscripts");
						if(startScriptsFolder.exists()){
							TerminalHelper.println("Renaming folder Startscripts in "+ orchestraDir + " to lower case");
							File lowerCaseFolderName = new File(orchestraDir, "startscripts");
							startScriptsFolder.renameTo(lowerCaseFolderName);
						}
						if(isOldReleaseStructure(orchestraDir)) {
							throw new Exception("Image Compiler >=1.0.0.5 are only compatible with Orchestra versions >=4.15.0.0. Did you use an older version?");
						}
					}
					//Either the Juno or the standalone start script has to be present
					junoExecFile = new File(orchestraDir, "startscripts/Unix/orchestra_juno.sh");
					standaloneExecFile = new File (orchestraDir, "startscripts/Unix/orchestra.sh");
					if(!isExists(junoExecFile.getAbsolutePath()) && !isExists(standaloneExecFile.getAbsolutePath())){
						throw new Exception("Fail to create image, because the start script couldn't be found for both Juno (startscripts/Unix/orchestra_juno.sh) and standalone (startscripts/Unix/orchestra.sh).");
					}
				}

				loggingPropertiesInArtifact = new File(orchestraDir, JETTY_LOGGING_PROPERTIES_FILE);
				jettyEnvFile = getEnvFilePath(orchestraDir);
			}
			
			// Removal and copying work on a temp copy. An extracted artifact is already in temp
			// and is changed directly, while a directory passed in is copied to tempDir/<its name>
			// first.
			if (removeList != null || copyLibList != null) {
				File tmpBaseDir = null;
				if (isOrchestraMovedToTemp) {
					tmpBaseDir = new File(orchestraDir);
				} else {
					File baseDir = new File(orchestraDir);
					tmpBaseDir = new File(tempDir.toString(), baseDir.getName());
					FileUtils.copyDirectory(baseDir, tmpBaseDir);
				}
				
				orchestraDir = tmpBaseDir.getAbsolutePath();
				if (removeList != null) {
					TerminalHelper.println("Start removing files from package.");
					for (String removeFile : removeList) {
						// Remove entries are paths relative to the artifact root. An entry that
						// does not exist aborts the whole build instead of being skipped.
						File toRemoveFilePath = new File(tmpBaseDir, removeFile);
						if (isExists(toRemoveFilePath.getAbsolutePath())) {
							FileUtils.forceDelete(toRemoveFilePath);
						} else {
							throw new Exception(String.format("Failed to remove! The file %s does not exist.", removeFile));
						}
					}
					TerminalHelper.println("Finish removing files from package.");
				}
				
				if (copyLibList != null) {
					TerminalHelper.println("Start copying files to lib directory.");
					// Extra libraries go to base/lib in the standalone layout and to WEB-INF/lib
					// in the tomcat webapp. A directory's contents are merged into that folder.
					File libDirTmp = new File(orchestraDir, "base/lib");
					if (tomcatDir != null) {
						libDirTmp = new File(orchestraDir, "WEB-INF/lib");
					}
					for (String lib : copyLibList) {
						File libFile = new File(lib);
						if (isExists(libFile.getAbsolutePath())) {
							if (libFile.isDirectory()) {
								FileUtils.copyDirectory(libFile, libDirTmp);
							} else {
								File target = new File(libDirTmp, libFile.getName());
								FileUtils.copyFile(libFile, target);
							}
						} else {
							throw new Exception(String.format("Failed to copy! The file %s does not exist.", lib));
						}
					}
					TerminalHelper.println("Finish copying files to lib directory.");
				}
			}
			
			Map<String, String> copyMap = configuration.getCopyMap();
			List<FileEntriesLayer> fileEntriesList = new ArrayList<>();
			List<FileEntriesLayer> fileEntriesListAdditional = new ArrayList<>();
			Builder builder = FileEntriesLayer.builder();
			
			// Defaults are for the standalone layout; the tomcat branch below overwrites each of
			// them.
			String orchestraTargetDir = JETTY_TARGET_BASE_DIR;
			String workingDir = JETTY_TARGET_WORKING_DIR;
			// When tomcatDir is set, the first operand is false, so junoExecFile (still null in
			// that case) is never dereferenced.
			String startScript = (tomcatDir == null && junoExecFile.exists() ? JUNO_TARGET_START_SCRIPT : STANDALONE_TARGET_START_SCRIPT);
			int port = JETTY_TARGET_PORT;
			String targetJavaDir = TARGET_JAVA_DIR;
			String targetLoggingProperties = JETTY_TARGET_LOGGING_PROPERTIES_FILE;
			String targetBase = JETTY_TARGET_BASE;
			
			if (tomcatDir != null) {
				orchestraTargetDir = ORCHESTRA_TARGET_BASE_DIR;
				workingDir = ORCHESTRA_TARGET_WORKING_DIR;
				startScript = ORCHESTRA_TARGET_START_SCRIPT;
				port = ORCHESTRA_TARGET_PORT;
				targetLoggingProperties = ORCHESTRA_TARGET_LOGGING_PROPERTIES_FILE;
				targetBase = ORCHESTRA_TARGET_WEBINF;
				
				File tomcatTemp = new File(tempDir.toString(), "tomcat");
				TerminalHelper.println("Start reading tomcat.");
				String tomcatDecompressedFilepath = extractFile(tomcatDir, tomcatTemp.getAbsolutePath(), null);
				TerminalHelper.println("Finish reading tomcat.");
				tomcatDir = tomcatDecompressedFilepath;
				// Tomcat goes to /opt/tomcat/. The webapp is added later to
				// /opt/tomcat/webapps/orchestra/ in the same layer, over the tomcat tree.
				builder.addEntryRecursive(Paths.get(tomcatDir), AbsoluteUnixPath.get(ORCHESTRA_TARGET_TOMCAT_DIR), PERMISSIONPROVIDER_777);
				
				// A setenv.sh shipped with the tomcat directory is kept. Only when none exists is
				// a bundled classpath resource written to temp and added.
				File setEnvFile = new File(tomcatDecompressedFilepath, "bin/setenv.sh");
				if (!isExists(setEnvFile.toString())) {
					File myTempDir = new File(tempDir.toString(), "tomcatConfig");
					File setEnvTmp = new File(myTempDir, "setenv.sh");
					
					String setEnvResource = "/de/ixvarex/cloud/tool/buildImage/setenv.sh";
					// Uses the configured path, not the extracted one, because the version is
					// detected from the original artifact file name.
					boolean isTomcatOldVersion = isOldOrchestraVersion(configuration.getOrchestraDir());
					if (isTomcatOldVersion) {
						setEnvResource = "/de/ixvarex/cloud/tool/buildImage/setenv_old.sh";
					}
					
					myTempDir.mkdirs();
					try (InputStream in = BuildImageHandler.class.getResourceAsStream(setEnvResource);
							OutputStream out = new FileOutputStream(setEnvTmp)) {
						StreamHelper.copyToStream(in, out);
					}
					builder.addEntry(Paths.get(setEnvTmp.toString()),
									AbsoluteUnixPath.get(ORCHESTRA_TARGET_TOMCAT_DIR + "/bin/setenv.sh"),
									FilePermissions.fromOctalString("777"));
				}
				
			} else {
				// May swap in a rewritten copy of the env file and queue a layer for it. Reading
				// it as properties picks up a line such as ORC_JAVA_HOME=/opt/jdk as key and
				// value, which relocates the Java runtime.
				jettyEnvFile = createJettyEnvFileEntriesLayer(jettyEnvFile, tempDir, JETTY_TARGET_ORCHESTRA_ENV_FILE, fileEntriesListAdditional);
				
				try (FileReader reader = new FileReader(jettyEnvFile)){
					Properties props = new Properties();
					props.load(reader);
					
					String javaHomeValue = props.getProperty(ORC_JAVA_HOME);
					if (javaHomeValue != null && !javaHomeValue.equals(ORC_JAVA_HOME_VALUE)) {
						targetJavaDir = javaHomeValue;
					}
				} catch (IOException e) {
					throw new Exception("Failed to load scripts file: " + jettyEnvFile.getAbsolutePath(), e);
				}
			}
			
			// Everything in this single layer builder (tomcat, artifact, Java, copyMap) becomes
			// the first layer. Files from the layers added after it take precedence at the same
			// image path.
			builder.addEntryRecursive(Paths.get(orchestraDir), AbsoluteUnixPath.get(orchestraTargetDir), PERMISSIONPROVIDER_777);
			
			if (javaDir != null) {
				builder.addEntryRecursive(Paths.get(javaDir), AbsoluteUnixPath.get(targetJavaDir), PERMISSIONPROVIDER_755);
			}
			
			if (copyMap != null && !copyMap.isEmpty()) {
				copyToTargetImage(builder, copyMap);
			}
			
			// Layer order is main, then the env layer (if any), then the logging layer (if any),
			// then the directory layer, so the rewritten files replace the artifact's originals.
			FileEntriesLayer fileLayer = builder.build();
			fileEntriesList.add(fileLayer);
			
			// The tomcat or standalone choice reaches this helper only through
			// targetLoggingProperties, which it compares with the tomcat constant.
			createLoggingPropertiesFileEntriesLayer(tempDir, loggingPropertiesPath,
					loggingPropertiesInArtifact, targetLoggingProperties, fileEntriesListAdditional);
			
			FileEntriesLayer.Builder tmpBuilder = FileEntriesLayer.builder();
			createTmpLayer(tmpBuilder, emptyDir, targetBase);
			fileEntriesListAdditional.add(tmpBuilder.build());
			
			Set<Port> ports = new HashSet<>();
			ports.add(Port.tcp(port));
			
			Map<String, String> env = new HashMap<>();
			// JAVA_HOME is set only when a runtime is bundled; otherwise the base image's
			// environment applies.
			if (javaDir != null) {
				env.put("JAVA_HOME", targetJavaDir);
			}
			env.put("ORCHESTRA_CONTAINER_MODE_ACTIVE", "true");
			
			fileEntriesList.addAll(fileEntriesListAdditional);
			// The entrypoint is the script plus "run" in the layout's working directory, e.g.
			// ./catalina.sh run in /opt/tomcat/bin/.
			JibContainerBuilder container = Jib.from(configuration.getBaseImage())
				.setCreationTime(Instant.now())
				.setExposedPorts(ports)
				.setEnvironment(env)
				.setFileEntriesLayers(fileEntriesList)
				.setWorkingDirectory(AbsoluteUnixPath.get(workingDir))
				.setEntrypoint(new String[] {startScript, "run"});
			
			TerminalHelper.println("Start creating image file.");
			// Writes a tar image file tagged with the target image name instead of pushing to a
			// registry.
			container.containerize(Containerizer.to(TarImage
					.at(Paths.get(configuration.getOutputFile()))
					.named(configuration.getTargetImage())));
			TerminalHelper.println("Finish creating image file.");
		} finally {
			// Runs on success and on failure, so an exception thrown above still removes the
			// extracted files.
			if (tempDir != null && isExists(tempDir.toString())) {
				TerminalHelper.println("Start deleting temp directory.");
				FileUtils.deleteDirectory(tempDir.toFile());
				TerminalHelper.println("Finish deleting temp directory.");
			}
		}
	}

	public static boolean isExists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Image names are forced to lower case with a warning, e.g. "My/App" becomes "my/app". A
	 * lower-case name is returned unchanged.
	 */
	public static String validateTargetImage(String targetImage) {
		String targetImageTmp = targetImage.toLowerCase();
		if (!targetImage.equals(targetImageTmp)) {
			TerminalHelper.println("WARNING!: Image name must be lowercase.");
			TerminalHelper.println("    The target image name was changed from " + targetImage + " to " + targetImageTmp);
			targetImage = targetImageTmp;
		}
		return targetImage;
	}
	
	/**
	 * Maps the same empty directory onto /tmp, the log and autodeployment folders and baseDir, so
	 * those directories exist in the image with mode 777.
	 */
	public static void createTmpLayer(Builder tmpBuilder, File emptyDir, String baseDir) throws Exception {
		tmpBuilder.addEntryRecursive(Paths.get(emptyDir.getAbsolutePath()), AbsoluteUnixPath.get("/tmp"), PERMISSIONPROVIDER_777)
						.addEntryRecursive(Paths.get(emptyDir.getAbsolutePath()), AbsoluteUnixPath.get("/tmp/orchestra/logs"), PERMISSIONPROVIDER_777)
						.addEntryRecursive(Paths.get(emptyDir.getAbsolutePath()), AbsoluteUnixPath.get("/tmp/orchestra/autodeployment/internal"), PERMISSIONPROVIDER_777)
						.addEntryRecursive(Paths.get(emptyDir.getAbsolutePath()), AbsoluteUnixPath.get(baseDir), PERMISSIONPROVIDER_777);
	}
	
	/**
	 * Writes the single decompressed stream to decompressedFile. Commons IO creates any missing
	 * parent directories.
	 */
	public static void unGzipFile(String compressedFile, String decompressedFile) throws IOException {
		try (FileInputStream fileIn = new FileInputStream(compressedFile);
			 GZIPInputStream gZIPInputStream = new GZIPInputStream(fileIn)) {
			
			FileUtils.copyInputStreamToFile(gZIPInputStream, new File(decompressedFile));
		}
	}
	
	/**
	 * Reads a zip or tar archive (the extension is passed as the archiver name) entry by entry
	 * into outputDir. It returns the path of the last entry processed.
	 */
	private static String unzip(String inputFile, String outputDir, String extention) throws Exception {
		File outputFile = null;
		try (InputStream is = new FileInputStream(inputFile);
				ArchiveInputStream debInputStream = new ArchiveStreamFactory().createArchiveInputStream(extention, is)) {
			ArchiveEntry entry = null;
			while ((entry = debInputStream.getNextEntry()) != null) {
				outputFile = new File(outputDir, entry.getName());
				// Entries whose canonical path falls outside outputDir, such as "../x", abort
				// extraction with an IOException.
				if (!isInsideDirectory(outputDir, outputFile)) {
					throw new IOException("Archive entry is outside of the target directory: " + entry.getName());
				}
				if (!entry.isDirectory()) {
					// copyInputStreamToFile closes the stream it is given. The wrapper keeps the
					// archive stream open so the loop can read the next entry.
					FileUtils.copyInputStreamToFile(new UnclosableStream(debInputStream), outputFile);
				} else {
					outputFile.mkdirs();
				}
			}
		}
		
		return outputFile.getAbsolutePath();
	}
	
	/**
	 * Compares canonical paths so that ".." segments and symbolic links are resolved before the
	 * prefix check.
	 */
	private static boolean isInsideDirectory(String baseDir, File file) throws IOException {
		Path base = new File(baseDir).getCanonicalFile().toPath();
		return file.getCanonicalFile().toPath().startsWith(base);
	}
	
	/**
	 * Unpacks layer by layer until it reaches a directory or a file with expectedExtension, and
	 * returns that path. A directory given as input is returned as is.
	 */
	public static String extractFile(String srcFile, String desDirectory, String expectedExtension) throws Exception {
		if (expectedExtension != null && srcFile.endsWith(expectedExtension)) {
			return srcFile;
		}
		
		File src = new File(srcFile);
		File decompressedFilepath = null;
		if (src.isDirectory()) {
			return srcFile;
		}
		
		String srcFullname = src.getName();
		// Only the last extension counts at each level. "app.tar.gz" gives name "app.tar" and
		// extension "gz", and the ".tar" is handled by the next recursive call.
		int splitIndex = srcFullname.lastIndexOf(".");
		if (splitIndex < 0) {
			throw new Exception("Unsupported compressed file: " + srcFile);
		}
		String srcName = srcFullname.substring(0, splitIndex);
		String srcExtension = srcFullname.substring(splitIndex+1).toLowerCase();
		
		decompressedFilepath = new File(desDirectory.toString(), srcName);
		
		TerminalHelper.println("    Start extracting " + srcFullname);
		if ("gz".equals(srcExtension) || "gzip".equals(srcExtension)) {
			// The gzip output is written inside a directory named after the stripped file, e.g.
			// des/app.tar/app.tar, so the directory branch below finds it.
			unGzipFile(srcFile, new File(decompressedFilepath, srcName).getAbsolutePath());
		} else if ("zip".equals(srcExtension) || "tar".equals(srcExtension)) {
			unzip(srcFile, decompressedFilepath.getAbsolutePath(), srcExtension);
		} else {
			throw new Exception("Unsupported compressed file: " + srcFile);
		}
		
		TerminalHelper.println("    Finish extracting " + srcFullname);
		
		if (!decompressedFilepath.isDirectory()) {
			return extractFile(decompressedFilepath.getAbsolutePath(), desDirectory, expectedExtension);
		} else {
			// Several top-level entries return the extraction folder, and a single folder is
			// returned itself. A single file is extracted again, e.g. des/app.tar/app.tar unpacks
			// into des/app.tar/app.
			File[] fileList = decompressedFilepath.listFiles();
			if (fileList.length > 1) {
				return decompressedFilepath.getAbsolutePath();
			}
			File file = fileList[0];
			if (file.isDirectory()) {
				return file.getAbsolutePath();
			}
			return extractFile(fileList[0].getAbsolutePath(), decompressedFilepath.getAbsolutePath(), expectedExtension);
		}
	}
	
	/**
	 * Returns the input file unchanged when nothing needs rewriting. Otherwise it writes the
	 * rewritten text to tmpLogFile and returns that file, and callers detect this by comparing
	 * identity.
	 */
	private static File processLoggingPropertiesFile(boolean isTomcatLog, File loggingPropertiesFile,
					File tmpLogFile) throws Exception {
		String content = new String(Files.readAllBytes(Paths.get(loggingPropertiesFile.getAbsolutePath())), StandardCharsets.UTF_8);
		
		if (!isTomcatLog && !content.contains("%INSTALL")) {
			return loggingPropertiesFile;
		}
		
		String replacedContent = content;
		// An %INSTALL placeholder takes precedence: every occurrence becomes /tmp/orchestra, in
		// either layout.
		if (content.contains("%INSTALL")) {
			TerminalHelper.println("    Start replacing %INSTALL to /tmp/orchestra.");
			replacedContent = content.replace("%INSTALL", "/tmp/orchestra");
		} else if (isTomcatLog) {
			// For tomcat only, the FileHandler.pattern line is replaced up to its newline. This
			// happens only when the key is found after position 0 and a newline follows it;
			// otherwise the unchanged text is written.
			int idx = content.indexOf("java.util.logging.FileHandler.pattern");
			int endIdx = content.indexOf("\n", idx+1);
			if (idx > 0 && endIdx > 0) {
				TerminalHelper.println("    Start replacing java.util.logging.FileHandler.pattern to /tmp/orchestra.");
				replacedContent = content.substring(0, idx);
				replacedContent = replacedContent + "java.util.logging.FileHandler.pattern = /tmp/orchestra/logs/orchestra_%g.mlog";
				replacedContent = replacedContent + content.substring(endIdx);
			}
		}
		
		// write in some file
		try (FileWriter writer = new FileWriter(tmpLogFile)){
			writer.write(replacedContent);
		}
		TerminalHelper.println("    Finish replacing to /tmp/orchestra.");
		return tmpLogFile;
	}
	
	/**
	 * Picks the user-supplied logging file if a path is configured, and otherwise the artifact's
	 * own. An extra layer is added only when the chosen or rewritten file differs from the one
	 * already in the artifact layer.
	 */
	private static void createLoggingPropertiesFileEntriesLayer(Path tempDir, String loggingPropertiesPath,
					File loggingPropertiesInArtifact, String targetLoggingProperties, List<FileEntriesLayer> fileEntriesList)
					throws Exception {
		TerminalHelper.println("Start reading logging.properties.");
		
		File logTemp = new File(tempDir.toFile(), "logs");
		logTemp.mkdir();
		File tmpLogFile = new File(logTemp, "logging.properties");
		
		File loggingPropertiesFile = null;
		if (loggingPropertiesPath != null) {
			loggingPropertiesFile = new File(loggingPropertiesPath);
			TerminalHelper.println("    use logging.properties from " + loggingPropertiesPath);
		}
		
		if (loggingPropertiesFile == null) {
			loggingPropertiesFile = loggingPropertiesInArtifact;
		}
		
		loggingPropertiesFile = processLoggingPropertiesFile(ORCHESTRA_TARGET_LOGGING_PROPERTIES_FILE.equals(targetLoggingProperties),
				loggingPropertiesFile, tmpLogFile);
		
		TerminalHelper.println("Finish reading logging.properties.");
		
		// Reference comparison is intended here: processLoggingPropertiesFile returns the very
		// same object when it made no changes.
		if (loggingPropertiesFile != loggingPropertiesInArtifact) {
			Builder logBuilder = FileEntriesLayer.builder();
			logBuilder.addEntry(Paths.get(loggingPropertiesFile.getAbsolutePath()),
							AbsoluteUnixPath.get(targetLoggingProperties),
							FilePermissions.fromOctalString("777"));
			fileEntriesList.add(logBuilder.build());
		}
	}
	
	/**
	 * Returns the input file when it is missing or has no ORC_JAVA_HOME= assignment; in both cases
	 * no layer is added. Otherwise it returns the rewritten temp copy after queuing a layer for
	 * it.
	 */
	private static File createJettyEnvFileEntriesLayer(File jettyEnvFile,Path tempDir, String targetJettyEnv,
					List<FileEntriesLayer> fileEntriesList) throws Exception {
		if (!isExists(jettyEnvFile.getAbsolutePath())) {
			return jettyEnvFile;
		}
		
		String content = new String(Files.readAllBytes(Paths.get(jettyEnvFile.getAbsolutePath())), StandardCharsets.UTF_8);
		
		if (!content.contains(ORC_JAVA_HOME + "=")) {
			return jettyEnvFile;
		}
		
		TerminalHelper.println("    Start replacing /usr/lib/jvm/default-runtime to " + ORC_JAVA_HOME_VALUE + ".");
		
		File tempEnv = new File(tempDir.toFile(), "env");
		tempEnv.mkdir();
		
		File tmpEnvFile = new File(tempEnv, "orchestra_env.sh");
		
		StringBuffer stringBuffer = new StringBuffer();
		
		// set every ORC_JAVA_HOME assignment to ORC_JAVA_HOME_VALUE
		String[] lines = content.split("\n");
		for (String line : lines) {
			// Only lines that begin with "ORC_JAVA_HOME=" in the first column are rewritten to
			// ORC_JAVA_HOME=$JAVA_HOME. Every other line, including indented assignments, is kept,
			// so the caller keeps /java as the Java target.
			if (!line.startsWith(ORC_JAVA_HOME + "=")) {
				stringBuffer.append(line);
			} else {
				if (line.trim().startsWith(ORC_JAVA_HOME + "=")) {
					stringBuffer.append(ORC_JAVA_HOME + "=" + ORC_JAVA_HOME_VALUE);
				}
			}
			stringBuffer.append("\n");
		}
		
		// write in some file
		try (FileWriter writer = new FileWriter(tmpEnvFile)){
			writer.write(stringBuffer.toString());
		}
		
		Builder envBuilder = FileEntriesLayer.builder();
		envBuilder.addEntryRecursive(Paths.get(tmpEnvFile.getAbsolutePath()),
						AbsoluteUnixPath.get(targetJettyEnv),
						BuildImageHandler.PERMISSIONPROVIDER_777);
		fileEntriesList.add(envBuilder.build());
		
		TerminalHelper.println("    Finish replacing /usr/lib/jvm/default-runtime to " + ORC_JAVA_HOME_VALUE + ".");
		return tmpEnvFile;
	}

	/**
	 * Forwards reads to the wrapped stream but ignores close(). unzip uses it so that one archive
	 * entry can be consumed without ending the archive.
	 */
	private static class UnclosableStream extends FilterInputStream {

		protected UnclosableStream(InputStream in) {
			super(in);
		}

		@Override
		public void close() throws IOException {
			;
		}
	}
	
	private static File getEnvFilePath(String orchestraDir) {
		return new File(orchestraDir, "/startscripts/Unix/orchestra_env.sh");
	}

	/**
	 * Checks whether the selected release is the CD-Version, which contains Application/orchestra
	 */
	private static boolean isTomcatRelease(String baseDirectory) throws Exception {
		String tomcatDir = new File(baseDirectory, "Application/orchestra").getAbsolutePath();
		return isExists(tomcatDir);
	}

	/**
	 * Old release structure was Startscripts, not startscripts
	 * @param orchestraDir orchestra release extracted
	 * @return boolean true if Startscripts is found
	 */
	private static boolean isOldReleaseStructure(String orchestraDir) {
		File rootDir = new File(orchestraDir);
		// rootDir.list() returns null when the path is not a readable directory, which turns into
		// a NullPointerException here.
		return Arrays.asList(Objects.requireNonNull(rootDir.list())).contains("Startscripts");
	}
}
