/**
 * Variant driver with its own command suffix ('C') and MSB-first bit packing; its vertical
 * positions are counted in whole rows.
 */
public class PrintDeviceRimage extends PrintDevice {

	private boolean draftMode;

	// variables used during the printing process
	private int vertical_skip;
	private int LastVerticalPrintOffset;
	private int LastHorizontalPrintOffset;
	private int Seperations;
	private int strobeWidth;

	private final int LWID_PIXELS300 = (int)(4.94 * 300);

	byte PrnBuff[];

	/**
	 * This function sets up the device
	 * 
	 * This function must set SepPrimes to the number of lines of dither that are
	 * to be stored.
	 * 
	 *  The constructor should set the primeOrder array for the preferred order
	 *  to print the colors.
	 *  
	 * @param draft_mode
	 * @param ColorMode
	 * @param options
	 */
	PrintDeviceRimage(boolean draft_mode, int ColorMode, String options) {
		
		res = 300;
		PrinterWidth = (int)(4.94 * res);

		bwPrint = (ColorMode == 0) ? true : false;
		draftMode = draft_mode;

		SepPrimes = 1;		// we need at least one dither
		cmap = new byte[SepPrimes][];
		
		// get the options settings
		strobeWidth = getPrintOption(options, 0, 50);
		
		// scale the strobe width option to the printer's value
		strobeWidth = (strobeWidth*5) + 200;
		
		// set up the number of colors
		if (bwPrint) {
			cmap[0] = default_tint();
			// create the color print order
			primeOrder = new int[1];
			primeOrder[0] = 0;	// black
			Seperations = 1;
		} else {
			cmap[0] = default_tint();
			// create the color print order
			primeOrder = new int[3];
			primeOrder[0] = 0;
			Seperations = 3;
		}

		// Must be set before Open_Printer, which reads it to choose the replication command.
		if (!draftMode) VerticalReplicate = 2;
	}

	public String OptionProperties() {
		return "50, 0, 100, , Strobe Width";
	}
	

	/**
	 * This function sets up the device for printing
	 * 
	 * This function must also setup cmykBitBuff to hold a line of data.
	 * 
	 * @param fname
	 * @param width
	 * @param length
	 * @param media_diameter
	 * @param media_height
	 * @param Vert_off
	 * @param Horiz_off
	 * @return true if the output stream was opened
	 */
	public boolean Open_Printer(String fname, int width, int length, 
			double media_diameter, double media_height,
			int Vert_off, int Horiz_off) {
		if (!Open_OutputStream(fname)) return false;

		Horizontal_off = Horiz_off + 64 + mediaOffsetX(media_diameter);
		Vertical_off = Vert_off + 42 + mediaOffsetY(media_height);

		byte test[] = {
			(byte)0xff, 0x00,
			0x55, (byte)0xaa,
			0x01, 0x02, 0x04, 0x08,
			0x10, 0x20, 0x40, (byte)0x80
		};

		out_line = 0;
		
		// for now no padding allocate at least 2 more chars then needed
		if (width > PrinterWidth - Horizontal_off) width = PrinterWidth - Horizontal_off; 
		this.width = width;
		cmykBitBuff = new byte[width + 16];
		PrnBuff = new byte[(width + 16)>>3];
		
		PlotAscii("\u001B!c2C"); // move paper ahead 2"

		PlotData(test, 0, test.length);
		
		PlotAscii("\u001B!t000C");			// set rendering mode to text

		// Vertical doubling is left to the printer here, so Print_Line advances only one row per
		// line.
		PlotAscii((VerticalReplicate == 2) ? "\u001B!u1C" : "\u001B!u0C" );// set vertical replication

		PlotAscii("\u001B&l0H");					// Tray Select

		PlotAsciiCount("\u001B!s", "C", strobeWidth); // set strobe width

		if (!bwPrint) 	// if printing color
			PlotAscii("\u001B!a1C");				// Shingle

		// move to left margin
		PlotAscii("\u001B*b0M");

		// get things started
		vertical_skip = (Vertical_off);
		LastVerticalPrintOffset = -1;
		LastHorizontalPrintOffset = -1;

		return true;
	}

	/**
	 * This function must be overridden to move the paper back to the starting
	 * point, and then start over for each additional color seperations.
	 * 
	 * @param d
	 * @return true if there was another seperation
	 */
	public boolean SetNextSeperation(Dither d) {
		Seperations--;
		if (Seperations > 0) {
			cmap[0] = default_tint();
			primeOrder[0] = (Seperations == 2) ? 1 : 2;
			d.UpdateDither(1, cmap, primeOrder);
			
			// Passes 2 and 3 send shingle values 2 and 3, continuing from the 1 sent in
			// Open_Printer.
			PlotAsciiCount("\u001B!a", "C", 4 - Seperations);

			// move to left margin
			PlotAscii("\u001B*b0M");

			// get things started
			vertical_skip = (Vertical_off);
			LastVerticalPrintOffset = -1;
			LastHorizontalPrintOffset = -1;
			return true;
		}
		return false;
	}

	/**
	 * This function is used to load and possibly reorder the printer calibration
	 * table. For a B&W printer the number of linesRemaining is limited to the
	 * first line.
	 * 
	 * For a color device we need also to reorder the seperation array here
	 * 
	 * @param LineOffsets
	 * @param line
	 * @param lineWidth
	 * @param maxLines
	 * @param CalibOffsets
	 * @return true if there are lines remaining
	 */
	boolean LoadCalibrationOffsets(int LineOffsets[][], int line, 
			int lineWidth, int maxLines,
			int CalibOffsets[][]) {
		
		if (bwPrint) {
			LineOffsets[0][0] = 0;
			LineOffsets[1][0] = 0;
			return (line < maxLines) ? true : false;
		} 

		boolean LinesRemaining = super.LoadCalibrationOffsets(LineOffsets, line,
				lineWidth, maxLines, CalibOffsets);
		LineOffsets[0][0] = LineOffsets[0][primeOrder[0]];
		LineOffsets[1][0] = LineOffsets[1][primeOrder[0]];
		
		return LinesRemaining;
	}

	/**
	 * This function is used to save the number of dots per line for the
	 * current seperation
	 * 
	 * @param Dots
	 * @param SavedDots
	 */
	public void SaveDots(int Dots[], int SavedDots[]) {
		
		if (bwPrint) {
			SavedDots[3] += Dots[0];
		} else {
			// Same pass-to-counter mapping as the other driver: 3 goes to 2, 2 to 0, 1 to 1.
			SavedDots[(Seperations == 3) ? 2 : ((Seperations == 2) ? 0 : 1)] += Dots[0];
		}
	}

	/**
	 * This function should close the printer and release any resources
	 * 
	 * @return  0 for good or -1 for error
	 */
	public int Close_Printer() {
		PlotAscii("\u001B!d0C"); // return intensity to 0

		Close_OutputStream();

		return 0;
	}

	/**
	 * This function will send one line of data (in cmykBitBuff) to the printer
	 * 
	 * @return  0 for good or -1 for error
	 */
	public int Print_Line() {
		int start, end;
		for (start = 0; start < width; start++)
			if (cmykBitBuff[start] != 0) break;

		if (start == width) {
			vertical_skip++;
			return 0;
		}
		start = start & ~7;
		for (end = width-1; end > start; end--) {
			if (cmykBitBuff[end] != 0) break;
		}

		for (int i = start; i <= end; i++)
			if (cmykBitBuff[i] != 0) PrnBuff[i>>3] |= (128>>(i&7));

		// The line buffer must be returned to all zero, since blank rows are detected by scanning
		// for non-zero bytes.
		for (int i = start; i <= end; i++) cmykBitBuff[i] = 0;

		// send the move line and color

		out_line++;

		if (LastVerticalPrintOffset != vertical_skip) {
			PlotAsciiCount("\u001B*p", "Y", vertical_skip);
		}

		// strip the line to output bytes
		end = (end + 8) & ~7;
		start = start & ~7;

		// update the horizontal offset if it changed
		if (start != LastHorizontalPrintOffset) {
			PlotAsciiCount("\u001B*p", "X", (start + Horizontal_off));
		}
		LastHorizontalPrintOffset = start;

		// send over the bitlines
		end = (end - start) >> 3;
		start >>= 3;

		PlotAsciiCount("\u001B*b", "W", end);
		PlotData(PrnBuff, start, end);

		// now restore the PrnBuff
		end += start;
		
		for (int i = start; i < end; i++) PrnBuff[i] = 0;

		// Advances once per row in every mode, since replication is done by the printer.
		vertical_skip++;
		LastVerticalPrintOffset = vertical_skip;
		return 0;
	}

	/**
	 * This function will send on an ascii command string to the printer
	 * 
	 * @param s
	 * @return  0 for good or -1 for error
	 */
	private int PlotAscii(String s) {
		int len = s.length();
		byte b[] = new byte[len];
		b = s.getBytes();
		PlotData(b, 0, len);
		return 0;
	}
	/**
	 * Then this function will send one ascii command followed by a number and
	 * then a second command
	 * 
	 * @param sStart
	 * @param sEnd
	 * @param count
	 * @return  0 for good or -1 for error
	 */
	private int PlotAsciiCount(String sStart, String sEnd, int count) {
		return PlotAscii(sStart + Integer.toString(count) + sEnd);
	}
}
