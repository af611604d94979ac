package de.ixvarex.cloud.tool.imagecompiler.command;

/**
 * A command line switch with its short and its long name; an argument matches it when it equals either.
 */
public class CliSwitch {
	private final String shortName;
	private final String longName;

	/**
	 * Both names are kept as given, for example the single-dash and double-dash forms.
	 */
	public CliSwitch(String shortName, String longName) {
		this.shortName = shortName;
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}
}
