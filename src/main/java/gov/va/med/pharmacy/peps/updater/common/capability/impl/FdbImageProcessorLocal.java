/*
 * Copies each FdbArchive's local zip into the extract directory, opens the copy, and writes each
 * entry whose name ends in "JPG" as a JPEG file in a new timestamped fdb_image_ folder under that
 * directory, then deletes the copy. processImageFiles passes a whole list to processImage on a new
 * instance, while processImageIndivFile runs the same steps for one archive. Both rely on copyFile
 * for the copy, resolveEntryFile to keep output inside the folder, and safeClose before
 * finalizeZip for cleanup. They then call ImageFileProcessingLocal.deleteDir to prune older
 * fdb_image folders. The extract path is joined to names by plain concatenation, so it must end
 * with a separator.
 */
package gov.va.med.pharmacy.peps.updater.common.capability.impl;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import gov.va.med.pharmacy.peps.updater.common.utility.Configuration;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

public class FdbImageProcessorLocal {

	private static final Logger LOG = Logger.getLogger(FdbImageProcessorLocal.class);

	// key words to check the outer ZIP file
	protected static final Pattern ZIP_FILE_PATTERN =
		Pattern.compile("(.*\\.zip)(;\\d+)?", Pattern.CASE_INSENSITIVE);

	private Configuration configuration;

	// set the default size of the buffer
	public static final int BUF_SIZE = 1024;

	private static final ArrayList<String> ALLOWED_IMAGE_TYPES = new ArrayList<String>(Arrays.asList(
			"JPG",".jpeg",".JPG","jpg","jif",".jif"));

	/**
	 * Commons-logging logger used only by the safeClose helpers; every other message goes through
	 * LOG.
	 */
	private static Log logger = LogFactory.getLog(FdbImageProcessorLocal.class);

	/**
	 * Runs processImage on a fresh instance rather than this one and returns its result, which is
	 * true whenever processing finishes without an exception.
	 */
	public boolean processImageFiles( final String extractPath, List<DifUpdateCapabilityImpl.FdbArchive> ifdbArchiveList) throws IOException, Exception {

		boolean flag ;

		LOG.debug("FdbImageProcessor.processImageFiles path from prop file >>>" + extractPath);
			
		FdbImageProcessorLocal imageItem = new FdbImageProcessorLocal();
		
		flag = imageItem.processImage(extractPath, ifdbArchiveList);
			
		LOG.debug("FdbImageProcessor.processImageFiles method: processing completed>>>");

	return flag;

	}


	 // This method will extract the zip contents from the archive 
	 // and store the images in the tmp directory 
	 
	@SuppressWarnings("deprecation")
	public final boolean processImage( String extractPathUsingProperty, List<DifUpdateCapabilityImpl.FdbArchive> ifdbArchiveList ) throws FileNotFoundException, IOException, Exception  {
		
		ImageFileProcessingLocal imageFileProcessing = new ImageFileProcessingLocal();
			LOG.debug("pending archive size:" + ifdbArchiveList.size());

		
		LOG.debug("debug: inside FdbImageProcessor.processImage method directory from properties file>>>" + extractPathUsingProperty);
		
		LOG.debug("Stripping new line characters out of path:" + extractPathUsingProperty);
		// Line breaks become spaces and the ends are trimmed, so a path read from a properties
		// file with a trailing newline still builds usable names; a line break between "a" and
		// "b/" turns into "a b/".
		extractPathUsingProperty = extractPathUsingProperty.replace('\n', ' ').replace('\r', ' ').trim();
		 
		// This first pass only logs names; a null element throws NullPointerException from getName
		// here, before any archive is copied.
		for (int i = 0; i < ifdbArchiveList.size(); i++) {
			DifUpdateCapabilityImpl.FdbArchive fdbArchive = ifdbArchiveList.get(i);
			LOG.debug("debugging code --- checking for files in the tmp folder");
				LOG.debug("file name from the for loop fdbArchive.getName()" + fdbArchive.getName());	
		}

		for (int i = 0; i < ifdbArchiveList.size(); i++) {
			DifUpdateCapabilityImpl.FdbArchive fdbArchive = ifdbArchiveList.get(i);			

			if (fdbArchive != null ) {
				LOG.debug("fdbArchive object is not null");
			} else {
				LOG.debug("fdbArchive object is null");
			}

			LOG.debug("before calling fdbArchive.getname()");
		
			LOG.debug("value from calling this method fdbArchive.getName()" + fdbArchive.getName());			

			LOG.debug("before calling fdbArchive.getLocalFile");
			File sourceZipFile = fdbArchive.getLocalFile();
			LOG.debug("after calling fdbArchive.getLocalFile");

			if (sourceZipFile != null) {
				LOG.debug(" file f object is not null");
			} else {
				LOG.debug("file f object is null");
			}
			
			// A null local file throws NullPointerException here, which ends the whole run with
			// earlier archives already extracted and no pruning done.
			String localFileName=sourceZipFile.getName();
			LOG.debug("local filename:"+localFileName );
			String absPath=sourceZipFile.getAbsolutePath();
			LOG.debug("local file absolute path:"+absPath );
			String entryName;

			File dupFile = null; // temp file which is a copy of the sourceZipFile
			if (sourceZipFile != null) {
				// Only the copy is opened, named Imaging plus the source name up to its first
				// period, with ".zip" added; finalizeZip deletes it after the entries are read.
				dupFile = copyFile(sourceZipFile,extractPathUsingProperty);
			}

			ZipFile zip = null;
			Enumeration<? extends ZipEntry> entries = null;
			
			try {
				// A file that is not a valid zip throws here; the catch closes and rethrows, and
				// because the finally that calls finalizeZip is not yet reached, the copy stays on
				// disk.
				zip = new ZipFile(dupFile, ZipFile.OPEN_READ); // read mode
				entries = zip.entries();
			}
			catch (IOException e) {
				// the zip stays open while its entries are read below
				FdbImageProcessorLocal.safeClose(zip);
				throw e;
			}
			
			Date now = new Date();
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd-HHmmss");
			// The stamp has one-second resolution, so two archives handled within the same second
			// share one folder, and same-named images from the later archive overwrite the earlier
			// ones.
			String strDate = dateFormat.format(now);
			
			String outputDirectoryImage = extractPathUsingProperty + "fdb_image_"+strDate;
			outputDirectoryImage=outputDirectoryImage.replaceAll("(\r\n|\r|\n)", "");

			File outputFolderImage = new File(outputDirectoryImage);
			// mkdir returns false both when the folder already exists and when its parent is
			// missing; the loop runs either way, and in the second case the first ImageIO.write
			// fails and ends the run.
			if (outputFolderImage.mkdir()) { 

				LOG.debug("folder created");
			} else {
				LOG.debug("folder cannot be created");
			}
			
			// Not necessary to close entries object
			try {
			while(entries.hasMoreElements()) {
		        ZipEntry entry = entries.nextElement();
		        entryName = entry.getName();

		        entryName = entryName.replace('\n', ' ').replace('\r', ' ').trim();
		        
		        // The match is case-sensitive on the trimmed name, so "a.JPG" is taken while
		        // "a.jpg" and "a.jpeg" are skipped.
		        if( entryName.endsWith("JPG") ) { // gets only image type jpg files and extracts them
		        		        	
		        	ByteArrayOutputStream jpegOut = new ByteArrayOutputStream(1000);
		        	ByteArrayInputStream inStream;

		        	// The entry is decoded and re-encoded as JPEG in memory. An entry that no ImageIO
		        	// reader accepts reads as null and is skipped, so the run goes on.
		        	BufferedImage decoded = ImageIO.read(zip.getInputStream(entry));
		        	if (decoded == null) {
		        		LOG.error("Skipping zip entry that is not a readable image: " + entryName);
		        		continue;
		        	}
		        	ImageIO.write(decoded, "jpg", jpegOut);
		        	jpegOut.flush();
		        	// The Base64 encode and decode give back the same bytes, so image is the JPEG
		        	// just written, read once more; if no JPEG writer accepted decoded, jpegOut is
		        	// empty, image is null and the later write throws IllegalArgumentException.
		        	final String imageString = Base64.encode(jpegOut.toByteArray());
		        	jpegOut.close();
			       final byte[] imageByte = Base64.decode(imageString);
			       inStream = new ByteArrayInputStream(imageByte);
			       BufferedImage image=ImageIO.read(inStream);

		        	// With the folder at /x/img, an entry "../a.JPG" resolves outside and is
		        	// skipped, while "sub/a.JPG" passes but its write fails unless sub already
		        	// exists.
		        	File outFile = resolveEntryFile(outputFolderImage, entryName);
		        	if (outFile != null) {
		        		ImageIO.write(image, "jpg", outFile);
		        	} else {
		        		LOG.error("Skipping zip entry outside of the image folder: " + entryName);
		        	}

		        }
		    }
			} finally {
	    // The zip is closed before finalizeZip deletes its file, since an open handle can block
	    // the delete on some platforms. Both run when an entry fails too.
	    safeClose(zip);
		finalizeZip(dupFile);
			}
	
		}  //main for loop
			
		try {

			// Runs once after all archives, and only if none threw; a pruning failure is logged
			// and the method still returns true.
			final boolean deleteDirSuccess = imageFileProcessing.deleteDir( extractPathUsingProperty );
			if (deleteDirSuccess) {
				LOG.debug("Older folders deleted");
			}

			} catch (Exception e) {
				LOG.error(">>> FdbimageProcessor.processImage: error during delete of older folders"+ e.getMessage());
			}

		// Also true for an empty list, where nothing is copied and only pruning runs.
		return true;
		
	}

	/**
	 * File.delete reports failure by returning false rather than by throwing, so a copy left on
	 * disk shows only as the missing debug message.
	 */
	private void finalizeZip(final File dupFile) {
		
		LOG.debug("FdbimageProcessor.processImage: processing completed ");

		LOG.debug("FdbimageProcessor.processImage: before deleting the copied zip file: full name with path:" + dupFile.getAbsolutePath());
		boolean deleted = false;
		try {
        	 deleted =  dupFile.delete();
        	 if (deleted) {
        		 LOG.debug(">>> Image processing, after deleting the copied zip file:" + dupFile.getName());
        	 }
		} catch (Exception e) { 
        	 LOG.error("FdbimageProcessor.processImage: error during delete of copied zip file"+ e.getMessage());
        }
		}

		/**
		 * Single-archive form of processImage with the same copy, extract, delete and prune steps,
		 * except that neither the path nor the entry names have line breaks removed or are
		 * trimmed, so an entry named "a.JPG " with a trailing space is skipped.
		 */
		public boolean processImageIndivFile( String extractPathUsingProperty, DifUpdateCapabilityImpl.FdbArchive fdbArchive ) throws FileNotFoundException, IOException, Exception  {
			ImageFileProcessingLocal imageFileProcessing = new ImageFileProcessingLocal();

			LOG.debug("debug: inside FdbImageProcessor.processImageIndivFile method directory from properties file>>>" + extractPathUsingProperty);
		
			LOG.debug("debugging code --- checking for file name in the tmp folder");
				LOG.debug("file name from the for loop fdbArchive.getName()" + fdbArchive.getName());

			LOG.debug("before calling fdbArchive.getname()");
		
			LOG.debug("value from calling this method fdbArchive.getName()" + fdbArchive.getName());			

			LOG.debug("before calling fdbArchive.getLocalFile");
			File sourceZipFile = fdbArchive.getLocalFile();
			LOG.debug("after calling fdbArchive.getLocalFile");

			if (sourceZipFile != null) {
				LOG.debug(" file f object is not null");
			} else {
				LOG.debug("file f object is null");
			}		
			String localFileName=sourceZipFile.getName();

			if (localFileName != null) {
				LOG.debug(" in file f object fName is not null");
			} else {
				LOG.debug("in file f object fName is null");
			}
			LOG.debug("local filename:"+localFileName );

			String absPath=sourceZipFile.getAbsolutePath();

			if (absPath != null) {
				LOG.debug(" in file f object absPath is not null");
			} else {
				LOG.debug("in file f object absPath is null");
			}
			LOG.debug("local file absolute path:"+absPath );
			String entryName;

			File dupFile = null; // temp file actual copy

			if (sourceZipFile != null) {
				LOG.debug("before copy the file with a different name");
				dupFile = copyFile(sourceZipFile, extractPathUsingProperty);
				LOG.debug("after copy the file with a different name");
			}

			ZipFile zip = null;
			Enumeration<? extends ZipEntry> entries = null;

			try {
				zip = new ZipFile(dupFile, ZipFile.OPEN_READ); // read mode
				entries = zip.entries();
			}
			catch (IOException e) {
				// the zip stays open while its entries are read below
				FdbImageProcessorLocal.safeClose(zip);
				throw e;
			}

			Date now = new Date();
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd-HHmmss");
			String strDate = dateFormat.format(now);

			String outputDirectoryImage = extractPathUsingProperty + "fdb_image_"+strDate;

			File outputFolderImage = new File(outputDirectoryImage);
			if (outputFolderImage.mkdir()) { 
				LOG.debug("folder created");
			} else {
				LOG.debug("folder cannot be created");
			}


			try {
			while(entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();

				entryName = entry.getName();

				if( entryName.endsWith("JPG") ) { 
					ByteArrayOutputStream jpegOut = new ByteArrayOutputStream(1000);
					ByteArrayInputStream inStream;

					BufferedImage decoded = ImageIO.read(zip.getInputStream(entry));
					if (decoded == null) {
						LOG.error("Skipping zip entry that is not a readable image: " + entryName);
						continue;
					}
					ImageIO.write(decoded, "jpg", jpegOut);
					jpegOut.flush();
					final String imageString = Base64.encode(jpegOut.toByteArray());
					jpegOut.close();
			        final byte[] imageByte=Base64.decode(imageString);
					inStream = new ByteArrayInputStream(imageByte);
					BufferedImage image=ImageIO.read(inStream);

					File outFile = resolveEntryFile(outputFolderImage, entryName);
					if (outFile != null) {
						ImageIO.write(image, "jpg", outFile);
					} else {
						LOG.error("Skipping zip entry outside of the image folder: " + entryName);
					}
				}

			}
			} finally {
			// Same order as processImage: the zip is closed, then the copy is deleted, even when
			// an entry fails.
			safeClose(zip);
			finalizeZip(dupFile);
			}
			
	        try {

				// Prunes to the three newest fdb_image folders; errors are logged and the result
				// stays true.
				final boolean deleteDirSuccess = imageFileProcessing.deleteDir( extractPathUsingProperty );
				if (deleteDirSuccess) {
					LOG.debug("Older folders deleted");
				}

				} catch (Exception e) {
					LOG.error(">>> FdbimageProcessor.processImage: error during delete of older folders"+ e.getMessage());
				}
		
			return true;
		}

	
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	
	/**
	 * The copy's name keeps only the text before the first period: "fdb.2.zip" becomes
	 * "Imagingfdb.zip". A name without a period makes indexOf return -1 and substring throw
	 * StringIndexOutOfBoundsException, and two sources sharing that prefix map to the same copy.
	 */
	private File copyFile(File sourceZipFile, String rootImgExtractDir) throws IOException {
		LOG.debug("copying from: " + sourceZipFile.getAbsolutePath());
		File copiedFile = null;

		LOG.debug("copying to (value of outdir from properties file):" + rootImgExtractDir);
		String name = sourceZipFile.getName();
		
		int periodIndex = name.indexOf(".");
		String baseName = name.substring(0, periodIndex); // removes the extension from the file name
		String constructedName = "Imaging" + baseName; // new name for the copied file

		// Joined by concatenation, so rootImgExtractDir needs a trailing separator for the copy to
		// land inside it rather than beside it with a prefixed name.
		copiedFile = new File( rootImgExtractDir + constructedName + ".zip");
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		// An existing file at copiedFile is truncated and overwritten. I/O errors are logged at
		// debug level and rethrown, so no empty or partial copy is opened as a zip.
		try {
			copiedFile.createNewFile();
			fis = new FileInputStream(sourceZipFile);
			fos = new FileOutputStream(copiedFile);
			byte[] buf = new byte[BUF_SIZE];
			int i = 0;
			// FileInputStream.read blocks until data is available and returns -1 at end of file,
			// so the loop stops only at the end.
			while ((i = fis.read(buf)) > 0) {
				fos.write(buf, 0, i);
			}
			fos.flush();
			LOG.debug("File copied using copyfile method."); 
		}
		catch(FileNotFoundException fnfe) {
			LOG.debug(fnfe.getMessage()+" in the specified directory."); //returns a user friendly msg
			throw fnfe;
		}
		catch(IOException ie) {
			LOG.debug(ie.getMessage());
			throw ie;
		}
		finally {
			if (fis != null)
				safeClose(fis);

			if (fos != null)
				safeClose(fos);
		}

		return copiedFile;
	}
	
	/**copyFile2 copies the input zip file to a temp file
	* @param sourceZipFile
	* @param copiedFolder
	* @param rootImgExtractDir
	* @return copied file
	*/
	public File copyFile2( File sourceZipFile, File copiedFolder, String rootImgExtractDir) throws IOException {

		FileInputStream iStream = null;
		FileOutputStream oStream = null;

		// The copy keeps the source's own name and File.separator is added here, so
		// rootImgExtractDir needs no trailing separator; an existing file of that name is
		// overwritten.
		File copiedFile = new File( rootImgExtractDir + File.separator + sourceZipFile.getName() );
		try {
			copiedFile.createNewFile(); 
			iStream = new FileInputStream( sourceZipFile ); // Open the source File
			oStream = new FileOutputStream( copiedFile );	 // Open the Destination File
			byte[] buf = new byte[BUF_SIZE]; // define a buffer
			int bLength = 0;
	
			// Copies until read returns -1, the end-of-stream marker.
			while ( (bLength = iStream.read(buf)) != -1 )  // copy..read upto the length chosen
				oStream.write(buf, 0, bLength);
			LOG.debug("File copied from method2.");

			if(oStream!=null)
				oStream.flush();
		}
		catch(Exception e) {
			// The exception is printed and then rethrown, so no empty or partial copy is returned
			// as if it had been copied.
			e.printStackTrace();
			// Rethrowing e, although it is caught as Exception, compiles because Java narrows an
			// effectively final rethrow to the checked types the try can throw, here IOException.
			throw e;
		}
		finally { 
			if (iStream != null) {
				 safeClose(iStream);
			}
			if (oStream != null) {
				safeClose(oStream);
			}
		}
		
		LOG.debug("in method2.new file name: "+copiedFile.getName());
		LOG.debug("in method2. absolute path of new file:"+copiedFile.getAbsolutePath());
		
		return copiedFile;
	}
	
	/**copyFile2x copies the input zip file to a temp file
	* @param sourceZipFile
	* @param copiedFolder
	* @param rootImgExtractDir
	* @return copied file
	*/
	public File copyFile2x( File sourceZipFile, File copiedFolder, String rootImgExtractDir) throws IOException {

		FileInputStream iStream = null;
		FileOutputStream oStream = null;

		// The target name is fixed, so every call writes the same mytut.zip under
		// rootImgExtractDir and overwrites the previous copy.
		File copiedFile = new File( rootImgExtractDir + File.separator + "mytut.zip");
		try {
			copiedFile.createNewFile(); // creates an empty file
			iStream = new FileInputStream(sourceZipFile); // Open the source File
			oStream = new FileOutputStream(copiedFile);	 // Open the Destination File
			byte[] buf = new byte[BUF_SIZE]; // define a buffer
			int bLength = 0;
	
			while ( (bLength = iStream.read(buf)) != -1 )  // copy..read upto the length chosen
				oStream.write(buf, 0, bLength);
			LOG.debug("file copied ");
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (iStream != null)
				try {
					iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (oStream != null) {
				try {
					// safeClose swallows its own close errors, so this catch handles only a
					// failing flush; the safeClose below then closes the stream if flush failed,
					// and otherwise has no effect on the already closed stream.
					oStream.flush();
					safeClose(oStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
				safeClose(oStream);
			}

		}

		LOG.debug("in method2x.new file name: "+copiedFile.getName());
		LOG.debug("in method2x. absolute path of new file:"+copiedFile.getAbsolutePath());

		return copiedFile;
	}
	
	/**
	 * Compares canonical paths, with .. and symbolic links resolved, against the base plus a
	 * separator: for base /x/img, entry "../img2/a.JPG" gives /x/img2/a.JPG, which passes
	 * startsWith("/x/img") but fails the test with the separator. getCanonicalPath can throw
	 * IOException, which ends the entry loop.
	 */
	private static File resolveEntryFile(final File baseDir, final String entryName) throws IOException {
		File target = new File(baseDir, entryName);
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			return null;
		}
		return target;
	}

	/**
	 * Logs and swallows close errors, so a failing close in a finally block never replaces an
	 * exception that is already propagating.
	 */
	private void safeClose(InputStream aInputStream) {
		if (aInputStream != null) {
			try {
				aInputStream.close();
			} catch (IOException ex) {
				logger.error("Unable to close InputStream.");
			}
		}
  	}

	private void safeClose(OutputStream aOutputStream) {
		if (aOutputStream != null) {
			try {
				aOutputStream.close();
			} catch (IOException ex) {
				logger.error("Unable to close OutputStream.");
			}
		}
	}

	/**
	 * Ignores null, which covers the path where the ZipFile constructor threw before zip was
	 * assigned.
	 */
	public static void safeClose(final ZipFile zip) {
		if(zip != null) {
			try {
				zip.close();
			} catch(IOException e) {
				logger.error("Unable to close Zip File.");
			}
		}
	}

}
