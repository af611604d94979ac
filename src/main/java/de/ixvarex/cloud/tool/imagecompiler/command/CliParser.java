/*
 * Reads switches from a flat argument array in which each switch is followed by its value, e.g.
 * [cmd, -licenseFile, lic.txt]. Matching is exact string equality, and a CliSwitch matches under
 * either its short or its long name. Single-value lookups take the token after the first
 * occurrence, while multi-value lookups collect one value per occurrence. The path helpers also
 * split each value on '|', and the copy helper checks source and target as well.
 */
package de.ixvarex.cloud.tool.imagecompiler.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CliParser {

	/**
	 * True when any argument equals any of the given names, wherever it appears.
	 */
	public static boolean hasSwitch(String[] args, String... switchNames){
		if(args == null) return false;

		for (String arg : args) {
			for (String switchName : switchNames) {
				if(Objects.equals(switchName, arg)){
					return true;
				}
			}
		}

		return false;
	}

	public static boolean hasSwitch(String[] args, CliSwitch... cliSwitches){
		if(args == null) return false;

		List<String> switchNames = new ArrayList<>();

		for (CliSwitch cliSwitch : cliSwitches) {
		    switchNames.add(cliSwitch.getShortName());
		    switchNames.add(cliSwitch.getLongName());
		}

		return hasSwitch(args, switchNames.toArray(new String[0]));
	}

	/**
	 * True only when the switch is the last argument, because any following token counts as its
	 * value: [cmd, -force] gives true, [cmd, -force, -x] gives false.
	 */
	public static boolean hasSwitchWithoutValue(String[] args, CliSwitch cliSwitch) {
	    return hasSwitch(args, cliSwitch) && (getSwitchValue(args, cliSwitch) == null);
    }

	/**
	 * Returns the token after the first match, even if that token looks like another switch. A
	 * switch at the very end yields defaultValue.
	 */
	public static String getSwitchValue(String[] args, String switchName, String defaultValue){
		if(args == null) return defaultValue;

		for(int i = 0; i < args.length; i++){
			if(Objects.equals(args[i], switchName)){
				i++;
				if(i < args.length){
					return args[i];
				} else {
					return defaultValue;
				}
			}
		}

		return defaultValue;
	}

    public static String getSwitchValue(String[] args, String switchName){
        return getSwitchValue(args, switchName, null);
    }

    public static String getSwitchValue(String[] args, CliSwitch cliSwitch, String defaultValue){
        String res;

        // The short name wins when both forms are present.
        if (hasSwitch(args, cliSwitch.getShortName())) {
            res = getSwitchValue(args, cliSwitch.getShortName(), defaultValue);
        } else if (hasSwitch(args, cliSwitch.getLongName())) {
            res = getSwitchValue(args, cliSwitch.getLongName(), defaultValue);
        } else {
            res = defaultValue;
        }

        return res;
    }
    public static String getSwitchValue(String[] args, CliSwitch cliSwitch){
        return getSwitchValue(args, cliSwitch, null);
    }

    /**
     * Collects the value after every occurrence, and a trailing switch with no value contributes
     * nothing.
     */
    public static List<String> getSwitchValues(String[] args, String switchName) {
		ArrayList<String> result = new ArrayList<>();

		if(args == null) return result;

		for(int i = 0; i < args.length; i++) {
			if(Objects.equals(args[i], switchName)) {
				i++;

				if(i < args.length) {
					result.add(args[i]);
				}
			}
		}

		return result;
	}

	/**
	 * Short-name values come before long-name values, so [-p, a|b, -p, c] gives [a, b, c]. Returns
	 * null rather than an empty list when the switch never carries a value.
	 */
	public static List<String> getSwitchPathValues(String[] args, CliSwitch cliSwitch) throws IOException {
		List<String> pathList = new ArrayList<>();
		List<String> result = new ArrayList<>();
		pathList.addAll(CliParser.getSwitchValues(args, cliSwitch.getShortName()));
		pathList.addAll(CliParser.getSwitchValues(args, cliSwitch.getLongName()));

		result = splitPath(pathList, cliSwitch);

		return result;

	}

	private static List<String> splitPath(List<String> pathList, CliSwitch cliSwitch) throws IOException {
		List<String> result = new ArrayList<>();
		if (pathList.isEmpty()) {
			return null;
		}

		for (String paths : pathList){

			// The pipe is escaped because split takes a regular expression.
			String[]  pathArray = paths.split("\\|");
			for (String path : pathArray) {
				result.add(path);
			}
		}
		return result;
	}

	public static Map<String, String> getCopySwitchValues(String[] args, CliSwitch cliSwitch) throws IOException {
		List<String> pathList = new ArrayList<>();
		Map<String, String> result = new LinkedHashMap<>();
		pathList.addAll(CliParser.getSwitchValues(args, cliSwitch.getShortName()));
		pathList.addAll(CliParser.getSwitchValues(args, cliSwitch.getLongName()));

		result = splitCopyPath(pathList, cliSwitch);

		return result;

	}

    /**
     * Each value must be source|target, where the source exists on the local file system (relative
     * paths resolve against the working directory) and the target starts with /. For example,
     * lib|/opt/lib maps lib to /opt/lib. The first bad value aborts with an IOException naming the
     * long switch.
     */
    private static Map<String, String> splitCopyPath(List<String> pathList, CliSwitch cliSwitch) throws IOException {
		Map<String, String> result = new LinkedHashMap<>();
		if (pathList.isEmpty()) {
			return null;
		}

        for (String paths : pathList){
            String[]  pathArray = paths.split("\\|");
            // split drops trailing empty strings, so lib| gives one part and a|b|c gives three,
            // and both fail here.
            if (pathArray.length == 2) {
                if (isExists(pathArray[0])) {
                    if (pathArray[1].startsWith("/")) {
                        // Keyed by source, so a repeated source keeps only its last target.
                        result.put(pathArray[0], pathArray[1]);
                    } else {
                        throw new IOException(String.format("Invalid parameter: %s, the target path %s must start with /", cliSwitch.getLongName(), pathArray[1]));
                    }
                } else {
                    throw new IOException(String.format("Invalid parameter: %s, the file or folder does not exist.", cliSwitch.getLongName()));
                }
			} else {
				throw new IOException(String.format("Invalid parameter: %s, wrong copy format. "
				                                +  "The format must be <file-name or folder>|<target path>.", cliSwitch.getLongName()));
			}
		}
		return result;
	}

	private static boolean isExists(String path) {
		File file = new File(path);
		return file.exists();
	}
}
