/* Stand-in of the requirements tool (host program):  the client of a version control system that keeps the
 * history of documents. */
package com.galdafen.requality.eclipse.cvs;

import com.galdafen.requality.core.FileSpaceTimePoint;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICVSClient {
	String getFileContentFromRepoS(String filePathInRepo, String pegRev, String revOfIntrst, IProgressMonitor monitor) throws Exception;

	String getFileContentFromRepoS(String filePathInRepo, String rev, IProgressMonitor monitor) throws Exception;

	File getContainerFromRepoS(String filePathInRepo, String rev, IProgressMonitor monitor) throws Exception;

	ArrayList<FileSpaceTimePoint> getResourceRevisions(IResource file, IProgressMonitor monitor) throws Exception;

	ArrayList<FileSpaceTimePoint> getResourceRevisions(IResource file, String startRev, IProgressMonitor monitor) throws Exception;

	void init(IProject project) throws Exception;

	void setCurrentRevision(String rev) throws Exception;

	String getLocalCopyRevision(IResource file) throws Exception;

	void commit(IFile file, String commitMessage, IProgressMonitor monitor) throws Exception;

	String getRepoURL();

	String[] getRelativePathAndLatestRevForAFile(IFile file) throws Exception;

	void excludeDotReqCSVDir() throws Exception;
}
