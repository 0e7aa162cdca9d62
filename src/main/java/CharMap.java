import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * Dialog showing a 16x15 grid of a font's characters from code 32 to 255, where a click inserts
 * the chosen character.
 */
public class CharMap extends JDialog {
  static final long serialVersionUID = 0;
  Language l;
  private String font; // font name string
  private BufferedImage fontChars; 
  private int cellWidth; // image cell width
  private int xoff; // original x offset
  private int yoff; // original y offset
  private int iWidth; // char map width
  private int iHeight; // char map height
  mouseC mm;
  JPanel cp;

  public CharMap(int x, int y, String font) {
    this.font = font;
    xoff = x;
    yoff = y;
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    l = new Language();
    int i, j;
    char[] c = new char[1];
    // set up JPanel
    cp = (JPanel)this.getContentPane();
    cp.setOpaque(true);
    // work out x and y size of composed image
    double screenScale =
        this.getGraphicsConfiguration().getNormalizingTransform().
        getScaleX();
    // The cell size is divided by the screen's normalizing scale so the grid keeps a similar
    // physical size across displays.
    cellWidth = (int) (24.0 / screenScale); // arbitrary chosen size that looks nice
    iWidth = cellWidth * 16; // 16 chars wide
    iHeight = cellWidth * 15; // 15 chars vertical
    // JDialog -----------------------------------------------
    this.setTitle(l.getString("LD.Title")+" - "+font);
    this.setLocation(xoff, yoff);
    this.setSize(new Dimension(iWidth, iHeight)); // default size
    fontChars =
        new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = fontChars.createGraphics();
    // use a font slightly smaller than the cell width
    g.setFont(new Font(font, Font.PLAIN, (int) (cellWidth * 0.8)));
    g.setPaint(Color.WHITE);
    g.fillRect(0, 0, iWidth, iHeight);
    g.setPaint(Color.BLACK);
    // Grid lines sit on the last pixel of each cell, so glyphs drawn at a 2 pixel inset do not
    // touch them.
    for (i = cellWidth - 1; i < iWidth; i += cellWidth) {
      g.drawLine(i, 0, i, iHeight);
    }
    for (j = cellWidth - 1; j < iHeight; j += cellWidth) {
      g.drawLine(0, j, iWidth, j);
    }

    FontRenderContext frc = g.getFontRenderContext();
    // draw spaces and characters
    for (j = 2; j < 16; j++) {
      for (i = 0; i < 16; i++) {
        c[0] = (char)(j * 16 + i);
        GlyphVector gv = g.getFont().createGlyphVector(frc, c);
        // The baseline is the bottom of image row j-1 minus 2 pixels, so the glyph sits inside its
        // cell.
        g.drawGlyphVector(gv, (cellWidth * i) + 2, (cellWidth * (j-1)) - 2); // (x,y)
      }
    }

    // create a mouse listener and attach it to our JPanel
    mm = new mouseC(this);
    cp.addMouseListener(mm);

    this.setResizable(false);
    this.setVisible(true);
    this.requestFocusInWindow();
  }

  // supplied mouse coords, work out char code
  private char getCharFromMap(int x, int y) {
    // Inverse of the drawing layout: pixel row y/cellWidth plus 2 gives the code row, so a click
    // in the top-left cell returns 32.
    y = y / cellWidth;
    y = y + 2; // row offset for space
    x = x / cellWidth;
    return (char)(y * 16 + x);
  }

  static class mouseC extends MouseInputAdapter {
    Cursor c;
    final CharMap charMap;

    mouseC(CharMap map) {
      this.charMap = map;
    }

    public void mousePressed(MouseEvent e) {
      char chr = charMap.getCharFromMap(e.getX(), e.getY());
      // Clicks outside the drawn grid map to codes above 255 and are rejected here.
      if ((chr >= 32) && (chr <= 255)) { // limit to "space" and above
        charMap.endCharMap(chr);
      } else {
        System.out.println(charMap.l.getString("LD.Invalid"));
        return;
      }
    }
  }

  private void endCharMap(char c) {
    // programmers note:
		// we check this Boolean in order to only allow the dialogue to
		// be called if we are editing a text object. The ak class have a
		// function called insertChar and that is only valid for a text object.
    if (PrintFrame.ak.display_chars==true) {
      this.dispose();
      PrintFrame.ak.CharMapinsertChar(c);
    }
  }

  public void paint(Graphics _g) { // two colour screen RGB
    Graphics2D g = (Graphics2D)_g;
    // The content starts below the title bar and borders, so the image is shifted by the insets to
    // line up with mouse coordinates.
    xoff = this.getInsets().left; // recalibrate in case of window resize
    yoff = this.getInsets().top;
    g.translate(xoff, yoff);

    g.drawImage(fontChars, 0, 0, null);
  }


}
