/*
 * Builds a tree of requirement and test-purpose nodes, usually mirroring database TreeNodes,
 * records which files cover each node, and derives coverage status and summary counts from the
 * leaves upward. A child joins its parent's kids list only when it is constructed with that
 * parent. Qualified names, status and summaries are computed lazily and then cached. Coverage must
 * therefore be recorded with setCovered before any status or summary is read, because later marks
 * do not reach ancestors that have already cached a status. findNamePath resolves slash-separated
 * paths against the tree, with an optional prefix on the root.
 */
package com.galdafen.reqcoverage.reqstracer;

import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.nodetypes.Location;
import com.galdafen.requality.nodetypes.Requirement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Class that represents the coverage tree.<br>
 * Each node in this tree is linked with corresponding DB node (see {@link #getNode()}).<br>
 * Each nodes contains its coverage status.<br>
 * Only vertexes of Requirement or TestPurpose type can be linked with corresponding DB node.<br>
 * Any CoverageTree vertex can contain any ID.<br>
 */
public class CoverageTree implements Iterable<CoverageTree> {
	@Override
	public String toString() {
		return "CoverageTree[" + qualifiedName + "(" + qualifiedId + ")"
				+ ", status=" + status
				+ ", kind=" + kind
				+ "]";
	}

	/**
	 * Type (or category) of CoverageTree node.
	 *
	 */
	public enum Kind {
		/** Requirement. */
		REQUIREMENT,
		/** Test Purpose. */
		TEST_PURPOSE,
	}

	/** Status of the node in the tree. */
	public enum Status {
		/**
		 * Coverage is full (every child is covered or for leaves every TestPurpose is covered).
		 */
		COVERED,
		
		/**
		 * Coverage is empty (no child has any coverage, for leaves no TestPurposes linked).
		 */
		UNCOVERED,
		
		/**
		 * There is coverage, but not in all nodes / children.
		 */
		PARTIAL
	}
	
	/**
	 * Both qualified strings are built on first request and never reset, so later setPrefix calls
	 * or parent changes are not reflected in them.
	 */
	private String qualifiedId = null;
	private String qualifiedName = null;
	
	private CoverageTree parent;

	private String id;
	private String name;
	/**
	 * A null status means it has not been derived yet. setCovered assigns it directly, and
	 * otherwise getStatus derives it from the kids and caches it.
	 */
	private Status status = null;
	private Kind kind;
	
	private TreeNode node;
	private ArrayList<CoverageTree> kids;

	/**
	 * Holds the files that cover this node. It stays null until the first setCovered call.
	 */
	private StringSet files = null;
	
	/**
	 * The prefixes are read only on a root node (parent null), both by the qualified getters and
	 * by findNamePath.
	 */
	private String prefix = null;
	private String prefixId = null;
	
	public CoverageTree(CoverageTree parent, String name, String id, Kind kind) {
		init(parent, name, id, kind);
	}
	
	public CoverageTree(String name, String id, Kind kind) {
		init(null, name, id, kind);
	}
	
	/**
	 * Registering with the parent here is the only way a node enters its parent's kids list.
	 */
	private void init(CoverageTree parent, String name, String id, Kind kind) {
		this.parent = parent;
		this.name = name;
		this.id = id;
		this.kids = new ArrayList<CoverageTree>();
		this.kind = kind;
		if (parent != null) {
			parent.appendKid(this);
		}
	}
	
	/**
	 * getNodeName and getNodeKind throw for any type other than Requirement or TestPurpose, so
	 * only those DB nodes can be wrapped.
	 */
	public CoverageTree(CoverageTree parent, TreeNode node) {
		this(parent, getNodeName(node), node.getId(), getNodeKind(node));
		setNode(node);
	}
	
	public CoverageTree(TreeNode node) {
		this(getNodeName(node), node.getId(), getNodeKind(node));
		setNode(node);
	}
	
	private void appendKid(CoverageTree kid) {
		kids.add(kid);
	}

	public CoverageTree getParent() {
		return parent;
	}
	
	public ArrayList<CoverageTree> getKids() {
		return kids;
	}
	
	/**
	 * Example: a root with prefixId "p" and id "R1" yields "p/R1", and its child with id "T2"
	 * yields "p/R1/T2". Without a prefix, the root yields "/R1".
	 */
	public String getQualifiedId() {
		if (qualifiedId == null) {
			String starter = "";
			if (parent != null) {
				starter = parent.getQualifiedId();
			} else if (prefixId != null) {
				starter = prefixId;	
			}
			qualifiedId = starter + '/' + id;
		}
		return qualifiedId;
	}

	public String getQualifiedName() {
		if (qualifiedName == null) {
			String starter = "";
			if (parent != null) {
				starter = parent.getQualifiedName();
			} else if (prefix != null) {
				starter = prefix;
			}
			qualifiedName = starter + '/' + name;
		}
		return qualifiedName;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	

	public Kind getKind() {
		return kind;
	}
	
	public TreeNode getNode() {
		return node;
	}
	
	public void setNode(TreeNode node) {
		this.node = node;
	}
	
	/**
	 * Call this before any qualified name or id is read, because those values are cached on first
	 * use.
	 */
	public void setPrefix(String prefix, String idPrefix) {
		this.prefix = prefix;
		this.prefixId = idPrefix;
	}

	/**
	 * Attaches coverage marker for one file
	 * @param filename
	 */
	public void setCovered(String filename) {
		// This marks the node COVERED whatever its kids hold, and getStatus then returns it
		// without looking at the kids.
		status = Status.COVERED;
		if(files == null) {
			files = new StringSet();
		}
		files.add(filename);
	}
	
	public StringSet getCoverage() {
		return files;
	}
	
	public int getCoverageCount() {
		return files == null? 0 : files.size();
	}
	
	/**
	 * Attaches coverage marker for multiple files
	 * @param filenames
	 */
	public void setCovered(Collection<? extends String> filenames) {
		status = Status.COVERED;
		if(files == null) {
			files = new StringSet();
		}
		files.addAll(filenames);
	}
	
	/**
	 * Folds the kids' statuses: any PARTIAL kid, or a mix of COVERED and UNCOVERED kids, gives
	 * PARTIAL. Example: kids COVERED and UNCOVERED give PARTIAL, while a node with no kids that
	 * was never marked gives UNCOVERED. The result is cached.
	 */
	public Status getStatus() {
		if (status != null) {
			return status;
		}
		
		status = null;
		for(CoverageTree kid : kids) {
			Status st = kid.getStatus();
			if (st == Status.PARTIAL) {
				status = Status.PARTIAL;
			} else if (st == Status.COVERED) {
				if (status == null) {
					status = Status.COVERED;
				}
				else if (status == Status.UNCOVERED) {
					status = Status.PARTIAL;
				}
			} else if (st == Status.UNCOVERED){
				if (status == Status.COVERED) {
					status = Status.PARTIAL;
				}
				else if (status == null){
					status = Status.UNCOVERED;
				}
			}
		}
		if (status == null) {
			status = Status.UNCOVERED;
		}
		return status;
	}
	
	/**
	 * Get descriptive text of this tree node.
	 * @return
	 */
	public String getText() {
		String result = "";
		// Reads node without a null check, so it needs a node that was set, for example by the
		// TreeNode constructors. A requirement with an empty description concatenates its location
		// descriptions, each preceded by a space.
		if (node.getType().equals("Requirement")) {
			Requirement req = (Requirement) node;
			if (req.getDescription() == null || req.getDescription().equals("")) { 
				for (Location loc : req.getLocations()) {
					result += " " + loc.getDescription();
				}
			} else {
				result = req.getDescription();
			}
		}
		if (node.getType().equals("TestPurpose")) {
			result = node.getDescription();
		}
		return result;
	}
	
	/**
	 * True only for a requirement that has at least one kid and no test-purpose kids.
	 */
	public boolean isGrouping() {
		if (kind == Kind.TEST_PURPOSE) {
			return false;
		}
		if (kids.size() == 0) {
			return false;
		}
		for (CoverageTree kid : kids) {
			if (kid.kind == Kind.TEST_PURPOSE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pre-order walk that does not descend below test purposes. A test-purpose node called
	 * directly adds nothing.
	 */
	public List<CoverageTree> flattenRequirements(List<CoverageTree> target) {
		if (this.kind == Kind.REQUIREMENT) {
			target.add(this);
			for(CoverageTree kid : this.kids) {
				kid.flattenRequirements(target);
			}
		}
		return target;
	}
	
	public List<CoverageTree> flattenRequirements() {
		return flattenRequirements(new ArrayList<>());
	}
	
	
	/**
	 * Unlike flattenRequirements, this walks every kind down to every leaf and only filters on
	 * kind and the predicate.
	 */
	public void findNodes(Kind kind, NodePredicate p, List<CoverageTree> target) {
		if (getKind() == kind) {
			if (p.apply(this)) {
				target.add(this);
			}
		}
		for (CoverageTree node : getKids()) {
			node.findNodes(kind, p , target);
		}
	}
	
	
	public static String getNodeName(TreeNode node) {
		if (node.getType().equalsIgnoreCase("Requirement")) {
			return ((Requirement)node).getName();
		} else if (node.getType().equalsIgnoreCase("TestPurpose")) {
			return node.getId();
		} else {
			throw new RuntimeException("Unexpected node type: " + node.getType());
		}
	}
	
	/**
	 * Walks work parents until DBRoot or null, prepending "/name" at each step. Example: B under A
	 * under DBRoot gives "/A/B".
	 */
	private static String getQualifiedNodeName(TreeNode node) {
		StringBuilder result = new StringBuilder();
		while (node != null && ! "DBRoot".equals(node.getType())) {
			result.insert(0, getNodeName(node));
			result.insert(0, '/');
			node = node.getWorkParent();
		}
		return result.toString();
	}
	
	private static Kind getNodeKind(TreeNode node) {
		if (node.getType().equalsIgnoreCase("Requirement")) {
			return Kind.REQUIREMENT;
		} else if (node.getType().equalsIgnoreCase("TestPurpose")) {
			return Kind.TEST_PURPOSE;
		} else {
			throw new IllegalArgumentException("Unexpected node type: " + node.getType());
		}
	}
	
	private static boolean equalStrings(String s1, String s2, boolean ignoreCase) {
		s1 = s1.trim();
		s2 = s2.trim();
		if (ignoreCase) {
			return s1.equalsIgnoreCase(s2);
		}
		return s1.equals(s2);
	}
	
	/**
	 * Example: a root named "R" with prefix "pre" and the path "pre/R/A". The prefix is stripped,
	 * leaving "/R/A", which splits into "", "R" and "A". The root name is matched, then kid A is
	 * looked up. Returns null on any mismatch.
	 */
	public static CoverageTree findNamePath(CoverageTree root, String path, boolean ignoreCase) throws DuplicateNameException {
		if (root.prefix != null) {
			if (!matchPrefix(root, path, ignoreCase)) {
				return null;
			}
			// remove prefix from path start
			path = path.substring(root.prefix.length());
		}
		CoverageTree result = root;
		
		String[] segments = path.split("/");

		// A leading slash produces an empty first segment, so the root name is then at index 1.
		int count = path.startsWith("/") ? 1 : 0;
		if (!equalStrings(segments[count], root.name, ignoreCase)) {
			return null;
		}
		
		for (int i = count + 1; i < segments.length; i++) {
			String nodename = segments[i]; 
			result = findKid(result, nodename, ignoreCase);
			if (result == null) {
				return null;
			}
		}
		
		return result;
	}
	
	private static boolean matchPrefix(CoverageTree root, String path,
			boolean ignoreCase) {
		if (root.prefix != null) {
			return isPrefix(path, root.prefix, ignoreCase);
		}
		return true;
	}
	
	/**
	 * In the case-insensitive branch, only the first prefix.length() characters of path are
	 * compared.
	 */
	private static boolean startsWithIgnoreCase(String path, String prefix, boolean ignoreCase) {
		if (! ignoreCase) {
			return path.startsWith(prefix);
		}
		if (path.length() < prefix.length()) {
			return false;
		}
		if (path.length() == prefix.length()) {
			return path.equalsIgnoreCase(prefix);
		}
		String beginning = path.substring(0, prefix.length()); 
		return beginning.equalsIgnoreCase(prefix);
	}
	
	/**
	 * Requires a segment boundary: "pre" matches "pre" and "pre/x" but not "prefix/x".
	 */
	private static boolean isPrefix(String path, String prefix, boolean ignoreCase) {
		if (! startsWithIgnoreCase(path, prefix, ignoreCase)) {
			return false;
		}
		if (path.length() == prefix.length()) {
			return true;
		}
		return path.charAt(prefix.length()) == '/';
	}
	
	/**
	 * Returns null when no kid matches. Two kids whose trimmed names match throw, even though the
	 * first would have been usable.
	 */
	private static CoverageTree findKid(CoverageTree root, String nodename, boolean ignoreCase) throws DuplicateNameException {
		CoverageTree result = null;
		for(CoverageTree kid : root.kids) {
			if (equalStrings(nodename, kid.name, ignoreCase)) {
				if (result == null) {
					result = kid;
				} else {
					throw new DuplicateNameException("Duplicate name " + nodename + " in node " + root.getQualifiedName());
				}
			}
		}
		return result;
	}


	@Override
	public Iterator<CoverageTree> iterator() {
		// Iteration yields requirements only, in pre-order, from a list rebuilt on each call.
		return flattenRequirements().iterator();
	}
	
	/**
	 * Collects only the direct kids, not deeper descendants.
	 */
	public Collection<CoverageTree> testPurposes() {
		ArrayList<CoverageTree> tpList = new ArrayList<CoverageTree>(); 
		for (CoverageTree kid : kids) {
			if (kid.kind == Kind.TEST_PURPOSE) {
				tpList.add(kid);
			}
		}
		return tpList;
	}
	
	public Iterator<CoverageTree> testPurposeIterator() {
		return testPurposes().iterator();
	}
	
	/**
	 * Counts nodes by kind and status. PARTIAL nodes are counted in none of the four fields.
	 */
	public static class Summary {
		public int coveredTPCount = 0;
		public int uncoveredTPCount = 0;
		public int coveredRequirementCount = 0;
		public int uncoveredRequirementCount = 0;
		public boolean isCovered() {
			return uncoveredTPCount == 0 && uncoveredRequirementCount == 0;
		}
		public boolean isUncovered() {
			return coveredTPCount == 0 && coveredRequirementCount == 0;
		}
		public boolean isPartiallyCovered() {
			return (! (this.isCovered() || this.isUncovered()));
		}
		/**
		 * Counts every COVERED or UNCOVERED node, inner nodes included, not only leaves. When
		 * assertions are enabled, zero fails the assert.
		 */
		public int leafCount() {
			int result = coveredRequirementCount + coveredTPCount + uncoveredRequirementCount + uncoveredTPCount; 
			assert result != 0;
			return result;
		}
		/**
		 * Example: 2 covered requirements, 1 covered test purpose and 1 uncovered test purpose
		 * give 3/4 = 0.75.
		 */
		public double coverage() {
			return ((double)(coveredRequirementCount + coveredTPCount)) / leafCount();
		}
	}
	
	/**
	 * Clears the cached summaries bottom-up, because the kids recurse first, and then rebuilds
	 * them. Cached statuses are not reset, so the counts reflect statuses as first derived.
	 */
	public Summary updateSummary() {
		for (CoverageTree kid : kids) {
			kid.updateSummary();
		}
		summary = null;
		return summary();
	
	}
	
	private Summary summary = null;
	
	public Summary summary() {
		if (summary != null) {
			return summary;
		}
		summary = new Summary();
		
		Status stat = getStatus();
		
		// A PARTIAL node adds nothing for itself but still sums its kids below.
		if (kind == Kind.REQUIREMENT) {
			if (stat == Status.COVERED) {
				summary.coveredRequirementCount = 1;
			} else if (stat == Status.UNCOVERED) {
				summary.uncoveredRequirementCount = 1;
			}
		} else {
			if (stat == Status.COVERED) {
				summary.coveredTPCount = 1;
			} else if (stat == Status.UNCOVERED) {
				summary.uncoveredTPCount = 1;
			}
		}
		
		for (CoverageTree kid : kids) {
			Summary kidSum = kid.summary();
			summary.coveredRequirementCount += kidSum.coveredRequirementCount;
			summary.uncoveredRequirementCount += kidSum.uncoveredRequirementCount;
			summary.coveredTPCount += kidSum.coveredTPCount;
			summary.uncoveredTPCount += kidSum.uncoveredTPCount;
		}
		assert summary.leafCount() != 0;
		return summary;
	}
}
