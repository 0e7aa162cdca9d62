/*
 * Keeps a disc or card label layout as parallel arrays of objects: images, plain and arc text,
 * text boxes, bar codes, lines, curves, boxes and arcs. It loads and saves the layout through
 * keyed Settings and renders it into a BufferedImage at a resolution of res pixels per inch, while
 * positions and sizes are stored in inches. A full redraw in LoadBufferedImage paints in layers:
 * background paint outside the disc shape, white inside it, an optional background image, each
 * object in index order, and last the hub hole and center line ring. The add methods draw the new
 * object at once and select it. getSelection sets SelectedEntry by hit-testing from the topmost
 * object down, and the editing methods then act on that entry.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.media.jai.JAI;

/**
 * Index i across type, name, Xoff, Yoff, Width, Height, Scale and Rotate describes one object, and
 * only indices below entries are live. Every method that adds, moves or removes an object must
 * update all eight arrays together.
 */
public class CDImage  {
    /**
     * Passed to TemplateFile when an image is loaded, so image names are looked up within this
     * template.
     */
    private String	TemplateName;		// Name of the template
    static final int CDImageVersion = 100;

    /**
     * Count of live objects, and also the index the next add writes to. It is public, so code
     * outside this class can read or change it directly.
     */
    public int	entries;
    /**
     * Index that the Update, IsSelected, Move, Size, ordering and delete methods act on. Those
     * methods do not range-check it, and it starts at 0.
     */
    private int	SelectedEntry;
    /**
     * Object code per entry, one of the OBJECT_TYPE_ characters. A 0 under a Type_ key in a saved
     * template ends the list.
     */
    private int	[] type;
    /**
     * Payload per entry. It holds the file name for images and the text string for text and bar
     * codes, which is handed to CDtext. For graphic primitives it holds
     * "red,green,blue,linewidth".
     */
    private String [] name;
    /**
     * Top-left corner in inches. For arc and curve types it is instead the start point on the
     * outer arc, and its distance from the disc center gives the radius.
     */
    private double [] Xoff;
    private double [] Yoff;
    /**
     * For text and bar codes, stored in unrotated orientation. For lines, the signed x distance to
     * the end point. For arcs, the arc length along the outer edge in inches.
     */
    private double [] Width;
    /**
     * For arcs, the radial thickness in inches; for lines, the signed y distance to the end point.
     */
    private double [] Height;
    /**
     * Extra magnification, set to 1.0 on add. CDShowImage multiplies its fitted scale by it, and
     * SizeSelected changes it only for OBJECT_TYPE_TEXT.
     */
    private double [] Scale;
    /**
     * Counts quarter turns from 0 to 3. Odd values mean the on-screen box has width and height
     * swapped relative to the stored ones.
     */
    private int	[] Rotate;              // 0., PI/2., PI., 3PI/2.

    /**
     * Only stored, saved and kept in step with CDprinterSettings here; no drawing in this class
     * reads it.
     */
    private int DisplayUnits;
    private int DiscShape;		// 0 = round, 1 = rectangular
    private double DiscDiameter;	// In inches
    private double DiscCardHeight;      // in inches
    /**
     * Diameter in inches of the white center line ring drawn around the hub. It reads as 0 when a
     * template lacks it.
     */
    private double DiscCenterLineDiameter;
    /**
     * Stroke width of the center line ring, in inches.
     */
    private double DiscCenterLineWidth;
    /**
     * Diameter in inches of the hub hole, which CD_ShowHub fills with the background paint.
     */
    private double hubSize;
    private double Margin;		// In inches
    /**
     * Name of the background image within the template, or null for none.
     */
    private String BackGroundImage;
    /**
     * Paint used outside the disc shape and inside the hub. It must be a Color for
     * CDImageSaveTemplate to save it.
     */
    private Paint backgroundColor;
     

    // JAVA GRAPHIC OPERATIONS
 
    public final int OBJECT_TYPE_IMAGE	= 'I';
    /**
     * Codes are stored as char values in type[] and in the Type_ keys of a template. Case matters:
     * 't' is plain text while 'T' is a text box, and 'a' is an arc outline while 'A' is a filled
     * arc.
     */
    public final int OBJECT_TYPE_TEXT	= 't';
    public final int OBJECT_TYPE_ARCTEXT= 'r';
    public final int OBJECT_TYPE_TEXTBOX= 'T';
    public final int OBJECT_TYPE_ARCTEXTBOX = 'R';
    public final int OBJECT_TYPE_LINE	= 'l';
    public final int OBJECT_TYPE_CURVE	= 'c';
    public final int OBJECT_TYPE_BOX	= 'b';
    public final int OBJECT_TYPE_BOXFILL= 'B';
    public final int OBJECT_TYPE_ARC	= 'a';
    public final int OBJECT_TYPE_ARCFILL= 'A';
    public final int OBJECT_TYPE_BARCODE= 'C';

     // *******************************
    // CONSTRUCTORS
    // *******************************
 
    public CDImage( BufferedImage b, int res, int DiscShape, 
                     double diameter, double cardHeight,
                     double hubSize, double Margin, 
                     double centerLineDiameter, double centerLineWidth,
                     int DisplayUnits, Paint bkgnColor) 
    {
        // The disc geometry is stored first because SetClipDisc and CD_ShowHub, called below, read
        // these fields.
        this.backgroundColor = bkgnColor;
        this.DisplayUnits = DisplayUnits; 
        this.DiscShape = DiscShape;
        this.DiscDiameter = diameter;
        this.DiscCardHeight = cardHeight;
        this.hubSize = hubSize;
        this.Margin = Margin;
        this.DiscCenterLineDiameter = centerLineDiameter;
        this.DiscCenterLineWidth = centerLineWidth;
        TemplateName = null;
        // b may be null, in which case nothing is drawn and only the layout is set up.
        if (b != null)
        {
            Graphics2D g = b.createGraphics();
            int wid = b.getWidth();
            int hgt = b.getHeight();
            // Paints the whole image, so the area outside the disc keeps this paint after the
            // clipped white fill that follows.
            g.setPaint(backgroundColor);            
            g.fillRect( 0, 0, wid, hgt);
            // Fill the required disc shape with color

            SetClipDisc( b, g);                
            // After SetClipDisc this fill reaches only the disc area, because g keeps that clip.
            g.setPaint(Color.white);
            g.fillRect( 0, 0, wid, hgt);
            // Drawn last, so the hub hole and center line sit on top of the white disc.
            CD_ShowHub( b, res, backgroundColor);
        }       
        // Starts with room for 10 objects; checkEntrySpace grows the arrays when they are full.
        entries = 0;
        BackGroundImage = null;
        type   = new int[10];
        name   = new String[10];
        Xoff   = new double[10];
        Yoff   = new double[10];
        Width  = new double[10];
        Height = new double[10];
        Scale  = new double[10];
        Rotate = new int[10];
     }
 
     /**
      * Builds a layout from the keyed file temp, reading at most 100 objects.
      */
     public CDImage(String temp) {
     // *******************************
     // read from keyed file
     // *******************************
        entries = 0;
        BackGroundImage = null;
        // Capacity 100 matches the read loop bound below; later adds grow the arrays through
        // checkEntrySpace.
        type   = new int[100];
        name   = new String[100];
        Xoff   = new double[100];
        Yoff   = new double[100];
        Width  = new double[100];
        Height = new double[100];
        Scale  = new double[100];
        Rotate = new int[100];
        Settings s = new Settings(temp);
        
        // create property file object

        DisplayUnits = new Integer(s.getProperty("DisplayUnits","0")).intValue();
        TemplateName = s.getProperty("TemplateName",null);
        DiscShape =  new Integer(s.getProperty("DiscShape","0")).intValue();
        // These four keys have a null default, so the file must hold them for the Double parse to
        // succeed. A missing or non-numeric value makes construction throw.
        DiscDiameter =  new Double(s.getProperty("DiscDiameter",null)).doubleValue();
        DiscCardHeight =  new Double(s.getProperty("DiscCardHeight",null)).doubleValue();
        hubSize = new Double(s.getProperty("hubSize",null)).doubleValue();
        Margin = new Double(s.getProperty("Margin",null)).doubleValue();
        DiscCenterLineDiameter = new Double(s.getProperty("DiscCenterLineDiameter", "0")).doubleValue();
        DiscCenterLineWidth = new Double(s.getProperty("DiscCenterLineWidth", "0")).doubleValue();
        BackGroundImage = s.getProperty("BackGroundImage",null);
        // Color(int) keeps only the RGB bits of the value saved by getRGB, so the color comes back
        // opaque. It is black when the key is absent.
        backgroundColor = new Color(new Integer(s.getProperty("BackGroundColor","0")).intValue());
        // Both the text "null" and the empty string saved for no image are read as no background.
        if( BackGroundImage.equals("null"))
            BackGroundImage = null;
        else if( BackGroundImage.equals(""))
            BackGroundImage = null;
        // Objects are read from consecutive indices Type_0, Type_1, and so on. The first missing
        // or zero Type_ key ends the list, so everything after a gap is dropped.
        while( entries < 100)
        {
            String Name = "Type_" + entries;
            type[entries] = new Integer(s.getProperty(Name,"0")).intValue();
            if( type[entries] == 0)	// zero flags no more items
                break;
            Name = "Name_" + entries;
            // newlines are stored as (char)255 when writing the string
            // here they are converted back to \n
            // do not change this
            String TempName = s.getProperty(Name,"");
            char iNew = '\n';
            char iOld = (char)255;
            name[entries] = TempName.replace( iOld, iNew);
            Name = "Xoff_" + entries;
            // Missing numeric keys for an object read as 0.
            Xoff[entries] =  new Double(s.getProperty(Name,"0")).doubleValue();
            Name = "Yoff_" + entries;
            Yoff[entries] =  new Double(s.getProperty(Name,"0")).doubleValue();
            Name = "Width_" + entries;
            Width[entries] =  new Double(s.getProperty(Name,"0")).doubleValue();
            Name = "Height_" + entries;
            Height[entries] =  new Double(s.getProperty(Name,"0")).doubleValue();
            Name = "Scale_" + entries;
            Scale[entries] =  new Double(s.getProperty(Name,"0")).doubleValue();
            Name = "Rotate_" + entries;
            Rotate[entries] = new Integer(s.getProperty(Name,"0")).intValue();
            entries++;
        }
    }

    /**
     * Writes every layout field and each live object under the indexed keys that the String
     * constructor reads back. It always returns 0.
     */
    public int CDImageSaveTemplate(String tFile)
    {
    // *******************************
    // write to keyed file
    // tFile is file name to write to
    // *******************************
        Settings s = new Settings(tFile);
        // create property object
       
        s.setProperty("TemplateName", TemplateName);

        String Temp;

        // String concatenation gives the decimal forms that Integer and Double parse back.
        Temp = "" + DisplayUnits;
        s.setProperty("DisplayUnits", Temp);
        Temp = "" + DiscShape;
        s.setProperty("DiscShape", Temp);
        Temp = "" + DiscDiameter;
        s.setProperty("DiscDiameter", Temp);
        Temp = "" + DiscCardHeight;
        s.setProperty("DiscCardHeight", Temp);
        Temp = "" + hubSize;
        s.setProperty("hubSize", Temp);
        Temp = "" + Margin;
        s.setProperty("Margin", Temp);
        Temp = "" + DiscCenterLineDiameter;
        s.setProperty("DiscCenterLineDiameter", Temp);
        Temp = "" + DiscCenterLineWidth;
        s.setProperty("DiscCenterLineWidth", Temp);
        // A null image is stored as "", which the reader turns back into null.
        s.setProperty("BackGroundImage", (BackGroundImage == null) ? "" : BackGroundImage);           
        // The cast requires backgroundColor to be a Color. getRGB packs alpha and RGB into one
        // int, which may be negative.
        Temp = "" + ((Color) backgroundColor).getRGB();
        s.setProperty("BackGroundColor", Temp);
      
        // Objects are written under consecutive indices from 0. No end marker follows the last
        // one; the reader stops where a Type_ key is absent or 0.
        for (int iCount = 0; iCount < entries; iCount++)
        {
            String Name = "Type_" + iCount;
            String Entry = "" + type[iCount];
            s.setProperty(Name,Entry);
            Name = "Name_" + iCount;
            // Concatenation turns a null name into the text "null".
            Entry = "" + name[iCount];
            // change \n to (char)255 when writing the string
            // this is to eliminate reading different OS and problems
            // do not change this char without changing on the read routine
            char iNew = (char)255;
            char iOld = '\n';
            String NewEntry = Entry.replace(iOld, iNew);
            s.setProperty(Name,NewEntry);
            Name = "Xoff_" + iCount;
            Entry = "" + Xoff[iCount];
            s.setProperty(Name,Entry);
            Name = "Yoff_" + iCount;
            Entry = "" + Yoff[iCount];
            s.setProperty(Name,Entry);
            Name = "Width_" + iCount;
            Entry = "" + Width[iCount];
            s.setProperty(Name,Entry);
            Name = "Height_" + iCount;
            Entry = "" + Height[iCount];
            s.setProperty(Name,Entry);
            Name = "Scale_" + iCount;
            Entry = "" + Scale[iCount];
            s.setProperty(Name,Entry);
            Name = "Rotate_" + iCount;
            Entry = "" + Rotate[iCount];
            s.setProperty(Name,Entry);
        }
     return 0;
    }

     /**
      * Appends an image object in the box r, given in inches, and draws it into b. It returns the
      * new index, or -1 when the image cannot be loaded.
      */
     public int addImageFile(BufferedImage b, int res, Rectangle2D.Double r, String ImageFileName)
     {
     //***************
     // name is the template file link name
     //***************
         checkEntrySpace();   //check for room

         type[entries] = OBJECT_TYPE_IMAGE;
         name[entries] = ImageFileName;
         Xoff[entries] = r.getX();
         Yoff[entries] = r.getY();
         Width[entries] = r.getWidth();
         Height[entries] = r.getHeight();
         Scale[entries] = 1.0;             // initial scale is always 1.0
         Rotate[entries] = 0;              // not rotated (0)

         // With UpdateSize true, Width or Height is narrowed so the stored box matches the image's
         // aspect ratio.
         if( CDShowImage(entries, b, res, true))
         {
            SelectedEntry = entries;
            // On failure entries is not advanced, so the filled slot is overwritten by the next
            // add and is never saved or drawn.
            entries++;
            // The hub is redrawn after every add because the new object may have painted over it.
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
      }
     
     /**
      * Only records the name; the image is drawn at the next LoadBufferedImage.
      */
     public void addBackGroundImage(String ImageFileName)
     {
         BackGroundImage = ImageFileName;
     }
     
     /**
      * Ttype selects plain, arc, box or arc-box text, and rotation is the quarter-turn count.
      */
     public int addTextString( BufferedImage b, int res, String TextData,
                             Rectangle2D.Double r, int rotation, int Ttype)
     {

         checkEntrySpace();   //check for room
         
         type[entries] = Ttype;
         name[entries] = TextData;
         Xoff[entries] = r.getX();
         Yoff[entries] = r.getY();
         Scale[entries] = 1.0;             // initial scale is always 1.0
         Rotate[entries] = rotation;
         // For odd rotations r is the turned on-screen box, so Width and Height are stored
         // swapped. A 1 by 3 inch box at rotation 1 is stored as Width 3, Height 1.
         if( (Rotate[entries] & 1) == 0)
         {
             Width[entries] = r.getWidth();
             Height[entries] = r.getHeight();
         }
         else
         {
             Width[entries] = r.getHeight();
             Height[entries] = r.getWidth();
         }
         
         // CDShowText always returns true, so text adds always succeed.
         if( CDShowText(entries, b, res, null, null, false))
         {
            SelectedEntry = entries;
            entries++;
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }

     /**
      * Same flow as addTextString, with the type fixed to bar code.
      */
     public int addBarCode( BufferedImage b, int res, String TextData,
                             Rectangle2D.Double r, int rotation)
     {
         checkEntrySpace();   //check for room
         type[entries] = OBJECT_TYPE_BARCODE;
         name[entries] = TextData;
         Xoff[entries] = r.getX();
         Yoff[entries] = r.getY();
         Scale[entries] = 1.0;             // initial scale is always 1.0
         Rotate[entries] = rotation;
         
         // Same swap as for text: the stored box is the unrotated one.
         if( (Rotate[entries] & 1) == 0)
         {
             Width[entries] = r.getWidth();
             Height[entries] = r.getHeight();
         }
         else
         {
             Width[entries] = r.getHeight();
             Height[entries] = r.getWidth();
         }
         
         // CDShowBarCode also always returns true.
         if( CDShowBarCode(entries, b, res, null, null, false))
         {
            SelectedEntry = entries;
            entries++;
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }

     /**
      * Packs color and line width into the name slot as "red,green,blue,width". Pure red with
      * width 1.5 gives "255,0,0,1.5". CDShowGraphicPrimative parses it back in the same order.
      */
     private String setGraphicsPrimativeName( Color clr, double Lwid)
     {
         return new StringBuffer(Integer.toString(clr.getRed()))
                        .append(",")
                        .append(Integer.toString(clr.getGreen()))
                        .append(",")
                        .append(Integer.toString(clr.getBlue()))
                        .append(",")
                        .append(Double.toString(Lwid))
                        .toString();
     }

     /**
      * gType is one of the line, curve, box, boxfill, arc or arcfill codes, and Lwid is in points.
      * The width and height of r mean different things per type, as described at Width and Height.
      */
     public int addGraphicPrimative( BufferedImage b, int res, 
                                     Rectangle2D.Double r, int gType, 
                                     Color clr, double Lwid)
     {

         checkEntrySpace();   //check for room
         
         type[entries] = gType;
         name[entries] = setGraphicsPrimativeName( clr, Lwid);
         Xoff[entries] = r.getX();
         Yoff[entries] = r.getY();
         Width[entries] = r.getWidth();           // width
         Height[entries] = r.getHeight();         // height
         Scale[entries] = 1.0;             // initial scale is always 1.0
         Rotate[entries] = 0;              // not rotated (0)

         // When gType is not a primitive code, CDShowGraphicPrimative returns false. This method
         // then returns -1 and leaves entries unchanged.
         if( CDShowGraphicPrimative( entries, b, res))
         {
            SelectedEntry = entries;
            entries++;
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }

     /**
      * Makes sure the box is at least one text height in each direction before adding it as text.
      */
     public int addTextStringBox( BufferedImage b, int res, String TextData,
                           Rectangle2D.Double r, int rotation,
                           int Ttype, double PointSize)
     {
         double newWidth = r.getWidth();
         double newHeight = r.getHeight();
         // Converts points to inches at 72 per inch. For example, 18 pt becomes 0.25 in, so a 2 by
         // 0.1 inch box grows to 2 by 0.25.
         PointSize /= 72.0;
         if( newWidth < PointSize  || newHeight < PointSize)
         {
             if( newWidth < PointSize)           // check for text too small
                 newWidth = PointSize;
             if( newHeight < PointSize)
                 newHeight = PointSize;
             // Changes the caller's rectangle in place.
             r.setRect( r.getX(), r.getY(), newWidth, newHeight);
         }
         return addTextString( b, res, TextData, r, rotation, Ttype);
     }

     /**
      * Replaces the selected entry's text and size while keeping its bottom edge fixed.
      */
     public int UpdateTextString( BufferedImage b, int res, String TextData,
                           double Wid, double Hgt)
     {
         name[SelectedEntry] = TextData;
         // Moves the top up by the height increase. For example, Yoff 1.0, Height 0.5 and a new
         // Hgt of 0.8 give Yoff 0.7, with the bottom still at 1.5. This must run before Height is
         // overwritten.
         Yoff[SelectedEntry] -= (Hgt - Height[SelectedEntry]);
         Width[SelectedEntry] = Wid;        // Width is saved before rotation
         Height[SelectedEntry] = Hgt;

         // Draws onto b over what is already there. Nothing is erased first, so the previous
         // rendering of this entry stays in b until a full LoadBufferedImage.
         if( CDShowText(SelectedEntry, b, res, null, null, false))
         {
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }

     /**
      * Same bottom-anchored update as the overload above, with the size taken from a Dimension.
      */
     public int UpdateTextString( BufferedImage b, int res, String TextData, Dimension d)
     {
         name[SelectedEntry] = TextData;
         Yoff[SelectedEntry] -= (d.getHeight() - Height[SelectedEntry]);
         Width[SelectedEntry] = d.getWidth();        // Width is saved before rotation
         Height[SelectedEntry] = d.getHeight();

         if( CDShowText(SelectedEntry, b, res, null, null, false))
         {
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }

     /**
      * Replaces position and size outright, with no bottom anchoring and no swap for rotation.
      */
     public int UpdateTextString( BufferedImage b, int res, String TextData,
                                    Rectangle2D.Double r)
     {
         name[SelectedEntry] = TextData;
         Xoff[SelectedEntry] = r.getX();
         Yoff[SelectedEntry] = r.getY();
         
         Width[SelectedEntry] = r.getWidth();
         Height[SelectedEntry] = r.getHeight();
         
         if( CDShowText(SelectedEntry, b, res, null, null, false))
         {
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }
     
     /**
      * Changes only the text and keeps the box.
      */
     public int UpdateTextString( BufferedImage b, int res, String TextData)
     {
         name[SelectedEntry] = TextData;
         if( CDShowText(SelectedEntry, b, res, null, null, false))
         {
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }
     /**
      * Changes the color and line width of the selected primitive; its geometry stays as it is.
      */
     public int UpdateGraphicsPrim( BufferedImage b, int res, 
                                                Color clr, double lwid)
     {
         name[SelectedEntry] = setGraphicsPrimativeName( clr, lwid);

         if( CDShowGraphicPrimative( SelectedEntry, b, res))
         {
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }
     /**
      * Replaces the bar code text and draws it over the current image.
      */
     public int UpdateBarCode( BufferedImage b, int res, String TextData)
     {
         name[SelectedEntry] = TextData;
         
         if( CDShowBarCode(SelectedEntry, b, res, null, null, false))
         {
            CD_ShowHub( b, res, backgroundColor);
            return SelectedEntry;
         }
         return -1;
     }

     /**
      * res is pixels per inch, and the product is truncated. For example, 300 dpi times 4.75 in
      * gives 1425.
      */
     public int getImageWidth( int res)
     {
     // ******************
     // Width of the buffered image to be created
     // ******************
         return (int)(res * DiscDiameter);
     }

     /**
      * Same truncating product for the card height.
      */
     public int getImageHeight( int res)
     {
     // ******************
     // Height of the buffered image to be created
     // ******************
         return (int)(res * DiscCardHeight);
     }

     public void setDisplayUnits(int u)
     {
        DisplayUnits =  u;
     }

     public int getDisplayUnits()
     {
        return DisplayUnits;
     }

     /**
      * Changes shape and size only; nothing is redrawn. The sizes returned by getImageWidth and
      * getImageHeight change with it.
      */
     public void setDiscSize(int s, double d, double h)
     {
        DiscShape =  s;
        DiscDiameter =  d;
        DiscCardHeight = h;
     }

     public int getDiscShape()
     {
        return DiscShape;
     }

     public double getDiscDiameter()
     {
        return DiscDiameter;
     }

     public double getDiscCardHeight()
     {
        return DiscCardHeight;
     }

     /**
      * h sets hubSize and m sets Margin.
      */
     public void setMargins(double h, double m)
     {
        hubSize = h;
        Margin = m;
     }

     public void setHubSize(double h)
     {
        hubSize = h;
     }

     public double getHubSize()
     {
        return hubSize;
     }

     public void setDiscMargin(double m)
     {
        Margin = m;
     }

     public double getDiscMargin()
     {
        return Margin;
     }

     public void setDiscCenterLine(double d, double m)
     {
        DiscCenterLineDiameter = d;
        DiscCenterLineWidth = m;
     }

     public void setDiscCenterLineDiameter(double d)
     {
        DiscCenterLineDiameter = d;
     }

     public void setDiscCenterLineWidth(double m)
     {
        DiscCenterLineWidth = m;
     }

     public double getDiscCenterLineDiameter()
     {
        return DiscCenterLineDiameter;
     }

     public double getDiscCenterLineWidth()
     {
        return DiscCenterLineWidth;
     }

     /**
      * For each setting, a set...ToDefault flag in s copies the printer default into this layout.
      * Otherwise the layout's own value is written back into s, so afterwards both hold the same
      * value.
      */
     public void checkForSettingChange( CDprinterSettings s)
     {
         if( s.setDisplayUnitsToDefault)
             DisplayUnits = s.DisplayUnits;
         else
             s.DisplayUnits = DisplayUnits;

         if( s.setDiscShapeToDefault)
             DiscShape = s.DiscShape;
         else
              s.DiscShape = DiscShape;

         if( s.setDiscDiameterToDefault)
             DiscDiameter = s.DiscDiameter;
         else
             s.DiscDiameter = DiscDiameter;

         if( s.setDiscCardHeightToDefault)
             DiscCardHeight = s.DiscCardHeight;
         else
             s.DiscCardHeight = DiscCardHeight;

         if( s.setHubSizeToDefault)
             setHubSize(s.HubSize);
         else
             s.HubSize = getHubSize();

         if( s.setDiscMarginToDefault)
             setDiscMargin(s.DiscMargin);
         else
             s.DiscMargin = getDiscMargin();

         if( s.setDiscCenterLineDiameterToDefault)
             setDiscCenterLineDiameter(s.DiscCenterLineDiameter);    
         else
             s.DiscCenterLineDiameter = getDiscCenterLineDiameter();    
             
         if( s.setDiscCenterLineWidthToDefault)
             setDiscCenterLineWidth(s.DiscCenterLineWidth);    
         else
             s.DiscCenterLineWidth = getDiscCenterLineWidth();    
             
         // The background file name is only copied in. Without the flag, s is left unchanged for
         // it.
         if( s.setBackgroundFileNameToDefault)
             addBackGroundImage(s.BackgroundFileName);     
     }     
    /**
     * Redraws the whole layout into b. ignoreSelected leaves out the entry at SelectedEntry.
     * insStrings, insTbl and expandText go only to text and bar code drawing. It always returns
     * true, even if a single object fails to draw.
     */
    public boolean LoadBufferedImage(BufferedImage b, int res,
                Paint bkgnColor, boolean ignoreSelected,
                String [] insStrings, int[] insTbl,
                boolean expandText)
    {
        // The background paint covers everything. The later white fill is clipped to the disc, so
        // only the area outside the disc keeps this paint.
        Graphics2D g = b.createGraphics();
        int wid = b.getWidth();
        int hgt = b.getHeight();
        g.setPaint(bkgnColor);
        g.fillRect( 0, 0, wid, hgt);

        // Fill the required disc shape with color
        SetClipDisc( b, g);
        g.setPaint(Color.white);
        g.fillRect( 0, 0, wid, hgt);

        // Draws the background image within the margin clip, or white if there is none.
        CDShowBackGround(b); 

        // Index order is paint order, so later entries cover earlier ones. This is why
        // getSelection searches from the end.
        for( int i = 0; i < entries; i++)
        {   
            if( ignoreSelected == false || i != SelectedEntry)
            {
                switch( type[i])
                {
                    case OBJECT_TYPE_BARCODE:
                    {
                        CDShowBarCode( i, b, res, insStrings, insTbl, expandText);
                        break;
                    }
                    case OBJECT_TYPE_IMAGE:
                    {
                        CDShowImage( i, b, res, false);
                        break;
                    }
                    case OBJECT_TYPE_TEXT:
                    case OBJECT_TYPE_ARCTEXT:
                    case OBJECT_TYPE_TEXTBOX:
                    case OBJECT_TYPE_ARCTEXTBOX:
                    {
                        CDShowText( i, b, res, insStrings, insTbl, expandText);
                        break;
                    }
                    // Every other code, including unknown ones, goes to CDShowGraphicPrimative,
                    // which draws nothing for codes it does not handle.
                    default:
                    {
                        CDShowGraphicPrimative( i, b, res);
                        break;
                    }
                }
            }
        }         
        // The hub uses the bkgnColor argument, not the stored backgroundColor.
        CD_ShowHub( b, res, bkgnColor);
        return true;
    }
    public void deleteBackGrnd()
    {
        BackGroundImage = null;
    }   

    /**
     * Finds the topmost entry whose outline contains p, given in inches, then selects it and
     * returns true. r is overwritten with each tested entry's box, so after a hit it holds that
     * entry's Xoff, Yoff, Width and Height, swapped for odd-rotation boxes. After a miss it holds
     * entry 0's box.
     */
    public boolean getSelection(Point2D.Double p, Rectangle2D.Double r)
    {
        Arc2D.Double arc = new Arc2D.Double();
        for( int i = entries - 1; i > -1; i--)
        {
            r.setRect(Xoff[i],Yoff[i],Width[i],Height[i]);
            GeneralPath path = new GeneralPath();
            if(type[i] == OBJECT_TYPE_ARCTEXT ||
                    type[i] == OBJECT_TYPE_ARCTEXTBOX ||
                    type[i] == OBJECT_TYPE_ARC ||
                    type[i] == OBJECT_TYPE_ARCFILL ||
                    type[i] == OBJECT_TYPE_CURVE
                        )
            {
                // Disc center in inches, in the same frame as Xoff and Yoff.
                double centerX = DiscDiameter/2.0;
                double centerY = DiscCardHeight/2.0;
                double radius = Math.sqrt(
                    (Xoff[i] - centerX)*(Xoff[i] - centerX) + 
                    (Yoff[i] - centerY)*(Yoff[i] - centerY)   );
                double height = Height[i];
                // A curve is only a line, so its hit area is a 0.2 inch band centered on it: the
                // radius moves out by 0.1 and the band is 0.2 thick.
                if(type[i] == OBJECT_TYPE_CURVE)
                {
                    height = 0.2;
                    radius += 0.1;
                }

                // The arguments to atan2 are swapped and negated so that the angle plus 90 is the
                // start point's angle in Arc2D terms. A point straight above the center gives 0 +
                // 90, which is 12 o'clock. A point to the right gives -90 + 90 = 0, which is 3
                // o'clock.
                double angle = Math.atan2(centerX - Xoff[i],
                                          centerY - Yoff[i])*360./(2.0*Math.PI);
                // Width is the arc length on the outer circle, and a negative extent runs
                // clockwise. Radius 2 and Width π give -90 degrees, a quarter turn from the start.
                double angleExtent = -Width[i]/(radius*2.0*Math.PI)*360.0;

                arc.setArcByCenter(centerX,
                                   centerY,
                                   radius,angle+90.0,
                                   angleExtent,Arc2D.OPEN);
               
                path.append(arc.getPathIterator(null),false);
               
                // The inner arc sits at radius minus thickness and runs backward. Appending it
                // with connect true therefore traces a single closed ring sector.
                arc.setArcByCenter(centerX,centerY,radius-height,
                                   angleExtent+angle+90.0,
                                   -angleExtent,
                                   Arc2D.OPEN);  
                path.append(arc.getPathIterator(null),true);
                path.closePath();
            }
            else if(type[i] == OBJECT_TYPE_LINE)
            {
                float x1 = (float)(Xoff[i]);
                float x2 = (float)(Xoff[i]+Width[i]);
                float y1 = (float)(Yoff[i]);
                float y2 = (float)(Yoff[i]+Height[i]);
                // A line gets a strip 0.2 inches across, offset along the axis on which it moves
                // less, so thin lines can still be hit.
                if(Math.abs(Width[i]) > Math.abs(Height[i]))
                {
                    path.moveTo(x1,y1-0.1F);
                    path.lineTo(x2,y2-0.1F);
                    path.lineTo(x2,y2+0.1F);
                    path.lineTo(x1,y1+0.1F);
                }
                else
                {
                    path.moveTo(x1-0.1F,y1);
                    path.lineTo(x2-0.1F,y2);
                    path.lineTo(x2+0.1F,y2);
                    path.lineTo(x1+0.1F,y1);
                }
                path.closePath();
            }
            else
            {
                // A turned object's box takes the swapped size, matching how it is drawn.
                if((Rotate[i] & 1) != 0)
                    r.setRect(Xoff[i],Yoff[i],Height[i],Width[i]);
                path.append(r.getPathIterator(null),false);
            }

            // Hit test uses inches throughout, so p must be in the same units as Xoff and Yoff.
            if(path.contains(p))
            {
                SelectedEntry = i;
                return true;
            }
        }
        return false;    
    }

    /**
     * True only for text, text box, image and bar code at 90 or 270 degrees, whose drawn box has
     * width and height swapped. Arcs, lines and other primitives are never drawn rotated.
     */
    public boolean IsSelectedBoundsRotated()
    {       // if any selection on this object, the bounding box will be changed
        if((Rotate[SelectedEntry] & 1) != 0)
        {
            if(type[SelectedEntry] == OBJECT_TYPE_TEXTBOX ||
                    type[SelectedEntry] == OBJECT_TYPE_TEXT ||
                    type[SelectedEntry] == OBJECT_TYPE_IMAGE ||
                    type[SelectedEntry] == OBJECT_TYPE_BARCODE
                    )
                return true;
        }
        return false;
    }
    
    public boolean IsSelectedTextType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_TEXTBOX ||
                type[SelectedEntry] == OBJECT_TYPE_TEXT ||
                type[SelectedEntry] == OBJECT_TYPE_ARCTEXT ||
                type[SelectedEntry] == OBJECT_TYPE_ARCTEXTBOX ||
                type[SelectedEntry] == OBJECT_TYPE_BARCODE
                )
            return true;
        return false;
    }
    
    public boolean IsSelectedArcTextType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_ARCTEXT ||
                type[SelectedEntry] == OBJECT_TYPE_ARCTEXTBOX
                )
            return true;
        return false;
    }
    
    /**
     * Bar codes count as box types here.
     */
    public boolean IsSelectedTextBoxType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_TEXTBOX ||
                type[SelectedEntry] == OBJECT_TYPE_ARCTEXTBOX ||
                type[SelectedEntry] == OBJECT_TYPE_BARCODE
                )
            return true;
        return false;
    }
    
    
    public boolean IsSelectedArcType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_ARCTEXT ||
                type[SelectedEntry] == OBJECT_TYPE_ARCTEXTBOX ||
                type[SelectedEntry] == OBJECT_TYPE_ARC ||
                type[SelectedEntry] == OBJECT_TYPE_ARCFILL
                )
            return true;
        return false;
    }
    
    public boolean IsSelectedCurveType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_CURVE)
            return true;
        return false;
    }
    
    public boolean IsSelectedLineType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_LINE)
            return true;
        return false;
    }
    
    public boolean IsSelectedGraphicsPrimType()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_LINE ||
                type[SelectedEntry] == OBJECT_TYPE_CURVE ||
                type[SelectedEntry] == OBJECT_TYPE_BOX ||
                type[SelectedEntry] == OBJECT_TYPE_BOXFILL ||
                type[SelectedEntry] == OBJECT_TYPE_ARC ||
                type[SelectedEntry] == OBJECT_TYPE_ARCFILL
                )
            return true;
        return false;
    }
    
    public int getSelectedType()
    {
        return type[SelectedEntry];
    }
    
    public String getSelectedName()
    {
        return name[SelectedEntry];
    }
    
    public void setSelectedName(String s)
    {
        name[SelectedEntry] = s;
    }
    
    public double getSelectedScale()
    {
        return Scale[SelectedEntry];
    }
    
    /**
     * Sets the top-left corner only; nothing is redrawn.
     */
    public boolean MoveSelected(Point2D.Double p)
    {
        Xoff[SelectedEntry] = p.getX();
        Yoff[SelectedEntry] = p.getY();
        return true;
    }
    
    public boolean ReSizeSelected(Rectangle2D.Double r)
    {
        Xoff[SelectedEntry] = r.getX();
        Yoff[SelectedEntry] = r.getY();
        Width[SelectedEntry] = r.getWidth();
        Height[SelectedEntry] = r.getHeight();
        return true;
    }
    
    /**
     * Resizes proportionally so that p becomes the lower-right corner. The dimension that changed
     * more sets the new size, and the other follows the old aspect ratio. Width 2 and Height 1
     * with p giving 4 by 1.2 change width by 2 against 0.2, so Height becomes 2 and Width 4.
     */
    public boolean SizeSelected(Point2D.Double p)
    {
        double newWid = (p.getX() - Xoff[SelectedEntry]);
        double newHgt = (p.getY() - Yoff[SelectedEntry]);
        
        // Any zero skips the resize, which avoids division by zero; the method still returns true.
        if( newWid != 0. && newHgt != 0. &&
                Width[SelectedEntry] != 0. && Height[SelectedEntry] != 0.)
        {
            boolean adjustHeight = Math.abs(newWid - Width[SelectedEntry]) > 
                Math.abs(newHgt - Height[SelectedEntry]);
            
            double scale;
            if( adjustHeight)
            {
                Height[SelectedEntry] = (newWid * Height[SelectedEntry] / Width[SelectedEntry]);
                scale = newWid / Width[SelectedEntry];
                Width[SelectedEntry] = newWid;      // adjust this last!!
            }
            else
            {
                // Width is computed from the old Height, so here Height is the one assigned last.
                Width[SelectedEntry] = (newHgt * Width[SelectedEntry] / Height[SelectedEntry]);
                scale = newHgt / Height[SelectedEntry];
                Height[SelectedEntry] = newHgt;
            }
            // Only plain text scales its content; other types just get the new box.
            if( type[SelectedEntry] == OBJECT_TYPE_TEXT)
                Scale[SelectedEntry] *= scale;
        }
        return true;
    }
    
    /**
     * Returns Width/Height for boxes and images, for example 2.0 for a 2 by 1 box. It returns 0
     * for other types or when a side is zero.
     */
    public double getAspectRatioSelected()
    {
        if(type[SelectedEntry] == OBJECT_TYPE_BOX ||
                type[SelectedEntry] == OBJECT_TYPE_BOXFILL ||
                type[SelectedEntry] == OBJECT_TYPE_IMAGE)
        {
            if(Width[SelectedEntry] != 0. && Height[SelectedEntry] != 0.)
                return Width[SelectedEntry]/Height[SelectedEntry];
        }
        return 0.;
    }
    
    /**
     * Sets the corner first so the point-based SizeSelected measures from it. The rectangle's far
     * corner then acts as a drag target with the aspect ratio kept, not as a size to copy.
     */
    public boolean SizeSelected(Rectangle2D.Double r)
    {
        Xoff[SelectedEntry] = r.getX();
        Yoff[SelectedEntry] = r.getY();
        return SizeSelected(new Point2D.Double((r.getMaxX()),(r.getMaxY())));
    }
    
    /**
     * The & 3 wraps 3 back to 0.
     */
    public boolean rotateSelected()
    {
        Rotate[SelectedEntry] = (Rotate[SelectedEntry]+1) & 3;
        return true;
    }
    
    /**
     * Moves the selected entry to index dest and leaves SelectedEntry at dest. Each entry in
     * between shifts one step toward the old position: A,B,C,D with selection 0 and dest 2 become
     * B,C,A,D. Returns false with fewer than two entries, when already at dest, or when either
     * index is out of range, as when bringing the top entry forward.
     */
    private boolean DisplayOrderObjectSelected(int dest)
    {
        if( entries >= 2 && SelectedEntry != dest)
        {
            if( dest >= 0 && SelectedEntry >= 0)
            {
                if( dest < entries && SelectedEntry < entries)
                {
                    int inc;
                    if( dest < SelectedEntry)
                        inc = -1;
                    else
                        inc = 1;
                    // Holds a copy of the moving entry, which is put back into the final slot
                    // after the shift.
                    int Ttype = type[SelectedEntry];
                    String Tname = name[SelectedEntry];
                    double TXoff = Xoff[SelectedEntry];
                    double TYoff = Yoff[SelectedEntry];
                    double TWidth = Width[SelectedEntry];
                    double THeight = Height[SelectedEntry];
                    double TScale = Scale[SelectedEntry];
                    int TRotate = Rotate[SelectedEntry];
                    int i = SelectedEntry + inc;
                    // Each pass copies the neighbor on the dest side into the current slot, then
                    // steps the selection onto that neighbor.
                    while( SelectedEntry != dest)
                    {
                        type[SelectedEntry] = type[i];
                        name[SelectedEntry] = name[i];
                        Xoff[SelectedEntry] = Xoff[i];
                        Yoff[SelectedEntry] = Yoff[i];
                        Width[SelectedEntry] = Width[i];
                        Height[SelectedEntry] = Height[i];
                        Scale[SelectedEntry] = Scale[i];
                        Rotate[SelectedEntry] = Rotate[i];
                        SelectedEntry = i;
                        i += inc;
                    }
                    type[SelectedEntry] = Ttype;
                    name[SelectedEntry] = Tname;
                    Xoff[SelectedEntry] = TXoff;
                    Yoff[SelectedEntry] = TYoff;
                    Width[SelectedEntry] = TWidth;
                    Height[SelectedEntry] = THeight;
                    Scale[SelectedEntry] = TScale;
                    Rotate[SelectedEntry] = TRotate;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean BringForwardSelected()
    {
        return DisplayOrderObjectSelected(SelectedEntry+1);
    }

    /**
     * Index entries-1 is the last painted, topmost position.
     */
    public boolean BringToFrontSelected()
    {
        return DisplayOrderObjectSelected(entries-1);
    }

    public boolean SendBackwardSelected()
    {
        return DisplayOrderObjectSelected(SelectedEntry-1);
    }

    public boolean SendToBackSelected()
    {
        // Index 0 is painted first, under all others.
        return DisplayOrderObjectSelected(0);
    }

    /**
     * Removes the selected entry by shifting the later ones down by one. Only type and name of the
     * vacated last slot are cleared.
     */
    public boolean deleteSelected()
    {
        // With no entries, nothing changes and false is returned.
        if( entries == 0)
            return false;

        int i;
        for (i = SelectedEntry; i < (entries - 1); i++)
        {
             type[i] = type[i+1];
             name[i] = name[i+1];
             Xoff[i] = Xoff[i+1];
             Yoff[i] = Yoff[i+1];
             Width[i] = Width[i+1];
             Height[i] = Height[i+1];
             Scale[i] = Scale[i+1];
             Rotate[i] = Rotate[i+1];
        }
        type[i] = 0;
        name[i] = "";
        // Deleting the last entry moves the selection onto the new last one. Deleting the only
        // entry leaves the selection at -1.
        if( SelectedEntry == entries - 1)
            SelectedEntry--;
        entries--;
        return true;
    }

     /**
      * When the arrays are full, it replaces all eight with copies 10 longer, so 10 grows to 20.
      * All eight must always share one length because each index spans all of them. It always
      * returns true.
      */
     private boolean checkEntrySpace()
     {
         if( entries < type.length)
             return true;

         int[] xtype;
         xtype   = new int[entries+10];
         String[] xname;
         xname   = new String[entries+10];
         double[] xXoff;
         xXoff   = new double[entries+10];
         double[] xYoff;
         xYoff   = new double[entries+10];
         double[]  xWidth;
         xWidth  = new double[entries+10];
         double[]  xHeight;
         xHeight = new double[entries+10];
         double[] xScale;
         xScale  = new double[entries+10];
         int [] xRotate;
         xRotate = new int[entries+10];

         for( int i = 0; i < entries; i++)
         {
              xtype[i] = type[i];
              xname[i] = name[i];
              xXoff[i] = Xoff[i];
              xYoff[i] = Yoff[i];
              xWidth[i] = Width[i];
              xHeight[i] = Height[i];
              xScale[i] = Scale[i];
              xRotate[i] = Rotate[i];
          }

          type = xtype;
          name = xname;
          Xoff = xXoff;
          Yoff = xYoff;
          Width = xWidth;
          Height = xHeight;
          Scale = xScale;
          Rotate = xRotate;

        return true;
    }

    /**
     * Draws one text entry through CDtext, which is built from the name string and supplies the
     * paint. The box, arc and box flags, Scale and the full image bounds are passed to setLineMap.
     */
    private boolean CDShowText( int entryIndex, BufferedImage b, 
                                int res, String[] insStrings, 
                                int[] insTbl, boolean expand)
    {
	    Graphics2D g = b.createGraphics();
        CDtext tp = new CDtext(g,name[entryIndex]);
        if( expand)
            tp.ExpandTextString( insStrings, insTbl);
        SetClipMargin( b, g);
        g.setPaint(tp.color);
        double height = b.getHeight();
        // Pixels per inch taken from the image height. This equals res when b was sized with
        // getImageHeight(res), up to truncation.
        double scale = height/DiscCardHeight;
        tp.setLineMap( type[entryIndex] == OBJECT_TYPE_ARCTEXT || 
                       type[entryIndex] == OBJECT_TYPE_ARCTEXTBOX,
                        Xoff[entryIndex]*scale, 
                        Yoff[entryIndex]*scale, 
                        Width[entryIndex]*scale, 
                        Height[entryIndex]*scale,
                        type[entryIndex] == OBJECT_TYPE_TEXTBOX || 
                        type[entryIndex] == OBJECT_TYPE_ARCTEXTBOX,
                        Scale[entryIndex],
                        0,0,b.getWidth(), height);
        // Always reports success.
        tp.DrawText();
        return true;
    }
   
// **********************************************************************
   
    private boolean CDShowBarCode( int entryIndex, BufferedImage b, 
                                   int res, String[] insStrings, 
                                   int[] insTbl, boolean expand)
    {
        // Draws a bar code for the entry's text at its box and rotation. After the scale below,
        // drawing units are points.
        Graphics2D g = b.createGraphics();
        CDtext tp = new CDtext(g,name[entryIndex]);
        if( expand)
            tp.ExpandTextString( insStrings, insTbl);
        SetClipMargin( b, g);
        g.setPaint(tp.color);
        // Moves the origin to the box's top-left corner in pixels.
        g.translate(Xoff[entryIndex]*res,
                    Yoff[entryIndex]*res);
        switch (Rotate[entryIndex])
        {
            case 1:
            {
                // Each rotation is followed by a shift that keeps the turned content in a box
                // anchored at Xoff, Yoff. For case 1, a pixel offset (u,v) lands at (Xoff*res+v,
                // Yoff*res+Width*res-u), so the content spans Height across and Width down.
                g.rotate(3*Math.PI/2.0);
                g.translate(-Width[entryIndex]*res,0);
                break;
            }
            case 2:
            {    	
                // For a half turn, shifting by the whole box maps it back onto its own area.
                g.rotate(Math.PI);
                g.translate(-Width[entryIndex]*res,
                                    -Height[entryIndex]*res);
                break;
            }
            case 3:
            {	
                g.rotate(Math.PI/2.0);
                g.translate(0,-Height[entryIndex]*res);
                break;
            }
            default:
            {		
                break;	
            }
        }
        // From here on, one unit is one point (1/72 inch).
        g.scale(res/72.0,res/72.0);
        g.setFont( new Font( tp.fontName, Font.PLAIN, tp.pointSize));
        // Box size in points: 2 by 0.5 inches gives 144 by 36.
        barCode bc = new barCode(
                (int)(Width[entryIndex]*72.0),
                (int)(Height[entryIndex]*72.0));
        g.setColor(tp.color);
        bc.DrawCode(tp.textStr, g);
        return true;
    }  
    

// **********************************************************************
   
 	private boolean CDShowImage(int entryIndex, BufferedImage b, int res, boolean UpdateSize) 
    {
        // Loads the image from the template. On failure it prints a message and returns false,
        // which addImageFile uses to reject the entry.
        RenderedImage ri = GetCDImage( name[entryIndex]);
        if( ri == null)
        {
            String message = new StringBuffer("Could not load : ")
                                    .append(name[entryIndex]).toString();
            System.out.println(message);
            return false;
        }
        
        // Computes the pixel scale that would fit the box in each direction, and the smaller one
        // keeps the whole image inside at its own aspect ratio. For a 2 by 1 inch box at 100 dpi
        // with a 400 by 400 image, the scales are 0.5 and 0.25. 0.25 is used, and with UpdateSize
        // Width becomes 1 inch.
        double Xscale = (Width[entryIndex]*(double)res)/
                                    ri.getWidth();
        double Yscale = (Height[entryIndex]*(double)res)/
                                    ri.getHeight();
        double scale;
        if(Yscale < Xscale)
        {       // Maintain X/Y ratio as set in the screen creation
            scale = Yscale;
            if(UpdateSize) 
                Width[entryIndex] = 
                    ((Height[entryIndex]*ri.getWidth())/ri.getHeight());
        }
        else
        {
            scale = Xscale;
            if(UpdateSize)
                Height[entryIndex] = 
                    ((Width[entryIndex]*ri.getHeight())/ri.getWidth());
        }
        
        // The entry's own Scale multiplies the fitted scale; it stays 1.0 unless SizeSelected
        // changes it.
        scale = scale*Scale[entryIndex];
        
        Graphics2D g = b.createGraphics();
        SetClipMargin( b, g);
         g.translate(Xoff[entryIndex]*res,
                     Yoff[entryIndex]*res);
         // Uses the same rotate-then-shift scheme as CDShowBarCode, so the image stays anchored at
         // Xoff, Yoff.
         switch (Rotate[entryIndex])
         {
         case 1:
            {
               g.rotate(3*Math.PI/2.0);
               g.translate(-Width[entryIndex]*res,0);
               break;
            }
        case 2:
            {    	
               g.rotate(Math.PI);
               g.translate(-Width[entryIndex]*res,
                            -Height[entryIndex]*res);
               break;
            }
        case 3:
            {	
               g.rotate(Math.PI/2.0);
               g.translate(0,-Height[entryIndex]*res);
               break;
            }
        default:
            {		
               break;	
            }
        }
        
        // The scale on g applies to the whole image, and the identity transform draws it at the
        // origin set above.
        AffineTransform at = new AffineTransform();
        g.scale(scale,scale);

        g.drawRenderedImage(ri,at);
        return true;
    }

// **********************************************************************
// **********************************************************************

 	private boolean CDShowBackGround( BufferedImage b) 
    {
        // Fills the margin-clipped area with a square crop of the background image, or with white
        // when there is none. Returns whether an image was drawn.
        RenderedImage ri = null;
        // Only the width is used. The image is drawn as a width-by-width square and the white fill
        // is also square, with the clip limiting both.
        int size = b.getWidth();
        if( BackGroundImage != null && BackGroundImage != "")
        {
            ri = GetCDImage( BackGroundImage);
            if( ri == null)
            {
                String message = new StringBuffer("Could not load : ")
                                        .append(BackGroundImage).toString();
                System.out.println(message);
 	            System.out.flush();
            }
        }
        
        Graphics2D g = b.createGraphics();
        SetClipMargin( b, g);
        if(ri == null)
        {
            g.setPaint(Color.white);
            g.fillRect( 0, 0, size, size);
            return false;
        }

        double scale;
        // These locals shadow the Xoff and Yoff arrays. They first hold the image size, then the
        // crop offsets.
        double Xoff = ri.getWidth();
        double Yoff = ri.getHeight();

        // crop the image to a centered square
        if(Xoff > Yoff)
        {
            // For a wide image the middle part is kept: an 800 by 600 image gives a crop side of
            // 600 and an x offset of 100.
            scale = Yoff;
            Xoff = (Xoff-Yoff)/2.0;
            Yoff = 0.0;
        }
        else
        {
            scale = Xoff;
            Yoff = (Yoff-Xoff)/2.0;
            Xoff = 0.0;
        }
        // Maps the crop side onto the output width, for example 400/600 for a 400 pixel image.
        scale = (double)size/scale;
        
        // Scale is set before the translate, so the offset is measured in source pixels.
        g.scale(scale, scale);
        g.translate(-Xoff, -Yoff);
        
        g.drawRenderedImage( ri, new AffineTransform());
        return true;
    }
   
// **********************************************************************
 	private RenderedImage GetCDImage( String ImageFname) 
    {
        // Copies the named image out of the template into the file "$$image_temp$$" in the working
        // directory, reading buf.length bytes at a time. It then loads that file with JAI's
        // fileload operation. Every call writes the same file.
        byte[] buf = new byte[0x4000];
        TemplateFile tf = new TemplateFile(TemplateName);
        InputStream is = tf.LoadImageStream(ImageFname);
        if( is == null)
            return null;    // no such image file or template entry: the caller says it could not load it
        FileOutputStream bs = null;
        try
        {
            int bytes_read;
            bs = new FileOutputStream("$$image_temp$$");
            do
            {
                // read returns -1 at end of stream, which ends the loop; a zero-length read writes
                // nothing.
                bytes_read = is.read(buf, 0, buf.length);
                if( bytes_read > 0)
                    bs.write(buf, 0, bytes_read);
            }
            while( bytes_read != -1);
            bs.close();
            is.close();
        }
        catch( IOException io_e)
        {
            System.out.println(new StringBuffer("File Open Exception: ")
                                .append(io_e.getMessage()).toString());
            // Closes both streams on failure, and errors while closing are ignored.
            try { is.close(); if( bs != null) bs.close(); } catch( IOException e) { }
            return null;
        }

        // JAI opens the copied file by its name.
        RenderedImage ri = JAI.create("fileload","$$image_temp$$");
        return ri;
     }
    
// **********************************************************************
// **********************************************************************

    private boolean CDShowGraphicPrimative( int entryIndex, BufferedImage b, int res)
    {
      	// Draws a line, curve, box or arc entry in pixels, using the color and width in its name.
      	// Returns false for any other type code, and draws nothing in that case.
      	Graphics2D g = b.createGraphics();
        String s = name[entryIndex];
        // x2 and y2 are sizes, not a second corner. They are width and height for boxes, the
        // offset to the end point for lines, and arc length and thickness for arcs.
        double x1 = Xoff[entryIndex]*res;
        double y1 = Yoff[entryIndex]*res;
        double x2 = Width[entryIndex]*res;
        double y2 = Height[entryIndex]*res;
        // name holds "red,green,blue,linewidth"
        int start = 0;
        // If the name has fewer than three commas, indexOf returns -1 and substring throws.
        int end = s.indexOf(',',start);
        int Red = Integer.parseInt(s.substring(start,end).trim());
        start = end + 1;
        end = s.indexOf(',',start);
        int Green = Integer.parseInt(s.substring(start,end).trim());
        start = end + 1;
        end = s.indexOf(',',start);
        int Blue = Integer.parseInt(s.substring(start,end).trim());
        start = end + 1;
        double Lwid = Double.parseDouble(s.substring(start).trim());
        g.setPaint(new Color(Red,Green,Blue));
        // Line width is in points, so 1.5 at 300 dpi gives a 6.25 pixel stroke.
        g.setStroke(new BasicStroke((float)(Lwid*(double)res/72.0)));
        SetClipMargin( b, g);
        switch( type[entryIndex])
        {
            case OBJECT_TYPE_ARCFILL:
            {
                GeneralPath gp = new GeneralPath();
                ArcShape( b, gp, x1, y1, x2, y2, OBJECT_TYPE_ARCFILL);
                g.fill(gp);

            break;
            }
        case OBJECT_TYPE_BOXFILL:
            {
                // Coordinates are truncated to whole pixels.
                g.fillRect( (int)x1, (int)y1, (int)x2, (int)y2);
                break;
            }
        case OBJECT_TYPE_ARC:
            {
                GeneralPath gp = new GeneralPath();
                ArcShape( b, gp, x1, y1, x2, y2, OBJECT_TYPE_ARC);
                g.draw(gp);
                break;
            }
        case OBJECT_TYPE_BOX:
            {
                g.drawRect( (int)x1, (int)y1, (int)x2, (int)y2);
                break;
            }
        case OBJECT_TYPE_CURVE:
            {
                GeneralPath gp = new GeneralPath();
                ArcShape( b, gp, x1, y1, x2, y2, OBJECT_TYPE_CURVE);
                g.draw(gp);

                break;
            }
        case OBJECT_TYPE_LINE:
            {
                g.drawLine( (int)x1, (int)y1, (int)(x1+x2), (int)(y1+y2));
                break;
            }
        default:
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Builds a ring sector in pixels around the image center, using the same angle rules as
     * getSelection. It starts at (x1,y1), runs clockwise for wid pixels of outer arc length and
     * reaches inward by hgt. For curves only the outer arc is added, giving an open path.
     */
    private void ArcShape( BufferedImage b, GeneralPath gp, double x1, double y1,
                    double wid, double hgt, int obj_type)
    {
            // Integer division, so for an odd width the center sits half a pixel to the left.
            double centerX = b.getWidth()/2;
            double centerY = b.getHeight()/2;
            // Radius is truncated to whole pixels.
            double radius = (int)Math.sqrt(
                (x1 - centerX)*(x1 - centerX) + 
                (y1 - centerY)*(y1 - centerY)   );

            double angle = Math.atan2(centerX - x1,
                                      centerY - y1)*360./(2.0*Math.PI);
            double angleExtent = -wid/(radius*2.0*Math.PI)*360.0;
            Arc2D.Double arc = new Arc2D.Double();
            arc.setArcByCenter( centerX,
                                centerY,
                                radius,
                                angle+90.0,
                                angleExtent,
                                Arc2D.OPEN);
            gp.append(arc.getPathIterator(null),false);
            if( obj_type == OBJECT_TYPE_CURVE)
                return;
            arc.setArcByCenter(centerX,centerY,radius-hgt,
                                angleExtent+angle+90.0,
                                -angleExtent,
                                Arc2D.OPEN);  
            gp.append(arc.getPathIterator(null),true);
            gp.closePath();
    }
        
// **********************************************************************
// **********************************************************************
// **********************************************************************

    private void SetClipDisc( BufferedImage b, Graphics2D g)
    {
        // For rectangular discs, clips g to the whole image. Otherwise it clips to a circle as
        // wide as the image and centered vertically, also cut to the image when card height
        // differs from diameter. A 500 by 300 image gives a circle from y -100 to 400, trimmed to
        // 0..300.
        double margin = 0.;
        double diameter = b.getWidth();
        double cardHeight = b.getHeight();
        if( DiscShape == 1)
            g.setClip((int) margin, (int) margin,
                        (int) diameter, (int) cardHeight);
        else
        {
            Ellipse2D circle = new Ellipse2D.Double( 0., -(diameter-cardHeight)/2,
                                        diameter, diameter);
            g.setClip( circle);             
            if( DiscCardHeight != DiscDiameter)
            {
                g.clipRect((int) margin, (int) margin,
                        (int) diameter, (int) cardHeight);
            }           
        }
    }

    private void SetClipMargin( BufferedImage b, Graphics2D g)
    {
        // Works like SetClipDisc but is inset by Margin inches, converted with image width over
        // DiscDiameter. A 400 pixel wide image, a 4 inch disc and a 0.25 inch margin give 25
        // pixels and a 350 pixel circle.
        double margin = 0.;
        double diameter = b.getWidth();
        double cardHeight = b.getHeight();
        if( Margin != 0.0)
        {
            margin = diameter * Margin / DiscDiameter;
            diameter -= (margin * 2.0);
        }

        // clipRect intersects with any current clip, while the round branch's setClip replaces it.
        // Every caller passes a fresh Graphics2D, so both branches start unclipped.
        if( DiscShape == 1)
                g.clipRect((int) margin, (int) margin,
                                    (int) diameter, (int)(cardHeight - margin * 2.0));
        else
        {
            // Uses the same vertical centering as SetClipDisc with the reduced diameter; for a
            // square image the circle lands at (margin, margin).
            Ellipse2D circle = new Ellipse2D.Double( margin, -(diameter-cardHeight)/2,
                                        diameter, diameter);
            g.setClip( circle);             
            if( DiscCardHeight != DiscDiameter)
            {
                cardHeight -= (margin * 2.0);
                g.clipRect((int) margin, (int) margin,
                        (int) diameter, (int)(cardHeight));
            }
        }
    }

    /**
     * Draws the white center line ring when its outer edge exceeds hubSize, then fills the hub
     * circle with bkgnColor, both centered on the image. With a 1.5 inch hub and a 1.6 inch ring
     * 0.1 wide, 1.65 > 1.5, so at 100 dpi a 160 pixel ring with a 10 pixel stroke is drawn, then a
     * 150 pixel hub.
     */
    private void CD_ShowHub( BufferedImage b, int res, Paint bkgnColor)
    {
      	Graphics2D g = b.createGraphics();
        double wid = (double)b.getWidth();
        double hgt = (double)b.getHeight();
        if( (DiscCenterLineDiameter + DiscCenterLineWidth / 2.0) > hubSize)
        {
            double Hsize = DiscCenterLineDiameter*res;
            // Top-left of the ring's bounding box, truncated to a whole pixel.
            double wid2 = (int)((wid - Hsize) /2.0);
            double hgt2 = (int)((hgt - Hsize) /2.0);
            g.setPaint(Color.white);
            Stroke s = g.getStroke();
            g.setStroke(new BasicStroke((int)(DiscCenterLineWidth*(double)res)));
            g.draw(new Ellipse2D.Double(wid2, hgt2, Hsize, Hsize));
            g.setStroke(s);
        }
        double Hsize = hubSize*res;
        wid = (int)((wid - Hsize) /2.0);
        hgt = (int)((hgt - Hsize) /2.0);
        // Drawn after the ring, so the hole covers any part of the ring that falls inside it.
        g.setPaint(bkgnColor);   
        g.fill(new Ellipse2D.Double(wid, hgt, Hsize, Hsize));
    }
	

    /**
     * Index -1 means the background image. For other indices only image entries return their name;
     * out-of-range indices and other types give null.
     */
    public String getFileName(int entry)
    {
        if(entry >= entries)
            return null;
        else if(entry == -1 && BackGroundImage != null)
            return BackGroundImage;
        else if(entry > -1)
            if(type[entry] == OBJECT_TYPE_IMAGE)
                if(name[entry] != null)
                    return name[entry];
            
        return null;
    }
    
    /**
     * Points the layout at a new template and renames image references to positional names,
     * "$$file" plus the index. The background becomes "$$file-1", matching the -1 index that
     * getFileName uses for it.
     */
    public void resetTemplateFileName(String tname)
    {
        TemplateName = tname;
        if(BackGroundImage != null)
            BackGroundImage = "$$file"+-1;
        
        for(int i = 0; i < entries; i++)
        {
            if(type[i] == OBJECT_TYPE_IMAGE)
                name[i] = new StringBuffer("$$file").
                          append(Integer.toString(i)).toString();
        }
    }
    
}
