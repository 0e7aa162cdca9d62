import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**<pre>
*******************************************************************************************<br>
CDcalibrate.java - Generates Registration Pattern
<br>
*******************************************************************************************<br>
</pre>
<br>
*/
class CDcalibrate
	{
	Color Cwhite,Cblack,Ccyan,Cmagenta,Cyellow;
	String nums = new String("1234567");
	/**<pre>
	*******************************************************************************************<br>
	Constructor
	* @param image The image the calibration pattern is drawn on
	 * @param res The resolution for the image
	 * @param primes The number of primes for the printer which is used do <br>
	 * determine which test pattern should be used for alignment<br>
	 * @param fontName A font reference (i.e. "Arial")<br>
	 * @param hubSize The convention is to leave the area in the <br>
	 * center of the CD empty for the hub mechanism to grip the CD.<br>
	 * Pixels within a circle of this diameter are set to white<br>
	*******************************************************************************************<br>
	</pre>
	*/
	public CDcalibrate (BufferedImage image,int res,int primes,String fontName,double hubSize,Paint bkgnColor)
		{
		Cwhite   = new Color(255,255,255);
		Cblack   = new Color(0,0,0);
		Ccyan    = new Color(0,255,255);
		Cmagenta = new Color(255,0,255);
		Cyellow  = new Color(255,255,0);
		
		Color referenceColor = Cblack;
		// With 3 primes, cyan is the reference and only magenta and yellow are tested. With 4
		// primes (CMYK), black is the reference and cyan is tested too.
		switch (primes)
			{
			case 3:
				referenceColor = Ccyan;
				break;
			case 4: //CMYK
				break;
			default:
				return;
			}
			
		Graphics2D g = image.createGraphics();

		// Layout assumes a square image and uses a 24-cell grid. For example, a 1440-pixel width
		// gives inc = 60.
		int size = image.getWidth();
		int inc = size/24;

		//
		// Clear the image to white.
		//
		g.setPaint(Cwhite);
		g.fillRect(0,0,size,size);

		// Point sizes are scaled from 72 dpi to the device resolution. For example, 12 pt at 360
		// dpi is 60 pixels.
		Font font = new Font(fontName, Font.BOLD, 12*res/72);
		g.setFont(font);
		g.setPaint(Cblack);
		g.drawString("Print Calibration",inc*9,inc*2);

		font = new Font(fontName, Font.PLAIN, 9*res/72);
		g.setFont(font);
		
		// XOR against white means overlapping reference and tint marks change colour where they
		// coincide, which makes misregistration visible.
		g.setXORMode(Cwhite);

		if (primes == 4)
			displayCalib(g,size/2-inc*7,size-inc*7,"Cyan",referenceColor,Ccyan,inc); // Cyan is only valid for CMYK printers
		
		displayCalib(g,size/2-inc*7,inc*4,"Magenta",referenceColor,Cmagenta,inc);
		displayCalib(g,size/2+inc*1,inc*4,"Yellow",referenceColor,Cyellow,inc);

		//
		// Draw the white hub to keep the ink off the chuck
		//
		double Hsize = hubSize*(double)res;
		size = (int)((image.getWidth()-Hsize)/2.0d);
        Ellipse2D circle = new Ellipse2D.Double(size,size,Hsize,Hsize);
		g.setPaintMode();
		g.setPaint(Cwhite);
		g.fill(circle);
		}
	/**<pre>
	*******************************************************************************************<br>
	Generates the horizontal calibration alignment portion of the overall pattern
	* @param g Image to use for painting
	* @param x X start position on the image
	* @param y Y start position on the image
	* @param title Primary color separation (i.e. Magenta, Cyan, Yellow)
	* @param referenceColor The secondary color separation (i.e. Black or Cyan)
	* @param tintColor The primary color separation reference
	* @param inc The calculated separation distance between lines
	*******************************************************************************************<br>
	</pre>
	*/
	void displayHorizCalib(Graphics2D g,int x,int y,String title,Color referenceColor,Color tintColor,int inc)
		{
		g.setPaint(Cblack);
		g.drawString(title,x,y);

		// Each of the seven steps shifts the tint bar right by one more pixel relative to its
		// reference bar, from -3 at step 1 to +3 at step 7. The step where the bars align gives
		// the offset. nums must hold at least seven characters.
		for (int i=0;i<7;i++)
			{
			g.setPaint(Cblack);
			g.drawString(nums.substring(i,i+1),x+i*inc,y+inc*3/2);
			g.setPaint(referenceColor);
			g.fillRect(x+i*inc,y+inc/4,3,inc/2);	
			g.setPaint(tintColor);
			g.fillRect(x+i*inc - 3+i,y+inc/2,3,inc/2);	
			}
		}
	/**<pre>
	*******************************************************************************************<br>
	Generates the vertical portion of the calibration alignment pattern
	* @param g Image to use for painting
	* @param x X start position on the image
	* @param y Y start position on the image
	* @param title Primary color separation (i.e. Magenta, Cyan, Yellow)
	* @param referenceColor The secondary color separation (i.e. Black or Cyan)
	* @param tintColor The primary color separation reference
	* @param inc The calculated separation distance between lines
	*******************************************************************************************<br>
	</pre>
	*/
	void displayVertCalib(Graphics2D g,int x,int y,String title,Color referenceColor,Color tintColor,int inc)
		{
		g.setPaint(Cblack);
		g.drawString(title,x,y);

		for (int i=0;i<7;i++)
			{
			g.setPaint(Cblack);
			g.drawString(nums.substring(i,i+1),x+i*inc,y+inc*3/2);
			g.setPaint(referenceColor);
			// Odd steps are lowered by inc/4 so neighbouring vertical marks form a checkerboard.
			// The tint mark is shifted vertically by i - 3 pixels, from -3 to +3.
			g.fillRect(x+i*inc - inc/2,y+( inc/4+(i&1)*inc/4),inc/2,3);	
			g.setPaint(tintColor);
			g.fillRect(x+i*inc - inc/4,y+( inc/4+(i&1)*inc/4 - 3+i),inc/2,3);	
			}
		}
	/**<pre>
	*******************************************************************************************<br>
	Generates the main horizontal (i.e. ladder) and vertical portion (i.e. checkerboard) of the 
	 * calibration alignment pattern
	* @param g Image to use for painting
	* @param x X start position on the image
	* @param y Y start position on the image
	* @param title Primary color separation (i.e. Magenta, Cyan, Yellow)
	* @param referenceColor The secondary color separation (i.e. Black or Cyan)
	* @param tintColor The primary color separation reference
	* @param inc The calculated separation distance between lines
	*******************************************************************************************<br>
	</pre>
	*/
	void displayCalib(Graphics2D g,int x,int y,String title,Color referenceColor,Color tintColor,int inc)
		{
		displayHorizCalib(g,x,y,title+" Horizontal",referenceColor,tintColor,inc);
		// The vertical pattern starts 2.5 grid cells below the horizontal one so the two do not
		// overlap.
		displayVertCalib(g,x,(int)(y+inc*2.5),title+" Vertical",referenceColor,tintColor,inc);
		}
	}
