/*
 * Command handler that lets the user pick where coverage information for a selected ReportSettings
 * node comes from: a file, or one of the coverage sources registered with the Activator. The
 * choice is written onto the node as attributes inside a TreeDB transaction. "coverageFilePath"
 * and the pair "coverageStorageType"/"coverageStorageSettings" exclude each other, so writing one
 * side removes the other. A source that supplies a wizard is configured through it before anything
 * is stored. A failed write is rolled back and reported in an error dialog.
 */
package com.galdafen.reqcoverage.handlers;

import com.galdafen.reqcoverage.eclipse.wizards.reports.CoverageSourcePage;
import com.galdafen.requality.core.attribute.Attribute;
import com.galdafen.requality.core.attribute.AttributeType;
import com.galdafen.requality.core.CoreUtils;
import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.core.transaction.TransactionStorage;
import com.galdafen.requality.eclipse.Activator;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.ui.cnf.RequalityCNF;
import com.galdafen.requality.nodetypes.ReportSettings;
import com.galdafen.requality.tests.CoverageStorage;
import com.galdafen.requality.tests.ICoverageSourceWizard;
import com.galdafen.requality.tests.ICoverageStorageSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class SetCoverageSource extends AbstractHandler implements IHandler
{

	@Override
	public boolean isEnabled ()
	{

		// The handler is enabled only for exactly one selected node of type "ReportSettings" whose
		// template id is set.
		List<TreeNode> nodes = RequalityCNF.getSelectedNodes ();
		if (nodes == null)
			return false;
		if (nodes.size () != 1)
			return false;
		if (!nodes.get (0).getType ().equals ("ReportSettings"))
			return false;
		String s = ((ReportSettings) nodes.get (0)).getTemplateId ();
		if (s == null)
			return false;
		return true;
	}

	/**
	 * Dialog element pairing a source id with its label. LabelProvider displays toString, which is
	 * the name, and equality by id lets the selected result be matched against the "From File"
	 * entry.
	 */
	private class IdToName
	{
		private String id;
		private String name;

		public IdToName (String id, String name)
		{
			this.id = id;
			this.name = name;
		}
		
		public String getName()
		{
			return this.name;
		}
		public String getId()
		{
			return this.id;
		}
		@Override
		public String toString()
		{
			return this.name;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj instanceof IdToName)
			return ((IdToName)obj).getId().equals(id);
			return super.equals(obj);
		}
		
	}
	
	@Override
	public Object execute (ExecutionEvent event) throws ExecutionException
	{
		List<TreeNode> nodes = RequalityCNF.getSelectedNodes ();
		TreeNode node;
		// With no navigator selection, the node comes from the command's "target" parameter.
		if (nodes != null)
			node = nodes.get (0);
		else
			node = (TreeNode)event.getParameters().get ("target");
		
		try
		{
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new LabelProvider());
			dialog.setTitle("Coverage Source Selection");
			dialog.setMessage("Select a Source of Coverage Information");
			List<Object> elems = new ArrayList<>();
			// The file option is always first in the list, ahead of the registered sources.
			IdToName idtm = new IdToName(CoverageSourcePage.COVERAGE_FILE_ID, "From File"); 
			elems.add(idtm);
			Map<String, String> map = Activator.getDefault().getCoverageSourceNames();
			String selnow =node.getStringAttributeValue("coverageStorageType");
			IdToName stored = null;
			for(String s : map.keySet())
			{
				IdToName o = new IdToName(s, map.get(s));
				elems.add(o);
				if ((selnow != null) && (s.equals(selnow)))
					stored = o;
			}
			
			dialog.setMultipleSelection(false);
			dialog.setElements(elems.toArray());
			List<Object> sel = new ArrayList<>();
			// Preselects the source currently stored on the node, or falls back to the file option
			// when none matches.
			if (stored != null)
				sel.add(stored);
			else
				sel.add(idtm);
			dialog.setInitialElementSelections(sel);
			int res = dialog.open();
			if (res == Window.OK)
			{
			    Object[] result = dialog.getResult ();
			    // Multiple selection is off, so the first result is the user's choice.
			    if (result[0].equals(idtm)) //From File
			    {
			    	FileDialog fd = new FileDialog(getShell());
			    	fd.setFilterExtensions(new String[]{"*.xml"});
			    	fd.setFilterNames(new String[]{"Coverage Information File"});
			    	String oldpath = node.getStringAttributeValue("coverageFilePath");
			    	// Reopening the dialog starts from the previously stored path.
			    	if (oldpath != null)
			    		fd.setFileName(oldpath);
			    	
			    	String fname = fd.open();
			    	if ((fname != null))
			    	{
			    		IProject proj = EclipseTracker.getTracker ().getProject (node.getTreeDB ());
			    		try
			    		{
			    			// The path is stored relative to the node's project, not as the
			    			// absolute path the dialog returned.
			    			fname = Activator.getDefault().getProjectRelatedPath(fname, proj);
			    			
			    			// If the transaction does not start, the node is left unchanged.
			    			if (node.getTreeDB().startTransaction ("Change coverage source", true))
			    			{
			    				Attribute a = node.getAttribute ("coverageStorageSettings");
			    				if (a!=null)
			    					node.removeAttribute(a.getKey ());
			    				a = node.getAttribute ("coverageStorageType");
			    				if (a!=null)
			    					node.removeAttribute(a.getKey ());
			    				node.putAttribute (new Attribute (node, AttributeType.STRING, "coverageFilePath", fname));
			    				node.saveAttributes ();
			    				node.getTreeDB ().commit ();
			    			}
			    		}
			    		catch (Exception e)
			    		{
			    			node.getTreeDB ().rollback ();
			    			MessageDialog.openError (getShell (), "Coverage Source Selection", e.getMessage ());
			    		}
			    	}
			    }
			    else
			    {
			    	Shell shell = getShell ();
				    String id = ((IdToName)result[0]).getId ();
				    // Looks up the registered source for the chosen id and asks it for a wizard
				    // bound to this node.
				    ICoverageStorageSource source = Activator.getCoverageSource (id);
				    ICoverageSourceWizard wiz = source.getWizard (node);
				    Attribute tp = node.getAttribute ("coverageStorageType");
				    Attribute set = null;
				    // Earlier settings are offered to the wizard only if the node already uses
				    // this same source. For example, stored "a,b" reaches the wizard as ["a","b"].
				    if ((tp!=null) && (tp.getValue().equals (id)))
				    	set = node.getAttribute ("coverageStorageSettings");
				    boolean isOk = false;
				    if (wiz != null) {
				    	if (set != null)
				    		wiz.setCoverageStorageSettings (node, ((String)set.getValue()).split (","));
				    	WizardDialog wd = new WizardDialog(shell,wiz);
				    	isOk = wd.open () == Window.OK; 
				    }
				    else
				    	isOk = true;
				    if (isOk)
				    {
					    try
					    {
					    	node.getTreeDB ().startTransaction ("Change coverage source");
					    	Attribute a = node.getAttribute ("coverageFilePath");
					    	if (a!=null)
					    		node.removeAttribute(a.getKey ());
					    	CoverageStorage cs = CoverageStorage.getStorage (node.getTreeDB (), source);
					    	node.putAttribute (new Attribute (node, AttributeType.STRING, "coverageStorageType", id));
					    	// The storage returns settings as a list, which is joined with commas
					    	// into the same form that is split above.
					    	if (cs.getSettings (node)!=null)
					    		node.putAttribute (new Attribute (node, AttributeType.STRING, "coverageStorageSettings", CoreUtils.listToString (cs.getSettings (node), ",")));
					    	node.saveAttributes ();
					    	node.getTreeDB ().commit ();
					    }
					    catch (Exception e)
					    {
					    	node.getTreeDB ().rollback ();
					    	MessageDialog.openError (shell, "Coverage Source Selection", e.getMessage ());
					    }
				    }
			    }
			}
	    }
		catch (Exception e)
	    {
	    	e.printStackTrace ();
	    	TreeDB db = node.getTreeDB ();
			// Rollback is attempted only when the database storage is transactional.
			if ((db!=null) && (db.getStorage () instanceof TransactionStorage))
				db.rollback ();
	    }
		 return null;
	}
	
	/**
	 * Returns null when the plugin, its workbench or the active window is not available.
	 */
	private static Shell getShell() {
		if (Activator.getDefault() == null) {
			return null;
		}
		IWorkbench w = Activator.getDefault().getWorkbench();
		if (w == null) {
			return null;
		}
		IWorkbenchWindow win = w.getActiveWorkbenchWindow();
		if (win == null) {
			return null;
		}
		return win.getShell();
	}
	

}
