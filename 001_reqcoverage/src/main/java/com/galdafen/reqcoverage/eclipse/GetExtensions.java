/*
 * Wizard showing a single ExtensionsPage; finishing turns the Collector's report processing on and
 * cancelling turns it off, each returning true so the dialog closes.
 */
package com.galdafen.reqcoverage.eclipse;

import com.galdafen.reqcoverage.reqstracer.Collector;

import org.eclipse.jface.wizard.Wizard;

public class GetExtensions extends Wizard
{

    private ExtensionsPage page;

    public GetExtensions()
    {
        setNeedsProgressMonitor(true);
        setHelpAvailable(false);
    }

    @Override
    public void addPages()
    {
        page = new ExtensionsPage();
        addPage(page);
    }

    @Override
    public boolean performFinish()
    {
        if (page.getText().equals(""))
            Collector.instance().setProcessReport(true);
        else
            Collector.instance().setProcessReport(true);
        return true;
    }

    @Override
    public boolean performCancel()
    {
        Collector.instance().setProcessReport(false);
        return true;
    }

}
