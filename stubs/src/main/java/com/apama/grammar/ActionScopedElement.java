/* Stand-in for Apama Designer: an action block, with the events it listens for and sends. */
package com.apama.grammar;

import com.apama.runtime.IMSFile;
import com.apama.text.MSProject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActionScopedElement extends ScopedElement {

	/* The tokens that may stand right before an event type in an on statement. */
	private static final List<String> BEFORE_EVENT = Arrays.asList("on", "all", "and", "or", "xor", "not", "->", "(");

	private final List<String> body;

	ActionScopedElement(String name, List<String> body) {
		super(name, Type.ACTION);
		this.body = body;
	}

	/** The event types of the action's emit, enqueue or route statements. */
	public Set<String> getTypeFlags(IMSFile.TypeFlag.Usage usage, MSProject project) {
		String keyword = usage.name().toLowerCase();
		Set<String> types = new LinkedHashSet<String>();
		for (int i = 0; i + 2 < body.size(); i++) {
			if (body.get(i).equals(keyword) && isName(body.get(i + 1)) && body.get(i + 2).equals("(")) types.add(body.get(i + 1));
		}
		return types;
	}

	/** The event types that the action's on statements name. */
	public Signature getSignature() {
		Set<String> listens = new LinkedHashSet<String>();
		for (int i = 0; i < body.size(); i++) {
			if (!body.get(i).equals("on")) continue;
			String previous = "on";
			for (int j = i + 1; j + 1 < body.size() && !body.get(j).equals("{") && !body.get(j).equals(";"); j++) {
				String token = body.get(j);
				if (isName(token) && body.get(j + 1).equals("(") && BEFORE_EVENT.contains(previous)) {
					if (!token.equals("wait") && !token.equals("at")) listens.add(token);
					j = close(body, j + 1, body.size());
					token = ")";
				}
				previous = token;
			}
		}
		return new Signature(listens);
	}

	public static class Signature {

		private final Set<String> listens;

		Signature(Set<String> listens) {
			this.listens = listens;
		}

		public Set<String> getListens() {
			return listens;
		}
	}
}
