/*
 * Presents a wizard page where the user picks one workspace file, either by typing its path or by
 * choosing it in a tree of projects, folders and files whose extension is in the given set. The
 * text field, the tree selection and the stored "filePath" setting are kept in step by
 * setTargetPath, which each route ends in: tree selection through select, leaving the text field,
 * and the saved path in the constructor and again in createControl. updateStatus always sets the
 * error message and page completion together. The constructor runs before any widget exists, so
 * setTargetPath has to cope with a null text field and tree.
 */
package com.galdafen.reqcoverage.eclipse.wizards;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class FileSelectionPage extends WizardPage {
	private ISelectionChangedListener listener;
	private Text filePath;
	private TreeViewer nodeTree = null;
	private Set<String> extensions;
	/**
	 * Last accepted path in OS string form; createControl uses it to restore the text field and
	 * tree selection.
	 */
	private String targetPath;
	private DialogSettings settings;

	/**
	 * Supplies the tree: workspace projects at the root, then the filtered members of each
	 * container.
	 */
	public class FileTreeContentProvider implements ITreeContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			// The viewer input is ignored; the roots are always all projects in the workspace.
			return ResourcesPlugin.getWorkspace().getRoot().getProjects();
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof IContainer) {
				IContainer container = (IContainer) parentElement;
				return getShownChildren(container);
			} else
				return null;
		}

		// Check, is file shown or not
		private Object[] getShownChildren(IContainer parentElement) {
			// Hidden and inaccessible members are dropped, containers are always kept, and files
			// only when their extension is listed; with {"req","txt"}, "a.req" is shown, while
			// "b.java" and "Makefile" (null extension) are not.
			List<IResource> rl = new LinkedList<IResource>();
			try {
				if (parentElement.isAccessible()) {
					for (IResource r : parentElement.members()) {
						if (r != null && !r.isHidden() && r.isAccessible())
							if (((r instanceof IFile) &&
									extensions.contains(((IFile) r).getFileExtension())) ||
									(!(r instanceof IFile))) rl.add(r);
					}
				}
			} catch (CoreException e) {
				// On failure the members gathered so far are still returned, possibly none.
				e.printStackTrace();
			}
			return rl.toArray();
		}

		public Object getParent(Object element) {
			if (element instanceof IResource)
				return ((IResource) element).getParent();
			else
				return null;
		}

		public boolean hasChildren(Object element) {
			// Uses the same filter, so a folder holding only unlisted files shows no expand arrow,
			// while one holding only empty subfolders does.
			if (element instanceof IContainer)
				return getShownChildren((IContainer) element).length > 0;
			else
				return false;
		}
	}

	public FileSelectionPage(DialogSettings settings, String extensions[]) {
		super("fileSelection");
		setTitle("Select Element");
		setDescription("Please select element from listed tree.");
		this.settings = settings;

		// With no extensions, no file matches, so the tree shows projects and folders only.
		if (extensions == null)
			this.extensions = Collections.EMPTY_SET;
		else
			this.extensions = new HashSet<String>(Arrays.asList(extensions));

		// Restores the saved path; the page starts complete only if it names an existing file.
		String p = settings.get("filePath");
		if (p != null && !p.equals("")) {
			if (ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromOSString(p)).exists()) {
				setTargetPath(Path.fromOSString(p));
				// Needed after setTargetPath: with no tree yet, that call ends with "node tree is
				// not initiated", which this clears.
				updateStatus(null);
			} else {
				// With no text field yet, the null input reaches toOSString inside the try and
				// ends in its catch with WRONG_PATH.
				setTargetPath(null);
				updateStatus(WRONG_PATH);
			}
		} else {
			setTargetPath(null);
			updateStatus(WRONG_PATH);
		}
	}

	protected ILabelProvider getLabelProvider() {
		return WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
	}

	public void createControl(Composite parent) {
		// Carries the status set in the constructor over to the page.
		setPageComplete(getErrorMessage() == null);
		Composite container = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Two columns: the label and text field share the first row, and the tree spans both
		// below.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;

		Label label = new Label(container, SWT.NULL);
		label.setText("&Element id:");

		filePath = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		filePath.setLayoutData(gd);
		filePath.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// Clears the error first, so any error that remains comes only from validating the
				// typed path.
				dialogChanged();
				setTargetPath(Path.fromOSString(filePath.getText()));
			}

			public void focusGained(FocusEvent e) {
			}
		});

		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;    // The Tree will stretch over both cells
		nodeTree = new TreeViewer(container, SWT.NONE);
		nodeTree.getControl().setLayoutData(gd);
		nodeTree.setContentProvider(new FileTreeContentProvider());
		nodeTree.setLabelProvider(getLabelProvider());
		nodeTree.setInput(ResourcesPlugin.getWorkspace());
		// Level 2 shows the projects already opened one level.
		nodeTree.setAutoExpandLevel(2);
		nodeTree.addSelectionChangedListener(new NodeSelectionListener());
		nodeTree.getTree().addMouseListener(mouseListener);
		nodeTree.getTree().addKeyListener(keyListener);

		// Restores the text and tree selection now that the widgets exist.
		if (targetPath != null) setTargetPath(Path.fromOSString(targetPath));
		filePath.setFocus();
		setControl(container);
	}

	/**
	 * True only once the text field exists and its text names an existing workspace file.
	 */
	public boolean canSelectNode() {
		if (filePath != null) {
			if (ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromOSString(filePath.getText())).exists()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private MouseListener mouseListener = new MouseListener() {
		public void mouseDoubleClick(MouseEvent e) {
			nodeTree.getTree().getItem(new Point(e.x, e.y));
		}

		public void mouseDown(MouseEvent e) {
		}

		public void mouseUp(MouseEvent e) {
		}
	};

	private KeyListener keyListener = new KeyListener() {

		public void keyPressed(KeyEvent e) {
			// Space toggles expansion of the selected item
			if (e.keyCode == SWT.SPACE) {
				TreeItem[] items = nodeTree.getTree().getSelection();
				if (items.length > 0) {
					TreeItem item = items[0];
					if (!item.getExpanded()) {
						item.setExpanded(true);
						Event itemEvent = new Event();
						itemEvent.item = item;
						// setExpanded sends no Expand event, so one is sent here to let the viewer
						// create the child items of a node not yet filled.
						nodeTree.getTree().notifyListeners(SWT.Expand, itemEvent);
					} else item.setExpanded(false);
				}
			}
		}

		public void keyReleased(KeyEvent e) {
		}
	};

	private static String WRONG_PATH = "Path is not exists or target to non-File resource";

	private final class NodeSelectionListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			TreeSelection ts = (TreeSelection) event.getSelection();
			Object[] sel = ts.toArray();
			select(sel);
		}
	}

	public void select(Object[] obj) {
		// Only a single file is accepted; a project, a folder or a multiple selection clears the
		// path and shows WRONG_PATH.
		if (obj != null && obj.length == 1 && obj[0] instanceof IFile) {
			setTargetPath(((IFile) obj[0]).getFullPath());
			updateStatus(null);
		} else {
			setTargetPath(null);
			updateStatus(WRONG_PATH);
		}
	}

	/**
	 * Clears the error status.
	 */
	private void dialogChanged() {
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getContainerName() {
		return filePath.getText();
	}

	/**
	 * Reads the text as a portable path, unlike the OS-string parsing elsewhere; findMember gives
	 * null when nothing exists there.
	 */
	public IResource getModifiedResource() {
		return ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(getContainerName()));
	}

	public void setTargetPath(IPath input) {
		// Clears the text and the saved path but leaves targetPath and the status unchanged.
		if (input == null && filePath != null) {
			filePath.setText("");
			settings.put("filePath", "");
			return;
		}

		// The text is rewritten only when it differs from the new path.
		if (filePath != null && !filePath.getText().equals(input.toOSString())) {
			filePath.setText(input.toOSString());
		}

		IPath p = null;
		try {
			p = Path.fromOSString(input.toOSString());
			// A missing file is not saved, and the saved path is cleared so that no earlier file
			// stays chosen.
			if (p == null || !ResourcesPlugin.getWorkspace().getRoot().getFile(p).exists()) {
				settings.put("filePath", "");
				updateStatus(WRONG_PATH);
				return;
			}
		} catch (Exception e) {
			updateStatus(WRONG_PATH);
			return;
		}

		// Save path, also for createControl
		settings.put("filePath", input.toOSString());
		targetPath = input.toOSString();

		// The outside listener hears of the file before the tree selection is updated.
		if (nodeTree != null && listener != null) {
			listener.selectionChanged(new SelectionChangedEvent(nodeTree,
					new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getFile(input))));
		}

		if (nodeTree != null) {
			TreeSelection ts = (TreeSelection) nodeTree.getSelection();
			// Selecting in the tree calls back through select into this method, so the selection
			// is set only when it differs; this stops the recursion.
			if (ts == null || ts.isEmpty() || !((IResource) ts.getFirstElement()).getFullPath().equals(input)) {
				nodeTree.setSelection(new StructuredSelection(ResourcesPlugin.getWorkspace()
						.getRoot().getFile(input)), true);
			}
			updateStatus(null);
		} else {
			updateStatus("node tree is not initiated");
		}
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setChangeListener(ISelectionChangedListener ncl) {
		listener = ncl;
	}
}
