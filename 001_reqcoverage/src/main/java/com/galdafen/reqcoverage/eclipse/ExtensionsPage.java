/*
 * Wizard page with one text field where the user types test file extensions. A value given through
 * setExtensions is kept in defexts so it fills the field when the control is created later, or
 * goes straight into the field if it already exists. Creating the control also turns the
 * Collector's report processing off until the wizard finishes.
 */
package com.galdafen.reqcoverage.eclipse;

import com.galdafen.reqcoverage.reqstracer.Collector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExtensionsPage extends WizardPage
{
    private Text text;

    private Composite container;

    private String defexts = "";

    public ExtensionsPage()
    {
        super("Extensions");
        setTitle("Set extensions");
        setDescription("Please set tests extensions");
    }

    @Override
    public void createControl(Composite parent)
    {
        container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 3;
        Label label1 = new Label(container, SWT.NULL);
        label1.setText("Tests extensions");

        text = new Text(container, SWT.BORDER);
        text.setText(defexts);
        text.forceFocus();

        text.addKeyListener(new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {

            }

            // The page is only ever marked complete here, never set back to incomplete when the
            // field is cleared.
            @Override
            public void keyReleased(KeyEvent e)
            {
                // enable "Finish" when user finalize input
                if (!text.getText().isEmpty())
                    setPageComplete(true);
            }
        });
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(gd);

        setControl(container);
        Collector.instance().setProcessReport(false);
    }

    public String getText()
    {
        return text.getText();
    }

    public void setExtensions(String value)
    {
        defexts = value;
        // Before createControl the field is null, so only defexts is updated.
        if (text != null)
        {
            text.setText(value);
            if (!text.getText().isEmpty())
                setPageComplete(true);
        }
    }
}
