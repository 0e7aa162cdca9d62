import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/*===========================================================================*
 * PURPOSE: Implements text drawn straight or on an arc, with a text cursor.
 * METHODS: 
 *         CDtext()               (constructor)
 *         UpdateTextProperties() set(s) private variables of instance
 *         Reset_CDtext()         changes text properties and re-load line map
 *
 *         startFont()            create and set Font as the medium for drawing
 *                                text.
 *         DrawText()             draws (fills) the text in the set font on the
 *                                Graphics2D instance to which it's bound.
 *
 *         setLineMap()           loads the line map with strings and offsets
 *                                of each line based on the rotation.
 *         initLineMap()          loads the line map with strings and offsets
 *                                of each line based on the rotation.
 *         UpdateLineMap()        (re-)loads the line map with strings
 *                                and offsets of each line based on the rotation
 *         setCharLocation()      used internally to set location of a character.
 *         DrawCharString()       used internally to draw string
 *         setArcTextBounds()     computes the bounds of text on an arc.
 *         changeOrientation()    changes the text orientation
 *         toString()             creates and returns a String version of the
 *                                instance
 *
 *         setCursorShape()       creates the stroke of the text cursor (only
 *                                needs to be created once).
 *         drawTextCursor()       draws the text cursor at a position
 *         TextCursorUp()         returns the cursor Offset directly above
 *                                the current offset
 *         TextCursorDown()       returns the cursor Offset directly below
 *                                the current offset
 *         TextCursorGetOffset()  returns the cursor offset closest to the
 *                                point given by the x and y coordinate.
 *===========================================================================*/
	class CDtext {
	private Graphics2D CDg;
	public int property;       // Font Property
	public int pointSize;      // size in points
	public int alignment;      // Alignment constant
	public int orientation;    // Orientation value (0-3)
	public Color color;        // Text color
	public String fontName;
	public String textStr;
	public boolean textBoxType;  // TEXT or TEXTBOX
	public double textXoff;    // TEXT or TEXTBOX bounding rectangle x offset
	public double textYoff;    // TEXT or TEXTBOX bounding rectangle y offset
	private double textHgt;      // Line Height
	private double textWid;      // Text box width
	private double textScale;    // Character Scale
	private double textRadius;   // Arc radius (0=straight line)
	private double textCenterX;  // Arc center x
	private double textCenterY;  // Arc center y
	private double textAngle;    // Starting angle (or angle at straight line)
	private Rectangle2D.Double textBounds;
	   
	// Alignment Constants
	private final int ALIGNMENT_LEFT = 0;
	private final int ALIGNMENT_CENTER = 1;
	private final int ALIGNMENT_RIGHT = 2;
   
	// Line Map of Text String
	public int Lines = 0;                    // number of lines
	public int [] LineStart = new int [Lines];
	public int [] LineEnd = new int [Lines];
	public double [] LineWid = new double [Lines];
	public double [] LineTextWid = new double [Lines];
	Font font;
	FontRenderContext frc;
	// Cursor Object
	private Shape TextCursorShape;
   
	// Construct from textParameter string.
	CDtext(Graphics2D g, String tp) {
		int start = 0, end;
      
		CDg = g;
		end = tp.indexOf(',');
		fontName = tp.substring(start, end);
		start = end + 1;
		end = tp.indexOf(',', start);
		property = Integer.parseInt(tp.substring(start,end).trim());
		start = end + 1;
		end = tp.indexOf(',', start);
		pointSize = Integer.parseInt(tp.substring(start,end).trim());
		start = end + 1;
		end = tp.indexOf(',', start);
		alignment = Integer.parseInt(tp.substring(start,end).trim());
		start = end + 1;
		end = tp.indexOf(',', start);
		orientation = Integer.parseInt(tp.substring(start,end).trim());
		start = end + 1;
		end = tp.indexOf(',', start);
		int Red = Integer.parseInt(tp.substring(start,end).trim());
		start = end + 1;
		end = tp.indexOf(',', start);
		int Green = Integer.parseInt(tp.substring(start,end).trim());
		start = end + 1;
		end = tp.indexOf(',', start);
		int Blue = Integer.parseInt(tp.substring(start,end).trim());
		color = new Color(Red, Green, Blue);
		start = end + 1;
		textStr = tp.substring(start);
	}

	// Substitute the labels in the instance text String.
	public void ExpandTextString(String insStrings[], int insTbl[]) {
		int place;
		int start;
		int StringNum = 0;
		int end;
		char c;
		boolean changesMade = false;
		String outString = new String("");
        
		if (insStrings == null) return;
      
		// Scanning stops at the last '%', since a label needs both a start and an end delimiter.
		end = textStr.lastIndexOf('%');
		if (end < 0) return;
      
		start = 0;
		for (place = 0; place < end; ) {
		
			// Get next label delimiter.
			place = textStr.indexOf('%', start);
         
			// Copy the string from start to place.
			if ( (place > start) && (place <= end) ) {
				outString = outString + 
					textStr.substring(start, place);
			}
         
			// Get the label number (if the string ends without another '%'
      	   // it is not a label).
			start = place;
			for (place = start + 1; place <= end; place++) {
				c = textStr.charAt(place);
				if (c == '%') {
					try {
						// Labels are 1-based in the text but matched 0-based against insTbl, so
						// "%3%" takes the insStrings entry whose insTbl value is 2. insTbl must be
						// at least as long as insStrings. A label that does not parse is dropped
						// silently.
						StringNum = Integer.parseInt(textStr.substring(start +1, place)) - 1;
   	               			if (StringNum >= 0) {
							// Search for label number.
      	                	for (int i = 0; i < insStrings.length; i++) {
         	               	if (insTbl[i] == StringNum) {
            	            		outString = outString + insStrings[i];
               	         		changesMade = true;
                  	      	break;
                     		}
                  		}
               		}   
                  		else {
							// A label number of zero or less is kept as literal text without its
							// closing '%'.
							outString = outString + textStr.substring(start, place);
                  		}                     
					} catch (Exception e) { } 					
					start = place + 1;
					break;     
      			}
            	else if ( (c < '0') || (c > '9')) {
					// Not a label; keep the text as is.
					outString = outString + textStr.substring(start, place);
					start = place;
					break;
				}
			}
		}
      
		// If there were any label replacements, store it back in textStr.
		if (changesMade) {
			// Copy end of string 
			if (start < textStr.length()) {
				outString = outString + textStr.substring(start);
			}
		textStr = outString;
		}
	}

	// Create private text instance from passed data.
	CDtext(Graphics2D g, Font f, int size, int Alignment, int Orientation,
			Color c, String tstr) {
		CDg = g;
		property = f.getStyle();
		pointSize = size;
		alignment = Alignment;
		orientation = Orientation;
		color = c;
		fontName = f.getFontName();
		textStr = tstr;
	}
   
	// Create private text instance from passed data.
	CDtext(Graphics2D g, String fName, boolean italic, boolean bold, int size, 
		   int Alignment, int Orientation, Color c, String tstr) {
		CDg = g;
		UpdateTextProperties(fName, italic, bold, size, Alignment,
							 Orientation, c);
		textStr = tstr;
	}

	// Updates instance data attributable to text characteristics.
	public void UpdateTextProperties(String fName, boolean italic, boolean bold,
									 int size, int Alignment, int Orientation,
									 Color c) {
		property = Font.PLAIN;
		if (italic) property |= Font.ITALIC;
		if (bold) property |= Font.BOLD;
		pointSize = size;
		alignment = Alignment;
		orientation = Orientation;
		color = c;
		fontName = fName;
	}

	// Resets text instance data and re-loads line map
	public void Reset_CDtext(String fName, boolean italic, boolean bold,
							int size, int Alignment, int Orientation, Color c,
							double sourceXoff, double sourceYoff,
							double sourceWidth, double sourceHeight) {
		              
		UpdateTextProperties(fName, italic, bold, size, Alignment,
							 Orientation, c);
								
		// This reuses the arc flag, bounds, box type and scale from the last setLineMap call, so
		// setLineMap must have run first.
		initLineMap(textRadius != 0, textBounds, textBoxType, textScale, 
	 			   sourceXoff, sourceYoff, sourceWidth, sourceHeight);
	}

	public void changeOrientation() {
		orientation++;
		// Wraps the orientation through 0..3, so 3 becomes 0.
		orientation &= 0x03;
	}   	

	public String toString() {
		return fontName + "," + Integer.toString(property) + "," +			
			   Integer.toString(pointSize) + "," + Integer.toString(alignment)	+
			   "," + Integer.toString(orientation)	+ "," +	
			   Integer.toString(color.getRed()) + "," +
			   Integer.toString(color.getGreen()) + "," +
			   Integer.toString(color.getBlue()) + "," +
			   textStr;
	}
                
	// Create a new font with current graphics context
	private void startFont(){
		// textHgt is negative for box text on the -x half of an arc, so its magnitude is used as
		// the font size.
		font = new Font(fontName, property, (int) Math.abs(textHgt));
		frc = CDg.getFontRenderContext();
		CDg.setFont(font);
	}
   
	// Position the graphics transform at a character of a line.
	private void setCharLocation(int line, double charXoff, double charWid) {
	
		if (textRadius == 0.0) {
		// Write string "regular" to surface.
		switch(orientation) {
			case 1:  // 270 degree rotation
				if (textBoxType == true)
					CDg.translate(textXoff + textHgt,
								textYoff + textBounds.getWidth() - textHgt);
				else
					CDg.translate(textXoff + textBounds.getHeight(), 
								textYoff + textBounds.getWidth() - textBounds.getHeight());
				CDg.rotate(3.0*Math.PI/2.0);
				CDg.translate(charXoff, (double) line*textHgt);
				break;
			case 2:  // 180 degree rotation
				if (textBoxType == true)
					CDg.translate(textXoff + textBounds.getWidth(), 
								textYoff + textBounds.getHeight() - 2*textHgt);
				else
					CDg.translate(textXoff + textBounds.getWidth(),
							textYoff - textBounds.getHeight());
				CDg.rotate(Math.PI);
				CDg.translate(charXoff, (double) line*textHgt);
				break;
			case 3:  // 90 degree rotation
				if (textBoxType == true)
					CDg.translate(textXoff + textBounds.getHeight() - textHgt, 
								textYoff - textHgt);
				else 
					CDg.translate(textXoff, textYoff - textBounds.getHeight());
				CDg.rotate(Math.PI/2.0);
				CDg.translate(charXoff, (double) line*textHgt);
				break;
			case 0:
			default: // No rotation
				CDg.translate(charXoff + textXoff, (double) line*textHgt + textYoff);
		}
		} else { // write string to arc.
			// Each later line sits one line height further in toward the center. If textHgt was
			// negated, each later line moves outward instead.
			double radius = textRadius - (line*textHgt);
			// True for orientations 0 and 2, which place arc text on the +x half. Orientations 1
			// and 3 use the -x half.
			if (((double) orientation /2.0) == ((double) (int)(orientation/2.0))) {
			// Within +x half of circle.
				CDg.translate(textCenterX, textCenterY - radius);
				// Turns by the arc angle that spans charXoff at this radius, then turns by half
				// the character width so the glyph is centered on its arc position.
				CDg.rotate(textAngle + charXoff/radius, 0, radius);
			// Center Character
   				CDg.rotate(charWid/2.0/radius);
			} else {
				// Bounded on - x half of circle.
  				CDg.translate(textCenterX, textCenterY + radius);
				// charXoff must be adjusted to correct offset.
 				CDg.rotate(textAngle - charXoff/radius, 0, -radius);
				//Center Characters
   				CDg.rotate(-charWid/2.0/radius);
			}
		} // end if
		// The scale is applied last, so it acts in the character's own rotated frame.
		CDg.scale(textScale, textScale);
	}
   
	private void DrawCharString(GeneralPath gp, int tline, int start, int end, double toff) {
		double nextAdv = 0.0, currentAdv = 0;
		AffineTransform af = CDg.getTransform();
      
		for (int i = start; i < end; ++i) {
			currentAdv = nextAdv;
			// Advances are widths of the prefix from the line start, so kerning between characters
			// is included. Each character's width is the difference between two consecutive
			// prefixes.
			nextAdv = font.getStringBounds(textStr.substring(start, i+1), frc).getWidth();
			// setCharLocation composes onto the current transform, so the saved transform is
			// restored before every character and again at the end.
			CDg.setTransform(af);
			setCharLocation(tline, currentAdv*textScale + toff, (nextAdv - currentAdv)*textScale);
			gp.append(CDg.getTransform().createTransformedShape(
				font.createGlyphVector(frc, textStr.substring(i, i + 1)).getOutline()),false);
		}
		CDg.setTransform(af);
	}
   
	/*===========================================================================*/
	// Append the outlines of every line of text to the path, with alignment and rotation.
	public void DrawText(GeneralPath gp) {
		double toff;
      
		if (textStr.length() == 0)
		return;
      
		// Plain text, and left-aligned boxes, are drawn with no line offset.
		if (!textBoxType || alignment == ALIGNMENT_LEFT) {
			for (int i=0; i < Lines; i++) {
				DrawCharString(gp, i, LineStart[i], LineEnd[i], 0.0);
			}
		} else if (alignment == ALIGNMENT_CENTER) {
			for (int i=0; i < Lines; i++) {
				toff = (LineWid[i] - LineTextWid[i])/2.0;
				DrawCharString(gp, i, LineStart[i], LineEnd[i], toff);
			}
		} else {
			for (int i=0; i < Lines; i++) {
				toff = (LineWid[i] - LineTextWid[i]);
				DrawCharString(gp, i, LineStart[i], LineEnd[i], toff);
			}
		} // end if
	} 
   
   /*===========================================================================*/
   // Fill text string.
   public void DrawText() {
      GeneralPath gp = new GeneralPath();
      DrawText(gp);
      CDg.fill(gp);
   }
   
   /*===========================================================================*/
   // This routine sets up the text bounds and performs any calculation neccessary
   // for word wrap of a TEXTBOX field.
   
   public int setLineMap(boolean arcText, double lineXoff, double lineYoff,
                              double lineWid, double lineHgt, boolean BoxType, 
                              double chrScale, double sourceXoff, double sourceYoff,
                              double sourceWidth, double sourceHeight){
		textBounds = new Rectangle2D.Double(lineXoff, lineYoff, lineWid, lineHgt);
		return initLineMap(arcText, textBounds, BoxType, chrScale, sourceXoff, 
			               sourceYoff, sourceWidth, sourceHeight);
	}
   
   public int initLineMap(boolean arcText, Rectangle2D.Double r, boolean BoxType, 
                    double chrScale,double sourceXoff, double sourceYoff,
                    double sourceWidth, double sourceHeight){
      
		textBoxType = BoxType;
		// The line height scales with both the point size and the source height.
		textHgt =  (double) pointSize * sourceHeight / (4.7 * 72);
		textXoff = r.getX();
		textYoff = r.getY();
		textScale = chrScale;
		textWid =  r.getWidth();      
      
		// if the text is on an Arc.
		if (arcText) {
			textCenterX = sourceWidth/2.0 + sourceXoff;
			textCenterY = sourceHeight/2.0 + sourceYoff;
			textRadius = Math.sqrt((textXoff - textCenterX)*(textXoff - textCenterX) + 
											(textYoff - textCenterY)*(textYoff - textCenterY));
         
			// textAngle is measured clockwise from straight up, about the center of the source
			// area.
			if (((double) orientation /2.0) == ((double) (int)(orientation/2.0))) { 
				// the cursor is within +x half of circle sourceWidth = +x.
				textAngle = Math.atan2((textXoff - textCenterX), (textCenterY - textYoff));
				if (textBoxType) {
					// Adjust for height
					textRadius = textRadius - textHgt;
					textWid = textWid - textWid*textHgt/textRadius;
				}
				else 
					// Adjust for baseline.
					textRadius = textRadius - r.getHeight();
			} else { // Text bounded on - x half of circle.
				// On the -x half the text runs the other way, so the start point is moved to the
				// far end of the arc.
				SetOrentationStart();
			}
		} else { // Not Arc text.
			textRadius = 0.0;
			if (textBoxType) { // Point at top of the box.
				// Moving down by one line height puts the first baseline inside the box.
				textYoff = textYoff + textHgt; // handels baseline and caret positioning
			} else {
				// Adjust for Baseline position.
				textYoff = textYoff + r.getHeight();
			}
		}
		startFont();
		// startFont must run before UpdateLineMap, which measures text with font and frc.
		return UpdateLineMap();
	}
		
   /**
    * Tracks the width and radius available to the next line. On an arc, each line inward is
    * shorter.
    */
   class LineAdv  {
      private double radius;
      double lineWid;
      
      LineAdv() {
         // Every rebuild of the line map starts again from zero lines.
         Lines = 0;
         lineWid = textWid;
         if (textRadius != 0)
            radius = textRadius;
         else
            radius = 0;
      }
            
      private boolean addNewLine(int start, int end) {
         // The line arrays start empty and grow by ten entries whenever they are full.
         if (LineStart.length < Lines + 1) {
            int [] tempStart = new int [Lines + 10];
            int [] tempEnd = new int [Lines + 10];
            double [] tempWid = new double [Lines + 10];
            double [] tempTextWid = new double [Lines + 10];
            for (int i = 0; i < Lines; i++) {
               tempStart[i] = LineStart[i];
               tempEnd[i] = LineEnd[i];
               tempWid[i] = LineWid[i];
               tempTextWid[i] = LineTextWid[i];
            }
            LineStart = tempStart;
            LineEnd = tempEnd;
            LineWid = tempWid;
            LineTextWid = tempTextWid;
         }
         LineStart[Lines] = start;
         LineEnd[Lines] = end;
         LineWid[Lines] = lineWid;
         // An empty line has zero text width, and the font is not asked to measure it.
         if (start == end)
            LineTextWid[Lines] = 0;
         else
            LineTextWid[Lines] = font.getStringBounds(textStr.substring(start, end),
                                                      frc).getWidth(); 
         Lines++;
         if (radius != 0) {
            // Example: lineWid 100, textHgt 10 and radius 50 give the next line width 80 and
            // radius 40. Once the radius drops below one line height, true is returned and layout
            // stops.
            lineWid -= (lineWid*textHgt)/radius;
            radius -= textHgt;
            if (radius < textHgt)
               return true;
         }
         return false;
      } 
   }
               
   /*===========================================================================*/
   // Generate the line map for text string contained in TEXTBOX Geometry.
   public int UpdateLineMap() {
      
      int stringLen;
      char [] chrs;
      int lineStart;
      int wStart, wEnd;
      LineAdv al = new LineAdv();
      boolean ResetLineStart;
      
      // catch for empty string.
      if ( (stringLen = textStr.length()) == 0)
         return 0;
      
      if (!textBoxType) {
         // Text that is not in a box is always a single line, with no wrapping.
         al.addNewLine(0, textStr.length());
         return 1;
      }
         
      // calculate line breaks.
      chrs = new char[textStr.length()];
      textStr.getChars(0, textStr.length(), chrs, 0);
        
      wStart = 0;
      lineStart = 0;
      ResetLineStart = false;
      while (lineStart < stringLen) {
         // skip whitespace up to the next word or newline.
         while ((wStart < stringLen) && (chrs[wStart] <= ' ' && chrs[wStart] != '\n')) wStart++;
         // After a long word has been placed on its own line, the next line starts at the next
         // word rather than at the whitespace before it.
         if (ResetLineStart) {
            lineStart = wStart;
            ResetLineStart = false;
         }
         if (wStart == stringLen) {
            al.addNewLine(lineStart, wStart);
            break;
         } 
         
         if (chrs[wStart] != '\n') {
            wEnd = wStart;
       
            // find next end of word (beginning of white space).
            while ((wEnd < stringLen) && (chrs[wEnd] > ' ')) wEnd++;
            // The width is measured from the line start through the end of this word, so it
            // includes the earlier words on the line.
            if (font.getStringBounds(textStr.substring(lineStart, wEnd),frc).getWidth() > al.lineWid) {
               // at least one word is on the line. 
          	   if (lineStart == wStart) {
              	  wStart = wEnd; // treat this word as a string (don't break it).
              	  ResetLineStart = true;
               }
          
          	   if (al.addNewLine(lineStart, wStart))
            	  break;
               lineStart = wStart;
            } else if  (wEnd == stringLen) {
               al.addNewLine(lineStart, wEnd);
               break;
            }
            wStart = wEnd;
         } else {
            // The newline character is included in the line it ends.
            if (al.addNewLine(lineStart, wStart + 1))
               break;
         	wStart ++;
         	lineStart = wStart;
         	if (wStart >= stringLen) {
               // A trailing newline adds an empty final line, so the cursor can sit after it.
               al.addNewLine(wStart - 1, wStart - 1);
               break;
            }
		}
	}     
   	return Lines;
   }
   
	/*===========================================================================*/
	// Moves the text start to the end of the arc for text on the - x half of the circle.
	private void SetOrentationStart() {

		Arc2D.Double arc = new Arc2D.Double();
		// Angle in degrees, for Arc2D.
		double angle = Math.atan2((textCenterX - textXoff),(textCenterY - textYoff))*360.0/(2.0*Math.PI);
					
 		arc.setArcByCenter(textCenterX, textCenterY, textRadius, (angle + 90.0),
							-textWid/(textRadius*2.0*Math.PI)*360.0, 0);
		Point2D p = arc.getEndPoint();
		textXoff = p.getX();
		textYoff = p.getY();            
		if (textBoxType){
			// Box text moves inward by the box height less one line. Its width shrinks in the same
			// ratio as the radius.
			double deltaRadius = textBounds.getHeight() - textHgt;
			double deltaWid = textWid*deltaRadius/textRadius;
		    textWid = textWid - deltaWid;
		    textRadius = textRadius - deltaRadius;
			// With a negative height, the radius in setCharLocation grows with each line, so lines
			// stack outward on this half.
			textHgt = -textHgt;
		}
		textAngle = Math.atan2((textCenterX - textXoff),(textYoff - textCenterY));
	}
   
	public Dimension getTextBounds(Dimension d){
		TextLayout tl = new TextLayout(textStr, font, frc);
		d.setSize(tl.getBounds().getWidth()*textScale,tl.getBounds().getHeight()*textScale);
		return d;
	}

	public Rectangle2D.Double getNewArcTextBounds(Rectangle2D.Double r){
		Dimension d = new Dimension();
		d = getTextBounds(d);
		double width = d.getWidth();
		double height = d.getHeight();
						
		// Topology and adjustment of text block confirm to specific text
		// positional constraints by adjusting the radial coordinates after 
		// angle by the space (wid) of the text.
      
		if (((double) orientation /2.0) == ((double) (int)(orientation/2.0))) { 
			// the cursor is within +x half of circle sourceWidth = +x.
			// Adjust for height
 			double ratio = (height + textRadius)/textRadius;
			double xoff = ((textXoff - textCenterX)*ratio) + textCenterX;
			double yoff = ((textYoff - textCenterY)*ratio) + textCenterY;
 			width = width + width*height/textRadius;
			r.setRect(xoff, yoff, width, height);
		} else { // Text bounded on - x half of circle.
			Arc2D.Double arc = new Arc2D.Double();
			double angle = Math.atan2((textCenterX - textXoff),(textCenterY - textYoff))*360.0/(2.0*Math.PI);
					
			arc.setArcByCenter(textCenterX, textCenterY, textRadius, (angle + 90.0), 
								width/(textRadius*2.0*Math.PI)*360.0, 0);
			Point2D p = arc.getEndPoint();
			r.setRect(p.getX(), p.getY(), width, height);
		}
		return r;
	}
	
	public Rectangle2D.Double setArcTextBounds(Rectangle2D.Double r){

		Dimension d = new Dimension();
		d = getTextBounds(d);
		double width = d.getWidth();
		double height = d.getHeight();
						
		// Topology and adjustment of text block confirm to specific text
		// positional constraints by adjusting the radial coordinates after 
		// angle by the space (wid) of the text.
      
		if (((double) orientation /2.0) == ((double) (int)(orientation/2.0))) { 
			// the cursor is within +x half of circle sourceWidth = +x.
			// Adjust for baseline.
 			double ratio = (height + textRadius)/(textBounds.getHeight() + textRadius);
			double xoff = ((textXoff - textCenterX)*ratio) + textCenterX;
			double yoff = ((textYoff - textCenterY)*ratio) + textCenterY;
 			width = width + width*height/textRadius;
			r.setRect(xoff, yoff, width, height);
		} else { // Text bounded on - x half of circle.
			Arc2D.Double arc = new Arc2D.Double();
			double angle = Math.atan2((textCenterX - textXoff),(textCenterY - textYoff))*360.0/(2.0*Math.PI);
					
			arc.setArcByCenter(textCenterX, textCenterY, textRadius, (angle + 90.0), 
								width/(textRadius*2.0*Math.PI)*360.0, 0);
			Point2D p = arc.getEndPoint();
			r.setRect(p.getX(), p.getY(), width, height);
		}
		return r;
	}

   public void setCursorShape() {
      TextLayout tl = new TextLayout(" ", font.deriveFont(Font.PLAIN), frc);
      BasicStroke bs = new BasicStroke((float)1.5);
      // The caret of a single space in the plain font, stroked 1.5 units wide, is built once and
      // then repositioned for every draw.
      TextCursorShape = bs.createStrokedShape(tl.getCaretShapes(0)[0]);
   }
   
   public void drawTextCursor(GeneralPath cp, int Off) {
      int cursorLine = 0;
      int alignType;
      double Loffset;
      AffineTransform af;
		
		af = CDg.getTransform();
	
      alignType = (textBoxType) ? alignment : ALIGNMENT_LEFT;
      
      // Is there any text?
      if (textStr.length() != 0) {
         // The cursor line is the last line that starts at or before Off.
         for (int i = 0; i < Lines; i++) {
            if (Off >= LineStart[i])
               cursorLine = i;
         }

         switch (alignType) {
            case ALIGNMENT_LEFT:
               Loffset = 0.0;
               break;
            case ALIGNMENT_CENTER:
               Loffset = (LineWid[cursorLine] - LineTextWid[cursorLine])/2.0;
               break;
            case ALIGNMENT_RIGHT:
            default:                 
               Loffset = LineWid[cursorLine] - LineTextWid[cursorLine]; 
         }
		
         // if the cursor is at the beginning of the line.
         if (Off == LineStart[cursorLine]) 
            setCharLocation(cursorLine, Loffset, 0);
         else 
            setCharLocation(cursorLine, font.getStringBounds(textStr.substring(LineStart[cursorLine], Off),
                            frc).getWidth()*textScale + Loffset, 0);
		} else {
         Loffset = 0;
         switch (alignType) {
            case ALIGNMENT_LEFT:
         		Loffset = 0.0;
		      	break;
            case ALIGNMENT_CENTER:
            	// With no text, the cursor is placed at the alignment point of the full box width.
            	Loffset = textWid/2.0;
				break;
            case ALIGNMENT_RIGHT:
            default:                 
              	Loffset = textWid; 
		}
      	setCharLocation(0, Loffset, 0.0);
      	}
      	// Draw the cursor shape. 
      	cp.reset();
      	cp.append(CDg.getTransform().createTransformedShape(TextCursorShape),false);
		// Restores the caller's transform, which setCharLocation changed.
		CDg.setTransform(af);
} 
          
   public int TextCursorUp(int Off) {
      int cursorLine = 0;
	
      
      if (Lines == 0)
         return 0;
         
      for (int i = 0; i < Lines; i++) {
         if (Off >= LineStart[i])
            cursorLine = i;
      }
      
      // if the cursor is at the top line.
      if (cursorLine == 0) 
         return Off;
      
      // find line start offset
      Off = Off - LineStart[cursorLine];
         
      // get to previous line and set character offset is the same place.
      Off = Off + LineStart[cursorLine - 1];
      
      // Keeps the column within the previous line by clamping to the character just before the
      // current line starts.
      if (Off >= LineStart[cursorLine])
            Off = LineStart[cursorLine] - 1;
      
      return Off;
   }
   
   public int TextCursorDown(int Off) {
      int cursorLine = 0;
      int i;
      
      if (Lines == 0)
         return 0;
         
      for (i = 0; i < Lines; i++) {
         if (Off >= LineStart[i])
            cursorLine = i;
      }
      
      // if the cursor is at the last line.
      if (cursorLine == i - 1) 
         return Off;
      
      // find line start offset
      Off = Off - LineStart[cursorLine];
         
      // get to next line and set character offset is the same place.
      Off = Off + LineStart[cursorLine + 1];
         
      // Clamps to the end of the text. Otherwise the column is kept within the next line.
      if (Off >= textStr.length())
         Off = textStr.length();
      else if ((cursorLine + 2) < Lines) {
            if (Off >= LineStart[cursorLine + 2])
               Off = LineStart[cursorLine + 2] - 1;
         }
      
      return Off;
   }
       
   public int TextCursorGetOffset (double x, double y) {
   
      double angle, height;
      int Off, line;
      
      // return if no text.
      if (textStr.length() == 0)
         return 0;
            
      // if not arc text.
      if (textRadius == 0) {
         switch (orientation) {
            case 1: // 270 rotation
               line = (int) ((x - textXoff)/(textHgt*textScale));
               x = textBounds.getY() + textBounds.getWidth() - y;
               break;
            case 2:
               line = (int) ((textBounds.getY() + textBounds.getHeight() - y)/(textHgt*textScale));
               x = textBounds.getX() + textBounds.getWidth() - x;
               break;
            case 3:
				line = (int) ((textBounds.getX() + textBounds.getHeight() - x)/(textHgt*textScale));
				x = y - textBounds.getY();
				break;
            case 0:
            default:
				// Adding one line height offsets for textYoff, which was moved down to the first
				// baseline.
				line = (int)((y -  textYoff + textHgt*textScale)/(textHgt*textScale));
				x = x - textXoff;
		}
      } else {
         if (((double) orientation /2.0) == ((double) (int)(orientation/2.0))) {
            // The angle from the start of the text is normalized into 0..2π, in the direction the
            // text runs on this half.
            angle = Math.atan2((x - textCenterX),(textCenterY - y));
            if (textAngle > angle) 
               angle = angle + 2*Math.PI;
            angle = angle - textAngle;
         } else {
            angle = Math.atan2((textCenterX - x),(y - textCenterY));
            if (textAngle < angle) 
               angle = angle - 2*Math.PI;
            angle = textAngle - angle;
         }
         if (angle > (2*Math.PI)) angle = angle - (2*Math.PI);
         if (angle < 0) angle = angle + (2*Math.PI);
        
         height = 0.0;
         if (textBoxType) 
            height = textHgt;
         
         double radius = Math.sqrt((x - textCenterX)*
            (x - textCenterX) + (y - textCenterY)*(y - textCenterY));
               
         // The line index comes from how far the point lies inside the first line's radius. x
         // becomes the arc length along the line.
         line = (int) ((textRadius + height - radius)/(textHgt*textScale));
         x = angle*radius;
       }
       
       // A point below the last line maps to the end of the text, one above the first line to
       // the first line.
       if (line >= Lines)
          return textStr.length();
       if (line < 0)
          line = 0;
             
      // Handel adjustments for center and right alignment.	
       if (textBoxType && alignment != ALIGNMENT_LEFT) {
          if (alignment == ALIGNMENT_CENTER) 
            x = x - (LineWid[line] - LineTextWid[line])/2.0;
          else 
            x = x - (LineWid[line] - LineTextWid[line]);
      }
     
     x = x/textScale;	// a resized text's characters sit at scaled advances
     // Points before or after a line's text snap to the line's start or end.
     if (x <= 0.0) 
         return LineStart[line];
      else if (x >= LineTextWid[line]) 
            return LineEnd[line];
     
      TextLayout tl = new TextLayout(textStr.substring(LineStart[line],LineEnd[line]),
                      font,frc);
      // Hit-tests at mid-height, so only the horizontal position decides the character.
      TextHitInfo hitInfo = tl.hitTestChar((float) x, (float) textHgt/2);
      Off = hitInfo.getInsertionIndex();
      return LineStart[line] + Off;
   }          
}
