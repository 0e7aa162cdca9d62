// Stand-in for the networked CD/DVD/BD duplicator that Device.java drives; no such device can be
// had here. It plays the device's side of the protocol on 127.0.0.1 only: commands on TCP 23034,
// file data on TCP 23035, and the discovery message "TELL TRUENET IP" on UDP 23036, answered to
// the sender's UDP 23037. Images sent to it are kept as files in its folder, named by handle;
// a job writes one disc every iDiscMillis until its required count is reached; firmware files
// are stored in the folder. It reports one fixed configuration of its own (see INQUIRY).
//
// Start: java -cp target/classes DuplicatorStandIn <folder> [milliseconds a disc]
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

public class DuplicatorStandIn
{
	static final String ADDRESS = "127.0.0.1";

	// Its configuration: a FlashJet Pro printer (type 11), an autoloader, 2 CD, 2 DVD and 1 BD
	// drives, firmware 4.99 minor 3
	static final byte PRINTER_TYPE = 11, AUTOLOADER = 1, CD_DRIVES = 2, DVD_DRIVES = 2, BD_DRIVES = 1;
	static final int FIRMWARE = 499, FIRMWARE_MINOR = 3;

	// Job states, only those the client handles
	static final int RUNNING = 4, DONE = 5, QUEUED = 9, STOPPING = 15, STOPPED = 16, PAUSING = 21, PAUSED = 22;

	File Folder;
	int iDiscMillis;
	boolean bNetworkMode = true;		// the front panel's network mode switch
	long lCapacity = Long.MAX_VALUE;	// bytes its disk may hold
	int[] Ink = {90, 80, 70, 60};		// K, C, M, Y percent, used by each printed disc
	Vector vImages = new Vector();
	Vector vJobs = new Vector();
	int iNextImage = 1;
	int iNextJob = 1;
	boolean bLog;
	volatile boolean bRunning;
	ServerSocket CmdServer, DataServer;
	DatagramSocket Discovery;
	Worker[] Workers = new Worker[4];

	static class Image
	{
		int iHandle, iType;		// type as REQUEST_DIR lists it: 1 print, 2 DVD, 4 CD, 8 BD
		String sName;
		File f;
	}

	static class DeviceJob
	{
		int iHandle, iDisc, iPrint, iRequired, iAccepted, iRejected, iFlags, iState = QUEUED;
		byte[] IP = new byte[4];
		byte[] Owner = new byte[20];
	}

	public DuplicatorStandIn(File folder, int discMillis)
	{
		Folder = folder;
		iDiscMillis = discMillis;
	}

	public static void main(String[] args) throws Exception
	{
		if(args.length < 1)
		{
			System.out.println("Usage: java -cp target/classes DuplicatorStandIn <folder> [milliseconds a disc]");
			return;
		}

		DuplicatorStandIn d = new DuplicatorStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 3000);
		d.bLog = true;
		d.start();
		System.out.println("Duplicator stand-in on "+ADDRESS+" TCP 23034, 23035, UDP 23036; disk "+d.Folder.getAbsolutePath());
	}

	// Binds its ports and starts serving; the images already in the folder are on its disk
	public void start() throws IOException
	{
		Folder.mkdirs();
		String[] Names = Folder.list();

		for(int i = 0; i < Names.length; i++)
		{
			String[] Part = Names[i].split("_", 3);

			if(Part.length == 3 && Part[0].matches("[0-9]+") && Part[1].matches("[0-9]+"))
			{
				AddImage(Integer.parseInt(Part[0]), Integer.parseInt(Part[1]), URLDecoder.decode(Part[2], "ISO-8859-1"), null);
			}
		}

		InetAddress a = InetAddress.getByName(ADDRESS);
		CmdServer = new ServerSocket(23034, 50, a);
		DataServer = new ServerSocket(23035, 50, a);
		Discovery = new DatagramSocket(23036, a);
		bRunning = true;

		for(int i = 0; i < 4; i++)
		{
			Workers[i] = new Worker(i, null);
			Workers[i].start();
		}
	}

	public void stop()
	{
		bRunning = false;

		try
		{
			CmdServer.close();
			DataServer.close();
			Discovery.close();
		}
		catch(Exception e)
		{
			// not started, or only in part
		}

		// A closed socket keeps its port until the thread waiting on it has gone
		for(int i = 0; i < 4 && Workers[i] != null; i++)
		{
			Workers[i].interrupt();

			try
			{
				Workers[i].join();
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	// 0 writes discs, 1 and 2 accept command and data connections, 3 answers discovery,
	// 4 and 5 serve one command or data connection
	class Worker extends Thread
	{
		int iMode;
		Socket s;

		Worker(int mode, Socket socket)
		{
			iMode = mode;
			s = socket;
		}

		public void run()
		{
			try
			{
				while(bRunning && iMode < 4)
				{
					if(iMode == 0)
					{
						sleep(iDiscMillis);
						WriteDiscs();
					}
					else if(iMode == 3)
					{
						byte[] Buffer = new byte[256];
						DatagramPacket p = new DatagramPacket(Buffer, Buffer.length);
						Discovery.receive(p);

						if(new String(Buffer, 0, p.getLength(), "ISO-8859-1").startsWith("TELL TRUENET IP"))
						{
							byte[] Reply = ("Duplicator,"+ADDRESS+",StandIn,stand-in").getBytes("ISO-8859-1");
							Discovery.send(new DatagramPacket(Reply, Reply.length, p.getAddress(), 23037));
						}
					}
					else
					{
						Socket c = (iMode == 1 ? CmdServer : DataServer).accept();
						new Worker(iMode + 3, c).start();
					}
				}

				if(iMode >= 4)
				{
					s.setSoTimeout(60000);

					if(iMode == 4)
					{
						Command(new DataInputStream(s.getInputStream()), s.getOutputStream());
					}
					else
					{
						Data(new DataInputStream(s.getInputStream()), s.getOutputStream());
					}

					s.close();
				}
			}
			catch(Exception e)
			{
				if(bRunning)
				{
					System.out.println("DuplicatorStandIn - "+e);
				}
			}
		}
	}

	// One disc a tick for the first job waiting; stop and pause requests take effect
	synchronized void WriteDiscs()
	{
		boolean bWriting = false;

		for(int i = 0; i < vJobs.size(); i++)
		{
			DeviceJob j = (DeviceJob) vJobs.get(i);

			if(j.iState == STOPPING)
			{
				j.iState = STOPPED;
			}
			else if(j.iState == PAUSING)
			{
				j.iState = PAUSED;
			}
			else if((j.iState == QUEUED || j.iState == RUNNING) && !bWriting)
			{
				bWriting = true;
				j.iState = RUNNING;

				if(j.iAccepted < j.iRequired)
				{
					j.iAccepted++;

					for(int k = 0; k < 4 && (j.iFlags & 64) != 0; k++)
					{
						Ink[k] = Math.max(0, Ink[k] - 1);
					}
				}

				if(j.iAccepted >= j.iRequired)
				{
					j.iState = DONE;
				}
			}
		}
	}

	void Command(DataInputStream is, OutputStream os) throws IOException
	{
		byte[] In = new byte[128];

		try
		{
			is.readFully(In);
		}
		catch(EOFException e)
		{
			// Device's reachability probe connects and sends nothing
			return;
		}

		if(bLog)
		{
			System.out.println("Command "+In[0]+" handle "+Int32(In, 4));
		}

		byte[] Out = new byte[128];
		Out[0] = 16;

		if(In[0] == 35 || In[0] == 36 || In[0] == 40)
		{
			// Firmware: accept the length, take the file, accept again
			Out[0] = (byte) (bNetworkMode ? 16 : 30);
			os.write(Out);

			if(bNetworkMode)
			{
				String sKind = In[0] == 35 ? "system" : In[0] == 36 ? "loader" : "drive";
				Receive(is, Int64(In, 4), new File(Folder, "firmware-"+sKind+".bin"));
				os.write(Out);
			}
			return;
		}

		synchronized(this)
		{
			Image i = FindImage(Int32(In, 4));
			DeviceJob j = FindJob(Int32(In, 4));
			boolean bWriting = false;

			for(int k = 0; k < vJobs.size(); k++)
			{
				bWriting |= ((DeviceJob) vJobs.get(k)).iState == QUEUED || ((DeviceJob) vJobs.get(k)).iState == RUNNING;
			}

			switch(In[0])
			{
				case 11:	// INQUIRY
					Out[4] = PRINTER_TYPE;
					Out[5] = AUTOLOADER;
					Out[6] = CD_DRIVES;
					Out[7] = DVD_DRIVES;
					Put32(Out, 8, FIRMWARE);
					Out[17] = 5;
					Out[20] = 1;
					Out[21] = 1;
					Put32(Out, 24, FIRMWARE_MINOR);
					for(int k = 0; k < 4; k++)
					{
						Out[28 + k] = (byte) Ink[k];
					}
					Out[32] = 1;
					Out[33] = BD_DRIVES;
					break;

				case 19:	// SEND_IMAGE permission
				case 39:	// GET_NW_MODE
					Out[0] = (byte) (bNetworkMode ? 16 : 30);
					break;

				case 27:	// RELEASE_DOWNLOAD
					break;

				case 44:	// FIND disc image BY NAME
				case 45:	// FIND print image BY NAME
					i = null;
					for(int k = 0; k < vImages.size() && i == null; k++)
					{
						Image f = (Image) vImages.get(k);
						if(f.sName.equals(Name(In, 8, 14)) && ((f.iType == 1) == (In[0] == 45)))
						{
							i = f;
						}
					}
					// fall through: reply with the handle found
				case 31:	// RENAME_IMAGE
				case 23:	// DELETE_IMAGE, both refused while jobs are running
					if(i == null || (bWriting && In[0] != 44 && In[0] != 45))
					{
						Out[0] = 17;
					}
					else if(In[0] == 31)
					{
						File f = ImageFile(i.iHandle, i.iType, Name(In, 8, 14));
						if(i.f.renameTo(f))
						{
							i.f = f;
							i.sName = Name(In, 8, 14);
						}
						else
						{
							Out[0] = 17;
						}
					}
					else if(In[0] == 23)
					{
						DeleteImage(i.iHandle);
					}
					else
					{
						Put32(Out, 4, i.iHandle);
					}
					break;

				case 52:	// GET_MEDIA_SETTINGS: the media its drives take
					Out = new byte[32];
					Out[0] = 16;
					Out[4] = 3;
					Out[5] = 1;	// CD
					Out[6] = 3;	// DVD
					Out[7] = 6;	// BD
					break;

				case 21:	// CREATE_JOB
				{
					int iFlags = Int32(In, 28);
					Image Disc = FindImage(Int32(In, 8));
					Image Print = FindImage(Int32(In, 12));

					// A copy needs a disc image and a print a print image
					if(((iFlags & 3) != 0 && (Disc == null || Disc.iType == 1)) || ((iFlags & 64) != 0 && (Print == null || Print.iType != 1)))
					{
						Out[0] = 29;
						break;
					}

					j = NewJob(In, Int32(In, 8), 12, 16, 20, 24, 28, 32, 36);
					if(j == null)
					{
						Out[0] = 25;	// queue full
					}
					else
					{
						Out[0] = 24;
						Put32(Out, 4, j.iHandle);
					}
					break;
				}

				case 22:	// GET_JOB_STATUS
					if(j == null)
					{
						Out[0] = 17;
						break;
					}
					Put32(Out, 4, j.iHandle);
					Put32(Out, 8, j.iFlags);
					Put32(Out, 12, j.iRequired);
					Put32(Out, 16, j.iAccepted);
					Put32(Out, 20, j.iRejected);
					Put32(Out, 24, j.iState);
					System.arraycopy(j.Owner, 0, Out, 32, 20);
					break;

				case 20:	// KILL_JOB
				case 41:	// PAUSE_JOB
					if(j == null || (j.iState != QUEUED && j.iState != RUNNING))
					{
						Out[0] = 17;
					}
					else
					{
						j.iState = In[0] == 20 ? STOPPING : PAUSING;
					}
					break;

				case 26:	// ACK_DONE
				case 42:	// ACK_PAUSE: the job and its temporary images go; no reply
					if(j != null && (In[0] == 26 ? (j.iState == DONE || j.iState == STOPPED) : j.iState == PAUSED))
					{
						vJobs.remove(j);

						if((j.iFlags & 8192) != 0)
						{
							DeleteImage(j.iDisc);
						}

						if((j.iFlags & (16384 | 524288)) != 0)
						{
							DeleteImage(j.iPrint);
						}
					}
					return;

				case 37:	// REQUEST_JOB_LIST: handle and owner IP from offset 4, ended by -1
					Out = new byte[Math.max(128, 12 + 8 * vJobs.size())];
					Out[0] = 16;
					int iOffset = 4;
					for(int k = 0; k < vJobs.size(); k++, iOffset += 8)
					{
						j = (DeviceJob) vJobs.get(k);
						Put32(Out, iOffset, j.iHandle);
						System.arraycopy(j.IP, 0, Out, iOffset + 4, 4);
					}
					Put32(Out, iOffset, -1);
					break;

				case 10:	// REQUEST_DIR: 27-byte entries of type, name, handle, size in MB
					Out = new byte[65536];
					for(int k = 0; k < vImages.size() && k < 2427; k++)
					{
						i = (Image) vImages.get(k);
						Put32(Out, k * 27, i.iType);
						byte[] b = i.sName.getBytes("ISO-8859-1");
						System.arraycopy(b, 0, Out, k * 27 + 4, Math.min(b.length, 14));
						Put32(Out, k * 27 + 19, i.iHandle);
						Put32(Out, k * 27 + 23, (int) ((i.f.length() + 1048575) / 1048576));
					}
					break;

				default:
					Out[0] = 17;
					break;
			}
		}

		os.write(Out);
	}

	void Data(DataInputStream is, OutputStream os) throws IOException
	{
		byte[] In = new byte[128];
		byte[] Out = new byte[128];

		try
		{
			is.readFully(In);
		}
		catch(EOFException e)
		{
			return;
		}

		if(bLog)
		{
			System.out.println("Data "+In[0]+" type "+In[1]+" \""+Name(In, 14, 14)+"\"");
		}

		if(In[0] == 2)
		{
			// Get: the image of that handle, if it is of the kind asked for
			Image i = FindImage(Int32(In, 2));

			if(i == null || ((In[1] == 2) != (i.iType == 1)))
			{
				Out[0] = 17;
				os.write(Out);
				return;
			}

			Out[0] = 16;
			Put64(Out, 6, i.f.length());
			os.write(Out);

			FileInputStream fs = new FileInputStream(i.f);
			fs.transferTo(os);
			fs.close();
			return;
		}

		long lLength = Int64(In, 6);

		synchronized(this)
		{
			long lUsed = 0;

			for(int k = 0; k < vImages.size(); k++)
			{
				lUsed += ((Image) vImages.get(k)).f.length();
			}

			if(lLength > lCapacity - lUsed || lLength > Folder.getUsableSpace())
			{
				Out[0] = 43;	// not enough space on its disk
				os.write(Out);
				return;
			}
		}

		Out[0] = 16;
		os.write(Out);

		File Part = new File(Folder, "upload-"+Thread.currentThread().getId()+".part");
		Receive(is, lLength, Part);

		// The list type: a print file, a raw image of its media, or an image file whose first byte
		// carries its media (DVD versions add 128, BD versions 64)
		int iType;
		FileInputStream fs = new FileInputStream(Part);
		int iVersion = fs.read();
		fs.close();

		switch(In[1])
		{
			case 2: iType = 1; break;
			case 3: iType = 4; break;
			case 4: iType = 2; break;
			case 8: iType = 8; break;
			default: iType = (iVersion & 128) != 0 ? 2 : (iVersion & 64) != 0 ? 8 : 4; break;
		}

		int iHandle;

		synchronized(this)
		{
			iHandle = iNextImage;
			AddImage(iHandle, iType, Name(In, 14, 14), Part);

			if(In[0] == 3)
			{
				// Send and write: the job comes with the image, its settings in the header
				DeviceJob j = NewJob(In, iHandle, 29, 33, 37, 41, 45, 49, 61);
				iHandle = j == null ? -1 : j.iHandle;
			}
		}

		Out[0] = 8;
		Put32(Out, 2, iHandle);
		os.write(Out);
	}

	// Reads exactly lLength bytes into f
	void Receive(DataInputStream is, long lLength, File f) throws IOException
	{
		byte[] Buffer = new byte[65536];
		FileOutputStream fs = new FileOutputStream(f);

		try
		{
			for(long lLeft = lLength; lLeft > 0; lLeft -= 65536)
			{
				int iCount = (int) Math.min(65536, lLeft);
				is.readFully(Buffer, 0, iCount);
				fs.write(Buffer, 0, iCount);
			}
		}
		catch(IOException e)
		{
			fs.close();
			f.delete();
			throw e;
		}

		fs.close();
	}

	// Keeps an image under its handle; a received file moves to its name on the disk
	void AddImage(int iHandle, int iType, String sName, File Received)
	{
		Image i = new Image();
		i.iHandle = iHandle;
		i.iType = iType;
		i.sName = sName;
		i.f = ImageFile(iHandle, iType, sName);

		if(Received != null)
		{
			i.f.delete();
			Received.renameTo(i.f);
		}

		vImages.add(i);
		iNextImage = Math.max(iNextImage, iHandle + 1);
	}

	File ImageFile(int iHandle, int iType, String sName)
	{
		try
		{
			return new File(Folder, iHandle+"_"+iType+"_"+URLEncoder.encode(sName, "ISO-8859-1"));
		}
		catch(IOException e)
		{
			return new File(Folder, iHandle+"_"+iType+"_");
		}
	}

	void DeleteImage(int iHandle)
	{
		Image i = FindImage(iHandle);

		if(i != null)
		{
			i.f.delete();
			vImages.remove(i);
		}
	}

	Image FindImage(int iHandle)
	{
		for(int k = 0; k < vImages.size(); k++)
		{
			if(((Image) vImages.get(k)).iHandle == iHandle)
			{
				return (Image) vImages.get(k);
			}
		}
		return null;
	}

	DeviceJob FindJob(int iHandle)
	{
		for(int k = 0; k < vJobs.size(); k++)
		{
			if(((DeviceJob) vJobs.get(k)).iHandle == iHandle)
			{
				return (DeviceJob) vJobs.get(k);
			}
		}
		return null;
	}

	// A job for that disc image, from the fields at these offsets of a request; handles run
	// 1..127 (the client's job list ends at 128), so null when all are taken
	DeviceJob NewJob(byte[] In, int iDisc, int iPrint, int iRequired, int iAccepted, int iRejected, int iFlags, int iIP, int iOwner)
	{
		for(int n = 0; n < 127; n++)
		{
			int iHandle = iNextJob;
			iNextJob = iNextJob % 127 + 1;

			if(FindJob(iHandle) == null)
			{
				DeviceJob j = new DeviceJob();
				j.iHandle = iHandle;
				j.iDisc = iDisc;
				j.iPrint = Int32(In, iPrint);
				j.iRequired = Int32(In, iRequired);
				j.iAccepted = Int32(In, iAccepted);
				j.iRejected = Int32(In, iRejected);
				j.iFlags = Int32(In, iFlags);
				System.arraycopy(In, iIP, j.IP, 0, 4);
				System.arraycopy(In, iOwner, j.Owner, 0, 19);
				vJobs.add(j);
				return j;
			}
		}
		return null;
	}

	static String Name(byte[] b, int iOffset, int iMax)
	{
		int iLength = 0;

		while(iLength < iMax && b[iOffset + iLength] != 0)
		{
			iLength++;
		}
		// trailing spaces in a name field are padding
		while(iLength > 0 && b[iOffset + iLength - 1] == ' ')
		{
			iLength--;
		}

		try
		{
			return new String(b, iOffset, iLength, "ISO-8859-1");
		}
		catch(IOException e)
		{
			return "";
		}
	}

	static int Int32(byte[] b, int iOffset)
	{
		return (b[iOffset] & 0xff) | ((b[iOffset + 1] & 0xff) << 8) | ((b[iOffset + 2] & 0xff) << 16) | ((b[iOffset + 3] & 0xff) << 24);
	}

	static long Int64(byte[] b, int iOffset)
	{
		return (Int32(b, iOffset) & 0xffffffffL) | ((long) Int32(b, iOffset + 4) << 32);
	}

	static void Put32(byte[] b, int iOffset, int iData)
	{
		for(int k = 0; k < 4; k++)
		{
			b[iOffset + k] = (byte) (iData >>> (8 * k));
		}
	}

	static void Put64(byte[] b, int iOffset, long lData)
	{
		Put32(b, iOffset, (int) lData);
		Put32(b, iOffset + 4, (int) (lData >>> 32));
	}
}
