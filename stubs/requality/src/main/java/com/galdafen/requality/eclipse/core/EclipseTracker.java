/* Stand-in of the requirements tool (host program):  the requirements tree of each workspace project, kept in
 * its folder "requality" (root node file requality.req). */
package com.galdafen.requality.eclipse.core;

import com.galdafen.requality.core.FSStorage;
import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class EclipseTracker {
	public static final String TREE_FOLDER = "requality";
	private static final EclipseTracker tracker = new EclipseTracker();
	private final Map<IProject, TreeDB> trees = new HashMap<IProject, TreeDB>();

	public static EclipseTracker getTracker() {
		return tracker;
	}

	public TreeDB getTree(IProject project) {
		if (project == null || !project.isOpen() || !new File(project.getLocation().toFile(), TREE_FOLDER + FSStorage.EXT).isFile())
			return null;
		return trees.computeIfAbsent(project, p -> {
			FSStorage s = new FSStorage(new File(p.getLocation().toFile(), TREE_FOLDER).getPath());
			return TreeDB.create(p.getName(), s);
		});
	}

	public IProject getProject(TreeDB db) {
		for (Map.Entry<IProject, TreeDB> e : trees.entrySet())
			if (e.getValue() == db)
				return e.getKey();
		return null;
	}

	/** The node a node file stands for, or null. */
	public TreeNode getNode(IFile file) {
		TreeDB db = getTree(file.getProject());
		String p = file.getProjectRelativePath().toString();
		if (db == null || !p.startsWith(TREE_FOLDER) || !p.endsWith(FSStorage.EXT))
			return null;
		p = p.substring(TREE_FOLDER.length(), p.length() - FSStorage.EXT.length());
		return db.getNode(p.isEmpty() ? "/" : p);
	}

	public static IResource getResourceByNode(TreeNode node) {
		File f = node.getTreeDB().getStorage().fileOf(node.getQualifiedId());
		return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(Path.fromOSString(f.getAbsolutePath()));
	}
}
