package com.galdafen.reqcoverage.eclipse.wizards;

import com.galdafen.requality.core.TreeDB;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.eclipse.core.EclipseTracker;
import com.galdafen.requality.eclipse.wizards.ITestGenWizard;
import com.galdafen.requality.eclipse.wizards.TreeNodeSelectionPage;
import com.galdafen.requality.tests.ProjectDialogSettingsHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that prepends a requirement comment to an existing workspace file. All pages share one
 * settings object, and the content page and Finish both read "filePath" from it.
 */
public class ExistingTestWizard extends Wizard implements ITestGenWizard {

	private DialogSettings settings = new DialogSettings("newtswizard"); //$NON-NLS-1$

	public IDialogSettings getDialogSettings() {
		return settings;
	}

	private FileContentPage page;

	private FileSelectionPage fpage;

	private TreeNodeSelectionPage selnodepage;

	private ProjectDialogSettingsHandler settingsLoader = new ProjectDialogSettingsHandler("existtestwizard"); //$NON-NLS-1$

	private ISelection selection;

	protected String targetqid;

	private TreeDB db;

   /**
    * Always null here, because this wizard has no test descriptions.
    */
   @Override
    public Map<String,String> getSettings() {
        return null;
    }


	/**
	 * Constructor for ExistingTestWizard.
	 */
	public ExistingTestWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	/**
	 * Adding the page to the wizard.
	 */

	@Override
	public void addPages() {
		// Uses the tree from the workbench selection given to init, or else the one set by
		// setTreeDB. With no tree, the node page starts with an empty selection.
		TreeDB db = this.getSelectedTreeDB();
		StructuredSelection sel;

		if ( db != null ) {
			sel = new StructuredSelection(db);
		} else {
			sel = new StructuredSelection();
		}

		selnodepage = new TreeNodeSelectionPage(sel);
		selnodepage.setNodeTypesFilters(new String[] {"TestPurpose", "Requirement"}); //$NON-NLS-1$ //$NON-NLS-2$
		// Passing true does not push the id back into the node page that raised the event.
		selnodepage.setChangeListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				if ( event != null && !event.getSelection().isEmpty() ) {
					final TreeNode node = (TreeNode) ((StructuredSelection) event
							.getSelection()).getFirstElement();
					ExistingTestWizard.this.setTargetQID(node.getQualifiedId(), true);
				} else {
					ExistingTestWizard.this.setTargetQID(null, true);
				}
			}
		});
		addPage(selnodepage);
				// Seeds the node page with any id set before the pages were built.
				selnodepage.setTargetQIDs(this.targetqid);

		fpage = new FileSelectionPage(settings, new String[] { "ttcn" }); //$NON-NLS-1$
		addPage(fpage);

		page = new FileContentPage(settings); 
		addPage(page);
				// A new file choice changes the text being previewed, so the content page is
				// rebuilt.
				fpage.setChangeListener(new ISelectionChangedListener() {

			public void selectionChanged(final SelectionChangedEvent event) {
				page.updateState();
			}

		});

	}

	/**
	 * Replaces the whole content of an existing workspace-relative file and never creates one.
	 * Returns false for null arguments, a missing file or a failed write.
	 */
	private boolean writeFileContent(String file, String contents) {
		if ( file == null || contents == null ) {
			return false;
		}
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getFile(
				Path.fromOSString(file));
		if ( f == null || !f.exists() ) {
			return false;
		}
		InputStream stream = new ByteArrayInputStream(contents.getBytes());
		// set the file contents
		try {
			f.setContents(stream, IResource.NONE, null);
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * For an object of several matching types, the last check wins. The result is stored in db so
	 * that later calls without a structured selection reuse it.
	 */
	private TreeDB getSelectedTreeDB() {
		if ( !(this.selection instanceof StructuredSelection) ) {
			return this.db;
		}

		TreeDB db = this.db;
		final Object o = ((StructuredSelection) this.selection)
				.getFirstElement();
		if ( o instanceof IProject ) {
			db = EclipseTracker.getTracker().getTree((IProject) o);
		}
		if ( o instanceof TreeNode ) {
			db = ((TreeNode) o).getTreeDB();
		}

		if ( o instanceof TreeDB ) {
			db = (TreeDB) o;
		}
		this.db = db;
		return db;
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. It
	 * saves the settings and writes the new contents into the selected file.
	 */
	@Override
	public boolean performFinish() {
		try {
			// If this lookup or the save throws, nothing is written and the tree is rolled back.
			// The wizard closes either way.
			this.db.getNode(this.targetqid);

			 settingsLoader.saveSettings(settings);
			 // A file that cannot be read or written keeps the wizard open.
			 if (!writeFileContent(settings.get("filePath"), page.getNewFileContents()))  //$NON-NLS-1$
				 return false;
		} catch (Exception e) {
			this.db.rollback();
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 */
	public void init(final IWorkbench workbench,
			final IStructuredSelection selection) {
		this.selection = selection;
	}

	public String getTargetQID() {
		return this.targetqid;
	}

	/**
	 * The content page always follows the id. When the second argument is true, the id came from
	 * the node page, so that page is not updated again.
	 */
	public void setTargetQID(final String targetqid, final boolean local) {
		if ( this.page != null ) {
			this.page.setTargetQID(targetqid, local);
		}
		if ( this.selnodepage != null && !local ) {
			this.selnodepage.setTargetQIDs(targetqid);
		}
		this.targetqid = targetqid;
	}

	@Override
	public boolean canFinish() {

		// Finish needs a non-empty file path and an id that resolves to a node in the current
		// tree.
		String path = settings.get("filePath");  //$NON-NLS-1$
		if ( path == null || path.equals("") || !ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromOSString(path)).exists() ) { //$NON-NLS-1$
			return false;
		}
		try {
			TreeNode node = this.db.getNode(this.targetqid);
			if ( node == null ) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}


	/**
	 * Binds the settings to the tree's project and loads the stored values into the settings
	 * shared with the pages.
	 */
	public void setTreeDB(TreeDB treeDB) {
		db = treeDB;
		settingsLoader.initOverProject(EclipseTracker.getTracker().getProject(treeDB));
		settingsLoader.loadSettings(settings);

	}



}
