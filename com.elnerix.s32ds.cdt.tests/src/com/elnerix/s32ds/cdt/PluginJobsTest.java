/*
 * Exercises the plug-in inside a running workbench: preferences set at startup, the openUrl
 * command, error logging and activity enablement. Commands are run through the workbench command
 * and handler services, and opened URLs are read back from RecordingBrowserSupport's static list.
 * The startup test pumps the event loop through Display.getCurrent(), so it must run on the UI
 * thread.
 */
package com.elnerix.s32ds.cdt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.browser.AbstractWebBrowser;
import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

public class PluginJobsTest {
	/** Stand-in for the host's external browser, contributed by this fragment: records each URL it opens. */
	public static class RecordingBrowserSupport extends AbstractWorkbenchBrowserSupport {
		/**
		 * Static so tests can read what workbench-created browsers recorded; nothing here clears
		 * it between tests, so each test that checks it clears it first.
		 */
		static final List<String> opened = new ArrayList<>();

		@Override
		public IWebBrowser createBrowser(int style, String id, String name, String tooltip) {
			return createBrowser(id);
		}

		@Override
		public IWebBrowser createBrowser(String id) {
			return new AbstractWebBrowser(id) {
				@Override
				public void openURL(URL url) {
					// The external form keeps whatever encoding the command applied, such as %20
					// for a space.
					opened.add(url.toExternalForm());
				}
			};
		}
	}

	private static String pref(String qualifier, String key) {
		// A null default with no scope contexts gives null when the key is set in no scope of the
		// default lookup order.
		return Platform.getPreferencesService().getString(qualifier, key, null, null);
	}

	private static void openUrl(String url) throws Exception {
		Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.elnerix.s32ds.cdt.openUrl");
		// Executing through the handler service uses whichever handler the workbench has bound to
		// the command, with the URL as its one parameter.
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand(ParameterizedCommand.generateCommand(command, Map.of(OpenUrlHandler.URL_PARAM_ID, url)), null);
	}

	@Test
	public void startupFiltersLaunchTypesAndSavesAllBeforeBuild() throws Exception {
		// Startup work may finish after the test begins, so events are dispatched, sleeping 50 ms
		// when none are queued, for up to 60 seconds until the preference reads "true"; the assert
		// below fails if it never does.
		for (long end = System.currentTimeMillis() + 60_000; !"true".equals(pref("org.eclipse.ui.ide", "SAVE_ALL_BEFORE_BUILD"))
				&& System.currentTimeMillis() < end;)
			if (!Display.getCurrent().readAndDispatch()) Thread.sleep(50);
		assertEquals("true", pref("org.eclipse.ui.ide", "SAVE_ALL_BEFORE_BUILD"));
		assertEquals("true", pref("org.eclipse.debug.ui", "org.eclipse.debug.ui.PREF_FILTER_LAUNCH_TYPES"));
		List<String> filtered = List.of(pref("org.eclipse.debug.ui", "org.eclipse.debug.ui.PREF_FILTER_TYPE_LIST").split(","));
		assertTrue(filtered.contains("com.elnerix.s32ds.cdt.tests.filtered"), filtered::toString);
		assertFalse(filtered.contains("org.eclipse.cdt.launch.applicationLaunchType"));
		assertFalse(filtered.contains("com.elnerix.s32ds.cdt.tests.listed"));
	}

	@Test
	public void openUrlResolvesInstallLocationSlashesAndSpaces() throws Exception {
		RecordingBrowserSupport.opened.clear();
		openUrl("${eclipse_home}doc/a b.html");
		openUrl("file://tmp/a");
		// pom.xml puts the install location in "work$", which must come through unchanged.
		String install = Platform.getInstallLocation().getURL().getPath();
		assertEquals(List.of("file:" + install + "doc/a%20b.html", "file:/tmp/a"), RecordingBrowserSupport.opened);
	}

	@Test
	public void malformedUrlIsLoggedAndNothingOpens() throws Exception {
		RecordingBrowserSupport.opened.clear();
		List<Throwable> logged = new ArrayList<>();
		// Statuses logged without an exception add null.
		ILogListener listener = (status, plugin) -> logged.add(status.getException());
		Platform.addLogListener(listener);
		try {
			// With no scheme, the command is expected to log a MalformedURLException and open
			// nothing.
			openUrl("no scheme");
		} finally {
			// Removed in finally so the listener never outlives the test, even if the command
			// throws.
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(MalformedURLException.class::isInstance), logged::toString);
		assertTrue(RecordingBrowserSupport.opened.isEmpty());
	}

	@Test
	public void disabledExpressionActivityOfThisPluginWins() {
		IActivityManager activities = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		assertFalse(activities.getIdentifier("t/a").isEnabled());
		assertTrue(activities.getIdentifier("t/b").isEnabled());
	}
}
