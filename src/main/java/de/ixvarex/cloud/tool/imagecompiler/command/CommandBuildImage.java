/*
 * Implements the console command that builds an image from an orchestra artifact. Settings come
 * from command-line switches or, when no switch is given, from interactive prompts. The code
 * checks them in a fixed order (orchestra path, optional java path, target path, target image,
 * optional logging properties, base image, then the list switches), and the first failing check
 * prints a message and returns. Once all checks pass, the values go into a BuildImageConfiguration
 * that is passed to BuildImageHandler.buildImage. The parsed values are held in instance fields,
 * and every call overwrites them.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.BuildImageConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.BuildImageHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CommandBuildImage implements ConsoleCommand {

    /**
     * Each switch has a short and a long spelling, and the short name is the one used when
     * prompted values are added to the arguments.
     */
    private CliSwitch switchOrchestraPath = new CliSwitch("-orchestraPath", "--orchestraPath");
    private CliSwitch switchTargetPath = new CliSwitch("-targetPath", "--targetPath");
    private CliSwitch switchTargetImage = new CliSwitch("-targetImage", "--targetImage");
    private CliSwitch switchBaseImage = new CliSwitch("-baseImage", "--baseImage");
    private CliSwitch switchJavaPath = new CliSwitch("-javaPath", "--javaPath");
    private CliSwitch switchCopyLib = new CliSwitch("-copyLib", "--copyLib");
    private CliSwitch switchCopy = new CliSwitch("-copy", "--copy");
    private CliSwitch switchRemove = new CliSwitch("-remove", "--remove");
    private CliSwitch switchTomcatPath = new CliSwitch("-tomcatPath", "--tomcatPath");
    private CliSwitch switchLoggingPropertiesPath = new CliSwitch("-loggingPropertiesPath", "--loggingPropertiesPath");
    /**
     * Every field from here down that feeds the configuration is reassigned on the path that
     * reaches the build, so a value from an earlier execute call is never reused.
     */
    private String strOrchestra;
    private String strJavaPath;
    private String strTargetPath;
    private String strTargetImage;
    private String strBaseImage;
    private String strTomcat;
    private String strOutputFile;
    private List<String> copyLibList;
    private List<String> removeList;
    private Map<String, String> copyMap;
    private String strLoggingPropertiesPath;

    @Override
    public String getName() {
        return "buildImage";
    }

    @Override
    public List<String> getDescription() {
        // Each entry is printed as one indented line by the help command, and the empty strings
        // become blank separator lines.
        List<String> descriptionList = new ArrayList<String>();
        descriptionList.add(
                "create orchestra image from standard Orchestra artifact (Orchestra-cd or Juno-cd). "
                + "This feature requires a base image for the build process."
        );
        descriptionList.add(
                "The base image can either be specified by its name or by using an image file stored on your local machine."
        );
        descriptionList.add("The compressed file with suffix .zip, .tar and .gz is supported.");
        descriptionList.add("If -javaPath is not used, make sure that the base image contain supported java for orchestra.");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-orchestraPath < file or directory>          "
                + "the compressed file or directory of the base orchestra artifact "
                + "(orchestra-cd or juno-cd) that is used to create the container.");
        descriptionList.add("-targetPath <directory>                     the directory of output image.");
        descriptionList.add("-targetImage <image>                        the name of output image.");
        descriptionList.add("                                            the name of output image can be input in the format <image name>[:<tag>].");
        descriptionList.add("                                                <image name> the name of image.");
        descriptionList.add("                                                <tag> the image tag.");
        descriptionList.add("-baseImage <image or file>                  the name of base image or local image file that has to be used.");
        descriptionList.add("                                            the name of base image can be input in the format <image name>:<tag>. The docker engine is required if use this option.");
        descriptionList.add("                                                <image name> the name of image.");
        descriptionList.add("                                                <tag> the image tag.");
        descriptionList.add("");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-javaPath < file or directory>               the compressed file or directory of java for linux.");
        descriptionList.add("-tomcatPath < file or directory>             the compressed file or directory of tomcat for linux (required if orchestra artifact is orchestra-cd).");
        descriptionList.add("                                            the local image file is the path of tar file.");
        descriptionList.add("-copyLib <files or directories>             "
                + "the files or files in directories to be added to the library directory of orchestra "
                + "(use | to separate multiple path). This switch can be used multiple times");
        descriptionList.add("-copy < file or directory>|<target path>     "
                + "the file or files in directory to be added to the specific directory of image. This switch can be used multiple times.");
        descriptionList.add("                                            < file or directory> the file or directory to be copied.");
        descriptionList.add("                                            <target path> the target file or directory inside image.");
        descriptionList.add("-remove <files or directories>              "
                + "the relative path of files or directories of base orchestra artifact "
                + "to be excluded from output image (use | to separate multiple path). This switch can be used multiple times.");
        descriptionList.add("-loggingPropertiesPath < file>               "
                + "the file of external logging.properties.");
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
        // Always accepts the arguments; missing or invalid switches are reported inside execute
        // with a specific message.
        return true;
    }

    @Override
    public void execute(String[] args) {

        TerminalHelper.println("Start building an image.");

        // A single element means no switch was supplied, so the four required values and the
        // tomcat directory are prompted for instead. Java path, copy, remove and logging switches
        // are not prompted for.
        if (args.length == 1) {
            List<String> newArgs = new ArrayList<>(Arrays.asList(args));
            // Each prompt is given the switch's short name and the growing list, so the entered
            // value can be stored under that switch for the parsing below.
            TerminalHelper.readToArgs("Enter the orchestra path [required] : ", switchOrchestraPath.getShortName(),
                    newArgs);
            TerminalHelper.readToArgs("Enter the name of base image [required] : ", switchBaseImage.getShortName(),
                    newArgs);
            TerminalHelper.readToArgs("Enter the output directory [required] : ", switchTargetPath.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the name of output image [required] : ", switchTargetImage.getShortName(),
                    newArgs);
            TerminalHelper.readToArgs("Enter the tomcat directory : ", switchTomcatPath.getShortName(), newArgs);
            // toArray allocates a new array when the list has grown beyond the original length, so
            // args must be reassigned for the checks below to see the prompted values.
            args = newArgs.toArray(args);
        }

        // This runs after the prompts, so it reads the final argument array.
        TerminalHelper.configurePrintStackTrace(args);

        // The checks are nested so that each required switch is reported as missing only after the
        // switches before it have passed.
        if (CliParser.hasSwitch(args, switchOrchestraPath)) {
            strOrchestra = CliParser.getSwitchValue(args, switchOrchestraPath);
            if (!BuildImageHandler.isExists(strOrchestra)) {
                TerminalHelper.println("Invalid parameter: orchestraPath, orchestra artifact does not exist.");
                return;
            }
            // A null result means the switch is absent. That is allowed, because the base image
            // may already contain Java.
            strJavaPath = CliParser.getSwitchValue(args, switchJavaPath);
            if (strJavaPath != null) {
                if (!BuildImageHandler.isExists(strJavaPath)) {
                    TerminalHelper.println("Invalid parameter: javaPath, java does not exist.");
                    return;
                }
            } else if (CliParser.hasSwitch(args, switchBaseImage)) {
                TerminalHelper.println("Warning! javaPath is omitted. "
                                + "Please ensure that the base image contain supported java for orchestra."
                );
            }
            if (CliParser.hasSwitch(args, switchTargetPath)) {
                strTargetPath = CliParser.getSwitchValue(args, switchTargetPath);

                if (CliParser.hasSwitch(args, switchTargetImage)) {
                    strTargetImage = CliParser.getSwitchValue(args, switchTargetImage);
                    // The validated name replaces the raw input and is used for both the output
                    // file name and the image name in the configuration.
                    strTargetImage = BuildImageHandler.validateTargetImage(strTargetImage);

                    // Reset explicitly because this optional value is only assigned inside the
                    // branch below, and it would otherwise keep the value from a previous call.
                    strLoggingPropertiesPath = null;
                    if (CliParser.hasSwitch(args, switchLoggingPropertiesPath)) {
                        strLoggingPropertiesPath = CliParser.getSwitchValue(args, switchLoggingPropertiesPath);
                        if (!BuildImageHandler.isExists(strLoggingPropertiesPath)) {
                            TerminalHelper.println("Invalid parameter: loggingPropertiesPath, logging.properties file does not exist.");
                            return;
                        }
                    }

                    // The tag is dropped from the file name. For example, targetPath "/out" with
                    // targetImage "orch:1.0" gives "/out/orch.tar" as an absolute path.
                    strOutputFile = new File(strTargetPath, strTargetImage.split(":")[0])
                            .getAbsolutePath() + ".tar";

                    if (CliParser.hasSwitch(args, switchBaseImage)) {
                        strBaseImage = CliParser.getSwitchValue(args, switchBaseImage);
                        if (strBaseImage.endsWith(".tar")) {
                            if (!BuildImageHandler.isExists(strBaseImage)) {
                                TerminalHelper.println("Invalid parameter: baseImage, the image file does not exist.");
                                return;
                            } else {
                                strBaseImage = "tar://" + strBaseImage;
                            }
                        }
                        TerminalHelper.println("Base image from: " + strBaseImage);
                    } else {
                        TerminalHelper.print("Missing parameter: baseImage");
                        return;
                    }

                    // The three multi-value switches are parsed together, and an IOException from
                    // any of them stops the command before anything is built.
                    try {
                        copyLibList = CliParser.getSwitchPathValues(args, switchCopyLib);
                        removeList = CliParser.getSwitchPathValues(args, switchRemove);
                        copyMap = CliParser.getCopySwitchValues(args, switchCopy);
                    } catch (IOException e) {
                        TerminalHelper.println(e);
                        return;
                    }
                    // Tomcat is optional at this point, so a null value is passed on when the
                    // switch is absent.
                    strTomcat = CliParser.getSwitchValue(args, switchTomcatPath);

                    // The constructor takes the values that were checked above. The optional parts
                    // are attached through setters, and any of them may be null.
                    BuildImageConfiguration buildImageConfiguration =
                            new BuildImageConfiguration(strOrchestra, strJavaPath, strBaseImage, strOutputFile, strTargetImage);
                    buildImageConfiguration.setCopyLibList(copyLibList);
                    buildImageConfiguration.setCopyMap(copyMap);
                    buildImageConfiguration.setRemoveList(removeList);
                    buildImageConfiguration.setTomcatDir(strTomcat);
                    buildImageConfiguration.setLoggingPropertiesPath(strLoggingPropertiesPath);
                    // The success message is printed only if buildImage returns normally. Any
                    // exception it throws is printed instead.
                    try {
                        BuildImageHandler.buildImage(buildImageConfiguration);
                        TerminalHelper.println("Build Success. Image name: " + strTargetImage);
                    } catch (Exception e) {
                        TerminalHelper.println(e);
                    }
                } else {
                    TerminalHelper.print("Missing parameter: targetImage");
                }
            } else {
                TerminalHelper.print("Missing parameter: targetPath");
            }
        } else {
            TerminalHelper.println("Missing parameter: orchestraPath");
        }
    }
}
