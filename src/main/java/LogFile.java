import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The log file object consists of public variables and constructors for
 * creating and writing to log files.
 */
public class LogFile
{
	boolean 				bLogging = false;
	String 					sLogFile;
	File 					f;
  	BufferedWriter    		bw;
  	/**
  	 * The time is captured once per object, so every entry written by one instance carries the
  	 * same timestamp.
  	 */
  	GregorianCalendar 		Now = new GregorianCalendar( ); 
  	String            		sNow;

	private void getTime( )
	{
    	// Builds yyyyMMddHHmmss; MONTH is zero-based, hence the +1, e.g. March 5 2024 9:07:03
    	// gives 20240305090703.
    	sNow = numToString( Now.get( Calendar.YEAR), 4, '0' )
    		+ numToString( Now.get( Calendar.MONTH ) + 1, 2, '0' )
    		+ numToString( Now.get( Calendar.DAY_OF_MONTH), 2, '0' )
    		+ numToString( Now.get( Calendar.HOUR_OF_DAY), 2, '0' )
    		+ numToString( Now.get( Calendar.MINUTE ), 2, '0' )
    		+ numToString( Now.get( Calendar.SECOND ), 2, '0' );
	}
	
	 /**
	   * converts a int to a string 
	   * of a minimum length , with padded characters
	   * @param iNum the number to convert
	   * @param iLen the minimum allowed length of the returned string
	   * @param cFill the character to pad the string with if required
	   * @return String the returned string
	   */
	  public String numToString( int iNum, int iLen, char cFill )
	  {
		  
	    StringBuffer sb = new StringBuffer( "" );
	    Integer i = new Integer( iNum );
	    String sTemp = i.toString( );
	    // Pads only; longer numbers are returned whole, and a negative number's sign counts toward
	    // the length.
	    if( sTemp.length() < iLen )
	    {
	      for( int iCount = 0; iCount < ( iLen - sTemp.length() ); iCount++ )
	        sb.append( cFill );
	    }
	    sb.append( sTemp );
	    return( sb.toString( ) );
	  }
	
	/**
	 *  constructor for class to create a LogFile from the settings
	 * files. Opens a buffered writer
	 */
	public LogFile()
	{
		Globals g = new Globals();
		Settings s = new Settings(g.getSettingsFile( ) );
		
		getTime();

    	sLogFile = s.getProperty("LOG_FILE", "");
    	String sLogEnabled = s.getProperty("LOG_ENABLED", "NO");
    	if (sLogEnabled.equals("YES"))
    		bLogging = true;

    	if (bLogging){
    		try {
    		// Opens without append, so any existing log file is truncated; bw stays null when
    		// logging is off or the open fails.
    		bw = new BufferedWriter( new FileWriter( sLogFile ) );
    		}
    		catch( Exception e )
    		{ }
    	}		
	}
	
	
	/**
	 * Appends a line of text to the log file named in the settings file,
	 * if logging is enabled there.
	 * @param Text text to write to the log file
	 */
	public LogFile( String Text )    
	{
		Globals g = new Globals();
		Settings s = new Settings(g.getSettingsFile( ) );
    	getTime();

    	sLogFile = s.getProperty("LOG_FILE", "");
    	String sLogEnabled = s.getProperty("LOG_ENABLED", "NO");
    	if (sLogEnabled.equals("YES"))
    		bLogging = true;
    	
    	if (bLogging){
	    	try
	    	{
	      		// Opens in append mode and closes at once, so each call adds exactly one line.
	      		bw = new BufferedWriter( new FileWriter( sLogFile, true ) );
	      		bw.write( sNow + "," + Text );
	      		bw.newLine( );
	      		bw.close( );
	    	}
	    	catch( Exception e )
	    	{ }
    	}
	}
	
	/**
	 * Creates a new instance of LogFile which uses the provided 
	 * filepath as the logfile. 
	 * @param sLogFile the filepath of the required log
	 * @param Text text to write to the log file
	 */
	public LogFile( String sLogFile, String Text )    
	{
		getTime();
    	try
    	{
      		bw = new BufferedWriter( new FileWriter( sLogFile, true ) );
      		bw.write( sNow + "," + Text );
      		bw.newLine( );
      		bw.close( );
    	}
    	catch( Exception e )
    	{ 
    	}
	}
	
	
	/**
	 * appends text to the given logfile 
	 * @param sLogFile the name of the log file
	 * @param Text the text to write to the log
	 */
	public void WriteLog( String sLogFile, String Text )    
	{
		getTime();

    	try
    	{
      		bw = new BufferedWriter( new FileWriter( sLogFile, true ) );
      		bw.write( sNow + "," + Text );
      		bw.newLine( );
      		bw.close( );
    	}
    	catch( Exception e )
    	{ }
	}
	
	public void Output ( String s )
	{
		// Writes only through the writer opened by the no-argument constructor; output is buffered
		// until close.
		if (bLogging)
		{
			try
			{
				bw.write(sNow + "," + s);
				bw.newLine();
			}
			catch( Exception e )
			{ }			
		}
	}
	
	public void close ()
	{
		try
		{
			// Exceptions are swallowed, including the null writer when logging was never opened.
			bw.close();
		}
		catch( Exception e )
		{ }
	}
}
