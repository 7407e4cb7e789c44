/* Stand-in for Apama Designer: a package, monitor, event or action block of a monitor script. */
package com.apama.grammar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScopedElement {

	public enum Type { PACKAGE, MONITOR, EVENT, ACTION }

	/* Comments, string literals, "->", names (dotted) and numbers, and single characters. */
	private static final Pattern TOKEN = Pattern.compile(
			"//[^\\n]*|/\\*[\\s\\S]*?(\\*/|$)|\"(\\\\.|[^\"\\\\])*\"?|->|[\\w.]+|\\S");

	private final String name;
	private final Type type;
	private final List<ScopedElement> children = new ArrayList<ScopedElement>();

	ScopedElement(String name, Type type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public Object[] getChidren() {
		return children.toArray();
	}

	/** Parses a monitor script: a PACKAGE named by its package statement, holding its monitor and event blocks. */
	public static ScopedElement parse(String text) {
		List<String> tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			String t = m.group();
			if (!t.startsWith("//") && !t.startsWith("/*")) tokens.add(t.startsWith("\"") ? "\"\"" : t);
		}
		boolean named = tokens.size() > 1 && tokens.get(0).equals("package");
		ScopedElement root = new ScopedElement(named ? tokens.get(1) : "", Type.PACKAGE);
		root.addChildren(tokens, 0, tokens.size());
		return root;
	}

	/* Adds the monitor, event and action blocks that stand between from and to. */
	private void addChildren(List<String> t, int from, int to) {
		for (int i = from; i + 2 < to; i++) {
			String keyword = t.get(i), name = t.get(i + 1), next = t.get(i + 2);
			if (!isName(name)) continue;
			if ((keyword.equals("monitor") || keyword.equals("event")) && next.equals("{")) {
				int end = close(t, i + 2, to);
				ScopedElement element = new ScopedElement(name, keyword.equals("monitor") ? Type.MONITOR : Type.EVENT);
				element.addChildren(t, i + 3, end);
				children.add(element);
				i = end;
			} else if (keyword.equals("action") && next.equals("(")) {
				int body = close(t, i + 2, to);
				while (body < to && !t.get(body).equals("{") && !t.get(body).equals(";")) body++;
				if (body == to || t.get(body).equals(";")) continue;
				int end = close(t, body, to);
				children.add(new ActionScopedElement(name, t.subList(body + 1, end)));
				i = end;
			}
		}
	}

	static boolean isName(String token) {
		return Character.isJavaIdentifierStart(token.charAt(0));
	}

	/* The index of the bracket that closes the one at open, or to when it is not closed. */
	static int close(List<String> t, int open, int to) {
		String opening = t.get(open), closing = opening.equals("{") ? "}" : ")";
		int depth = 0;
		for (int i = open; i < to; i++) {
			if (t.get(i).equals(opening)) depth++;
			else if (t.get(i).equals(closing) && --depth == 0) return i;
		}
		return to;
	}
}
