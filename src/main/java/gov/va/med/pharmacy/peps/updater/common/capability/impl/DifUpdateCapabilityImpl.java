package gov.va.med.pharmacy.peps.updater.common.capability.impl;

import java.io.File;

/**
 * DIF update capability: holds the pending archives that FdbImageProcessorLocal extracts.
 */
public class DifUpdateCapabilityImpl {

	/**
	 * A pending archive: its name and the zip file on disk.
	 */
	public static class FdbArchive {

		private final String name;

		private final File localFile;

		public FdbArchive(String name, File localFile) {
			this.name = name;
			this.localFile = localFile;
		}

		public String getName() {
			return name;
		}

		public File getLocalFile() {
			return localFile;
		}
	}
}
