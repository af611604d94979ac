/*
 * Implements the pushImage console command. It collects an image file path, a registry, a target
 * repository name and optional credentials, then builds a PushImageConfiguration and passes it to
 * PushImageHandler.pushImage. Values come from command-line switches or, when no switches are
 * given, from five interactive prompts whose answers feed the same parser. Validation runs in a
 * fixed order (image, registry, target), and the first missing or invalid value prints a message
 * and stops the command. Any exception from the push itself is printed rather than thrown.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.BuildImageHandler;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.PushImageConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.command.handler.PushImageHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandPushImage implements ConsoleCommand {
    /**
     * Each switch pairs a short and a long form; the short forms are also passed to the prompts in
     * execute.
     */
    private final CliSwitch SWITCH_IMAGE_PATH = new CliSwitch("-image","--image");
    private final CliSwitch SWITCH_REGISTRY = new CliSwitch("-registry","--registry");
    private final CliSwitch SWITCH_TARGET_IMAGE = new CliSwitch("-targetImage","--targetImage");
    private final CliSwitch SWITCH_REGISTRY_USERNAME = new CliSwitch("-username","--username");
    private final CliSwitch SWITCH_REGISTRY_PASSWORD = new CliSwitch("-password","--password");
    private final CliSwitch SWITCH_IGNORE_SSL_CERTIFICATE_CHECK = new CliSwitch("-ignoreSslCertificateCheck","--ignoreSslCertificateCheck");

    @Override
    public String getName() {
        return "pushImage";
    }

    @Override
    public List<String> getDescription() {
        List<String> descriptionList = new ArrayList<>();
        descriptionList.add("push image file to registry.");
        descriptionList.add("");
        descriptionList.add("Required Switches:");
        descriptionList.add("------------------");
        descriptionList.add("-image < file>                           the image file path.");
        descriptionList.add("-registry <registry>                    the registry to push image to.");
        descriptionList.add("-targetImage <name>[:<reference>]       the target image repository of registry to push image to.");
        descriptionList.add("                                            <name> the repository of image.");
        descriptionList.add("                                            <reference> the image tag or image digest. the default is latest");
        descriptionList.add("Optional Switches:");
        descriptionList.add("-username <username>                    the username to login to the registry.");
        descriptionList.add("-password <password>                    the password to login to the registry.");
        descriptionList.add("-ignoreSslCertificateCheck              use this switch to ignore the SSL certificate validation.");
        descriptionList.add("-showStackTrace                         use this switch to show stack trace on the console.");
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
        String strRegistry = "";
        String strTargetImage = "";
        String strUsername = null ;
        String strPassword = null;
        boolean blnIgnoreSslCertificateCheck = false;

        // With only one argument the user is asked for each value, in the same order that
        // validation checks them below, followed by the two optional credentials.
        if (args.length == 1) {
            List<String> newArgs = new ArrayList<String>(Arrays.asList(args));

            TerminalHelper.readToArgs("Enter the image file [required] : ", SWITCH_IMAGE_PATH.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the registry [required] : ",SWITCH_REGISTRY.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the target image [required] : ",SWITCH_TARGET_IMAGE.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the username : ",SWITCH_REGISTRY_USERNAME.getShortName(), newArgs);
            TerminalHelper.readToArgs("Enter the password : ",SWITCH_REGISTRY_PASSWORD.getShortName(), newArgs);


            // toArray allocates a new array when the prompts made newArgs longer than args;
            // otherwise it fills args itself.
            args = newArgs.toArray(args);
        }

        // Configured before any check, so every later error output follows -showStackTrace.
        TerminalHelper.configurePrintStackTrace(args);
        //get arguments
        if (CliParser.hasSwitch(args, SWITCH_IMAGE_PATH)) {
            strImage = CliParser.getSwitchValue(args, SWITCH_IMAGE_PATH);
            // BuildImageHandler.isExists decides whether the image path is accepted; a failure
            // ends the command before the registry or the target is looked at.
            if(!BuildImageHandler.isExists(strImage)){
                TerminalHelper.print("Invalid parameter: image, file does not exist.");
                return;
            }
        } else {
            TerminalHelper.print("Missing parameter: image");
            return;
        }

        if (CliParser.hasSwitch(args, SWITCH_REGISTRY)) {
            strRegistry = CliParser.getSwitchValue(args, SWITCH_REGISTRY);
        } else {
            TerminalHelper.print("Missing parameter: registry");
            return;
        }

        if (CliParser.hasSwitch(args, SWITCH_TARGET_IMAGE)) {
            strTargetImage = CliParser.getSwitchValue(args, SWITCH_TARGET_IMAGE);
            // Uppercase names are not rejected but lowered with a warning, e.g. MyRepo/App:V1
            // becomes myrepo/app:v1, so the tag after the colon is lowered as well.
            String targetImageTmp = strTargetImage.toLowerCase();
            if(!strTargetImage.equals(targetImageTmp)){
                TerminalHelper.println("WARNING!: Image name must be lowercase.");
                TerminalHelper.println("    The target image name was changed from " + strTargetImage+ " to " + targetImageTmp);
                strTargetImage = targetImageTmp;
            }
        } else {
            TerminalHelper.print("Missing parameter: targetImage");
            return;
        }

        // Credentials fall back to null when their switches are absent, so the configuration
        // receives null rather than an empty string.
        strUsername = CliParser.getSwitchValue(args, SWITCH_REGISTRY_USERNAME,null);
        strPassword = CliParser.getSwitchValue(args, SWITCH_REGISTRY_PASSWORD,null);
        // The SSL switch takes no value; it is true whenever the switch appears anywhere in args.
        blnIgnoreSslCertificateCheck =  CliParser.hasSwitch(args, SWITCH_IGNORE_SSL_CERTIFICATE_CHECK);

        // The constructor takes image, target image, registry, username, password, which is not
        // the order the values were read in, so keep the argument positions aligned when editing.
        PushImageConfiguration configuration = new PushImageConfiguration(strImage,strTargetImage,strRegistry,strUsername,strPassword);
        configuration.setIgnoreSslCertificateCheck(blnIgnoreSslCertificateCheck);

        // An exception from the push is printed and ends the command; this method prints no
        // success message of its own.
        try {
            PushImageHandler.pushImage(configuration);
        }catch (Exception e){
            TerminalHelper.println(e);
        }
    }
}
