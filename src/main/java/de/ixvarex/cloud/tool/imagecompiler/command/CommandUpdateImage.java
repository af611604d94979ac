/*
 * Implements the updateImage console command. It takes an existing image tar, adds files to it as
 * new layers with Jib and writes the result as a new tar. Arguments come from switches or
 * interactive prompts and are validated in the order image, target image, type. A temporary
 * directory then holds the extracted base tar and an empty staging directory. Two layers are
 * appended: one with the -copyLib and -copy entries, then one built from the empty directory,
 * placed at the type-specific base directory. A finally block deletes the temporary directory on
 * every exit after it was created, and the success message appears only when no step failed.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import com.google.cloud.tools.jib.api.Containerizer;
import com.google.cloud.tools.jib.api.Jib;
import com.google.cloud.tools.jib.api.JibContainerBuilder;
import com.google.cloud.tools.jib.api.TarImage;
import com.google.cloud.tools.jib.api.buildplan.AbsoluteUnixPath;
import com.google.cloud.tools.jib.api.buildplan.FileEntriesLayer;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.BuildImageHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class CommandUpdateImage implements ConsoleCommand{
    private CliSwitch switchImage = new CliSwitch("-image","--image");
    private CliSwitch switchTargetImage = new CliSwitch("-targetImage", "--targetImage");
    private CliSwitch switchType = new CliSwitch("-type", "--type");
    private CliSwitch switchTargetPath = new CliSwitch("-targetPath", "--targetPath");
    private CliSwitch switchCopyLib = new CliSwitch("-copyLib","--copyLib");
    private CliSwitch switchCopy = new CliSwitch("-copy","--copy");

    /**
     * JUNO and STANDALONE share the same library and base paths; only ORCHESTRA uses the
     * /opt/tomcat web-app library path.
     */
    private final static String JUNO = "juno";
    private final static String STANDALONE = "standalone";
    private final static String JUNO_LIB_PATH = "/home/orchestra/base/lib/";

    private final static String ORCHESTRA = "orchestra";
    private final static String ORCHESTRA_LIB_PATH = "/opt/tomcat/webapps/orchestra/WEB-INF/lib/";

    @Override
    public String getName() {
        return "updateImage";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<>();
        descriptionList.add("update orchestra image from input container");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-image < file> \t\t                         the file of orchestra image");
        descriptionList.add("-type [JUNO|STANDALONE|ORCHESTRA]                      the type of the orchestra-artifact.");
        descriptionList.add("-targetImage <image>                        the name of output image.");
        descriptionList.add("                                            the name of output image can be input in the format <image name>[:<tag>].");
        descriptionList.add("                                                <image name> the name of image.");
        descriptionList.add("                                                <tag> the image tag.");
        descriptionList.add("");
        descriptionList.add("");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-targetPath <directory>                     the directory of output image (default is the same as directory of orchestra image)");
        descriptionList.add("-copyLib <files or directories>             the files or files in directories to be added to the library directory of orchestra (use | to separate multiple path). This switch can be used multiple times");
        descriptionList.add("-copy < file or directory>|<target path>     the file or files in directory to be added to the specific directory of image. This switch can be used multiple times.");
        descriptionList.add("                                                < file or directory> the file or directory to be copied.");
        descriptionList.add("                                                <target path> the target file or directory inside image.");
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
        String strImage="";
        String strTargetImage = "";
        String strTargetPath = "";
        String strType = "";

        // A single argument means no switches were given, so all six values are prompted for, the
        // last three being optional.
        if (args.length == 1) {
            List<String> newArgs = new ArrayList<String>(Arrays.asList(args));

            TerminalHelper.readToArgs("Enter the orchestra docker image [required] : ", switchImage.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the orchestra-artifact type(JUNO|STANDALONE|ORCHESTRA) [required] : ", switchType.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the name of output image [required] : ", switchTargetImage.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the output directory : ", switchTargetPath.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the files or directories to be added to lib directory : ", switchCopyLib.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the file or directory and target path : ", switchCopy.getShortName(), newArgs);


            // toArray returns a new, longer array once the prompts have added entries to newArgs.
            args = newArgs.toArray(args);
        }

        TerminalHelper.configurePrintStackTrace(args);
        //get arguments
        if (CliParser.hasSwitch(args, switchImage)) {
            strImage = CliParser.getSwitchValue(args, switchImage);
            // Uses the local isExists, which accepts any existing path, whether a file or a
            // directory.
            if(!isExists(strImage)){
                TerminalHelper.print("Invalid parameter: image, orchestra artifact does not exist.");
                return;
            }
        } else {
            TerminalHelper.print("Missing parameter: image");
            return;
        }
        if (CliParser.hasSwitch(args, switchTargetImage)) {
            strTargetImage = CliParser.getSwitchValue(args, switchTargetImage);
            // The value is replaced by whatever validateTargetImage returns, and that result names
            // both the output tar and the image inside it.
            strTargetImage = BuildImageHandler.validateTargetImage(strTargetImage);
        } else {
            TerminalHelper.print("Missing parameter: targetImage");
            return;
        }
        if (CliParser.hasSwitch(args, switchType)) {
            strType = CliParser.getSwitchValue(args, switchType);
            // The comparison is case-insensitive, so Juno, JUNO and juno are all accepted; strType
            // keeps its original case and is lowered again wherever it is compared later.
            if(!JUNO.equals(strType.toLowerCase()) && !ORCHESTRA.equals(strType.toLowerCase()) && !STANDALONE.equals(strType.toLowerCase())){
                TerminalHelper.print("Invalid parameter: type, value must be JUNO, STANDALONE or ORCHESTRA.");
                return;
            }
        } else {
            TerminalHelper.print("Missing parameter: type");
            return;
        }

        // Defaults to the directory holding the image file; for a bare file name such as
        // image.tar, getParent returns null.
        strTargetPath = CliParser.getSwitchValue(args, switchTargetPath, new File(strImage).getParent());

        // Starts as the input path and is replaced by the extracted tar path once extraction
        // succeeds.
        String strTarFile = strImage;

        List<String>  copyLibList;
        Map<String, String>  copyMap;
        Path tempDir = null;
        // The outer try exists for its finally block, so every early return below still removes
        // the temporary directory.
        try {
            try {
                copyLibList = CliParser.getSwitchPathValues(args, switchCopyLib);
                copyMap = CliParser.getCopySwitchValues(args, switchCopy);

                // Created before extraction, so the extracted tar and the later empty staging
                // directory both live under one path that the finally block removes.
                tempDir = Files.createTempDirectory("tmpCopy");
                // extractFile receives the input path, the temporary directory and the .tar
                // extension; the path it returns becomes the Jib base image.
                strTarFile = BuildImageHandler.extractFile( strImage, tempDir.toFile().getAbsolutePath(), ".tar");
            } catch (Exception e) {
                TerminalHelper.println(e);
                return;
            }

            Path pathImageBase = Paths.get(strTarFile);
            List<FileEntriesLayer> fileEntriesList = new ArrayList<>();
            FileEntriesLayer.Builder builder = FileEntriesLayer.builder();
            // Two builders produce two separate layers: builder holds the user's copied files, and
            // tmpBuilder holds the base-directory layer.
            FileEntriesLayer.Builder tmpBuilder = FileEntriesLayer.builder();

            try {
                String orchestraTargetDir= BuildImageHandler.ORCHESTRA_TARGET_BASE_DIR;
                String libDir = ORCHESTRA_LIB_PATH;
                String baseDir = BuildImageHandler.ORCHESTRA_TARGET_WEBINF;
                // The defaults suit ORCHESTRA; JUNO and STANDALONE switch all three paths to the
                // Jetty base paths and JUNO_LIB_PATH.
                if (JUNO.equals(strType.toLowerCase()) || STANDALONE.equals(strType.toLowerCase())){
                    libDir = JUNO_LIB_PATH;
                    orchestraTargetDir = BuildImageHandler.JETTY_TARGET_BASE_DIR;
                    baseDir = BuildImageHandler.JETTY_TARGET_BASE;
                }

                // copyLib is skipped when no list was returned for -copyLib.
                if (copyLibList != null) {
                    BuildImageHandler.copyLib(builder, libDir, copyLibList);
                }

                BuildImageHandler.copyToTargetImage(builder, copyMap);
                // The user-file layer is added first, so the base-directory layer below is stacked
                // on top of it in the resulting image.
                fileEntriesList.add(builder.build());

                // Created inside tempDir so that it is deleted along with it; its empty contents
                // are mapped onto orchestraTargetDir with the 777 permission provider.
                Path emptyDir = Files.createTempDirectory(tempDir, "tmpCopy");

                TerminalHelper.printf("Loading base image from %s ...", strImage);
                tmpBuilder.addEntryRecursive(
                        Paths.get(emptyDir.toFile().getAbsolutePath()),
                        AbsoluteUnixPath.get(orchestraTargetDir),
                        BuildImageHandler.PERMISSIONPROVIDER_777);

                // createTmpLayer gets the same builder, the empty directory and baseDir, so its
                // entries join the directory entry above in one layer.
                BuildImageHandler.createTmpLayer(tmpBuilder, emptyDir.toFile(), baseDir);
                fileEntriesList.add(tmpBuilder.build());

            } catch (Exception e ){
                TerminalHelper.println(e);
                return;
            }

            TarImage imageSource = TarImage.at(pathImageBase);
            JibContainerBuilder container = Jib.from(imageSource);
            // Setting the creation time to now replaces Jib's default fixed epoch timestamp;
            // setFileEntriesLayers applies the two layers in list order.
            container
                    .setCreationTime(Instant.now())
                    .setFileEntriesLayers(fileEntriesList);


            // The output tar is named from the part before the first colon, so myimage:1.0 under
            // /out gives /out/myimage.tar. If strTargetPath is null, new File(null, name) resolves
            // name against the working directory.
            String strOutputFile = new File(strTargetPath, strTargetImage.split(":")[0]).getAbsolutePath() + ".tar";

            TarImage imageOut = null;
            try{
                // The tar is written at strOutputFile and named with the full target image string,
                // tag included.
                imageOut = TarImage.at(new File(strOutputFile).toPath()).named(strTargetImage);
                Containerizer containerizer = Containerizer.to(imageOut);
                container.containerize(containerizer);
            }catch (Exception e){
                TerminalHelper.println(e);
                return;
            }
        } finally {
            if (tempDir != null) {
                FileUtils.deleteQuietly(tempDir.toFile());
            }
        }
        // Reached only when no return above fired, by which point the finally block has already
        // removed the temporary directory.
        TerminalHelper.println();
        TerminalHelper.println("Update image successfully.");
    }

    private boolean isExists(String path){
        File file = new File(path);
        return file.exists();
    }
}
