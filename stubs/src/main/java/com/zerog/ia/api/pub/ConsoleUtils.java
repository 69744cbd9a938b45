// Stand-in for the installer host's console service, on the given input and output (the host
// hands out one on stdin/stdout). Answering "back" asks to go back a step.
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ConsoleUtils
{
  private final BufferedReader in;
  private final PrintStream out;

  public ConsoleUtils(InputStream in, PrintStream out)
  {
    this.in = new BufferedReader(new InputStreamReader(in));
    this.out = out;
  }

  public void wprintln(String text)
  {
    out.println(text);
  }

  public void enterToContinue() throws PreviousRequestException
  {
    out.print("PRESS <ENTER> TO CONTINUE: ");
    out.flush();
    readAnswer();
  }

  /** Asks until the answer is yes or no; the end of input counts as no. */
  public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException
  {
    while (true)
    {
      out.print(prompt + " (Y/N): ");
      out.flush();
      String answer = readAnswer();
      if (answer == null || answer.equalsIgnoreCase("n") || answer.equalsIgnoreCase("no"))
      {
        return false;
      }
      if (answer.equalsIgnoreCase("y") || answer.equalsIgnoreCase("yes"))
      {
        return true;
      }
    }
  }

  private String readAnswer() throws PreviousRequestException
  {
    try
    {
      String line = in.readLine();
      if (line != null && line.trim().equalsIgnoreCase("back"))
      {
        throw new PreviousRequestException();
      }
      return line == null ? null : line.trim();
    }
    catch (IOException e)
    {
      return null;
    }
  }
}
