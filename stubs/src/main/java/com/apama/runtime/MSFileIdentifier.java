/* Stand-in for Apama Designer: names a monitor script by its workspace resource. */
package com.apama.runtime;

import org.eclipse.core.resources.IResource;

public class MSFileIdentifier {

	private final IResource resource;

	/** The second argument is not used by this stand-in; callers pass null. */
	public MSFileIdentifier(IResource resource, Object context) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MSFileIdentifier && resource.equals(((MSFileIdentifier) o).resource);
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}
}
