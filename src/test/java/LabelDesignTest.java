/*
 * Drives the label designer's model end to end. A CDImage over the shared 339-pixel image b is
 * filled with text, images and shapes, written by TemplateFile, read back and compared, then
 * rendered by CDprinterApp into print files whose sizes, position commands and raster bytes are
 * checked. Globals.sUserDirectory is static, so each test points it at a temporary folder first
 * and puts it back afterwards. CDtext line layout and cursor hit-testing are checked separately
 * against font metrics.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Disc labels designed, saved as templates, reopened and printed through the program's classes. */
public class LabelDesignTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	String userDir;
	/**
	 * TYPE_3BYTE_BGR keeps the raster a DataBufferByte, which the pixel comparison in
	 * everyObjectTypeSurvivesTheTemplate casts to.
	 */
	BufferedImage b = new BufferedImage(339, 339, BufferedImage.TYPE_3BYTE_BGR);	// 4.7" at 72 dpi

	@Before
	public void templatesTempFilesGoToTheUserDirectory() {
		// Kept so restore can put the static value back; otherwise later tests would still write
		// into a deleted temporary folder.
		userDir = Globals.sUserDirectory;
		Globals.sUserDirectory = tmp.getRoot().getPath();
	}

	@After
	public void restore() {
		Globals.sUserDirectory = userDir;
		new File("$$image_temp$$").delete();	// CDImage's copy of the last image it drew
	}

	CDImage label() {
		// A new empty label on each call, used both for designing and as the blank baseline when
		// print sizes are compared.
		return new CDImage(b, 72, 0, 4.7, 4.7, 1.5, 0, 0, 0, 1, Color.white);
	}

	String image() throws Exception {
		// A 40 by 20 filled oval saved as PNG to a new temporary file, so each call yields a
		// distinct readable image file.
		BufferedImage i = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		i.getGraphics().fillOval(0, 0, 40, 20);
		File f = tmp.newFile();
		ImageIO.write(i, "png", f);
		return f.getPath();
	}

	/**
	 * Rectangles handed to CDImage's add methods are in inches on the label; resized divides pixel
	 * sizes by 72 before passing them.
	 */
	Rectangle2D.Double r(double x, double y, double w, double h) {
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * Mutates s (printer index and PrintFile), so after the call s.PrintFile names the file just
	 * written, which first() then reads; returns that file's byte count.
	 */
	long print(CDprinterSettings s, int printer, CDImage cdi) throws Exception {
		s.cd_printer = printer;
		s.setPrintFile(tmp.newFile().getPath());
		new CDprinterApp(s, -1).PrintCD(s, cdi);
		return new File(s.PrintFile).length();
	}

	@Test
	public void designSaveReopenSaveAgainAndPrint() throws Exception {
		CDImage cdi = label();
		// Each add returns the new object's index in insertion order, hence 0, 1 and 2.
		assertEquals(0, cdi.addTextString(b, 72, "Dialog,1,24,0,0,0,0,0,My Disc", r(1, 1, 1.5, 0.3), 0, cdi.OBJECT_TYPE_TEXT));
		assertEquals(1, cdi.addImageFile(b, 72, r(1, 3, 1, 1), image()));
		assertEquals(2, cdi.addGraphicPrimative(b, 72, r(3, 1.5, 1, 0.5), cdi.OBJECT_TYPE_BOXFILL, Color.blue, 1));
		String t = new File(tmp.getRoot(), "label.rpt").getPath();
		assertTrue(new TemplateFile(t).Save(cdi, null, new CDthumbnail(b)));
		// Saving over a template that already exists must succeed too.
		assertTrue("a second save", new TemplateFile(t).Save(cdi, null, new CDthumbnail(b)));
		CDImage re = new TemplateFile(t).getCDImageClass();
		assertEquals(3, re.entries);
		// Unlike the first saves, this one passes the template's own path as the second argument.
		assertTrue("the reopened label saved again", new TemplateFile(t).Save(re, t, new CDthumbnail(b)));
		re = new TemplateFile(t).getCDImageClass();
		CDprinterSettings s = new CDprinterSettings();
		// printer takes 0 and then 5. A label holding the reopened objects must print to a larger
		// file than a blank one, which shows the objects survived both the save and the reopen.
		for (int printer = 0; printer < 8; printer += 5) {	// Signature4 (thermal), FlashJet 4800 (inkjet)
			long blank = print(s, printer, label());
			assertTrue(CDprinterSettings.Printers[printer], blank > 0 && print(s, printer, re) > blank);
		}
	}

	@Test
	public void quietPrintFillsInsertStrings() throws Exception {
		CDImage cdi = label();
		cdi.addTextString(b, 72, "Dialog,0,24,0,0,0,0,0,%1%", r(0.8, 1, 2, 0.3), 0, cdi.OBJECT_TYPE_TEXT);
		CDprinterSettings s = new CDprinterSettings();
		s.templateFileName = new File(tmp.getRoot(), "quiet.rpt").getPath();
		// Quiet printing reads the label from s.templateFileName, so it is saved there first,
		// without a thumbnail.
		assertTrue(new TemplateFile(s.templateFileName).Save(cdi, null, null));
		long[] len = new long[2];
		String[] text = {"I", "WWWWWWWWWW"};
		// The same template is printed twice, with %1% filled by one narrow letter and then by ten
		// W's. More text makes more print data, so len[1] > len[0] shows the insert string reached
		// the printout.
		for (int i = 0; i < 2; i++) {
			Vector v = new Vector();
			v.add(text[i]);
			s.setInsertStrings(v);
			s.setPrintFile(tmp.newFile().getPath());
			// In this mode the constructor does the whole print; PrintCD is not called.
			new CDprinterApp(s, CDprinterApp.CD_PRINTER_APP_QUITE_PRINT);
			len[i] = new File(s.PrintFile).length();
		}
		assertTrue(len[0] > 0 && len[1] > len[0]);
	}

	@Test
	public void insertStringsAreNumberedAndExpanded() {
		CDprinterSettings s = new CDprinterSettings();
		// By the expected arrays, a leading %3% is stripped and numbers its string, and "four"
		// follows it. Strings with an unusable prefix keep their text, and the empty string
		// becomes a single space.
		Vector v = new Vector(Arrays.asList(new String[] {"%3%three", "four", "%%x", "%0%y", "", "%12"}));
		s.setInsertStrings(v);
		assertArrayEquals(new String[] {"three", "four", "%%x", "%0%y", " ", "%12"}, s.insertStrings);
		assertArrayEquals(new int[] {2, 3, 4, 0, 1, 2}, s.insertStringTbl);
		// Expansion fills %3% and %4%. %9% has no string and becomes empty, which leaves the
		// double space, while %x% and a lone % stay as written.
		CDtext t = new CDtext(b.createGraphics(), "Dialog,0,20,0,0,0,0,0,Disc %3% of %4%, %9% %x% 100%");
		t.ExpandTextString(s.insertStrings, s.insertStringTbl);
		assertEquals("Disc three of four,  %x% 100%", t.textStr);
	}

	@Test
	public void everyObjectTypeSurvivesTheTemplate() throws Exception {
		CDImage cdi = label();
		String text = "Dialog,0,14,1,0,255,0,0,two\nlines";
		cdi.addTextString(b, 72, text, r(1, 0.8, 1.5, 0.3), 0, cdi.OBJECT_TYPE_TEXT);
		// Rotates the object just added, so a rotated object also goes through the template.
		cdi.rotateSelected();
		cdi.addTextString(b, 72, text, r(1.5, 0.3, 1.5, 0.3), 0, cdi.OBJECT_TYPE_ARCTEXT);
		cdi.addTextStringBox(b, 72, text, r(0.6, 1.5, 1.2, 0.8), 0, cdi.OBJECT_TYPE_TEXTBOX, 14);
		cdi.addTextStringBox(b, 72, text, r(3, 0.8, 1, 0.5), 0, cdi.OBJECT_TYPE_ARCTEXTBOX, 14);
		cdi.addBarCode(b, 72, "Dialog,0,10,0,0,0,0,0,CODE39", r(1, 3.3, 1.5, 0.4), 1);
		cdi.addImageFile(b, 72, r(3, 3, 1, 1), image());
		// Shape i is placed at (0.4 + 0.5i, 2.4 + 0.1i), size 0.4 by 0.3 inches and line width
		// 2.5, so the sixth sits at (2.9, 2.9).
		int[] shapes = {cdi.OBJECT_TYPE_LINE, cdi.OBJECT_TYPE_CURVE, cdi.OBJECT_TYPE_BOX, cdi.OBJECT_TYPE_BOXFILL,
			cdi.OBJECT_TYPE_ARC, cdi.OBJECT_TYPE_ARCFILL};
		for (int i = 0; i < shapes.length; i++)
			cdi.addGraphicPrimative(b, 72, r(0.4 + i * 0.5, 2.4 + i * 0.1, 0.4, 0.3), shapes[i], Color.green, 2.5);
		cdi.addBackGroundImage(image());
		String t = new File(tmp.getRoot(), "all.rpt").getPath();
		assertTrue(new TemplateFile(t).Save(cdi, null, new CDthumbnail(b)));
		CDImage re = new TemplateFile(t).getCDImageClass();
		assertEquals(cdi.entries, re.entries);
		BufferedImage b2 = new BufferedImage(339, 339, BufferedImage.TYPE_3BYTE_BGR);
		// Both labels are drawn at 72 dpi over gray into images of the same size. Identical bytes
		// mean every object, including the rotation and the background image, came back with the
		// same geometry and style.
		cdi.LoadBufferedImage(b, 72, Color.gray, false, null, null, false);
		re.LoadBufferedImage(b2, 72, Color.gray, false, null, null, false);
		assertArrayEquals(((DataBufferByte)b.getRaster().getDataBuffer()).getData(),
			((DataBufferByte)b2.getRaster().getDataBuffer()).getData());
	}

	@Test
	public void anImageWhoseFileIsGoneIsNotAdded() {
		// A missing file gives -1 instead of an index, and no entry is added.
		assertEquals(-1, label().addImageFile(b, 72, r(1, 1, 1, 1), new File(tmp.getRoot(), "gone.png").getPath()));
	}

	@Test
	public void deletingTheLastObjectSelectsTheNewLast() {
		CDImage cdi = label();
		cdi.addTextString(b, 72, "Dialog,0,24,0,0,0,0,0,Disc", r(1, 1, 1, 0.3), 0, cdi.OBJECT_TYPE_TEXT);
		cdi.addGraphicPrimative(b, 72, r(1, 2, 1, 0.5), cdi.OBJECT_TYPE_BOX, Color.blue, 1);
		// The box was added last and is selected; deleting it must leave the remaining text
		// selected.
		cdi.deleteSelected();
		assertEquals(cdi.OBJECT_TYPE_TEXT, cdi.getSelectedType());
	}

	@Test
	public void labelSettingsKeepTheirFileNamesAndPrinterOptions() {
		// Settings.sFile is static; it is saved here and put back before any assertion runs.
		String file = Settings.sFile;
		Settings sf = new Settings(new File(tmp.getRoot(), "Settings.dat").getPath());
		CDprinterSettings s = new CDprinterSettings();
		s.templateFileName = "label.rpt";
		s.PrinterSpecificOptions[3] = "7";
		s.saveTrueLabelSettings(sf);
		CDprinterSettings re = new CDprinterSettings();
		re.loadTrueLabelSettings(sf);
		Settings.sFile = file;
		assertEquals("label.rpt", re.templateFileName);
		assertEquals("7", re.PrinterSpecificOptions[3]);
		// CurrentFilePath was never set before saving and must read back as null.
		assertNull("one saved unset", re.CurrentFilePath);
	}

	@Test
	public void thumbnailsLeaveNoFileOpen() throws Exception {
		File t = new File(tmp.getRoot(), "thumb.rpt");
		assertTrue(new TemplateFile(t.getPath()).Save(label(), null, new CDthumbnail(b)));
		// Twenty reads in a row, each of which must release the template file.
		for (int i = 0; i < 20; i++)
			assertNotNull(new TemplateFile(t.getPath()).getThumbnail());
		// /proc/self/fd is a Linux facility, so this check needs a Linux system.
		for (File fd : new File("/proc/self/fd").listFiles())	// each a link to a file the process has open
			assertNotEquals(t.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test
	public void rotatingATextEmptiedWhileTypedTurnsNoOtherObject() throws Exception {
		// The operating system and a temporary settings file are set before the frame is built,
		// since the frame saves its settings when it closes.
		Globals g = new Globals();
		g.setOperatingSystem(System.getProperty("os.name"));
		g.setSettingsFile(new File(tmp.getRoot(), "Settings.dat").getPath());
		PrintFrame f = new PrintFrame(new CDprinterSettings());
		f.setSize(400, 460);
		f.setVisible(true);
		f.redraw();
		Rectangle2D.Double first = null;
		for (int i = 0; i < 2; i++) {	// two texts typed onto the label
			f.tool = f.cdi.OBJECT_TYPE_TEXT;
			f.insert(r(1, 1 + i, 0.1, 0.1));
			PrintFrame.ak.insertChar('X');
			if (i == 0)
				first = (Rectangle2D.Double) f.selRect.clone();
			f.endEdit();
		}
		// Selects the first text again by clicking at its centre.
		f.selected = f.cdi.getSelection(new Point2D.Double(first.getCenterX(), first.getCenterY()), f.selRect);
		PrintFrame.ak.begin(f.storedRect(), 1);
		PrintFrame.ak.setText("");	// the first emptied, then Rotate
		// Rotating the emptied text must remove it, leaving one entry, and must not rotate the
		// other text.
		f.arrange("LD.Rotate");
		f.dispose();
		// invokeAndWait on an empty Runnable returns only after the events queued by dispose have
		// run.
		SwingUtilities.invokeAndWait(new Thread());	// its settings are saved as it closes
		assertEquals(1, f.cdi.entries);
		assertFalse("the other text turned", f.cdi.IsSelectedBoundsRotated());
	}

	/** The first ESC*p position, X along the line or Y down, in the print file; -1 if none. */
	int first(CDprinterSettings s, String axis) throws Exception {
		// ISO-8859-1 maps each byte to one char, so binary print data decodes without loss and
		// match offsets equal byte offsets.
		String prn = new String(Files.readAllBytes(new File(s.PrintFile).toPath()), "ISO-8859-1");
		// For example, a file containing ESC*p120X followed by ESC*p40Y gives 120 for "X" and 40
		// for "Y".
		Matcher m = Pattern.compile("\u001B\\*p(\\d+)" + axis).matcher(prn);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	@Test
	public void thermalPrintWithHorizontalOffsetCompletesMovedAlongTheLine() throws Exception {
		CDImage cdi = label();
		cdi.addGraphicPrimative(b, 72, r(0, 2, 4.7, 0.7), cdi.OBJECT_TYPE_BOXFILL, Color.black, 1);
		CDprinterSettings s = new CDprinterSettings();
		for (int printer = 0; printer < 5; printer++) {	// the thermal printers
			print(s, printer, cdi);
			int x = first(s, "X"), y = first(s, "Y");
			// Each printer has its own offset slot. An offset of 20 must move the first X position
			// by exactly 20 and leave Y unchanged.
			s.Horizontal_offset[printer] = 20;
			String p = CDprinterSettings.Printers[printer];
			assertTrue(p, print(s, printer, cdi) > 0);
			if (printer != 2) {	// PowerPro's position commands are not plain text
				assertEquals(p, x + 20, first(s, "X"));
				assertEquals(p, y, first(s, "Y"));
			}
		}
	}

	@Test
	public void thermalPrintSendsEveryDotTheDitherLaysDown() throws Exception {
		CDImage cdi = label();
		cdi.addGraphicPrimative(b, 72, r(1, 2, 2, 0.7), cdi.OBJECT_TYPE_BOXFILL, Color.black, 1);
		cdi.addTextString(b, 72, "Dialog,0,24,0,0,0,0,0,Hello World", r(1, 1, 2, 0.5), 0, cdi.OBJECT_TYPE_TEXT);
		CDprinterSettings s = new CDprinterSettings();
		for (int printer : new int[] {3, 4}) {	// PowerPro 3 (and Signature4, SignaturePro) and Prism
			print(s, printer, cdi);
			byte[] prn = Files.readAllBytes(new File(s.PrintFile).toPath());
			// Decoded as ISO-8859-1 so that m.end() is also an index into prn.
			Matcher m = Pattern.compile("\u001B\\*b(\\d+)W").matcher(new String(prn, "ISO-8859-1"));
			int sent = 0, dots = 0;
			// The search resumes after each row's data, so data bytes that happen to look like a
			// row header are never taken as one.
			for (int i = 0; m.find(i); ) {	// each row: ESC*b<n>W, then n bytes of dots
				int n = Integer.parseInt(m.group(1));
				for (i = m.end(); i < m.end() + n; i++)
					sent += Integer.bitCount(prn[i] & 0xff);
			}
			// Dots holds the dot counts the print recorded for this printer; their total must
			// equal the set bits actually sent.
			for (int d : s.Dots[printer])
				dots += d;
			assertEquals(CDprinterSettings.Printers[printer], dots, sent);
		}
	}

	/** A text object dragged by its handle to factor times its size d, laid out as the designer lays it out. */
	CDtext resized(String name, double factor, Dimension d) {
		// Measures the text's natural size, adds it in a box of that size in inches, and resizes
		// the box by factor with SizeSelected. It then lays t out in the scaled box, using the
		// scale the label chose. d returns the natural size to the caller.
		CDImage cdi = label();
		CDtext t = new CDtext(b.createGraphics(), name);
		t.setLineMap(false, 72, 72, 0, 0, false, 1, 0, 0, 339, 339);
		d.setSize(t.getTextBounds(new Dimension()));
		cdi.addTextString(b, 72, name, r(1, 1, d.getWidth() / 72, d.getHeight() / 72), 0, cdi.OBJECT_TYPE_TEXT);
		cdi.SizeSelected(r(1, 1, d.getWidth() * factor / 72, d.getHeight() * factor / 72));
		t.setLineMap(false, 72, 72, d.getWidth() * factor, d.getHeight() * factor, false, cdi.getSelectedScale(), 0, 0, 339, 339);
		return t;
	}

	@Test
	public void resizedTextStaysInItsBox() {
		Dimension d = new Dimension();
		CDtext t = resized("Dialog,0,24,0,0,0,0,0,WWWW iiii", 0.5, d);
		GeneralPath gp = new GeneralPath();
		t.DrawText(gp);
		// With factor 0.5 and the box starting at 72 pixels, the right edge must fall at 72 plus
		// half the natural width, within 2 pixels.
		assertEquals(72 + d.getWidth() / 2, gp.getBounds2D().getMaxX(), 2);
		// The click lands at 90 percent of the halved box. An offset above 4 is past "WWWW " and
		// inside "iiii".
		int off = t.TextCursorGetOffset(72 + d.getWidth() * 0.45, 72 + d.getHeight() / 4);
		assertTrue("a click near its end is in its last word", off > 4);
	}

	@Test
	public void clickHighInAnEnlargedTextPutsTheCursorAfterTheHalfClicked() {
		Dimension d = new Dimension();
		CDtext t = resized("Dialog,0,24,0,0,0,0,0,Hello World", 4, d);
		Font f = new Font("Dialog", 0, 24);
		FontRenderContext frc = b.createGraphics().getFontRenderContext();
		// Unscaled widths of "Hello Wor" and "Hello Worl". The click is three quarters across the
		// l, scaled by 4. Its height is half the natural height, which is an eighth of the
		// enlarged box. Offset 10 is just after the l.
		double wor = f.getStringBounds("Hello Wor", frc).getWidth(), worl = f.getStringBounds("Hello Worl", frc).getWidth();
		assertEquals("right half of the l, near the top", 10,
			t.TextCursorGetOffset(72 + 4 * (wor + (worl - wor) * 0.75), 72 + d.getHeight() / 2));
	}

	@Test
	public void wordsAfterAWordWiderThanItsBoxStayOnTheirLine() {
		CDtext t = new CDtext(b.createGraphics(), "Dialog,0,24,0,0,0,0,0,Supercalifragilistic ab cd ef");
		t.setLineMap(false, 72, 72, 100, 100, true, 1, 0, 0, 339, 339);
		assertEquals("ab cd ef", t.textStr.substring(t.LineStart[1], t.LineEnd[1]));
	}

	@Test
	public void clickAtTheTopRightOfAnArcTextsBoxIsAtItsEnd() {
		CDtext t = new CDtext(b.createGraphics(), "Dialog,0,24,0,0,0,0,0,Hello World");
		// Laid out once at an arbitrary position to get its box, then again in that box. A click
		// at the box's top right must give 11, the length of "Hello World".
		t.setLineMap(true, 110, 40, 10, 24, false, 1, 0, 0, 339, 339);
		Rectangle2D.Double r = t.setArcTextBounds(new Rectangle2D.Double());	// its box, as the designer selects it
		t.setLineMap(true, r.x, r.y, r.width, r.height, false, 1, 0, 0, 339, 339);
		assertEquals(11, t.TextCursorGetOffset(r.getMaxX(), r.y));
	}
}
