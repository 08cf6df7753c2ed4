package com.galdafen.reqcoverage.reqstracer;

import com.galdafen.requality.core.FSStorage;
import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.nodetypes.Document;
import com.galdafen.requality.nodetypes.Location;
import com.galdafen.requality.nodetypes.Requirement;
import com.galdafen.requality.tools.DeepFirstTreeWalker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Data storage for information about requirements and result of
 * requirement coverage processing.
 */
public class Collector {

	List<File> testProjectsList = new ArrayList<File>();
	ArrayList<String> extensions = new ArrayList<String>();
	ArrayList<String> regExpressions = new ArrayList<String>();
	IProject requalityProject;
	ArrayList<File> filesToFindReqs = new ArrayList<File>();
	HashMap<String, ArrayList<String>> mapReqsToFiles = new HashMap<String, ArrayList<String>>(); 
	HashMap<String, ArrayList<String>> mapNameToIds = new HashMap <String, ArrayList<String>>();
	
    /**
     * A single eagerly created instance holds all state, so every caller shares these collections
     * until reset() clears them.
     */
    private static Collector _instance = new Collector();

    /**
     * Get instance of the Collector.
     * @return instance of the Collector
     */
    public static Collector instance() {
        return _instance;
    }
    
    /**
     * Get list of source files in test projects.
     * @return List of File objects which containt requirement references.
     */
    public ArrayList<File> getFilesToFindReqs() {
    	return filesToFindReqs;
	}

    /**
     * Get requality project specified by user.
     * @return requality project
     */
    public IProject getRequalityProject() {
		return requalityProject;
	}

    /**
     * Set requality project specified by user.
     * @param requalityProject requality project
     */
    public void setRequalityProject(IProject requalityProject) {
		this.requalityProject = requalityProject;
	}

    /**
     * Get List of File objects which represent test projects.
     * @return List of File objects which represent test projects
     */
    public List<File> getTestProjectsList() {
        return this.testProjectsList;
    }
	
    /**
     * Set List of File objects which represent test projects.
     * @param cont List of File objects which represent test projects
     */
    public void setContainersList(List<File> cont) {
    	this.testProjectsList = cont;
    }
      
    /**
     * Get List supported definitions of extensions.
     * @return List of String elements
     */
    public ArrayList<String> getExtensions() {
		return this.extensions;
	}

    /**
     * Set List supported definitions of extensions.
     * @param extensions List of String elements
     */
    public void setExtensions(ArrayList<String> extensions) {
		this.extensions = extensions;
	}
    
    /**
     * Get List of supported regular expressions.
     * @return List of String elements
     */
	public ArrayList<String> getRegExpressions() {
		return regExpressions;
	}

    /**
     * Set List of the supported regular expressions.
     * @param regExpressions List of String elements
     */
	public void setRegExpressions(ArrayList<String> regExpressions) {
		this.regExpressions = regExpressions;
	}

	/**
	 * Recursive listing of all files in project or in specified folder 
	 * and all its subfolders.
	 * @param iproj test project or folder of test project to process
	 * @param tempResult list of files inside processed test project
	 * @return Empty String if lising of file is successfully performed,
	 * otherwise error message
	 * @throws CoreException
	 */
    public String listFiles(File iproj, ArrayList<File> tempResult) throws CoreException{
		String ret="";
		if(!iproj.isDirectory())
			return iproj.getName()+ " is not exists, ";
        for (File res : iproj.listFiles())
            if (res.isDirectory())
                ret=ret+listFiles(res, tempResult);
            else {
            	tempResult.add(res);
            }
        return ret;	
    	}
    
    /**
     * Check if file with specified extension has supported definition of extension.
     * @param extension extension of file to check
     * @return True if supported, False otherwise
     */
    public boolean isInExtList(String extension){
    	for(String ext: extensions){
    		if(ext.equalsIgnoreCase(extension))
    			return true;
    	}
    	return false;
    }
	
    /**
     * Select all files in supported extension in all test projects.
     * @return Empty String if selection is success,
     * otherwise error message
     * @throws CoreException
     */
	public String selectFilesToFindReqs() throws CoreException{
		// A missing root only adds its message, and the other roots are still listed. Matches are
		// appended without clearing, so a repeated call adds the same files again.
		ArrayList<File> tempResult = new ArrayList<File>();			
		boolean exists = false;	
		String ret="";
		for(File iproj: testProjectsList){
			ret += listFiles(iproj, tempResult);
		}
		for(File ifile: tempResult){
			String ext = "";
			// Only the text after the last dot counts. For example, "a.tar.gz" gives "gz", and
			// names without a dot get an empty extension.
			if(ifile.getName().lastIndexOf(".")>-1)
				ext = ifile.getName().substring(ifile.getName().lastIndexOf(".")+1);
			if(isInExtList(ext))
				filesToFindReqs.add(ifile);		
		}
		return ret;
	}

	/**
	 * Process all files in test projects and collect requirement references.
	 * @throws CoreException
	 * @throws IOException
	 */
	public void constructMapReqsToFiles() throws CoreException, IOException{
		// Each pattern needs at least one capturing group, because group(1) throws
		// IndexOutOfBoundsException otherwise. Only the first match of each pattern on a line
		// counts. A path is appended once for every matching line and pattern, so a file's list
		// may repeat the same path.
		for(File ifile: filesToFindReqs){
			BufferedReader in = new BufferedReader(new FileReader(ifile.getAbsoluteFile()));
			try {
				//Compile all supported regular expressions				
		        Pattern[] patterns = new Pattern[regExpressions.size()];
		        int count = 0;
		        for(String str : regExpressions){
		            patterns[count++] = Pattern.compile(str);
		        }       
				String strLine;
				//Read File Line By Line
				while ((strLine = in.readLine()) != null){
					//Use all supported regular expressions
		            for (Pattern pattern : patterns) {
		                Matcher matcher = pattern.matcher(strLine);
		                //Look for matched
		                if (matcher.find()) {
		                	String req = matcher.group(1); 	
		                	// Keys are the raw text captured by group 1. calculateCellClasses finds a
		                	// key only if it equals a full node name exactly, such as "/R/tp1".
		                	if(mapReqsToFiles.containsKey(req)){
		                	ArrayList<String> files =  mapReqsToFiles.get(req);
		                	files.add(ifile.getAbsolutePath());                		
		                	}			
		                	else{
		                	ArrayList<String> files = new ArrayList<String>();	                	
		                	files.add(ifile.getAbsolutePath());
		                	mapReqsToFiles.put(req, files);	                		
		                	}
		                }
		            }		
				}
			} finally {
				//Close the input stream, also when reading or a pattern fails
				in.close();				
			}
		}		
	}
	
	/**
	 * Get list of first-level requirements in Requality DB
	 * @return Array with first-level requirements.
	 */
	public ArrayList<TreeNode> getFirstLevelNodes(){
        DeepFirstTreeWalker nodes = new DeepFirstTreeWalker(
                getTreeDB().getRootNode());
        ArrayList<TreeNode> result = new ArrayList<TreeNode>();
        for (TreeNode node: nodes){
        	// Keeps requirements whose direct parent is the "/Requirements" node, excluding that
        	// node itself.
        	if (node.getType().equals("Requirement"))
        		if(!node.getQualifiedId().equals("/Requirements"))
        			if(node.getParent().equals(getTreeDB().getNode("/Requirements")))
        				result.add(node);
        }
		return result;
	}

	/**
	 * Gather requirement names from DB of Requality.
	 */
	public void makeNameIdMap(){
		// mapNameToIds collects every qualified id that shares a full name, so a list longer than
		// one marks a duplicate. namesToIds maps a requirement's name to its full name, so that a
		// first-level name such as "Grp" gives "/Requirements/Grp".
		for (TreeNode n: new DeepFirstTreeWalker(getTreeDB().getRootNode())){
			if(n.getType().equals("Requirement")){
				Requirement req = (Requirement)n;	
                String name = getFullNodeName(n);                
                namesToIds.put(req.getName(), name);
                if(mapNameToIds.get(name)!=null){
                	ArrayList<String> ids = mapNameToIds.get(name);
                	ids.add(n.getQualifiedId());
                	mapNameToIds.put(name, ids);
                }
                else{
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(n.getQualifiedId());
                mapNameToIds.put(name, ids);
                }
			}
            else if(n.getType().equals("TestPurpose")){
                String name = getFullNodeName(n);
                if(mapNameToIds.get(name)!=null){
                	ArrayList<String> ids = mapNameToIds.get(name);
                	ids.add(n.getQualifiedId());
                	mapNameToIds.put(name, ids);
                }
                else{
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(n.getQualifiedId());
                mapNameToIds.put(name, ids);           
                }
            }
		}
	}
	
	/**
	 * Load the Requality DB from folder specified by user.
	 * @param pathToReqDB path to the folder of the Requality DB
	 */
	public void setPathToReqDB(String pathToReqDB) {
			this.pathToReqDB = pathToReqDB;
		    // Keeps the text after the last separator. For example, "/x/y/db" gives "db", and a
		    // trailing separator gives "".
		    DBName = pathToReqDB.substring(pathToReqDB.lastIndexOf(File.separator)+1,pathToReqDB.length());
			FSStorage storage = new FSStorage(pathToReqDB);
			TreeDB treeDB = TreeDB.create(storage.getName(), storage);
            setTreeDB(treeDB);
            // Node types are registered before makeNameIdMap walks the tree, which casts
            // Requirement nodes.
            getTreeDB().addNodeType("Requirement", Requirement.class);
            getTreeDB().addNodeType("Location", Location.class);
            getTreeDB().addNodeType("Document", Document.class);
            makeNameIdMap();
	}

	public String getValue(String key) {
		// Each path is followed by CRLF, including the last one. An unknown key gives "".
		ArrayList<String> resultSet = mapReqsToFiles.get(key);
		if(resultSet != null){		
    		StringBuilder result = new StringBuilder();
    		for (String str : resultSet) {
    			result.append(str);
    			result.append("\r\n");
    		}
    		return result.toString();
    		}
		else 
			return "";
	}

	public HashMap<String, ArrayList<String>> getReqsToFilesMap() {
		return mapReqsToFiles;
	}
  
    public void calculateInconclusive(){
       	// The first 14 characters are dropped and the next segment is looked up in namesToIds. For
       	// example, "/Requirements/Grp/Sub" gives "Grp", and the result is the full name of "Grp"
       	// followed by "/Sub". A key counts as resolved only if that string is in mapNameToIds.
       	// Short keys, keys with no further "/" and unknown first segments are added to inconclusive.
       	for (String req: mapReqsToFiles.keySet()) {
       		// 14 is the length of the "/Requirements/" prefix
       		if (req.length() < 14){
       			inconclusive.add(req);
       			continue;
       		}
            String req1 = req.substring(14);
            if (req1.contains("/")){
            	String reqId = namesToIds.get(
                        req1.subSequence(0, req1.indexOf("/")));
            	if (reqId == null){
                    inconclusive.add(req);
            		continue;
            	}
                String name = namesToIds.get(
                        req1.subSequence(0, req1.indexOf("/")))
                        + req1.substring(req1.indexOf("/"));
            	if (!mapNameToIds.containsKey(name)){
            		inconclusive.add(req);
            	}
            }
            else 
            {
            	inconclusive.add(req);
            }
        }		
    }	
    
    /**
     * Lists handed in through setters are cleared in place, so the caller's own list objects are
     * emptied as well.
     */
    public void reset() {
        reqsToMethods.clear();
        DBName = null;
        pathToReqDB = null;
        this.setTreeDB(null);
        mapNameToIds.clear();
        purposesCount = 0;
        reqsCount = 0;
        reqsNames.clear();
        mapReqNamesToCellClass.clear();
        reqsDBCount = 0;
        tpDBCount = 0;
        processReport = false;
        inconclusive.clear();
        namesToIds.clear();
        testProjectsList.clear();
        extensions.clear();
        regExpressions.clear();
        requalityProject = null;
        filesToFindReqs.clear();
        mapReqsToFiles.clear();
    }

    public HashMap<String, HashSet<String>> reqsToMethods = new HashMap<String, HashSet<String>>();
    public String DBName;
    public String pathToReqDB;
    public TreeDB _treeDB;
    public HashMap<String, String> namesToIds = new HashMap<String, String>();
    public int purposesCount;
    public int reqsCount;
    private int reqsDBCount;
    private int tpDBCount;
    public ArrayList<String> inconclusive = new ArrayList<String>();
    public Set<String> reqsNames = new HashSet<String>();
    public HashMap<String, String> mapReqNamesToCellClass = new HashMap<String, String>();

    public boolean processReport;
    
    public boolean isProcessReport() {
		return processReport;
	}

	public void setProcessReport(boolean processReport) {
		this.processReport = processReport;
	}

    public String getPathToReqDB() {
		return pathToReqDB;
	}

    public void  setTreeDB(TreeDB db){
    	_treeDB = db;  	
    }

    public TreeDB getTreeDB(){
    	return _treeDB;
    }

    public HashMap<String, HashSet<String>> getReqsToMethods() {
        return reqsToMethods;
    }

    public void setReqsToMethods(
            HashMap<String, HashSet<String>> reqsToMethods) {
        this.reqsToMethods = reqsToMethods;
    }

    /**
     * Returns the key set of a new case-insensitively sorted copy. Keys that differ only in case
     * collapse into one entry.
     */
    public Set<String> getKeys() {
        // use TreeMap for sorting the keys
        Map<String, HashSet<String>> result 
        = new TreeMap<String, HashSet<String>>(
                String.CASE_INSENSITIVE_ORDER);
        result.putAll(reqsToMethods);
        return result.keySet();
    }

    public String getCellClass(String key) {
        String result = mapReqNamesToCellClass.get("/Requirements/" + key);
    	if(result !=null)
    		return result;
    	else            
    		return "";
    }

    public String getDBName() {
        if (DBName == null)
            return "";
        else
            return DBName;
    }

    public void setDBName(String name) {
        DBName = name;
    }

    /**
     * Counts all descendants, not just direct children. For example, two children, one of which
     * has three children, gives 2 + 3 = 5, and getRowspan then returns 6.
     */
    public int getAllChildrenSize(TreeNode node){
    	int result = 0;
   		for(int i=0; i<node.sizeChildren(); i++){   				   			
    		result = result + 1 + getAllChildrenSize(node.getChild(i)); 	
    	}
    	return result; 
    }
    
    public int getRowspan(TreeNode node){
    	return getAllChildrenSize(node)+1;  	
    }
    
    /**
     * Drops the 14-character prefix and resolves each path prefix in the tree. Requirement levels
     * contribute their names, and other levels contribute the last id segment. The leading "/" is
     * stripped before returning.
     */
    public String getNameForPrint(String qId){
        String[] reqIds = qId.substring(14).split("/");
        String name = "";
        String tempId = "/Requirements";
        for (int i = 0; i < reqIds.length; i++){               	
            tempId = tempId + "/" + reqIds[i];
            TreeNode tn = getTreeDB().getNode(tempId);
        	if(tn.getType().equals("Requirement")){
        		String partReqName = ((Requirement) tn).getName();
        		name = name + "/" + partReqName;
        	}
        	else
        		name = name + "/" +reqIds[reqIds.length - 1];
        }
        return name.substring(1);    	
    }
 
    public String getDescription(TreeNode node){
    	String result = "";
        if (node.getType().equals("Requirement")){
            Requirement req = (Requirement) node;
	        if (req.getDescription() == null || req.getDescription().equals(""))	
	        	for (Location loc : req.getLocations()){
                result += " " + loc.getDescription();
	        	}
	        else
	        	result = req.getDescription();          	
        }
        if (node.getType().equals("TestPurpose")) {     			
        	result = node.getDescription();
        }
        
        return result;
    }

    public boolean hasChildren(TreeNode node){
    	if(node.sizeChildren()==0)
    		return false;
    	else
    		return true;
    }

    /**
     * Returns null rather than an empty list for a leaf, so callers must check for null. The
     * result is in pre-order.
     */
    public ArrayList<TreeNode> getAllChildren(TreeNode parent){
    	if(!hasChildren(parent))
    		return null;
    	ArrayList<TreeNode> result = new ArrayList<TreeNode>();
   		for(int i=0; i<parent.sizeChildren(); i++){
    		result.add(parent.getChild(i));
    		if(parent.getChild(i).sizeChildren()!=0)
    		result.addAll(getAllChildren(parent.getChild(i)));
    	}
    	return result;	
    }

    public String getShortNameForPrint(String qId){
    	TreeNode node = getTreeDB().getNode(qId);
		if(node.getType().equals("TestPurpose")){
			return qId.substring(qId.lastIndexOf("/")+1);
		}                	
		else{			
	        String[] reqIds = qId.substring(14).split("/");
	        String name = "";
	        String tempId = "/Requirements";
	        for (int i = 0; i < reqIds.length; i++){               	
	            tempId = tempId + "/" + reqIds[i];
	            TreeNode tn = getTreeDB().getNode(tempId);
	        	if(tn.getType().equals("Requirement")){
	        		String partReqName = ((Requirement) tn).getName();
	        		name = partReqName.substring(partReqName.lastIndexOf("/")+1);
	        	}
	        }
	    	return name;
		}
    }

    public String getFullTPName(String reqName, String tpName){
		return reqName + "/" + tpName;
    }

    /**
     * Only names mapped to exactly one id get a coverage class. A name shared by several nodes is
     * marked "nondeterministic" whatever its node types. Test purposes look up mapReqsToFiles, and
     * requirements derive their class from their descendants.
     */
    public void calculateCellClasses(){			
    	Set<String> reqsAndTPs = mapNameToIds.keySet();
    	for(String name: reqsAndTPs){
    		ArrayList<String> ids = mapNameToIds.get(name);
    		if(ids.size() == 1){
    			String qId = ids.get(0);
    	    	TreeNode node = getTreeDB().getNode(qId);
    			if(node.getType().equalsIgnoreCase("TestPurpose")){
    	    		String reqName = name;
                	System.out.print("Try requirement: " + reqName);
                	if(mapReqsToFiles.containsKey(reqName)){
                		mapReqNamesToCellClass.put(reqName, "covered");    
                	}else{
                		mapReqNamesToCellClass.put(reqName, "uncovered1");
                	}			                		
    	    	}
    	    	if(node.getType().equalsIgnoreCase("Requirement")){
    		    	Requirement req = (Requirement)node;
    	    		mapReqNamesToCellClass.put(name, getReqCellClass(req));
    	    	}
    		}
    		else{
		    	mapReqNamesToCellClass.put(name, "nondeterministic");
    		}
    	}
    }

	private String getNodeName(TreeNode node){
		if(node.getType().equalsIgnoreCase("Requirement")){
	    	return ((Requirement)node).getName();
		}else if(node.getType().equalsIgnoreCase("TestPurpose")){
			return node.getId();
		}else{
			throw new IllegalArgumentException("Unexpected node type: "+node.getType());
		}
	}
	
	/**
	 * Builds the path from the node up to, but not including, the DBRoot node. Requirements
	 * contribute getName() and test purposes contribute getId(). For example, requirement "R" with
	 * test purpose "tp1" under the root gives "/R/tp1". Any other type on the path throws
	 * IllegalArgumentException.
	 */
	private String getFullNodeName(TreeNode node) {
		StringBuilder result = new StringBuilder();
		while (node != null && !"DBRoot".equals(node.getType())) {
			result.insert(0, getNodeName(node));
			result.insert(0, '/');
			node = node.getParent();
		}
		return result.toString();
	}
	
    private String getTPName(TreeNode node){
		if(node.getType().equalsIgnoreCase("Requirement")){
	    	return ((Requirement)node).getName();
		}else if(node.getType().equalsIgnoreCase("TestPurpose")){
			return getTPName(node.getParent())+"/"+node.getId();
		}
		return "";
    }

    public String getRequirementsAndTPName(TreeNode node){
    	if(node.getType().equalsIgnoreCase("Requirement")){
	    	return "/Requirements/"+((Requirement)node).getName();
    	}else if(node.getType().equalsIgnoreCase("TestPurpose")){
    		return "/Requirements/"+getTPName(node.getParent())+"/"+node.getId();
    	}
    	
    	return "";
    }

    /**
     * getAllChildren and getAllChildrenSize both span every descendant, so the counts are
     * comparable. A requirement with no descendants gives 0 == 0 and is "covered". A descendant
     * that is not a Requirement counts as covered when its print name is a key of reqsToMethods.
     */
    public String getReqCellClass(Requirement req){
		int childCovered = 0;
		ArrayList<TreeNode> children = getAllChildren(req);
		if(children!=null){
			for(TreeNode node: children){
				if(node.getType().equalsIgnoreCase("Requirement")){
					String childRes = getReqCellClass((Requirement)node);
					if(childRes.equals("covered"))
						childCovered++;
				}
				else {
			        HashSet<String> methods = getReqsToMethods().get(getNameForPrint(node.getQualifiedId()));            	
					if(methods != null)
						childCovered++;
				}
			}
		}
		if (childCovered == getAllChildrenSize(req))
			return "covered";
		else if(childCovered == 0)
			return "uncovered1";
		else
			return "partcovered";
    }

    /**
     * Counts descendants whose combined print name is "covered" in mapReqNamesToCellClass. With no
     * stored status, the node is "covered" only if every descendant is, and a leaf gives 0 == 0. A
     * stored "covered" status with any uncovered descendant becomes "nondeterministic". Any other
     * status becomes "uncovered1".
     */
    public String getGlobClass(TreeNode node){
    	int covered = 0;
    	if(getAllChildren(node)!=null)
    	for(TreeNode tn: getAllChildren(node)){
    		String nodeName = getFullTPName(getNameForPrint(node.getQualifiedId()), getShortNameForPrint(tn.getQualifiedId()));
    		String cellClass = getCellClass(nodeName);
    		if(cellClass.equals("covered"))
    			covered++;
    	}
    	String nodeName = getNameForPrint(node.getQualifiedId());
    	String status = mapReqNamesToCellClass.get(nodeName);
    	if(status == null){
    		if (covered == getAllChildrenSize(node))
    			return "covered";
    	} else {
    		if(status.equalsIgnoreCase("covered")){
	    		if (covered == getAllChildrenSize(node))
	    			return "covered";
	    		return "nondeterministic";
    		} else if(status.equalsIgnoreCase("partcovered")){
    			return "partcovered";
    		}
    	}
    	return "uncovered1";
    }
    
    public void calculateReqs(){
        DeepFirstTreeWalker nodes = new DeepFirstTreeWalker(
                getTreeDB().getRootNode());
        for (TreeNode node: nodes){
        	if (node.getType().equals("Requirement"))
        	{
        		reqsDBCount++;
        	}
        	if (node.getType().equals("TestPurpose")){
            	tpDBCount++;
        	}
        }
       	// The DB counters only grow, so calling this twice without reset() doubles them. Keys
       	// without "/" are never checked. Entries may repeat ones already added by
       	// calculateInconclusive.
       	for (String req: reqsToMethods.keySet()) {
           	if (req.contains("/")){
            	String reqId = namesToIds.get(
                        req.subSequence(0, req.indexOf("/")));
            	if (reqId == null){
                    inconclusive.add(req);
            		continue;
            	}
                String name = namesToIds.get(
                        req.subSequence(0, req.indexOf("/")))
                        + req.substring(req.indexOf("/"));
            	if (!mapNameToIds.containsKey(name)){
            		inconclusive.add(req);
            	}
            }
        }
    }
  
    public String getReqCoverage(){
    	if(reqsDBCount != 0)
    		return "" + 100 * reqsCount / reqsDBCount;
    	else 
    		return "unknown";
    }

    public String getTPCoverage(){
    	// Covered test purposes are purposesCount minus the inconclusive entries. The count may go
    	// negative if inconclusive outgrows purposesCount.
    	if(tpDBCount != 0)
    		return "" + 100 * (purposesCount - inconclusive.size()) / tpDBCount;
    	else 
    		return "unknown";
    }
    
    public String getCoveredTP(){
    	return "" + (purposesCount - inconclusive.size());
    }

    public String getTotalTP(){
    	return "" + tpDBCount;
    }

    public String getCoveredReqs(){
    	return "" + reqsCount;
    }

    public String getTotalReqs(){
    	return "" + reqsDBCount;
    }

    public int getInconclusiveCount(){
    	return inconclusive.size();
    }
    
    public ArrayList<String> getInconclusive(){
    	// Sorts the shared list in place, so later readers of the field also see sorted order.
    	Collections.sort(inconclusive);
    	return inconclusive;
    }

    public String getClassCovered(String str) {
    	if(!"".equals(str))
    		return "covered";
    	else 
    		return "uncovered1";
    }

}
