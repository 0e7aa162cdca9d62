/*
 * Renders a disc template and prints, previews or edits it, choosing the path from a function
 * code. The constructor substitutes default settings when none are given. It then either shows a
 * PrintFrame scaled to the disc's shape, prints quietly through PrintCD, or opens a CDpreview; the
 * last two happen only when a template file name is set. PrintCD draws the template into a
 * BufferedImage at the printer's resolution and opens the printer. It then dithers and prints each
 * raster line, once per separation, until the printer reports no further separation, and finally
 * closes it.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**<pre>
*******************************************************************************************<br>
CDprinterApp.java - Main spawner for CDprinterSettings and PrintFrame/PrintCD
<br>

*******************************************************************************************<br>
</pre>
<br>
*/

public class CDprinterApp
	{
	/**
	 * The constructor's switch handles these three codes; any other value only runs the logging
	 * and the default-settings step.
	 */
	public static final int CD_PRINTER_APP_DISPLAY_DIALOG	= 0;
	public static final int CD_PRINTER_APP_QUITE_PRINT		= 1;
	public static final int CD_PRINTER_APP_PREVIEW_FRAME	= 2;
	
	//Construct the application

	boolean packFrame = false;

	public CDprinterApp(CDprinterSettings s,int ApplicationFunction)
		{
		if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"In PrinterApp");
			if (lf != null)
				lf = null;
			}

		// Defaults are substituted so the later reads of s fields do not need null checks.
		if (s == null)
			s = new CDprinterSettings();
			
		switch (ApplicationFunction)
			{
			case CD_PRINTER_APP_DISPLAY_DIALOG:
				//
				// This Application Function allows the user to set specify the printer settings
				// and then print using those settings
				//
				if (Globals.bLogPrnGenerator)
					{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Display Dialog" );
					if (lf != null)
						lf = null;
					}
				PrintFrame frame = new PrintFrame(s);
				//Validate frames that have preset sizes
				//Pack frames that have useful preferred size info, e.g. from their layout
				if (packFrame)
					frame.pack();
				else
					frame.validate();
				//Center the window
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// The frame side is the smaller screen dimension minus 80; for example, a 1920 x
				// 1080 screen gives 1000.
				int size = screenSize.height;
				if (size > screenSize.width)
					size = screenSize.width;
				size -= 80;
				// For a valid disc size the height keeps the card's proportions; for example, size
				// 1000, card height 6 and diameter 5 give 1000 x 1200.
				if (frame.valid_discSize(s))
					frame.setSize(size,(int)((size*s.DiscCardHeight)/s.DiscDiameter));
				else
					frame.setSize(size,size);

				// Centres a size by size box on the screen.
				frame.setLocation((screenSize.width - size) / 2, (screenSize.height - size) / 2);
				frame.setVisible(true);
				break;

			case CD_PRINTER_APP_QUITE_PRINT:
			    if (Globals.bLogPrnGenerator)
					{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Quiet Print");
					if (lf != null)
						lf = null;
					}
				if (s.templateFileName != null)
					{
					// TemplateFile supplies the CDImage, which holds the template's objects and
					// draws them.
					TemplateFile tf = new TemplateFile(s.templateFileName);
					PrintCD(s,tf.getCDImageClass());
					}
				break;

			case CD_PRINTER_APP_PREVIEW_FRAME:
			    if (Globals.bLogPrnGenerator)
					{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Preview Frame");
					if (lf != null)
						lf = null;
					}
				if (s.templateFileName != null)
					{
					TemplateFile tf = new TemplateFile(s.templateFileName);
					// Preview at screen position 100,100, 200 pixels wide.
					new CDpreview(this,s,tf.getCDImageClass(),100,100,200);	
					}
				break;
			}
		
		}

	/**
	 * Modal preview of the template rendered width pixels wide, at the resolution that fits the
	 * disc into that width. Any mouse press closes it.
	 */
	public static class CDpreview extends JDialog
		{
		/**
		 * Holds the rendered template; paint draws it and nothing else.
		 */
		BufferedImage pimage;
		private int xoff,yoff,iWidth,iHeight;
		mouseC  mm;
    	JPanel cp;
    	final CDprinterApp printerApp;
    	
		public CDpreview(CDprinterApp p,CDprinterSettings s,CDImage cdi,int x,int y,int width)
			{
			printerApp = p;
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			try
				{
				cp=(JPanel)getContentPane();
				cp.setOpaque(true);

				// Applies the current settings to the image before its dimensions are read for
				// sizing.
				cdi.checkForSettingChange(s);
				// Height follows the card's proportions; for example, width 200, card height 6 and
				// diameter 5 give 240.
				pimage = new BufferedImage(width,(int)(width*cdi.getDiscCardHeight()/cdi.getDiscDiameter()),BufferedImage.TYPE_3BYTE_BGR);
				// The resolution passed is pixels per diameter unit, truncated to an int: 200 / 5
				// = 40.
				cdi.LoadBufferedImage(pimage,(int)(width/cdi.getDiscDiameter()),Color.lightGray,false,s.insertStrings,s.insertStringTbl,true);

				mm = new mouseC(this);
				cp.addMouseListener(mm);

				// The window is 30 pixels taller than the image width.
				setSize(width,width+30);
				setLocation(x,y+cp.getHeight());
 				setResizable(false);
				setVisible(true);
				setModal(true);
				requestFocusInWindow();
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}

		private void endPreview()
			{
			dispose();
			}

		public void paint(Graphics _g)
			{
			Graphics2D g = (Graphics2D)_g;
			// The image is aligned to the bottom edge of the dialog, so any extra height appears
			// above it.
			g.drawImage(pimage,0,getHeight()-pimage.getHeight(),null);
			}

		static class mouseC extends MouseInputAdapter  
			{
			final CDpreview preview;
	
			mouseC(CDpreview dpreview)
				{
				preview = dpreview;
				}
	
			/**
			 * Any mouse button press on the content pane closes the preview.
			 */
			public void mousePressed(MouseEvent e)
				{
				preview.endPreview();
				}
			}
		}

	/**<pre>
	*******************************************************************************************<br>
	Prints the CD image on the selected printer
	* @param s the settings used for printing
	 * @param cdi a pointer to the CDImage instance used as a list<br>
	 * of objects (see TemplateFile)<br>
	*******************************************************************************************<br>
	</pre>
	*/
	public void PrintCD(CDprinterSettings s,CDImage cdi)
		{
		boolean DebugPrinter = true;
		BufferedImage pimage;
	    if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"In Print CD - CDImage="+cdi );
			if (lf != null)
				lf = null;
			} 
		if (cdi == null)
			return;

		// Filled for each line by LoadCalibrationOffsets and passed on to Dither_Line.
		int CalibrationLineOffsets[][] = new int[2][4];

		double diameter = cdi.getDiscDiameter();
		double cardHeight = cdi.getDiscCardHeight();

		// Settings are applied before the printer is chosen and the raster is rendered.
		cdi.checkForSettingChange(s);

		System.out.println("cd_printer="+s.cd_printer+" draftmode="+s.draft_mode[s.cd_printer]+" ColorType="+s.ColorType[s.cd_printer]+
			" printQuality="+s.printQuality[s.cd_printer] );
		// Each per-printer setting array is indexed by the selected printer s.cd_printer.
		PrintDevice p = s.GetPrinter(s.cd_printer,s.draft_mode[s.cd_printer],s.ColorType[s.cd_printer],
			s.printQuality[s.cd_printer],s.printMedia[s.cd_printer],
			s.PrinterSpecificOptions[s.cd_printer]);

		// Pixel dimensions are printer resolution times disc size, truncated; for example, res 300
		// and diameter 4.72 give 1416.
		int rasterWidth = (int)(p.res * diameter);
		int rasterLength = (int)(p.res * cardHeight);

		if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Raster:  Width="+rasterWidth+",Length="+rasterLength );
			if (lf != null)
				lf = null;
			}

	    if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Creating Buffered Image" );
			if (lf != null)
				lf = null;
			} 

		// Color type 0 renders a grayscale image, all others a 3 byte BGR image
		pimage = new BufferedImage(
			rasterWidth,rasterLength,
			(s.ColorType[s.cd_printer] == 0)?BufferedImage.TYPE_BYTE_GRAY:BufferedImage.TYPE_3BYTE_BGR);

		if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Buffered Image="+pimage );
			if (lf != null)
				lf = null;
			System.out.println("Colour Mode = "+pimage.getColorModel().toString());
			ColorModel cm = pimage.getColorModel();
			System.out.println("Pixel Size = " + cm.getPixelSize());
	        System.out.println("Sample Model = "+pimage.getSampleModel());
			} 

	    if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Loading Buffered Image ("+pimage+","+p.res+","+Color.white+","+s.insertStrings);
			if (lf != null)
				lf = null;
			} 
		cdi.LoadBufferedImage(pimage,p.res,Color.white,false,s.insertStrings,s.insertStringTbl,true);

		

		// Both image types chosen above store bytes, so the cast holds. Each row is taken to
		// occupy rasterWidth * primeOrder.length bytes.
		byte pixels[] = ((DataBufferByte)pimage.getRaster().getDataBuffer()).getData();

		// Dimensions are read back from the image itself, so the printer and the dither loop use
		// the actual raster size.
		rasterWidth = pimage.getWidth();
		rasterLength = pimage.getHeight();

		//
		//Init Printer
		//
	    if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Opening Printer");
			if (lf != null)
				lf = null;
			} 
		// If the printer fails to open, the method returns before any dithering or printing.
		if (!p.Open_Printer(	s.PrintFile,
					rasterWidth, rasterLength, s.DiscDiameter, s.DiscCardHeight,
					s.Vertical_offset[s.cd_printer], 
					s.Horizontal_offset[s.cd_printer]
					))
			{
			if (Globals.bLogPrnGenerator)
				{
				LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Failed");
				if (lf != null)
					lf = null;
				} 
			return;
			}
		//
		// DITHER CONSTRUCTOR
		//
	    if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Creating Dither Object");
			if (lf != null)
				lf = null;
			} 
		// Gamma is derived from the selected printer's brightness setting.
		Dither d = new Dither(p.width,p.SepPrimes,
			p.cmap,
			s.GetGamma(s.Brightness[s.cd_printer]),
			p.primeOrder,p.bitsPerPrime);

		// Print every separation until the printer reports no further one
		do
			{
			if (Globals.bLogPrnGenerator)
				{
				LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Start of Seperation");
				if (lf != null)
					lf = null;
				} 
			int line;
			// Runs over every raster line in every separation.
			for (line = 0; line < rasterLength; line++) 
				{
				if (Globals.bLogPrnGenerator)
					{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Loading Calibration Offsets Line:"+line+" of "+rasterLength);
					if (lf != null)
						lf = null;
					} 
				// Offsets are recomputed for each line, since they depend on its position in the
				// raster.
				p.LoadCalibrationOffsets(CalibrationLineOffsets,line,rasterWidth,rasterLength,s.Calibration_offsets[s.cd_printer]);
	
				// Each raster line is dithered and printed VerticalReplicate times.
				for (int i=0; i<p.VerticalReplicate; i++) 
					{
					if (Globals.bLogPrnGenerator)
						{
						Runtime r = Runtime.getRuntime();
						LogFile lf = new LogFile(Globals.sPrnGenLogFile,"FreeMem: "+r.freeMemory());
						lf.WriteLog(Globals.sPrnGenLogFile,"Dithering Line: "+line+" of "+rasterLength );
						lf.WriteLog(Globals.sPrnGenLogFile,"Buffer=: "+p.cmykBitBuff.length );
						if (lf != null)
							lf = null;
						} 

					d.Dither_Line(pixels,line*rasterWidth*p.primeOrder.length,p.cmykBitBuff,CalibrationLineOffsets);
	
					if (Globals.bLogPrnGenerator)
						{
						LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Print Line: "+line+" of "+rasterLength);
						if (lf != null)
							lf = null;
						} 
					p.Print_Line();
					}
				}
	    
			if (Globals.bLogPrnGenerator)
				{
				LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Save Dots - Line:"+line+" of "+rasterLength);
				if (lf != null)
					lf = null;
				} 
			// Runs after each separation finishes, passing the dither's dot counts together with
			// the selected printer's stored Dots setting.
			p.SaveDots(d.Dots,s.Dots[s.cd_printer]);
			}while (p.SetNextSeperation(d));

	    if (Globals.bLogPrnGenerator)
			{
			LogFile lf = new LogFile(Globals.sPrnGenLogFile,"Close Printer");
			if (lf != null)
				lf = null;
			} 
		// Runs only after SetNextSeperation reports no further separation.
		p.Close_Printer();
		}
	}
