package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvedex.iahost.ActionRunner;
import com.renvedex.iahost.HostProxy;
import com.zerog.ia.api.pub.InstallException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsActionsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Captured when the test instance is built, before any pretendOsName call, so it holds the
   * machine's own name for the restore below.
   */
  private final String osName = System.getProperty("os.name");

  @After
  public void restoreOsName()
  {
    // os.name is JVM-wide, so without this a pretended Windows name would leak into later tests
    // and send their actions down Windows branches.
    System.setProperty("os.name", osName);
  }

  private Map<String, Object> run(String phase, Class<?> action, String... vars) throws Exception
  {
    // The runner prints status lines and the action log to stderr; they go into a discarded buffer
    // here, and the finally block restores stderr even when the action throws, as in the
    // assertThrows case.
    PrintStream old = System.err;
    System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
    try
    {
      // The log directory is <tmp>/logs, so each action's log is logs/<class name>.log, the same
      // file the registry test later swaps for a directory.
      return ActionRunner.run(phase, action.getName(), Arrays.asList(vars),
        new File(tmp.getRoot(), "logs")).getVariables();
    }
    finally
    {
      System.setErr(old);
    }
  }

  private Map<String, Object> reg(String key, String name) throws Exception
  {
    // The action is told to report success in the variable OK and the value in VAL, the names the
    // assertions read back.
    return run("install", ReadWindowsRegistryAction.class, "WIN_WINDOWS=" + tmp.getRoot(),
      "READ_WIN_REG_KEY=" + key, "READ_WIN_REG_NAME=" + name,
      "READ_WIN_REG_READ_STATUS_VARIABLE=OK", "READ_WIN_REG_READ_VALUE_VARIABLE=$VAL$");
  }

  @Test
  public void registryValueKeyAndDefaultReadThroughRegExe() throws Exception
  {
    // WIN_WINDOWS points at the temporary root, so the action finds the reg.exe stub in its
    // system32 folder; registry.txt beside it holds the key and values in reg query's output
    // layout.
    File sys = tmp.newFolder("system32");
    Files.copy(new File("stubs/windows/system32/reg.exe").toPath(), new File(sys, "reg.exe").toPath(),
      StandardCopyOption.COPY_ATTRIBUTES);
    // Marked executable explicitly so the process launch works whatever attributes the copy
    // carried over.
    new File(sys, "reg.exe").setExecutable(true);
    Files.write(new File(sys, "registry.txt").toPath(), ("HKEY_LOCAL_MACHINE\\Software\\X\n"
      + "    (Default)    REG_SZ    dflt\n    Path    REG_SZ    C:\\Program Files\\X\n")
      .getBytes(StandardCharsets.UTF_8));

    // Asking for "path" finds the value stored as "Path", so value names match regardless of case.
    Map<String, Object> v = reg("HKLM\\Software\\X", "path");
    assertEquals("true", v.get("OK"));
    assertEquals("C:\\Program Files\\X", v.get("VAL"));
    assertEquals("dflt", reg("HKLM\\Software\\X", "(Default)").get("VAL"));
    // An empty name only checks that the key exists: status true and an empty value, even though
    // the key has a (Default) value.
    v = reg("HKLM\\Software\\X", "");
    assertEquals("true", v.get("OK"));
    assertEquals("", v.get("VAL"));

    // A missing value sets status false and also resets VAL to empty, so a failed read never
    // leaves the earlier value behind.
    v = reg("HKLM\\Software\\X", "Missing");
    assertEquals("false", v.get("OK"));
    assertEquals("", v.get("VAL"));
    // A missing key fails, and so does an unknown root such as HKXX.
    assertEquals("false", reg("HKLM\\Software\\Y", "").get("OK"));
    assertEquals("false", reg("HKXX\\Software\\X", "").get("OK"));

    // This install is the last one logged, so the uninstall that follows, given only WIN_WINDOWS,
    // sets VAL back to the Path value it read.
    reg("HKLM\\Software\\X", "Path");
    v = run("uninstall", ReadWindowsRegistryAction.class, "WIN_WINDOWS=" + tmp.getRoot());
    assertEquals("C:\\Program Files\\X", v.get("VAL"));

    // an uninstall log that cannot be written fails the install
    File log = new File(tmp.getRoot(), "logs/" + ReadWindowsRegistryAction.class.getName() + ".log");
    // Replacing the log file with a directory of the same name makes the log unwritable.
    log.delete();
    log.mkdirs();
    assertThrows(InstallException.class, () -> reg("HKLM\\Software\\X", "Path"));
  }

  private String env(String action, String name, String value, String level) throws Exception
  {
    // Every change is logged for removal at uninstall; SYSTEM is stored as level 1 and USER as
    // level 2 in the store file.
    run("install", WindowsEnvironmentVariableAction.class, "USER_HOME=" + tmp.getRoot(),
      "UPDATE_ENV_VARIABLE_NAME=" + name, "UPDATE_ENV_VARIABLE_VALUE=" + value,
      "UPDATE_ENV_ACTION=" + action, "UPDATE_ENV_REMOVE_IN_UNINSTALL=true",
      "UPDATE_ENV_SETTING_LEVEL=" + level);
    return store();
  }

  private String store() throws Exception
  {
    File f = new File(tmp.getRoot(), ".windows-environment");
    // Before any variable has been written there is no store file, which counts as an empty store.
    return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
  }

  @Test
  public void windowsEnvironmentVariablesChangedAndUndone() throws Exception
  {
    String sep = File.pathSeparator;
    // The action only changes variables when os.name starts with Windows; the real name is
    // restored at the end of the test.
    ActionRunner.pretendOsName("Windows 10");
    assertEquals("1 SYBASE=/s\n", env("SET", "SYBASE", "/s", "SYSTEM"));
    assertEquals("1 SYBASE=/s\n2 PATH=/a\n", env("SET", "PATH", "/a", "USER"));
    // "Path" matches the stored PATH regardless of case; the stored line is replaced, keeps the
    // new spelling, and /b goes in front of /a.
    assertEquals("1 SYBASE=/s\n2 Path=/b" + sep + "/a\n", env("PREPEND", "Path", "/b", "USER"));
    // Prepending an entry already in the list moves it to the front (/b;/a becomes /a;/b) instead
    // of adding a second copy.
    assertEquals("1 SYBASE=/s\n2 PATH=/a" + sep + "/b\n", env("PREPEND", "PATH", "/a", "USER"));
    env("APPEND", "PATH", "/c", "USER");
    // The earlier APPEND already added /c, so appending it again leaves the list unchanged.
    assertEquals("1 SYBASE=/s\n2 PATH=/a" + sep + "/b" + sep + "/c\n", env("APPEND", "PATH", "/c", "USER"));

    // uninstall undoes the logged APPEND, then a logged SET
    run("uninstall", WindowsEnvironmentVariableAction.class, "USER_HOME=" + tmp.getRoot());
    // Only the last logged install is undone: /c is removed, while the earlier SET and PREPEND
    // steps remain.
    String kept = "1 SYBASE=/s\n2 PATH=/a" + sep + "/b\n";
    assertEquals(kept, store());
    // NEW did not exist before this SET, so the uninstall deletes it outright, leaving the store
    // as it was.
    env("SET", "NEW", "1", "SYSTEM");
    run("uninstall", WindowsEnvironmentVariableAction.class, "USER_HOME=" + tmp.getRoot());
    assertEquals(kept, store());
    // ADD is not an action the code acts on, so the store is unchanged.
    assertEquals(kept, env("ADD", "PATH", "/x", "USER"));

    // With os.name back to this machine's own value, a SET leaves the store untouched.
    System.setProperty("os.name", osName);
    assertEquals(kept, env("SET", "PATH", "/x", "USER"));
  }

  @Test
  public void osBitSizeOnWindowsWithoutCheckLibraryLeavesItUnset() throws Exception
  {
    ActionRunner.pretendOsName("Windows 10");
    // The action leaves OS_BIT_SIZE unset rather than writing a guessed value.
    assertFalse(run("install", OSBitSize.class).containsKey("OS_BIT_SIZE"));
  }

  private boolean check(String ui, String dir, String input, String... more) throws Exception
  {
    // The log path is a file named none in the temporary root; the check step writes no uninstall
    // log of its own.
    HostProxy proxy = new HostProxy(new File(tmp.getRoot(), "none"));
    proxy.setVariable("$INSTALLER_UI$", ui);
    proxy.setVariable("$USER_INSTALL_DIR$", dir);
    for (String m : more)
    {
      // Each extra assignment is split at its first '=', so a value may itself contain '='.
      proxy.setVariable(m.substring(0, m.indexOf('=')), m.substring(m.indexOf('=') + 1));
    }
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out;
    // Console answers are read from this input and the prompts are discarded; both streams are
    // restored in finally.
    System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
    System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
    try
    {
      return ActionRunner.check(proxy);
    }
    finally
    {
      System.setIn(oldIn);
      System.setOut(oldOut);
    }
  }

  @Test
  public void destinationDirectoryCheckedInSilentAndConsoleMode() throws Exception
  {
    String root = tmp.getRoot().getPath();
    File spaced = tmp.newFolder("with space");
    File file = tmp.newFile("afile");
    assertTrue(check("silent", root, ""));
    assertFalse(check("silent", "", ""));
    // A path with a space is refused unless ALLOW_LFN is true.
    assertFalse(check("silent", spaced.getPath(), ""));
    assertTrue(check("silent", spaced.getPath(), "", "ALLOW_LFN=true"));
    // A non-ASCII character (é) is refused.
    assertFalse(check("silent", root + "/caf\u00e9", ""));
    // Off Windows, ';' is refused even when long names are allowed.
    assertFalse(check("silent", root + "/a;b", "", "ALLOW_LFN=true"));
    assertFalse(check("silent", file.getPath(), ""));

    // A directory that does not exist yet passes the silent check, and the check does not create
    // it.
    String missing = root + "/new/sub";
    assertTrue(check("silent", missing, ""));
    assertFalse(new File(root, "new").exists());
    // In console mode the answer "y" accepts the missing directory.
    assertTrue(check("console", missing, "y\n"));
    // Neither "maybe", "no" nor an empty line is taken as a yes.
    assertFalse(check("console", missing, "maybe\nno\n\n"));
    assertFalse(check("console", spaced.getPath(), "\n"));

    ActionRunner.pretendOsName("Windows 10");
    // Under a Windows name ';' passes, but '|' is still refused.
    assertTrue(check("silent", root + "/a;b", ""));
    assertFalse(check("silent", root + "/a|b", ""));
  }
}
