/*
 * Implements the version-control client interface for one Eclipse project on top of EGit and JGit.
 * init must run first: it checks that the project's team provider is EGit, creates the .reqcvs
 * working folder and sets the repository, JGit wrapper and repository path fields that most other
 * methods read. Revision lists, file contents at a revision and a file's latest revision come from
 * JGit log and tree walks over repository-relative paths taken from the EGit mapping. Full
 * checkouts of a revision are made as local clones under the working folder and are reused on
 * later calls. commit stages and commits a single file.
 */
package com.galdafen.requality_git;

import com.galdafen.requality.core.FileSpaceTimePoint;
import com.galdafen.requality.core.RLogger;
import com.galdafen.requality.eclipse.cvs.CVSException;
import com.galdafen.requality.eclipse.cvs.ICVSClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.GitProvider;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.team.core.RepositoryProvider;

public class SVCGITClient implements ICVSClient {

	/**
	 * Identifier returned by getID; it is distinct from the team provider ID the plugin supports.
	 */
	public static final String ID="Subclipse.GITClientAdapter";

	IProject project = null;
	/**
	 * Set by init from the project's EGit repository mapping; null until then.
	 */
	Repository repo = null;
	Git jGit = null;
	GitProvider teamProvider = null;
	Ref revHEAD = null;
	String currRev = null;
	/**
	 * Absolute path of the working tree root (the parent of the .git directory) with one trailing
	 * slash removed; it is the source of the revision clones.
	 */
	String repoURL = null;
	
	public String getID() {
		return ID;
	}
	
	public SVCGITClient() throws Exception {
		super();
	}
	
	/**
	 * With a null project the client stays uninitialised until init is called.
	 */
	public SVCGITClient(IProject proj) throws Exception {
		super();
		if(proj !=null){
			init(proj);
		}
	}
	
	
	@Override
	public String getFileContentFromRepoS(String filePathInRepo, String pegRev,
			String revOfIntrst, IProgressMonitor monitor) throws Exception {
		
		// Reads the file at revOfIntrst through the three-argument overload.
		return getFileContentFromRepoS(filePathInRepo, revOfIntrst, monitor);
	}
	
	/**
	 * filePathInRepo must be a relative path from the repository root IRL
	 * returns the content of file filePathInRepo in revision rev
	 * IT DOES NOT consider pegRev at the moment
	 */
	@Override
	public String getFileContentFromRepoS(String filePathInRepo, String rev,
			IProgressMonitor monitor) throws Exception {
		  if (jGit == null) {
			  throw new Exception("JGit client has not been initialised");
		  }
		  
		  if(monitor != null){
			  monitor.beginTask("Getting file " + filePathInRepo, 1);
		  }
		  // resolve accepts any revision string JGit understands, such as a full hash, a branch
		  // name or HEAD, and yields null when nothing matches.
		  ObjectId revID = repo.resolve(rev);
		  RevWalk revWalk = new RevWalk(repo);
		  RevCommit commit = revWalk.parseCommit(revID);
		  RevTree tree = commit.getTree();
		  TreeWalk treeWalk = new TreeWalk(repo);
		  treeWalk.addTree(tree);
		  treeWalk.setRecursive(true);
		  // The filter keeps the given path and anything beneath it, so with recursive walking the
		  // first entry reached for a file path is that file's blob.
		  treeWalk.setFilter(PathFilter.create(filePathInRepo));
		  try{
			  if (!treeWalk.next()) {
				  throw new Exception("File not found");
			  }
			  ObjectId objectId = treeWalk.getObjectId(0);
			  ObjectLoader loader = repo.open(objectId);
			  ByteArrayOutputStream out = new ByteArrayOutputStream();
			  loader.copyTo(out);
			  
			  if(monitor != null){
				  monitor.worked(1);
				  monitor.done();
			  }
			  
			  // toString decodes the blob bytes with the platform default charset.
			  return out.toString();
		  }finally {
				// Both walkers are closed whether the read succeeds or the file is not found.
				revWalk.close();
				treeWalk.close();
			}
	}
	
	
	/**
	 * filePathInRepo must be a relative path from the repository root IRL
	 * returns the file filePathInRepo from a checkout of revision rev
	 */
	@Override
	public File getContainerFromRepoS(String filePathInRepo, String rev,
			IProgressMonitor monitor) throws Exception {
		// timer is reset after each phase, so each logged figure is the milliseconds spent in that
		// phase alone.
		long timer = System.currentTimeMillis();
		// repoURL is set only by init, so this rejects a client that was never initialised.
		if(repoURL == null || repoURL.isEmpty()){
			throw new Exception ("getFileFromRepoS: repository URL is null or empty");
		}
		
		if(filePathInRepo == null){
			throw new Exception ("getFileFromRepoS: filePathInRepo is null");
		}
		
		RLogger.logInfo("start: " + (System.currentTimeMillis() - timer));
		timer = System.currentTimeMillis();
		
		  if(monitor != null){
			  monitor.beginTask("Getting file " + filePathInRepo, 1);
		  }
		  
		  //get the revision file directory
		  jGit.log().all();
		  jGit.log().addPath(filePathInRepo);
		  // The directory is unique per revision, which lets the .git check below find a clone of
		  // the same rev made by an earlier call.
		  File revisionDir = getRevisionDirectory(rev);
		  RLogger.logInfo("precheck: " + (System.currentTimeMillis() - timer));
		  timer = System.currentTimeMillis();
		  
		  // Clones the local working repository and checks out rev in the clone, unless an earlier
		  // call did so already. The project's own working tree is not touched.
		  if (!new File(revisionDir, ".git").exists())
			  try (Git clone = Git.cloneRepository().setDirectory(revisionDir).setURI(repoURL).call()) {
				  // Checking out by name works for branch names and commit hashes; a hash leaves
				  // the clone on a detached HEAD.
				  clone.checkout().setName(rev).call();
			  }
		  RLogger.logInfo("checkout: " + (System.currentTimeMillis() - timer));
		  timer = System.currentTimeMillis();
		  
		  // revisionDir is <base>/cache/trunk/<rev>/git, so two levels up is the trunk directory,
		  // which is registered with deleteOnExit.
		  markDelFile(revisionDir.getParentFile().getParentFile());
		  RLogger.logInfo("markdel: " + revisionDir.getParentFile().getParentFile() + 
				  " " + (System.currentTimeMillis() - timer));
		  timer = System.currentTimeMillis();
		  
		  // Example: path docs/a.txt with rev abc123 gives
		  // <base>/cache/trunk/abc123/git/docs/a.txt.
		  return new File(revisionDir.getAbsolutePath(), filePathInRepo);
  	}
	
	/**
	 * Registers f for deletion when the JVM exits; files and directories are handled alike.
	 */
	private void markDelFile(File f){
		if(f.isFile()){
			f.deleteOnExit();
		}
		else{
			//it is presumably a directory
			f.deleteOnExit();
		}
	}
	
	/**
	 * Base folder chosen by the latest getRevisionDirectory call.
	 */
	File tempParent = null;
	
	/**
	 * The project's .reqcvs folder, set by init.
	 */
	private File workingPlace;
	/**
	 * Uses the working folder when it exists; otherwise, for example before init or after the
	 * folder is removed, it falls back to a new temporary location.
	 */
	private File getRevisionDirectory(String rev) throws IOException{
		if(workingPlace != null && workingPlace.exists()){
			// reuse the project's working folder
			tempParent = workingPlace;
		}
		else{
			// createTempFile makes a file, so a directory named after that file plus _content is
			// created and used instead.
			tempParent = File.createTempFile("requality", "gitRevisions");
			tempParent = new File(tempParent.getAbsolutePath() + "_content");
			tempParent.mkdir();
		}
		
		// rev becomes a path segment, so a name such as feature/x nests one level deeper.
		File newDir = new File(tempParent.getAbsolutePath() + File.separator + "cache" + File.separator + "trunk", rev);
		newDir = new File(newDir.getAbsolutePath(), "git");
		if(!newDir.exists()){
			newDir.mkdirs();
		}
		return newDir;
	}

	@Override
	public ArrayList<FileSpaceTimePoint> getResourceRevisions(
			IResource componentFile, IProgressMonitor monitor) throws Exception {
		// A null start revision means no extra starting commit is added to the log.
		return getResourceRevisions(componentFile, null, monitor);
	}
	
	@Override
	public ArrayList<FileSpaceTimePoint> getResourceRevisions(
			IResource componentFile, String startRev, IProgressMonitor monitor) throws Exception {
		
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		
		
		  monitor.beginTask("Getting file revision list", 2);
		
		  if(componentFile == null){
			  monitor.done();
			  throw new Exception("Component file link is null");
		  }
		  
		  // The path is relative to the repository root, which can differ from the project root
		  // when the project sits inside a larger repository.
		  String path = teamProvider.getData().getRepositoryMapping(project).getRepoRelativePath(componentFile);				  				
		    
		  if(path==null){ 
			  monitor.done();
			  throw new Exception("Could not find relative path of the file");
		  }
		  
		  // One log command takes all settings, so only commits that touch the file are listed.
		  LogCommand log = jGit.log().all().addPath(path);
		  if (startRev != null && !startRev.isEmpty()) {
			  // fromString needs a full 40-character hex hash; a branch name or a short hash
			  // throws instead of being resolved.
			  AnyObjectId start = ObjectId.fromString(startRev);
			  log.add(start);
		  }
		  Iterable<RevCommit> commits =  log.call();
		  Iterator<RevCommit> iterator = commits.iterator();
		  // An empty history returns null rather than an empty list, so callers must check for
		  // null.
		  if (!iterator.hasNext()) {
			  monitor.done();
			  return null;
		  }  
		  RevCommit rcommit=null;
		  monitor.worked(1);
		  if (monitor.isCanceled()) {
			  monitor.done();
			  throw new InterruptedException();
		  }
		  
		  ArrayList<FileSpaceTimePoint> result = new ArrayList<FileSpaceTimePoint>();
		  FileSpaceTimePoint point = null;
		  while(iterator.hasNext()){
			  if (monitor.isCanceled()) {
				  monitor.done();
				  throw new InterruptedException();
			  }
			  point = new FileSpaceTimePoint();
			  rcommit = iterator.next();
			  RevTree tree = rcommit.getTree();
			  TreeWalk treeWalk = new TreeWalk(repo);
			  try {
				  treeWalk.addTree(tree);
				  treeWalk.setRecursive(true);
				  treeWalk.setFilter(PathFilter.create(path));
				  
				  // A commit whose tree lacks the path, such as one that deletes the file, adds no
				  // point.
				  if (treeWalk.next()) {
					  point.setPath(path);
					  point.setRevision(rcommit.getName());
					  point.setEpochTimeSec(rcommit.getCommitTime());
					  // The message holds the first line followed by the full text in parentheses,
					  // so the first line appears twice.
					  point.setMessage(rcommit.getShortMessage() + " (" + rcommit.getFullMessage() + ")");
					  // The author field takes the committer's name, not the author identity.
					  point.setAuthor(rcommit.getCommitterIdent().getName());
					  // The log yields newest first, and inserting at index 0 reverses that.
					  // Example: log order C3, C2, C1 ends as [C1, C2, C3], oldest first.
					  result.add(0, point);
				  }
				  point = null;
			  }finally {
					treeWalk.close();
				}
		  }
		  
		  monitor.worked(1);
		  monitor.done();
		  return result;
	}
	
	@Override
	public void init(IProject proj) throws Exception {
		if(proj == null){
			throw new Exception("NULL project");
		}
		
		project = proj;
		// getProvider returns null for a project that is not shared, which also fails the
		// instanceof check below.
		RepositoryProvider provider = RepositoryProvider.getProvider(project);
		
		if(!(provider instanceof GitProvider)){
			throw new Exception("Team provider seems to be NOT EGit, but should BE EGit");
		}
		
		teamProvider = (GitProvider) provider;
		
		String projectAbsolutePath = project.getLocationURI().getPath() + File.separator;
		// The folder is created once per project and reused by getRevisionDirectory as the base
		// for revision clones.
		workingPlace = new File(projectAbsolutePath + "/.reqcvs/");
		if (!workingPlace.exists()) {
			if (!workingPlace.mkdir()) {
				throw new CVSException(
						"Cannot create folder " + workingPlace.getAbsolutePath());
			}
		}

		repo = teamProvider.getData().getRepositoryMapping(project).getRepository();
		// getGitDirAbsolutePath points at the .git directory, and its parent is the working tree
		// root used as the clone source in getContainerFromRepoS.
		repoURL  = teamProvider.getData().getRepositoryMapping(project).getGitDirAbsolutePath().toFile().getParent();
		
		jGit = new Git(repo);
		// repo and jGit are already assigned if this check throws.
		if(repoURL == null || repoURL.length() == 0){
			throw new Exception("Empty repository URL string");
		}
		// Example: /home/u/repo/ becomes /home/u/repo; only one trailing slash is removed.
		if(repoURL.charAt(repoURL.length()-1) == '/'){
			repoURL = repoURL.substring(0, repoURL.length()-1);
		}
	}

	@Override
	public void setCurrentRevision(String rev) throws Exception {
		currRev = rev;
	}

	@Override
	public String getLocalCopyRevision(IResource componentFile) throws Exception {
		if (componentFile == null) {
			return null;
		}

		// Git's log takes the path relative to the repository root, as the mapping gives it.
		String path = teamProvider.getData().getRepositoryMapping(project).getRepoRelativePath(componentFile);

		// Without all() the log starts at HEAD and lists newest first, so the first commit is the
		// latest one on the current branch that touches the path. With no such commit the method
		// returns null.
		Iterable<RevCommit> commits = jGit.log().addPath(path).call();
		Iterator<RevCommit> iterator = commits.iterator();
		if (iterator.hasNext()) {
			return iterator.next().getName();
		}
		
		return null;
	}

	@Override
	public void commit(IFile file, String commitMessage, IProgressMonitor monitor)
			throws Exception {
		if(monitor == null){
			monitor = new NullProgressMonitor();
		}
		
		monitor.beginTask("Committing changes", 1);
		
		// Git takes the path relative to the repository root, which need not be the project.
		String path = teamProvider.getData().getRepositoryMapping(project).getRepoRelativePath(file);
		
		// Only this file is staged, but the commit records everything in the index, including
		// changes staged earlier.
		jGit.add().addFilepattern(path).call();
		
		// Cancelling at this point leaves the file staged but not committed.
		if(monitor.isCanceled()){
			monitor.done();
			throw new InterruptedException();
		}
		
		jGit.commit().setMessage(commitMessage).call();
		
		monitor.worked(1);
		monitor.done();
	}

	@Override
	public String getRepoURL() {
		return repoURL;
	}

	@Override
	public String[] getRelativePathAndLatestRevForAFile(IFile componentFile)
			throws Exception {
		if(componentFile == null){
			throw new Exception("Component file link is null");
		}
		
		String path = teamProvider.getData().getRepositoryMapping(project).getRepoRelativePath(componentFile);				  				
		
		if(path==null){
			throw new Exception("Could not find relative path of the file");
		}

		  // The log starts from HEAD. The loop below still picks the commit with the greatest
		  // commit time, because commit times need not follow history order.
		  Iterable<RevCommit> commits =  jGit.log().addPath(path).call();
		  Iterator<RevCommit> iterator = commits.iterator();
		  
		  int epochTime = 0;
		  String revName = null;
		  RevCommit rcommit = null;
		  
		  if(iterator.hasNext()){
			  rcommit = iterator.next();   
			  revName = rcommit.getName();
			  epochTime = rcommit.getCommitTime();
		  }
		  else{
			  return null;
		  }
		  
		  while(iterator.hasNext()){
			  rcommit = iterator.next();
			  if(rcommit.getCommitTime() > epochTime){
				  revName = rcommit.getName();
				  epochTime = rcommit.getCommitTime();
			  }
		  }
		  
		  // The result holds the repository-relative path, the commit hash and the commit time in
		  // epoch seconds as a decimal string.
		  String[] res = new String[3];
		  res[0] = path;
		  res[1] = revName;
		  res[2] = String.valueOf(epochTime);
		  
		  return res;
	}

	@Override
	public void excludeDotReqCSVDir() throws Exception {
		// Both fields are set by init, so this rejects an uninitialised client.
		if(jGit == null || project == null){
			throw new Exception("The CVCL SVC client has not been properly / seccessfully initialized");
		}
		
		// .gitignore is placed in the project folder, which may lie below the repository root.
		File gitIgnoreFile = new File(project.getLocationURI().getPath() + File.separator + ".gitignore");
		if(!gitIgnoreFile.exists()){
			gitIgnoreFile.createNewFile();
		}
		
		BufferedReader reader = new BufferedReader(new FileReader(gitIgnoreFile));
		
		String line = reader.readLine();
		
		while(line != null){
			// Matching trims the line and ignores case, so a line such as " .CVCL/ " counts as
			// present and nothing is written.
			if(line.trim().equalsIgnoreCase(".cvcl/")){
				reader.close();
				return;
			}
			line = reader.readLine();
		}
		
		reader.close();
		
		// The newline default means an empty or newly created file gets no leading blank line.
		int lastChar = '\n';
		if(gitIgnoreFile.length() > 0){
			reader = new BufferedReader(new FileReader(gitIgnoreFile));
			// Skips to the final character to learn whether the existing text ends with a line
			// break.
			reader.skip(gitIgnoreFile.length()-1);
			lastChar = reader.read();
			reader.close();
		}
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(gitIgnoreFile, true));
		
		// A line break is written only when the file does not already end with one, so the entry
		// always starts on its own line.
		if(lastChar != '\n' && lastChar != '\r'){
			writer.newLine();
		}
		
		writer.write(".cvcl/");
		writer.newLine();
		writer.close();
	}
}
