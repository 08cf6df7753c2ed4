/*
 * Eclipse command that discards all uncommitted changes in the first selected project. It closes
 * the project's editors without saving, clears the tree caches and runs GitManipulator.reset. It
 * then refreshes, closes and reopens the project so that the tree is loaded again. Failures are
 * only printed, with no dialog, and GitPull shares closeEditors.
 */
package com.galdafen.requality_git.comm;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.editors.browser.ReqMarker;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;
import com.galdafen.requality.eclipse.ui.editors.JSEditor;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

public class GitReset extends AbstractHandler implements IHandler {
 
 @Override
 public Object execute(ExecutionEvent event) throws ExecutionException {
  List<Object> sel = RequalityCNF.getSelectedObj();
  if ((sel!=null) && (sel.size()>0)) {
   Object o = sel.iterator().next();
   try {
	IProject proj = (IProject)o;
	proj.refreshLocal(IProject.DEPTH_INFINITE, null);
	TreeDB db = EclipseTracker.getTracker().getTree(proj);
	db.clearAllCaches(false);
	proj.refreshLocal(IProject.DEPTH_INFINITE, null);
	// Fails for projects not shared with EGit, before any editor is closed.
	GitManipulator gm = new GitManipulator( proj );
	closeEditors(proj);
	db.clearAllCaches(false);
	try {
		gm.setCurrentRevision("HEAD");
		gm.reset();
	} finally {
		gm.close();
	}
	// Unlike in GitPull, this reload runs only after a successful reset; an exception skips
	// straight to the catch.
	proj.refreshLocal(IProject.DEPTH_INFINITE, null);
	proj.close(null);
	proj.open(null);
	db = EclipseTracker.getTracker().getTree(proj);
    } catch (Exception e) {
     e.printStackTrace();
    }
   }   
  return null;
 }

 /**
  * Closes, without saving, every JSEditor and ReqMarker in the active page whose root node's tree
  * belongs to the given project. getEditor(false) does not restore editors, so editors that are
  * not yet restored return null and are skipped.
  */
 public static void closeEditors(IProject project) {
  IEditorReference[] eRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
  for (IEditorReference eRef : eRefs) {
   if (eRef.getEditor(false) instanceof JSEditor) {
    JSEditor j = (JSEditor)eRef.getEditor(false);
    TreeDB db = j.getRootNode().getTreeDB();
    IProject editorProject = EclipseTracker.getTracker().getProject(db);
    if (editorProject.equals(project)) {
     j.getSite().getPage().closeEditor(j, false);
    }
   }
   if (eRef.getEditor(false) instanceof ReqMarker) {
    ReqMarker m = (ReqMarker)eRef.getEditor(false);
    TreeDB db = m.getRootNode().getTreeDB();
    IProject editorProject = EclipseTracker.getTracker().getProject(db);
    if (editorProject.equals(project)) {
     m.getSite().getPage().closeEditor(m, false);
    }
   }
  }
 }

 /**
  * Same check as GitPull.isEnabled: a GitManipulator must be constructible for the first selected
  * project.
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
