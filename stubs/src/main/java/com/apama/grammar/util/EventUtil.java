/* Stand-in for Apama Designer: finds the monitor script that defines an event type. */
package com.apama.grammar.util;

import com.apama.grammar.ScopedElement;
import com.apama.runtime.IMSFile;
import com.apama.runtime.IMSFileFactory;
import com.apama.runtime.MSFileIdentifier;
import com.apama.text.MSProject;
import com.apama.text.dialogs.EventDefinitionModel;
import com.apama.util.Constants;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class EventUtil {

	/** Among the project's .mon files, read again now, the one that defines the event of that simple or qualified name. */
	public static EventDefinitionModel getEventDefModel(MSProject project, String name) {
		if (project == null || project.getProject() == null) return null;
		Set<IMSFile> files = new TreeSet<IMSFile>();
		try {
			collect(project, project.getProject(), files);
		} catch (CoreException e) {
			return null;
		}
		project.dirtyFiles(files, true, null);
		for (IMSFile file : files) {
			if (defines(file.getScopedElement(), "", name)) return new EventDefinitionModel(file);
		}
		return null;
	}

	private static void collect(MSProject project, IContainer container, Set<IMSFile> files) throws CoreException {
		for (IResource member : container.members()) {
			if (member instanceof IContainer) {
				collect(project, (IContainer) member, files);
			} else if (Constants.FILE_EXTENSION_MONITORSCRIPT.equalsIgnoreCase(member.getFileExtension())) {
				files.add(IMSFileFactory.getFile(project, new MSFileIdentifier(member, null)));
			}
		}
	}

	private static boolean defines(ScopedElement element, String scope, String name) {
		String qualified = scope.isEmpty() ? element.getName() : scope + "." + element.getName();
		if (element.getType() == ScopedElement.Type.EVENT && (element.getName().equals(name) || qualified.equals(name))) return true;
		for (Object child : element.getChidren()) {
			if (defines((ScopedElement) child, qualified, name)) return true;
		}
		return false;
	}
}
