/*
 * Derives coverage from the requirement tree itself, where each TestPurpose node covers itself and
 * its parent Requirement. getCoverage starts at the Requirement type root and recAdd descends
 * recursively through Requirement children, adding one entry per TestPurpose and one per
 * Requirement whose info has a positive count. setTargetStorage must be called before getCoverage;
 * settings are ignored.
 */
package com.galdafen.reqcoverage.tests;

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
import java.util.HashMap;
import java.util.Map;

public class CoverageByTestPurposes implements ICoverageStorageSource {

	/** Coverage source id*/
	final public static String ID = "com.galdafen.reqcoverage.byTestPurposes";

	/** Errors from last operation */
	private String lastErrors;

	/** Storage to fill */
	private CoverageStorage targetCoverageStorage;

	public CoverageByTestPurposes() {

	}


	@Override
	public Map<String,TreeNodeCoverageInfo> getCoverage() {
		lastErrors = "";		

		Map<String,TreeNodeCoverageInfo> res = new HashMap<String,TreeNodeCoverageInfo>();
		TreeDB db = targetCoverageStorage.getTreeDB();


		recAdd(res, db.getNode(Requirement.getTypeRootQId()));

		return res;
	}


	private void recAdd(Map<String,TreeNodeCoverageInfo> res, TreeNode node){
		// A missing root node yields an empty result.
		if (node == null) return;		
		node.getSortedChildren("TestPurpose");
		int sc = node.sizeChildren();
		TreeNodeCoverageInfo tnci = new TreeNodeCoverageInfo();
		tnci.setTarget(node.getQualifiedId());		
		for (int i=0;i<sc;i++){
			TreeNode child = node.getChild(i);
			// Children of any other type are skipped, and only Requirement children are descended
			// into.
			if ("TestPurpose".equals(child.getType())){				
				// Each TestPurpose child is registered with weight 1 on the parent and also gets
				// its own entry covering itself.
				tnci.registerTest(child.getQualifiedId(), 1);
				TreeNodeCoverageInfo tncit = new TreeNodeCoverageInfo();
				tncit.setTarget(child.getQualifiedId());	
				tncit.registerTest(child.getQualifiedId(), 1);
				res.put(child.getQualifiedId(), tncit );
			}
			else if ("Requirement".equals(child.getType())){				
				recAdd(res, child);
			}
		}
		// Requirements with nothing registered get no entry.
		if (tnci.getCntAll() > 0) res.put(node.getQualifiedId(), tnci);			
	}
	
	@Override
	public void setSettings(String... setts) {

	}

	@Override
	public String getLastErrors() {
		return lastErrors;
	}

	@Override
	public String[] getSettings(TreeNode node) {
		return new String[] {  };
	}

	@Override
	public Map<String,TestErrorInfo[]> getErrors() {
		return new HashMap<String,TestErrorInfo[]>();
	}

	@Override
	public void setTargetStorage(CoverageStorage coverageStorage) {
		this.targetCoverageStorage = coverageStorage;	

	}


	@Override
	public ICoverageSourceWizard getWizard(TreeNode db) {
		return null;
	}


	@Override
	public Object getSourceObject(TreeDB db, Map<String, Object> node) {
		// The source object is the folder of the project tracked for db.
		return new File(EclipseTracker.getTracker().getProject(db).getLocation().toOSString());
	}

}
