/*
 * Guesses whether the device is rooted from two signals: build tags containing test-keys, or a
 * Superuser APK in the system app folder. ExecShell separately runs one of a fixed set of which su
 * commands. It returns the lines that command prints, or null if the process could not start or
 * its output could not be read.
 */
package com.zaltatia.androidplugin;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DeviceIsRooted
{
  public static boolean isDeviceRooted()
  {
    String deviceBuildTags = Build.TAGS;

    // Build.TAGS can be null, hence the check; test-keys means the system image was signed with
    // test keys rather than release keys.
    if (deviceBuildTags != null && deviceBuildTags.contains("test-keys"))
    {
      return true;
    }

    try
    {
      // An exception from the file check is swallowed, so the method falls through to false.
      File file = new File("/system/app/Superuser.apk");

      if (file.exists())
      {
        return true;
      }
    }
    catch (Exception ignore)
    {
    }

    return false;
  }

  static class ExecShell
  {
    /**
     * Executes the command.
     */
    public ArrayList<String> executeCommand(SHELL_CMD shellCmd)
    {
      ArrayList<String> fullResponse = new ArrayList<String>();

      Process localProcess;
      try
      {
        // exec with a String array runs the program directly with su as its argument, with no
        // shell parsing the command.
        localProcess = Runtime.getRuntime().exec(shellCmd.command);
      }
      catch (Exception e)
      {
        LogHelpers.logError("Executing shell command: " + shellCmd.command);

        return null;
      }

      BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
      String lineResponse = null;

      try
      {
        // Reads standard output only, up to end of stream. An empty list means the command printed
        // nothing, which is distinct from null for a failure.
        while ((lineResponse = in.readLine()) != null)
        {
          LogHelpers.logDebug("--> Line received: " + lineResponse);

          fullResponse.add(lineResponse);
        }
      }
      catch (Exception e)
      {
        LogHelpers.logError("Reading shell response for: " + shellCmd.command);

        return null;
      }
      finally
      {
        // Ends the process and closes its streams, whether or not its output could be read.
        localProcess.destroy();
      }

      LogHelpers.logDebug("--> Full response was: " + fullResponse);

      return fullResponse;
    }

    /**
     * Each constant runs which su from a different directory.
     */
    public enum SHELL_CMD
    {
      check_su_binary_x1(new String[] { "/system/xbin/which", "su" }),
      check_su_binary_x2(new String[] { "/sbin/which", "su" }),
      check_su_binary_x3(new String[] { "/system/bin/which", "su" }),
      check_su_binary_x4(new String[] { "/data/local/xbin/which", "su" }),
      check_su_binary_x5(new String[] { "/data/local/bin/which", "su" }),
      check_su_binary_x6(new String[] { "/system/sd/xbin/which", "su" }),
      check_su_binary_x7(new String[] { "/system/bin/failsafe/which", "su" }),
      check_su_binary_x8(new String[] { "/data/local/which", "su" });

      String command[];

      SHELL_CMD(String execCommand[])
      {
        command = execCommand;
      }
    }
  }
}
