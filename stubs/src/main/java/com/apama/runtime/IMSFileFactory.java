/* Stand-in for Apama Designer: hands out each project's IMSFile for a file. */
package com.apama.runtime;

import com.apama.text.MSProject;

public class IMSFileFactory {

	public static IMSFile getFile(MSProject project, MSFileIdentifier id) {
		return project.files.computeIfAbsent(id.getResource(), MSFile::new);
	}
}
