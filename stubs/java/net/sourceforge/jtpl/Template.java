/*
 * Stand-in for jtpl's net.sourceforge.jtpl.Template, which no registry serves: a small working
 * replacement with the members that the app calls. A template holds {variables} and nested blocks
 * marked <!-- BEGIN: name --> ... <!-- END: name -->. The whole text is the block "main" unless it
 * names one itself; block paths given without "main." are taken inside main.
 */
package net.sourceforge.jtpl;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {

	private static final Pattern TAG = Pattern.compile("<!--\\s*(BEGIN|END)\\s*:\\s*([\\w.-]+)\\s*-->");
	private static final Pattern VARIABLE = Pattern.compile("\\{([\\w.-]+)\\}");

	/** A block: its text pieces and child blocks in order, and what its parse calls produced. */
	private static class Block {
		final List<Object> parts = new ArrayList<Object>();
		final Map<String, Block> children = new HashMap<String, Block>();
		final StringBuilder parsed = new StringBuilder();
	}

	private final Block mMain;
	private final Map<String, String> mVariables = new HashMap<String, String>();

	public Template(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			text.append(buffer, 0, read);
		}
		reader.close();
		mMain = build(text.toString());
	}

	private static Block build(String text) throws IOException {
		Block root = new Block();
		List<Block> stack = new ArrayList<Block>();
		List<String> names = new ArrayList<String>();
		stack.add(root);
		names.add("");
		Matcher tag = TAG.matcher(text);
		int position = 0;
		while (tag.find()) {
			Block current = stack.get(stack.size() - 1);
			current.parts.add(text.substring(position, tag.start()));
			position = tag.end();
			if (tag.group(1).equals("BEGIN")) {
				Block child = new Block();
				current.parts.add(child);
				current.children.put(tag.group(2), child);
				stack.add(child);
				names.add(tag.group(2));
			} else if (stack.size() > 1 && names.get(names.size() - 1).equals(tag.group(2))) {
				stack.remove(stack.size() - 1);
				names.remove(names.size() - 1);
			} else {
				throw new IOException("unexpected END: " + tag.group(2));
			}
		}
		if (stack.size() > 1) {
			throw new IOException("missing END: " + names.get(names.size() - 1));
		}
		root.parts.add(text.substring(position));
		Block main = root.children.get("main");
		return main != null ? main : root;
	}

	public void assign(String name, String value) {
		mVariables.put(name, value);
	}

	/**
	 * Renders the block at the dotted path with the current variables and the blocks parsed inside
	 * it so far, and adds the result to what that block has produced.
	 */
	public void parse(String path) {
		Block block = mMain;
		for (String name : path.split("\\.")) {
			if (block == mMain && name.equals("main")) {
				continue;
			}
			block = block.children.get(name);
			if (block == null) {
				throw new IllegalArgumentException("no block " + path);
			}
		}
		StringBuilder out = new StringBuilder();
		for (Object part : block.parts) {
			if (part instanceof Block) {
				Block child = (Block) part;
				out.append(child.parsed);
				child.parsed.setLength(0);
			} else {
				Matcher variable = VARIABLE.matcher((String) part);
				while (variable.find()) {
					String value = mVariables.get(variable.group(1));
					variable.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : ""));
				}
				variable.appendTail(out);
			}
		}
		block.parsed.append(out);
	}

	/**
	 * @return the main block, rendered with all that was parsed
	 */
	public String out() {
		parse("main");
		String result = mMain.parsed.toString();
		mMain.parsed.setLength(0);
		return result;
	}
}
