/*
 * Exercises the plain-Java coverage tracing library without any workbench. The collector scans the
 * example test project for requirement references, and the tracker marks those references in a
 * coverage tree. The tree itself is checked for name lookup, status roll-up and summary counts.
 * The collector comes from Collector.instance(), so each test that uses it calls reset() and then
 * setPathToReqDB before anything else, and no test relies on state an earlier one left. The
 * example data lives under Fixture.EXAMPLES; the one test that must add a file works on a
 * temporary copy instead.
 */
package com.galdafen.partstests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdafen.reqcoverage.reqstracer.Collector;
import com.galdafen.reqcoverage.reqstracer.CoverageTracker;
import com.galdafen.reqcoverage.reqstracer.CoverageTree;
import com.galdafen.reqcoverage.reqstracer.CoverageTree.Kind;
import com.galdafen.reqcoverage.reqstracer.CoverageTree.Status;
import com.galdafen.reqcoverage.reqstracer.DuplicateNameException;
import com.galdafen.reqcoverage.reqstracer.Summary;
import com.galdafen.reqcoverage.reqstracer.TemplateHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The coverage tracing library, plain Java. */
public class CoverageLibraryTest {
	@Test
	public void theSampleIsCoveredToSixtyPercent() throws Exception {
		Collector c = Collector.instance();
		c.reset();
		c.setPathToReqDB(new File(Fixture.EXAMPLES, "ReqProject/requality").getAbsolutePath());
		c.setContainersList(new ArrayList<File>(List.of(new File(Fixture.EXAMPLES, "TestProject"))));
		c.setExtensions(new ArrayList<String>(List.of("ttcn")));
		c.setRegExpressions(new ArrayList<String>(List.of("@requirement (.*)")));
		// The test calls these four steps in this order, and the asserts that follow read the cell
		// classes, maps and totals the steps leave behind.
		c.selectFilesToFindReqs();
		c.constructMapReqsToFiles();
		c.calculateCellClasses();
		c.calculateReqs();
		assertEquals("covered", c.mapReqNamesToCellClass.get("/Requirements/Login/tp_valid"));
		assertEquals("uncovered1", c.mapReqNamesToCellClass.get("/Requirements/Login/tp_invalid"));
		// The totals are joined into one string so a failure shows both: four requirements and
		// three test purposes are expected in the example database.
		assertEquals("4 3", c.getTotalReqs() + " " + c.getTotalTP());

		// The tracker is built on the collector's tree and fed every reference with the files it
		// was found in. The expected result is PARTIAL, with /Requirements/Export, one of the
		// scanned paths, listed as inconclusive.
		CoverageTracker t = new CoverageTracker(c.getTreeDB(), null);
		for (String req : c.getReqsToFilesMap().keySet())
			t.markCovered(req, false, c.getReqsToFilesMap().get(req));
		assertEquals(Status.PARTIAL, t.getCoverageTree().getStatus());
		assertEquals("[/Requirements/Export]", t.getInconclusive().toString());
		// The comma is turned into a dot so the check also passes under locales that write
		// decimals with a comma: "60,0" becomes "60.0".
		assertEquals("60.0", new TemplateHelper().percent(t.getCoverageTree().summary().coverage()).replace(',', '.'));
	}

	/**
	 * Builds Requirements > Group > {Login, Logout > {tp1, tp2}}, giving each node a name that
	 * differs from its id ("Group" against "g") so name paths and qualified ids can be told apart.
	 */
	private static CoverageTree tree() {
		CoverageTree root = new CoverageTree("Requirements", "Requirements", Kind.REQUIREMENT);
		CoverageTree grp = new CoverageTree(root, "Group", "g", Kind.REQUIREMENT);
		new CoverageTree(grp, "Login", "l", Kind.REQUIREMENT);
		CoverageTree logout = new CoverageTree(grp, "Logout", "o", Kind.REQUIREMENT);
		new CoverageTree(logout, "tp1", "tp1", Kind.TEST_PURPOSE);
		new CoverageTree(logout, "tp2", "tp2", Kind.TEST_PURPOSE);
		return root;
	}

	@Test
	public void namePathsTakeThePrefixCaseAndRefuseDuplicates() throws Exception {
		CoverageTree root = tree();
		// With name prefix /P and id prefix /ID, the name path /P/Requirements/Group/Logout/tp1 is
		// expected to map to the id path /ID/Requirements/g/o/tp1.
		root.setPrefix("/P", "/ID");
		CoverageTree tp = CoverageTree.findNamePath(root, "/P/Requirements/Group/Logout/tp1", false);
		assertEquals("/ID/Requirements/g/o/tp1", tp.getQualifiedId());
		// With the last argument false, a wrong prefix or a wrong letter case gives null; with
		// true, "/p/requirements/GROUP" still finds Group.
		assertNull(CoverageTree.findNamePath(root, "/Px/Requirements/Group", false));
		assertNull(CoverageTree.findNamePath(root, "/P/Requirements/group", false));
		assertSame(tp.getParent().getParent(), CoverageTree.findNamePath(root, "/p/requirements/GROUP", true));
		// A sibling named "group" makes the case-insensitive lookup ambiguous, so findNamePath is
		// expected to throw DuplicateNameException with Group in its message.
		new CoverageTree(root, "group", "g2", Kind.REQUIREMENT);
		try {
			CoverageTree.findNamePath(root, "/P/Requirements/Group", true);
			fail();
		} catch (DuplicateNameException e) {
			assertTrue(e.getMessage().contains("Group"));
		}
	}

	@Test
	public void mixedKidsArePartialAndTheSummaryCountsEachNode() throws Exception {
		CoverageTree root = tree();
		// Only tp1 is covered. Logout then has one covered and one uncovered test purpose and is
		// PARTIAL, Login has none and is UNCOVERED, and the root above both is PARTIAL.
		CoverageTree.findNamePath(root, "/Requirements/Group/Logout/tp1", false).setCovered("a.ttcn");
		CoverageTree logout = CoverageTree.findNamePath(root, "/Requirements/Group/Logout", false);
		assertEquals(Status.PARTIAL, logout.getStatus());
		assertEquals(Status.UNCOVERED, CoverageTree.findNamePath(root, "/Requirements/Group/Login", false).getStatus());
		assertEquals(Status.PARTIAL, root.getStatus());
		CoverageTree.Summary s = root.summary();
		// The expected counts are tp1 covered, tp2 uncovered, no covered requirement and one
		// uncovered requirement.
		assertEquals("1 1 0 1", s.coveredTPCount + " " + s.uncoveredTPCount + " " + s.coveredRequirementCount + " " + s.uncoveredRequirementCount);
		assertTrue(s.isPartiallyCovered());
		// The root, whose only kid is the requirement Group, counts as grouping; Logout, whose
		// kids are test purposes, does not.
		assertTrue(root.isGrouping());
		assertTrue(!logout.isGrouping());
	}

	@Test
	public void trackerSummaryLeavesOutGroupingRequirements() throws Exception {
		Collector.instance().reset();
		Collector.instance().setPathToReqDB(new File(Fixture.EXAMPLES, "ReqProject/requality").getAbsolutePath());
		// Nothing is marked here. The summary of the bare example database is expected to list
		// Audit, Login and Logout, in that order, as non-grouping requirements, and to hold three
		// test purposes.
		Summary s = new CoverageTracker(Collector.instance().getTreeDB(), null).summary();
		List<String> names = new ArrayList<String>();
		s.nonGroupingRequiements.forEach(n -> names.add(n.getName()));
		assertEquals("[Audit, Login, Logout]", names.toString());
		assertEquals(3, s.testPurposes.size());
	}

	@Test
	public void unresolvedReferencesAreInconclusive() throws Exception {
		Collector c = Collector.instance();
		c.reset();
		c.setPathToReqDB(new File(Fixture.EXAMPLES, "ReqProject/requality").getAbsolutePath());
		// Only the test purpose tp_valid is expected to resolve. The other three keys, the
		// requirement Audit among them, are expected in the inconclusive list in the order they
		// were put, so the count is 3.
		for (String key : List.of("/Req", "/Requirements/Audit", "/Requirements/Nope/tp", "/Requirements/Login/tp_valid"))
			c.getReqsToFilesMap().put(key, new ArrayList<String>(List.of("t.ttcn")));
		c.calculateInconclusive();
		assertEquals("[/Req, /Requirements/Audit, /Requirements/Nope/tp]", c.getInconclusive().toString());
		assertEquals(3, c.getInconclusiveCount());
	}

	@Test
	public void theShortNameOfALocationIsThatOfItsRequirement() throws Exception {
		// The example project is copied to a temporary directory so the extra file written below
		// never reaches the example that every other test copies.
		Path from = new File(Fixture.EXAMPLES, "ReqProject").toPath(), db = Files.createTempDirectory("reqdb");
		try (var files = Files.walk(from)) {
			// Files.walk yields each directory before its contents, so a folder exists before its
			// files are copied in. The first path is the root itself, which maps onto the existing
			// temporary directory, and REPLACE_EXISTING keeps that copy from throwing
			// FileAlreadyExistsException.
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, db.resolve(from.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// Adds a node of type Location named page3 under Login. Its short name is expected to be
		// Login, its requirement's name, while the test purpose tp_valid keeps its own name.
		Files.writeString(db.resolve("requality/Requirements/Login/page3.req"), "_type=Location\n_uuid=5d0e1c2a-3f4b-4c6d-8e9f-0a1b2c3d4e5f\n");
		Collector c = Collector.instance();
		c.reset();
		c.setPathToReqDB(db.resolve("requality").toString());
		assertEquals("Login", c.getShortNameForPrint("/Requirements/Login/page3"));
		assertEquals("tp_valid", c.getShortNameForPrint("/Requirements/Login/tp_valid"));
	}
}
