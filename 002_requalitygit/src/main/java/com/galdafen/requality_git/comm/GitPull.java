/*
 * Eclipse command that pulls from the remote into the first selected project. It closes the
 * project's editors, clears the tree caches and closes the project, then runs GitManipulator.pull.
 * Whether or not the pull succeeds, it then reopens and refreshes the project so that the tree is
 * loaded again.
 */
package com.galdafen.requality_git.comm;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;

public class GitPull extends AbstractHandler implements IHandler {
 
 @Override
 public Object execute(ExecutionEvent event) throws ExecutionException {
  List<Object> sel = RequalityCNF.getSelectedObj();
  if ((sel!=null) && (sel.size()>0)) {
   Object o = sel.iterator().next();
   try {
	// A selection that is not a project fails this cast and, like any failure below, ends in an
	// error dialog.
	IProject proj = (IProject)o;
	GitManipulator gm = new GitManipulator(proj);
	TreeDB db = EclipseTracker.getTracker().getTree(proj);
	GitReset.closeEditors(proj);
	db.clearAllCaches(false);
	proj.close(null);
	try {
		gm.setCurrentRevision("HEAD");	    
		gm.pull();	 
	} finally {
		gm.close();
		// Reopening and a full refresh make the tracker build the tree again from the pulled
		// files, or from the files as they were when the pull failed.
		proj.close(null);
		proj.open(null);
		proj.refreshLocal(IProject.DEPTH_INFINITE, null);
		db = EclipseTracker.getTracker().getTree(proj);
	}
    } catch (Exception e) {
     e.printStackTrace();
     MessageDialog.openError(null, "Git: Pull", e.getMessage());
    }
   }   
  return null;
 }

 /**
  * Enabled when a GitManipulator can be built for the first selection, that is, when the project
  * is shared with EGit. Building it also creates .reqcvs and updates .gitignore.
  */
 @Override
 public boolean isEnabled() {
  List<Object> sel = RequalityCNF.getSelectedObj();
  if ((sel!=null) && (sel.size()>0)) {
   Object o = sel.iterator().next();
   IProject proj = (IProject)o;
   try {
	new GitManipulator(proj).close();
	return true;
   } catch(Exception e) {
    return false;
   }
  }
  return false;
 }

}
