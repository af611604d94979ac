/*
 * Mirrors console output into a log file. Every print path writes to standard output and appends
 * the same text to a log writer, which is created on first use and flushed after each write. Input
 * read through this class is logged too. A static flag decides whether exception stack traces go
 * to the console or only to the log, and shutdown closes the writer at program end.
 */
package de.ixvarex.cloud.tool.imagecompiler;

import de.ixvarex.cloud.tool.imagecompiler.command.CliParser;
import de.ixvarex.cloud.tool.imagecompiler.command.CliSwitch;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Scanner;

public class TerminalHelper {
	private static CliSwitch switchShowStackTrace = new CliSwitch("-showStackTrace", "--showStackTrace");
	private static BufferedWriter logWriter;
	/**
	 * Set only by configurePrintStackTrace and never cleared, so once any command sees
	 * -showStackTrace it stays on for the rest of the run.
	 */
	private static boolean printStackTrace = false;

	public static void configurePrintStackTrace(String[] args) {
		if (CliParser.hasSwitch(args, switchShowStackTrace)) {
			printStackTrace = true;
		}
	}

	public static void shutdown(){
	    try {
	        // Checks the field directly instead of calling getLogWriter, so a run that logged
	        // nothing does not create an empty file.
	        if(logWriter != null) {
                getLogWriter().flush();
                getLogWriter().close();
            }
        } catch (IOException e) {
	        // do nothing
        }
    }

	private static BufferedWriter getLogWriter() throws IOException {
		if (logWriter == null) {
			// The file is created in the working directory, and the millisecond timestamp keeps
			// names distinct between runs on the same day.
			String filename = String.format("image_manager_%s_%d.log", LocalDate.now(), System.currentTimeMillis());
			logWriter = new BufferedWriter(new FileWriter(filename));
		}

		return logWriter;
	}

	public static void appendLog(String msg) {
		try {
			BufferedWriter writer = getLogWriter();
			writer.append(msg);
			// Flushing on every call keeps the file current even if shutdown never runs.
			writer.flush();
		} catch (IOException e) {
			// do nothing
		}
	}

	static void appendLogLine(String msg) {
		appendLog(msg + System.lineSeparator());
	}

	public static void println(String text) {
		String content = text + System.lineSeparator();
		print(content);
	}

	public static void appendLog(Throwable e) {
		appendLogLine("ERROR: " + e.toString());

		for (StackTraceElement trace : e.getStackTrace()) {
			appendLogLine("\tat " + trace.toString());
		}
	}

	public static void println(Exception e) {
		println("ERROR: " + e.toString());
		// Without -showStackTrace only the message reaches the console, and the trace lines go to
		// the log alone.
		if(!printStackTrace){
			// Written with System.out directly, so this hint is not logged.
			System.out.println("Please see logfiles for details.");
		}
		for (StackTraceElement trace : e.getStackTrace()) {
			String line =  "\tat " + trace.toString();

			if(printStackTrace) {
				println(line);
			} else {
				appendLogLine(line);
			}
		}
	}

	public static void printf(String format, Object... values) {
		String content = String.format(format, values);
		print(content);
	}

	public static void println() {
		println("");
	}

	public static void print(String text) {
		System.out.print(text);

		appendLog(text);
	}

	public static String read(String prompt){
		// The prompt is used as a format string.
		printf(prompt);
		Scanner scanner = new Scanner(System.in);
		String input = scanner.nextLine();
		appendLogLine(input);
		return input;
	}

    public static void readToArgs(String prompt, String argumentName, List<String> args) {
        String input = read(prompt);
        // Empty input adds nothing, so an optional switch simply stays absent.
        if(input != null && !input.equals("")) {
            args.add(argumentName);
            args.add(input);
        }
    }


    public static String read(String prompt, Object... values) {
        return read(String.format(prompt, values));
    }
}
