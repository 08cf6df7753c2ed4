package com.galdafen.reqcoverage.eclipse.wizards;

import com.galdafen.reqcoverage.Activator;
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
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

/**
 * This is the test automation wizard. The wizard allows users to create a new
 * test file based on the selected elements in a test tree.
 */
public class NewTestWizard extends Wizard implements ITestGenWizard {

	/**
	 * File creation page whose initial contents are the test page's preview text.
	 */
	public class TTCNNewFileCreationPage extends WizardNewFileCreationPage {
		public TTCNNewFileCreationPage(IStructuredSelection selection) {
			super("chooseTestFileName", selection); //$NON-NLS-1$
		}

		@Override
		protected InputStream getInitialContents() {
			// Returning null makes the base page create an empty file.
			if (page == null) {
				return null;
			}
			String text = page.getFileContents();
			return new ByteArrayInputStream(text.getBytes());
		}

		/**
		 * Title and extension follow the selected test description.
		 */
		public void updateSettings() {
			setTitle(getTestWizard().getSettings().get("title")); //$NON-NLS-1$
			setFileExtension(getTestWizard().getSettings().get(
					"extension")); //$NON-NLS-1$
			
		}

		private ITestGenWizard getTestWizard() {
			return (ITestGenWizard) getWizard();
		}

		private void setPath(String path) {
			setContainerFullPath(Path.fromOSString(path));
		}

		private String getPath() {
			return getContainerFullPath().toOSString();
		}

	}

	/**
	 * Keys are suffixed with the description name, so each description keeps its own saved path
	 * and text.
	 */
	private DialogSettings settings = new DialogSettings("NewTestStepWizard"); //$NON-NLS-1$
	private ProjectDialogSettingsHandler settingsLoader = new ProjectDialogSettingsHandler("NewTestStepWizard"); //$NON-NLS-1$
	private TTCNNewFileCreationPage createPage;
	private SelectTestTypePage selectpage;
	private NewTestPage page;
	private TreeNodeSelectionPage selnodepage;
	private ISelection selection;
	protected String targetqid;
	private TreeDB db;

	/**
	 * Available test descriptions by id, loaded on first use.
	 */
	private Map<String, Map<String, String>> map;
	/**
	 * Key into map for the chosen description. While it is null, Finish is refused.
	 */
	private String selectedId;

	/**
	 * Constructor for NewTestWizard.
	 */
	public NewTestWizard() {
		super();

		setNeedsProgressMonitor(true);
	}

	/**
	 * This method sets the test id for the current test description
	 */
	public void setSelectedId(String val) {
		// createPage stands in for all three pages, since addPages builds them before calling
		// this.
		selectedId = val;
		if (createPage != null && selectedId != null) {
			createPage.updateSettings();
			page.updateSettings();
			selnodepage.updateSettings();
		}

	}

	/**
	 * For example, a description named "Unit Test" gives "Unit_Test". With no description selected
	 * or no "name" key, the result is "default".
	 */
	private String getTestGenName() {
		Map<String, String> setts = getSettings();
		String ret = "default"; //$NON-NLS-1$
		if (setts != null && setts.containsKey("name")) { //$NON-NLS-1$
			ret = setts.get("name");  //$NON-NLS-1$
		}
		return ret.replace(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Add the test description pages if no test description is selected
	 */
	@Override
	public void addPages() {
		
		// The type selection page is added only when no description was chosen up front.
		if ( selectedId == null ) {
			selectpage = new SelectTestTypePage(new StructuredSelection(),
					getAvailableMap());
			addPage(selectpage);
		}
		
		createPage = new TTCNNewFileCreationPage(new StructuredSelection());
		addPage(createPage);

		TreeDB db = this.getSelectedTreeDB();
		StructuredSelection sel;

		if ( db != null ) {
			sel = new StructuredSelection(db);
		} else {
			sel = new StructuredSelection();
		}

		selnodepage = new TreeNodeSelectionPage(sel);
		selnodepage.setNodeTypesFilters(new String[] {
		"Requirement", "TestPurpose" }); //$NON-NLS-1$ //$NON-NLS-2$
		// Stores the node's user-friendly name as the id. An empty selection keeps the previous
		// id, and only a null event clears it.
		selnodepage.setChangeListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				if ( event == null ) {
					NewTestWizard.this.setTargetQID(null, true);
				} else if ( !((StructuredSelection) event.getSelection())
						.isEmpty() ) {
					final TreeNode node = (TreeNode) ((StructuredSelection) event
							.getSelection()).getFirstElement();
					NewTestWizard.this.setTargetQID(node.getUserFriendlyName(),
							true);
				}
			}
		});
		addPage(selnodepage);

		page = new NewTestPage(selection);
		addPage(page);
		
		selnodepage.setTargetQIDs(targetqid);

		// Applies a preset description, if any, to the pages just built.
		this.setSelectedId(selectedId);
		
			

		// With no description preset, the name is "default", so only values saved under that name
		// are loaded.
		String savedPath = settings.get("path" + getTestGenName()); //$NON-NLS-1$
		if ( savedPath != null ) {
			createPage.setPath(savedPath);
		}

		String savedText = settings.get("text" + getTestGenName()); //$NON-NLS-1$
		if ( savedText != null ) {
			// Replaces the template set by updateSettings above, and createControl then shows the
			// saved text.
			page.setTSDescription(savedText);
		}

	}

	public Map<String, Map<String, String>> getAvailableMap() {
		// Loaded on first use and then reused.
		if ( this.map == null ) {
			this.map = Activator.getDefault().getTestDescriptions();
		}
		return this.map;
	}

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
	 * saves the settings, creates the new test file and opens it in an editor.
	 */
	@Override
	public boolean performFinish() {

		// Without a chosen description, Finish is refused and nothing is saved.
		if ( selectedId == null ) {
			return false;
		}

		try {
			// Settings are saved before the file is created, so they persist even if creation
			// fails or the editor does not open.
			settings.put("path" + getTestGenName(), createPage.getPath()); //$NON-NLS-1$
			settings.put("text" + getTestGenName(), page.getRawContents()); //$NON-NLS-1$
			settingsLoader.saveSettings(settings);
			// On null the wizard stays open.
			IFile f = createPage.createNewFile();
			if ( f == null ) {
				return false;
			}
			IDE.openEditor(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(), f);
		} catch (WorkbenchException e) {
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

	public String getPath() {
		return this.createPage.getContainerFullPath().toString();
	}

	public String getTargetQID() {
		return this.targetqid;
	}

	/**
	 * The test page always follows the id. When the second argument is true, the id came from the
	 * node page, so that page is not updated again.
	 */
	public void setTargetQID(final String targetqid, final boolean local) {
		if ( this.page != null ) {
			this.page.setTargetQID(targetqid, true);
		}
		if ( this.selnodepage != null && !local ) {
			this.selnodepage.setTargetQIDs(targetqid);
		}
		this.targetqid = targetqid;
	}

	public void setTreeDB(TreeDB treeDB) {
		db = treeDB;
		settingsLoader.initOverProject(EclipseTracker.getTracker().getProject(treeDB));
		settingsLoader.loadSettings(settings);
	}

	@Override
	public Map<String, String> getSettings() {
		// Properties of the selected description, or null when none is selected.
		if ( selectedId != null ) {
			return getAvailableMap().get(selectedId);
		} else {
			return null;
		}
	}
}
