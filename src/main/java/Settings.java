import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// SETTINGS CLASS - LOADS SETTINGS FROM FILE
public class Settings
{	
	/**
	 * Static, so the last file passed to any constructor becomes the default file for every
	 * instance.
	 */
	static String sFile;

	public Settings() { }
	public Settings(String file)
	{    	
		sFile = file;
	}
	public String getProperty(String keyword, String Default)
	{		
		return getProperty(sFile,keyword,Default);	    
	}
	public boolean setProperty(String keyword, String Value)
	{		
		return setProperty(sFile,keyword,Value);	    
	}
	public boolean deleteProperty(String keyword)
	{		
		return deleteProperty(sFile,keyword);	    
	}
	
	
	/**
	 * Returns the value of the first line that starts with keyword followed directly by "=",
	 * trimmed. Returns Default if the file is missing, the key is absent or the line ends at "=".
	 */
	public String getProperty(String file, String keyword, String Default)	
	{		
		BufferedReader fr = null;
		try
		{
		// END OF FILE SHOWS UP AS A NULL LINE (NullPointerException)
		fr = new BufferedReader(new FileReader(file));
			for (;;)
			{
			// At end of file readLine returns null and trim throws, which ends the loop through
			// the catch below.
			String sLine = fr.readLine().trim();
			// IF KEYWORD IS FOUND...
			if ((sLine.indexOf(keyword)!=-1)&&(sLine.startsWith(keyword)))
				{			    
				   // CHECKS IF "=" IN =(NOTHING) EXISTS AND (VALUE NULL)
				   if (sLine.indexOf("=")+1>sLine.length())
					return Default;
				   // IS KEYWORD A COMMENT?
			  	   if ((!sLine.startsWith("#"))&&
			  	   (!sLine.startsWith("["))&&
			  	   // KEYWORD & = ARE IN CORRECT SEQUENCE?
			  	   (sLine.indexOf(keyword)==0)&&
			  	   (sLine.indexOf("=")==keyword.length())
				   )					  
				  {			         
			         fr.close();
			        	return sLine.substring(sLine.indexOf("=")+1,sLine.length()).trim();
				  }			  					
				}			  		
			} 	  
		}			catch (NullPointerException e)			{
	    } catch (Exception e){}
	    // fr is still null if the file could not be opened; that exception is swallowed here.
	    try
	    {
	        fr.close();
	    } catch (Exception e) {}
    
    	return Default;
	}
	
	/**
	 * Rewrites the file through a ".tmp" copy, replacing every matching key line or appending
	 * "keyword=Value" when none matched. Always returns true, even when the move fails.
	 */
	public boolean setProperty(String file, String keyword, String Value)
	{		
		BufferedWriter fw = null;
		BufferedReader fr = null;
		File t,newFile,testSFile,testFile;
		boolean iUpdated = false;
		// The temp name cuts at the last ".", so "a.b/c.ini" becomes "a.b/c.tmp"; a path with no "."
		// throws before the try.
		String sName = file.subSequence(0,file.lastIndexOf("."))+".tmp", sLine;
	    try
		{	        	        
	        testSFile = new File(file);
	       	if (!testSFile.exists())
			{
	          try
	          {
	              testSFile.createNewFile();
	          } catch(IOException e) { System.out.println(e); }
        }
			
	   		testFile = new File(sName);
	   		if (!testFile.exists())
	   		{
		         try 
		         {
		             testFile.createNewFile();
		         } catch(IOException e) { System.out.println(e); }
		    }
			fw = new BufferedWriter(new FileWriter(sName));
			fr = new BufferedReader(new FileReader(file));
			for (;;)
			{
		    // As in getProperty, end of file reaches the NullPointerException handler, which
		    // appends the pair if no line was replaced.
		    sLine = fr.readLine().trim();
		    if ((sLine.indexOf(keyword)==0)&&
		    (!sLine.startsWith("#"))&&
			(!sLine.startsWith("["))&&
			(sLine.indexOf("=")==keyword.length()))
		    {
		        sLine = keyword+"="+Value;
		        iUpdated = true;		    
		    }
		    fw.write(sLine);
		    fw.newLine();
			} 	  
		} catch (NullPointerException e) 
		{
			if (!iUpdated)
			{		    
		        sLine = keyword+"="+Value;
		    	// OK TO ADD KEYWORD AND VALUE TO END OF FILE
			    try { fw.write(sLine); fw.newLine(); iUpdated = true; } catch (Exception e2) { };
			}		
		} catch (Exception e)
		{
		    System.out.println(e);
		} finally
		{
		    try
	    	{	        
			    // Covers other exceptions that skipped the append, so the pair is still written
			    // when fw is open.
			    if (!iUpdated) // IF $TEMP COPY DIDN'T BAIL OUT BEFORE ADDING KEYWORD VALUE PAIR
			    {		    
			        sLine = keyword+"="+Value;
			    	// OK TO ADD KEYWORD AND VALUE TO END OF FILE
				    try { fw.write(sLine); fw.newLine(); iUpdated = true; } catch (Exception e3) { };
				}		
		        if (fr != null) fr.close();
		    	if (fw != null) fw.close();
		    	// The copy replaces the original in one move; if the move fails, the original
		    	// stays as it was.
		    	t = new File(file);
		    	newFile = new File(sName);
		    	try
		    	{
		    		Files.move(newFile.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    	} catch (IOException e5)
		    	{
		        	System.out.println("Rename Failed");
		    	}
		    } catch (Exception e4) {}
		}
	return true;
	}	 
	
	/**
	 * Drops every line that starts with keyword followed directly by "=", as setProperty matches
	 * it; other keys, comments and section headers stay. Always returns true.
	 */
	public boolean deleteProperty(String file, String keyword)
	{				
		BufferedWriter fw = null;
		BufferedReader fr = null;
		boolean iUpdated = false;
		File t,newFile,testFile;
		String sLine,sName = file.subSequence(0,file.lastIndexOf("."))+".tmp";
		
	    try
		{
			fr = new BufferedReader(new FileReader(file));
			testFile = new File(sName);
	   		if (!testFile.exists())
	   		{
		         try {
		             testFile.createNewFile();
        		} catch(IOException e) { }
 		   	}
			fw = new BufferedWriter(new FileWriter(sName));
			for (;;)
			{
		    sLine = fr.readLine().trim();
		    // KEEP LINES OF OTHER KEYS, COMMENTS AND SECTION HEADERS
		    if ((sLine.indexOf(keyword)!=0)||
		    (sLine.indexOf("=")!=keyword.length())||
		    (sLine.startsWith("#"))||
			(sLine.startsWith("[")))
		    {
		        fw.write(sLine);
		    	fw.newLine();
		    }
		    else
		    {
		        iUpdated = true;
		    }
			 			 
			}
		} catch (NullPointerException e) 
		{		
		} catch (Exception e)
		{
	    	//DO NOTHING!
		} finally 
		{
		    try 
		    {
		        fr.close();
		    	fw.close();
		    	t = new File(file);
		    	newFile = new File(sName);		
		    	try
		    	{
		    		Files.move(newFile.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    	} catch (IOException e3)
		    	{
		        	System.out.println("Rename Failed");
		    	}
		    } catch (Exception e2) {};
		}
	    return true;
	}	 
}
