/*
 * Writes a print job for a three-primary colour device that uses eight bits per primary. The
 * constructor picks the resolution from the quality and media settings and builds three default
 * tint maps. Open_Printer must run first: it opens the output, sets the offsets and clipped width,
 * writes a fixed-size header block and then the setup fields, and allocates the line buffers. Each
 * Print_Line call compresses the current line in cmykBitBuff against the previous line kept in
 * lastLineBuff, then writes the compressed byte count as text followed by the bytes. Close_Printer
 * writes the trailer and closes the stream.
 */
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PrintDeviceHP5650  extends PrintDevice
{
	/**
	 * Resolution in which LWID_PIXELS300 and the offsets are given; these are scaled by res /
	 * BASE_RES.
	 */
	int   BASE_RES = 300;
	private final int LWID_PIXELS300 = 1425;
	/**
	 * Pixels of the previous line, three bytes each, the same layout as cmykBitBuff; Print_Line
	 * encodes against it and updates it as it emits pixels. It is all zero when Open_Printer
	 * allocates it.
	 */
	byte lastLineBuff[];
	byte CompressOutBuff[];
	boolean draftMode = false;
	int pQuality;
	int pMedia;

	 PrintDeviceHP5650(
		boolean  draft_mode,
		int    ColorType,
		int    pQuality,
		int    pMedia,
		String options
         )
	 {
		 // res stays 600 when pQuality is outside 0..3, or when pQuality is 2 or 3 and pMedia is
		 // outside 0..3.
		 res = 600;

		// Quality 0 gives 300 and quality 1 gives 600; qualities 2 and 3 give 600 on media 0 or 1
		// and 1200 on media 2 or 3.
		switch( pQuality )
		{
		  case 0 :
		    res = 300;
		    break;
		  case 1 :
		    res = 600;
		    break;
		  case 2 :

		    switch( pMedia )
		    {
		      case 0 : //PlainPaper
		      case 1 : //Matte
			res = 600;
			break;
		      case 2 : //Premium
		      case 3 : //Profesional
			res = 1200;
			break;
		  }
		  break;
		  case 3 :
                    switch( pMedia )
		    {
		      case 0 : //PlainPaper
		      case 1 : //Matte
			res = 600;
			break;
		      case 2 : //Premium
		      case 3 : //Profesional
			res = 1200;
			break;
		    }
		    break;
		}
		// For example, at res 1200 the width is 1425 * 1200 / 300 = 5700 pixels.
		PrinterWidth = LWID_PIXELS300 * res / BASE_RES ;
		// Colour is fixed here, so the else branch below runs and three maps are built.
		bwPrint = false;

		// Eight bits for each of three primaries, matching the three bytes per pixel that
		// Print_Line reads.
		bitsPerPrime = 8;
		SepPrimes = 3;

		if (bwPrint)
		{
		    cmap = new byte[1][];
		    cmap[0] = default_tint();
		    primeOrder = new int[1];
		    primeOrder[0] = 0;
		}
		else
		{
		    cmap = new byte[3][];
		    cmap[0] = default_tint();
		    cmap[1] = default_tint();
		    cmap[2] = default_tint();
		}

		// The parameters shadow the fields, so this. is required; Open_Printer reads both fields
		// for the header text.
		this.pQuality = pQuality;
		this.pMedia = pMedia;
	}



    public  boolean Open_Printer(String fname, int width, int length, double media_diameter, double media_height, int Vert_off, int Horiz_off)
    {
    int WinVertOff = -8;
    int WinHorizOff = 0;

	if( !Open_OutputStream( fname ) )
	    return false;

	// Offsets are in 300 dpi units: the caller's offset plus the media offset plus the fixed
	// adjustment, which moves the vertical offset up by 8.
	Horizontal_off = Horiz_off + mediaOffsetX( media_diameter ) + WinHorizOff;
	Vertical_off = Vert_off + mediaOffsetY( media_height ) + WinVertOff;
	out_line = 0;

	// Clips width so that the offset, scaled to res, plus width fits the printer; e.g. at res 600
	// with Horizontal_off 10 the limit is 2850 - 20 = 2830.
	if( width > PrinterWidth - ( (Horizontal_off * res) / BASE_RES ) )
     	   width = PrinterWidth - ( (Horizontal_off * res ) / BASE_RES );
	this.width = width;

	// Job header with system, media and quality info
	Calendar Now = new GregorianCalendar();
	// Calendar months count from zero, so one is added to MONTH below.
	Integer i = new Integer( Now.get( Calendar.YEAR ));
	String sNow = "Date:" + i.toString() + "";
	i = new Integer( Now.get( Calendar.MONTH ) + 1);
	sNow += i.toString() + "";
	i = new Integer( Now.get( Calendar.DAY_OF_MONTH ));
	sNow += i.toString() + "";
	i = new Integer( Now.get( Calendar.HOUR_OF_DAY ) );
	sNow += i.toString() + "";
	i = new Integer( Now.get( Calendar.MINUTE ) );
	sNow += i.toString() + "";
	i = new Integer( Now.get( Calendar.SECOND ) );
	sNow += i.toString() + "";

    // The identification text holds the version number plus OS name, architecture and version and
    // the Java version, followed by media and quality names; out-of-range codes get a fallback
    // label.
    Globals g = new Globals();
	String sName = "Acme FlashJet 4800;TrueNet:" + g.getVersionNumber() + "";
	sName += "" + System.getProperty( "os.name") + "";
	sName += "Arch:" + System.getProperty( "os.arch" )  + "";
	sName += "" + System.getProperty( "os.version" )  + "";
	sName += "Java:" + System.getProperty( "java.version") + "";
	sName += "Media:";
	switch( pMedia )
	{
	    case 0 : sName += "Plain;"; break;
	    case 1 : sName += "Matte;"; break;
	    case 2 : sName += "Premium;"; break;
	    case 3 : sName += "Photo;"; break;
	    default : sName += "Unkown;"; break;
	}
	sName += "Quality:";
	switch( pQuality )
	{
	    case 0 : sName += "Fast;"; break;
	    case 1 : sName += "Normal;"; break;
	    case 2 : sName += "Best;"; break;
	    default : sName += "Unkown;"; break;
	}
	sName += sNow;
	PlotAscii( sName );


	// The text, the thumbnail label and the thumbnail data must fit in a 65534-byte block; a
	// negative remainder makes the padding allocation throw NegativeArraySizeException.
	int RemainingLen = 65534 - sName.length();

	// Save Thumbnail Image
	if( (thumbnail != null) && (thumbnail.length != 0))
	{
	    sName = "Thumbnail," + thumbnail.length + "";
	    PlotAscii( sName);
	    PlotData( thumbnail, 0, thumbnail.length );
	    RemainingLen -= sName.length() + thumbnail.length;
	}

	// Pad the rest
	if( RemainingLen != 0 )
	{
	    // Zero bytes fill the block to its fixed length, ahead of the 65535 marker.
	    byte[]b = new byte[RemainingLen];
	    PlotData( b, 0, RemainingLen );
	}


	PlotShort( 65535 );
	PlotAscii( "" );
	// Starts the PJL part of the job with the universal exit sequence and a job name.
	PlotAscii( "\u001b%-12345X@PJL JOB NAME=\"Acme Print File\"");
	PlotAscii( "\n@PJL COMMENT DRIVER VERSION = \"2.224.2.0\"");
	PlotAscii( "" );
	PlotAscii( "" );
	PlotStr( "",22 );
	// Numbers go out as decimal text through PlotAsciiCount; PlotStr fields are fixed width and
	// zero-filled.
	PlotAsciiCount( "","",pMedia );
	PlotStr( "",10 );	// List of available mecia names
	PlotStr( "",10 );
	PlotStr( "",10 );
	PlotStr( "",10 );
	PlotStr( "",10 );
	PlotStr( "",10 );
	PlotAscii( "" );
	PlotStr( "",10 );	// Quality Requested as int
	PlotAsciiCount( "","",pQuality );
	PlotAscii( "" );
	PlotStr( "",10 );	// List of available quality names
	PlotStr( "",22 );	// OTHER_MODES
	PlotAsciiCount( "","",res );
	// 4.75 times res, e.g. 2850 at res 600.
	PlotAsciiCount( "","",(int)(4.75 * res) );	// Thumbnail height
	PlotAscii( "" );	// Resolution & Plane Ascii
	PlotAscii( "");
	PlotStr( "",12 );	// List of available colors
	if( bwPrint )
	    PlotStr( "",10 );
	else
	    PlotStr( "",10 );
	PlotStr( "",10 );
	PlotAscii( "" );	// Ascii line justification

	// Raster hard-coded values
	PlotStr( "",4 );	// CompressMode
	// Both raster resolutions are written as two bytes each.
	PlotShort( res );	// X Raster
	PlotShort( res );	// Y Raster
	PlotStr( "",4 );
	PlotAscii( "" );
	// Start row scaled to res: with Vertical_off 0 at res 600 this is (16 * 600) / 300 = 32.
	PlotAsciiCount( "","",((16 + Vertical_off) * res)/BASE_RES );
	// Now allocate the various buffers needed
	cmykBitBuff = new byte[(PrinterWidth + 16) * 3]; // *3 colors
	lastLineBuff = new byte[(PrinterWidth + 16) * 3];
	// Gives the compressed line room for up to four bytes per pixel slot.
	CompressOutBuff = new byte[(PrinterWidth + 16) * 4];

	return true;
    }

   /**
    * In black-and-white mode both first offsets are zeroed and true is returned while line <
    * maxLines. Otherwise the base fills the offsets, and entry 0 of each row is replaced by the
    * entry of the primary named by primeOrder[0].
    */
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
	


   public int Close_Printer()
    {

	PlotAscii( "");
	PlotAscii( "" );
	PlotStr( "",10 );	// List of available colors
	PlotStr( "",10 );
	PlotAscii( "" );
	Close_OutputStream();
	return 0;
    }



	/**
	 * Walks the line three bytes per pixel; the first byte is compared with its low bit masked off
	 * by 0xfe. Each pass skips pixels equal to the previous line, counting them as offset; the
	 * first command of a line also adds the scaled horizontal offset. It then emits either one
	 * repeated colour (command bit 0x80 set) or a run of differing pixels (bit clear). In a
	 * command, bits 3-4 hold an offset of 0..2, and the value 3 means the offset minus 3 follows
	 * as 255 bytes plus a remainder. Bits 0-2 hold count - 1, and 7 means more count follows.
	 */
	public int Print_Line()
	{
	    int outCount = 0;

	    int lineBytes = width * 3;
	    int place = 0;

	    while( place < lineBytes )
	    {
		int start = place;
		int count = 0;
		int offset = 0;
		int j = 0;

		// Find the number of bytes the same
		for(; (((cmykBitBuff[ place ] & 0xfe) == (lastLineBuff[ place ] & 0xfe)) &&
                       (cmykBitBuff[ place + 1 ] == lastLineBuff[ place + 1 ]) &&
		       (cmykBitBuff[ place + 2 ] == lastLineBuff[ place + 2 ]) &&
		       (place < lineBytes)); place += 3);

		// The rest of the line matches the previous line, so nothing more is emitted; an unchanged
		// line gives outCount 0.
		if( place >= lineBytes )
		    break;

		offset = (place - start) / 3;
		start = place;
		if( outCount == 0  )
		{
		    offset += (Horizontal_off * res / BASE_RES);
		}

		// Count consecutive color values

		while( (((cmykBitBuff[ start ] & 0xfe) == (cmykBitBuff[ place + 3 ] & 0xfe)) &&
                        (cmykBitBuff[ start + 1] == cmykBitBuff[ place + 4]) &&
                        (cmykBitBuff[ start +2 ] == cmykBitBuff[ place + 5]) && (place < lineBytes - 3)))
		{
		    // Pixels covered by the run are copied into lastLineBuff now, because the run command
		    // makes the device repeat them.
		    place += 3;
		    lastLineBuff[ place ] = cmykBitBuff[ start ];
		    lastLineBuff[ place + 1 ] = cmykBitBuff[ start +1];
		    lastLineBuff[ place + 2 ] = cmykBitBuff[ start +2];
		}

		if( place != start )
		{
		    // Color Won't Change - Instructions are
		    // <00..7F> Jump and Load Last Line and output <00..FF>pixels
		    // <80..FF> Output next pixel

		    count = (place - start)/3;
		    place += 3;

		    // Jump and Load Last Line and Output Next N Pixel
		    if( offset >= 3 )
		    {
			if( count > 7 )
			{
			    CompressOutBuff[ outCount++] = (byte) 0x9F;
			}
			else
			    CompressOutBuff[ outCount++] = (byte) (0x98 |  (count - 1));
			offset -= 3;
			// Offset 300 gives 300 - 3 = 297, sent as 255 then 42; offset 10 gives the single byte
			// 7.
			for(; offset >= 255; offset -= 255 )
			    CompressOutBuff[ outCount++] = (byte)255;
			CompressOutBuff[ outCount++] = (byte)offset;
		    }
		    else if( count > 7 )
			CompressOutBuff[ outCount++] = (byte) (0x80| (offset << 3) | 7);
		    else
			CompressOutBuff[ outCount++] = (byte) (0x80| (offset << 3) | (count - 1));

		    // Write color format of point count to a given color

		    // And make this color the current color
		    int outC,outM,outY;
		    // C keeps seven bits, hence the >> 1; M and Y are full-byte differences.
		    outC = ((cmykBitBuff[ start ] & 0xfe) - (lastLineBuff[ start ] & 0xfe)) >> 1;
		    outM = (cmykBitBuff[ start + 1] & 0xFF) - (lastLineBuff[ start + 1] & 0xFF);
		    outY = (cmykBitBuff[ start +2 ] & 0xFF) - (lastLineBuff[ start +2 ] & 0xFF);

		    // The full form is three bytes with the top bit of the first byte clear: seven-bit Y,
		    // M and C, with the low bits of Y and M carried into the next byte. The two-byte delta
		    // form sets that top bit and packs 5-bit signed Y, M and C differences. The first line
		    // always uses the full form.
		    if( (out_line == 0) | (outY < -16) | (outY > 15)| (outM < -16 ) | ( outM > 15 ) |
			(outC < -16 ) |(outC > 15 ))
		    {
			// Color
			CompressOutBuff[ outCount++] = (byte) ((cmykBitBuff[ start +2 ] >> 1) & 0x7F);
			CompressOutBuff[ outCount++] = (byte) ((cmykBitBuff[ start +1] >> 1) & 0x7F | (cmykBitBuff[ start +2 ] << 7) & 0x80);
			CompressOutBuff[ outCount++] = (byte) ((cmykBitBuff[ start ] >> 1) & 0x7F | (cmykBitBuff[ start +1] << 7) & 0x80);
		    }
		    else
		    {
			// Delta Color ENcoding
			CompressOutBuff[ outCount++] = (byte) (0x80 | ((outY << 2) & 0x7C)  | ((outM >> 3) & 3));
			CompressOutBuff[ outCount++] = (byte) (((outM << 5) & 0xE0)  | (outC & 0x1F));
		    }
		    lastLineBuff[ start ] = cmykBitBuff[ start ];
		    start++;
		    lastLineBuff[ start ] = cmykBitBuff[ start];
		    start++;
		    lastLineBuff[ start ] = cmykBitBuff[ start];

		    // Counts above 7 continue in bytes: count - 8 is sent as 255s plus a remainder, and a
		    // 0 ends it when the rest is exactly used up. Count 8 sends 0; count 10 sends 2; count
		    // 263 sends 255 then 0.
		    count -= 8;
		    // Step through reminaing count cosecutive pixels
		    for(; count > 0; count -= 255 )
		    {
			if( count >= 255 )
			    CompressOutBuff[outCount++] = (byte) 255;
			else
			    CompressOutBuff[outCount++] = (byte) count;
		    }
		    if( count == 0 )
			CompressOutBuff[ outCount++] = (byte) 0;
		}
		else
		{
		    // Else color is changing - Instructions are
		    // <00..7F> Count various pixels
		    // Color the same pixels no need to send : case is 1 byte // pixel

		    while( (((cmykBitBuff[ place ] & 0xfe) != (lastLineBuff[ place ] & 0xfe)) ||
                           (cmykBitBuff[ place + 1 ] != lastLineBuff[ place + 1 ]) ||
		           (cmykBitBuff[ place + 2 ] != lastLineBuff[ place + 2 ])) && ( place < lineBytes ) &&
    			    (( (cmykBitBuff[ place ] & 0xfe) != (cmykBitBuff[ place + 3 ] & 0xfe) ) ||
                             (cmykBitBuff[ place + 1] != cmykBitBuff[ place + 4] )
			    ||(cmykBitBuff[ place + 2 ] != cmykBitBuff[ place + 5] ) ||
			    (place >= lineBytes - 3 )) )
			place += 3;

		    count = (place - start)/3;
		    // The first eight pixels carry no length byte; later chunks of up to 255 each start
		    // with their length, and a full final chunk is followed by 0. Count 8 gives eight
		    // pixels then 0; count 20 gives 8 pixels, then 12 and 12 pixels.
		    int fullCount = 8;

		    // Now compress the variances at "start"
		    if( count <= 0 )
			continue;

		    // Write compression operation byte
		    if( offset >= 3 )
		    {
			if( count > 7 )
			{
			    CompressOutBuff[ outCount++] = (byte) 0x1F;
			}
			else
			    CompressOutBuff[ outCount++] = (byte) (0x18 |  (count - 1));
			offset -= 3;
			for(; offset >= 255; offset -= 255 )
			    CompressOutBuff[ outCount++] = (byte)255;
			CompressOutBuff[ outCount++] = (byte)offset;
		    }
		    else if( count > 7 )
			CompressOutBuff[ outCount++] = (byte) ((offset << 3) | 7);
		    else
			CompressOutBuff[ outCount++] = (byte) ((offset << 3) | (count - 1));

		    // Step through reminaing count cosecutive pixels

			while( count != 0 )
			{
			    if( count >= fullCount )
				count -= (j = fullCount);
			    else
			    {
				j = count;
				count = 0;
			    }
			    if( fullCount == 255 )
				CompressOutBuff[ outCount++] = (byte) j;

			    for( int i = 0; i < j; i++ )
			    {
				// Write color format of point count to a given color

				// And make this color the current color
				int outC,outM,outY;
				outC = ((cmykBitBuff[ start ] & 0xfe) - (lastLineBuff[ start ] & 0xfe)) >> 1;
				outM = (cmykBitBuff[ start + 1] & 0xFF) - (lastLineBuff[ start + 1] & 0xFF);
				outY = (cmykBitBuff[ start +2 ] & 0xFF) - (lastLineBuff[ start +2 ] & 0xFF);

				if( (out_line == 0) | (outY < -16) | (outY > 15)| (outM < -16 ) | ( outM > 15 ) |
				    (outC < -16 ) |(outC > 15 ))
				{
				    // Color
				    CompressOutBuff[ outCount++] = (byte) ((cmykBitBuff[ start +2 ] >> 1) & 0x7F);
				    CompressOutBuff[ outCount++] = (byte) ((cmykBitBuff[ start +1] >> 1) & 0x7F | (cmykBitBuff[ start +2 ] << 7) & 0x80);
				    CompressOutBuff[ outCount++] = (byte) ((cmykBitBuff[ start ] >> 1) & 0x7F | (cmykBitBuff[ start +1] << 7) & 0x80);
				}
				else
				{
				    // Delta Color ENcoding
				    CompressOutBuff[ outCount++] = (byte) (0x80 | ((outY << 2) & 0x7C)  | ((outM >> 3) & 3));
				    CompressOutBuff[ outCount++] = (byte) (((outM << 5) & 0xE0)  | (outC & 0x1F));
				}

				lastLineBuff[ start ] = cmykBitBuff[ start ];
				start++;
				lastLineBuff[ start ] = cmykBitBuff[ start ];
				start++;
				lastLineBuff[ start ] = cmykBitBuff[ start ];
				start++;
			    }
			    if( count != 0 )
				fullCount = 255;
			}
			if( j == fullCount )
			    CompressOutBuff[ outCount++] = (byte) 0;
		}
	    }	 // Compression Loop

	    // Each line is sent as its byte count in decimal text, then the compressed bytes.
	    PlotAsciiCount( "","",outCount);
	    PlotData( CompressOutBuff, 0, outCount );
	    out_line++;
	    return 0;
	}




    /************************************/
    /* Utility functions used above	    */
    /************************************/
    private int PlotAscii( String s )
    {
	// Sends the string's bytes with no terminator or length prefix.
	byte[] b = new byte[s.length()];
	b = s.getBytes();
	PlotData( b, 0, s.length() );
	return 0;
    }
	
    private int PlotStr( String s, int count )
    {
	// Characters are cast to byte, so only the low eight bits of each are kept, and longer strings
	// are cut to count bytes.
	byte[] b = new byte[count];

	// the field is count bytes; a shorter string leaves the rest zero
	for( int i = 0; i < count && i < s.length(); i++ )
	    b[ i ] = (byte)s.charAt( i );
	PlotData( b, 0, count );
	return 0;
    }
     

    private int PlotShort( int val )
    {
    byte[] b = new byte[2];

	// Sends the two bytes that BigEndianShort stores for val.
	BigEndianShort( b, 0, val );
	PlotData( b, 0, 2 );
	return 0;
    }
	
    private int PlotAsciiCount( String sStart, String sEnd, int count )
    {
	// Every caller here passes empty sStart and sEnd, so only the decimal digits are sent.
	return PlotAscii( sStart + Integer.toString( count ) + sEnd );
    }

	/**
	 * Open_Printer writes the thumbnail into the header block when one is set.
	 */
	public boolean supportsThumbnail()
	{
	    return true;
	}

    }
