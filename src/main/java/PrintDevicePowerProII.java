/*
 * The PrintDevicePowerProII class implements the print manufacturer
 * specific functions for the PowerProII printer
 */
public class
PrintDevicePowerProII
extends PrintDevice {

    private boolean draftMode;
    private int vertical_skip;
    private int LastVerticalPrintOffset;
    private int LastHorizontalPrintOffset;
    private int Seperations;
    private int strobeWidth;

	private final int LWID_PIXELS300 = 1482;

    byte[] PrnBuff;


    /*
     * Constructor for PrinterDevice class.
     *  This initialize the cmapping
     */
    PrintDevicePowerProII(
	boolean  	draft_mode,
	int		ColorType,
	String options)
    {
	res = 300;
	PrinterWidth = LWID_PIXELS300;
	this.bwPrint = ColorType == 0;
	this.draftMode = draft_mode;

	SepPrimes = 1;

	cmap = new byte[SepPrimes][];
	strobeWidth = getPrintOption( options, 0, 50 );
	strobeWidth = 500 + 20 * strobeWidth;
	
	if (bwPrint )
	{
	    cmap[0] = default_tint();
	    primeOrder = new int[1];
	    primeOrder[ 0 ] = 0;
	    Seperations = 1;
	}
	else
	{
	    cmap[0] = default_tint();
	    primeOrder = new int[3];
	    primeOrder[ 0 ] = 0;
	    Seperations = 3;
	}
	
	if( ! draftMode )
	    VerticalReplicate = 2;
    }


	public String OptionProperties() {
		return "";
	}

	/* 
	 * Opens the output and sends the printer setup.
	 * <ul>
	 *  <li> <i>fname</i> - Name of the output
	 *  <li><i> width</i> - Line width in dots
	 *  <li><i> media_diameter, media_height</i> - Media size used for the offsets
	 *  <li><i> Vert_off, Horiz_off</i> - Extra print offsets
	 * </ul>
     */

    public 
    boolean Open_Printer(
	String fname, 
	int    width, 
	int    length, 
	double media_diameter,
	double media_height,
	int    Vert_off,
	int    Horiz_off)
    {	 
	if( !Open_OutputStream( fname ) )
	    return false;
	
	Horizontal_off = Horiz_off + 64 + mediaOffsetX( media_diameter );
	Vertical_off = Vert_off + 42 + mediaOffsetY( media_height );
	
	// now initialize the PowerProII 
	
	byte init[] = new byte[12];
	
	init[0] = (byte) 0xff;
	init[2] = (byte) 0x55;
	init[3] = (byte) 0xaa;
	init[4] = (byte) 0x01;
	init[5] = (byte) 0x02;
	init[6] = (byte) 0x04;
	init[7] = (byte) 0x08;
	init[8] = (byte) 0x10;
	init[9] = (byte) 0x20;
	init[10] =(byte) 0x40;
	init[11] =(byte) 0x80;

	out_line = 0;	// Current printed data line 	
		
	if( width > (PrinterWidth - Horizontal_off) )
     	   width = PrinterWidth - Horizontal_off;
	this.width = width;



        cmykBitBuff = new byte[width + 16]; // padded line buffer
        PrnBuff = new byte[(width + 16) >> 3]; // one bit per dot


	PlotAscii( "");
	PlotData( init, 0, 12 );
	if( draftMode )
	    PlotAscii( "" );
	else
	    PlotAscii( "" );
	PlotAsciiCount( "","", strobeWidth );
	PlotAscii( "" );
	PlotAscii( "" );

	vertical_skip = (Vertical_off << 1);
	LastVerticalPrintOffset = -1;
	LastHorizontalPrintOffset = -1;

	return true;
    }


	public boolean SetNextSeperation( Dither d )
	{
	    Seperations--;
	
	    if( Seperations > 0 )
	    {
		
		cmap[ 0 ] = default_tint();
		primeOrder[ 0 ] = (Seperations == 2)? 1: 2;

		d.UpdateDither(1, cmap, primeOrder);  // New dither

                PlotAscii("");
		PlotAscii("");
		vertical_skip = (Vertical_off << 1);
		LastVerticalPrintOffset = -1;
		LastHorizontalPrintOffset = -1;

		return true;
	    }
	    else return false;
	}


	boolean LoadCalibrationOffsets(
	    int[][] LineOffsets,
		int line,
		int lineWidth,
		int maxLines,
		int[][] CalibOffsets )
	{
	   if (bwPrint)
	   {
	       LineOffsets[0][0] = 0;
	       LineOffsets[1][0] = 0;
	       if( line < maxLines )
		return true;
	       else
		return false;
	   }
		 
	    boolean LinesRemaining = super.LoadCalibrationOffsets(LineOffsets, line, lineWidth, maxLines, CalibOffsets );
	    LineOffsets[0][0] = LineOffsets[0][primeOrder[0]];
	    LineOffsets[1][0] = LineOffsets[1][primeOrder[0]];
	    return LinesRemaining;
	}
	

	public 
	void SaveDots( int[] Dots, int[] SavedDots )
	{
	    if (bwPrint)
		SavedDots[3] += Dots[0];
	    else
		SavedDots[ (Seperations == 3) ? 2 : ((Seperations == 2) ? 0 : 1)] += Dots[0]; 
	} 


	public 
	int Close_Printer()
	    {
		PlotAscii( "");
		Close_OutputStream();
		return 0;
	    }
	
	public
        int Print_Line()

	{
	    // Packs the line to one bit per dot and sends its non-blank span

	int start, end;

	    // Find the begining of data on the line
	    // Could be a blank line

	    for( start = 0; (start < width) && (cmykBitBuff[ start ] == 0); start++ );

	    // Blank line

	    if( start == width )
	    {
		vertical_skip += draftMode? 2: 1;
		return 0;
	    }

	    start &= 0xFFFFFFF8;  // Align

	    // Find last dot
	    for( end = width - 1; (end > start) && (cmykBitBuff[ end ] == 0); end-- ); 

	    // Print Non-Zero consecutive dots 8 per byte as monochrome
	    for( int i = start; i <= end; i++ )
		if( cmykBitBuff[ i ] != 0 )
			PrnBuff[ i >> 3 ] |= 0x80 >> (i & 7);

	    // Clear cmykBitBuff data
	    for( int i = start; i <= end; i++ )
			cmykBitBuff[ i ] = 0;
		out_line++;

	    if( LastVerticalPrintOffset != vertical_skip )
		PlotAsciiCount( "","", vertical_skip );

	    end = (end + 8) & 0xFFFFFFF8;
	    start &= 0xFFFFFFF8;
  
	    // Ensure last and save locations are byte aligned
	    if( start != LastHorizontalPrintOffset )
		PlotAsciiCount( "","", start + Horizontal_off );

	    LastHorizontalPrintOffset = start;

	    end = (end - start) >> 3;
	    start >>= 3;

	    PlotAsciiCount( "","", end );
	    PlotData( PrnBuff, start, end );
            end += start;
	    for( int i = start; i < end; i++ )
	       PrnBuff[ i ] = 0;

	    vertical_skip += draftMode? 2: 1;
	    LastVerticalPrintOffset = vertical_skip;

	    return 0; // Non-blank line was printed
	}


    private int PlotAscii( String s )
    {
	byte[] b = new byte[s.length()];
	b = s.getBytes();
	PlotData( b, 0, s.length() );
	return 0;
    }

    private int
    PlotAsciiCount( String sStart, String sEnd, int count )
    {
	return PlotAscii( sStart + Integer.toString( count ) + sEnd );
    }
}
