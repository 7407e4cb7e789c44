/*
 * Embeds a browser page that receives a JSON model of a set of monitor files, and opens the
 * matching workspace file when the page reports a double-click. init takes the JSON string from
 * the MonFilesEditorInput once. createPartControl then loads an HTML page bundled in a plug-in
 * and, when loading finishes, hands that string to the page's loadIt function. The page calls back
 * through a browser function registered as doubleclicked, and its name is resolved to a resource
 * by the same input. Nothing is ever saved, and the editor never reports itself dirty.
 */
package com.galletro.apama.mon.visual.ui;

import com.apama.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.osgi.framework.Bundle;

public class VisualEditor extends EditorPart {

	private Browser fBrowser;
	private String jSonString;

	private MonFilesEditorInput editorInput;
	private static final Logger logger = Logger.getLogger(VisualEditor.class);
	
	public VisualEditor() {
		super();
	}

	public void doSave(IProgressMonitor monitor) {
		
	}

	public void doSaveAs() {
		
	}

	/**
	 * If the input is not a MonFilesEditorInput, jSonString stays null and the page later receives
	 * loadIt(null).
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setInput(input);
		setSite(site);
		if(input instanceof MonFilesEditorInput) {
			editorInput = (MonFilesEditorInput) input;
			jSonString = editorInput.getJSonString();
		}
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		fBrowser = new Browser(parent, SWT.NONE);
		fBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		fBrowser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// The JSON text is spliced into the script as a literal, so it must run only after
				// the page's scripts, including loadIt, have loaded; an empty string from the
				// input yields "loadIt()".
				fBrowser.execute("loadIt(" + jSonString + ")");
				fBrowser.layout(true);
			}				
		});
		
		
		fBrowser.addOpenWindowListener(new OpenWindowListener() {
			public void open(WindowEvent event) {
				// Marking the event required without assigning a browser keeps the page from
				// opening new windows.
				event.required = true;
			}				
		});
		// The constructor registers the function with fBrowser under the name doubleclicked, so
		// the page can call doubleclicked(name) without any reference being kept here.
		new BrowserDoubleClickFunction(fBrowser, "doubleclicked");
		
		Bundle bundle = Platform.getBundle("com.apama.prerelease.visualization");

		Path path = new Path("resource/visualizer.html");

		// find gives a bundle-relative URL, and resolve turns it into a local one whose file path
		// the browser can load.
		URL fileURL = FileLocator.find(bundle, path, null);
		try {
			fileURL = FileLocator.resolve(fileURL);
			IPath p = new Path(new File(fileURL.getFile()).getAbsolutePath());
			fBrowser.setUrl(p.toOSString());
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		}


	}

	public void setFocus() {
		fBrowser.setFocus();

	}
	
	
	/**
	 * JS-callable function that opens an editor for the double-clicked name.
	 */
	@SuppressWarnings("serial")
	class BrowserDoubleClickFunction extends BrowserFunction {

		public BrowserDoubleClickFunction(Browser browser, String name) {
			super(browser, name);
		}
		
		@Override
		public Object function(Object[] arguments) {

			// Only the first argument is used, as the name to resolve; a null resource opens
			// nothing.
			if (arguments != null && arguments.length > 0) {
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				String name = (String) arguments[0];
				IFile resource = (IFile) editorInput.getResourceFor(name);
				try {
					if (resource != null) IDE.openEditor(activePage, resource);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
				}
			}
			// Returning null gives the page no value back.
			return null;
		}
	}

}
