/*
 * Implements the image-compile console command, which turns process scenario files plus an
 * optional base image into container configuration files and, in the compile modes, a built image.
 * execute gathers switch values, prompting for them when args has exactly one element. It then
 * validates source, target, image, license and templates in that order, stopping after printing
 * the first problem it finds. The values fill one ContainerConfiguration, which then passes
 * through scenario analysis, license handling, optional image compilation with push settings, and
 * configuration emission. Default template locations are classpath resource URLs resolved once in
 * the constructor and kept in instance fields.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.ConfigurationEmitterHandler;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.ImageCompilerHandler;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.LicenseHandler;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.PushImageConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.ScenarioHandler;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered under the name image-compile; canExecute accepts any arguments, so every argument
 * check happens inside execute.
 */
public class CommandImageCompile implements ConsoleCommand {

    /**
     * Each switch pairs a single-dash short name with a double-dash long name; the short name is
     * what the interactive prompts append to the rebuilt argument list.
     */
    private CliSwitch switchSource = new CliSwitch("-source", "--source");
    private CliSwitch switchTarget = new CliSwitch("-target", "--target");
    private CliSwitch switchDockerTemplate = new CliSwitch("-dockerTemplate", "--dockerTemplate");
    private CliSwitch switchKubernetesTemplate = new CliSwitch("-kubernetesTemplate", "--kubernetesTemplate");
    private CliSwitch switchImage = new CliSwitch("-image", "--image");
    private CliSwitch switchType = new CliSwitch("-type", "--type");
    private CliSwitch switchMode = new CliSwitch("-mode", "--mode");
    private CliSwitch switchBinaryMode = new CliSwitch("-binaryMode", "--binaryMode");
    private CliSwitch switchAutoDeployDir = new CliSwitch("-autoDeployDir", "--autoDeployDir");
    private CliSwitch switchBinDir = new CliSwitch("-binDir", "--binDir");
    private CliSwitch switchTargetImage = new CliSwitch("-targetImage", "--targetImage");
    private CliSwitch switchLicense = new CliSwitch("-licenseFile", "--licenseFile");

    /**
     * Push settings are read in every run but only used, through a PushImageConfiguration, when
     * the mode compiles an image.
     */
    private CliSwitch switchPushRegistry = new CliSwitch("-pushRegistry", "--pushRegistry");
    private CliSwitch switchPushUsername = new CliSwitch("-pushUsername", "--pushUsername");
    private CliSwitch switchPushPassword = new CliSwitch("-pushPassword", "--pushPassword");
    /**
     * A flag switch: only its presence is tested and no value is read for it.
     */
    private CliSwitch switchIgnoreSslCertificateCheck = new CliSwitch("-ignoreSslCertificateCheck", "--ignoreSslCertificateCheck");
    
    /**
     * Compared against the lower-cased -mode value; any other value, including the default
     * emit_configuration, skips compilation and only emits configuration files.
     */
    private static final String MODE_COMPILE = "compile";
    private static final String MODE_COMPILE_LICENSE = "compileLicense";
    
    /**
     * These stay empty when the matching classpath resource is not found; an empty template then
     * fails the template check for the container types that need it.
     */
    private String defaultDockerTemplate = "";
    private String defaultDockerTemplateJuno = "";
    
    /**
     * The leading slash makes Class.getResource resolve these from the classpath root rather than
     * relative to this class's package.
     */
    private String defaultDockerTemplateResource = "/de/ixvarex/cloud/tool/imagecompiler/impl/orchestra_docker_compose.yml";
    private String defaultDockerTemplateJunoResource = "/de/ixvarex/cloud/tool/imagecompiler/impl/juno_docker_compose.yml";

    private String defaultKubernetesTemplate = "";
    private String defaultKubernetesTemplateResource = "/de/ixvarex/cloud/tool/imagecompiler/impl/kubernetes_template.properties";

    /**
     * Container-side directories used when -autoDeployDir or -binDir is absent; they go into the
     * configuration as given and are not checked against the local disk.
     */
    private String defaultContainerAutoDeployDir = "/tmp/orchestra/autodeployment/internal";
    private String defaultContainerBinDir = "/tmp/orchestra/security/binary";

    /**
     * Stores each bundled template as a URL string, for example a jar: or file: URL depending on
     * how the classes are packaged, so defaults and user paths converted by convertPathToUrl end
     * up in the same URL form.
     */
    public CommandImageCompile() {
        URL urlResource = getClass().getResource(this.defaultDockerTemplateResource);
        if (urlResource != null) {
            this.defaultDockerTemplate = urlResource.toString();
        }
        urlResource = getClass().getResource(this.defaultKubernetesTemplateResource);
        if (urlResource != null) {
            this.defaultKubernetesTemplate = urlResource.toString();
        }
        urlResource = getClass().getResource(this.defaultDockerTemplateJunoResource);
        if (urlResource != null) {
            this.defaultDockerTemplateJuno = urlResource.toString();
        }
    }

    @Override
    public String getName() {
        return "image-compile";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<String>();
        descriptionList.add("compiles image from process scenarios (psc files) and base image.");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-source <directory|pscpath>    the directory of psc files or specific psc filepath where the psc file(s) should be read");
        descriptionList.add("-target <directory>            the directory of output file(s)");
        descriptionList.add("");
        descriptionList.add("Optional Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-dockerTemplate < file>         the docker configuration template file");
        descriptionList.add("-kubernetesTemplate < file>     the kubernetes configuration template file");
        descriptionList.add("-mode <mode>                   emit_configuration (Only emit the configuration files)");
        descriptionList.add("                               " + MODE_COMPILE + "            (Compile a new image and emit the configuration files)");
        descriptionList.add("                               " + MODE_COMPILE_LICENSE + "     (Compile a new image and attach the license information)");
        descriptionList.add("-image < file>                  the docker base image file path");
        descriptionList.add("-type <type>                   docker");
        descriptionList.add("                               kubernetes");
        descriptionList.add("                               all");
        descriptionList.add("-binaryMode <mode>             base64          (encode credential content in base64 and store in configuration)");
        descriptionList.add("                               fileNameOnly    (store only file name in configuration)");
        descriptionList.add("                               file            (store file name and generate credential content to files)");
        descriptionList.add("-autoDeployDir <directory>     the directory of container where configured for auto deployment and to put psc file(s)");
        descriptionList.add("-binDir <directory>            the directory of container where binary files should be generated to");
        descriptionList.add("-licenseFile <licensepath>     the path to the orchestra license that should be added to the container");
        descriptionList.add("-targetImage <name>            the name of the created target image");
        descriptionList.add("-pushRegistry <registry>       the registry to push image to.");
        descriptionList.add("-pushUsername <username>       the username to login to the registry.");
        descriptionList.add("-pushPassword <password>       the password to login to the registry.");
        descriptionList.add("-ignoreSslCertificateCheck     use this switch to ignore the SSL certificate validation.");
        descriptionList.add("-showStackTrace                use this switch to show stack trace on the console.");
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
        // Required and defaulted values start as empty strings and optional ones as null, so the
        // later equals checks never run on null and null means the switch was not given.
        String strSource = "";
        String strTargetLocalDir = "";
        String strDockerTemplate = "";
        String strKubernetesTemplate = "";
        String strBaseImagePath = "";
        String strType = "";
        String strMode = "";
        String strBinaryMode = "";
        String strAutoDeployDir = "";
        String strBinDir = "";
        String targetImage = null;
        String licenseFile = null;
        String strPushRegistry = null;
        String strPushUsername = null;
        String strPushPassword = null;
        boolean blnIgnoreSslCertificateCheck = false;

        // prompt input for each parameter if no parameter is given.
        if (args.length == 1) {
            // Copies into an ArrayList because Arrays.asList is fixed-size; each readToArgs call
            // gets a prompt, the switch short name and the growing list, and the rebuilt array
            // then goes through the same parsing below as typed switches.
            List<String> newArgs = new ArrayList<String>(Arrays.asList(args));
            TerminalHelper.readToArgs("Enter the source scenario [required] : ", this.switchSource.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the target directory [required] : ", this.switchTarget.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the container type(docker|kubernetes|all) : ", this.switchType.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the compiler mode(emit_configuration|compile) : ", this.switchMode.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the docker template file : ", this.switchDockerTemplate.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the kubernetes template file : ", this.switchKubernetesTemplate.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the image file : ", this.switchImage.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the binary mode(base64|fileNameOnly|file) : ", this.switchBinaryMode.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the container auto deployment directory : ", this.switchAutoDeployDir.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the container binary directory : ", this.switchBinDir.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the license file : ", this.switchLicense.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the target image file : ", this.switchTargetImage.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the push registry : ", this.switchPushRegistry.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the push username : ", this.switchPushUsername.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the push password : ", this.switchPushPassword.getShortName(), newArgs);
            // toArray reuses args only when it is large enough; with more elements it returns a
            // new String array, so args is reassigned.
            args = newArgs.toArray(args);
        }

        // reconfigure stack trace
        TerminalHelper.configurePrintStackTrace(args);

        // Source and target are nested checks: a missing source is reported before target is
        // looked at, and the else branches at the end print the missing-switch messages.
        if (CliParser.hasSwitch(args, this.switchSource)) {
            strSource = CliParser.getSwitchValue(args, this.switchSource);
            // isExists is true for both files and directories, matching a source that may be one
            // scenario file or a directory of them.
            if (!isExists(strSource)) {
                TerminalHelper.print("Invalid parameter: source, directory or file does not exist.");
                return;
            }

            if (CliParser.hasSwitch(args, this.switchTarget)) {
                strTargetLocalDir = CliParser.getSwitchValue(args, this.switchTarget);
                if (!isExists(strTargetLocalDir)) {
                    TerminalHelper.print("Invalid parameter: target, directory does not exist.");
                    return;
                }

                // A given target image name is lower-cased with a warning, e.g. MyApp:Latest
                // becomes myapp:latest; null means no name was given and is stored as null.
                targetImage = CliParser.getSwitchValue(args, this.switchTargetImage, null);
                if (targetImage != null) {
                    String targetImageTmp = targetImage.toLowerCase();
                    if (!targetImage.equals(targetImageTmp)) {
                        TerminalHelper.println("WARNING!: Image name must be lowercase.");
                        TerminalHelper.println("    The target image name was changed from " + targetImage + " to " + targetImageTmp);
                        targetImage = targetImageTmp;
                    }
                }

                // Defaults are type all, mode emit_configuration and the base64 binary mode, and
                // all three values are lower-cased. Because of that, compileLicense arrives as
                // compilelicense, which is why that mode constant is compared with
                // equalsIgnoreCase while compile can use equals.
                strType = CliParser.getSwitchValue(args, this.switchType, "all").toLowerCase();
                strMode = CliParser.getSwitchValue(args, this.switchMode, "emit_configuration").toLowerCase();
                strBinaryMode = CliParser.getSwitchValue(args, this.switchBinaryMode, ContainerConfiguration.BINARYMODE_BASE64).toLowerCase();
                licenseFile = CliParser.getSwitchValue(args, this.switchLicense, null);

                // check if base image has to passed.
                if (CliParser.hasSwitch(args, this.switchImage)) {
                    strBaseImagePath = CliParser.getSwitchValue(args, this.switchImage,
                            "");
                }

                // Image and license existence checks run only in the compile modes; in emit mode a
                // license path given here is passed on without this check.
                if (strMode.equals(MODE_COMPILE) || strMode.equalsIgnoreCase(MODE_COMPILE_LICENSE)) {
                    if (strBaseImagePath.equals("")) {
                        TerminalHelper.print("Missing parameter: image");
                        return;
                    }
                    if (!isExists(strBaseImagePath)) {
                        TerminalHelper.print("Invalid parameter: image, file does not exist.");
                        return;
                    }
                    if (licenseFile != null && !isExists(licenseFile)) {
                        TerminalHelper.print("Invalid parameter: licenseFile, file does not exist.");
                        return;
                    }
                }

                // An explicit template path becomes a file URL; otherwise the bundled default is
                // used, switching to the alternate compose template when the lower-cased base
                // image path contains the tested substring, so any capitalisation of it in the
                // image file name selects the alternate default.
                strDockerTemplate = CliParser.getSwitchValue(args,
                        this.switchDockerTemplate, "");
                if (strDockerTemplate.equals("")) {
                    strDockerTemplate = this.defaultDockerTemplate;
                    if (strBaseImagePath.toLowerCase().contains("juno")) {
                        strDockerTemplate = this.defaultDockerTemplateJuno;
                    }
                } else {
                    strDockerTemplate = convertPathToUrl(strDockerTemplate);
                }

                // The docker template is required only for types docker and all, so type
                // kubernetes tolerates an empty one; a type value outside docker, kubernetes and
                // all skips both template checks.
                if ((strType.equals("docker") || strType.equals("all")) && strDockerTemplate.equals("")) {
                    TerminalHelper.print("Missing parameter: docker template");
                    return;
                }

                strKubernetesTemplate = CliParser.getSwitchValue(args,
                        this.switchKubernetesTemplate, "");
                // Unlike the docker template, the kubernetes default has a single resource and
                // does not depend on the base image.
                if (strKubernetesTemplate.equals("")) {
                    strKubernetesTemplate = this.defaultKubernetesTemplate;
                } else {
                    strKubernetesTemplate = convertPathToUrl(strKubernetesTemplate);
                }

                if ((strType.equals("kubernetes") || strType.equals("all")) && strKubernetesTemplate.equals("")) {
                    TerminalHelper.print("Missing parameter: kubernetes template");
                    return;
                }

                // The container directories fall back to the defaults above; the push values fall
                // back to null.
                strAutoDeployDir = CliParser.getSwitchValue(args,
                        this.switchAutoDeployDir, this.defaultContainerAutoDeployDir);
                strBinDir = CliParser.getSwitchValue(args,
                        this.switchBinDir, this.defaultContainerBinDir);
                strPushRegistry = CliParser.getSwitchValue(args, this.switchPushRegistry, null);
                strPushUsername = CliParser.getSwitchValue(args, this.switchPushUsername, null);
                strPushPassword = CliParser.getSwitchValue(args, this.switchPushPassword, null);
                blnIgnoreSslCertificateCheck = CliParser.hasSwitch(args, this.switchIgnoreSslCertificateCheck);

                // A directory source expands to the scenario files inside it; a file source
                // becomes a one-element array.
                String[] pscPaths = this.getPscPaths(strSource);
                // All parsed values are set before any handler runs, since every handler below
                // receives only this configuration object.
                ContainerConfiguration configuration = new ContainerConfiguration();
                configuration.setBinaryMode(strBinaryMode);
                configuration.setPscInputPaths(pscPaths);
                configuration.setBaseImagePath(strBaseImagePath);
                configuration.setTargetLocalDirectory(strTargetLocalDir);
                configuration.setDockerTemplatePath(strDockerTemplate);
                configuration.setKubernetesTemplatePath(strKubernetesTemplate);
                configuration.setTargetConfigurationFileType(strType);
                configuration.setContainerAutoDeploymentDirectory(strAutoDeployDir);
                configuration.setContainerBinaryDirectory(strBinDir);
                configuration.setResultImage(targetImage);
                configuration.setLicenseFileBasePath(licenseFile);

                // Each handler returns false to stop the command, and then no success message is
                // printed; compile and emit only run after both scenario analysis and license
                // handling have returned true.
                if (ScenarioHandler.analyzeScenarioFiles(configuration) == false) {
                    return;
                }

                if (LicenseHandler.appendLicenseInformation(configuration) == false) {
                    return;
                }

                if (strMode.equals(MODE_COMPILE) || strMode.equalsIgnoreCase(MODE_COMPILE_LICENSE)) {
                    // The first two constructor arguments are passed as null; registry, username
                    // and password are null when their switches are absent.
                    PushImageConfiguration pushConfig = new PushImageConfiguration(null, null, strPushRegistry, strPushUsername, strPushPassword);
                    pushConfig.setIgnoreSslCertificateCheck(blnIgnoreSslCertificateCheck);
                    ImageCompilerHandler.compileImage(configuration, pushConfig);
                }

                // Configuration files are emitted in every mode, after the image has been compiled
                // when a compile mode is selected.
                ConfigurationEmitterHandler.emitConfiguration(configuration);

                TerminalHelper.println("Finish compilation.");
            } else {
                TerminalHelper.print("Missing parameter: target");
            }
        } else {
            TerminalHelper.print("Missing parameter: source");
        }
    }

    /**
     * Resolves the path against the working directory and returns a file URL string, e.g.
     * templates/a.yml run from /work gives file:/work/templates/a.yml. On MalformedURLException
     * the error is printed and an empty string is returned, which then fails the template check
     * for types that need that template.
     */
    private String convertPathToUrl(String path) {
        File file = new File(path);
        try {
            return file.toURI().toURL().toString();
        } catch (MalformedURLException e) {
            TerminalHelper.println(e);
        }
        return "";
    }

    /**
     * For a directory, returns absolute paths of its entries whose names end in .psc or .psx,
     * compared case-sensitively; for anything else, returns the path unchanged as a one-element
     * array.
     */
    private String[] getPscPaths(String path) {
        File fileSource = new File(path);
        if (fileSource.isDirectory()) {
            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".psc") || name.endsWith(".psx")) {
                        return true;
                    }
                    return false;
                }
            };
            String[] paths = fileSource.list(filter);
            // list returns bare names, so each is joined with the directory and made absolute,
            // e.g. a.psc in dir scen becomes /work/scen/a.psc.
            for (int i = 0; i < paths.length; i++) {
                paths[i] = new File(fileSource, paths[i]).getAbsolutePath();
            }
            return paths;
        }
        // A single path is returned as given: it is not made absolute and its extension is not
        // checked.
        return new String[] { path };
    }

    /**
     * Uses File.exists, which is true for files and directories alike and resolves relative paths
     * against the working directory.
     */
    private boolean isExists(String path) {
        File file = new File(path);
        return file.exists();
    }
}
