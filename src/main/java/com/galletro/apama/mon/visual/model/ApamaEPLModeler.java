/*
 * Builds a model of how EPL monitor script files exchange events, from the parsed element tree of
 * each file. getModel walks each file's package down through its monitors and events to their
 * actions, and build_action records which events each action listens for and which it enqueues,
 * emits or routes. The records go into maps keyed by event name, each holding a list of [file
 * path, monitor name, action name] entries; outgoing entries carry a fourth item naming the send
 * kind. The build methods share the current names and lists through fields, so they only work in
 * the nested order getModel drives. Once all files are walked, scripts named in any entry are
 * flagged connected, and the result can be turned into JSON with Gson.
 */
package com.galletro.apama.mon.visual.model;

import com.apama.grammar.ActionScopedElement;
import com.apama.grammar.ScopedElement;
import com.apama.runtime.IMSFile;
import com.apama.runtime.IMSFileFactory;
import com.apama.runtime.MSFileIdentifier;
import com.apama.text.MSPlugin;
import com.apama.text.MSProject;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ApamaEPLModeler {

	/**
	 * Script being filled for the current file; getModel replaces it for each file, and
	 * build_package writes the package name and monitor map into it.
	 */
	private MonitorScript monitorScript = new MonitorScript();
	private List<MonitorScript> monitorScriptList = new ArrayList<MonitorScript>();
	private List<String> actions = new ArrayList<String>();
	private List<String> eventInfo = new ArrayList<String>();
	private List<List<String>> eventInfoList = new ArrayList<List<String>>();
	/**
	 * Event name to one [script path, monitor, action] entry per listening action, gathered across
	 * all files of one getModel call.
	 */
	private Map<String, List<List<String>>> incomingEvents = new HashMap<String, List<List<String>>>();
	/**
	 * Like incomingEvents, but each entry also ends with "enqueue", "emit" or "route".
	 */
	private Map<String, List<List<String>>> outgoingEvents = new HashMap<String, List<List<String>>>();
	/**
	 * Reset by getModel and put in the model, but nothing in this class adds entries to it.
	 */
	private Map<String, List<List<String>>> interEvents = new HashMap<String, List<List<String>>>();
	private Map<String, List<String>> monitors = new HashMap<String, List<String>>();
	private String currentMonitorName;
	private String currentActionName;
	private String currentMonitorScriptName;
	private String currentIncomingEventName;
	private String currentOutgoingEventName;
	/**
	 * File paths in the iteration order of the identifier set; entry i matches monitorScriptList
	 * entry i, which connectMonWithEvents relies on.
	 */
	private List<String> monitorFileName = new ArrayList<String>();
	/**
	 * Event names for the current file only; getModel sets fresh lists before each file, and
	 * build_action adds to them without a null check, so it must not run before getModel has set
	 * them.
	 */
	private List<String> localIncomingEvents;
	private List<String> localOutgoingEvents;
	
	private MSProject project;

	public ApamaEPLModeler() {
	}

	/* Records the events an action listens for, enqueues, emits and routes */
	private void build_action(ScopedElement action) {
		// The type-flag lookups take the project field, so setProject or getMSProject must have
		// set it first.
		Set<String> emitedEvents = ((ActionScopedElement) action).getTypeFlags(IMSFile.TypeFlag.Usage.EMIT, project);
		Set<String> enqueuedEvents = ((ActionScopedElement) action).getTypeFlags(IMSFile.TypeFlag.Usage.ENQUEUE, project);
		Set<String> listenedEvents = ((ActionScopedElement) action).getSignature().getListens();
		Set<String> routedEvents = ((ActionScopedElement) action).getTypeFlags(IMSFile.TypeFlag.Usage.ROUTE, project);

		currentActionName = action.getName();

		eventInfo = new ArrayList<String>();

		eventInfo.add(currentMonitorScriptName);
		eventInfo.add(currentMonitorName);
		eventInfo.add(currentActionName);

		// Adds to whatever list build_package last assigned to actions, so actions of an event
		// nested inside a monitor are listed under that monitor.
		actions.add(currentActionName);

		for (String element : listenedEvents) {
			// A new list per event, so entries for different events never share one list.
			eventInfo = new ArrayList<String>();

			eventInfo.add(currentMonitorScriptName);
			eventInfo.add(currentMonitorName);
			eventInfo.add(currentActionName);
			currentIncomingEventName = element;

			//				<eventname,<monitorscriptname1,monitorname1,actionname1>...>
			if (incomingEvents != null && !incomingEvents.isEmpty())
				eventInfoList = incomingEvents.get(currentIncomingEventName);
			else
				eventInfoList = null;
			// The lookup gives null for an event not seen yet, which starts a new list; a repeat
			// appends, e.g. actions a1 and a2 in monitor M both listening for Tick give Tick to
			// [[f, M, a1], [f, M, a2]].
			if (eventInfoList == null)
				eventInfoList = new ArrayList<List<String>>();

			eventInfoList.add(eventInfo);
			// May hold the same name more than once when several actions in the file listen for
			// it.
			localIncomingEvents.add(currentIncomingEventName);
			incomingEvents.put(currentIncomingEventName, eventInfoList);

		}
		// Clears the shared list so that while outgoingEvents is still empty, setOutgoingEvents
		// starts from an empty list and not from the last incoming event's list.
		eventInfoList = new ArrayList<List<String>>();

		// The call order sets the order of entries for an event sent in more than one way.
		setOutgoingEvents("enqueue",enqueuedEvents);
		setOutgoingEvents("emit",emitedEvents);
		setOutgoingEvents("route",routedEvents);

		
	}


	/**
	 * Each sent event gets an entry [script, monitor, action, kind], e.g. action onTick emitting
	 * Alert adds [f, M, onTick, "emit"] under Alert.
	 */
	private void setOutgoingEvents( String type, Set<String> set) {
		for (String element : set) {
			eventInfo = new ArrayList<String>();

			eventInfo.add(currentMonitorScriptName);
			eventInfo.add(currentMonitorName);
			eventInfo.add(currentActionName);
			currentOutgoingEventName = element;
			if (outgoingEvents != null && !outgoingEvents.isEmpty())	
				eventInfoList = outgoingEvents.get(currentOutgoingEventName);
			if (eventInfoList == null)
				eventInfoList = new ArrayList<List<String>>();
			// The kind is added after the three names, so it sits at index 3; connectMonWithEvents
			// reads only index 0.
			eventInfo.add(type);

			eventInfoList.add(eventInfo);
			localOutgoingEvents.add(currentOutgoingEventName);
			outgoingEvents.put(currentOutgoingEventName, eventInfoList);
		}
	}

	/* Walks a monitor's actions and inner events */
	private void build_monitor(ScopedElement monitorScopedElement) {
		// Every action below this monitor, including actions of its inner events, is recorded with
		// this name.
		currentMonitorName = monitorScopedElement.getName();
		Object[] monitorlistSE = monitorScopedElement.getChidren();

		if (monitorlistSE != null) {
			for (Object childObject : monitorlistSE) {
				// The cast expects every child to be a ScopedElement; anything else throws
				// ClassCastException.
				ScopedElement element = (ScopedElement) childObject;
				if (element.getType().equals(ScopedElement.Type.ACTION)) {
					currentActionName = "";
					build_action(element);
				} else if (element.getType().equals(ScopedElement.Type.EVENT)) {
					build_event(element);
				}
			}
		}
	}

	/* Walks an event's actions */
	private void build_event(ScopedElement eventScopedElement) {
		// Actions of an inner event are recorded under the enclosing monitor's name; for a
		// package-level event the monitor name is the empty string set by build_package.
		Object[] eventlistSE = eventScopedElement.getChidren();

		if (eventlistSE != null) {
			for (Object childObject : eventlistSE) {
				ScopedElement element = (ScopedElement) childObject;
				if (element.getType().equals(ScopedElement.Type.ACTION)) {
					build_action(element);
				}
			}
		}
	}

	/* Walks a package's monitors and events */
	private void build_package(ScopedElement packageScopedElement) {
		monitorScript.setPackageName(packageScopedElement.getName());
		Object[] packagelistSE = packageScopedElement.getChidren();
		//<monitor_name , <actionName...>>
		monitors = new HashMap<String, List<String>>();

		if (packagelistSE != null) {
			for (Object childObject : packagelistSE) {
				ScopedElement element = (ScopedElement) childObject;
				// Blank so actions of package-level events are not recorded under the previous
				// monitor's name.
				currentMonitorName = "";
				if (element.getType().equals(ScopedElement.Type.MONITOR)) {
					actions = new ArrayList<String>();
					build_monitor(element);
					// Keyed by the name build_monitor set; a later monitor with the same name
					// replaces the earlier entry.
					monitors.put(currentMonitorName, actions);
				} else if (element.getType().equals(ScopedElement.Type.EVENT)) {
					// A package-level event belongs to no monitor: its actions go to a list of
					// their own, not to the last monitor walked.
					actions = new ArrayList<String>();
					build_event(element);
				}
			}
		}
		// The map is replaced at the start of each package, so scripts never share one.
		monitorScript.setMonitors(monitors);
	}

	/**
	 * Copies each zip entry into its own temporary .mon file deleted on JVM exit and returns the
	 * temp paths in entry order; entry names are only printed.
	 */
	@Deprecated
	private String[] extract_files(String filePath) throws Exception {
		byte[] buf = new byte[1024];
		String entryName;
		int n;
		List<String> fileList = new ArrayList<String>();

		ZipInputStream zinstream = new ZipInputStream(new FileInputStream(filePath));

		ZipEntry zentry = zinstream.getNextEntry();

		File temp;
		FileOutputStream fileoutputstream;
		while (zentry != null) {
			entryName = zentry.getName();

			temp = File.createTempFile("apama", ".mon");
			temp.deleteOnExit();
			fileoutputstream = new FileOutputStream(temp.getAbsolutePath());

			// read returns -1 at the end of the current entry, not of the whole archive.
			while ((n = zinstream.read(buf, 0, 1024)) > -1) {
				fileoutputstream.write(buf, 0, n);
			}

			System.out.println("Successfully Extracted File Name : " + entryName);
			fileList.add(temp.getAbsolutePath());
			fileoutputstream.close();
			zinstream.closeEntry();
			zentry = zinstream.getNextEntry();
		}
		zinstream.close();
		return fileList.toArray(new String[fileList.size()]);
	}

	//	 Generate model
	public Map<String, Object> getModel(Set<MSFileIdentifier> msFileIdentifiers) {
		// Resets the cross-file state so a second call on the same instance starts empty.
		monitorFileName = new ArrayList<String>();
		monitorScriptList = new ArrayList<MonitorScript>();
		incomingEvents = new HashMap<String, List<List<String>>>();
		outgoingEvents = new HashMap<String, List<List<String>>>();

        SortedSet<IMSFile> toTouch = new TreeSet<IMSFile>();
        MSProject msProject = getMSProject();
        for (MSFileIdentifier msFileIdent : msFileIdentifiers) {
			monitorFileName.add(getFilePath(msFileIdent));
			toTouch.add(IMSFileFactory.getFile(msProject, msFileIdent));
        }        

        // All files are marked dirty in one call before any scoped element is read in the loop
        // below.
        msProject.dirtyFiles(toTouch, true, new NullProgressMonitor());   
        
		for (MSFileIdentifier msFileIdent : msFileIdentifiers) {
			monitorScript = new MonitorScript();
			localIncomingEvents = new ArrayList<String>();
			localOutgoingEvents = new ArrayList<String>();

			IMSFile imsFile = IMSFileFactory.getFile(msProject, msFileIdent);
			ScopedElement parentScopedElement = imsFile.getScopedElement();
			currentMonitorScriptName = getFilePath(msFileIdent);
			monitorScript.setName(currentMonitorScriptName);

			// A file whose root is not a package still gets a script with its name and empty event
			// lists, but no package name or monitor map.
			if (parentScopedElement.getType().equals(ScopedElement.Type.PACKAGE)) {
				build_package(parentScopedElement);
			}
			monitorScript.setIncomingEvents(localIncomingEvents);
			monitorScript.setOutgoingEvents(localOutgoingEvents);
			monitorScriptList.add(monitorScript);
		}

		Map<String, Object> model = new HashMap<String, Object>();
		interEvents = new HashMap<String, List<List<String>>>();

		// Every entry's first item is the path of a file from this call, so any script with at
		// least one listened or sent event ends up connected.
		connectMonWithEvents(incomingEvents);

		connectMonWithEvents(outgoingEvents);
		model.put("monitorScripts", monitorScriptList);
		model.put("incomingEvents", incomingEvents);
		model.put("outgoingEvents", outgoingEvents);
		model.put("intermediateEvents", interEvents);

		return model;
	}

	/**
	 * Looks up each entry's script path in monitorFileName and flags the script at the same index;
	 * paths not found give -1 and are skipped.
	 */
	public void connectMonWithEvents(
			Map<String, List<List<String>>> comingEvents) {
		for (List<List<String>> entries : comingEvents
				.values()) {
			for (List<String> entry : entries) {
				int index = monitorFileName.indexOf(entry
						.get(0));

				if (index != -1)
					monitorScriptList.get(index)
							.setConnected(true);
			}
		}
	}

	/**
	 * Workspace-relative full path, used both as script name and as the key matched in
	 * connectMonWithEvents.
	 */
	public static String getFilePath(MSFileIdentifier msFileIdent) {
		return msFileIdent.getResource().getFullPath().toString();
	}

	/**
	 * Creates a bare MSProject only when setProject was never called.
	 */
	public MSProject getMSProject() {
		if (project == null)
			project = new MSProject();
		return project;
	}

	/**
	 * Uses a new modeler per call, so no field state carries over between calls.
	 */
	public static CustomJSon getModelAsJson(Set<MSFileIdentifier> msFiles, IProject iProject) throws Exception {
		ApamaEPLModeler apamaEPLModeler = new ApamaEPLModeler();
		apamaEPLModeler.setProject(iProject);
		Map<String, Object> model = apamaEPLModeler.getModel(msFiles);
		return ApamaEPLModeler.convertToJson(model);
	}

	/**
	 * Gson serializes the whole map by reflection, so the four model keys and the MonitorScript
	 * field names become JSON property names.
	 */
	public static CustomJSon convertToJson(Map<String, Object> model) {
		CustomJSon customJSon = new CustomJSon();
		Gson gson = new Gson();
		String json = gson.toJson(model);
		customJSon.setJson(json);
		return customJSon;
	}

	private void setProject(IProject iProject) {
		this.project = MSPlugin.getMSProject(iProject);
	}

}
