/*
 * Wraps JGit and EGit operations for one Eclipse project. The constructor or init binds to a
 * project already shared with EGit, while create makes a new repository in the project folder,
 * commits its top-level content and connects EGit. Both paths create a .reqcvs folder in the
 * project and add it to the project's .gitignore. The Git handle in jGit then serves commits,
 * history queries, clean-and-reset, tagging, push and pull, and close releases it. listRevisions
 * parses each committed copy of a file through NodeMapper to report which node versions exist.
 */
package com.galdafen.requality_git.comm;

import com.galdafen.requality.core.AttributesVersioningRule;
import com.galdafen.requality.core.NodeMapper;
import com.galdafen.requality.core.attribute.AttributeDefinition;
import com.galdafen.requality.eclipse.cvs.CVSException;
import com.galdafen.requality.eclipse.storageformatversion.LegalicyNodeMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.egit.core.GitProvider;
import org.eclipse.egit.core.op.ConnectProviderOperation;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CleanCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.InitCommand;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.ConcurrentRefUpdateException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidTagNameException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.OrTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.team.core.RepositoryProvider;

public class GitManipulator {
    IProject project = null;
     Repository repo = null; 
     Git jGit = null;
     GitProvider teamProvider = null;
     Ref revHEAD = null;
     String currRev = null;
     /**
      * Folder that holds the .git directory; only init sets it, and it has no trailing slash.
      */
     String repoURL = null;
	/**
	 * The .reqcvs folder inside the project; its parent is the project root, where addIgnore edits
	 * .gitignore.
	 */
	private File workingPlace;

    /**
     * A null project leaves every field null, and create relies on this before filling the fields
     * itself. A non-null project goes through init, which throws if the project is not shared with
     * EGit.
     */
    public GitManipulator(IProject proj) throws Exception {
    	if(proj!=null)
    		init(proj);
    }
    
    public static GitManipulator create(IProject proj) throws Exception {
    	GitManipulator gm =new GitManipulator(null);
    	gm.project = proj;
    	// The new repository's working tree is the project folder itself.
    	gm.jGit = new InitCommand().setDirectory(  proj.getLocation().toFile() ).call();
    	String projectAbsolutePath = proj.getLocationURI().getPath() + File.separator;
        gm.workingPlace = new File(projectAbsolutePath+".reqcvs");
        if (!gm.workingPlace.exists())
           if (!gm.workingPlace.mkdir())
             throw new CVSException( "Cannot create folder "+gm.workingPlace.getAbsolutePath());
        gm.repo = gm.jGit.getRepository();
        gm.addIgnore(".reqcvs");
        proj.refreshLocal(IProject.DEPTH_ONE, null);
        AddCommand ac = gm.jGit.add();
        // Stages each top-level entry except folders whose names start with a dot, so .git and
        // .reqcvs stay out while dot files such as .gitignore are added. Folders get a trailing
        // slash, e.g. src/.
        for( File f : proj.getLocation().toFile().listFiles()) {
        	if( f.getName().startsWith(".") && f.isDirectory())
        		continue;
        	ac.addFilepattern( f.getName()+(f.isDirectory() ? "/" : "") );
        }
        ac.call();
        gm.jGit.commit().setMessage("initial commit").call();
        // If EGit has no provider for the project yet, the connect operation attaches one and the
        // lookup is repeated.
        gm.teamProvider = (GitProvider) RepositoryProvider.getProvider(proj);
        if (gm.teamProvider==null) {
        	new ConnectProviderOperation(proj).execute(null);
        	gm.teamProvider = (GitProvider) RepositoryProvider.getProvider(proj);
        }

    	return gm;
    }

    /**
     * Makes sure the .gitignore in the project root contains the given line. Lines are gathered
     * into a set, so the rewritten file drops duplicates and follows the set's iteration order. A
     * missing entry is appended without a trailing newline, and I/O failures are only printed.
     */
    private void addIgnore(String entry) {
		File f = workingPlace.getParentFile().toPath().resolve(".gitignore").toFile();
		if (!f.exists())
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		Stream<String> fc=null;
		FileWriter fw=null;
		BufferedWriter bsw=null;

		try {
			fc = Files.lines(f.toPath());
			// read the existing entries before the writer truncates the file
			Set<String> lines = fc.collect(Collectors.toSet());
			fc.close();
			fw = new FileWriter(f);
			bsw = new BufferedWriter(fw);
			boolean was = false;
			for(String s :lines)
			 {
				bsw.append(s);
				bsw.newLine();
				if(s.equals(entry))was=true;
			}
			if (!was) bsw.write(entry);
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(bsw!=null)
				try {
					bsw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(fw!=null)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}

	/**
	 * Fails unless the project's team provider is EGit, then takes the repository from EGit's
	 * mapping instead of opening one.
	 */
	public void init(IProject proj) throws Exception {
        if (proj==null) throw new Exception("NULL project");
        project = proj;
        RepositoryProvider tProv = RepositoryProvider.getProvider(project);
        if (!(tProv instanceof GitProvider)) { 
            throw new Exception( "Team provider seems to be NOT EGit, but should BE EGit");
        }
        teamProvider = (GitProvider) tProv;
        String projectAbsolutePath = project.getLocationURI().getPath() + File.separator;
        workingPlace = new File(projectAbsolutePath+".reqcvs");
        if (!workingPlace.exists())
           if (!workingPlace.mkdir())
             throw new CVSException( "Cannot create folder "+workingPlace.getAbsolutePath());
        repo = teamProvider.getData().getRepositoryMapping(proj).getRepository();
        // Example: for a git directory /work/repo/.git this gives /work/repo. It can differ from
        // the project folder when the project sits deeper in the repository.
        repoURL = teamProvider.getData().getRepositoryMapping(proj).getGitDirAbsolutePath().toFile().getParent();
        jGit = new Git (repo);
        
        if ((repoURL==null) || (repoURL.length()==0))
           throw new Exception("Empty repository URL string");
        if (repoURL.charAt(repoURL.length()-1)=='/') repoURL = repoURL.substring(0,repoURL.length()-1);
        addIgnore(".reqcvs");
        proj.refreshLocal(IProject.DEPTH_ONE, null);
    }
    
    
    /**
     * Turns a workspace path into a project-relative one. Leading separators are stripped, then
     * the first occurrence of the project name is removed, then the separators after it. Example:
     * /Proj/reqs/a.json becomes Proj/reqs/a.json, then /reqs/a.json, then reqs/a.json; the project
     * itself gives an empty string.
     */
    public String getPath(IResource r) {
    	String relPath = r.getFullPath().toString();
         int i=0;
         while ((relPath.charAt(i)=='/') || (relPath.charAt(i)=='\\')) i++;
         relPath = relPath.substring(i);
         relPath = relPath.replaceFirst(Pattern.quote(project.getName()), "");
         for (i=0; i<relPath.length(); i++) {
            if ((relPath.charAt(i)=='/') || (relPath.charAt(i)=='\\')) continue;
            break;
         }
         relPath = relPath.substring(i);
    	return relPath;
    }
    
 /**
  * Returns one VersionInfo per distinct node version of r found in history, or one per commit when
  * r is the project. Both the project-relative path and the path prefixed with the project name
  * are searched, so the file is found whether the repository root is the project folder or its
  * parent.
  */
 public List<VersionInfo> listRevisions(IResource r) throws Exception {
	final List<VersionInfo> commitsList = new ArrayList<VersionInfo>();
	final Set<String> seenVersions = new HashSet<>();
     String path = getPath( r );
     String path2 = r.getProject().getName()+"/"+path;
	 LogCommand logCommand = null;
	 // For the project, the log starts at HEAD and also walks every ref.
	 if (path.isEmpty())
			logCommand = jGit.log().add( jGit.getRepository().resolve("HEAD")).all();
	 else
		logCommand = jGit.log().add(jGit.getRepository().resolve("HEAD")).addPath(path).addPath(path2);

	for (RevCommit revCommit : logCommand.call()) {

		RevTree tree = revCommit.getTree();
		try (TreeWalk treeWalk = new TreeWalk( jGit.getRepository() )) {
		    treeWalk.addTree(tree);
		    treeWalk.setRecursive(true);
		    if (!path.isEmpty())
		    	treeWalk.setFilter( OrTreeFilter.create( PathFilter.create(path), PathFilter.create(path2) ) );
		    // For the project, any tree entry is enough to record the commit once, with a null
		    // version.
		    if(path.isEmpty()) {
		    	if (treeWalk.next())
		    		commitsList.add(new VersionInfo(r,null, revCommit.getId().getName(), revCommit.getShortMessage()));
	    	} else
			  while (treeWalk.next()) {
				  ObjectId objectId = treeWalk.getObjectId(0);
				  ObjectLoader loader = jGit.getRepository().open(objectId);
				  ByteArrayOutputStream baos = new ByteArrayOutputStream();
				  loader.copyTo(baos);
				  baos.close();
				  // The blob is decoded as UTF-8 and parsed by NodeMapper. If that fails,
				  // LegalicyNodeMapper is tried, and if both fail map stays null.
				  String file = baos.toString("UTF-8");
				  UUID uid;
				// Any exception while parsing, including from getUUId, drops this blob silently.
				try {
					uid = NodeMapper.getUUId(file);
					  Map<String, AttributeDefinition> map=null;
					  try {
						  map = NodeMapper.getAttributes(uid, file);
					  } catch (Exception e) {
						  try {
							map = LegalicyNodeMapper.getAttributes(uid, file);
						} catch (Exception e1) {
							e.printStackTrace();
						}
				      } 
				  // Used when the attributes lack a version or a type: version 0* and an empty
				  // type.
				  String vers ="0*";
				  String type = "";
				  if(map!=null && map.containsKey(AttributesVersioningRule.ATTR_NODE_VERSION)) 
					  vers = map.get(AttributesVersioningRule.ATTR_NODE_VERSION).getRawValue()
					    	  			  .getValue().toString();
				  if(map!=null && map.containsKey("_type")) 
					  type = map.get("_type").getRawValue()
		    	  			  .getValue().toString();
				  boolean illegalType = !AttributesVersioningRule.isLegal(type);
			      // A legal version is reported only for the first commit the log yields with it.
			      // Example: blobs with versions 3, 3, 2 in log order give entries for 3 and 2.
			      // Nodes whose type AttributesVersioningRule rejects are always added, with
			      // version NONE.
			      if (seenVersions.contains(vers) && !illegalType) continue;
			      if (illegalType) vers = "NONE";
				  commitsList.add(new VersionInfo(r,vers, revCommit.getId().getName(), revCommit.getShortMessage()));
				  seenVersions.add(vers);
				} catch (Exception e) {
				  }
			  }
		  }
	}
		 return commitsList;
}  
   
    /**
     * Only stores the value in currRev.
     */
    public void setCurrentRevision(String rev) throws Exception {
    	currRev = rev;
    }
    
    /**
     * Stages one file by its project-relative path and commits. The commit takes everything
     * already in the index, not only this file. Cancelling after staging throws
     * InterruptedException and leaves the file staged but uncommitted.
     */
    public void commit(IFile file, String commitMessage, IProgressMonitor monitor) throws Exception {
        if (monitor==null) monitor = new NullProgressMonitor();
        monitor.beginTask("Committing changes", 1);

        // Same trimming as getPath, e.g. /Proj/a.json gives a.json.
        String relPath = file.getFullPath().toString();
        int i=0;
        while ((relPath.charAt(i)=='/') || (relPath.charAt(i)=='\\')) i++;
        relPath = relPath.substring(i);
        relPath = relPath.replaceFirst(Pattern.quote(project.getName()), "");
        i=0;
        while ((relPath.charAt(i)=='/') || (relPath.charAt(i)=='\\')) i++;
        relPath = relPath.substring(i);
        
        //add a file
        jGit.add().addFilepattern(relPath).call();


        if (monitor.isCanceled()) {
            monitor.done();
            throw new InterruptedException();
        }
        jGit.commit().setMessage(commitMessage).call();
        
        monitor.worked(1);
        monitor.done();
    }
   
	/**
	 * Appends .cvcl/ to the .gitignore in the project folder and creates the file if needed.
	 * Nothing is written when a line already equals .cvcl/, ignoring case and surrounding spaces.
	 * It throws if the manipulator is not bound to a project.
	 */
	public void excludeDotReqCSVDir() throws Exception {
		if((jGit==null)||(project==null))
		   throw new Exception("The CVCL SVC client has not been properly / seccessfully initialized");
		
        File gitIgnoreFile = new File( project.getLocationURI().getPath()+File.separator+".gitignore");

        if(!gitIgnoreFile.exists())
			gitIgnoreFile.createNewFile();
        BufferedReader reader  = new BufferedReader(new FileReader(gitIgnoreFile));
        String line = reader.readLine();
        while(line!=null) {
        	if(line.trim().equalsIgnoreCase(".cvcl/")) {
        		reader.close();
        		return;
        	}
        	else 
        		line = reader.readLine();
        }
        reader.close();
        // c holds the file's last character so that the entry starts on its own line, and an empty
        // file keeps the default newline. Example: a file ending in bin/ gives c = '/', so a line
        // break is written before .cvcl/.
        int c = '\n';
        if(gitIgnoreFile.length()>0) {	        	        
            reader  = new BufferedReader(new FileReader(gitIgnoreFile));
            reader.skip(gitIgnoreFile.length()-1);
            c = reader.read();
            reader.close();
        }
        
        BufferedWriter writer = new BufferedWriter(new FileWriter(gitIgnoreFile, true));
          
        if (c!='\n')
        	if (c!='\r')
                writer.newLine();
        writer.write(".cvcl/");
        writer.newLine();
        writer.close();	
	}
	
	/**
	 * Clean removes untracked files and folders but keeps those matched by .gitignore, such as
	 * .reqcvs. The hard reset then restores the index and tracked files to HEAD, so together they
	 * return the working tree to the last commit.
	 */
	public void reset() throws CheckoutConflictException, GitAPIException, IOException {
		CleanCommand cc = jGit.clean();
		cc.setCleanDirectories(true);
		cc.setForce(true);
		cc.setIgnore(true);
		cc.call();
	    ResetCommand reset = jGit.reset();
	    reset.setMode(ResetCommand.ResetType.HARD);
	    reset.call();
	}
	
	/**
	 * Creates the tag on the commit HEAD points to; an invalid name raises
	 * InvalidTagNameException.
	 */
	public void tag(String tag) throws ConcurrentRefUpdateException, InvalidTagNameException, NoHeadException, GitAPIException {
	    jGit.tag().setName(tag).call();
	}
	
	/**
	 * The first add stages new and modified files. The second, with setUpdate, stages deletions of
	 * tracked files, which the first does not. Then it commits and pushes to the configured
	 * remote. JGit returns a rejected update instead of throwing, so it is thrown here.
	 */
	public void push(String message) throws CheckoutConflictException, GitAPIException {
        jGit.add().addFilepattern(".").call();
        jGit.add().setUpdate(true).addFilepattern(".").call();
        CommitCommand cc = jGit.commit();
        cc.setMessage(message);
        cc.call();
       
        // Example: a push refused as non-fast-forward comes back with status
        // REJECTED_NONFASTFORWARD and is thrown as a TransportException naming that remote ref.
        // UP_TO_DATE counts as success.
        for (PushResult result : jGit.push().call())
        	for (RemoteRefUpdate update : result.getRemoteUpdates())
        		if (update.getStatus() != RemoteRefUpdate.Status.OK && update.getStatus() != RemoteRefUpdate.Status.UP_TO_DATE)
        			throw new TransportException(update.getRemoteName() + ": " + update.getStatus());
	}
	
	/**
	 * The PullResult is not inspected. The hard reset that follows sets the index and working tree
	 * to HEAD as it stands after the pull and discards uncommitted local edits. If the pull
	 * throws, the reset is skipped.
	 */
	public void pull() throws CheckoutConflictException, GitAPIException {
		PullCommand pc = jGit.pull();
		pc.call();

	    ResetCommand reset = jGit.reset();
	    reset.setMode(ResetCommand.ResetType.HARD);
	    reset.call();
	}

	/**
	 * Releases the Git handle; the manipulator should not be used after this.
	 */
	public void close() {
		jGit.close();
	}

	/**
	 * After init this is the repository from EGit's mapping; after create it is the newly
	 * initialised one.
	 */
	public Repository getRepo() {
		return jGit.getRepository();
	}

}
