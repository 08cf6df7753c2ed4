/*
 * Supplies requirement coverage by scanning files in chosen project folders through a Collector,
 * which maps requirement ids to the files that mention them. Settings arrive either from a
 * Collector via setCollector or as three '|'-joined strings via setSettings. Project names are
 * resolved to folders relative to the container project of the target storage, so setTargetStorage
 * re-resolves names stored before the storage was known. getCoverage rebuilds the collector from
 * the current lists, runs the scan and turns each id into a TreeNodeCoverageInfo, gathering scan
 * errors in lastErrors instead of throwing them.
 */
package com.galdafen.reqcoverage.tests;

import com.galdafen.reqcoverage.Activator;
import com.galdafen.reqcoverage.eclipse.GetPathToTestProjects;
import com.galdafen.reqcoverage.reqstracer.Collector;
import com.galdafen.requality.core.CoreUtils;
import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.nodetypes.Requirement;
import com.galdafen.requality.tests.CoverageStorage;
import com.galdafen.requality.tests.ICoverageSourceWizard;
import com.galdafen.requality.tests.ICoverageStorageSource;
import com.galdafen.requality.tests.TestErrorInfo;
import com.galdafen.requality.tests.TreeNodeCoverageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class CoverageByProjects implements ICoverageStorageSource {

	/** Coverage source id */
	final public static String ID = "com.galdafen.reqcoverage.fromProject";

	/** File extensions */
	public List<String> extension;

	/** Filename patterns */ 
	public List<String> fileregexp;

	/** Data analyzer */
	public Collector collector;

	/** Errors from last operation */
	private String lastErrors;

	/** Projects to search through */
	private List<File> projects;

	/** Names of projects to search through */
	private String[] projectsNames;

	/** Storage to fill */
	private CoverageStorage targetCoverageStorage;

	public String getCurrentContainer() {
		return getCurrentContainer(null);
	}

	/**
	 * 
	 * @param node node to search: project or file
	 * @return path to project that contains selected node
	 */
	public String getCurrentContainer(TreeNode node) {
		// With no node the path comes from the project tracked for the target storage's tree, or
		// is null while no storage is set.
		if (node == null) return (targetCoverageStorage != null) ? 
				EclipseTracker.getTracker().getProject(targetCoverageStorage.getTreeDB()).getLocation().toOSString() : null;
		else {
			// Falls back in turn from the project tracked for the node's tree, to the project
			// owning the node's resource, to the directory two levels above the root node's
			// resources path.
			IProject p = EclipseTracker.getTracker().getProject( node.getTreeDB());
			if (p!=null) return p.getLocation().toOSString();
			IResource r = EclipseTracker.getResourceByNode(node);
			if (r != null) return r.getProject().getLocation().toOSString();
			return new File(node.getTreeDB().getRootNode().getResourcesPath()).getParentFile().getParentFile().getAbsolutePath();
		}
	}

	/**
	 * Configures plugin with selected settings and selected part of repository
	 * @param instance - collector to take the settings from
	 */
	public void setCollector(Collector instance, TreeNode node){
		collector = instance;

		// Names are kept relative to the container of node so getSettings can write them back in
		// the same form.
		projects = instance.getTestProjectsList();
		projectsNames = new String[projects.size()];
		int i=0;
		for(File p : projects) {	
			projectsNames[i++] = Activator.getRelativePath(getCurrentContainer(node), p);
		}
		fileregexp = instance.getRegExpressions();
		extension = instance.getExtensions();
	}

	public CoverageByProjects() {

	}

	public CoverageByProjects(Collector instance, TreeNode node) {
		setCollector(instance, node);
	}

	/**
	 * 
	 * @return collector - data analyzer
	 */
	private Collector getCollector() {
		// A new collector is built only when the field is null, which getCoverage and setSettings
		// force, so it always reflects the current lists; projects, extension and fileregexp must
		// be non-null by then.
		if (collector == null) {
			collector = Collector.instance();
			collector.setProcessReport(true);
			collector.setContainersList(new ArrayList<File>(projects));
			collector.setExtensions(new ArrayList<String>(extension));
			collector.setRegExpressions(new ArrayList<String>(fileregexp));
		}
		return collector;
	}

	public Map<String,TreeNodeCoverageInfo> getCoverage() {
		lastErrors = "";
		try {
			// The old collector is reset and dropped so getCollector creates a fresh one for this
			// scan.
			if(collector!=null) collector.reset();
			collector = null;

			String ret = getCollector().selectFilesToFindReqs();

			// A non-empty result names failing projects; its last two characters are dropped
			// before it is appended.
			if(!ret.equals(""))	lastErrors+=" some of selected projects causes errors: " + ret.substring(0, ret.length()-2);     			    
			getCollector().constructMapReqsToFiles();

		} catch (CoreException e) {
			lastErrors+=" " + e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			lastErrors+=" " + e.getMessage();	 
			e.printStackTrace();
		}  		

		// The map is read even after a caught exception, so partial results are still returned;
		// setTargetStorage must have been called first.
		Map<String,TreeNodeCoverageInfo> res = new HashMap<String,TreeNodeCoverageInfo>();
		Map<String,ArrayList<String>> map = getCollector().getReqsToFilesMap();
		TreeDB db = targetCoverageStorage.getTreeDB();

		for ( String s : map.keySet() ){
			String bases = s;
			if (db != null) {
				try {
					// When the tree resolves the raw id, the key becomes the node's qualified id;
					// any failure keeps the raw id, while bases keeps the original key for the
					// file lookup.
					s = db.getNode(s).getQualifiedId();
				} catch (Exception e) {

				}
			}
			TreeNodeCoverageInfo tnci = new TreeNodeCoverageInfo();
			tnci.setTarget(s);
			for( String s2 : map.get(bases) ){
				tnci.registerTest("file:///"+s2);
			}
			// If two raw ids resolve to the same qualified id, the later entry replaces the
			// earlier.
			res.put(s, tnci);
		}
		return res;
	}


	public void setSettings(String... setts) {
		if(this.collector!=null) this.collector.reset();
		this.collector = null;

		this.fileregexp = new ArrayList<String>();
		this.projects = new ArrayList<File>();
		this.extension = new ArrayList<String>();

		// Order is regexps, project names, extensions, each '|'-separated; with fewer than three
		// values all lists stay empty. Without a target storage the projects stay empty until
		// setTargetStorage resolves the names.
		if (setts.length >= 3) {
			// Quotes are stripped first, so the wizard default "'(/Requirements.*)|@requirement
			// (.*)'" gives the two patterns "(/Requirements.*)" and "@requirement (.*)".
			this.fileregexp = Arrays.asList(setts[0].replace("'", "").split("\\|"));
			projectsNames = setts[1].split("\\|");

			if(targetCoverageStorage != null) {
				// Names are resolved relative to the container of the Requirement type root node.
				this.projects = Activator.getContainersByNames(getCurrentContainer(targetCoverageStorage.getTreeDB().getNode(Requirement.getTypeRootQId())), 
						projectsNames);
			} else projects = new ArrayList<File>();

			this.extension = Arrays.asList(setts[2].split("\\|"));
		}
		getCollector();
	}

	public String getLastErrors() {
		return lastErrors;
	}

	public String[] getSettings(TreeNode node) {
		String[] arr = new String[3];
		arr[0] = CoreUtils.listToString(fileregexp,  "|");
		arr[1] = "";
		// Paths are joined with a trailing '|' which the next line trims; no projects leaves an
		// empty string.
		for (File p : projects) arr[1] += Activator.getRelativePath(getCurrentContainer(node), p) + "|";
		if (!arr[1].equals("")) arr[1] = arr[1].substring(0, arr[1].length()-1);
		arr[2] = CoreUtils.listToString(extension,  "|");
		return arr;
	}

	public Map<String,TestErrorInfo[]> getErrors() {
		return new HashMap<String,TestErrorInfo[]>();
	}

	public void setTargetStorage(CoverageStorage coverageStorage) {
		this.targetCoverageStorage = coverageStorage;
		TreeNode node = null;
		try {
			// Any failure to find the root node leaves node null, so the names stay unresolved.
			node = targetCoverageStorage.getTreeDB().getNode(Requirement.getTypeRootQId());
		} catch (Exception e) {
			node = null;
		}
		if (projectsNames != null && node != null) {
			projects = Activator.getContainersByNames(getCurrentContainer(node), projectsNames);
		}

	}

	@Override
	public ICoverageSourceWizard getWizard(TreeNode db) {
		ICoverageSourceWizard wiz = new GetPathToTestProjects(this);
		// Defaults are the quoted regexp pair, no projects and the single extension ttcn.
		wiz.setCoverageStorageSettings(db, new String[] {"'(/Requirements.*)|@requirement (.*)'", "", "ttcn"});
		return wiz;
	}

	@Override
	public Object getSourceObject(TreeDB db, Map<String, Object> node) {
		return projects.toArray(new File[] {});
	}

}
