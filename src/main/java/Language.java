/**
 * @file Language.java
 * includes methods and variables relating to the getting of strings
 * from a language file.
 */
public class Language extends Settings 
{
  /**
   * list of language constants 
   */
  public final int ENGLISH = 0;
  public final int GERMAN = 1;
  public final int FRENCH = 2;
  /** Mac character values that need translating */
  int				MacChars [ ] = { 0x2030, 0xb8, 0x2c6, 0xfb02, 0xf7, 0x80, 0x86, 0xdb, 0xb8 };
  
  /** locations array of problem value according to Windows' interpretation to Mac's */
  char				PCChars [ ] = { 0x160, 0x178, 0x161, 0xa7, 0x2026, '5', '6', '7', '8' };
  
  /**
   *  the language choice store
   */
  static int		iLanguage;
  
  /**
   * constructor for class
   */
  Language( )
    {
	    
    }
  /**
   *   OSIndependant retrieve dialog string
   * @param sString the name of the string as stored in the file
   * should match alphanumerics
   * @return String the retrieved string
   */
  String getString ( String sString )
    {
    	Globals g = new Globals();
      	String sAsk = getLanguagePrefix( iLanguage ) + "." + sString;
      	// Keys take the form prefix.name, e.g. "D.LF.Title"; a missing key returns a visible
      	// "STRING NO FOUND" text instead of null.
      	StringBuffer sGot = new StringBuffer( getProperty("language.dat", sAsk, "STRING NO FOUND " + sAsk));
      	// Character remapping runs only when this check passes; only characters above 122 are
      	// compared.
      	if ( g.checkOSChar('c',2)) 
      		{
      		for( int iCount = 0; iCount < sGot.length(); iCount++)
      			{
      			Integer ni = new Integer( (int)(sGot.charAt( iCount )) );
      				for ( int i = 0; i < PCChars.length; i++ )
      					{
      					if ( ni.intValue( ) > 122 )
      					if ((int)(sGot.charAt( iCount )) == MacChars[ i ])
      						{
      						sGot.setCharAt( iCount, PCChars[ i ] );
      						// Setting i past the end stops the inner loop after the first match,
      						// so a replaced character is not mapped again.
      						i = MacChars.length;
      						}
      					}
      				}
      		}
      	// turn escaped "\n" sequences into real line breaks
      	while( sGot.indexOf("\\n") >= 0 )
      		{
      		int iPtr = sGot.indexOf("\\n");
      		// Replaces the backslash with a newline and deletes the following 'n', shortening the
      		// buffer by one.
      		sGot.setCharAt( iPtr++, '\n');
      		sGot.deleteCharAt( iPtr );
      		
      		}
      	
    return( sGot.toString ( ) );
    }
  
  /**
   * sets the language of the class
   * @param iLang the new language at the language constant
   */
  void setLanguage( int iLang )
  	{
  		iLanguage = iLang;
  	}
  
  /**
   * returns the value of current language set
   * @return language the current language
   */
  int getLanguage( )
  	{
  		return( iLanguage );	
  	}
  
  /**
   * returns the single character prefix
   * @param iLang the language value
   * @return String the prefix
   */
  String getLanguagePrefix ( int iLang )
    {
    switch ( iLang )
      {
    case ENGLISH: return( "E" );
    case GERMAN: return( "D" );
    case FRENCH: return( "F" );
    default:;
      }
    // Unknown language values fall back to English.
    return( "E" );
    }

  public final int OKButton = 0;
  public final int CancelButton = 1;
}
