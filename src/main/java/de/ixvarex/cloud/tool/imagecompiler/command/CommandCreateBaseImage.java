/*
 * Creates a Docker base image from a dockerfile and saves it as "<image name>.tar" in an existing
 * target directory. The dockerfile is either the one given with -dockerFile or a classpath
 * resource chosen by -architecture. A bundled resource is first copied into a temporary directory
 * so it can be used as a real file. A docker-java client then builds the image with the validated
 * name as its tag, waits for the image id, and streams the saved image to disk. In the finally
 * block it force-removes the built image by id and deletes any temporary directory.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.BuildImageResultCallback;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.httpclient5.ApacheDockerHttpClient;
import com.github.dockerjava.transport.DockerHttpClient;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.BuildImageHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CommandCreateBaseImage implements ConsoleCommand {

    /**
     * path for dockerfile provided from the jar.
     */
    private static String ARCHITECTURE_X86 = "x86";
    /**
     * These are absolute classpath resource paths (leading slash), loaded with
     * getClass().getResourceAsStream.
     */
    private static String DOCKER_FILE_X86 = "/de/ixvarex/cloud/tool/createBaseImage/Dockerfile-orchestra-container-x86";
    /**
     * The architecture is compared case-insensitively with this value, and anything else,
     * including an absent switch, selects the x86 dockerfile.
     */
    private static String ARCHITECTURE_ARM = "arm";
    private static String DOKCER_FILE_ARM = "/de/ixvarex/cloud/tool/createBaseImage/Dockerfile-orchestra-container-arm";

    private CliSwitch switchTargetPath = new CliSwitch("-targetPath", "--targetPath");
    private CliSwitch switchTargetImage = new CliSwitch("-targetImage", "--targetImage");
    private CliSwitch switchDockerFile = new CliSwitch("-dockerFile", "--dockerFile");

    /**
     * This switch is read only when -dockerFile is absent, because an explicit dockerfile
     * overrides the bundled choice.
     */
    private CliSwitch switchArchitecture = new CliSwitch("-architecture", "--architecture");

    @Override
    public String getName() {
        return "createBaseImage";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<String>();
        descriptionList.add("create base image from docker file.");
        descriptionList.add("If -dockerFile is not used, the default dockerfile will be used.");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-targetPath <directory>                     the directory of output image.");
        descriptionList.add("-targetImage <image>                        the name of output image.");
        descriptionList.add("                                            the name of output image can be input in the format <image name>[:<tag>].");
        descriptionList.add("                                                <image name> the name of image.");
        descriptionList.add("                                                <tag> the image tag.");
        descriptionList.add("Optional Switches:");
        descriptionList.add("-dockerFile < file>                          the file of dockerfile.");
        descriptionList.add("-architecture [arm|x86]                     define the architecture of dockerfile that used to create base image. The default is x86");
        descriptionList.add("-showStackTrace                             use this switch to show stack trace on the console.");
        descriptionList.add("");
        return descriptionList;
    }

    @Override
    public boolean isExpertCommand() {
        return false;
    }

    @Override
    public boolean canExecute(String[] args) {
        return true;
    }

    @Override
    public void execute(String[] args) {
        // With only one element no switch was given, so the target path, image name and dockerfile
        // are prompted for. Architecture is not prompted for, so interactive runs fall back to x86
        // unless a dockerfile is entered.
        if (args.length == 1) {
            List<String> newArgs = new ArrayList<>(Arrays.asList(args));
            TerminalHelper.readToArgs("Enter the output directory [required] : ", switchTargetPath.getShortName(),
                    newArgs);
            TerminalHelper.readToArgs("Enter the name of output image [required] : ", switchTargetImage.getShortName(),
                    newArgs);
            TerminalHelper.readToArgs("Enter the dockerfile : ", switchDockerFile.getShortName(), newArgs);
            args = newArgs.toArray(args);
        }

        TerminalHelper.configurePrintStackTrace(args);

        if (CliParser.hasSwitch(args, switchTargetImage)) {
            String strTargetImage = CliParser.getSwitchValue(args, switchTargetImage);
            strTargetImage = BuildImageHandler.validateTargetImage(strTargetImage);
            // The tag set has a single element, the validated target image name, which the build
            // applies to the new image.
            HashSet<String> tags = new HashSet<>();
            tags.add(strTargetImage);
            if (CliParser.hasSwitch(args, switchTargetPath)) {
                String strTargetPath = CliParser.getSwitchValue(args, switchTargetPath);
                // The output directory must already exist. It is not created here.
                if (!BuildImageHandler.isExists(strTargetPath)) {
                    TerminalHelper.println("Invalid parameter: targetPath, the target path does not exist.");
                    return;
                }
                // The temporary directory stays null when the user supplies a dockerfile, so the
                // cleanup step in the finally block skips deletion.
                Path tempDir = null;
                TerminalHelper.println("Start creating base image.");
                String strDockerFile = null;
                if (CliParser.hasSwitch(args, switchDockerFile)) {
                    strDockerFile = CliParser.getSwitchValue(args, switchDockerFile);
                    TerminalHelper.println("  Using dockerfile from " + strDockerFile);
                    if (!BuildImageHandler.isExists(strDockerFile)) {
                        TerminalHelper.println("Invalid parameter: dockerFile, the docker file does not exist.");
                        return;
                    }
                } else {
                    // The third argument is the fallback value returned when the switch is absent.
                    String strArchitecture = CliParser.getSwitchValue(args, switchArchitecture, ARCHITECTURE_X86);
                    String dockerFilePath;
                    if (ARCHITECTURE_ARM.equalsIgnoreCase(strArchitecture)) {
                        dockerFilePath = DOKCER_FILE_ARM;
                    } else {
                        dockerFilePath = DOCKER_FILE_X86;
                    }
                    // The resource stream is closed by try-with-resources. Any failure while
                    // creating the temporary directory or copying the file is printed and ends the
                    // command.
                    try (InputStream dockerfileIn = getClass().getResourceAsStream(dockerFilePath)) {
                        TerminalHelper.println("  Using default dockerfile.");
                        TerminalHelper.println("    Start creating temp directory.");
                        tempDir = Files.createTempDirectory("temp");
                        TerminalHelper.println("    Finish creating temp directory.");

                        // The bundled dockerfile is written as a file named "dockerfile" inside
                        // the fresh temporary directory.
                        File dockerFile = new File(tempDir.toFile(), "dockerfile");
                        TerminalHelper.println("    Start creating default dockerfile.");
                        FileUtils.copyInputStreamToFile(dockerfileIn, dockerFile);
                        TerminalHelper.println("    Finish creating default dockerfile.");

                        // From here on both branches use the same path variable, so the build code
                        // below does not need to know where the dockerfile came from.
                        strDockerFile = dockerFile.getAbsolutePath();
                    } catch (Exception e) {
                        TerminalHelper.println(e);
                        return;
                    }
                }
                DockerClient client = null;
                String imageId = null;
                TerminalHelper.println("  Start executing docker command: build.");
                // A new client is created for each run.
                client = createClient();
                // awaitImageId blocks until the build callback finishes and returns the id of the
                // new image. The finally block below later removes the image by this id.
                imageId = client.buildImageCmd()
                        .withDockerfile(new File(strDockerFile))
                        .withTags(tags)
                        .exec(new BuildImageResultCallback())
                        .awaitImageId();
                TerminalHelper.println("  Finish executing docker command: build.");

                TerminalHelper.println("  Start executing docker command: save.");
                // The tag is stripped for the saved image name and the file name. For example,
                // "base:2.0" is saved as "base" into "<targetPath>/base.tar".
                String imageName = strTargetImage.split(":")[0];
                File targetFile = new File(strTargetPath, imageName + ".tar");
                // The stream returned by the save command is closed by try-with-resources after it
                // has been copied to the target file.
                try (InputStream in = client.saveImageCmd(imageName).exec()) {
                    FileUtils.copyInputStreamToFile(in, targetFile);
                    TerminalHelper.println("  Finish executing docker command: build. Output file: " + targetFile);
                } catch (Exception e) {
                    TerminalHelper.println(e);
                    return;
                } finally {
                    TerminalHelper.println("  Start executing docker command: rmi.");
                    client.removeImageCmd(imageId)
                            .withForce(true)
                            .exec();
                    TerminalHelper.println("  Finish executing docker command: rmi.");
                    if (tempDir != null && BuildImageHandler.isExists(tempDir.toString())) {
                        TerminalHelper.println("  Start deleting temp directory.");
                        try {
                            FileUtils.deleteDirectory(tempDir.toFile());
                        } catch (IOException e) {
                            TerminalHelper.println(e);
                        }
                        TerminalHelper.println("  Finish deleting temp directory.");
                    }
                }
                TerminalHelper.println("Finish creating base image.");
            } else {
                TerminalHelper.print("Missing parameter: targetPath");
            }
        } else {
            TerminalHelper.print("Missing parameter: targetImage");
        }
    }

    /**
     * Builds the client from docker-java's default configuration, which supplies the Docker host
     * and SSL settings. The Apache HTTP transport allows at most 100 connections, with a 30-second
     * connection timeout and a 45-second response timeout.
     */
    private DockerClient createClient() {
        final DockerClientConfig config =
                DefaultDockerClientConfig.createDefaultConfigBuilder().build();
        final DockerHttpClient httpClient = new ApacheDockerHttpClient.Builder()
                .dockerHost(config.getDockerHost())
                .sslConfig(config.getSSLConfig())
                .maxConnections(100)
                .connectionTimeout(Duration.ofSeconds(30))
                .responseTimeout(Duration.ofSeconds(45))
                .build();
        return DockerClientImpl.getInstance(config, httpClient);
    }
}
