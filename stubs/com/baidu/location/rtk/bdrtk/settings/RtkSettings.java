// Stand-in for the RTK engine's (native library "bdrtk") settings: reads the server settings from
// the files RTKClient downloads into the app's data directory, the navigation file
// "latest_nav_file" and the options file "rtk_options.conf" (key=value lines; "pos1-navsys" is the
// mask of RtkService's constellation flags that take part in a fix).
package com.baidu.location.rtk.bdrtk.settings;

import android.content.Context;

import com.baidu.location.rtk.rtklib.RtkServerSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class RtkSettings {

  /** Nothing to set up: the settings are read from the downloaded files each time. */
  public static void init(Context context, boolean reset) {
  }

  public static RtkServerSettings readSettings(Context context) {
    String dir = context.getApplicationInfo().dataDir;
    RtkServerSettings settings = new RtkServerSettings();
    settings.navFile = new File(dir, "latest_nav_file").getPath();
    Properties options = new Properties();
    try (InputStream in = new FileInputStream(new File(dir, "rtk_options.conf"))) {
      options.load(in);
      settings.navSys = Integer.parseInt(options.getProperty("pos1-navsys", "-1").trim());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return settings;
  }
}
