/* Stand-in for Apama Designer: a parsed monitor script. */
package com.apama.runtime;

import com.apama.grammar.ScopedElement;

import org.eclipse.core.resources.IResource;

public interface IMSFile extends Comparable<IMSFile> {

	interface TypeFlag {
		enum Usage { EMIT, ENQUEUE, ROUTE }
	}

	ScopedElement getScopedElement();

	IResource getResource();
}
