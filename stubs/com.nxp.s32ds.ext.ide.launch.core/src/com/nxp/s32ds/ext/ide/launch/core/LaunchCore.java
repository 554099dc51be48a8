// Stand-in for the vendor IDE's launch core, which can't be had here: only the member the plug-in calls.
package com.nxp.s32ds.ext.ide.launch.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LaunchCore {
	/** Launch configuration type ids listed comma-separated in the system property s32ds.launchWhiteList; none when unset. */
	public static List<String> getLaunchConfigurationWhiteList() {
		String ids = System.getProperty("s32ds.launchWhiteList");
		return ids == null ? Collections.emptyList() : Arrays.asList(ids.split(","));
	}
}
