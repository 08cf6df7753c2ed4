/*
 * Three-page wizard collecting test projects, test file extensions and a regular expression, then
 * writing them into the shared Collector and handing that Collector to the CoverageByProjects for
 * the current tree node. Stored settings can arrive before or after addPages: before, they are
 * held with the node and replayed by addPages once the pages exist; after, they go straight to the
 * pages.
 */
package com.galdafen.reqcoverage.eclipse;

import com.galdafen.reqcoverage.Activator;
import com.galdafen.reqcoverage.reqstracer.Collector;
import com.galdafen.reqcoverage.tests.CoverageByProjects;
import com.galdafen.requality.core.CoreUtils;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.tests.ICoverageSourceWizard;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class GetPathToTestProjects extends Wizard implements
    ICoverageSourceWizard
{

    private PathToTestProject page;
    private ExtensionsPage extPage;
    private RegExpPage regExpPage;
    /**
     * Settings held until the pages exist: index 0 regular expressions, 1 container names, 2
     * extensions, each '|'-separated.
     */
    private String[] storedSettings;
    private CoverageByProjects cv;
    private TreeNode node;

    public GetPathToTestProjects(CoverageByProjects coverageByProjects)
    {
        setNeedsProgressMonitor(true);
        setHelpAvailable(false);
        cv = coverageByProjects;
    }

    @Override
    public void addPages()
    {
        page = new PathToTestProject();
        addPage(page);
        extPage = new ExtensionsPage();
        addPage(extPage);

        regExpPage = new RegExpPage();
        addPage(regExpPage);

        if (storedSettings != null)
            setCoverageStorageSettings(node, storedSettings);
    }

    /**
     * Collects every file under container depth first; any member that is not a container is cast
     * to IFile.
     */
    void listFiles(IContainer container, ArrayList<IFile> result)
            throws CoreException
    {
        for (IResource res : container.members())
        {
            if (res instanceof IContainer)
                listFiles((IContainer) res, result);
            else
                result.add((IFile) res);
        }
    }

    @Override
    public boolean performFinish()
    {
        Collector.instance().setProcessReport(true);
        Collector.instance().setContainersList(page.getSelectedContainers());
        ArrayList<String> extensions = new ArrayList<String>();
        // The extension text is split on commas and trimmed, so "ttcn, ttcn3" becomes [ttcn,
        // ttcn3]; the regular expression text goes in as a single entry.
        for (String ext : extPage.getText().split(","))
            extensions.add(ext.trim());
        Collector.instance().setExtensions(extensions);

        ArrayList<String> regExps = new ArrayList<String>();
        regExps.add(regExpPage.getText());
        Collector.instance().setRegExpressions(regExps);

        if (cv != null)
            cv.setCollector(Collector.instance(), node);
        return true;
    }

    @Override
    public boolean performCancel()
    {
        Collector.instance().setProcessReport(false);
        return true;
    }

    @Override
    public void setCoverageStorageSettings(TreeNode node, String[] settings)
    {
        if (page == null)
        {
            storedSettings = settings;

            // Short arrays are padded with empty strings to three entries so the later replay can
            // index 0 to 2.
            if (settings.length < 3)
            {
              storedSettings = Arrays.copyOf(settings, 3);
              Arrays.fill(storedSettings, settings.length, 3, "");
            }
              
            this.node = node;
        }
        else
        {
            // Container names are resolved under the node's current container, each losing its
            // first character in Activator.getContainersByNames.
            page.setSelectedContainers(Activator.getContainersByNames(
                    cv.getCurrentContainer(node), settings[1].split("\\|")));
            extPage.setExtensions(CoreUtils.listToString(
                    Arrays.asList(settings[2].split("\\|")), ","));
            regExpPage.setRegularExpressions(CoreUtils.listToString(
                    settings[0].split("\\|"), "|"));
        }
    }
}
