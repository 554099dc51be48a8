/*
 * On workbench early startup, turns on the Debug UI launch-type filter and fills its hidden-type
 * list with every registered launch configuration type id outside a combined allow set, then
 * stores an IDE preference to save all before building. The allow set is the fixed ids below
 * joined with those LaunchCore supplies, rebuilt on each call. Any failure in the filter setup is
 * caught and logged, so the preference step still runs.
 */
package com.elnerix.s32ds.cdt;

import com.nxp.s32ds.ext.ide.launch.core.LaunchCore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class Startup implements IStartup 
{
  /**
   * Ids kept visible in launch dialogs; read-only here and copied before being merged.
   */
  private static final Set<String> launchConfigWhitelist = Collections.unmodifiableSet(new HashSet<String>() {{
    add("com.pemicro.debug.gdbjtag.pne.launchConfigurationType");
    add("com.lauterbach.trace32.debug.internal.core.T32LaunchConfigurationDelegate");
    add("si.isystem.eclipse.debug.launch.debugLaunchType");
    add("com.pemicro.debug.gdbjtag.ppc.launchConfigurationType");
    add("org.eclipse.cdt.debug.gdbjtag.launchConfigurationType");
    add("ilg.gnuarmeclipse.debug.gdbjtag.jlink.launchConfigurationType");
    add("org.eclipse.cdt.launch.launchGroup");
    add("org.eclipse.ui.externaltools.ProgramLaunchConfigurationType");
    add("org.eclipse.ui.externaltools.ProgramBuilderLaunchConfigurationType");
    add("org.eclipse.pde.ui.RuntimeWorkbench");
    add("com.pls.ude.eclipse.launchConfigurationType");
    add("org.eclipse.cdt.launch.remoteApplicationLaunchType");
    add("org.eclipse.cdt.launch.applicationLaunchType");
    add("com.iar.launching.localCSpyApplication");
  }});
  
  @Override
  public void earlyStartup() 
  {
	// The filter runs first; because it catches everything it throws, the save-before-build line
	// below is always reached.
	setupLaunchConfigFilter(); 
	IPreferenceStore iwp = IDEWorkbenchPlugin.getDefault().getPreferenceStore();
	// putValue stores the raw string "true" without firing a property change event.
	iwp.putValue("SAVE_ALL_BEFORE_BUILD", "true");
  }

  private static void setupLaunchConfigFilter() 
  {
    // Throwable is caught so that errors from either plug-in or LaunchCore are logged rather than
    // stopping startup.
    try {
      IPreferenceStore store = DebugUIPlugin.getDefault().getPreferenceStore();
      store.setValue("org.eclipse.debug.ui.PREF_FILTER_LAUNCH_TYPES", true);
      // The stored list names types to hide, not to show.
      store.setValue("org.eclipse.debug.ui.PREF_FILTER_TYPE_LIST", buildLaunchConfigFilter());
    }
    catch (Throwable e) {
      Activator.log(e);
    }
  }

  // Returns the comma-separated ids of all launch configuration types that are not whitelisted
  private static String buildLaunchConfigFilter() 
  {
    // A copy, so the shared constant is never modified by the union with LaunchCore's list.
    Set<String> compositeSet = new HashSet<String>(launchConfigWhitelist);
    compositeSet.addAll(LaunchCore.getLaunchConfigurationWhiteList());

    ILaunchConfigurationType[] launchConfigurationTypes = 
        DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes();
    // Example: registered types A, B, C with only B allowed give "A,C"; if every type is allowed
    // the result is an empty string.
    List<String> names = Arrays.asList(launchConfigurationTypes).stream() 
                                    .map(lct -> lct.getIdentifier())
                                    .filter(id -> ! compositeSet.contains(id)) 
                                    .collect(Collectors.toList());        
    return String.join(",", names);
  }
}
