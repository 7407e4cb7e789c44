/* Stand-in for Apama Designer: keeps one MSProject per workspace project. */
package com.apama.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class MSPlugin {

	private static final Map<IProject, MSProject> projects = new HashMap<IProject, MSProject>();

	public static synchronized MSProject getMSProject(IProject project) {
		return project == null ? null : projects.computeIfAbsent(project, MSProject::new);
	}
}
