/*
 * Checks that Visualize enables its action when the selected project holds a .mon file, even one
 * nested in a folder and with its extension in upper case, and that it does not enable the action
 * for a selection that holds only a .txt file.
 */
package com.galletro.apama.mon.visual.popup.actions;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.junit.Test;

public class VisualizeTest {

	private static IFile file(String extension) {
		IFile file = mock(IFile.class);
		// Both files report the FILE type, so code that tells files from containers by getType
		// treats them as files.
		when(file.getType()).thenReturn(IResource.FILE);
		when(file.getFileExtension()).thenReturn(extension);
		return file;
	}

	private static IStructuredSelection selection(Object... elements) {
		IStructuredSelection selection = mock(IStructuredSelection.class);
		when(selection.toList()).thenReturn(Arrays.asList(elements));
		// toList and iterator are both stubbed, so the selection reads the same whichever one
		// Visualize uses.
		when(selection.iterator()).thenReturn(Arrays.asList(elements).iterator());
		return selection;
	}

	@Test
	public void enablesOnlyForASelectionHoldingAMonFile() throws Exception {
		IProject project = mock(IProject.class);
		IFolder folder = mock(IFolder.class);
		IFile mon = file("MON"), text = file("txt");
		when(project.members()).thenReturn(new IResource[] { folder });
		when(folder.members()).thenReturn(new IResource[] { mon, text });
		IAction action = mock(IAction.class);
		new Visualize().selectionChanged(action, selection(project));
		verify(action).setEnabled(true);

		IAction other = mock(IAction.class);
		new Visualize().selectionChanged(other, selection(text));
		// This passes whether the action is disabled or not touched at all.
		verify(other, never()).setEnabled(true);
	}
}
