/*
 * The label designer's window. It keeps the label's objects in a CDImage, draws them into bi at a
 * whole number of pixels per inch fitted to the panel, and paints bi with the selection outline,
 * the drag outline and the text cursor on top. Menu commands either choose a tool or change the
 * settings. A mouse drag with a tool inserts an object; without one it selects, moves or resizes
 * the object under the pointer. All positions are kept in inches by dividing pixels by res. Text
 * is typed in place through AddKey, and endEdit ends that editing before most other commands.
 * Settings are read from the settings file when the window opens and written back when it closes.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The disc label designer's window. It shows the label as CDImage draws it and edits it through
 * CDImage, CDtext, TemplateFile, CDthumbnail, CDcalibrate and CDprinterSettings; CDprinterApp
 * previews and prints it.
 */
public class PrintFrame extends JFrame implements ActionListener {
	static final long serialVersionUID = 0L;

	/**
	 * The one settings object. The dialogs write into it, and label building and printing read
	 * from it.
	 */
	CDprinterSettings s;
	/**
	 * Replaced by New and Open, so never keep a reference to it elsewhere.
	 */
	CDImage cdi;
	CDprinterApp printerApp;
	BufferedImage bi;				// the label drawn at the window's scale
	int res;						// pixels per inch of bi
	LabelPanel lp = new LabelPanel();
	Language l = new Language();
	/**
	 * s.FontName stores an index into this list; fontName falls back to "Dialog" when that index
	 * is out of range.
	 */
	String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

	boolean CurrentCursorPaint1_On = false;	// blink phase of the text cursor
	boolean TextCursorOnScreen = false;		// a text is being edited
	/**
	 * Held statically, so every PrintFrame reads the handler assigned by the most recently
	 * constructed window.
	 */
	static AddKey ak;
	Timer blink;

	int tool = 0;					// object type the next mouse drag inserts, 0 to select
	String pending;					// image file or bar code text waiting for its place
	boolean selected = false;
	/**
	 * This is the on-screen shape. When CDImage reports rotated bounds, storedRect swaps its width
	 * and height back to the shape CDImage stores.
	 */
	Rectangle2D.Double selRect = new Rectangle2D.Double();	// selection on screen, in inches
	Rectangle2D.Double dragRect;	// outline while dragging, in inches
	Point2D.Double dragStart;
	/**
	 * 0 means the current press neither moves nor sizes anything.
	 */
	int dragMode = 0;				// 1 move, 2 size

	public PrintFrame(CDprinterSettings s) {
		this.s = s;
		// Loaded before anything else, so the blank label and the disc checks below use the stored
		// sizes.
		s.loadTrueLabelSettings(new Settings(new Globals().getSettingsFile()));
		printerApp = new CDprinterApp(s, -1);	// no action: it only previews and prints
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// A running Swing timer keeps firing after its window is disposed, so it is
				// stopped here.
				blink.stop();
				PrintFrame.this.s.saveTrueLabelSettings(new Settings(new Globals().getSettingsFile()));
			}
		});
		JMenuBar mb = new JMenuBar();
		// A null entry becomes a separator. Each item's language key is also its action command,
		// which actionPerformed compares against.
		menu(mb, "LD.File", new String[] {"LD.New", "LD.Open", "LD.Save", "LD.SaveAs", null, "LD.Preview", "LD.Print", null, "LD.Close"});
		menu(mb, "LD.Insert", new String[] {"LD.Text", "LD.ArcText", "LD.TextBox", "LD.ArcTextBox", "LD.Symbol", null,
			"LD.Image", "LD.Background", "LD.NoBackground", "LD.Barcode", null,
			"LD.Line", "LD.Box", "LD.FilledBox", "LD.Arc", "LD.FilledArc", "LD.Curve"});
		menu(mb, "LD.Arrange", new String[] {"LD.Rotate", "LD.Forward", "LD.ToFront", "LD.Backward", "LD.ToBack", null, "LD.Delete"});
		menu(mb, "LD.Format", new String[] {"LD.Font", "LD.TextColour", "LD.GraphicsColour", "LD.LineWidth"});
		menu(mb, "LD.Settings", new String[] {"LD.Printer", "LD.DiscSize", "LD.Calibrate"});
		setJMenuBar(mb);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lp, BorderLayout.CENTER);
		MouseInputAdapter mm = new Mouse();
		lp.addMouseListener(mm);
		lp.addMouseMotionListener(mm);
		ak = new AddKey(this);
		lp.addKeyListener(ak);
		// Without focus the panel gets no key events; mousePressed asks for focus so that typing
		// reaches AddKey.
		lp.setFocusable(true);
		// A template that fails to load leaves cdi null, and a blank label is then built from the
		// disc settings.
		if (s.templateFileName != null)
			cdi = new TemplateFile(s.templateFileName).getCDImageClass();
		if (cdi == null)
			newLabel();
		// Adjusts the label to the current settings.
		cdi.checkForSettingChange(s);
		setTitle();
		// Flips the cursor's blink phase every 500 ms through the shared AddKey.
		blink = new Timer(500, new CursorBlinkListener(ak));
		blink.start();
	}

	void menu(JMenuBar mb, String name, String[] items) {
		JMenu m = new JMenu(l.getString(name));
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				m.addSeparator();
				continue;
			}
			JMenuItem mi = new JMenuItem(l.getString(items[i]));
			mi.setActionCommand(items[i]);
			mi.addActionListener(this);
			m.add(mi);
		}
		mb.add(m);
	}

	void setTitle() {
		setTitle(l.getString("LD.Designer") + ((s.templateFileName == null) ? "" : " - " + s.templateFileName));
	}

	/** True when the settings hold a disc size the window can be fitted to. */
	public boolean valid_discSize(CDprinterSettings s) {
		// Example: diameter 4.72, card height 4.72 and margin 0.1 pass, since 0.2 < 4.72. A margin
		// of 2.4 fails, since 4.8 is not below 4.72.
		return s.DiscDiameter > 0 && s.DiscCardHeight > 0 && s.DiscCardHeight <= s.DiscDiameter
			&& s.HubSize >= 0 && s.DiscMargin >= 0 && s.DiscMargin * 2 < s.DiscCardHeight;
	}

	void newLabel() {
		cdi = new CDImage(null, 72, s.DiscShape, s.DiscDiameter, s.DiscCardHeight, s.HubSize, s.DiscMargin,
			s.DiscCenterLineDiameter, s.DiscCenterLineWidth, s.DisplayUnits, Color.white);
	}

	/** Starts over with the label in cdi: nothing selected, the window fitted to its size. */
	void showLabel() {
		endEdit();
		selected = false;
		tool = 0;
		setTitle();
		if (valid_discSize(s))
			setSize(getWidth(), (int)(lp.getWidth() * s.DiscCardHeight / s.DiscDiameter) + getHeight() - lp.getHeight());
		redraw();
	}

	/** Redraws the label at the panel's size. */
	void redraw() {
		int w = lp.getWidth();
		if (w <= 0)
			return;
		// Pixels per inch come from the tighter of the two directions, truncated. For example, a
		// panel 600×400 with diameter and card height both 4.72 gives min(127.1, 84.7), which is
		// 84.
		res = (int)Math.min(w / cdi.getDiscDiameter(), lp.getHeight() / cdi.getDiscCardHeight());
		// A panel under one inch would give 0, and 0 would make inches() divide by zero.
		if (res < 1)
			res = 1;
		// bi is reallocated only when the scaled label size changes; otherwise it is redrawn in
		// place.
		if (bi == null || bi.getWidth() != cdi.getImageWidth(res) || bi.getHeight() != cdi.getImageHeight(res))
			bi = new BufferedImage(cdi.getImageWidth(res), cdi.getImageHeight(res), BufferedImage.TYPE_3BYTE_BGR);
		cdi.LoadBufferedImage(bi, res, Color.lightGray, false, s.insertStrings, s.insertStringTbl, false);
		// The cursor shape is in pixels of bi, so it is laid out again after any change of scale.
		if (ak.display_chars)
			ak.layout();
		lp.repaint();
	}

	String fontName() {
		return (s.FontName >= 0 && s.FontName < fonts.length) ? fonts[s.FontName] : "Dialog";
	}

	/** The text parameter string of a new text or bar code from the settings' font. */
	String textName(String text) {
		// CDtext measures with bi's graphics, so redraw must already have created bi.
		return new CDtext(bi.createGraphics(), fontName(), s.FontItalic, s.FontBold, s.FontPointSize,
			s.FontAlignment, s.Orientation, s.FontColor, text).toString();
	}

	// ---------------------------------------------------------------- menu actions

	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		// These run before endEdit. Delete and Rotate end the edit themselves, and reordering
		// leaves a text that is being typed open.
		if (c.equals("LD.Delete") || c.equals("LD.Rotate") || c.equals("LD.Forward") || c.equals("LD.ToFront")
				|| c.equals("LD.Backward") || c.equals("LD.ToBack")) {
			arrange(c);
			return;
		}
		// Returns before endEdit so the text being edited stays open for CharMap to insert into.
		if (c.equals("LD.Symbol")) {
			if (ak.display_chars)
				new CharMap(getX() + getWidth(), getY(), ak.ct.fontName);
			else
				JOptionPane.showMessageDialog(this, l.getString("LD.SymbolHint"));
			return;
		}
		// Every other command first ends in-place typing, which removes a text left empty.
		endEdit();
		if (c.equals("LD.New")) {
			s.templateFileName = null;
			newLabel();
			showLabel();
		} else if (c.equals("LD.Open"))
			open();
		else if (c.equals("LD.Save"))
			save(s.templateFileName);
		else if (c.equals("LD.SaveAs"))
			save(null);
		else if (c.equals("LD.Preview"))
			new CDprinterApp.CDpreview(printerApp, s, cdi, getX() + 20, getY() + 20, 200);
		else if (c.equals("LD.Print")) {
			// PrintCD writes to s.PrintFile, which the chooser has just set.
			if (choosePrintFile()) {
				// Printing runs on the event thread, so the wait cursor shows until it returns.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				printerApp.PrintCD(s, cdi);
				setCursor(Cursor.getDefaultCursor());
				JOptionPane.showMessageDialog(this, l.getString("LD.Printed") + " " + s.PrintFile);
			}
		} else if (c.equals("LD.Close"))
			dispose();
		else if (c.equals("LD.Text"))
			tool = cdi.OBJECT_TYPE_TEXT;
		else if (c.equals("LD.ArcText"))
			tool = cdi.OBJECT_TYPE_ARCTEXT;
		else if (c.equals("LD.TextBox"))
			tool = cdi.OBJECT_TYPE_TEXTBOX;
		else if (c.equals("LD.ArcTextBox"))
			tool = cdi.OBJECT_TYPE_ARCTEXTBOX;
		else if (c.equals("LD.Image")) {
			// pending holds the image path until the mouse release places the image.
			if ((pending = chooseFile(new String[] {"jpg", "jpeg", "png", "gif", "bmp"}, false)) != null)
				tool = cdi.OBJECT_TYPE_IMAGE;
		} else if (c.equals("LD.Background")) {
			String f = chooseFile(new String[] {"jpg", "jpeg", "png", "gif", "bmp"}, false);
			if (f != null) {
				cdi.addBackGroundImage(f);
				redraw();
			}
		} else if (c.equals("LD.NoBackground")) {
			cdi.deleteBackGrnd();
			redraw();
		} else if (c.equals("LD.Barcode")) {
			// Cancel gives null; an empty string sets no tool either.
			pending = JOptionPane.showInputDialog(this, l.getString("LD.BarcodeText"));
			if (pending != null && pending.length() > 0)
				tool = cdi.OBJECT_TYPE_BARCODE;
		} else if (c.equals("LD.Line"))
			tool = cdi.OBJECT_TYPE_LINE;
		else if (c.equals("LD.Box"))
			tool = cdi.OBJECT_TYPE_BOX;
		else if (c.equals("LD.FilledBox"))
			tool = cdi.OBJECT_TYPE_BOXFILL;
		else if (c.equals("LD.Arc"))
			tool = cdi.OBJECT_TYPE_ARC;
		else if (c.equals("LD.FilledArc"))
			tool = cdi.OBJECT_TYPE_ARCFILL;
		else if (c.equals("LD.Curve"))
			tool = cdi.OBJECT_TYPE_CURVE;
		else if (c.equals("LD.Font"))
			fontDialog();
		else if (c.equals("LD.TextColour")) {
			Color cl = JColorChooser.showDialog(this, l.getString("LD.TextColour"), s.FontColor);
			if (cl != null) {
				s.setFontColor(cl);
				applyFormat();
			}
		} else if (c.equals("LD.GraphicsColour")) {
			Color cl = JColorChooser.showDialog(this, l.getString("LD.GraphicsColour"), s.GraphicsColor);
			if (cl != null) {
				s.setGraphicsColor(cl);
				applyFormat();
			}
		} else if (c.equals("LD.LineWidth")) {
			// Cancel gives null and changes nothing. Text that does not parse shows an error and
			// leaves the width as it was.
			String w = JOptionPane.showInputDialog(this, l.getString("LD.LineWidth"), "" + s.LineWidth);
			try {
				if (w != null) {
					s.setLineWidth(Double.parseDouble(w));
					applyFormat();
				}
			} catch (NumberFormatException ne) {
				JOptionPane.showMessageDialog(this, l.getString("LD.BadNumber"));
			}
		} else if (c.equals("LD.Printer"))
			printerDialog();
		else if (c.equals("LD.DiscSize"))
			discDialog();
		else if (c.equals("LD.Calibrate"))
			calibrateDialog();
		// A tool still set by an earlier command also brings back the crosshair here.
		if (tool != 0)
			lp.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/** Rotate, reorder or delete the selected object. */
	void arrange(String c) {
		if (!selected)
			return;
		if (c.equals("LD.Delete")) {
			// display_chars is cleared first, so endEdit does not delete an empty text itself;
			// deleteSelected then runs exactly once.
			ak.display_chars = false;
			endEdit();
			cdi.deleteSelected();
			selected = false;
		} else if (c.equals("LD.Rotate")) {
			endEdit();
			if (!selected)
				return;		// endEdit dropped the text, which was left empty
			// Kept so the on-screen rectangle can be swapped if rotation changes whether the
			// bounds count as rotated.
			boolean was = cdi.IsSelectedBoundsRotated();
			// Text objects also turn their text orientation; bar codes only rotate their box.
			if (cdi.IsSelectedTextType() && cdi.getSelectedType() != cdi.OBJECT_TYPE_BARCODE) {
				CDtext t = new CDtext(bi.createGraphics(), cdi.getSelectedName());
				t.changeOrientation();
				cdi.setSelectedName(t.toString());
			}
			cdi.rotateSelected();
			// Example: a selection 2.0 wide and 0.5 tall becomes 0.5 wide and 2.0 tall.
			if (was != cdi.IsSelectedBoundsRotated())
				selRect.setRect(selRect.x, selRect.y, selRect.height, selRect.width);
		} else if (c.equals("LD.Forward"))
			cdi.BringForwardSelected();
		else if (c.equals("LD.ToFront"))
			cdi.BringToFrontSelected();
		else if (c.equals("LD.Backward"))
			cdi.SendBackwardSelected();
		else if (c.equals("LD.ToBack"))
			cdi.SendToBackSelected();
		redraw();
	}

	/** Gives the selected object the settings' font, colour and line width. */
	void applyFormat() {
		if (!selected)
			return;
		// Graphics primitives take colour and line width, and text types take the font. Any other
		// selection returns without a redraw.
		if (cdi.IsSelectedGraphicsPrimType())
			cdi.UpdateGraphicsPrim(bi, res, s.GraphicsColor, s.LineWidth);
		else if (cdi.IsSelectedTextType()) {
			CDtext t = new CDtext(bi.createGraphics(), cdi.getSelectedName());
			// The text's own orientation is passed back, so applying the settings' font does not
			// undo a rotation.
			t.UpdateTextProperties(fontName(), s.FontItalic, s.FontBold, s.FontPointSize, s.FontAlignment, t.orientation, s.FontColor);
			if (cdi.getSelectedType() == cdi.OBJECT_TYPE_BARCODE)
				cdi.UpdateBarCode(bi, res, t.toString());
			else {
				cdi.setSelectedName(t.toString());
				// setText refits plain and arc text to the size of the new font. begin is needed
				// first to lay out ct, and both editing flags are then cleared again.
				ak.begin(storedRect(), t.textStr.length());
				ak.setText(t.textStr);
				ak.display_chars = false;
				TextCursorOnScreen = false;
			}
		} else
			return;
		redraw();
	}

	/** The selected object's rectangle as CDImage stores it, that is before rotation. */
	Rectangle2D.Double storedRect() {
		// Example: a rotated selection shown 0.5 wide and 2.0 tall is stored as 2.0 wide and 0.5
		// tall.
		if (cdi.IsSelectedBoundsRotated())
			return new Rectangle2D.Double(selRect.x, selRect.y, selRect.height, selRect.width);
		return new Rectangle2D.Double(selRect.x, selRect.y, selRect.width, selRect.height);
	}

	void endEdit() {
		if (ak == null || !TextCursorOnScreen)
			return;
		TextCursorOnScreen = false;
		// Only a text opened for typing is tested for being empty; applyFormat leaves both flags
		// cleared, so it never reaches this test.
		if (ak.display_chars && ak.ct.textStr.length() == 0) {
			cdi.deleteSelected();		// an empty text is not kept
			selected = false;
		}
		ak.display_chars = false;
		redraw();
	}

	// ---------------------------------------------------------------- files

	String chooseFile(String[] ext, boolean save) {
		JFileChooser fc = new JFileChooser(s.CurrentFilePath);
		// The first extension names the filter, and it is the one appended to a saved name.
		fc.setFileFilter(new FileNameExtensionFilter(ext[0], ext));
		if ((save ? fc.showSaveDialog(this) : fc.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION)
			return null;
		s.setCurrentFilePath(fc.getCurrentDirectory().getPath());
		String f = fc.getSelectedFile().getPath();
		// The default extension is added only when the file name part has no dot. "label" becomes
		// "label.rpt", while "my.label" is kept as it is.
		if (save && f.indexOf('.', f.lastIndexOf(File.separatorChar) + 1) < 0)
			f = f + "." + ext[0];
		return f;
	}

	void open() {
		String f = chooseFile(new String[] {"rpt"}, false);
		if (f == null)
			return;
		// null means the template could not be read; the current label is kept.
		CDImage c = new TemplateFile(f).getCDImageClass();
		if (c == null) {
			JOptionPane.showMessageDialog(this, l.getString("LD.OpenError") + " " + f);
			return;
		}
		cdi = c;
		s.templateFileName = f;
		cdi.checkForSettingChange(s);
		showLabel();
	}

	/** Saves the label as a template with its thumbnail; a null name asks for one. */
	void save(String f) {
		// When f is null, f is assigned inside the test; a cancelled chooser ends the save.
		if (f == null && (f = chooseFile(new String[] {"rpt"}, true)) == null)
			return;
		// The template and the window title take the new name only when Save reports success. The
		// thumbnail comes from bi at the window's scale.
		if (new TemplateFile(f).Save(cdi, s.templateFileName, new CDthumbnail(bi))) {
			s.templateFileName = f;
			cdi.resetTemplateFileName(f);
			setTitle();
		}
	}

	boolean choosePrintFile() {
		JFileChooser fc = new JFileChooser(s.CurrentFilePath);
		// Starts from the last print file so repeated prints reuse it.
		fc.setSelectedFile(new File(s.PrintFile));
		fc.setFileFilter(new FileNameExtensionFilter("prn", new String[] {"prn"}));
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return false;
		s.setPrintFile(fc.getSelectedFile().getPath());
		return true;
	}

	// ---------------------------------------------------------------- dialogs

	boolean ask(JPanel p, String title) {
		return JOptionPane.showConfirmDialog(this, p, l.getString(title), JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	void row(JPanel p, String key, java.awt.Component c) {
		p.add(new JLabel(l.getString(key)));
		p.add(c);
	}

	JSpinner spin(int val, int min, int max) {
		// SpinnerNumberModel rejects a start value outside its range, so the value is clamped
		// first. For example, spin(500, 4, 300) starts at 300.
		return new JSpinner(new SpinnerNumberModel(Math.max(min, Math.min(max, val)), min, max, 1));
	}

	int val(JSpinner sp) {
		return ((Number)sp.getValue()).intValue();
	}

	void fontDialog() {
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		JComboBox font = new JComboBox(fonts);
		font.setSelectedItem(fontName());
		JSpinner size = spin(s.FontPointSize, 4, 300);
		JCheckBox bold = new JCheckBox("", s.FontBold), italic = new JCheckBox("", s.FontItalic);
		JComboBox align = new JComboBox(new String[] {l.getString("LD.Left"), l.getString("LD.Centre"), l.getString("LD.Right")});
		align.setSelectedIndex(s.FontAlignment);
		row(p, "LD.Font", font);
		row(p, "LD.Size", size);
		row(p, "LD.Bold", bold);
		row(p, "LD.Italic", italic);
		row(p, "LD.Alignment", align);
		if (!ask(p, "LD.Font"))
			return;
		// Stored as an index into fonts, in the combo's order.
		s.setFontName(font.getSelectedIndex());
		s.setFontPointSize(val(size));
		s.setFontBold(bold.isSelected());
		s.setFontItalic(italic.isSelected());
		s.setFontAlignment(align.getSelectedIndex());
		applyFormat();
	}

	/** Printer, colour, draft, quality, media, brightness, offsets and the driver's own options. */
	void printerDialog() {
		final JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		final JComboBox printer = new JComboBox(CDprinterSettings.Printers);
		final JComboBox colour = new JComboBox(new String[] {l.getString("LD.Mono"), l.getString("LD.Colour")});
		final JCheckBox draft = new JCheckBox();
		final JComboBox quality = new JComboBox(new String[] {l.getString("MT.Text"), l.getString("MT.Fast"), l.getString("MT.Normal")});
		final JComboBox media = new JComboBox(new String[] {l.getString("MT.Plain"), l.getString("MT.Matte"), l.getString("MT.Premium"), l.getString("MT.Photo")});
		final JSpinner bright = spin(0, -75, 75), xoff = spin(0, -999, 999), yoff = spin(0, -999, 999);
		// A one-element array lets the anonymous listener replace the spinner array while the
		// variable stays final.
		final JSpinner[][] opts = new JSpinner[1][];
		ActionListener load = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writing cd_printer right away lets GetPrinter below build the chosen driver.
				// Cancel restores the old value.
				s.cd_printer = printer.getSelectedIndex();
				// The panel is rebuilt because the number of option rows depends on the driver.
				p.removeAll();
				row(p, "LD.Printer", printer);
				row(p, "LD.ColourType", colour);
				row(p, "LD.Draft", draft);
				row(p, "MT.Quality", quality);
				row(p, "MT.MediaType", media);
				row(p, "MT.Brightness", bright);
				row(p, "LD.XOffset", xoff);
				row(p, "LD.YOffset", yoff);
				colour.setSelectedIndex(s.getCartridgeIsBW() ? 0 : 1);
				draft.setSelected(s.getDraft_mode());
				// Stored values are clamped to the combos' index ranges: 0–2 for quality and 0–3
				// for media.
				quality.setSelectedIndex(Math.max(0, Math.min(2, s.getPrintQuality())));
				media.setSelectedIndex(Math.max(0, Math.min(3, s.getPrintMedia())));
				bright.setValue(Integer.valueOf(s.getBrightness()));
				xoff.setValue(Integer.valueOf(s.getHorizontal_offset()));
				yoff.setValue(Integer.valueOf(s.getVertical_offset()));
				// OptionProperties lists "default, min, max, , name" for each driver option
				PrintDevice d = s.GetPrinter(false, 1, 0, 0, null);
				// Example: "0,-10,10,,Heat" makes one spinner that starts from the stored value,
				// or 0 as the default, with range -10 to 10 and label Heat. Fields left over
				// beyond a multiple of five are ignored by the division.
				String[] o = (d.OptionProperties() == null) ? new String[0] : d.OptionProperties().split(",");
				opts[0] = new JSpinner[o.length / 5];
				for (int i = 0; i < opts[0].length; i++) {
					int def = Integer.parseInt(o[i * 5].trim());
					// The current value is read from the stored option string through the driver,
					// with def passed as the fallback.
					opts[0][i] = spin(d.getPrintOption(s.getPrinterSpecificOptions(), i, def),
						Integer.parseInt(o[i * 5 + 1].trim()), Integer.parseInt(o[i * 5 + 2].trim()));
					p.add(new JLabel(o[i * 5 + 4].trim()));
					p.add(opts[0][i]);
				}
				// On the first call the panel is not yet in a dialog. Later calls pack the dialog
				// so it fits the new rows.
				if (SwingUtilities.getWindowAncestor(p) != null)
					SwingUtilities.getWindowAncestor(p).pack();
			}
		};
		int old = s.cd_printer;
		printer.setSelectedIndex(old);
		// The index is set before the listener is added, so the panel is filled exactly once here.
		load.actionPerformed(null);
		printer.addActionListener(load);
		if (!ask(p, "LD.Printer")) {
			s.cd_printer = old;
			return;
		}
		s.setColorType(colour.getSelectedIndex());
		s.setDraft_mode(draft.isSelected());
		s.setPrintQuality(quality.getSelectedIndex());
		s.setPrintMedia(media.getSelectedIndex());
		s.setBrightness(val(bright));
		s.setXoffset(val(xoff));
		s.setYoffset(val(yoff));
		// A driver without options leaves the stored option string untouched.
		if (opts[0].length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < opts[0].length; i++)
				sb.append((i == 0) ? "" : ",").append(val(opts[0][i]));
			s.setPrinterSpecificOptions(sb.toString());
		}
	}

	void discDialog() {
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		JComboBox shape = new JComboBox(new String[] {l.getString("LD.Round"), l.getString("LD.Rectangle")});
		shape.setSelectedIndex(s.DiscShape);
		JTextField dia = new JTextField("" + s.DiscDiameter), hgt = new JTextField("" + s.DiscCardHeight);
		JTextField hub = new JTextField("" + s.HubSize), margin = new JTextField("" + s.DiscMargin);
		row(p, "LD.Shape", shape);
		row(p, "LD.Diameter", dia);
		row(p, "LD.CardHeight", hgt);
		row(p, "LD.Hub", hub);
		row(p, "LD.Margin", margin);
		if (!ask(p, "LD.DiscSize"))
			return;
		// A scratch settings object keeps bad values out of s. A parse failure sets the diameter
		// to 0, which valid_discSize rejects.
		CDprinterSettings t = new CDprinterSettings();
		try {
			t.setDiscDiameter(Double.parseDouble(dia.getText()));
			t.setDiscCardHeight(Double.parseDouble(hgt.getText()));
			t.setHubSize(Double.parseDouble(hub.getText()));
			t.setDiscMargin(Double.parseDouble(margin.getText()));
		} catch (NumberFormatException ne) {
			t.setDiscDiameter(0);
		}
		if (!valid_discSize(t)) {
			JOptionPane.showMessageDialog(this, l.getString("LD.BadSize"));
			return;
		}
		s.setDiscShape(shape.getSelectedIndex());
		s.setDiscDiameter(t.DiscDiameter);
		s.setDiscCardHeight(t.DiscCardHeight);
		s.setHubSize(t.HubSize);
		s.setDiscMargin(t.DiscMargin);
		cdi.setDiscSize(s.DiscShape, s.DiscDiameter, s.DiscCardHeight);
		cdi.setMargins(s.HubSize, s.DiscMargin);
		showLabel();
	}

	/**
	 * Prints CDcalibrate's registration pattern and takes the offsets read off it: for each colour
	 * (yellow, magenta, cyan) the number where its mark meets the reference, 4 meaning no shift.
	 */
	void calibrateDialog() {
		// Four columns: the row label, then one for each of the three colours.
		JPanel p = new JPanel(new GridLayout(0, 4, 4, 4));
		String[] col = {"LD.Yellow", "LD.Magenta", "LD.Cyan"};
		int[][] cal = s.getCalibration_offsets();
		JSpinner[][] sp = new JSpinner[2][3];
		p.add(new JLabel());
		for (int j = 0; j < 3; j++)
			p.add(new JLabel(l.getString(col[j])));
		for (int i = 0; i < 2; i++) {
			p.add(new JLabel(l.getString((i == 0) ? "LD.Horizontal" : "LD.Vertical")));
			for (int j = 0; j < 3; j++)
				p.add(sp[i][j] = spin(cal[i][j], 1, 7));
		}
		JButton pr = new JButton(l.getString("LD.PrintPattern"));
		// The pattern prints while the dialog stays open, so the marks can be read before pressing
		// OK.
		pr.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printCalibration();
			}
		});
		p.add(pr);
		if (!ask(p, "LD.Calibrate"))
			return;
		int[][] o = new int[2][3];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
				o[i][j] = val(sp[i][j]);
		// Saved only when the user presses OK.
		s.setCalibration_offsets(o);
	}

	void printCalibration() {
		if (!choosePrintFile())
			return;
		// The driver comes from the current settings; its res sets the pattern's pixel size.
		PrintDevice p = s.GetPrinter(s.getDraft_mode(), s.ColorType[s.cd_printer], s.getPrintQuality(), s.getPrintMedia(),
			s.getPrinterSpecificOptions());
		// A square one disc diameter wide at printer resolution. For example, res 300 and diameter
		// 4.72 give 1416 pixels.
		int size = (int)(p.res * s.DiscDiameter);
		BufferedImage ci = new BufferedImage(size, size, BufferedImage.TYPE_3BYTE_BGR);
		new CDcalibrate(ci, p.res, p.primeOrder.length, fontName(), s.HubSize, Color.white);
		try {
			// CDImage takes background images by file path, so the pattern passes through a
			// temporary PNG, which is deleted once printed.
			File f = File.createTempFile("calib", ".png");
			ImageIO.write(ci, "png", f);
			CDImage c = new CDImage(null, p.res, s.DiscShape, s.DiscDiameter, s.DiscCardHeight, s.HubSize, s.DiscMargin,
				s.DiscCenterLineDiameter, s.DiscCenterLineWidth, s.DisplayUnits, Color.white);
			c.addBackGroundImage(f.getPath());
			printerApp.PrintCD(s, c);
			f.delete();
		} catch (IOException io_e) {
			JOptionPane.showMessageDialog(this, io_e.getMessage());
		}
	}

	// ---------------------------------------------------------------- mouse

	Point2D.Double inches(MouseEvent e) {
		// Pixels to inches at the current scale.
		return new Point2D.Double((double)e.getX() / res, (double)e.getY() / res);
	}

	/** The rectangle dragged from dragStart to p, corners in order unless a line is drawn. */
	Rectangle2D.Double dragged(Point2D.Double p) {
		// A line keeps a signed width and height so its start and end stay in order. A drag from
		// (2,1) to (1,2) gives width -1 and height 1.
		if (tool == cdi.OBJECT_TYPE_LINE)
			return new Rectangle2D.Double(dragStart.x, dragStart.y, p.x - dragStart.x, p.y - dragStart.y);
		// Other objects are normalised: the same drag gives x 1, y 1, width 1 and height 1.
		return new Rectangle2D.Double(Math.min(p.x, dragStart.x), Math.min(p.y, dragStart.y),
			Math.abs(p.x - dragStart.x), Math.abs(p.y - dragStart.y));
	}

	/** Inserts the object of the current tool in r (inches). */
	void insert(Rectangle2D.Double r) {
		int t = tool, n;
		// The tool is cleared before inserting, so even a failed insert ends the crosshair mode.
		tool = 0;
		lp.setCursor(Cursor.getDefaultCursor());
		// Example: 12 point on a 4.72 card gives 12 × 4.72 / 338.4, about 0.167 inch.
		double line = s.FontPointSize * cdi.getDiscCardHeight() / 338.4;	// text height as CDtext draws it
		if (t == cdi.OBJECT_TYPE_TEXT || t == cdi.OBJECT_TYPE_ARCTEXT) {
			// A new text starts as a thin box at the click point; setText grows it as characters
			// are typed.
			Rectangle2D.Double er = new Rectangle2D.Double(r.x, r.y, 0.05, line);
			// An odd orientation lies sideways, so CDImage gets the box with width and height
			// swapped.
			n = cdi.addTextString(bi, res, textName(""), ((s.Orientation & 1) == 0) ? er
				: new Rectangle2D.Double(r.x, r.y, line, 0.05), s.Orientation, t);
			if (n >= 0) {
				// select receives the stored rectangle and swaps it for display when the
				// orientation is odd.
				select(er, s.Orientation);
				ak.begin(er, 0);
			}
		} else if (t == cdi.OBJECT_TYPE_TEXTBOX || t == cdi.OBJECT_TYPE_ARCTEXTBOX) {
			// A click without a drag makes a box 2 inches wide and three text lines tall.
			if (r.width < 0.1)
				r.setRect(r.x, r.y, 2.0, 3 * line);
			n = cdi.addTextStringBox(bi, res, textName(""), r, s.Orientation, t, s.FontPointSize);
			if (n >= 0) {
				Rectangle2D.Double er = ((s.Orientation & 1) == 0) ? r : new Rectangle2D.Double(r.x, r.y, r.height, r.width);
				select(er, s.Orientation);
				ak.begin(er, 0);
			}
		} else if (t == cdi.OBJECT_TYPE_IMAGE) {
			// A click without a drag gives a 1.5 inch square.
			if (r.width < 0.1)
				r.setRect(r.x, r.y, 1.5, 1.5);
			// the image keeps its own shape in r; being on top, a hit inside its corner finds it
			if (cdi.addImageFile(bi, res, r, pending) < 0)
				JOptionPane.showMessageDialog(this, l.getString("LD.ImageError") + " " + pending);
			else
				selected = cdi.getSelection(new Point2D.Double(r.x + 0.01, r.y + 0.01), selRect);
		} else if (t == cdi.OBJECT_TYPE_BARCODE) {
			if (r.width < 0.1)
				r.setRect(r.x, r.y, 2.0, 0.6);
			// Bar codes are always inserted unrotated.
			if (cdi.addBarCode(bi, res, textName(pending), r, 0) >= 0)
				select(r, 0);
		} else {
			// Absolute values are used because a line's extents can be negative. A plain click
			// gives a 1 inch line, or a 1 × 0.4 inch shape.
			if (Math.abs(r.width) < 0.05 && Math.abs(r.height) < 0.05)
				r.setRect(r.x, r.y, 1.0, (t == cdi.OBJECT_TYPE_LINE) ? 0 : 0.4);
			if (cdi.addGraphicPrimative(bi, res, r, t, s.GraphicsColor, s.LineWidth) >= 0)
				select(r, 0);
		}
		redraw();
	}

	/** Marks the object just added as the selection; r is its stored rectangle. */
	void select(Rectangle2D.Double r, int rotate) {
		selected = true;
		selRect.setRect(r);
		if ((rotate & 1) != 0)
			selRect.setRect(r.x, r.y, r.height, r.width);
	}

	/** The size handle sits at the far corner of the selection (a line's end). */
	boolean onHandle(MouseEvent e) {
		// True within 6 pixels of the far corner in both directions. For a line with a negative
		// extent, that corner is its end point.
		return selected && Math.abs(e.getX() - (selRect.x + selRect.width) * res) < 6
			&& Math.abs(e.getY() - (selRect.y + selRect.height) * res) < 6;
	}

	class Mouse extends MouseInputAdapter {
		public void mousePressed(MouseEvent e) {
			// Focus is taken so that typed keys reach AddKey.
			lp.requestFocusInWindow();
			Point2D.Double p = inches(e);
			dragStart = p;
			dragRect = null;
			dragMode = 0;
			// With a tool chosen, the press only records dragStart; the release does the insert.
			if (tool != 0)
				return;
			if (ak.display_chars) {
				// A click inside the text being edited moves the cursor instead of ending the
				// edit.
				if (selRect.contains(p)) {
					ak.off = ak.ct.TextCursorGetOffset(e.getX(), e.getY());
					ak.layout();
					lp.repaint();
					return;
				}
				endEdit();
			}
			// The handle is checked before hit-testing, so it still works when it lies just
			// outside the object.
			if (onHandle(e)) {
				dragMode = 2;
				return;
			}
			Rectangle2D.Double r = new Rectangle2D.Double();
			// Fills r with the hit object's on-screen rectangle, and it becomes the selection.
			selected = cdi.getSelection(p, r);
			if (selected) {
				selRect = r;
				dragMode = 1;
				// A double-click on a bar code edits its text. dragMode is reset so the release
				// does not move it.
				if (e.getClickCount() == 2 && cdi.getSelectedType() == cdi.OBJECT_TYPE_BARCODE) {
					String b = JOptionPane.showInputDialog(PrintFrame.this, l.getString("LD.BarcodeText"),
						new CDtext(bi.createGraphics(), cdi.getSelectedName()).textStr);
					if (b != null && b.length() > 0) {
						CDtext t = new CDtext(bi.createGraphics(), cdi.getSelectedName());
						t.textStr = b;
						cdi.UpdateBarCode(bi, res, t.toString());
					}
					dragMode = 0;
				} else if (e.getClickCount() == 2 && cdi.IsSelectedTextType()) {
					ak.begin(storedRect(), 0);
					ak.off = ak.ct.TextCursorGetOffset(e.getX(), e.getY());
					ak.layout();
					dragMode = 0;
				}
			}
			redraw();
		}

		public void mouseDragged(MouseEvent e) {
			Point2D.Double p = inches(e);
			if (tool != 0)
				dragRect = dragged(p);
			else if (dragMode == 1)
				dragRect = new Rectangle2D.Double(selRect.x + p.x - dragStart.x, selRect.y + p.y - dragStart.y,
					selRect.width, selRect.height);
			else if (dragMode == 2) {
				// Sizing keeps the top-left corner fixed while the far corner follows the pointer.
				double w = p.x - selRect.x, h = p.y - selRect.y;
				// Example: a 2×1 selection dragged to w 3, h 1.2 has width changed by 1 and height
				// by 0.2. Width leads, so h becomes 3 × 1 / 2 = 1.5.
				if (cdi.getSelectedType() == cdi.OBJECT_TYPE_TEXT || cdi.getSelectedType() == cdi.OBJECT_TYPE_IMAGE) {
					// these keep their shape: the axis moved more leads, as in CDImage.SizeSelected
					if (Math.abs(w - selRect.width) > Math.abs(h - selRect.height))
						h = w * selRect.height / selRect.width;
					else
						w = h * selRect.width / selRect.height;
				}
				// Lines may have zero or negative extents; other objects are kept at least 0.05
				// inch each way.
				if (!cdi.IsSelectedLineType()) {
					w = Math.max(w, 0.05);
					h = Math.max(h, 0.05);
				}
				dragRect = new Rectangle2D.Double(selRect.x, selRect.y, w, h);
			}
			lp.repaint();
		}

		public void mouseReleased(MouseEvent e) {
			if (tool != 0) {
				dragRect = null;
				// The release point decides the object's extent, not the last drag event.
				insert(dragged(inches(e)));
				return;
			}
			// A click without a drag changes nothing more.
			if (dragRect == null)
				return;
			if (dragMode == 1)
				cdi.MoveSelected(new Point2D.Double(dragRect.x, dragRect.y));
			else if (dragMode == 2) {
				// selRect is set first so that storedRect converts the new size.
				selRect = dragRect;
				// Text and images resize keeping their shape; other objects take the dragged
				// rectangle.
				if (cdi.getSelectedType() == cdi.OBJECT_TYPE_TEXT || cdi.getSelectedType() == cdi.OBJECT_TYPE_IMAGE)
					cdi.SizeSelected(storedRect());
				else
					cdi.ReSizeSelected(storedRect());
			}
			// The selection outline ends where the drag outline was.
			selRect = dragRect;
			dragRect = null;
			dragMode = 0;
			redraw();
		}
	}

	class LabelPanel extends JPanel {
		static final long serialVersionUID = 0L;

		public void paintComponent(Graphics _g) {
			Graphics2D g = (Graphics2D)_g;
			g.setPaint(Color.lightGray);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Same formula as in redraw, so a resized panel is redrawn at its new scale before
			// painting.
			if (bi == null || (int)Math.min(getWidth() / cdi.getDiscDiameter(), getHeight() / cdi.getDiscCardHeight()) != res)
				redraw();
			if (bi == null)
				return;
			g.drawImage(bi, 0, 0, null);
			g.setPaint(Color.blue);
			// A dashed line, 4 pixels on and 4 off.
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {4, 4}, 0));
			// The selection outline is hidden while typing, when the cursor marks the text
			// instead.
			if (selected && !TextCursorOnScreen)
				outline(g, selRect, true);
			if (dragRect != null)
				outline(g, dragRect, false);
			// Drawn only in the visible half of the blink cycle.
			if (TextCursorOnScreen && CurrentCursorPaint1_On) {
				g.setPaint(Color.black);
				g.fill(ak.cursor);
			}
		}

		void outline(Graphics2D g, Rectangle2D.Double r, boolean handle) {
			// Inches to pixels, keeping signed extents for lines.
			int x = (int)(r.x * res), y = (int)(r.y * res), x2 = (int)((r.x + r.width) * res), y2 = (int)((r.y + r.height) * res);
			// A line is outlined as the line itself.
			if (tool == cdi.OBJECT_TYPE_LINE || (selected && cdi.IsSelectedLineType()))
				g.drawLine(x, y, x2, y2);
			else
				g.drawRect(Math.min(x, x2), Math.min(y, y2), Math.abs(x2 - x), Math.abs(y2 - y));
			if (handle)
				g.fillRect(x2 - 3, y2 - 3, 7, 7);
		}
	}

	/**
	 * Types text straight onto the label: keys go into the text object being edited through
	 * CDtext's line map and cursor methods, and the blinking cursor (CursorBlinkListener) shows
	 * where; CharMap inserts a symbol through CharMapinsertChar.
	 */
	static class AddKey extends KeyAdapter {
		final PrintFrame printFrame;
		boolean display_chars = false;		// a text object is being edited
		/**
		 * In pixels of bi, filled by layout.
		 */
		GeneralPath cursor = new GeneralPath();
		CDtext ct;							// the edited text, laid out at the window's scale
		Rectangle2D.Double er;				// its rectangle in inches, before rotation
		int off;							// cursor offset in the text

		AddKey(PrintFrame frame) {
			printFrame = frame;
		}

		/** Starts editing the selected text object, whose stored rectangle is r. */
		void begin(Rectangle2D.Double r, int offset) {
			er = r;
			off = offset;
			display_chars = true;
			// Both flags are set here and cleared together by endEdit.
			printFrame.TextCursorOnScreen = true;
			printFrame.CurrentCursorPaint1_On = true;
			layout();
		}

		/** Lays the text out as CDImage draws it and places the cursor. */
		void layout() {
			PrintFrame f = printFrame;
			// Pixels of bi per inch of label, used to scale the stored inches for CDtext.
			double sc = f.bi.getHeight() / f.cdi.getDiscCardHeight();
			ct = new CDtext(f.bi.createGraphics(), f.cdi.getSelectedName());
			ct.setLineMap(f.cdi.IsSelectedArcTextType(), er.x * sc, er.y * sc, er.width * sc, er.height * sc,
				f.cdi.IsSelectedTextBoxType(), f.cdi.getSelectedScale(), 0, 0, f.bi.getWidth(), f.bi.getHeight());
			// Keeps the cursor within the text after it changes.
			if (off > ct.textStr.length())
				off = ct.textStr.length();
			ct.setCursorShape();
			ct.drawTextCursor(cursor, off);
		}

		/** Puts new text into the edited object; plain and arc text take the size of their text. */
		void setText(String t) {
			PrintFrame f = printFrame;
			double sc = f.bi.getHeight() / f.cdi.getDiscCardHeight();
			ct.textStr = t;
			String name = ct.toString();
			// Empty text and text boxes keep their rectangle; only the text is replaced.
			if (t.length() == 0 || f.cdi.IsSelectedTextBoxType())
				f.cdi.UpdateTextString(f.bi, f.res, name);
			else if (f.cdi.IsSelectedArcTextType()) {
				Rectangle2D.Double r = ct.setArcTextBounds(new Rectangle2D.Double());
				// The arc bounds come back in pixels and are divided by sc to get inches.
				er = new Rectangle2D.Double(r.x / sc, r.y / sc, r.width / sc, r.height / sc);
				f.cdi.UpdateTextString(f.bi, f.res, name, er);
			} else {
				Dimension d = ct.getTextBounds(new Dimension());
				// Plain text takes the size of its laid-out text, and y moves up by the growth in
				// height so the bottom edge stays put. For example, y 1.0 with height 0.2 becoming
				// 0.4 gives y 0.8.
				er = new Rectangle2D.Double(er.x, er.y - (d.getHeight() / sc - er.height), d.getWidth() / sc, d.getHeight() / sc);
				f.cdi.UpdateTextString(f.bi, f.res, name, er.width, er.height);
			}
			// The selection follows the refitted rectangle.
			f.select(er, ((f.cdi.IsSelectedBoundsRotated()) ? 1 : 0));
			f.redraw();
		}

		void insertChar(char c) {
			String t = ct.textStr;
			// The offset advances first, so the character goes at the old offset and the cursor
			// ends after it. For example, "ab" with off 1 and 'x' gives "axb" with off 2.
			off++;
			setText(t.substring(0, off - 1) + c + t.substring(off - 1));
		}

		void ReDrawTextCursor() {
			printFrame.lp.repaint();
		}

		void CharMapinsertChar(char c) {
			insertChar(c);
			printFrame.toFront();
			printFrame.lp.requestFocus();
		}

		public void keyPressed(KeyEvent k) {
			int code = k.getKeyCode();
			// Outside typing, Delete removes the selected object.
			if (!display_chars) {
				if (code == KeyEvent.VK_DELETE)
					printFrame.arrange("LD.Delete");
				return;
			}
			String t = ct.textStr;
			if (code == KeyEvent.VK_LEFT && off > 0)
				off--;
			else if (code == KeyEvent.VK_RIGHT && off < t.length())
				off++;
			else if (code == KeyEvent.VK_UP)
				off = ct.TextCursorUp(off);
			else if (code == KeyEvent.VK_DOWN)
				off = ct.TextCursorDown(off);
			else if (code == KeyEvent.VK_HOME)
				off = 0;
			else if (code == KeyEvent.VK_END)
				off = t.length();
			else if (code == KeyEvent.VK_BACK_SPACE && off > 0) {
				// Example: "abc" with off 2 gives off 1 and "ac".
				off--;
				setText(t.substring(0, off) + t.substring(off + 1));
			} else if (code == KeyEvent.VK_DELETE && off < t.length())
				setText(t.substring(0, off) + t.substring(off + 1));
			else if (code == KeyEvent.VK_ESCAPE) {
				printFrame.endEdit();
				return;
			} else
				return;
			// Laid out again and shown at once, so the cursor is visible right after each key.
			layout();
			printFrame.CurrentCursorPaint1_On = true;
			ReDrawTextCursor();
		}

		public void keyTyped(KeyEvent k) {
			char c = k.getKeyChar();
			if (!display_chars)
				return;
			// Newline is taken only by text boxes. Control characters and DEL (127) are dropped.
			if (c == '\n' && printFrame.cdi.IsSelectedTextBoxType())
				insertChar(c);
			else if (c >= ' ' && c != 127)
				insertChar(c);
		}
	}
}
