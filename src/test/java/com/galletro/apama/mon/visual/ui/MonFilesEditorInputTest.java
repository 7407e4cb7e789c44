/*
 * Builds the shop project and checks that MonFilesEditorInput.getResourceFor maps qualified and
 * simple event names to the defining file and full script paths to the file itself. Names only
 * seen in comments or strings, such as Fake, and unknown paths give null.
 */
package com.galletro.apama.mon.visual.ui;

import static com.galletro.apama.mon.visual.model.ApamaEPLModelerTest.files;
import static com.galletro.apama.mon.visual.model.ApamaEPLModelerTest.shop;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MonFilesEditorInputTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mapsEventNamesAndScriptPathsToTheirFiles() throws Exception {
		IProject project = shop(folder.getRoot());
		IResource[] members = project.members();
		MonFilesEditorInput input = new MonFilesEditorInput(files(project), project);

		assertSame(members[0], input.getResourceFor("com.shop.Order"));
		assertSame(members[0], input.getResourceFor("Order"));
		// Shipped is sent from a.mon but defined in b.mon, and the definition is what counts.
		assertSame(members[1], input.getResourceFor("Shipped"));
		assertSame(members[2], input.getResourceFor("/p/c.mon"));
		assertNull(input.getResourceFor("Fake"));
		assertNull(input.getResourceFor("/p/d.mon"));
	}
}
