/*
 * Runs the local image processor over the zip files named on the command line, extracting into the
 * folder given first. It then prints each fdb_image folder found there, followed by that folder's
 * files.
 */
import gov.va.med.pharmacy.peps.updater.common.capability.impl.DifUpdateCapabilityImpl;
import gov.va.med.pharmacy.peps.updater.common.capability.impl.FdbImageProcessorLocal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extracts the JPG images of the given archives: ExtractImages EXTRACT_FOLDER/ ARCHIVE.zip...
 */
public class ExtractImages {

	public static void main(String[] args) throws Exception {
		List<DifUpdateCapabilityImpl.FdbArchive> archives = new ArrayList<DifUpdateCapabilityImpl.FdbArchive>();
		// Starts at 1 because args[0] is the extract folder; each archive is named by its file
		// name with the extension, e.g. images.zip.
		for (int i = 1; i < args.length; i++) {
			File zip = new File(args[i]);
			archives.add(new DifUpdateCapabilityImpl.FdbArchive(zip.getName(), zip));
		}

		// args[0] is passed unchanged, so it keeps the trailing separator that the usage line
		// shows.
		new FdbImageProcessorLocal().processImageFiles(args[0], archives);

		// Only entries whose names start with fdb_image are printed, each followed by its
		// contents.
		for (File folder : new File(args[0]).listFiles((dir, name) -> name.startsWith("fdb_image"))) {
			System.out.println(folder.getName());
			for (String image : folder.list()) {
				System.out.println("  " + image);
			}
		}
	}
}
