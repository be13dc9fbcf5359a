/*
 * Tests the FDB image processing against real files in a JUnit temporary folder. It covers
 * extraction of JPG entries from archive zips, pruning of fdb_image folders down to the newest
 * three, failure on a file that is not a zip, and the two copy helpers. Helper methods build
 * fixture folders with fixed modification times and zips of tiny generated JPEGs. Each result is
 * then checked by listing the folder.
 */
package gov.va.med.pharmacy.peps.updater.common.capability.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FdbImageProcessorLocalTest {

	/**
	 * JUnit gives each test a fresh root and deletes it afterwards, so several tests can reuse the
	 * folder name extract.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Common shape of the two deleteDir methods, so one assertion routine can drive both through
	 * method references.
	 */
	private interface Pruner {
		boolean deleteDir(String dirPath) throws Exception;
	}

	@Test
	public void processImageFilesExtractsJpgEntriesAndKeepsNewestThreeFolders() throws Exception {
		File extract = tmp.newFolder("extract");
		// Three old folders one second apart by modification time; with the folder the run creates
		// there are four, so pruning to three should drop old1, the oldest.
		for (int i = 1; i <= 3; i++) {
			folder(extract, "fdb_image_old" + i, 1000000000000L + i * 1000L);
		}
		// bad.JPG holds text rather than JPEG data, yet the run is still expected to report true.
		File zip = zip("images.v1.zip", "bad.JPG", "a.JPG");

		boolean done = new FdbImageProcessorLocal().processImageFiles(extract.getPath() + File.separator,
				Collections.singletonList(new DifUpdateCapabilityImpl.FdbArchive("images.v1", zip)));

		assertTrue(done);
		// Expects the newly made timestamped folder plus old2 and old3.
		assertEquals(Arrays.asList(imageFolder(extract).getName(), "fdb_image_old2", "fdb_image_old3"),
				sortedNames(extract.list((d, n) -> n.startsWith("fdb_image"))));
		assertNotNull(ImageIO.read(new File(imageFolder(extract), "a.JPG")));
		assertFalse("the copy is deleted", new File(extract, "Imagingimages.zip").exists());
		assertTrue("the source stays", zip.exists());
	}

	@Test
	public void processImageIndivFileExtractsOnlyUpperCaseJpgInsideTheFolder() throws Exception {
		File extract = tmp.newFolder("extract");
		// The entries cover each filter: bad.JPG is text, b.jpg is lower case, notes.txt is not a
		// JPG, and ../x.JPG points above the folder; only a.JPG is expected to be written.
		File zip = zip("one.zip", "bad.JPG", "a.JPG", "b.jpg", "notes.txt", "../x.JPG");

		assertTrue(new FdbImageProcessorLocal().processImageIndivFile(extract.getPath() + File.separator,
				new DifUpdateCapabilityImpl.FdbArchive("one", zip)));

		assertEquals(Arrays.asList("a.JPG"), sortedNames(imageFolder(extract).list()));
		assertFalse("entry outside the folder", new File(extract, "x.JPG").exists());
		assertFalse(new File(extract, "Imagingone.zip").exists());
	}

	@Test
	public void processImageIndivFileThrowsOnAFileThatIsNotAZip() throws Exception {
		File extract = tmp.newFolder("extract");
		File notZip = tmp.newFile("plain.zip");
		// The file has a .zip name but plain text content, so opening it as a zip is the step that
		// fails.
		Files.write(notZip.toPath(), "not a zip".getBytes("US-ASCII"));
		try {
			new FdbImageProcessorLocal().processImageIndivFile(extract.getPath() + File.separator,
					new DifUpdateCapabilityImpl.FdbArchive("plain", notZip));
			fail("IOException expected");
		} catch (IOException expected) {
			// the zip could not be opened
		}
	}

	@Test
	public void deleteDirKeepsTheNewestThreeImageFolders() throws Exception {
		// The plain and the local processing classes get the same fixture, each in its own folder.
		assertPrunesToThree(new ImageFileProcessing()::deleteDir, tmp.newFolder("plain"));
		assertPrunesToThree(new ImageFileProcessingLocal()::deleteDir, tmp.newFolder("local"));
	}

	private void assertPrunesToThree(Pruner pruner, File dir) throws Exception {
		String path = dir.getPath() + File.separator;
		// A non-image folder with the oldest time checks that only fdb_image folders are
		// considered for deletion.
		folder(dir, "other", 1000L);
		for (int i = 1; i <= 5; i++) {
			// Times rise with the number, so folders 1 and 2 are the oldest and are expected to be
			// removed.
			folder(dir, "fdb_image_" + i, 1000000000000L + i * 1000L);
		}

		assertTrue(pruner.deleteDir(path));
		assertEquals(Arrays.asList("fdb_image_3", "fdb_image_4", "fdb_image_5", "other"), sortedNames(dir.list()));

		// Only three image folders remain, so the second call is expected to return false and
		// delete nothing; the count stays at four.
		assertFalse("nothing left to delete", pruner.deleteDir(path));
		assertEquals(4, dir.list().length);
	}

	@Test
	public void copyFile2KeepsTheNameAndCopyFile2xWritesMytut() throws Exception {
		File zip = zip("arch.zip", "a.JPG");
		File root = tmp.newFolder("root");
		FdbImageProcessorLocal processor = new FdbImageProcessorLocal();

		// The target is given both as a File and as its path string.
		File same = processor.copyFile2(zip, root, root.getPath());
		File mytut = processor.copyFile2x(zip, root, root.getPath());

		// copyFile2 keeps the source name while copyFile2x writes mytut.zip; both copies must
		// match the source byte for byte.
		assertEquals(new File(root, "arch.zip"), same);
		assertEquals(new File(root, "mytut.zip"), mytut);
		byte[] original = Files.readAllBytes(zip.toPath());
		assertArrayEquals(original, Files.readAllBytes(same.toPath()));
		assertArrayEquals(original, Files.readAllBytes(mytut.toPath()));
	}

	private static void folder(File parent, String name, long lastModified) {
		File folder = new File(parent, name);
		assertTrue(folder.mkdir());
		// The time is set after mkdir, so the pruning order comes from these values rather than
		// from creation order.
		folder.setLastModified(lastModified);
	}

	/** The one fdb_image_<timestamp> folder that the run made. */
	private static File imageFolder(File extract) {
		// Matches fdb_image_ followed by digit groups of four, two and two, then six digits;
		// exactly one match means the run created a single such folder.
		File[] made = extract.listFiles((d, n) -> n.matches("fdb_image_\\d{4}-\\d{2}-\\d{2}-\\d{6}"));
		assertEquals(1, made.length);
		return made[0];
	}

	private static List<String> sortedNames(String[] names) {
		// Sorts in place, because the array from list() has no guaranteed order.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** A zip of small JPEGs, with text in entries named bad* or not ending in JPG or jpg. */
	private File zip(String name, String... entries) throws IOException {
		File file = new File(tmp.getRoot(), name);
		// Try-with-resources closes the stream, which finishes the zip before the file is
		// returned.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				// The upper-casing makes the test case-insensitive, so b.jpg also gets real JPEG
				// bytes; entries starting with bad get text.
				if (entry.toUpperCase().endsWith("JPG") && !entry.startsWith("bad")) {
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					// A 4x4 RGB image, all black by default, keeps the zip small while ImageIO can
					// still read it back.
					ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
					out.write(jpeg.toByteArray());
				} else {
					out.write("text".getBytes("US-ASCII"));
				}
				out.closeEntry();
			}
		}
		return file;
	}
}
