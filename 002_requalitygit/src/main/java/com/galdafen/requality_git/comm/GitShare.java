/*
 * Command handler that takes the first selected object as a project and calls
 * GitManipulator.create on it. It then runs GitPush.initVersions over the tracker's tree for that
 * project and opens a new manipulator to set the current revision to HEAD. Exceptions are only
 * printed.
 */
package com.galdafen.requality_git.comm;

import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;

public class GitShare extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		List<Object> sel = RequalityCNF.getSelectedObj();
		if(sel == null)
			return null;
		if(sel.size() > 0) {
			Object o = sel.iterator().next();
			try {
				GitManipulator gm = GitManipulator.create((IProject) o);
				// The manipulator from create is closed before initVersions runs, and a separate
				// one is built afterwards to set HEAD.
				gm.close();
				GitPush.initVersions(EclipseTracker.getTracker().getTree((IProject) o));
				gm = new GitManipulator((IProject) o);
				gm.setCurrentRevision("HEAD");
				gm.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return null;
	}
	
	public boolean isEnabled() {
		List<Object> sel = RequalityCNF.getSelectedObj();
		IProject proj;
		if(sel != null)
			if(sel.size() > 0) {
				Object o = sel.iterator().next();
				proj = (IProject)o;
			} else
				return true;
		
		else
			return true;
		// If the constructor succeeds, the command is disabled; any exception enables it. A null
		// or empty selection also leaves the command enabled.
		try {
			GitManipulator gm = new GitManipulator(proj);
			gm.close();
			return false;
		} catch (Exception e) {
			return true;
		}
	}
	
}
