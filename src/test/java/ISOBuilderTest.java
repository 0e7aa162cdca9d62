/*
 * Tests an ISO 9660 image builder by building images from temporary folders and reading them back
 * byte by byte. The helpers le32, text, walk and tree parse the image: tree starts from the root
 * record of a volume descriptor (sector 16 for the primary tree, sector 17 for the Joliet one) and
 * walk recurses through directory extents into a sorted path-to-content map. Other tests check
 * name mapping, truncation and merge paths through the builder's Entry tree, the handling of
 * aborts and bad sources, and the Swing dialogs, where close() dismisses modal windows from a
 * helper thread.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import javax.swing.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ISOBuilderTest {
	/**
	 * Each test gets a fresh root folder, which is deleted afterwards, so the file names never
	 * clash between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates any missing parent folders first; the text is written in the platform default
	 * charset.
	 */
	File file(String path, String text) throws IOException {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/**
	 * Reads a little-endian 32-bit value, which is the first half of each both-endian field in ISO
	 * 9660; masking with 255 stops bytes of 128 or more from sign-extending. For example, bytes 00
	 * 08 00 00 give 2048.
	 */
	static int le32(byte[] b, int o) {
		return (b[o] & 255) | (b[o + 1] & 255) << 8 | (b[o + 2] & 255) << 16 | (b[o + 3] & 255) << 24;
	}

	/**
	 * trim strips the space and NUL padding of fixed-width fields, so a blank field reads as "".
	 */
	static String text(byte[] img, int o, int len, boolean joliet) {
		return new String(img, o, len, joliet ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1).trim();
	}

	// Reads a directory of the image: path -> file bytes, folders end in '/' and map to "".
	static void walk(byte[] img, int lba, int size, String path, boolean joliet, Map<String, String> out) {
		// o is an absolute byte offset, and the loop covers size bytes of the directory extent
		// that starts at sector lba.
		for (int o = lba * 2048; o < lba * 2048 + size; ) {
			// The record length is held in byte 0 and the identifier length in byte 32.
			int len = img[o] & 255, idLen = img[o + 32] & 255;
			// A zero length marks the padding at the end of a sector, since records never cross a
			// sector boundary, so o jumps to the next sector start; for example, o = 2100 becomes
			// 4096.
			if (len == 0) { o = (o / 2048 + 1) * 2048; continue; }
			// Skips the self and parent entries, whose one-byte identifiers are 0 and 1.
			if (idLen > 1 || img[o + 33] > 1) {
				String name = text(img, o + 33, idLen, joliet).replace(";1", "");
				// The extent location is held at byte 2 and the data length at byte 10 of the
				// record.
				int at = le32(img, o + 2) * 2048, dlen = le32(img, o + 10);
				// Bit 2 of the flags byte at offset 25 marks a directory.
				if ((img[o + 25] & 2) != 0) {
					out.put(path + name + "/", "");
					walk(img, at / 2048, dlen, path + name + "/", joliet, out);
				}
				else out.put(path + name, new String(img, at, dlen, StandardCharsets.ISO_8859_1));
			}
			// Moves on by the record length to reach the next record.
			o += len;
		}
	}

	/**
	 * The root directory record sits at byte 156 of a volume descriptor; a descriptor type byte of
	 * 2 (supplementary) selects UTF-16BE names, and the TreeMap keeps the keys sorted so that
	 * toString can be compared.
	 */
	static Map<String, String> tree(byte[] img, int sector) {
		Map<String, String> m = new TreeMap<>();
		int o = sector * 2048 + 156;
		walk(img, le32(img, o + 2), le32(img, o + 10), "", img[sector * 2048] == 2, m);
		return m;
	}

	// Tools > Create ISO: ISODialog.Build runs ISOBuilder.Build into the .iso file.
	@Test public void isoJob() throws Exception {
		// This is 2100 bytes, so the file spans two sectors.
		String big = String.join("", Collections.nCopies(700, "abc"));
		file("src/a.txt", "hello");
		file("src/Docs/A very long file name.text", big);
		file("src/Docs/Sub Folder/x.y.z.gz", "zz");
		File src = new File(tmp.getRoot(), "src"), iso = new File(tmp.getRoot(), "out.iso");
		for (boolean joliet : new boolean[] {false, true}) {
			ISOBuilder ib = new ISOBuilder();
			ib.setPublisherText("Pub Co");
			ib.setPreparerText("Prep");
			ib.setVolumeText("My Disc");
			ib.setCopyrightText(" ");
			ib.setAbstractText(null);
			ib.setBiblioText(" ");
			// Estimate runs before the build, and the finished file must be exactly that many
			// 2048-byte blocks.
			int blocks = ib.Estimate(src.getPath(), joliet);
			DataOutputStream dout = new DataOutputStream(new FileOutputStream(iso));
			ISODialog.Build b = new ISODialog.Build(null, ib, src.getPath(), iso.getPath(), joliet, dout);
			b.start();
			b.join();
			dout.close();
			assertEquals(100, ib.getBuildPercent());
			byte[] img = Files.readAllBytes(iso.toPath());
			assertEquals(blocks * 2048L, img.length);
			assertEquals("CD001", text(img, 16 * 2048 + 1, 5, false));
			assertEquals("MY DISC", text(img, 16 * 2048 + 40, 32, false));
			assertEquals("PUB CO", text(img, 16 * 2048 + 318, 128, false));
			assertEquals("PREP", text(img, 16 * 2048 + 446, 128, false));
			assertEquals("", text(img, 16 * 2048 + 702, 111, false));
			assertEquals(blocks, le32(img, 16 * 2048 + 80));
			// In the primary tree, names are upper-cased, cut to 8.3, and have spaces and extra
			// dots turned into '_'.
			assertEquals("{A.TXT=hello, DOCS/=, DOCS/A_VERY_L.TEX=" + big + ", DOCS/SUB_FOLD/=, DOCS/SUB_FOLD/X_Y_Z.GZ=zz}",
				tree(img, 16).toString());
			// Sector 17 holds the Joliet descriptor (type 2) only when joliet is set; otherwise it
			// holds the set terminator (255).
			assertEquals(joliet ? 2 : 255, img[17 * 2048] & 255);
			if (joliet) {
				assertEquals("My Disc", text(img, 17 * 2048 + 40, 32, true));
				assertEquals("Pub Co", text(img, 17 * 2048 + 318, 128, true));
				assertEquals("Prep", text(img, 17 * 2048 + 446, 128, true));
				assertEquals("{Docs/=, Docs/A very long file name.text=" + big + ", Docs/Sub Folder/=, Docs/Sub Folder/x.y.z.gz=zz, a.txt=hello}",
					tree(img, 17).toString());
			}
		}
	}

	/**
	 * Lists the sorted children of d for tree t (0 for primary, 1 for Joliet), writing a folder's
	 * contents after its name and a "/".
	 */
	static String names(ISOBuilder.Entry d, int t) {
		StringBuffer sb = new StringBuffer();
		for (Object o : d.vSorted[t]) {
			ISOBuilder.Entry e = (ISOBuilder.Entry)o;
			sb.append(e.sId[t]).append(e.bDir ? "/" + names(e, t) : "").append(' ');
		}
		return sb.toString().trim();
	}

	@Test public void namesAndTruncation() throws Exception {
		String root = tmp.getRoot().getPath();
		file("abc.txt", "");
		file("dir.x/y", "");
		ISOBuilder ib = new ISOBuilder();
		assertTrue(ib.Estimate(root, false) > 0);
		assertFalse(ib.getTruncated());
		// readme.txt and README.TXT map to the same primary name, so the second becomes
		// README1.TXT.
		file("readme.txt", "");
		file("README.TXT", "");
		file("my file.tar.gz", "");
		file("a+b.html", "");
		String longName = String.join("", Collections.nCopies(70, "n")) + ".doc";
		file(longName, "");
		assertTrue(ib.Estimate(root, false) > 0);
		assertTrue(ib.getTruncated());
		assertEquals("ABC.TXT A_B.HTM DIR_X/Y. MY_FILE_.GZ NNNNNNNN.DOC README.TXT README1.TXT", names(ib.Root, 0));
		assertTrue(ib.Estimate(root, true) > 0);
		assertTrue(ib.getTruncated());
		// Joliet keeps the first 60 characters of the stem plus the extension, while the primary
		// tree keeps 8.
		assertTrue(names(ib.Root, 1).contains(longName.substring(0, 60) + ".doc"));
		new File(root, longName).delete();
		assertTrue(ib.Estimate(root, true) > 0);
		assertFalse(ib.getTruncated());
		assertTrue(names(ib.Root, 1).contains("a+b.html abc.txt dir.x/y my file.tar.gz"));
	}

	@Test public void mergePaths() throws Exception {
		file("root/docs/old.txt", "");
		file("root/keep.txt", "old");
		File folder = file("m1/new.txt", "").getParentFile();
		File single = file("m2/solo.txt", "");
		File over = file("m3/keep.txt", "new");
		ISOBuilder ib = new ISOBuilder();
		// The paths pair up by index with targets: a folder into /docs, one file renamed with '\'
		// separators, the same folder again into /c/, and m3 into the root.
		ib.setMergePath(new Vector<>(Arrays.asList(folder.getPath(), single.getPath(), folder.getPath(), over.getParent())),
			new Vector<>(Arrays.asList("/docs", "a\\b\\renamed.txt", "/c/", "")));
		assertTrue(ib.Estimate(new File(tmp.getRoot(), "root").getPath(), false) > 0);
		assertEquals("A/B/RENAMED.TXT C/NEW.TXT DOCS/NEW.TXT OLD.TXT KEEP.TXT", names(ib.Root, 0));
		assertEquals("4", ib.getDirCountText());
		// m3's keep.txt replaces the one in the source folder.
		assertEquals(over, ((ISOBuilder.Entry)ib.Root.vSorted[0].lastElement()).f);
	}

	@Test public void abortAndErrors() throws Exception {
		file("big.bin", String.join("", Collections.nCopies(300000, "x")));
		final ISOBuilder ib = new ISOBuilder();
		int blocks = ib.Estimate(tmp.getRoot().getPath(), true);
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The user presses Cancel while the first sectors go out.
		long left = ib.Build(tmp.getRoot().getPath(), "", true, new DataOutputStream(new OutputStream() {
			public void write(int b) { bytes.write(b); }
			// Aborts after the first array write, as if Cancel were pressed during the first
			// sectors.
			public void write(byte[] b, int o, int n) { bytes.write(b, o, n); ib.abortBuild(); }
		}));
		assertEquals(-1, ib.getBuildPercent());
		// The returned value is the count of bytes never written.
		assertTrue(left > 0 && bytes.size() < blocks * 2048L && left == blocks * 2048L - bytes.size());
		ISOBuilder bad = new ISOBuilder();
		assertTrue(bad.Estimate(new File(tmp.getRoot(), "missing").getPath(), false) <= 0);
		assertEquals(0, bad.getBlockCount());
		// A plain file given as the source yields -1.
		assertEquals(-1, ib.Estimate(new File(tmp.getRoot(), "big.bin").getPath(), false));
		new Globals().Init();
		ISOProgress ip = new ISOProgress(ib);	// the progress dialog's poll thread ends, without success
		ip.t.join(10000);
		assertFalse(ip.t.isAlive() || ip.getSuccess());
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// Closes the next message box or file dialog that shows, as the user does; returns what it showed
	static List<String> close() {
		List<String> shown = new Vector<>();
		new Thread(() -> {
			for (int i = 0; i < 200 && shown.isEmpty(); i++) {
				for (Window w : Window.getWindows()) {
					Container c = w instanceof JDialog ? ((JDialog) w).getContentPane() : null;
					// An option dialog holds its JOptionPane as the first component of the content
					// pane, while an AWT FileDialog is itself the window.
					Object o = c != null && c.getComponentCount() > 0 ? c.getComponent(0) : w;
					if (w.isShowing() && (o instanceof FileDialog || o instanceof JOptionPane)) {
						shown.add(o instanceof JOptionPane ? "" + ((JOptionPane) o).getMessage() : "file dialog");
						w.dispose();
						break;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
		return shown;
	}

	// Tools > Create ISO: a cancelled save dialog does not enable Build; an image file that cannot be
	// made, or a source folder that cannot be used, is reported, and the dialog stays open
	@Test public void isoDialogFailures() throws Exception {
		new Globals().Init();
		file("src/a.txt", "a");
		ISODialog d = new ISODialog(ISODialog.MODE_FILE);
		d.setVisible(true);
		((JComboBox) field(d, "FSCombo")).setSelectedItem("ISO-9660");
		d.SourceText.setText(new File(tmp.getRoot(), "src").getPath());
		d.SourceText.postActionEvent();
		JButton build = (JButton) field(d, "BuildAllButton");
		// This is started before the click, because the modal save dialog blocks doClick until it
		// is closed.
		List<String> shown = close();	// the save dialog, cancelled
		((JButton) field(d, "ImageButton")).doClick();
		assertEquals("[file dialog]", shown.toString());
		assertFalse(build.isEnabled());
		d.ImageText.setText(new File(tmp.getRoot(), "missing/out.iso").getPath());
		// Sets what a chosen file would set, so that checkReady can enable Build.
		d.bDestSet = true;
		d.checkReady();
		shown = close();
		build.doClick();
		assertTrue(d.isDisplayable());
		assertTrue(shown.toString(), shown.get(0).endsWith("missing/out.iso (No such file or directory)"));
		d.SourceText.setText(new File(tmp.getRoot(), "nosrc").getPath());
		shown = close();
		build.doClick();
		assertTrue(d.isDisplayable());
		assertEquals("[" + new Language().getString("IB.MD6") + "]", shown.toString());
		d.dispose();
	}

	// Jobs > New, ISO built from a folder, on a duplicator with a BD DL drive: BD DL is offered as
	// CreateJob allows it, and reported when chosen
	@Test public void isoDialogMedia() throws Exception {
		new Globals().Init();
		file("src/a.txt", "a");
		ISODialog d = new ISODialog(ISODialog.MODE_VIRTUAL);
		// Both flags must be set before BD DL is offered in the media list.
		d.setAllowBD(true);
		d.setAllowBDDL(true);
		JComboBox media = (JComboBox) field(d, "MediaTypeCombo");
		media.setSelectedItem("BD DL (50GB)");
		assertEquals("BD DL (50GB)", media.getSelectedItem());
		((JComboBox) field(d, "FSCombo")).setSelectedItem("ISO-9660");
		d.SourceText.setText(new File(tmp.getRoot(), "src").getPath());
		d.SourceText.postActionEvent();
		((JButton) field(d, "BuildAllButton")).doClick();
		assertTrue(d.getIsBD() && d.getIsBDDL());
	}
}
