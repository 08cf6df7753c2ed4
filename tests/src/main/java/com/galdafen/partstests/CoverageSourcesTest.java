/*
 * Gets coverage sources the way the host does, by id from Activator.getCoverageSource, and binds
 * each to the tree of a fresh ReqProject copy through CoverageStorage.getStorage. Each test then
 * gives settings and reads the map from node path to the tests that cover that node. The
 * project-scanning source takes three settings: a regular expression whose capture groups give the
 * keys, the location of the test project, and file extensions joined by "|". Tests in the map are
 * file URIs, which tests() shortens to file names before comparing.
 */
package com.galdafen.partstests;

import static com.galdafen.partstests.Fixture.node;
import static com.galdafen.partstests.Fixture.project;
import static com.galdafen.partstests.Fixture.tree;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdafen.reqcoverage.tests.CoverageByProjects;
import com.galdafen.reqcoverage.tests.CoverageByTestPurposes;
import com.galdafen.requality.eclipse.Activator;
import com.galdafen.requality.tests.CoverageStorage;
import com.galdafen.requality.tests.ICoverageStorageSource;
import com.galdafen.requality.tests.TreeNodeCoverageInfo;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.junit.Before;
import org.junit.Test;

/** The coverage sources as the host gets them from the registry. */
public class CoverageSourcesTest {
	static final String[] SETTINGS = { "'(/Requirements.*)|@requirement (.*)'", "0./../TestProject", "ttcn" };
	IProject req, tests;

	@Before
	public void setUp() throws Exception {
		// Both projects are fresh copies for each test, so a deleted project or a changed file
		// from one test never reaches the next.
		req = project("ReqProject");
		tests = project("TestProject");
	}

	/**
	 * Binding to the storage comes before the settings here;
	 * settingsGivenBeforeTheStorageAreResolvedByIt covers the other order.
	 */
	private ICoverageStorageSource source(String id) {
		ICoverageStorageSource s = Activator.getCoverageSource(id);
		CoverageStorage.getStorage(tree(req), s);
		return s;
	}

	private static Map<String, String> tests(Map<String, TreeNodeCoverageInfo> cov) {
		Map<String, String> res = new TreeMap<String, String>();
		cov.forEach((k, v) -> res.put(k, v.getTests().keySet().toString().replaceAll("file:///[^ ,\\]]*/", "")));
		return res;
	}

	@Test
	public void testProjectsGiveRequirementsToTestFiles() {
		ICoverageStorageSource s = source(CoverageByProjects.ID);
		s.setSettings(SETTINGS);
		// Each path is expected with the one file that names it, and the error text is expected to
		// be empty.
		assertEquals("{/Requirements/Export=[logout.ttcn], /Requirements/Login/tp_valid=[login.ttcn], "
				+ "/Requirements/Logout/tp_logout=[logout.ttcn]}", tests(s.getCoverage()).toString());
		assertEquals("", s.getLastErrors());
	}

	@Test
	public void settingsGivenBeforeTheStorageAreResolvedByIt() {
		CoverageByProjects s = new CoverageByProjects();
		s.setSettings(SETTINGS);
		// The settings are given while the source has no storage yet, and they are expected to
		// resolve once getStorage binds it, giving the same three keys.
		CoverageStorage.getStorage(tree(req), s);
		assertEquals("[/Requirements/Export, /Requirements/Login/tp_valid, /Requirements/Logout/tp_logout]", tests(s.getCoverage()).keySet().toString());
	}

	@Test
	public void settingsRoundTripWithProjectRelativePaths() {
		ICoverageStorageSource s = source(CoverageByProjects.ID);
		s.setSettings(SETTINGS);
		assertArrayEquals(new String[] { "(/Requirements.*)|@requirement (.*)", "0./../TestProject", "ttcn" },
				s.getSettings(node(req, "/Requirements")));
	}

	@Test
	public void aProjectGoneSinceTheSettingsIsNamedInTheErrors() throws Exception {
		ICoverageStorageSource s = source(CoverageByProjects.ID);
		s.setSettings(SETTINGS);
		// A Callable that returns null is used rather than a Runnable because IProject.delete
		// throws a checked CoreException.
		Fixture.ui(() -> {
			tests.delete(true, true, null);
			return null;
		});
		// getCoverage is called only so the source finds the project gone; the message is checked
		// exactly as the source words it.
		s.getCoverage();
		assertTrue(s.getLastErrors(), s.getLastErrors().contains("TestProject is not exists"));
	}

	@Test
	public void onlyListedExtensionsAndMatchingLinesCount() {
		ICoverageStorageSource s = source(CoverageByProjects.ID);
		// The capture group here holds only the test purpose name, so the key is "tp_valid". Only
		// login.ttcn matches among the txt and ttcn files.
		s.setSettings("Login/(tp_\\w+)", "0./../TestProject", "txt|ttcn");
		assertEquals("{tp_valid=[login.ttcn]}", tests(s.getCoverage()).toString());
		// With txt alone, only notes.txt counts, and it refers to Audit. The file check below
		// shows that notes.txt really is in the test project.
		s.setSettings(SETTINGS[0], "0./../TestProject", "txt");
		assertEquals("{/Requirements/Audit=[notes.txt]}", tests(s.getCoverage()).toString());
		assertTrue(new File(tests.getLocation().toFile(), "tests/notes.txt").exists());
	}

	@Test
	public void testPurposesCoverTheirRequirement() {
		// This source needs no settings. Each test purpose is expected to cover itself and its
		// parent requirement, so Login is covered by two.
		ICoverageStorageSource s = source(CoverageByTestPurposes.ID);
		Map<String, TreeNodeCoverageInfo> cov = s.getCoverage();
		assertEquals("{/Requirements/Login=[/Requirements/Login/tp_invalid, /Requirements/Login/tp_valid], "
				+ "/Requirements/Login/tp_invalid=[/Requirements/Login/tp_invalid], /Requirements/Login/tp_valid=[/Requirements/Login/tp_valid], "
				+ "/Requirements/Logout=[/Requirements/Logout/tp_logout], /Requirements/Logout/tp_logout=[/Requirements/Logout/tp_logout]}",
				tests(cov).toString());
		// getCntAll adds the per-test counts, so 2 means Login's two test purposes are counted
		// once each.
		assertEquals(2, cov.get("/Requirements/Login").getCntAll());
	}
}
