package com.elnerix.s32ds.cdt;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class Activator extends Plugin {
	/** Writes an error status with the throwable to this plug-in's log. */
	public static void log(Throwable t) {
		// t.getMessage() may be null; the logged throwable still holds the details.
		Platform.getLog(Activator.class).log(Status.error(t.getMessage(), t));
	}
}
