package com.galdafen.reqcoverage.tests;

import com.galdafen.reqcoverage.eclipse.wizards.NewTestWizard;
import com.galdafen.requality.core.TreeNode;
import com.galdafen.requality.tests.ITestGenerator;
import com.galdafen.requality.tests.OperationResult;
import com.galdafen.requality.tests.TestDialogProvider;

import org.eclipse.jface.wizard.WizardDialog;

/**
 * Generator that opens the wizard to create a new test scenario.
 */
public class NewTestGenerator implements ITestGenerator {
    /** Wizard ID for creating new test scenario */
    public static final String WIZARD_ID = "com.galdafen.reqcoverage.newtest";
    /**
     * Null leaves the wizard's selection untouched.
     */
    private String target = null;

    /**
     * Creates new generator.
     */
    public NewTestGenerator() {
        this(null);
    }

    /**
     * Creates new generator.
     * @param targ id to preselect in the wizard
     */
    public NewTestGenerator(String targ) {
        this.target  = targ;
    }

    @Override
    public boolean generateTest(TreeNode targetNode, TestDialogProvider dp) {
        WizardDialog wizard = dp.getWizard(WIZARD_ID, targetNode);

        // The id has to be set after getWizard and before openWizard; the cast requires the last
        // wizard to be a NewTestWizard.
        if(target != null) ((NewTestWizard)dp.getLastWizard()).setSelectedId(target);
        
        OperationResult or = dp.openWizard(wizard, WIZARD_ID, targetNode);

        return or.getSucceedFlag();
    }

    @Override
    public boolean isEnabled(TreeNode target){
        // Enabled only for TestPurpose and Requirement nodes; this parameter hides the target
        // field.
        return (target.getType().equals("TestPurpose") || target.getType().equals("Requirement"));        	
    }
}
