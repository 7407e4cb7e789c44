/*
 * Loads resource/visualizer.html into an SWT Browser and registers the Java doubleclicked
 * callback. It then drives the page's loadIt function with no model and with the shop model's
 * JSON, and checks the shown text. Last it double-clicks name elements and waits for the callback
 * to report that name. The page path is relative, so the test must run from the project root with
 * a display available.
 */
package com.galletro.apama.mon.visual.ui;

import static com.galletro.apama.mon.visual.model.ApamaEPLModelerTest.files;
import static com.galletro.apama.mon.visual.model.ApamaEPLModelerTest.shop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs resource/visualizer.html in an SWT Browser, called as VisualEditor calls it. Needs a display. */
public class VisualizerPageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Display display = Display.getDefault();
	/**
	 * An array, so that the anonymous BrowserFunction can store the clicked name.
	 */
	private final String[] clicked = new String[1];
	private boolean loaded;

	/**
	 * Dispatches SWT events until the condition holds or 30 seconds pass, and the final assertion
	 * fails the test on timeout. When no event is pending, a no-op timer is queued so that the
	 * loop has something to dispatch later.
	 */
	private void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) display.timerExec(50, () -> { });
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void showsTheModelAndCallsBackOnDoubleClick() throws Exception {
		IProject project = shop(folder.getRoot());
		// The JSON text is placed straight into the loadIt call as a JavaScript object literal.
		String json = new MonFilesEditorInput(files(project), project).getJSonString();
		Shell shell = new Shell(display);
		Browser browser = new Browser(shell, SWT.NONE);
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				loaded = true;
			}
		});
		// This makes doubleclicked a global function in the page, and its first argument is taken
		// as the clicked name.
		new BrowserFunction(browser, "doubleclicked") {
			public Object function(Object[] arguments) {
				clicked[0] = (String) arguments[0];
				return null;
			}
		};
		browser.setUrl(new File("src/main/resources/resource/visualizer.html").getAbsolutePath());
		waitFor(() -> loaded);

		// execute returns false if the script throws. Called without a model, loadIt is expected
		// to leave the page empty.
		assertTrue(browser.execute("loadIt()"));
		assertEquals("", ((String) browser.evaluate("return document.body.innerText")).trim());

		assertTrue(browser.execute("loadIt(" + json + ")"));
		String text = (String) browser.evaluate("return document.body.innerText");
		// "(not connected)" is shown for c.mon, and "(package)" stands for describe, which belongs
		// to event Shipped and not to a monitor.
		for (String shown : new String[] { "/p/a.mon", "package com.shop", "monitor Maker: actions onload, ship",
				"(not connected)", "/p/a.mon > Maker > ship (enqueue)", "/p/b.mon > Shipper > onload", "/p/b.mon > (package) > describe" }) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}

		for (String name : new String[] { "Shipped", "/p/c.mon" }) {
			// If no .name element has exactly this text, the script throws, and the waitFor below
			// then times out and fails the test.
			browser.execute("Array.from(document.querySelectorAll('.name')).find(e => e.textContent == '" + name
					+ "').dispatchEvent(new MouseEvent('dblclick'))");
			waitFor(() -> name.equals(clicked[0]));
		}
		shell.dispose();
	}
}
