package com.galletro.apama.mon.visual.ui;

import com.apama.grammar.util.EventUtil;
import com.apama.runtime.MSFileIdentifier;
import com.apama.text.MSPlugin;
import com.apama.text.dialogs.EventDefinitionModel;
import com.apama.util.Logger;
import com.galletro.apama.mon.visual.model.ApamaEPLModeler;
import com.galletro.apama.mon.visual.model.CustomJSon;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MonFilesEditorInput implements IEditorInput {

	private static final Logger logger = Logger.getLogger(MonFilesEditorInput.class);

	private Set<MSFileIdentifier> msFiles;
	
	/**
	 * project need to identify the string passed from the JS and map to a resource (in the project)
	 */
	private IProject project;
	private CustomJSon modelAsJson;
	
	public MonFilesEditorInput(Set<MSFileIdentifier> msFiles, IProject project) {
		this.msFiles = msFiles;
		this.project = project;
	}
	
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Event Visualize";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "Events Visualization Editor";
	}

	public String getJSonString() {
		try {
			// A null or empty file set yields an empty string without building the model.
			if (msFiles == null || msFiles.isEmpty()) return "";
			
			// The model is built on the first call and cached, so later calls return the same JSON
			// even if the files change afterwards.
			if (modelAsJson == null) {
				modelAsJson = ApamaEPLModeler.getModelAsJson(msFiles, project);
			}
			return modelAsJson.getJson();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return "";
	}
	

	/**
	 * Maps a name passed back from the JS to a resource, so VisualEditor can open it.
	 * @param name the name js passes back (could be a base event name, or a path)
	 * @return IResource for the supplied name
	 */
	public IResource getResourceFor(String name) {
		// A name without '/' is first looked up as an event definition in the project. If none is
		// found, or the name holds a '/', it is matched against each file's path. Returns null
		// when nothing matches.
		if (!name.contains("/") ) {
			EventDefinitionModel eventDefModel = EventUtil.getEventDefModel(MSPlugin.getMSProject(project), name);
			if(eventDefModel != null) return eventDefModel.getMSFile().getResource();
		}
		for (MSFileIdentifier msFileIdent : msFiles) {
			if (ApamaEPLModeler.getFilePath(msFileIdent).equals(name)) {
				return msFileIdent.getResource();
			}
		}
		return null;
	}
}
