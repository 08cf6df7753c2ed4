// What a coverage report does with the tracing library. Run from the repository root after
// ./workbench.sh build:
//   java -cp "001_reqcoverage/target/classes:stubs/requality/target/classes:runtime/target/bundles/*" \
//     examples/CoverageExample.java examples/ReqProject/requality examples/TestProject
import com.galdafen.reqcoverage.reqstracer.Collector;
import com.galdafen.reqcoverage.reqstracer.CoverageTracker;
import com.galdafen.reqcoverage.reqstracer.CoverageTree;
import com.galdafen.reqcoverage.reqstracer.Summary;
import com.galdafen.reqcoverage.reqstracer.TemplateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoverageExample {
	public static void main(String[] args) throws Exception {
		// The setters below configure this instance first; the select, construct and calculate
		// calls then run on that configuration in the order shown.
		Collector c = Collector.instance();
		c.setPathToReqDB(new File(args[0]).getAbsolutePath());
		// List.of gives an unmodifiable list, so it is copied into an ArrayList that can be
		// changed; here it holds the single folder named by the second argument.
		c.setContainersList(new ArrayList<File>(List.of(new File(args[1]))));
		c.setExtensions(new ArrayList<String>(List.of("ttcn")));
		// The capturing group takes everything after "@requirement " up to the line end, so
		// "@requirement R1" yields "R1".
		c.setRegExpressions(new ArrayList<String>(List.of("@requirement (.*)")));
		c.selectFilesToFindReqs();
		c.constructMapReqsToFiles();
		c.calculateCellClasses();
		c.calculateInconclusive();
		c.calculateReqs();
		System.out.println();
		System.out.println("references: " + c.getReqsToFilesMap().keySet());
		System.out.println("cell classes: " + c.mapReqNamesToCellClass);
		System.out.println("inconclusive: " + c.getInconclusive());
		System.out.println("requirements: " + c.getTotalReqs() + ", test purposes: " + c.getTotalTP());

		// The tracker is given the raw first argument, not the absolute path passed to the
		// collector.
		CoverageTracker tracker = new CoverageTracker(c.getTreeDB(), args[0]);
		// Each key is marked with the value the map holds for it, so every referenced name reaches
		// the tracker.
		for (String req : c.getReqsToFilesMap().keySet())
			tracker.markCovered(req, false, c.getReqsToFilesMap().get(req));
		for (CoverageTree n : tracker.getCoverageTree()) {
			System.out.println(n.getQualifiedName() + " " + n.getStatus());
			for (CoverageTree tp : n.testPurposes())
				System.out.println("  " + tp.getName() + " " + tp.getStatus() + " " + (tp.getCoverage() == null ? "" : tp.getCoverage()));
		}
		System.out.println("not found in the tree: " + tracker.getInconclusive());
		Summary s = tracker.summary();
		System.out.println("non-grouping requirements: " + s.nonGroupingRequiements.size() + ", test purposes: " + s.testPurposes.size());
		System.out.println("coverage: " + new TemplateHelper().percent(tracker.getCoverageTree().summary().coverage()) + "%");
	}
}
