package com.galdafen.reqcoverage.reqstracer;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.nodetypes.Document;
import com.galdafen.requality.nodetypes.Location;
import com.galdafen.requality.nodetypes.Requirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of logic of tracing and calculation of requirements
 * coverage.
 *
 */
public class CoverageTracker{

    /**
     * Creates an instance.
     * @param treeDB   the database instance to trace
     * @param name    user visible name to display for appropriate model
     *                (can be null if the database name should be used)
     * @throws IllegalStateException if the root of the Requality DB
     * does not contains Requirements node
     */
    public CoverageTracker(TreeDB treeDB, String name) {
        // Registers the node types on the DB before the tree is searched and copied.
        TreeNode dbRoot = treeDB.getRootNode();
        treeDB.addNodeType("Requirement", Requirement.class);
        treeDB.addNodeType("Location", Location.class);
        treeDB.addNodeType("Document", Document.class);

        this.name = name;
        TreeNode requirementsRoot = findRequirementsRoot(dbRoot);
        this.covTree = buildTree(requirementsRoot);
    }

    public CoverageTracker(TreeNode requirementsRoot, String name) {
        this.name = name;
        this.covTree = buildTree(requirementsRoot);
    }

    /** Get name of the tracker. Do not use the name for output to user
     * if it is null.
     * @return Name of the tracker
     */
    public String getName() {
        return name;
    }

    /** Returns the list of handled requirement names that don't correspond to
     * any requirement from the original Requirements database. The list is
     * collected during {@link #markCovered(String, boolean, String)}
     * calls. It may occur for various reasons like the name doesn't exist in
     * the required Requirements collection or it appears more than once there
     *  (implementation limitation).
     */
    public Set<String> getInconclusive() {
        return inconclusive.keySet();
    }

    /**
     * Returns null for a name that was never reported as unknown.
     */
    public StringSet getInconclusiveFiles(String reqName) {
        return inconclusive.get(reqName);
    }

    public int getInconclusiveCount() {
        return inconclusive.size();
    }

    /**
     * Access the coverage tree root
     * @return the root of the coverage tree
     */
    public CoverageTree getCoverageTree() {
        return covTree;
    }

    /**
     * Mark the requirement by the given name as covered.
     * @param reqName   may be fully qualified name like
     *                  "Dir1/Dir2/Reqname" or short simple name. It depends on
     *                  the caller to make decision which name to use there.
     * @param ignoreCase whether the case sensitiveness is required
     *                  throws DuplicateNameException if two or more
     *                  requirements have the same search name under the same
     *                  group.
     */
    public boolean markCovered(String reqName, boolean ignoreCase,
            String filename) throws DuplicateNameException {
        // Throws DuplicateNameException before anything is recorded. An unmatched name is kept
        // with the file that referenced it, and later calls accumulate files under the same name.
        CoverageTree node = CoverageTree.findNamePath(covTree, reqName,
                ignoreCase);
        if (node == null) {
            StringSet filenames = addUnknownRequirement(reqName);
           	filenames.add(filename);
            return false; // unknown requirement
        }
        else {
            node.setCovered(filename);
            return true;
        }
    }

    /**
     * Returns current summary of requirements coverage
     * @return Summary of currently processed coverage
     */
    public Summary summary() {

        Summary result = new Summary();
        result.nonGroupingRequiements = new ArrayList<CoverageTree>();
        result.testPurposes = new ArrayList<CoverageTree>();
        // Test purposes are collected with the base predicate, while requirements are limited to
        // non-grouping ones.
        covTree.findNodes(CoverageTree.Kind.TEST_PURPOSE,
                new NodePredicate(), result.testPurposes);
        covTree.findNodes(CoverageTree.Kind.REQUIREMENT,
                new NodePredicate() {
            @Override
            public boolean apply(CoverageTree node) {
                return !node.isGrouping();
            }
        }, result.nonGroupingRequiements);
        return result;
    }

    private CoverageTree covTree;
    // unknown requirement names mapped to the files that reference them
    private Map<String, StringSet> inconclusive = new HashMap<String, StringSet>();
    private String name;

    /**
     * Returns the live set stored in the map, so additions by the caller are kept.
     */
    private StringSet addUnknownRequirement(String reqName) {
    	    	
    	StringSet filenames;
    	if(!inconclusive.containsKey(reqName)){
    		filenames = new StringSet();
    		inconclusive.put(reqName, filenames);
    	}else{
    		filenames = inconclusive.get(reqName);
    	}
    	return filenames;
    }
    
    public boolean markCovered(String reqName, boolean ignoreCase,
			Collection<? extends String> filenames) throws DuplicateNameException {
    	
        CoverageTree node = CoverageTree.findNamePath(covTree, reqName,
                ignoreCase);
        if (node == null) {
            StringSet reqFiles = addUnknownRequirement(reqName);
           	reqFiles.addAll(filenames);
            return false; // unknown requirement
        }
        else {
            node.setCovered(filenames);
            return true;
        }
	}
    
    /**
     * Get from db the first child of the root that has Requirement type
     * @param dbRoot
     *            Root of the Requality DB of the coverage tracker.
     * @return Root requirement node of the Requality DB.
     * @throws IllegalStateException
     *             The root of the Requality DB does not contains Requirements
     *             node.
     */
    private static TreeNode findRequirementsRoot(TreeNode dbRoot) {
        // Takes the first child of Requirement type in sorted order. Any later ones are ignored.
        for (TreeNode node : dbRoot.getSortedChildren()) {
            if ("Requirement".equals(node.getType()))
                return node;
        }
        throw new IllegalStateException(
        "The root node of the Requality tree misses 'Requirements' node");
    }


    /**
     * push adds at the head and poll removes from the head, so this list works as a stack. Nodes
     * are expanded depth-first, and siblings are taken in reverse sorted order.
     */
    private static CoverageTree buildTree(TreeNode requirementsRoot) {
        CoverageTree root = new CoverageTree(null, requirementsRoot);
        LinkedList<CoverageTree> queue = new LinkedList<CoverageTree>();
        queue.push(root);
        while (!queue.isEmpty()) {
            CoverageTree cnode = queue.poll();
            for (TreeNode tnode: cnode.getNode().getSortedChildren()) {
                // The new node is not stored anywhere here. It stays reachable only through the
                // cnode passed to its constructor.
                CoverageTree newNode = new CoverageTree(cnode, tnode);
                queue.push(newNode);
            }
        }
        return root;
    }

}
