package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import com.google.cloud.tools.jib.api.Containerizer;
import com.google.cloud.tools.jib.api.Jib;
import com.google.cloud.tools.jib.api.JibContainer;
import com.google.cloud.tools.jib.api.TarImage;
import com.google.cloud.tools.jib.api.buildplan.AbsoluteUnixPath;
import com.google.cloud.tools.jib.api.buildplan.FileEntriesLayer;
import com.google.cloud.tools.jib.api.buildplan.FilePermissions;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerProperty;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioElementContainerConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImageCompilerHandler  {

    /**
     * Indentation prefix for the progress lines printed beneath the "Compiling new image" heading.
     */
    private static final String IDENT = "    ";

    /**
     * Builds the result image from the base image, the scenario files and the
     * binary property files, and pushes it if a registry is configured.
     */
    public static void compileImage(ContainerConfiguration configuration, PushImageConfiguration pushConfiguration) {

        // Declared outside the try so the finally block can reach it; it stays null if creating
        // the directory fails, and the null check there then skips cleanup.
        Path tempDir = null;

        String baseImagePath = configuration.getBaseImagePath();

        String targetDir = configuration.getTargetLocalDirectory();

        String[] pscPaths = configuration.getPscInputPaths();

        String dirImagePsc = configuration.getContainerAutoDeploymentDirectory();

        String dirImageBin = configuration.getContainerBinaryDirectory();

        TerminalHelper.printf("Compiling new image\n");

        try {
            tempDir = Files.createTempDirectory("tmpCopy");

            // The path returned by BuildImageHandler.extractFile, given the temp directory and the
            // .tar suffix, replaces the configured base image path. The tar that gets loaded may
            // therefore sit inside the temp directory that the finally block removes.
            baseImagePath = BuildImageHandler.extractFile(baseImagePath, tempDir.toFile().getAbsolutePath(), ".tar");
            Path pathImageBase = Paths.get(baseImagePath);

            TerminalHelper.printf(IDENT + "Loading base image from %s ...", baseImagePath);
            TarImage imageSource = TarImage.at(pathImageBase);
            TerminalHelper.println(" ok");

            // Colons are dropped from the file name: a result image "app:1.0" is written to
            // targetDir as "app_1.0.tar", while the image itself still carries the full name
            // "app:1.0".
            String imageFileName = configuration.getResultImage().replace(":", "_");

            Path pathImageResult = Paths.get(targetDir, imageFileName + ".tar");
            TerminalHelper.print(IDENT + "Preparing result image ...");
            TarImage imageResult = TarImage.at(pathImageResult).named(configuration.getResultImage());

            TerminalHelper.println(" ok");

            Containerizer containerizer = Containerizer.to(imageResult);

            List<Path> lstBin = new ArrayList<>();

            // In FILE mode binary data is written out and added as a layer. In FILENAMEONLY mode
            // only the property value is rewritten to where the file would sit, and no file is
            // written or layered here. Any other mode leaves property values untouched and the
            // binary layer empty.
            if (configuration.getBinaryMode().equals(ContainerConfiguration.BINARYMODE_FILE) || configuration.getBinaryMode().equals(ContainerConfiguration.BINARYMODE_FILENAMEONLY)) {

                for (ScenarioContainerConfiguration sc : configuration.getScenarioConfigurations()) {
                    for (ScenarioElementContainerConfiguration element : sc.getElementConfigurations()) {
                        for (ContainerProperty prop : element.getProperties()) {

                            if (prop.getPropertyFileData() != null) {
                                // The file name comes from the property name alone, so properties
                                // with the same name in different scenarios map to the same path,
                                // and TRUNCATE_EXISTING lets the later write replace the earlier
                                // one.
                                String fileName = prop.getPropertyName() + ".bin";
                                Path pathBin = Paths.get(targetDir, fileName);
                                if (configuration.getBinaryMode().equals(ContainerConfiguration.BINARYMODE_FILE)) {
                                    TerminalHelper.printf(IDENT + "Generating File: %s", pathBin);
                                    Files.write(pathBin, prop.getPropertyFileData(), StandardOpenOption.CREATE,
                                            StandardOpenOption.TRUNCATE_EXISTING);
                                    TerminalHelper.printf("... ok (%d)\n", prop.getPropertyFileData().length);
                                    lstBin.add(pathBin);
                                }

                                prop.setPropertyValue(
                                        "file://" + AbsoluteUnixPath.fromPath(Paths.get(dirImageBin, fileName)).toString());

                            }
                        }
                    }
                }
            }

            List<Path> lstPsc = new ArrayList<>();
            for (String path : pscPaths) {
                lstPsc.add(Paths.get(path));
            }

            TerminalHelper.print(IDENT + "Building result image ...");

            // add the /tmp folder to the ready to start container
            Path tmpDir = Files.createTempDirectory(tempDir, null);
            FileEntriesLayer fileEntriesLayerTmp = FileEntriesLayer.builder()
                    .addEntry(Paths.get(tmpDir.toFile().getAbsolutePath()), AbsoluteUnixPath.get("/tmp"),
                            FilePermissions.fromOctalString("777"))
                    .build();

            // Layer order is scenario files, then binary files, then /tmp. The containerizer
            // writes the built image to the result tar in targetDir.
            JibContainer container = Jib.from(imageSource).addLayer(lstPsc, AbsoluteUnixPath.get(dirImagePsc))
                    .addLayer(lstBin, AbsoluteUnixPath.get(dirImageBin)).addFileEntriesLayer(fileEntriesLayerTmp)
                    .setCreationTime(Instant.now())
                    .containerize(containerizer);

            TerminalHelper.println(" ok");

            TerminalHelper.printf("Image was created successfully: %s\n", container.getTargetImage());
            
            // A push error is caught by the catch below and reported as a compile failure,
            // although the tar has already been written to targetDir.
            if (pushConfiguration != null && pushConfiguration.getRegistry() != null) {
                //Push the image
                pushConfiguration.setImagePath(pathImageResult.toString());
                pushConfiguration.setImageName(configuration.getResultImage());
                PushImageHandler.pushImage(pushConfiguration);
            }
            
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so callers cannot tell from this method
            // whether the image was built.
            TerminalHelper.println("Failed to compile new container image. ");
            TerminalHelper.println(e);

        } finally {
            // The temp directory is removed only after the optional push. The result tar lives in
            // targetDir and is not affected.
            if (tempDir != null && Files.exists(tempDir)) {
                TerminalHelper.print("    Deleting temp directory ... ");
                try {
                    FileUtils.deleteDirectory(tempDir.toFile());
                    TerminalHelper.println("ok");
                } catch (IOException e) {
                    TerminalHelper.println("failed");
                    TerminalHelper.println(e);
                }

            }
        }

    }

}
