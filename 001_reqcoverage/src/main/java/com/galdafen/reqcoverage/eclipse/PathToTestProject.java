/*
 * Wizard page showing every workspace project in a checkbox tree so the user can pick the projects
 * holding tests. The tree is flat: the workspace root is the input and each project is a leaf.
 * Previously chosen directories, given as File objects, are matched to projects by canonical path
 * and checked, either when the control is built or at once if it already exists; the checked
 * projects are read back as IProject handles or as their file-system locations.
 */
package com.galdafen.reqcoverage.eclipse;

import com.galdafen.reqcoverage.reqstracer.Collector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class PathToTestProject extends WizardPage
{
    private CheckboxTreeViewer projectList;
    private Composite container;
    /**
     * Directories to pre-check; kept so createControl can apply a selection made before the tree
     * existed.
     */
    private List<File> storedProjects;

    private final class ProjectListTreeProvider implements
        ITreeContentProvider
    {
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public boolean hasChildren(Object element)
        {
            // Only the root has children, so projects appear as leaves with nothing to expand.
            if (element == ResourcesPlugin.getWorkspace().getRoot())
                return true;
            else
                return false;
        }

        @Override
        public Object getParent(Object element)
        {
            if (element == ResourcesPlugin.getWorkspace().getRoot())
                return null;
            else
                return ResourcesPlugin.getWorkspace().getRoot();
        }

        @Override
        public Object[] getElements(Object inputElement)
        {
            // The input element is ignored: the top-level elements are the projects of the
            // workspace root.
            IProject[] plist = ResourcesPlugin.getWorkspace().getRoot()
                    .getProjects();
            IContainer[] clist = new IContainer[plist.length];
            int i = 0;
            for (IProject p : plist)
                clist[i++] = p;

            return clist;
        }

        @Override
        public Object[] getChildren(Object parentElement)
        {
            if (parentElement == ResourcesPlugin.getWorkspace().getRoot())
                return getElements(parentElement);
            else
                return new Object[] {};
        }
    }

    public PathToTestProject()
    {
        super("Test projects");
        setTitle("Test projects");
        setDescription("Please select projects with tests");
    }

    @Override
    public void createControl(Composite parent)
    {
        container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout(1, false));

        projectList = new CheckboxTreeViewer(container);
        projectList.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        projectList.setContentProvider(new ProjectListTreeProvider());
        projectList.setLabelProvider(new WorkbenchLabelProvider());
        projectList.setInput(ResourcesPlugin.getWorkspace().getRoot());

        // Only top-level items, the projects, are compared; any exception while resolving or
        // comparing paths is swallowed and leaves that item unchecked.
        if (storedProjects != null)
        {
            for (TreeItem o : projectList.getTree().getItems())
            {
                IContainer cn = (IContainer) o.getData();
                for (File f : storedProjects)
                {
                    try
                    {
                        if (new File(cn.getLocation().toOSString())
                                .getCanonicalPath().equals(f.getCanonicalPath()))
                            projectList.setChecked(cn, true);
                    } catch (Exception e)
                    {
                    }
                }
            }
        }

        setControl(container);
        // Report processing is switched off while the wizard runs; finishing the wizard is what
        // turns it back on.
        Collector.instance().setProcessReport(false);
    }

    public ArrayList<IProject> getSelectedProjects()
    {
        ArrayList<IProject> result = new ArrayList<IProject>();
        // Checked elements come from getElements, which supplies only projects, hence the casts
        // here.
        for (Object p : projectList.getCheckedElements())
            result.add((IProject) p);

        return result;
    }

    public List<File> getSelectedContainers()
    {
        ArrayList<File> result = new ArrayList<File>();
        // The local location, not the workspace path, is used so the result can be compared with
        // canonical file paths by setSelectedContainers.
        for (Object p : projectList.getCheckedElements())
            result.add(new File(((IContainer) p).getLocation().toOSString()));

        return result;
    }

    public void setSelectedContainers(List<File> list)
    {
        storedProjects = list;
        // Items are only ever checked here, never unchecked, so a new list adds to the existing
        // selection.
        if (projectList != null)
        {
            for (TreeItem o : projectList.getTree().getItems())
            {
                IContainer cn = (IContainer) o.getData();
                for (File f : list)
                {
                    try
                    {
                        if (new File(cn.getLocation().toOSString())
                                .getCanonicalPath().equals(f.getCanonicalPath()))
                            projectList.setChecked(cn, true);
                    } catch (Exception e)
                    {
                    }
                }
            }
        }
    }

}
