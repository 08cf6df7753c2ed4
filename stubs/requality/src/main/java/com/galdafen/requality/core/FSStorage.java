/* Stand-in of the requirements tool (host program): the tree on disk. Node Q lies in the text file
 * <folder>Q.req (the root in <folder>.req), its children in the folder <folder>Q. */
package com.galdafen.requality.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class FSStorage {
	public static final String EXT = ".req";
	private final File folder;

	public FSStorage(String folder) {
		this.folder = new File(folder).getAbsoluteFile();
	}

	public String getName() {
		return folder.getName();
	}

	public File getFolder() {
		return folder;
	}

	/** qid is "/" for the root, else "/A/B". */
	public File fileOf(String qid) {
		return new File(folder.getPath() + ("/".equals(qid) ? "" : qid) + EXT);
	}

	public List<String> childIds(String qid) {
		List<String> ids = new ArrayList<String>();
		File[] files = new File(folder.getPath() + ("/".equals(qid) ? "" : qid)).listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.getName().endsWith(EXT))
					ids.add(f.getName().substring(0, f.getName().length() - EXT.length()));
		Collections.sort(ids);
		return ids;
	}

	public String read(String qid) throws IOException {
		return new String(Files.readAllBytes(fileOf(qid).toPath()), StandardCharsets.UTF_8);
	}

	/** One "key=value" line an attribute, sorted by key, so that Git sees only real changes. */
	public void write(String qid, Map<String, String> values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String k : new TreeSet<String>(values.keySet()))
			sb.append(k).append('=').append(values.get(k).replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
		fileOf(qid).getParentFile().mkdirs();
		Files.write(fileOf(qid).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}
}
