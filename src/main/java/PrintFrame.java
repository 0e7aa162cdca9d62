import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The disc label designer's window. It shows the label as CDImage draws it and edits it through
 * CDImage, CDtext, TemplateFile and CDprinterSettings.
 */
public class PrintFrame extends JFrame {
	static final long serialVersionUID = 0L;

	CDprinterSettings s;
	CDImage cdi;
	BufferedImage bi;				// the label drawn at the window's scale
	int res;						// pixels per inch of bi
	LabelPanel lp = new LabelPanel();
	Language l = new Language();

	boolean CurrentCursorPaint1_On = false;	// blink phase of the text cursor
	boolean TextCursorOnScreen = false;		// a text is being edited
	static AddKey ak;
	Timer blink;

	public PrintFrame(CDprinterSettings s) {
		this.s = s;
		setTitle(l.getString("LD.Designer"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lp, BorderLayout.CENTER);
		if (s.templateFileName != null)
			cdi = new TemplateFile(s.templateFileName).getCDImageClass();
		if (cdi == null)
			cdi = new CDImage(null, 72, s.DiscShape, s.DiscDiameter, s.DiscCardHeight, s.HubSize, s.DiscMargin,
				s.DiscCenterLineDiameter, s.DiscCenterLineWidth, s.DisplayUnits, Color.lightGray);
		ak = new AddKey(this);
		lp.addKeyListener(ak);
		lp.setFocusable(true);
		blink = new Timer(500, new CursorBlinkListener(ak));
		blink.start();
	}

	/** True when the settings hold a disc size the window can be fitted to. */
	public boolean valid_discSize(CDprinterSettings s) {
		return s.DiscDiameter > 0 && s.DiscCardHeight > 0 && s.DiscCardHeight <= s.DiscDiameter;
	}

	/** Redraws the label at the panel's size. */
	void redraw() {
		int w = lp.getWidth();
		if (w <= 0)
			return;
		res = (int)(w / cdi.getDiscDiameter());
		if (res < 1)
			res = 1;
		if (bi == null || bi.getWidth() != cdi.getImageWidth(res) || bi.getHeight() != cdi.getImageHeight(res))
			bi = new BufferedImage(cdi.getImageWidth(res), cdi.getImageHeight(res), BufferedImage.TYPE_3BYTE_BGR);
		cdi.LoadBufferedImage(bi, res, Color.lightGray, false, s.insertStrings, s.insertStringTbl, false);
		lp.repaint();
	}

	class LabelPanel extends JPanel {
		static final long serialVersionUID = 0L;

		public void paintComponent(Graphics _g) {
			Graphics2D g = (Graphics2D)_g;
			g.setPaint(Color.lightGray);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (bi == null || (int)(getWidth() / cdi.getDiscDiameter()) != res)
				redraw();
			if (bi == null)
				return;
			g.drawImage(bi, 0, 0, null);
			if (TextCursorOnScreen && CurrentCursorPaint1_On && ak.cursor != null) {
				g.setPaint(Color.black);
				g.fill(ak.cursor);
			}
		}
	}

	/**
	 * Types text straight onto the label: keys go into the text object being edited, and the
	 * blinking cursor (CursorBlinkListener) shows where.
	 */
	static class AddKey extends KeyAdapter {
		final PrintFrame printFrame;
		boolean display_chars = false;	// a text object is being edited
		GeneralPath cursor;

		AddKey(PrintFrame frame) {
			printFrame = frame;
		}

		void ReDrawTextCursor() {
			printFrame.lp.repaint();
		}

		void CharMapinsertChar(char c) {
		}
	}
}
