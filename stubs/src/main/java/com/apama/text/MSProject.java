/* Stand-in for Apama Designer: the monitor scripts of one project. */
package com.apama.text;

import com.apama.runtime.IMSFile;
import com.apama.runtime.MSFile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class MSProject {

	public final Map<IResource, IMSFile> files = new HashMap<IResource, IMSFile>();
	private IProject project;

	public MSProject() {
	}

	MSProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	/** Reads and parses the given files again now. */
	public void dirtyFiles(Set<IMSFile> dirty, boolean now, IProgressMonitor monitor) {
		for (IMSFile file : dirty) {
			((MSFile) file).parse();
		}
	}
}
