/*
 * Writes and reads a template archive: a ZIP whose entries are all stored uncompressed, each
 * followed by four CRC bytes. Save collects an optional thumbnail, each image a CDImage names and
 * its settings file into a scratch archive, then swaps that archive in for the file named at
 * construction. getCDImageClass rebuilds a CDImage from the settings entry, LoadImageStream opens
 * an image from the archive or from disk, and getThumbnail returns the stored preview.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class TemplateFile
{
	public final int TemplateFILEDATA = 1;
	public final int TemplateZIPDATA = 2;
	public final String TemplateThumbnailEntry = "$CDthumbnail";

	Globals g = new Globals();	
	
	/**
	 * Set by LoadImageStream and getThumbnail and reset to 0 by Save. Save reads it from a second
	 * TemplateFile to size each copied image entry.
	 */
	public long StreamBytes;
	
	String tFileName;
	ZipFile z;
	ZipEntry ze;

	TemplateFile(String fName) {
		tFileName = fName;
	}

	public boolean Save(CDImage tCDI, String curTemplateFile, CDthumbnail tn)
	{		
	    byte[] tbytes;
	    InputStream idata;
	    FileInputStream fs;
		String sTempPath,fname,TemplateFile = null;
		ZipOutputStream zo = null;
		FileOutputStream zfs;
		
		File temp,tempDir,tfile,tfile2;

		TemplateFile tf;
		boolean error = false;
		StreamBytes = 0;
					
		try
		{
			// The archive is built in a scratch file named "$temp0" in the working directory. It
			// replaces the target only after every entry has been written.
			zfs = new FileOutputStream("$temp0");
			zo = new ZipOutputStream(zfs);
			zo.setMethod(ZipOutputStream.STORED);
		} catch(IOException IOE) {
	        JOptionPane.showMessageDialog(null, "!! File Save Error - " + tFileName + " !!", "File Save Error", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (tn != null)
		{
        	tbytes = tn.getImageBytes();
	    	if (!TemplateWriteByteArray(zo,
	    				tbytes,
		    			TemplateThumbnailEntry,
		    			CDthumbnail.THUMBNAIL_BYTES))
	    	{
	    	    error = true;
	    	}		
		}
		// Indexes run from -1 to entries - 1. Each found image becomes an entry named "$$file"
		// plus its index, so index -1 gives "$$file-1". An image that fails to open is skipped
		// without raising an error.
		for (int i=-1;(i<tCDI.entries)&&(!error);i++)
		{
			if  ((fname = tCDI.getFileName(i)) != null) {
				tf = new TemplateFile(curTemplateFile);
				idata = tf.LoadImageStream(fname);
				if (idata != null)
				{
					if (!TemplateWrite(zo,
							idata,
							"$$file" + Integer.toString(i),
							tf.StreamBytes))
				    {
						error = true;
					}
				}
			}		}
		if (!error)
		{			
			try
			{
			    sTempPath = g.getUserDirectory();				
				tempDir = new File(sTempPath);
							
				// Only the unique name is kept. The file is deleted at once so CDImageSaveTemplate
				// can write the settings under that name.
				temp = File.createTempFile("temp",".tpl",tempDir);
				TemplateFile = temp.toString(); 
				temp.delete();
				tCDI.CDImageSaveTemplate(TemplateFile);
			}
			catch (IOException IOE) {
				error = true;
			}
		}
		if (!error)
		{
			try {
				fs = new FileInputStream(new File(TemplateFile));
				if (!TemplateWrite(zo,
						fs,
						"TemplateSettings",
						fs.available()))
			    {
					error = true;
				}  		    
				zo.close();
			} 
			catch (IOException IOE) {
        		System.out.println("Zip Close: " + IOE.getMessage());
				error = true;
			}
			tfile = new File("$temp1");
			tfile.delete();
		}	    			

		if (error)
		{
			try { zfs.close(); } catch (IOException IOE) { }
			tfile = new File("$temp0");
			tfile.delete();
			JOptionPane.showMessageDialog(null, "!! File Save Error - " + tFileName + " !!", "File Save Error", JOptionPane.WARNING_MESSAGE);
	        return false;
		}
		else 
		{
			//Delete Original File
			tfile = new File(tFileName);
			// The original is deleted before the rename. If the rename then fails, the method
			// returns false and the new archive stays under "$temp0".
			if (tfile.delete()==false) error=true;
			//Rename temp template to original
			tfile2 = new File("$temp0");
			if (tfile2.renameTo(tfile)==false) return false;
		}
		
		return true;
	}

	// Stored entry: the data followed by its own CRC-32, whose combined CRC is the constant residue
	private boolean TemplateWrite(ZipOutputStream zo, InputStream fs, String EntryName, long fileBytes)
	{
		byte[] filebuff = new byte[32768];
		CRC32 crc = new CRC32();
		long bytesRead,crcValue;
		
		ZipEntry ze = new ZipEntry(EntryName);
		// The four trailing bytes make every entry's CRC the same constant, so the header can
		// carry it before any data is written. A stored entry needs its CRC and both sizes in
		// advance, and both sizes count those four bytes.
		ze.setCrc(558161692);
		try
		{
			ze.setSize(fileBytes+4);
			ze.setCompressedSize(fileBytes+4);
			zo.putNextEntry(ze);
			// Each pass reads at most the smaller of the buffer and the bytes left, and the loop
			// stops after a short read. For 40000 bytes it copies 32768 then 7232; for exactly
			// 32768, a second pass reads 0 bytes.
			do
			{
	    		bytesRead = filebuff.length;
	    		if (bytesRead > fileBytes) bytesRead = fileBytes;
				bytesRead = fs.read(filebuff, 0, (int) bytesRead);
				zo.write(filebuff, 0, (int) bytesRead);
				crc.update(filebuff, 0, (int) bytesRead);
				fileBytes -= bytesRead;
			} while (bytesRead == filebuff.length);
// CRC SAVED
			crcValue = crc.getValue();
			filebuff[0] = (byte) (crcValue & 0xFF);
			filebuff[1] = (byte) ((crcValue >> 8) & 0xFF);
			filebuff[2] = (byte) ((crcValue >> 16) & 0xFF);
			filebuff[3] = (byte) ((crcValue >> 24) & 0xFF);
			zo.write(filebuff,0,4);
			zo.closeEntry();
			fs.close();
			return true;
		} catch (IOException IOE) 
		{
			System.out.println("Zip Write: " + IOE.getMessage());
			return false;
		}
	}

	private boolean TemplateWriteByteArray(ZipOutputStream zo, byte[] bdata, String EntryName, long byteCnt)
	{
		byte[] temp = new byte[4];
		CRC32 crc = new CRC32();
		long crcValue;
		ZipEntry ze = new ZipEntry(EntryName);
		ze.setCrc(558161692);
		try
		{
			ze.setSize(byteCnt+4);
			ze.setCompressedSize(byteCnt+4);
			zo.putNextEntry(ze);
			// Writes exactly byteCnt bytes of the array, so the array must hold at least that
			// many.
			zo.write(bdata, 0, (int) byteCnt);
			crc.update(bdata, 0, (int) byteCnt);
// CRC SAVED
			crcValue = crc.getValue();			
			temp[0] = (byte) (crcValue & 0xFF);
			temp[1] = (byte) ((crcValue >> 8) & 0xFF);
			temp[2] = (byte) ((crcValue >> 16) & 0xFF);
			temp[3] = (byte) ((crcValue >> 24) & 0xFF);
			zo.write(temp,0,4);
			zo.closeEntry();
			return true;
		} catch (IOException IOE)
		{
			System.out.println("Zip Byte Write: " + IOE.getMessage());
			return false;
		}
		
	}
	
		public CDImage getCDImageClass()
		{
			FileInputStream zfs;
			ZipInputStream zi;
			ZipEntry ze;
			ZipFile zf;
			CDImage tCDI;
			boolean error = false;
			
			try
			{
			    zfs = new FileInputStream(tFileName);
			    zi = new ZipInputStream(zfs);
		    	zf = new ZipFile(tFileName);		    
				// The ZipInputStream only finds the settings entry by name; its bytes are then
				// read through the separately opened ZipFile. A missing entry returns null.
				do
				{
		    		ze = zi.getNextEntry();
		    		if (ze == null) return null;
				} while (!ze.getName().equals("TemplateSettings"));
		    	
					byte[] Buffer = new byte[1024];
					int BytesRead = 0;      
			    	String sTempPath = g.getUserDirectory();			    	
					File tempDir = new File(sTempPath); 	            
				    File temp = File.createTempFile("temp", ".tmp", tempDir);
				    FileOutputStream out = new FileOutputStream(temp);	    	    
				    InputStream input = zf.getInputStream(ze);
					do {
						BytesRead = input.read(Buffer);
						if (BytesRead == -1) break;
			    		out.write(Buffer, 0, BytesRead);
					} while (true);
	    
	    			out.close();
					// The CDImage is loaded from the extracted copy and pointed back at the
					// archive path, then the copy is deleted.
					tCDI = new CDImage(temp.toString());
					tCDI.resetTemplateFileName(tFileName);
					temp.delete();
					zf.close();
					zi.close();
		    	return tCDI;
		    		       
			} catch(IOException IOE) {
        		System.out.println(IOE.toString());			    
			    return null;
			}	
		}
		
		/**
		 * A "$$" name found in the archive returns the stream positioned at that entry, with
		 * StreamBytes taken from the entry's recorded size. Otherwise, or when no archive is set,
		 * the name is opened as a file and StreamBytes comes from available(). With an archive
		 * set, a name shorter than two characters throws.
		 */
		public InputStream LoadImageStream(String ImgName) {
			
			// "$$" names are entries inside the template file
			if ((tFileName != null) &&
				(ImgName.substring(0, 2).equals("$$"))) {
	
				try {
					FileInputStream zfs = new FileInputStream(tFileName);
					ZipInputStream zi = new ZipInputStream(zfs);
					ZipEntry ze;
					do
					{
			    		ze = zi.getNextEntry();
			    		if (ze == null) break;
					} while (!ze.getName().equals(ImgName));
					if (ze != null) {
						StreamBytes = ze.getSize();
						return zi;
					}
				} catch(IOException IOE) {
					return null;
				}
			}
			try {
				File f = new File(ImgName);
				FileInputStream fs = new FileInputStream(f);				
				StreamBytes = fs.available();
				return fs;
			} catch(IOException IOE) {
				return null;
			}
		}
	
		public ImageIcon getThumbnail() {
			
			// Reads up to THUMBNAIL_BYTES of the thumbnail entry in one read into a zero-filled
			// buffer. A missing entry returns null.
			byte[] tbytes = new byte[CDthumbnail.THUMBNAIL_BYTES];
			
			try {
				FileInputStream zfs = new FileInputStream(tFileName);
				ZipInputStream zi = new ZipInputStream(zfs);
				ZipEntry ze;
				do {
			    	ze = zi.getNextEntry();
			    	if (ze == null) {
			    		zi.close();
			    		return null;
			    	}
				} while (!ze.getName().equals(TemplateThumbnailEntry));
				if (ze != null) {					
					StreamBytes = ze.getSize();					
					zi.read(tbytes, 0, tbytes.length);
				}
				zi.close();
				CDthumbnail tn = new CDthumbnail(tbytes);					
				return tn.getImageIcon();
			} 
			catch(IOException IOE) 
			{
				return null;
			}
		}
}
