/*
 * Prunes image folders: deleteDir asks listFiles for the entries whose names start with fdb_image,
 * sorts them oldest first by modification time, and removes the oldest with deleteFilesInDir until
 * three remain. Each removed path is rebuilt by concatenating dirPath and the name, so dirPath
 * needs a trailing separator.
 */
package gov.va.med.pharmacy.peps.updater.common.capability.impl;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class ImageFileProcessing {

	private static final Logger LOG = Logger.getLogger(ImageFileProcessing.class);

	//*****
	//* The following method clears the folder regularly 
	//* If there are more than 3 folders, then it clears them starting from the oldest
	//*****
	public boolean deleteDir(String dirPath) throws Exception {
		boolean success = false;

		LOG.debug(" inside deletedir method");
		File[] fList = listFiles(dirPath);
	
		Arrays.sort(fList, new Comparator<File>(){
		    public int compare(File f1, File f2)
		    {
		        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
		    } });

		int folderCtr = fList.length;

		// With five folders, indexes 0 and 1 are deleted and folderCtr drops to 3, so later passes
		// skip; with three or fewer nothing is deleted and false is returned.
		for(int i = 0; i < fList.length; i++) {
			LOG.debug("total files:" + i);
			  if(folderCtr > 3) {
				String fileName = fList[i].getName();
				File myFileToDelete = new File(dirPath + fileName);
				success = deleteFilesInDir(myFileToDelete);
			
				if (!success) {
					LOG.debug("folder cannot be deleted: " + fileName);
					return success;
				} else {
					LOG.debug("folder deleted: " + fileName);
					folderCtr--;
				}	
			} 
		}
		return success;
	}

	private boolean deleteFilesInDir(File dir) {

		// Children go first because File.delete cannot remove a non-empty directory; the first
		// failure stops the walk.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i < children.length;i++) {
				boolean success = deleteFilesInDir(new File(dir,children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	private File[] listFiles(String fdbImageFolder){
		File folder = new File(fdbImageFolder);
		
		class OnlyTempFilter implements FilenameFilter{ 
		    public boolean accept(File dir, String name) { 
		        if (name.startsWith("fdb_image")){ 
		            return true; 
		        } else{ 
		            return false; 
		        } 
		    } 
		} 
		File[] fList = folder.listFiles(new OnlyTempFilter());
		LOG.debug("fList final size after changing the folder structure" + fList.length);
		return fList;
	}
}
