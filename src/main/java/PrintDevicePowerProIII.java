/**
 * Printer driver that sends one pass per separation (one for B&W, three for color), emitting
 * escape commands and packed 1-bit raster rows.
 */
public class PrintDevicePowerProIII extends PrintDevice {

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
	PrintDevicePowerProIII(boolean draft_mode, int ColorMode, String options) {
		
		res = 300;
		// 4.94 at 300 dpi gives a printable width of 1482 pixels.
		PrinterWidth = (int)(4.94 * res);

		bwPrint = (ColorMode == 0) ? true : false;
		draftMode = draft_mode;

		// Only one dither line is kept even for color, because each color prints in its own pass
		// and the dither is reloaded per pass.
		SepPrimes = 1;		// we need at least one dither
		cmap = new byte[1][];
		
		// get the options settings
		if (bwPrint) 
			strobeWidth = getPrintOption(options, 0, 50);
		else 
			strobeWidth = getPrintOption(options, 1, 60);
		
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
			// Only slot 0 is set here; SetNextSeperation overwrites it with 1 and then 2 for the
			// later passes.
			primeOrder[0] = 0;
			Seperations = 3;
		}

		// In non-draft mode each row is doubled; Print_Line then advances one step per row instead
		// of two.
		if (!draftMode) VerticalReplicate = 2;
	}

	public String OptionProperties() {
		return "50, 0, 100, , B&W Strobe Width," +
			"50, 0, 100, , Color Strobe Width";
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

		// The fixed offsets of 64 and 42 are added on top of the caller and media offsets before
		// any clipping to the printer width.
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
		// One bit per pixel, so 8 pixels go into each byte; for example width 1000 gives (1016)>>3
		// = 127 bytes.
		PrnBuff = new byte[(width + 16)>>3];
		
		PlotAscii("\u001B!c2Q"); // move paper ahead 2"

		PlotData(test, 0, test.length);

		if (draftMode) {
			PlotAscii("\u001B*t300R");			// set resolution
		} else {
			PlotAscii("\u001B*t600R");
		}
		PlotAsciiCount("\u001B!s", "Q", strobeWidth); // set strobe width
		PlotAscii("\u001B!d4Q");					// Intensity to 4

		// move to left margin
		PlotAscii("\u001B*b0M");

		// get things started
		vertical_skip = (Vertical_off)<<1;
		// -1 forces the first printed line to send both the Y and the X position commands.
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
		// Counts down 3, 2, 1; passes where the count is 2 or 1 select colors 1 and 2 in turn.
		Seperations--;
		if (Seperations > 0) {
			cmap[0] = default_tint();
			primeOrder[0] = (Seperations == 2) ? 1 : 2;
			d.UpdateDither(1, cmap, primeOrder);
			
			PlotAscii("\u001B!d4Q");					// Intensity to 4

			// move to left margin
			PlotAscii("\u001B*b0M");

			// get things started
			vertical_skip = (Vertical_off)<<1;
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
			// B&W uses zero calibration offsets and simply runs until maxLines.
			return (line < maxLines) ? true : false;
		} 

		boolean LinesRemaining = super.LoadCalibrationOffsets(LineOffsets, line,
				lineWidth, maxLines, CalibOffsets);
		// Copies the offsets of the color printed in this pass into slot 0, the only dither slot
		// in use.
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
			// Maps the current pass to its counter: pass 3 goes to index 2, pass 2 to 0, pass 1 to
			// 1; B&W goes to index 3.
			SavedDots[(Seperations == 3) ? 2 : ((Seperations == 2) ? 0 : 1)] += Dots[0];
		}
	}

	/**
	 * This function should close the printer and release any resources
	 * 
	 * @return  0 for good or -1 for error
	 */
	public int Close_Printer() {
		PlotAscii("\u001B!d0Q"); // return intensity to 0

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
			// Blank rows send nothing and only advance the vertical position, so the next printed
			// row emits one Y jump.
			vertical_skip += (draftMode) ? 2 : 1;
			return 0;
		}
		// Rounds start down to a byte boundary so the bit packing lines up with PrnBuff bytes.
		start = start & ~7;
		for (end = width-1; end > start; end--) {
			if (cmykBitBuff[end] != 0) break;
		}

		for (int i = start; i <= end; i++)
			if (cmykBitBuff[i] != 0) PrnBuff[i>>3] |= (1<<(i&7));

		// cmykBitBuff must be all zero before the next line is filled, and blank-row detection
		// depends on this.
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
		
		// Clears only the bytes that were sent, leaving PrnBuff zeroed for the next OR-packing.
		for (int i = start; i < end; i++) PrnBuff[i] = 0;

		vertical_skip += (draftMode) ? 2 : 1;
		// Records the already-advanced position, so a following printed row with no blank gap
		// skips the Y command.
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
		// getBytes uses the platform charset; the length comes from the string, so the commands
		// must stay single-byte ASCII.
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
