package com.galdafen.reqcoverage.reqstracer;

import java.io.File;
import java.util.Stack;

public class TemplateHelper {
	/**
	 * Simple html file link creation
	 * @param path - path to file
	 * @return created link html
	 */
	public String makeFileLink(String path) {
		// The link text is only the last path segment, while the href keeps the full path as
		// given.
		File f = new File(path);
		String name = f.getName();
		return "<a href='file://" + path + "'>" + name + "</a>";
	}
	
	public Stack<String> stack(String init) {
		Stack<String> res = new Stack<String>();
		res.push(init);
		return res;
	}

	public Stack<Integer> stack(Integer init) {
		Stack<Integer> res = new Stack<Integer>();
		res.push(init);
		return res;
	}


	/**
	 * Turns a 0..1 fraction into a percent with one decimal in the default locale, e.g. 0.4567
	 * gives "45.7".
	 */
	public String percent(double coverage) {
		return String.format("%.1f", coverage*100);
	}
}
