/* Stand-in for Apama Designer: a monitor script file and its parsed scoped elements. */
package com.apama.runtime;

import com.apama.grammar.ScopedElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IResource;

public class MSFile implements IMSFile {

	private final IResource resource;
	private ScopedElement root;

	public MSFile(IResource resource) {
		this.resource = resource;
	}

	/** Reads and parses the file's text again. */
	public void parse() {
		try {
			root = ScopedElement.parse(Files.readString(resource.getLocation().toFile().toPath()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The elements as the last parse found them: callers dirty the file first. */
	public ScopedElement getScopedElement() {
		return root;
	}

	public IResource getResource() {
		return resource;
	}

	public int compareTo(IMSFile other) {
		return resource.getFullPath().toString().compareTo(other.getResource().getFullPath().toString());
	}
}
