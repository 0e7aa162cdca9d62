/*
 * Holds the label layout and per-printer settings for a disc printing program. Layout values such
 * as disc geometry, fonts, colours and units are single fields, while printer options are arrays
 * indexed by printer number and kept parallel to Printers. cd_printer selects which slot the short
 * per-printer getters and setters touch. loadTrueLabelSettings and saveTrueLabelSettings move
 * every value to and from a Settings store as strings under "LB_" keys, passing the current field
 * value as the lookup default, so the constructor's defaults must exist before loading. GetPrinter
 * turns a printer index into a PrintDevice, and setInsertStrings splits "%N%" prefixes off a
 * vector of strings.
 */
import java.awt.Color;
import java.util.Vector;

public class CDprinterSettings {
	
	/**
	 * Bit flags tested with & against Printer_Types. With the table as given, entries 5 to 7 carry
	 * this bit and no entry carries PRINTER_TYPE_TEAC_P55.
	 */
	public static final int PRINTER_TYPE_RQUEST = 1;
	public static final int PRINTER_TYPE_TEAC_P55 = 2;

	/**
	 * A printer's position here is its printer number everywhere in the class. The length, 8,
	 * sizes every per-printer array, and getPrinterNumber matches these names exactly.
	 */
	public static final String[] Printers = {
			"Signature4",
			"SignaturePro",
			"PowerPro", "PowerPro 3",
			"Prism",
			"FlashJet 4800", "FlashJet Pro",
			"FlashJet 2"};

	/**
	 * Parallel to Printers, one flag word per printer number.
	 */
	public static final int[] Printer_Types = {0, 0, 0, 0, 0, 1, 1, 1};

	public String templateFileName;	
	public String CurrentFilePath;  //Current working Directory
	public String PrintFile = "output.prn";
	public int DisplayUnits = 1;
	public String BackgroundFileName = null;
	public static final int DISCSHAPE_CIRCLE = 0;
	public static final int DISCSHAPE_RECTANGLE = 1;
	
	/**
	 * One of DISCSHAPE_CIRCLE or DISCSHAPE_RECTANGLE.
	 */
	public int DiscShape = DISCSHAPE_CIRCLE;
	public double DiscDiameter=4.7;
	/**
	 * Copies DiscDiameter's 4.7 once at construction, so later changes to DiscDiameter do not move
	 * it.
	 */
	public double DiscCardHeight=DiscDiameter;
	public double DiscCenterLineDiameter=0.0;
	public double DiscCenterLineWidth=0.0;
	public double HubSize=1.5;
	public double DiscMargin=0;

	/**
	 * Raised by the reset methods and by setBackgroundFileName; this class never clears, reads or
	 * saves them.
	 */
	public boolean setDisplayUnitsToDefault = false;
	public boolean setBackgroundFileNameToDefault = false;
	public boolean setDiscShapeToDefault = false;
	public boolean setDiscDiameterToDefault = false;
	public boolean setDiscCardHeightToDefault = false;
	public boolean setDiscCenterLineDiameterToDefault = false;
	public boolean setDiscCenterLineWidthToDefault = false;
	public boolean setHubSizeToDefault = false;
	public boolean setDiscMarginToDefault = false;

	/**
	 * Filled together by setInsertStrings, one entry per vector element: the text with any "%N%"
	 * prefix removed, and the table index it belongs to.
	 */
	public String[] insertStrings;
	public int[] insertStringTbl;   
	public int FontName = 0;
	public int FontPointSize = 20;
	/**
	 * Saved and reloaded as the packed int from getRGB.
	 */
	public Color FontColor = new Color(0, 0, 0);
	public Color GraphicsColor = new Color(0, 0, 0);
	public boolean FontBold = false;
	public boolean FontItalic = false;
	public int FontAlignment = 0;
	public int Orientation = 0;
	public double LineWidth = 1.0;
	public int PrintJobMode = 0;

	
	public int[] ColorType;
	// 0 => Monochrome, 1 => Color
	public int cd_printer = 0;                      // currently selected printer

	/**
	 * Each array below is indexed by printer number and allocated at Printers.length by the
	 * constructor.
	 */
	public boolean[] draft_mode;
	public int[] printQuality;
	public int[] printMedia;
	public String[] PrinterSpecificOptions;
	public int[] Brightness;
	public int[] Horizontal_offset;
	public int[] Vertical_offset;
	public int[][][] Calibration_offsets;  // per printer: [2][3]
	/**
	 * Four values per printer; the constructor leaves them at Java's default of 0.
	 */
	public int[][] Dots;
	
	
	/**
	 * Arrays must be allocated here before loadTrueLabelSettings runs, because loading reads each
	 * current element as its default. Every printer starts as colour, not draft, quality and media
	 * 0, no options, and calibration offsets of 4 in both rows.
	 */
	public CDprinterSettings() {
		ColorType = new int[Printers.length];
		draft_mode = new boolean[Printers.length];
		printQuality = new int[Printers.length];
		printMedia = new int[Printers.length];
		PrinterSpecificOptions = new String[Printers.length];
		Brightness = new int[Printers.length];
		Horizontal_offset = new int[Printers.length];
		Vertical_offset = new int[Printers.length];
		Calibration_offsets = new int[Printers.length][2][3];
		Dots = new int[Printers.length][4];
		
		for(int i=0; i<Printers.length; i++) {
			ColorType[i] = 1;
			draft_mode[i] = false;
			printQuality[i] = 0;
			printMedia[i] = 0;
			PrinterSpecificOptions[i] = null;
			Brightness[i] = 0;
			Horizontal_offset[i] = 0;
			Vertical_offset[i] = 0;
			for(int j=0; j<Calibration_offsets[i][0].length; j++) {
				Calibration_offsets[i][0][j] = 4;
				Calibration_offsets[i][1][j] = 4;
			}
		}
	}
	
	/**
	 * Indices 0 to 4 build devices from draft mode, colour type and options only; 5 and 6 also
	 * pass quality and media. Index 7 and any out-of-range index such as -1 or 8 build the same
	 * class as index 5. The ColorType parameter hides the field of the same name.
	 */
	public PrintDevice GetPrinter(int printer, boolean draftMode, int ColorType, int pQuality, int pMedia, String pOptions) {
	    PrintDevice p;
	    switch(printer) {
                case 0: p = new PrintDeviceSig4(draftMode, ColorType, pOptions);  //printQuality, printMedia ignored
                        break;
                case 1: p = new PrintDeviceSigPro(draftMode, ColorType, pOptions);  //printQuality, printMedia ignored
                        break;
                case 2: p = new PrintDevicePowerProII(draftMode, ColorType, pOptions);  //printQuality, printMedia ignored
                        break;
                case 3: p = new PrintDevicePowerProIII(draftMode, ColorType, pOptions);  //printQuality, printMedia ignored
                        break;
                case 4: p = new PrintDeviceRimage(draftMode, ColorType, pOptions);  //printQuality, printMedia ignored
                        break;
                case 5: p = new PrintDeviceHP5650(draftMode, ColorType, pQuality, pMedia, pOptions);
                        break;
                case 6: p = new PrintDeviceFlashJetPro(draftMode, ColorType, pQuality, pMedia, pOptions);
                        break;
                case 7: p = new PrintDeviceHP5650(draftMode, ColorType, pQuality, pMedia, pOptions);
                        break;
            default: p = new PrintDeviceHP5650(draftMode, ColorType, pQuality, pMedia, pOptions);
        }
        return p;
    }


    /**
     * Each assignment reads one key and keeps the field's current value when getProperty returns
     * the passed default. Any stored int or double that is not a number makes the parse throw
     * NumberFormatException part way through, leaving earlier fields already updated.
     */
    public void loadTrueLabelSettings(Settings sf) {
	    templateFileName = loadTLSettings(sf, "LB_templateFileName", templateFileName);
	    CurrentFilePath = loadTLSettings(sf, "LB_CurrentFilePath", CurrentFilePath);
	    PrintFile = loadTLSettings(sf, "LB_PrintFile", PrintFile);
	    DisplayUnits = loadTLSettings(sf, "LB_DisplayUnits", DisplayUnits);
	    BackgroundFileName = loadTLSettings(sf, "LB_BackgroundFileName", BackgroundFileName);

	    DiscShape = loadTLSettings(sf, "LB_DiscShape", DiscShape);
	    DiscDiameter = loadTLSettings(sf, "LB_DiscDiameter", DiscDiameter);
	    DiscCardHeight = loadTLSettings(sf, "LB_DiscCardHeight", DiscCardHeight);
	    DiscCenterLineDiameter = loadTLSettings(sf, "LB_DiscCenterLineDiameter", DiscCenterLineDiameter);
	    DiscCenterLineWidth = loadTLSettings(sf, "LB_DiscCenterLineWidth", DiscCenterLineWidth);
	    HubSize = loadTLSettings(sf, "LB_HubSize", HubSize);
	    DiscMargin = loadTLSettings(sf, "LB_DiscMargin", DiscMargin);
	
	    FontName = loadTLSettings(sf, "LB_FontName", FontName);
	    FontPointSize = loadTLSettings(sf, "LB_FontPointSize", FontPointSize);
	    FontColor = loadTLSettings(sf, "LB_FontColor", FontColor);
	    GraphicsColor = loadTLSettings(sf, "LB_GraphicsColor", GraphicsColor);
	    FontBold = loadTLSettings(sf, "LB_FontBold", FontBold);
	    FontItalic = loadTLSettings(sf, "LB_FontItalic", FontItalic);
	    FontAlignment = loadTLSettings(sf, "LB_FontAlignment", FontAlignment);
	    Orientation = loadTLSettings(sf, "LB_Orientation", Orientation);
	
	    LineWidth = loadTLSettings(sf, "LB_LineWidth", LineWidth);
	    PrintJobMode = loadTLSettings(sf, "LB_PrintJobMode", PrintJobMode);
	    cd_printer = loadTLSettings(sf, "LB_cd_printer", cd_printer);
	
	    // Per-printer keys append the printer number, e.g. "LB_ColorType3" for printer 3.
	    for(int i=0; i<Printers.length; i++) {
		ColorType[i] = loadTLSettings(sf, "LB_ColorType"      + i, ColorType[i]);
		draft_mode[i] = loadTLSettings(sf, "LB_draft_mode"     + i, draft_mode[i]);
		printQuality[i] = loadTLSettings(sf, "LB_printQuality"   + i, printQuality[i]);
		printMedia[i] = loadTLSettings(sf, "LB_printMedia"     + i, printMedia[i]);

		PrinterSpecificOptions[i] = loadTLSettings(sf, "LB_PrinterSpecificOptions" + i, PrinterSpecificOptions[i]);

		// The key holds the literal characters [i] before the number, e.g. "LB_Brightness[i]3";
		// saveTrueLabelSettings writes the same text, so the two stay matched.
		Brightness[i] = loadTLSettings(sf, "LB_Brightness[i]" + i, Brightness[i]);
	        Horizontal_offset[i] = loadTLSettings(sf, "LB_Horizontal_offset" + i, Horizontal_offset[i]);
		Vertical_offset[i] = loadTLSettings(sf, "LB_Vertical_offset" + i, Vertical_offset[i]);
		
		// Keys carry printer, row and column, e.g. printer 2, row 1, column 0 is
		// "LB_Calibration_offsets2_1_0".
		for(int j=0; j<Calibration_offsets[i][0].length; j++) {
		    Calibration_offsets[i][0][j] = loadTLSettings(sf, "LB_Calibration_offsets" + i + "_0_" + j, Calibration_offsets[i][0][j]);
		    Calibration_offsets[i][1][j] = loadTLSettings(sf, "LB_Calibration_offsets" + i + "_1_" + j, Calibration_offsets[i][1][j]);
		}
		for(int j=0; j<Dots[i].length; j++) {
		    Dots[i][j] = loadTLSettings(sf, "LB_Dots" + i + "_" + j, Dots[i][j]);
		}
	    }
	}
	
	/**
	 * The default is the current value as decimal text, so parsing a missing key returns curVal
	 * unchanged.
	 */
	int loadTLSettings(Settings sf, String name, int curVal){
	  return new Integer(sf.getProperty(name, ""+curVal)).intValue();
	}
	double loadTLSettings(Settings sf, String name, double curVal){
	  return new Double(sf.getProperty(name, ""+curVal)).doubleValue();
	}
	/**
	 * Stored as an int: saved as 1 or 0, and any nonzero value reads back as true.
	 */
	boolean loadTLSettings(Settings sf, String name, boolean curVal){
	  int temp = curVal ? 1 : 0;

	  return loadTLSettings(sf, name, temp) != 0 ? true : false;
	}
	/**
	 * Round-trips through getRGB: black is saved as -16777216 and rebuilt with new Color(int),
	 * which gives an opaque colour whatever alpha was stored.
	 */
	Color loadTLSettings(Settings sf, String name, Color curVal){
	  int temp = curVal.getRGB();
	  temp = loadTLSettings(sf, name, temp);
	  return new Color(temp);
	}
	/**
	 * A name saved while it was null is stored as "null", and reads back as null.
	 */
	String loadTLSettings(Settings sf, String name, String curVal){
	  String temp = sf.getProperty(name, curVal);
	  return "null".equals(temp) ? null : temp;
	}
	
	/**
	 * Writes the same keys loadTrueLabelSettings reads, with booleans as 1/0 and colours as getRGB
	 * ints so the typed loaders can parse them back.
	 */
	public void saveTrueLabelSettings(Settings sf) {
	    sf.setProperty("LB_templateFileName", templateFileName);
	    sf.setProperty("LB_CurrentFilePath", CurrentFilePath);
	    sf.setProperty("LB_PrintFile", PrintFile);
	    sf.setProperty("LB_DisplayUnits", "" + DisplayUnits);
	    // Concatenation turns a null name into the text "null", which the String loader maps back
	    // to null.
	    sf.setProperty("LB_BackgroundFileName", "" + BackgroundFileName);
	
	    sf.setProperty("LB_DiscShape", "" + DiscShape);
	    sf.setProperty("LB_DiscDiameter", "" + DiscDiameter);
	    sf.setProperty("LB_DiscCardHeight", "" + DiscCardHeight);
	    sf.setProperty("LB_DiscCenterLineDiameter", "" + DiscCenterLineDiameter);
	    sf.setProperty("LB_DiscCenterLineWidth", "" + DiscCenterLineWidth);
	    sf.setProperty("LB_HubSize", "" + HubSize);
	    sf.setProperty("LB_DiscMargin", "" + DiscMargin);
	
	    sf.setProperty("LB_FontName", "" + FontName);
	    sf.setProperty("LB_FontPointSize", "" + FontPointSize);
	    sf.setProperty("LB_FontColor", "" + FontColor.getRGB());
	    sf.setProperty("LB_GraphicsColor", "" + GraphicsColor.getRGB());
	    sf.setProperty("LB_FontBold", "" + (FontBold ? 1 : 0));
	    sf.setProperty("LB_FontItalic", "" + (FontItalic ? 1 : 0));
	    sf.setProperty("LB_FontAlignment", "" + FontAlignment);
	    sf.setProperty("LB_Orientation", "" + Orientation);
	
	    sf.setProperty("LB_LineWidth", "" + LineWidth);
	    sf.setProperty("LB_PrintJobMode", "" + PrintJobMode);
	    sf.setProperty("LB_cd_printer", "" + cd_printer);
	
	
	    // Keys here must stay identical to those in loadTrueLabelSettings or saved values are
	    // silently ignored on load.
	    for(int i=0; i<Printers.length; i++) {
		sf.setProperty("LB_ColorType"      +i,"" + ColorType[i]  );
		sf.setProperty("LB_draft_mode"     +i,"" + (draft_mode[i] ? 1 : 0)  );
		sf.setProperty("LB_printQuality"   +i,"" + printQuality[i]  );
		sf.setProperty("LB_printMedia"     +i,"" + printMedia[i]);
		sf.setProperty("LB_PrinterSpecificOptions" +i,  PrinterSpecificOptions[i]);
		sf.setProperty("LB_Brightness[i]"     +i,"" + Brightness[i]);
		sf.setProperty("LB_Horizontal_offset" +i,"" + Horizontal_offset[i]);
		sf.setProperty("LB_Vertical_offset"   +i,"" + Vertical_offset[i]);
	
		for(int j=0; j<Calibration_offsets[i][0].length; j++) {
		    sf.setProperty("LB_Calibration_offsets"+i+"_0_"+j,"" + Calibration_offsets[i][0][j]);
		    sf.setProperty("LB_Calibration_offsets"+i+"_1_"+j,"" + Calibration_offsets[i][1][j]);
		}
		for(int j=0; j<Dots[i].length; j++) sf.setProperty("LB_Dots"+i+"_"+j,"" + Dots[i][j]);
	    }
	}

	/**
	 * Same as the indexed form, using the selected printer cd_printer.
	 */
	public PrintDevice GetPrinter(boolean draftMode, int ColorType, int pQuality, int pMedia, String pOptions) {return GetPrinter(cd_printer, draftMode, ColorType, pQuality, pMedia, pOptions);}
	
	
	/**
	 * printer must be 0 to 7; other values throw ArrayIndexOutOfBoundsException on Printer_Types.
	 */
	public boolean RQuestPrinter(int printer) {
		if((Printer_Types[printer] & PRINTER_TYPE_RQUEST) != 0) return true;
		else return false;
	}


	public boolean TeacP55Printer(int printer) {
		if((Printer_Types[printer] & PRINTER_TYPE_TEAC_P55) != 0) return true;
		else return false;
	}


	/**
	 * Maps brightness to a gamma exponent log((50+b/2)/100)/log(0.5). b=50 gives
	 * log(0.75)/log(0.5) ≈ 0.415, b=-50 gives 0.25 and so 2.0. Clamping to ±75 keeps the ratio
	 * within 0.125..0.875, so the result stays between about 0.193 and 3.0. Zero returns 1.0,
	 * which the formula would also give.
	 */
	public double GetGamma(int brightness) {
		if(brightness == 0) return 1.0;
		if(brightness < -75) brightness = -75; else if(brightness > 75) brightness = 75;
		return Math.log((50.0+0.5*(double)brightness)/100.0) / (Math.log(0.5));
	}
	

	public String getCd_printerName() { return Printers[cd_printer];}
	/**
	 * True only for ColorType 0 (monochrome); any other value counts as colour.
	 */
	public boolean getCartridgeIsBW(){ 
		if(ColorType[cd_printer]==0) return true; 
		else return false;
	}
	public boolean  getDraft_mode() { return draft_mode[cd_printer]; }
	public int getPrintQuality() { return printQuality[cd_printer]; }
	public int getPrintMedia() { return printMedia[cd_printer]; }
	public String getPrinterSpecificOptions() { return PrinterSpecificOptions[cd_printer];}
	public int getBrightness() { return Brightness[cd_printer]; }
	public int getHorizontal_offset() { return Horizontal_offset[cd_printer]; }
	public int getVertical_offset() { return Vertical_offset[cd_printer]; }
	/**
	 * Returns the stored inner array itself, so a caller's edits change the selected printer's
	 * offsets directly.
	 */
	public int[][] getCalibration_offsets() { return Calibration_offsets[cd_printer];}
	public int[] getDots() { return Dots[cd_printer]; }

	public String getCurrentFilePath() { return CurrentFilePath; }

	public int getDiscShpae() { return DiscShape; }
	public double getDiscDiameter() { return DiscDiameter; }
	public double getDiscCardHeight() { return DiscCardHeight; }
	public double getDiscMargin() { return DiscMargin; }
	public double getDiscCenterLineDiameter() { return DiscCenterLineDiameter; }
	public double getDiscCenterLineWidth() { return DiscCenterLineWidth; }
	public double getHubSize() { return HubSize; }

	public String getBackgroundFileName() { return BackgroundFileName; }
	public int getFontAlignment() { return FontAlignment; }
	public boolean isFontBold() { return FontBold; }
	public Color getFontColor() { return FontColor; }
	public boolean isFontItalic() { return FontItalic; }
	public int getFontName() { return FontName; }
	public int getFontPointSize() { return FontPointSize; }
	public Color getGraphicsColor() { return GraphicsColor; }
	public double getLineWidth() { return LineWidth; }
	public int getOrientation() { return Orientation; }
	public String getPrintFile() { return PrintFile; }
	public int getDisplayUnits() { return DisplayUnits; }
	public int getPrintJobMode() { return PrintJobMode; }

	/**
	 * Case-sensitive exact match. An unknown name returns 0, the first printer, and a null name
	 * throws NullPointerException.
	 */
	public int getPrinterNumber(String name) {
		for(int j=0; j<Printers.length; j++)
			if(name.compareTo(Printers[j]) == 0) return j;
		return 0;
	}	

	/**
	 * An unrecognised name selects printer 0 rather than leaving the selection unchanged.
	 */
	public void setPrinter(String name) {cd_printer = getPrinterNumber(name);}
	public void setColorType(int ctype) { ColorType[cd_printer] = ctype; }
	public void setDraft_mode(boolean draft) { draft_mode[cd_printer] = draft; }
	public void setPrintQuality(int pq) { printQuality[cd_printer] = pq; }
	public void setPrintMedia(int pm) { printMedia[cd_printer] = pm; }
	public void setPrinterSpecificOptions(String options) { PrinterSpecificOptions[cd_printer] = options;}
	public void setBrightness(int brightness) { Brightness[cd_printer] = brightness; }
	/**
	 * Replaces the whole option string with the decimal text of value, e.g. 12 becomes "12".
	 */
	public void setStrobe(int value){ 
		Integer nValue = new Integer(value);
		PrinterSpecificOptions[cd_printer] = nValue.toString(); 
	}
	public void setXoffset(int offset) { Horizontal_offset[cd_printer] = offset; }
	public void setYoffset(int offset) { Vertical_offset[cd_printer] = offset; }
	/**
	 * Stores the array reference itself. Load and save use row 0's length for both rows, so the
	 * array needs two rows and row 1 must be at least as long as row 0.
	 */
	public void setCalibration_offsets(int[][] offsets) { Calibration_offsets[cd_printer] = offsets;}
	/**
	 * Load and save iterate over this array's own length, so a different length changes which
	 * "LB_Dots" keys are written and read.
	 */
	public void setDots(int[] dots) { Dots[cd_printer] = dots; }

	public void setCurrentFilePath(String filePath) { CurrentFilePath = filePath; }


	public void setDiscShape(int shape) { DiscShape = shape; }
	/**
	 * Reset methods only raise a flag; the value itself stays as it is.
	 */
	public void resetDiscShape() { setDiscShapeToDefault = true; }
	public void setDiscDiameter(double diameter) { DiscDiameter = diameter; }
	public void resetDiscDiameter() { setDiscDiameterToDefault = true; }
	public void setDiscCardHeight(double height) { DiscCardHeight = height; }
	public void resetDiscCardHeight() { setDiscCardHeightToDefault = true;}
	public void setDiscMargin(double margin) { DiscMargin = margin; }
	public void resetDiscMargin(){ setDiscMarginToDefault = true; }
	public void setDiscCenterLineDiameter(double diameter) { DiscCenterLineDiameter = diameter; }
	public void resetDiscCenterLineDiameter() { setDiscCenterLineDiameterToDefault = true; }
	public void setDiscCenterLineWidth(double width) { DiscCenterLineWidth = width; }
	public void resetDiscCenterLineWidth() { setDiscCenterLineWidthToDefault = true; }
	public void setHubSize(double size) { HubSize = size; }
	public void resetHubSize() { setHubSizeToDefault = true;}

	public void setBackgroundFileName(String fileName) { 
		BackgroundFileName = fileName;
		setBackgroundFileNameToDefault = true; 
	}
	public void resetBackgroundFileName() { setBackgroundFileNameToDefault = true; }
	public void setFontAlignment(int alignment) { FontAlignment = alignment; }
	public void setFontBold(boolean bold) { FontBold = bold; }
	public void setFontColor(Color color) { FontColor = color; }
	public void setFontItalic(boolean italic) { FontItalic = italic; }
	public void setFontName(int fontName) { FontName = fontName; }
	public void setFontPointSize(int pointSize) { FontPointSize = pointSize; }
	public void setGraphicsColor(Color color) { GraphicsColor = color; }
	public void setLineWidth(double width) { LineWidth = width; }
	public void setOrientation(int orientation) { Orientation = orientation; }
	public void setDisplayUnits(int units) { DisplayUnits = units; }
	public void setPrintFile(String file) { PrintFile = file; }
	public void setPrintJobMode(int mode) { PrintJobMode = mode; }
	/**
	 * Each element must be a String. An entry "%N%text" with N of 1 or more stores "text" under
	 * table index N-1; later entries without a prefix count on from there. For example ["a",
	 * "%3%b", "c"] gives tables 0, 2, 3.
	 */
	public void setInsertStrings(Vector v) {


		int i = 0, j=0;
		int n = v.size();    
		// table index; a leading "%N%" sets it to N-1, otherwise it continues from the previous entry
		int tn = 0;

		// An empty vector returns before allocating, so arrays from an earlier call stay in place.
		if(n <= 0) return;
		insertStrings = new String[n];
		insertStringTbl = new int[n];

		for(j=0; j<n; j++) {
			String s;
			i = 0;

			s = (String)v.elementAt(j);

			// An empty entry becomes one space, so charAt(0) below cannot fail and the stored text
			// is never empty.
			if(s.length() == 0) {
				s = " ";
			}

			if(s.charAt(0) == '%') {

				for(i=1; i<s.length(); i++) {
					if(s.charAt(i) == '%') {
						// "%%..." has no number, so the whole string is kept as text.
						if(i == 1) {
							i = 0;
							break;
						}
						else {
							// Only digits reach here, so parseInt fails only on overflow, e.g.
							// "%99999999999%" throws NumberFormatException.
							tn = Integer.parseInt(new String( s.substring(1,i) ) );
							i++;
							// "%0%x" sets the counter to 0 but keeps the whole string "%0%x" as
							// text.
							if(tn > 0) tn--;
							else i=0;
							break;
						}
					}
					else if( ( s.charAt(i) < '0') ||
							( s.charAt(i) > '9') ||
							(i+1 == s.length()) ) {
						// A non-digit, or a string such as "%3" that ends before a closing '%', is
						// not a prefix; the text is kept whole and the counter is unchanged.
						i = 0;
						break;
					}
				}
			}

			// i is the offset just past a valid prefix, or 0 when none was found; "%3%" alone
			// yields empty text.
			insertStrings[j] = new String( s.substring(i) );
			insertStringTbl[j] = tn;
			// Advances the counter so the next unprefixed entry goes to the following table.
			tn++;


		}
	}
	
	/**
	 * Read and written under the key "LB_templateFileName" by the load and save methods.
	 */
	public String getTemplateFileName() {
		return templateFileName;
	}
	
	public void setTemplateFileName(String templateFileName) {
		this.templateFileName = templateFileName;
	}
	
}
