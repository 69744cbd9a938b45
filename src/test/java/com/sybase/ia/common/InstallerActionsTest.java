/*
 * Runs installer actions through ActionRunner in the install or uninstall phase, with variables
 * given as NAME=value. Each test checks the variables returned, files in a temporary folder, and
 * text the action wrote to System.err. Install and uninstall calls in one test share a log folder,
 * and the uninstall runs rely on what the earlier installs recorded there, so install must come
 * first. The variables and files stay local to each test.
 */
package com.sybase.ia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvedex.iahost.ActionRunner;
import com.sybase.ia.FrameworkVersion;
import com.sybase.ia.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallerActionsTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Collects System.err across every run call in a test, so a later contains check also sees
   * earlier runs' output.
   */
  private final ByteArrayOutputStream log = new ByteArrayOutputStream();

  /** Runs the action through the host stand-in; its log is kept in this.log. */
  private Map<String, Object> run(String phase, Class<?> action, String... vars) throws Exception
  {
    PrintStream old = System.err;
    // The finally block puts the old stream back even when the action throws.
    System.setErr(new PrintStream(log, true));
    try
    {
      // Every call in a test uses the same logs folder, which is how uninstall finds what install
      // did.
      return ActionRunner.run(phase, action.getName(), Arrays.asList(vars),
        new File(tmp.getRoot(), "logs")).getVariables();
    }
    finally
    {
      System.setErr(old);
    }
  }

  private File write(String name, String text) throws Exception
  {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void keyValueReadFromFileAndReplayedAtUninstall() throws Exception
  {
    // Holds a #-commented host line, HOST with spaces around "=", a ;-commented line, then
    // host=beta and port=1.
    File cfg = write("a.cfg", "# host=hidden\nHOST = alpha\n;host=semi\nhost=beta\nport=1\n");
    // With case ignored and both comment characters set, the first match read from the start is
    // HOST = alpha, trimmed to alpha.
    Map<String, Object> v = run("install", GetKeyValueFromASCIIFileAction.class,
      "ASCII_FILE_FILE_PATHNAME=" + cfg, "ASCII_FILE_KEY_NAME=host",
      "ASCII_FILE_WRITE_VALUE_TO_VARIABLE=OUT", "ASCII_FILE_COMMENT_CHARS=#;",
      "ASCII_FILE_IGNORE_CASE=true");
    assertEquals("alpha", v.get("OUT"));

    // A variable name written as $OUT$ still sets OUT; reading from the end returns the last
    // match, beta.
    v = run("install", GetKeyValueFromASCIIFileAction.class, "ASCII_FILE_FILE_PATHNAME=" + cfg,
      "ASCII_FILE_KEY_NAME=HOST", "ASCII_FILE_WRITE_VALUE_TO_VARIABLE=$OUT$",
      "ASCII_FILE_IGNORE_CASE=true", "ASCII_FILE_READ_ORDER=end", "ASCII_FILE_ACTIVE_IN=install");
    assertEquals("beta", v.get("OUT"));
    // install only: the logged setting keeps the uninstall from reading
    v = run("uninstall", GetKeyValueFromASCIIFileAction.class, "OUT=kept");
    assertEquals("kept", v.get("OUT"));

    run("install", GetKeyValueFromASCIIFileAction.class, "ASCII_FILE_FILE_PATHNAME=" + cfg,
      "ASCII_FILE_KEY_NAME=port", "ASCII_FILE_WRITE_VALUE_TO_VARIABLE=P");
    // With no variables given, the uninstall still sets P to 1, the key and target that the last
    // install recorded.
    v = run("uninstall", GetKeyValueFromASCIIFileAction.class);
    assertEquals("1", v.get("P"));
  }

  @Test
  public void missingKeyFileSetsEmptyValue() throws Exception
  {
    // The missing file empties the target variable rather than keeping its old value, and logs the
    // message spelled as tested.
    Map<String, Object> v = run("install", GetKeyValueFromASCIIFileAction.class,
      "ASCII_FILE_FILE_PATHNAME=" + new File(tmp.getRoot(), "none"), "ASCII_FILE_KEY_NAME=k",
      "ASCII_FILE_WRITE_VALUE_TO_VARIABLE=OUT", "OUT=old");
    assertEquals("", v.get("OUT"));
    assertTrue(log.toString().contains("does not exit"));
  }

  @Test
  public void showVersionSetsFrameworkVersionAndCopyrightYear() throws Exception
  {
    Map<String, Object> v = run("install", ShowVersionAction.class,
      "INSTALLER_VERSION_STRING=Server Installer 16.0 2013");
    assertEquals(FrameworkVersion.version, v.get("FRAMEWORK_VERSION_STRING"));
    assertTrue(log.toString().contains("Copyright (c) 2013."));

    run("install", ShowVersionAction.class, "INSTALLER_VERSION_STRING=Server Installer beta");
    // Without a year in the version string, XXXX is printed in its place.
    assertTrue(log.toString().contains("Copyright (c) XXXX."));
  }

  @Test
  public void compareVersionAtInstallAndFromLogAtUninstall() throws Exception
  {
    // The result is stored as text: 12.5.10 against 12.5.9 gives "1".
    Map<String, Object> v = run("install", CompareVersion.class, "COMPARE_VERSION_1=12.5.10",
      "COMPARE_VERSION_2=12.5.9", "COMPARE_VERSION_RESULT_VAR_NAME=RES");
    assertEquals("1", v.get("RES"));
    // Given 1 and 2, the uninstall still returns "1", the install's result, instead of comparing
    // again.
    v = run("uninstall", CompareVersion.class, "COMPARE_VERSION_1=1", "COMPARE_VERSION_2=2",
      "COMPARE_VERSION_RESULT_VAR_NAME=RES");
    assertEquals("1", v.get("RES"));

    // A missing part counts as 0, so 16.0 equals 16.0.0; 2 and 10 compare as numbers, not text.
    assertEquals(0, Util.compareVersion("16.0", "16.0.0"));
    assertEquals(-1, Util.compareVersion("2.0", "10.0"));
    // ESD1 splits into ESD and 1, so the comparison falls to 1 against 2; likewise SP10 beats SP9
    // because 10 > 9.
    assertEquals(-1, Util.compareVersion("16.0 ESD1", "16.0 ESD2"));
    assertEquals(1, Util.compareVersion("16.0 SP10", "16.0 SP9"));
  }

  @Test
  public void editableFileReplacesUneditedTargetOnly() throws Exception
  {
    File src = write("src.cfg", "new 2\n");
    File target = write("target.cfg", "default 1\n");
    // The CRC32 of the target's current bytes is listed in the template properties, marking that
    // content as unedited.
    CRC32 crc = new CRC32();
    crc.update(Files.readAllBytes(target.toPath()));
    File templates = write("templates.properties", "v1=" + crc.getValue() + "\n");
    String[] vars = { "EDITABLE_FILE_SOURCE=" + src, "EDITABLE_FILE_TARGET=" + target,
      "EDITABLE_FILE_TEMPLATE_PROPERTIES=" + templates };

    // The unedited target is replaced by the source, and its old content moves to target.cfg.bak.
    run("install", InstallEditableFileAction.class, vars);
    assertEquals("new 2\n", read(target));
    assertEquals("default 1\n", read(new File(target + ".bak")));
    // Uninstall removes the file that install put in place.
    run("uninstall", InstallEditableFileAction.class);
    assertFalse(target.exists());

    // an edited target is kept, at install and at uninstall
    write("target.cfg", "edited\n");
    write("src.cfg", "new 3\n");
    // The edited content's CRC is not in the templates, so the target is kept both here and at
    // uninstall.
    run("install", InstallEditableFileAction.class, vars);
    assertEquals("edited\n", read(target));
    run("uninstall", InstallEditableFileAction.class);
    assertEquals("edited\n", read(target));

    // a source that cannot be moved onto another file system leaves the target as it was
    write("target.cfg", "default 1\n");
    Path shm = Paths.get("/dev/shm");
    // Skips the rest unless /dev/shm exists and lies on a different file store from the target.
    Assume.assumeTrue(Files.isDirectory(shm)
      && !Files.getFileStore(shm).equals(Files.getFileStore(target.toPath())));
    File other = File.createTempFile("src", ".cfg", shm.toFile());
    Files.write(other.toPath(), "new 5\n".getBytes(StandardCharsets.UTF_8));
    // Takes the source from the other file system; vars[1] and vars[2] supply the same target and
    // templates.
    run("install", InstallEditableFileAction.class, "EDITABLE_FILE_SOURCE=" + other, vars[1], vars[2]);
    // Deleted by hand because it lies outside the TemporaryFolder.
    other.delete();
    assertEquals("default 1\n", read(target));
  }

  @Test
  public void execCommandStoresExitStatusAndOutput() throws Exception
  {
    // The space in the folder name checks that the work folder is passed through intact.
    File dir = tmp.newFolder("work dir");
    File out = new File(tmp.getRoot(), "out.txt");
    // The double-quoted part reaches sh as one -c argument. GREETING comes from SY_EXEC_ENV_1, pwd
    // prints the work folder, and the shell exits with 3.
    Map<String, Object> v = run("install", ExecCommandAction.class, "SY_EXEC_INSTALL_ACTIVE=install",
      "SY_EXEC_CMD=/bin/sh", "SY_EXEC_ARGS=-c \"echo $GREETING in $(pwd); exit 3\" -Ddb.password=secret",
      "SY_EXEC_WORK_DIR=" + dir, "SY_EXEC_ENV_1=GREETING=hello", "SY_EXEC_STDOUT=" + out,
      "SY_EXEC_EXIT_STATUS_VARIABLE=RC", "SY_EXEC_OUTPUT_TEXT_VARIABLE=$OUT$");
    // The exit status is stored as text, and the output is stored without its trailing newline,
    // the same as the stdout file.
    assertEquals("3", v.get("RC"));
    assertEquals("hello in " + dir, v.get("OUT"));
    assertEquals("hello in " + dir, read(out));
    // The password value given on the command line must not appear in the log.
    assertFalse(log.toString().contains("secret"));

    // An action active only at install neither runs nor sets RC during uninstall.
    v = run("uninstall", ExecCommandAction.class, "SY_EXEC_INSTALL_ACTIVE=install",
      "SY_EXEC_CMD=/bin/false", "SY_EXEC_EXIT_STATUS_VARIABLE=RC");
    assertEquals(null, v.get("RC"));
  }

  @Test
  public void configEnvFilesEditedAndUndoneAtUninstall() throws Exception
  {
    File inst = tmp.newFolder("inst");
    String dir = "USER_INSTALL_DIR=" + inst;
    // The value's %(SYBASE) is replaced by the install folder. SET with ANY writes .sh, .csh and
    // .env files named after the variable.
    run("install", ConfigEnvFilesAction.class, dir, "CFG_ENV_FILE_VAR_NAME=SYBASE",
      "CFG_ENV_FILE_VAR_VALUE=%(SYBASE)", "CFG_ENV_FILE_ACTION=SET", "CFG_ENV_FILE_OS=ANY");
    File sh = new File(inst, "SYBASE.sh");
    File env = new File(inst, "SYBASE.env");
    // Snapshots taken before the PATH change; the uninstall must bring these files back to them.
    String shBefore = read(sh);
    String cshBefore = read(new File(inst, "SYBASE.csh"));
    // sh gets a quoted assignment plus export, csh gets setenv, and the .env file gets a bare
    // NAME=value.
    assertTrue(shBefore.endsWith("SYBASE=\"" + inst + "\"\nexport SYBASE\n"));
    assertTrue(cshBefore.endsWith("setenv SYBASE " + inst + "\n"));
    assertEquals("SYBASE=" + inst + "\n", read(env));

    // Prepend keeps the old $PATH after the new folder; the unset flag makes uninstall remove this
    // change.
    run("install", ConfigEnvFilesAction.class, dir, "CFG_ENV_FILE_VAR_NAME=PATH",
      "CFG_ENV_FILE_VAR_VALUE=%(SYBASE)/bin", "CFG_ENV_FILE_ACTION=prepend",
      "CFG_ENV_FILE_OS=LINUX", "CFG_ENV_FILE_UNSET_UNINSTALL=true");
    assertTrue(read(sh).endsWith("PATH=\"" + inst + "/bin\":$PATH\nexport PATH\n"));
    assertTrue(read(env).endsWith("PATH=" + inst + "/bin:$PATH\n"));
    // The sh file is left executable.
    assertTrue(sh.canExecute());

    // a bad action or OS changes nothing
    run("install", ConfigEnvFilesAction.class, dir, "CFG_ENV_FILE_VAR_NAME=X",
      "CFG_ENV_FILE_VAR_VALUE=1", "CFG_ENV_FILE_ACTION=ADD", "CFG_ENV_FILE_OS=ANY");
    // ADD is not an action and AIX does not match this host, so neither call changes the files, as
    // the comparison after uninstall shows.
    run("install", ConfigEnvFilesAction.class, dir, "CFG_ENV_FILE_VAR_NAME=X",
      "CFG_ENV_FILE_VAR_VALUE=1", "CFG_ENV_FILE_ACTION=SET", "CFG_ENV_FILE_OS=AIX");

    // Only the PATH change, marked for unset, is undone; the SET line stays in every file.
    run("uninstall", ConfigEnvFilesAction.class, dir);
    assertEquals(shBefore, read(sh));
    assertEquals(cshBefore, read(new File(inst, "SYBASE.csh")));
    assertEquals("SYBASE=" + inst + "\n", read(env));

    // a variable whose name ends another's leaves that one's line alone
    run("install", ConfigEnvFilesAction.class, dir, "CFG_ENV_FILE_VAR_NAME=BASE",
      "CFG_ENV_FILE_VAR_VALUE=1", "CFG_ENV_FILE_ACTION=SET", "CFG_ENV_FILE_OS=ANY");
    // BASE=1 is added as a new line, and the SYBASE line that ends in BASE stays as it was.
    assertEquals("SYBASE=" + inst + "\nBASE=1\n", read(env));
  }

  @Test
  public void symbolicLinksCreatedAndOnlyLinksRemoved() throws Exception
  {
    File lib = tmp.newFolder("lib");
    File target = write("lib/new.jar", "jar");
    write("lib/old.jar", "old");
    // Three links: an absolute target named old.jar, a relative target named sub/link.jar, and a
    // link given by absolute path.
    run("install", UnixSymbolicLinkAction.class, "USER_INSTALL_DIR=" + tmp.getRoot(),
      "SYMBOLIC_LINK_TARGET=" + target, "SYMBOLIC_LINK_NAME=old.jar",
      "SYMBOLIC_LINK_TARGET_1=lib/new.jar", "SYMBOLIC_LINK_NAME_1=sub/link.jar",
      "SYMBOLIC_LINK_TARGET_2=" + target, "SYMBOLIC_LINK_NAME_2=" + tmp.getRoot() + "/other.jar");
    Path old = new File(lib, "old.jar").toPath();
    // old.jar, a regular file in the target's folder, becomes a link to the absolute target, and
    // its content is kept in old.jar.bak.
    assertEquals(target.toPath(), Files.readSymbolicLink(old));
    assertEquals("old", read(new File(lib, "old.jar.bak")));
    Path sub = new File(tmp.getRoot(), "sub/link.jar").toPath();
    // The relative target is stored as written, and the sub folder is created for the link.
    assertEquals("lib/new.jar", Files.readSymbolicLink(sub).toString());

    File other = new File(tmp.getRoot(), "other.jar");
    other.delete();
    // After install, other.jar is replaced by a regular file, which uninstall must not delete.
    write("other.jar", "now a file");
    run("uninstall", UnixSymbolicLinkAction.class);
    // The link checks use NOFOLLOW_LINKS so that a link left dangling would still count as
    // present.
    assertFalse(Files.exists(old, java.nio.file.LinkOption.NOFOLLOW_LINKS));
    assertFalse(Files.exists(sub, java.nio.file.LinkOption.NOFOLLOW_LINKS));
    assertEquals("now a file", read(other));
  }

  @Test
  public void osBitSizeOnLinuxFromLib64() throws Exception
  {
    // 64 is expected exactly when /lib64 or /usr/lib64 is a folder.
    boolean lib64 = new File("/lib64").isDirectory() || new File("/usr/lib64").isDirectory();
    assertEquals(lib64 ? "64" : "32", run("install", OSBitSize.class).get("OS_BIT_SIZE"));
  }

  @Test
  public void destinationFromNewestRegisteredProductElseSybaseEnv() throws Exception
  {
    File home = tmp.newFolder("home");
    File p1 = tmp.newFolder("p1");
    File p2 = tmp.newFolder("p2");
    File env = tmp.newFolder("env");
    // Each registry line is ID|version|name|folder: ID-1 has two versions, and ID-2 points at a
    // folder that does not exist.
    write("home/.com.zerog.registry.xml", "ID-1|16.0.10|New|" + p2 + "\nID-1|16.0.9|Old|" + p1
      + "\nID-2|1|Gone|" + new File(tmp.getRoot(), "gone") + "\n");
    String h = "USER_HOME=" + home;

    // The newer 16.0.10 entry wins over 16.0.9 and over the environment folder.
    assertEquals(p2.getPath(), run("install", SybaseDestination.class, h, "PRODUCT_ID=ID-1",
      "lax.nl.env.SYBASE=" + env, "USER_INSTALL_DIR=/d").get("USER_INSTALL_DIR"));
    // In silent mode the given install folder is kept.
    assertEquals("/d", run("install", SybaseDestination.class, h, "PRODUCT_ID=ID-1",
      "INSTALLER_UI=silent", "USER_INSTALL_DIR=/d").get("USER_INSTALL_DIR"));
    // ID-2's registered folder is missing, so the existing environment folder is used instead.
    assertEquals(env.getPath(), run("install", SybaseDestination.class, h, "PRODUCT_ID=ID-2",
      "lax.nl.env.SYBASE=" + env, "USER_INSTALL_DIR=/d").get("USER_INSTALL_DIR"));
    // When the environment folder is missing too, the given folder stays.
    assertEquals("/d", run("install", SybaseDestination.class, h, "PRODUCT_ID=ID-2",
      "lax.nl.env.SYBASE=" + new File(tmp.getRoot(), "gone"), "USER_INSTALL_DIR=/d")
      .get("USER_INSTALL_DIR"));

    // on Windows the host keeps the registry where the action looks: $PROGRAMS_DIR$/Zero G Registry
    write("programs/Zero G Registry/.com.zerog.registry.xml", "ID-3|1|Win|" + p1 + "\n");
    String os = System.getProperty("os.name");
    // The OS name is switched only for this check and put back in finally by resetting the os.name
    // property.
    ActionRunner.pretendOsName("Windows 10");
    try
    {
      // The registry is read from the folder that PROGRAMS_DIR names.
      assertEquals(p1.getPath(), run("install", SybaseDestination.class, h, "PRODUCT_ID=ID-3",
        "PROGRAMS_DIR=" + new File(tmp.getRoot(), "programs"), "USER_INSTALL_DIR=/d").get("USER_INSTALL_DIR"));
    }
    finally
    {
      System.setProperty("os.name", os);
    }
  }
}
