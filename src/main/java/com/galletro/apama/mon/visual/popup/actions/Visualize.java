/*
 * Eclipse popup action that opens the visual editor on monitor script files. Each selection change
 * clears and refills a set with the matching files from the selected files and, recursively, from
 * selected folders or projects, and enables the action only if the set is not empty. run then
 * opens the editor with that set and the selected project.
 */
package com.galletro.apama.mon.visual.popup.actions;

import com.apama.runtime.MSFileIdentifier;
import com.apama.util.Constants;
import com.apama.util.Logger;
import com.galletro.apama.mon.visual.ui.MonFilesEditorInput;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Delegate for running the Visual editor
 */
public class Visualize implements IObjectActionDelegate {
	/**
	 * Passed to openEditor; the workbench picks the editor registered under this id.
	 */
	private static final String VISUAL_EDITOR_ID = "com.galletro.apama.mon.visual.editor";

	/**
	 * Cleared and refilled on every selection change; run hands this same set to the editor input.
	 */
	private Set<MSFileIdentifier> monitorsSet;

	/**
	 * Assigned only when the first selected element is a project.
	 */
	private IProject selectedProject = null;

	private static final Logger logger = Logger.getLogger(Visualize.class);

	/**
	 * Compared ignoring case in isAcceptableFile.
	 */
	private static final String[] VISULIZABLE_FILE_EXTENSIONS = { Constants.FILE_EXTENSION_MONITORSCRIPT };

	public Visualize() {
		super();
		monitorsSet = new HashSet<MSFileIdentifier>();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		IWorkbenchPage active_page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		try {
			// On PartInitException the error is logged and no editor opens.
			active_page.openEditor(new MonFilesEditorInput(this.monitorsSet,
					selectedProject), VISUAL_EDITOR_ID);

		} catch (PartInitException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Disabled first, so an empty selection or one that throws leaves the action disabled.
		action.setEnabled(false);
		monitorsSet.clear();
		if (selection != null && !selection.isEmpty()) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            List list = structuredSelection.toList();

            try {
                Iterator<?> iter = structuredSelection.iterator();
                // Only the first element is checked for a project; a non-resource element throws
                // ClassCastException, which the catch below logs.
                IResource resource = (IResource) iter.next();

                if (resource != null && resource instanceof IProject) {
                    selectedProject = (IProject) resource;
                }

                // Folders and projects are walked recursively, files are kept only if their
                // extension matches, and other objects are ignored.
                for (Object object : list) {
                    if (object instanceof IContainer) {
                        collectAllFiles((IContainer)object);
                    } else if (object instanceof IFile && isAcceptableFile((IFile)object)) {
                        monitorsSet.add(new MSFileIdentifier((IResource)object, null));
                    } 
                }
                
                if (!monitorsSet.isEmpty()) {
                    action.setEnabled(true);
                }

            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }


    /**
     * Returns true only for a file whose extension matches one listed, ignoring case; a file with
     * no extension gives null, which never matches.
     */
    public boolean isAcceptableFile(IResource resource) {
        if (resource != null && resource.getType()== IResource.FILE) {
            String extension = resource.getFileExtension();
            for (String e : VISULIZABLE_FILE_EXTENSIONS) {
                if (e.equalsIgnoreCase(extension)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Walks depth first; a CoreException from members is thrown up to selectionChanged, which logs
     * it and leaves the action disabled.
     */
    public void collectAllFiles(IContainer container) throws CoreException {
        if (container != null) {
            IResource[] members = container.members();
            for (IResource iResource : members) {
                if (iResource instanceof IContainer) {
                    collectAllFiles((IContainer)iResource);
                } else if (isAcceptableFile(iResource)) {
                    monitorsSet.add(new MSFileIdentifier(iResource, null));
                } 
            }
        }
    }
}
