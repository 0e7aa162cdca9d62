import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Base class for printer output drivers. Contains many
 * non-device specific functions commonly used by all output drivers.
 */
public class PrintDevice {  // Subclasses implement the individual printer drivers.
    public boolean bwPrint; // True when printing in black-and-white mode.
    public int SepPrimes;
    public int bitsPerPrime=1;
    public int res;
    public int width;
    public int height;
    public int Vertical_off;                               // Vertical distance from our "edge" to the start
    public int Horizontal_off;                             // Horizontal distance from our "edge" to the start
    public int VerticalReplicate = 1;                      // Expand the scanlines to get... (converting from 300 to 600 dpi, for example)
    byte[] thumbnail;                                      // image data for printer thumbnail, if any.
    public int out_line;
    public byte[] cmykBitBuff;

    //the calibration offset is the farthest it would ever shift
    //in either the horizontal or vertical direction
    public static final int CALIBRATION_ZERO_OFFSET = 4;


    //how the pixel information is ordered between the cal byte and the buff bytes
    public final int RED_CAL_ORDER = 2;
    public final int GREEN_CAL_ORDER = 1;
    public final int BLUE_CAL_ORDER = 0;
    public final int BLACK_CAL_ORDER = 3;

    //how the input delivers the data
    public static final int RED_INPUT_ORDER = 2;
    public static final int GREEN_INPUT_ORDER = 1;
    public static final int BLUE_INPUT_ORDER = 0;
    public static final int BLACK_INPUT_ORDER = 0;    


    public int[] primeOrder = {RED_INPUT_ORDER, GREEN_INPUT_ORDER, BLUE_INPUT_ORDER};
    public byte[][] cmap;                                  // lut for each defined color.
    public int PrinterWidth;
    public BufferedOutputStream buffStream;

    public boolean Open_Printer(String fname, int width, int length, double Media_Diameter, double Media_Height, int Vert_off, int Horiz_off) {
        return false;
    }

    public int Print_Line() {
        return 0;
    }

    public boolean SetNextSeperation(Dither d) {
        return false;
    }

    public int Close_Printer() {
        return 0;
    }

    public int mediaOffsetX(double media_diameter) {
        int offset;
        // Media wider than 4.7 or negative is treated as full width, giving no offset.
        if ((media_diameter < 0) || (media_diameter > 4.7d))
            return 0;       // Junk values?  We center like normal
        // The leftover width is converted at 300 units per unit of diameter. For example, diameter
        // 4.7-1.0=3.7 leaves 1.0*300=300, which yields an offset of 150.
        offset = (int)((4.7d - media_diameter) * 300d);

        return (offset >> 1);       // Half the leftover width centers the media
    }

    public int mediaOffsetY(double media_height) {
        int offset;
        if ((media_height < 0) || (media_height > 4.7d))
            return 0;       // Junk values again?  We hold to Normal
        // The same rule as mediaOffsetX, applied to height: height 4.0 gives (0.7*300)=210 and
        // then 105.
        offset = (int)((4.7d - media_height) * 300d);
        return (offset >> 1);
    }



    public String OptionProperties() { 	// Default return

        return null;
    }


    boolean PlotData(byte[] data,int offset, int count) {
        try {
            // buffStream must have been set by Open_OutputStream first, otherwise this call
            // dereferences null.
            buffStream.write(data, offset, count);
            return true;
        } catch(IOException e) {
            System.out.println("File Write Exception: " + e.getMessage());
            return false;
        }
    }

    boolean LoadCalibrationOffsets(int[][] LineOffsets, int line, int lineWidth, int maxLines, int[][] CalibOffsets)  {


        //our return value
        boolean lineData = false;

        // CalibOffsets[0] holds horizontal shifts and [1] holds vertical ones; the minimum starts
        // at CALIBRATION_ZERO_OFFSET, so the result is never above 4.
        int i = CalibOffsets[0].length;
        int offset;

        //our shifts cal Map is normalized to the least offset
        int hMin = CALIBRATION_ZERO_OFFSET;
        int vMin = CALIBRATION_ZERO_OFFSET;
        //find our minimums
        while(i-- > 0) {
            if (CalibOffsets[0][i] < hMin)
                hMin = CalibOffsets[0][i];
            if (CalibOffsets[1][i] < vMin)
                vMin = CalibOffsets[1][i];
        }


        // Entries past the end of the calibration table use the zero offset relative to the
        // minimum.
        i = LineOffsets[0].length;
        while(i-- > 0) {

            //Load horizontal shift map values
            if (i >= (CalibOffsets[0].length))
                offset = CALIBRATION_ZERO_OFFSET - hMin;
            else
                offset =  CalibOffsets[0][i] - hMin;

            // An offset of 0 or wider than the line is stored as 0, meaning no shift.
            if ( (lineWidth >= offset) && (offset >= 1)) { //if we should print

                //try to make sure we don't
                //violate our buffer size
                LineOffsets[0][i] = offset;
            }
            else {
                LineOffsets[0][i] = 0;
            }

            //Load vertical shift map values
            if (i >= (CalibOffsets[0].length))
                offset = CALIBRATION_ZERO_OFFSET - vMin;
            else
                offset =  CalibOffsets[1][i] - vMin;
            // Vertical offset is kept only when this line, shifted by the offset, stays within
            // 0..maxLines-1; otherwise -1 marks the row as having no data.
            if ( (line >= offset) && ( (line - offset) < maxLines)) { //if our line_no is inside the bounds of the cd
                LineOffsets[1][i] = offset;
                lineData = true;
            }
            else {
                LineOffsets[1][i] = -1;
            }
        }

        // True if at least one row has vertical data for this line.
        return lineData;

    }
    

    public void SaveDots(int[] dots, int[] SepCount) {
        if (bwPrint==false) {
            for(int i=0;i<primeOrder.length;i++)
                SepCount[i]+=dots[i];
        } else {
            // In black-and-white mode only dots[0] is counted, and it goes to slot 3, the black
            // slot; SepCount needs at least 4 entries.
            SepCount[3]+=dots[0];
        }
    }

    /**
     * Writes the low 16 bits high byte first; for example 0x1234 is written as 0x12, 0x34.
     */
    void BigEndianShort(byte[] b, int pos, int to) {
        b[pos++]=(byte)(to >> 8);
        b[pos]=(byte)to;
    }

    void BigEndianLong(byte[] b, int pos, int to) {
        b[pos++]=(byte)(to>>24);
        b[pos++]=(byte)(to>>16);
        b[pos++]=(byte)(to>>8);
        b[pos]=(byte)to;
    }
    void memClear(byte[] buff, int ct, int len)
    {
        // Clears len bytes starting at ct; a negative len never reaches 0 and runs until an index
        // exception.
        while(len-- != 0)
            buff[ct++] = 0;
    }

  


    /** search through the property list to find a specific parameter by ordinal index
     * They're comma-delimited, e.g., you could ask for 2 for the third one.
     */
    int getPrintOption(String PrinterOptions, int index, int default_val) {
        int value;

        if(PrinterOptions == null) {
            return default_val;
        }

        value = 0;
        int ct = 0;
        // Counts commas until index commas have been passed; ct then points just after the
        // index-th comma.
        while(ct < PrinterOptions.length() && value < index) {
            if(PrinterOptions.charAt(ct) == ',')
                value++;
            ct++;
        }

        // A missing field, a trailing comma or a non-numeric field yields default_val. For
        // example, "3,7,9" with index 1 gives 7.
        if(value == index && ct != PrinterOptions.length()) {
            int next = PrinterOptions.indexOf(',', ct);
            if(next == -1)
                next = PrinterOptions.length();
            try {
                value = Integer.parseInt(PrinterOptions.substring(ct, next).trim());

            } catch(Exception ne) {
                value = default_val;
            }
        } else
            value = default_val;
        return value;
    }

    public void setThumbnail(byte[] thumb) {
        thumbnail=thumb;
    }

    public void setThumbnail(BufferedImage bi) {
        CDthumbnail tn=new CDthumbnail(bi);
        thumbnail=tn.getImageBytes();
    }



    public boolean supportsThumbnail() {
        return false;
    }
    

    boolean Open_OutputStream(String fileName) {
        try {
            FileOutputStream file=new FileOutputStream(fileName);
            buffStream=new BufferedOutputStream(file, 2048);   // A 2K block should reduce the overhead for other writes.
            return true;
        } catch(IOException io_e) {
            System.out.println("File Open Exception: " + io_e.getMessage());
        }
        return false;
    }

    void Close_OutputStream() {
        try {
            
            buffStream.close();
        } catch(IOException io_e) {
            System.out.println("File Close Exception: " + io_e.getMessage());
        }
    }

    


    public byte[] default_tint() {  // Identity map by default; subclasses may override it to map colors for a specific printer.
        byte[] map=new byte[256];
        for (int i = 0; i < 256; i++) {
            map[i]=(byte)i;     // This is our null (non-color conversion) map
        }
        return map;
    }

}
