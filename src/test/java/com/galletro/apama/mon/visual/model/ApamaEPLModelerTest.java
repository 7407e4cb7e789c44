/*
 * Writes three small monitor scripts into a temporary folder, presents them through a mocked
 * project, and checks the JSON model that ApamaEPLModeler.getModelAsJson builds from them. The
 * model holds one entry per script, with its name, package, monitors, actions, connection flag and
 * events, plus maps from each event to the places that listen for it or send it. shop and files
 * are also used by the editor input and page tests, so changing the scripts changes what those
 * tests must expect.
 */
package com.galletro.apama.mon.visual.model;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.apama.runtime.MSFileIdentifier;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApamaEPLModelerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A mocked project /p holding three real .mon files, written under dir. */
	public static IProject shop(File dir) throws Exception {
		// a.mon names a package, listens only with wait (not an event) and sends Order and
		// Shipped; b.mon mentions Fake only in comments and strings, which must not count; c.mon
		// neither listens nor sends.
		return project(dir,
				"a.mon", "package com.shop;\nevent Order { string id; }\nmonitor Maker {\n"
						+ "\taction onload() { on all wait(1.0) { route Order(\"a\"); } }\n"
						+ "\taction ship() { emit Shipped(\"x\"); enqueue Shipped(\"y\"); }\n}\n",
				"b.mon", "/* on Fake() */\nmonitor Shipper {\n"
						+ "\taction onload() { on all Order() as o and not Cancel() { print \"emit Fake()\"; } }\n}\n"
						+ "event Shipped {\n\taction describe() { on Tick() { } } // route Fake()\n}\n",
				"c.mon", "monitor Idle { action onload() { log \"idle\"; } }\n");
	}

	private static IProject project(File dir, String... nameAndText) throws Exception {
		IProject project = mock(IProject.class);
		// Arguments come as name and text pairs, so an odd last argument is dropped by the integer
		// division.
		IResource[] members = new IResource[nameAndText.length / 2];
		for (int i = 0; i < members.length; i++) {
			File file = new File(dir, nameAndText[2 * i]);
			// The file is written for real because the stub parser reads each script's text from
			// getLocation.
			Files.writeString(file.toPath(), nameAndText[2 * i + 1]);
			IFile iFile = mock(IFile.class);
			// This full path, such as /p/a.mon, is what the model reports as the script name and
			// what event entries point to.
			when(iFile.getFullPath()).thenReturn(new Path("/p/" + file.getName()));
			when(iFile.getLocation()).thenReturn(new Path(file.getAbsolutePath()));
			when(iFile.getFileExtension()).thenReturn("mon");
			members[i] = iFile;
		}
		when(project.members()).thenReturn(members);
		return project;
	}

	public static Set<MSFileIdentifier> files(IProject project) throws Exception {
		Set<MSFileIdentifier> files = new HashSet<MSFileIdentifier>();
		// A HashSet gives no fixed order, which is why the script entries are sorted before they
		// are compared.
		for (IResource member : project.members()) files.add(new MSFileIdentifier(member, null));
		return files;
	}

	@Test
	public void modelsMonitorsActionsAndTheEventsBetweenThem() throws Exception {
		IProject project = shop(folder.getRoot());
		JsonObject model = JsonParser.parseString(ApamaEPLModeler.getModelAsJson(files(project), project).getJson()).getAsJsonObject();

		StringBuilder scripts = new StringBuilder();
		model.getAsJsonArray("monitorScripts").forEach(s -> scripts.append(s).append('\n'));
		// Shipped appears twice for a.mon, once for its emit and once for its enqueue. A script
		// without a package statement gets packageName "", and c.mon is not connected because it
		// has no events.
		String expected = "{\"name\":\"/p/a.mon\",\"packageName\":\"com.shop\",\"monitors\":{\"Maker\":[\"onload\",\"ship\"]},"
				+ "\"connected\":true,\"incomingEvents\":[],\"outgoingEvents\":[\"Order\",\"Shipped\",\"Shipped\"]}\n"
				+ "{\"name\":\"/p/b.mon\",\"packageName\":\"\",\"monitors\":{\"Shipper\":[\"onload\"]},"
				+ "\"connected\":true,\"incomingEvents\":[\"Order\",\"Cancel\",\"Tick\"],\"outgoingEvents\":[]}\n"
				+ "{\"name\":\"/p/c.mon\",\"packageName\":\"\",\"monitors\":{\"Idle\":[\"onload\"]},"
				+ "\"connected\":false,\"incomingEvents\":[],\"outgoingEvents\":[]}\n";
		assertEquals(expected, sortLines(scripts.toString()));
		// Tick is heard in action describe of event Shipped, which is not in a monitor, so the
		// monitor field is "".
		assertEquals("{\"Order\":[[\"/p/b.mon\",\"Shipper\",\"onload\"]],\"Cancel\":[[\"/p/b.mon\",\"Shipper\",\"onload\"]],"
				+ "\"Tick\":[[\"/p/b.mon\",\"\",\"describe\"]]}", sorted(model.getAsJsonObject("incomingEvents"), "Order", "Cancel", "Tick"));
		assertEquals("{\"Order\":[[\"/p/a.mon\",\"Maker\",\"onload\",\"route\"]],"
				+ "\"Shipped\":[[\"/p/a.mon\",\"Maker\",\"ship\",\"enqueue\"],[\"/p/a.mon\",\"Maker\",\"ship\",\"emit\"]]}",
				sorted(model.getAsJsonObject("outgoingEvents"), "Order", "Shipped"));
		// Although a.mon routes Order and b.mon listens for it, the test expects no intermediate
		// events.
		assertEquals("{}", model.get("intermediateEvents").toString());
	}

	private static String sortLines(String lines) {
		// split drops the trailing empty piece and join adds no final newline, so one is appended.
		// The TreeSet also merges any equal lines.
		return String.join("\n", new java.util.TreeSet<String>(java.util.Arrays.asList(lines.split("\n")))) + "\n";
	}

	/* The object's entries in the given key order; fails when it holds other keys. */
	private static String sorted(JsonObject object, String... keys) {
		JsonObject result = new JsonObject();
		// The entries are rebuilt in a fixed key order so that the comparison does not depend on
		// the model's key order. The size check then catches any extra keys.
		for (String key : keys) result.add(key, object.get(key));
		assertEquals(keys.length, object.size());
		return result.toString();
	}
}
