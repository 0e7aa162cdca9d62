import java.awt.Graphics2D;

/**
 * Draws a Code 39 bar code. 
 * The code spec is from <br> Code 39 Bar code <b>
 * Character Encoding</b><br> Character, Binary, Character, Binary<br>
 *     A 110101001011  N 101011010011<br>
 *    B 101101001011  O 110101101001 <br>
 *    C 110110100101  P 101101101001 <br>
 *    D 101011001011  Q 101010110011 <br>
 *    E 110101100101  R 110101011001 <br>
 *    F 101101100101  S 101101011001 <br>
 *    G 101010011011  T 101011011001 <br>
 *    H 110101001101  U 110010101011 <br>
 *    I 101101001101  V 100110101011 <br>
 *    J 101011001101  W 110011010101 <br>
 *    K 110101010011  X 100101101011 <br>
 *    L 101101010011  Y 110010110101 <br>
 *    M 110110101001  Z 100110110101 <br>
 *    0 101001101101  6 101100110101 <br>
 *    1 110100101011  7 101001011011 <br>
 *    2 101100101011  8 110100101101 <br>
 *    3 110110010101  9 101100101101 <br>
 *    4 101001101011  - 100101011011 <br>
 *    5 110100110101  . 110010101101 <br>
 *    Space 100110101101  $ 100100100101 <br>
 *    / 100100101001  + 100101001001 <br>
 *    % 101001001001  * 100101101101 */
public class barCode {
  
  /**
   * The Width of the code.
   */
  /*@ invariant Width > 0*/
    int Width;
  
  /**
   * The Height of the code.
   */
  /*@ invariant Height > 0*/  
  int Height;
  
  /**
   * Constructor for this class.
   * @param w the width of code.
   * @param h the height of code.
   */
  /*@ requires w > 0 && h > 0;
      ensures Width == w && Height == h; 
  */
  barCode (final int w, final int h) {
    Width = w;
    Height = h;
  }
  
  /**
   * Default width of a single bar of the barCode in pixels.
   */
  int x2 = 1;
  
  /**
   * The height of the bars of the code.
   */
  int y2 = 22;


  /**
   * Method for drawing the bar code with its text below it.
   * @param text String for generating the bar code.
   * @param g graphics for where to plot the bar code.
   */
  public /*@ helper @*/ void DrawCode (/*@ non_null @*/final String text,
      /*@ non_null @*/final Graphics2D g) {
    
    int Xoff = 0;
    int Yoff = 0;
    // Bars use two thirds of the height, e.g. Height 30 gives bars 20 pixels tall; Width is never
    // read.
    y2 = (Height*2/3);
    // The bars start one fifth of the bar height down, so the text below them sits at y2 + y1 +
    // 15.
    final int y1 = Yoff + y2/5;
    
    g.drawString (text,Xoff,(y2+y1+15));
    
    for (int i = 0; i<text.length (); i++) {
      
    StringBuffer pattern = new StringBuffer ();
    // Lower-case letters share the upper-case patterns; any character not listed leaves pattern empty
    // and is skipped with no bar and no space.
    switch (text.charAt (i)) {
      case 'a': case 'A' : pattern.append ("110101001011"); break;
      case 'b': case 'B' : pattern.append ("101101001011"); break;
      case 'c': case 'C' : pattern.append ("110110100101"); break;
      case 'd': case 'D' : pattern.append ("101011001011"); break;
      case 'e': case 'E' : pattern.append ("110101100101"); break;
      case 'f': case 'F' : pattern.append ("101101100101"); break;
      case 'g': case 'G' : pattern.append ("101010011011"); break;
      case 'h': case 'H' : pattern.append ("110101001101"); break;
      case 'i': case 'I' : pattern.append ("101101001101"); break;
      case 'j': case 'J' : pattern.append ("101011001101"); break;
      case 'k': case 'K' : pattern.append ("110101010011"); break;
      case 'l': case 'L' : pattern.append ("101101010011"); break;
      case 'm': case 'M' : pattern.append ("110110101001"); break;
      case 'n': case 'N' : pattern.append ("101011010011"); break;
      case 'o': case 'O' : pattern.append ("110101101001"); break;
      case 'p': case 'P' : pattern.append ("101101101001"); break;
      case 'q': case 'Q' : pattern.append ("101010110011"); break;
      case 'r': case 'R' : pattern.append ("110101011001"); break;
      case 's': case 'S' : pattern.append ("101101011001"); break;
      case 't': case 'T' : pattern.append ("101011011001"); break;
      case 'u': case 'U' : pattern.append ("110010101011"); break;
      case 'v': case 'V' : pattern.append ("100110101011"); break;
      case 'w': case 'W' : pattern.append ("110011010101"); break;
      case 'x': case 'X' : pattern.append ("100101101011"); break;
      case 'y': case 'Y' : pattern.append ("110010110101"); break;
      case 'z': case 'Z' : pattern.append ("100110110101"); break;
      case '0': pattern.append ("101001101101"); break;
      case '1': pattern.append ("110100101011"); break;
      case '2': pattern.append ("101100101011"); break;
      case '3': pattern.append ("110110010101"); break;
      case '4': pattern.append ("101001101011"); break;
      case '5': pattern.append ("110100110101"); break;
      case '6': pattern.append ("101100110101"); break;
      case '7': pattern.append ("101001011011"); break;
      case '8': pattern.append ("110100101101"); break;
      case '9': pattern.append ("101100101101"); break;
      case '-': pattern.append ("100101011011"); break;
      case '.': pattern.append ("110010101101"); break;
      case ' ': pattern.append ("100110101101"); break;
      case '$': pattern.append ("100100100101"); break;
      case '/': pattern.append ("100100101001"); break;
      case '+': pattern.append ("100101001001"); break;
      case '%': pattern.append ("101001001001"); break;
      case '*': pattern.append ("100101101101"); break;
    } // end switch
    
    // Only characters that produced a pattern get the one-module gap, so each drawn character
    // spans 13 modules.
    if (pattern.length () > 1) {
      pattern.append ("0");  // Gap of a zero after each character.
  }
    
    for (int j = 0;j  <  pattern.length ();j++) {
        // Each '1' is a filled bar one module wide and each '0' a blank module; both move the x
        // position by x2.
        if (pattern.charAt (j)=='1') {
          // Then draw the bar.
          g.fillRect (Xoff,y1,x2,y2);
      }
      Xoff = Xoff + x2;
  } // end of for.
} // end of for
} // end of DrawCode.

} // end of barCode.
