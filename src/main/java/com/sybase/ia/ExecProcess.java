package com.sybase.ia;

import com.zerog.ia.api.pub.VariableAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one command line and waits for it. The line is split at blanks; a part in double quotes
 * stays one argument (the quotes are dropped). Its stdout and stderr are captured together.
 */
public class ExecProcess
{
  private IALog iaLog;
  private boolean debug = false;
  private String command = "";
  private String stdoutFile = null;
  private String workDir = null;
  private String[] env = null;
  private Charset outputEncoding = Charset.defaultCharset();
  private String output = "";

  /** @param echo not used: every caller passes null */
  public ExecProcess(IALog iaLog, PrintStream echo)
  {
    this.iaLog = iaLog;
  }

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  public void setCommand(String command, String stdoutFile, String workDir)
  {
    setCommand(command, stdoutFile, workDir, null);
  }

  /**
   * @param stdoutFile file the output is also written to, or null/"" for none
   * @param workDir working directory, or null/"" for the current one
   * @param env extra "NAME=VALUE" entries added to the inherited environment, or null
   */
  public void setCommand(String command, String stdoutFile, String workDir, String[] env)
  {
    this.command = command;
    this.stdoutFile = stdoutFile;
    this.workDir = workDir;
    this.env = env;
  }

  public void setOutputEncoding(String charset)
  {
    outputEncoding = Charset.forName(charset.trim());
  }

  /** The output of the last run, its lines joined by the line separator. */
  public String getOutput()
  {
    return output;
  }

  /** Runs the command; returns its exit status, or -1 when it could not be run. */
  public int execAndWait()
  {
    output = "";
    try
    {
      ProcessBuilder pb = new ProcessBuilder(splitCommandLine(command));
      pb.redirectErrorStream(true);
      if (workDir != null && workDir.length() > 0)
      {
        pb.directory(new File(workDir));
      }
      if (env != null)
      {
        Map<String, String> environment = pb.environment();
        for (String entry : env)
        {
          int eq = entry.indexOf('=');
          environment.put(entry.substring(0, eq), entry.substring(eq + 1));
        }
      }
      if (debug)
      {
        iaLog.log(-2, "ExecProcess: run " + pb.command() + " in " + pb.directory());
      }

      Process process = pb.start();
      StringBuilder sb = new StringBuilder();
      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), outputEncoding));
      String line;
      while ((line = br.readLine()) != null)
      {
        if (sb.length() > 0)
        {
          sb.append(System.getProperty("line.separator"));
        }
        sb.append(line);
        if (debug)
        {
          iaLog.log(-2, "ExecProcess: " + line);
        }
      }
      br.close();
      int status = process.waitFor();
      output = sb.toString();

      if (stdoutFile != null && stdoutFile.length() > 0)
      {
        Writer w = new OutputStreamWriter(new FileOutputStream(stdoutFile), outputEncoding);
        w.write(output);
        w.close();
      }
      return status;
    }
    catch (Exception e)
    {
      output = e.toString();
      iaLog.log(97, "ExecProcess: " + command + " : " + e.toString());
      return -1;
    }
  }

  /**
   * Reads the arguments variable raw, substitutes each argument on its own and quotes those that
   * then hold a blank, so an installer path with spaces stays one argument. Unset gives "".
   */
  public static String getQuotedArguments(VariableAccess va, String variable)
  {
    Object raw = va.getVariable(variable);
    StringBuilder sb = new StringBuilder();
    if (raw != null)
    {
      for (String arg : splitCommandLine(raw.toString()))
      {
        String value = va.substitute(arg);
        if (sb.length() > 0)
        {
          sb.append(' ');
        }
        sb.append(value.indexOf(' ') >= 0 || value.indexOf('\t') >= 0 ? "\"" + value + "\"" : value);
      }
    }
    return sb.toString();
  }

  private static List<String> splitCommandLine(String line)
  {
    List<String> parts = new ArrayList<String>();
    StringBuilder current = null;
    boolean quoted = false;
    for (char c : line.toCharArray())
    {
      if (c == '"')
      {
        quoted = !quoted;
        if (current == null)
        {
          current = new StringBuilder();
        }
      }
      else if (!quoted && (c == ' ' || c == '\t'))
      {
        if (current != null)
        {
          parts.add(current.toString());
          current = null;
        }
      }
      else
      {
        if (current == null)
        {
          current = new StringBuilder();
        }
        current.append(c);
      }
    }
    if (current != null)
    {
      parts.add(current.toString());
    }
    return parts;
  }
}
