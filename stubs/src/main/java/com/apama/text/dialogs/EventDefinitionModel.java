/* Stand-in for Apama Designer: where an event type is defined. */
package com.apama.text.dialogs;

import com.apama.runtime.IMSFile;

public class EventDefinitionModel {

	private final IMSFile file;

	public EventDefinitionModel(IMSFile file) {
		this.file = file;
	}

	public IMSFile getMSFile() {
		return file;
	}
}
