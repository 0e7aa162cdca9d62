import java.io.File;
import java.util.Vector;

//      Class to Store Jobs

public class Job
{

	public final int JOB_IDLE					= 0;
	public final int JOB_SEND_DISC_IMAGE		= 1;
	public final int JOB_SENDING_DISC_IMAGE		= 2;
	public final int JOB_SEND_PRINT_IMAGE		= 3;
	public final int JOB_SENDING_PRINT_IMAGE	= 4;
	public final int JOB_SCHEDULE_JOB			= 5;
	public final int JOB_SCHEDULED				= 6;
	public final int JOB_RUNNING				= 7;
	public final int JOB_COMPLETE				= 8;
	public final int JOB_ACKOWLEDGED			= 9;
	public final int JOB_ERROR					= 10;
	public final int JOB_LOST					= 11;
	public final int JOB_ABORTED_DEVICE			= 12;
	public final int JOB_PAUSED					= 13;
	public final int JOB_DONE					= 14;
	public final int JOB_QUEUED					= 15;
	public final int JOB_STOPPING				= 16;
	public final int JOB_STOPPED				= 17;
	public final int JOB_STOPPED_COMPLETE		= 18;
	public final int JOB_PAUSING				= 19;
	public final int JOB_PAUSE_COMPLETE			= 20;
	public final int JOB_GET_PRINT_IMAGE		= 21;
	public final int JOB_GETTING_PRINT_IMAGE	= 22;
	public final int JOB_GET_RQI_IMAGE			= 23;
	public final int JOB_GETTING_RQI_IMAGE		= 24;
	public final int JOB_SEND_DVD_ISO_IMAGE		= 25;
	public final int JOB_SEND_CD_ISO_IMAGE		= 26;
	public final int JOB_SENDING_DVD_ISO_IMAGE	= 27;
	public final int JOB_SENDING_CD_ISO_IMAGE	= 28;
	public final int JOB_BUILD_PRINT_IMAGE		= 29;
	public final int JOB_BUILDING_PRINT_IMAGE	= 30;

	public final int JOB_PAUSED_MEDIA			= 31;


	public final int JOB_PAUSED_MEDIA_COMPLETE	= 32;
	public final int JOB_BUILD_AUDIO_IMAGE		= 33;
	public final int JOB_BUILDING_AUDIO_IMAGE	= 34;
	public final int JOB_NO_VALID_MEDIA			= 35;
	public final int JOB_INPUT_EMPTY			= 36;




	/**
	 * The job flags are single bits and can be combined. This one alone is static.
	 */
	public final static int JOB_FLAG_COPY				= 1;
	public final int JOB_FLAG_COMPARE_COPY		= 2;
	public final int JOB_FLAG_COMPARE_MASTER	= 4;
	public final int JOB_FLAG_READ				= 8;
	public final int JOB_FLAG_COPY_ON_FLY		= 16;
	public final int JOB_FLAG_READ_PRINT		= 32;
	public final int JOB_FLAG_PRINT				= 64;
	public final int JOB_FLAG_ERASE				= 128;
	public final int JOB_FLAG_NO_MASTER			= 256;
	public final int JOB_FLAG_BATCH_COPY		= 512;
	public final int JOB_FLAG_QUICK_COPY		= 1024;
	public final int JOB_FLAG_AUTOCYCLE			= 2048;
	public final int JOB_FLAG_BURN				= 4096;
	public final int JOB_FLAG_DEL_IMAGE			= 8192;
	public final int JOB_FLAG_DEL_PRINT			= 16384;
	public final int JOB_FLAG_SEND_DISC			= 32768;
	public final int JOB_FLAG_SEND_PRINT		= 65536;
	public final int JOB_FLAG_GET_DISC			= 131072;
	public final int JOB_FLAG_GET_PRINT			= 262144;
	public final int JOB_FLAG_DEL_TMP_PRINT		= 524288;


	public final int JOB_SOURCE_GUI				= 0;
	public final int JOB_SOURCE_API				= 1;
	public final int JOB_SOURCE_REMOTE_DIALOG	= 2;

	/**
	 * Same value as JOB_SOURCE_API.
	 */
	public final int JOB_SOURCE_API_SEND		= 1;

	/**
	 * Internal flags kept apart from the job flags. The send and get bits change the text from
	 * GetJobFlagsString.
	 */
	private final int JOB_INT_FLAG_AUTO_DELETE	= 0x0001;
	private final int JOB_INT_FLAG_TIMED	= 0x0002;
	private final int JOB_INT_FLAG_GET_PRINT	= 0x0004;
	private final int JOB_INT_FLAG_GET_DISC		= 0x0008;
	private final int JOB_INT_FLAG_SEND_PRINT	= 0x0010;
	private final int JOB_INT_FLAG_SEND_DISC	= 0x0020;


	public final int IMAGE_TYPE_RQI					= 0;
	public final int IMAGE_TYPE_CD_ISO				= 1;
	public final int IMAGE_TYPE_DVD_ISO				= 2;
	public final int IMAGE_TYPE_VIRTUAL_CD_ISO		= 3;
	public final int IMAGE_TYPE_VIRTUAL_AUDIO_CD	= 4;
	public final int IMAGE_TYPE_VIRTUAL_DVD_ISO		= 5;
	public final int IMAGE_TYPE_VIRTUAL_BD_ISO		= 6;
	public final int IMAGE_TYPE_BD_ISO				= 8;

	public final int PRINT_TYPE_PRN					= 0;
	public final int PRINT_TYPE_RQ_PRN				= 1;

	public final int PRINT_SOURCE_NONE				= 0;
	public final int PRINT_SOURCE_PRN				= 1;
	public final int PRINT_SOURCE_TEMPLATE			= 2;
	public final int PRINT_SOURCE_REMOTE			= 3;

	public final int PRINT_QUALITY_HIGH				= 0;
	public final int PRINT_QUALITY_DRAFT			= 1;

	public final int DISC_IMAGE_IS_LOCAL			= 0;
	public final int DISC_IMAGE_IS_FTP				= 1;

	public final int PRINT_IMAGE_IS_LOCAL			= 0;
	public final int PRINT_IMAGE_IS_FTP				= 1;




	Globals g = new Globals();

	Language l = new Language();

	// Api Error status
	private boolean ApiIsError = false;

	/**
	 * Shared by all jobs so that only one print build runs at a time.
	 */
	static boolean BusyFlag = false;

	// Number of times unable to find the burner
	int iLostCount;

	/**
	 * Shared by all jobs; each constructor takes the current value and adds one.
	 */
	static long JobNumber = 1;

	long MyJobNumber;

	int iWriteSpeed;

	// Job Log file
	LogFile lf;

	// Job Name
	String sJobName;

	// Job file - for requeue
	String sJobFile = "";

	// Device - if known
	Device d;

	// Name of Job Owner
	String sJobOwner;

	// Name of work station
	String sJobWorkstation;

	// Job Flags
	int iJobFlags;

	// Required number of copies
	int iRequired;

	// Number of blank disks burned
	int iAccepted;

	// Number of bad disks
	int iRejected;

	// Name of image owner
	String sOwner;

	// Image Name +++++++
	String sDiscName;

	// Image Path +++++++
	String sDiscPath;

	// Print Image Name
	String sPrintName;

	// Print Path
	String sPrintPath;

    // Disc Source
    int iDiscSource;

	// Print Source
	int iPrintSource;

	// Disc Image handle on burner
	int iDiscHandle;

	// Print Image handle on burner
	int iPrintHandle;

	// Priority when job created by GUI
	int iGuiPriority;

	// Job Status
	int iStatus;

	// Last status
	int iLastStatus;

	// Job Handle on Burner
	int iRemoteHandle;

	// File Transfer Mutex
	int iDeviceMutex;

	// File Transfer Mutex
	int iSystemMutex;

	// Job source
	int iJobSource;

	// Internal Job flags
	int iInternalJobFlags;

	// Job Update flag
	boolean bUpdated;

	// Disc Image Type
	int iImageType;

	// Print Image type
	int iPrintType;

	// DVD Fixate/Finalise
	boolean bFixate;

	// Joliet
	boolean bJoliet = false;

	// API Print DRaft Mode
	int iPrintQuality;

	// Auto delete file on completion
	boolean bAutoDeleteAPI = false;

	// FTP connection details
	String FTPUser;
	String FTPPassword;
	String FTPUrl;

	String JobInkLevelsString;

	boolean bMergePaths = false;

	Vector vMergeSource;
	Vector vMergeDestination;

	// No delay on job start
	boolean bInstantStart = false;

	// Audio
	Vector AudioTracks;

	String ApiFile;
	String PrinterType;
	String BuildPath;
	String sPrintBackground;

	// Media Error Failure count
	int iMaxBad;

	String Publisher;
	String Preparer;
	String Copyright;
	String Bibliography;
	String Abstract;
	String Volident;

	// Object for generating strings
	Vector vStrings = new Vector();

	// Template
	String sTemplate;

	// Source Prn
	String sPrnFile;

	// Colour
	boolean bDraftMode;
	boolean bColour;

// CDprinter Settings
	int iPrinterStrobe;
	int iPrinterY;
	int iPrinterX;

// CDprinter Settings
	int iQuality;
	int iBrightness;
	int iMediaType;
	String sPrinterName;

    /**
     * GUI job: the device job handle starts at 0 until CreateDeviceJob supplies one. Each
     * constructor takes the next value of the static counter as this job's number.
     */
    public Job(String JobName, int Reqd)
    {
	    // Retrieve Job name
	    sJobName = JobName;

	    // Retrieve Required copies
	    iRequired = Reqd;

		// Job Owner
		sJobOwner = "";

	    // Clear Job Flags
	    iJobFlags = 0;

	    // Zero Accepted
	    iAccepted = 0;

	    // Zero rejected
	    iRejected = 0;

	    // Zero Owner
	    sOwner = "";

	    // Zero Image Name
	    sDiscName = "";

	    // Zero Image Name
	    sPrintName = "";

		// Reset Disc Image Source
		iDiscSource = DISC_IMAGE_IS_LOCAL;

	    // Reset job handles
	    iDiscHandle = -1;
	    iPrintHandle = -1;

	    // Reset priority
	    iGuiPriority = 0;

	    // Set status idle
	    iStatus = JOB_IDLE;

	    // Reset last status
	    iLastStatus = JOB_IDLE;

	    // Set initial remote job handle
	    iRemoteHandle = 0;

	    iLostCount = 0;

	    iJobSource = JOB_SOURCE_GUI;

	    iInternalJobFlags = 0;

	    // Job Updated flag
		bUpdated = true;

	    // Image type - default to RQI
		iImageType = IMAGE_TYPE_RQI;

	    // Print type - default to PRN
	    iPrintType = PRINT_TYPE_PRN;

	    // Fixate DVD
		bFixate = true;

	    // Draft Mode - High Quality
		iPrintQuality = PRINT_QUALITY_HIGH;

	    // Job Number;
		MyJobNumber = JobNumber++;
		sPrintBackground = null;

		// Write Speed
		iWriteSpeed = 0;

		iMaxBad = 0;

		iQuality = 2;

		iBrightness = 0;

		iMediaType = 1;

		JobInkLevelsString = "";
    }

    // New Job from API
    public Job(int iHandle)
    {
	    iLostCount = 0;

	    // Clear Job name
	    sJobName = "";

	    // Zero Required copies
	    iRequired = 0;

		// Job Owner
		sJobOwner = "";

	    // Clear Job Flags
	    iJobFlags = 0;

	    // Zero Accepted
	    iAccepted = 0;

	    // Zero rejected
	    iRejected = 0;

	    // Zero Owner
	    sOwner = "";

	    // Zero Image Name
	    sDiscName = "";

	    // Zero Image Name
	    sPrintName = "";

		// Reset Image Source
		iDiscSource = DISC_IMAGE_IS_LOCAL;

	    // Reset job handles
	    iDiscHandle = -1;
	    iPrintHandle = -1;

	    // Reset priority
	    iGuiPriority = 0;

	    // Set status idle
	    iStatus = JOB_IDLE;

	    // Reset last status
	    iLastStatus = JOB_IDLE;

	    // Set initial remote job handle
	    iRemoteHandle = iHandle;

	    // Set default device mutex to none
	    iDeviceMutex = 0;

	    // Set default System mutex to none
	    iSystemMutex = 0;

	    // Clear job source
	    iJobSource = JOB_SOURCE_GUI;

	    // Internal Job flags
	    iInternalJobFlags = 0;

	    // Job Updated flag
		bUpdated = true;

	    // Disc image type - default to RQI
		iImageType = IMAGE_TYPE_RQI;

	    // Print type - default to PRN
	    iPrintType = PRINT_TYPE_PRN;

	    // Fixate DVD
		bFixate = true;

	    // Draft Mode - High Quality
	    iPrintQuality = PRINT_QUALITY_HIGH;

	    // Job Number;
		MyJobNumber = JobNumber++;
		sPrintBackground = null;

		// Write Speed
		iWriteSpeed = 0;

		iMaxBad = 0;

		iQuality = 2;

		iBrightness = 0;

		iMediaType = 1;

		JobInkLevelsString = "";
    }

	// Set Job status
	public void SetStatus(int iStat)
	{
		if(iStat != iStatus)
		{
			bUpdated = true;
		}

		if(iStat == JOB_LOST)
		{
			iLostCount++;

			if(iLostCount > 9)
			{
				iLastStatus = iStatus;
				iStatus = iStat;
			}

System.out.println("Lost Count = "+iLostCount);
		}
		else
		{
			iLastStatus = iStatus;
			iStatus = iStat;
			iLostCount = 0;
		}
	}

	// Set Job handle
    public void SetJobHandle(int iHandle)
    {
	    if(iHandle != iRemoteHandle)
	    {
		    bUpdated = true;
	    }

	    // store handle
	    iRemoteHandle = iHandle;
    }

    // Get Job handle
    public int GetJobHandle()
    {
	    return iRemoteHandle;
    }

	// Returns status change
	public boolean GetStateChange()
	{
		if(iStatus == iLastStatus)
		{
			return false;
		}
		else
		{
			iLastStatus = iStatus;
			return true;
		}
	}

	// Set Mutex ID
	public void setDeviceMutex(int mutex)
	{
		iDeviceMutex = mutex;
	}

	// Get Mutex ID
	public int getDeviceMutex()
	{
		return iDeviceMutex;
	}

	// Set System Mutex ID
	public void setSystemMutex(int mutex)
	{
		iSystemMutex = mutex;
	}

	// Get System Mutex ID
	public int getSystemMutex()
	{
		return iSystemMutex;
	}

	public void setJoliet(boolean joliet)
	{
		bJoliet = joliet;
	}

	// Get status
	public String GetStatusString()
	{
		switch(iStatus)
		{
			case JOB_ACKOWLEDGED:
			{
				return l.getString("JE.Comp");
			}

			case JOB_ABORTED_DEVICE:
			{
				return l.getString("JE.Abort");
			}

			case JOB_COMPLETE:
			{
				return l.getString("JE.Done");
			}

			case JOB_ERROR:
			{
				return l.getString("JE.ERR");
			}

			case JOB_LOST:
			{
				return l.getString("JE.Lost");
			}

			case JOB_PAUSED:
			case JOB_PAUSE_COMPLETE:
			{
				return l.getString("JE.Pause");
			}

			case JOB_DONE:
			{
				return l.getString("JE.Done");
			}

			case JOB_RUNNING:
			{
				return l.getString("JE.Run");
			}

			case JOB_SCHEDULE_JOB:
			case JOB_SCHEDULED:
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_GET_RQI_IMAGE:
			case JOB_GET_PRINT_IMAGE:
			case JOB_SEND_DVD_ISO_IMAGE:
			case JOB_SEND_CD_ISO_IMAGE:
			case JOB_BUILD_PRINT_IMAGE:
			{
				return l.getString("JE.SCH");
			}

			case JOB_SENDING_DISC_IMAGE:
			case JOB_SENDING_DVD_ISO_IMAGE:
			case JOB_SENDING_CD_ISO_IMAGE:
			{
				// A -1 transfer percent, meaning an error or no transfer, is shown as 0%. These
				// cases need a device to be set.
				if(d.GetFileTransferPercent() == -1)
				{
					return l.getString("JE.SD")+" 0%";
				}
				else
				{
					return l.getString("JE.SD")+" "+d.GetFileTransferPercent()+"%";
				}
			}

			case JOB_SENDING_PRINT_IMAGE:
			{
				if(d.GetFileTransferPercent() == -1)
				{
					return l.getString("JE.SP")+" 0%";
				}
				else
				{
					return l.getString("JE.SP")+" "+d.GetFileTransferPercent()+"%";
				}
			}

			case JOB_QUEUED:
			{
				return l.getString("JE.Qd");
			}

			case JOB_GETTING_RQI_IMAGE:
			{
				if(d.GetFileTransferPercent() == -1)
				{
					return l.getString("JE.GD")+" 0%";
				}
				else
				{
					return l.getString("JE.GD")+" "+d.GetFileTransferPercent()+"%";
				}
			}

			case JOB_GETTING_PRINT_IMAGE:
			{
				if(d.GetFileTransferPercent() == -1)
				{
					return l.getString("JE.GP")+" 0%";
				}
				else
				{
					return l.getString("JE.GP")+" "+d.GetFileTransferPercent()+"%";
				}
			}

			case JOB_STOPPED:
			case JOB_STOPPED_COMPLETE:
			{
				return l.getString("JE.Stopped");
			}

			case JOB_STOPPING:
			{
				return l.getString("JE.Stopping");
			}

			case JOB_PAUSING:
			{
				return l.getString("JE.Pausing");
			}

			case JOB_BUILDING_PRINT_IMAGE:
			{
				return l.getString("JE.BP");
			}

			case JOB_PAUSED_MEDIA:
			case JOB_PAUSED_MEDIA_COMPLETE:
			{
				return l.getString("JE.Check");
			}

			case JOB_NO_VALID_MEDIA:
			{
				return "Error: No Valid Media";
			}

			case JOB_INPUT_EMPTY:
			{
				return "Input Empty";
			}

			default:
			{
				return l.getString("JE.Unk");
			}
		}
	}

	// Get short status for API requests
	public String GetApiStatusString()
	{
		switch(iStatus)
		{
			case JOB_ACKOWLEDGED:
			case JOB_COMPLETE:
			case JOB_DONE:
			{
				return l.getString("JE.Done");
			}

			case JOB_ABORTED_DEVICE:
			{
				return l.getString("JE.Abort");
			}

			case JOB_ERROR:
			{
				return l.getString("JE.ERR");
			}

			case JOB_LOST:
			{
				return l.getString("JE.Lost");
			}

			case JOB_PAUSED:
			case JOB_PAUSE_COMPLETE:
			{
				return l.getString("JE.Pause");
			}

			case JOB_RUNNING:
			{
				return l.getString("JE.Run");
			}

			case JOB_SCHEDULED:
			case JOB_SCHEDULE_JOB:
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_GET_RQI_IMAGE:
			case JOB_GET_PRINT_IMAGE:
			case JOB_SEND_DVD_ISO_IMAGE:
			case JOB_SEND_CD_ISO_IMAGE:
			{
				return l.getString("JE.SCH");
			}

			case JOB_SENDING_DISC_IMAGE:
			case JOB_SENDING_DVD_ISO_IMAGE:
			case JOB_SENDING_CD_ISO_IMAGE:
			{
				return l.getString("JE.SD");
			}

			case JOB_SENDING_PRINT_IMAGE:
			{
				return l.getString("JE.SP");
			}

			case JOB_QUEUED:
			{
				return l.getString("JE.Qd");
			}

			case JOB_GETTING_RQI_IMAGE:
			{
				return l.getString("JE.GD");
			}

			case JOB_GETTING_PRINT_IMAGE:
			{
				return l.getString("JE.GP");
			}

			case JOB_STOPPED:
			case JOB_STOPPED_COMPLETE:
			{
				return l.getString("JE.Stopped");
			}

			case JOB_STOPPING:
			{
				return l.getString("JE.Stopping");
			}

			case JOB_PAUSING:
			{
				return l.getString("JE.Pausing");
			}

			case JOB_PAUSED_MEDIA:
			case JOB_PAUSED_MEDIA_COMPLETE:
			{
				return l.getString("JE.Check");
			}

			case JOB_NO_VALID_MEDIA:
			{
				return "Error: No Valid Media";
			}

			case JOB_INPUT_EMPTY:
			{
				return "Input Empty";
			}

			default:
			{
				return l.getString("JE.Unk");
			}
		}
	}

	void setInkLevelsString(String inkLevels)
	{
		JobInkLevelsString = inkLevels;
	}

	String getInkLevelsString()
	{
		return JobInkLevelsString;
	}

	// Get status number
	public int GetStatus()
	{
		return iStatus;
	}

	// Get Job Name
    public String GetJobName()
    {
	    return sJobName;
    }

	// Get Job File Name
    public String GetJobFile()
    {
	    return sJobFile;
    }

	// Set Job File Name
    public void setJobFile(String name)
    {
	    sJobFile = name;
    }

	// Store Job Name
    public void setJobName(String jName)
    {
	    sJobName = jName;
    }


	// Get Number Required
	public int GetRequired()
	{
		return iRequired;
	}

	// Get Number Accepted
	public int GetAccepted()
	{
		return iAccepted;
	}

	// Get Number Rejected
	public int GetReject()
	{
		return iRejected;
	}

	// Set Number Required
	public void SetRequired(int iReq)
	{
		if(iReq != iRequired)
		{
			bUpdated = true;
		}

		iRequired = iReq;
	}

	// Set Number Accepted
	public void SetAccepted(int iAcc)
	{
		if(iAccepted != iAcc)
		{
			iAccepted = iAcc;
			bUpdated = true;
		}
	}

	// Set Number Rejected
	public void SetRejected(int iRej)
	{
		if(iRejected != iRej)
		{
			iRejected = iRej;
			bUpdated = true;
		}
	}

	// Get Disc Image Name
	public String GetDiscName()
	{
		if(sDiscName == "")
		{
			return l.getString("JE.None");
		}
		else
		{
			return sDiscName;
		}
	}

	// Get Disc Path
	public String GetDiscPath()
	{
		if(sDiscPath == "")
		{
			return l.getString("JE.None");
		}
		else
		{
			return sDiscPath;
		}
	}

	// Set Disc Image Name
	public void SetDiscName(String sName)
	{
		bUpdated = true;

		sDiscName = sName;
	}

	// Set Disc Image Path
	public void SetDiscPath(String sName)
	{
		bUpdated = true;

		sDiscPath = sName;
	}

	// Get Print Image Name
	public String GetPrintName()
	{
		if(sPrintName == "")
		{
			return l.getString("JE.None");
		}
		else
		{
			return sPrintName;
		}
	}

	// Get Print File Path
	public String GetPrintPath()
	{
		if(sPrintName == "")
		{
			return l.getString("JE.None");
		}
		else
		{
			return sPrintPath;
		}
	}

	// Set Print Image Name
	public void SetPrintName(String sName)
	{
		sPrintName = sName;
	}

	// Set Print File Path
	public void SetPrintPath(String sName)
	{
		sPrintPath = sName;
	}


	// Get Disc Image Handle
	public int GetDiscHandle()
	{
		return iDiscHandle;
	}

	// Set Disc Image Handle
	public void SetDiscHandle(int iHandle)
	{
		iDiscHandle = iHandle;
	}

	// Get Print Image Handle
	public int GetPrintHandle()
	{
		return iPrintHandle;
	}

	// Set Print Image Handle
	public void SetPrintHandle(int iHandle)
	{
		iPrintHandle = iHandle;
	}

	// Get Job Flags
	public int GetJobFlags()
	{
		return iJobFlags;
	}

	// Get Job Flags String
	public String GetJobFlagsString()
	{
		String sTemp = "";

		if((iJobFlags & JOB_FLAG_READ) == JOB_FLAG_READ)		 sTemp += l.getString("JE.Read");
		if((iJobFlags & JOB_FLAG_COPY) == JOB_FLAG_COPY)
		{
			if(sTemp.length() > 0) sTemp += "/";
			sTemp += l.getString("JE.Copy");
		}
		if((iJobFlags & JOB_FLAG_COMPARE_COPY) == JOB_FLAG_COMPARE_COPY)
		{
			if(sTemp.length() > 0) sTemp += "/";
			sTemp += l.getString("JE.Compare");
		}

		if((iJobFlags & JOB_FLAG_PRINT) == JOB_FLAG_PRINT)
		{
			if(sTemp.length() > 0) sTemp += "/";
			sTemp += l.getString("JE.Print");
		}

		if((iInternalJobFlags & JOB_INT_FLAG_SEND_PRINT) == JOB_INT_FLAG_SEND_PRINT)	 sTemp = l.getString("JE.SPI");
		if((iInternalJobFlags & JOB_INT_FLAG_SEND_DISC) == JOB_INT_FLAG_SEND_DISC)	 sTemp = l.getString("JE.SDI");
		if((iInternalJobFlags & JOB_INT_FLAG_GET_PRINT) == JOB_INT_FLAG_GET_PRINT)	 sTemp = l.getString("JE.GPI");
		if((iInternalJobFlags & JOB_INT_FLAG_GET_DISC) == JOB_INT_FLAG_GET_DISC)		 sTemp = l.getString("JE.GDI");

		return sTemp;
	}

	// Set Job Flag
	public void SetJobFlag(int iFlags)
	{
		iJobFlags = iJobFlags | iFlags;
	}

	// Clear Job Flag
	public void ClearJobFlag(int iFlags)
	{
		iJobFlags = iJobFlags & (~iFlags);
	}

	// Set All Job Flags
	public void SetJobFlags(int iFlags)
	{
		iJobFlags = iFlags;
	}

	// Return selected device
	public Device GetDevice()
	{
		return d;
	}

	// Select a device
	public void SetDevice(Device device)
	{
		d = device;
	}

	// Get Owner name
	public String GetJobOwner()
	{
		return sOwner;
	}

	// Set Operator Name
	public void SetJobOwner(String sName)
	{
		sOwner = sName;
	}


	// Return count required
	public String GetReqdString()
	{
		// Return Copy Count
        String sString = "" + iRequired;
		return sString;
	}

	// Return count accepted
	public String GetAcceptedString()
	{
		// Return Copy Count
        String sString = "" + iAccepted;
		return sString;
	}

	// Return count rejected
	public String GetRejectedString()
	{
		// Return Copy Count
        String sString = "" + iRejected;
		return sString;
	}

	public int getInternalJobFlags()
	{
		return iInternalJobFlags;
	}

	public void setInternalJobFlags(int flags)
	{
		iInternalJobFlags = flags;
	}


	public boolean getAutoDelete()
	{
		if((iInternalJobFlags & JOB_INT_FLAG_AUTO_DELETE) != 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Always marks the job updated, even when the flag already had the requested value.
	 */
	public void setAutoDelete(boolean autoDelete)
	{
		bUpdated = true;
		if(autoDelete)
		{
			iInternalJobFlags = iInternalJobFlags | JOB_INT_FLAG_AUTO_DELETE;
		}
		else
		{
			iInternalJobFlags = iInternalJobFlags & (~JOB_INT_FLAG_AUTO_DELETE);
		}
	}


	/**
	 * These setters only add internal flags; none of them clears one.
	 */
	public void setGetPrint()
	{
		iInternalJobFlags = iInternalJobFlags | JOB_INT_FLAG_GET_PRINT;
	}

	public void setGetDisc()
	{
		iInternalJobFlags = iInternalJobFlags | JOB_INT_FLAG_GET_DISC;
	}

	public void setSendPrint()
	{
		iInternalJobFlags = iInternalJobFlags | JOB_INT_FLAG_SEND_PRINT;
	}

	public void setSendDisc()
	{
		iInternalJobFlags = iInternalJobFlags | JOB_INT_FLAG_SEND_DISC;
	}


	// Return indicating if equipment is required to poll the job
	boolean CheckNextState()
	{
		boolean bDeviceBusy = false;
		boolean bJobProgress = false;
		boolean bProgress = false;

		int iTemp;

		// bDeviceBusy and bJobProgress are set once for the whole call and are not cleared between
		// passes. Only bProgress is cleared, so a busy mark from an earlier pass still counts in
		// the value returned.
		do
		{
			bProgress = false;

			// Store device reference
			Device d = GetDevice();

			// Select job actions based on status
			switch(GetStatus())
			{
//////////////////////////////////////////////////
/////         Idle - check for transfers    /////
//////////////////////////////////////////////////

				case JOB_IDLE:
				{
					// Transfer Print images
					if(iPrintSource == PRINT_SOURCE_TEMPLATE)
					{
						// Print handling always comes before the disc image. A template source
						// first builds a .prn file; every other source goes straight to the print
						// send, and that step passes on to the disc send when no print is needed.
						SetStatus(JOB_BUILD_PRINT_IMAGE);
					}
					else
					{
						SetStatus(JOB_SEND_PRINT_IMAGE);
					}

					// Continue with next state
					bProgress = true;

					break;
				}

/////////////////////////////////////////////////////////////////////
/////       Check if the job needs a disc image send             ////
/////////////////////////////////////////////////////////////////////

				case JOB_SEND_DISC_IMAGE:
				{
					// Check if job requires image send
					if((GetJobFlags() & (JOB_FLAG_COPY | JOB_FLAG_COMPARE_COPY | JOB_FLAG_SEND_DISC)) != 0)
					{
						// If disc image handle not set then start a send
						if(GetDiscHandle() == -1)
						{
							// Look for a valid transfer mutex
							iTemp = d.getDownloadMutex();

							// If valid mutex available
							if(iTemp > 0)
							{
								// Set Mutex
								setDeviceMutex(iTemp);

								// The FTP choice is stored on the device before the send, so the
								// device-side send must read it at the time of the call.
								if(iDiscSource == DISC_IMAGE_IS_FTP)
								{
									d.setFTP(true);
								}
								else
								{
									d.setFTP(false);
								}

								// Each image type uses its own device send call. Virtual types
								// always send under "~TEMP NETWORK" and pass bJoliet. An image
								// type with no matching case starts no send, so the job stays in
								// this state while still holding the mutex taken above.
								switch(iImageType)
								{
									case IMAGE_TYPE_RQI:
									{
										String sTempName;

										if((iJobSource == JOB_SOURCE_REMOTE_DIALOG) || (iJobSource == JOB_SOURCE_API))
										{
											sTempName = GetDiscName();
										}
										else
										{
											sTempName = "~TEMP NETWORK";
										}

										if(d.SendRQIFile(GetDiscPath(), sTempName, iTemp, this, bInstantStart) == true)
										{
											// Set Job status - sending disc image
											SetStatus(JOB_SENDING_DISC_IMAGE);

											// Continue with next status
											bProgress = true;
										}
										else
										{
											// Return Mutex
											d.releaseDownloadMutex(getDeviceMutex());
										}

										break;
									}

									case IMAGE_TYPE_BD_ISO:
									case IMAGE_TYPE_DVD_ISO:
									case IMAGE_TYPE_CD_ISO:
									{
										// Fixate is stored on the device before the ISO send,
										// because the send calls do not take it as an argument.
										d.setFixate(bFixate);

										String sTempName;

										if((iJobSource == JOB_SOURCE_REMOTE_DIALOG) || (iJobSource == JOB_SOURCE_API))
										{
											sTempName = GetDiscName();
										}
										else
										{
											sTempName = "~TEMP NETWORK";
										}

										boolean bResult = false;

										switch(iImageType)
										{
											case IMAGE_TYPE_DVD_ISO:
											{
												bResult = d.SendISOFileDVD(GetDiscPath(), sTempName, iTemp, this, bInstantStart);
												break;
											}
											case IMAGE_TYPE_CD_ISO:
											{
												bResult = d.SendISOFileCD(GetDiscPath(), sTempName, iTemp, this, bInstantStart);
												break;
											}
											case IMAGE_TYPE_BD_ISO:
											{
												bResult = d.SendISOFileBD(GetDiscPath(), sTempName, iTemp, this, bInstantStart);
												break;
											}
										}

										if(bResult == true)
										{
											// Set Job status - sending disc image
											SetStatus(JOB_SENDING_DISC_IMAGE);

											// Continue with next status
											bProgress = true;
										}
										else
										{
											// Return Mutex
											d.releaseDownloadMutex(getDeviceMutex());
										}

										break;
									}

									case IMAGE_TYPE_VIRTUAL_CD_ISO:
									{
										d.setFixate(bFixate);

										String sTempName = "~TEMP NETWORK";

										if(d.SendVirtualISOFileCD(GetDiscPath(), sTempName, iTemp, bJoliet, this, bInstantStart))
										{
											// Set Job status - sending disc image
											SetStatus(JOB_SENDING_DISC_IMAGE);

											// Continue with next status
											bProgress = true;
										}
										else
										{
											// Return Mutex
											d.releaseDownloadMutex(getDeviceMutex());
										}

										break;
									}

									case IMAGE_TYPE_VIRTUAL_AUDIO_CD:
									{
										d.setFixate(bFixate);

										String sTempName = "~TEMP NETWORK";

										if(d.SendVirtualAudioCD(AudioTracks, sTempName, iTemp, this, bInstantStart))
										{
											// Set Job status - sending disc image
											SetStatus(JOB_SENDING_DISC_IMAGE);

											// Continue with next status
											bProgress = true;
										}
										else
										{
											// Return Mutex
											d.releaseDownloadMutex(getDeviceMutex());
										}

										break;
									}

									case IMAGE_TYPE_VIRTUAL_DVD_ISO:
									{
										d.setFixate(bFixate);

										String sTempName = "~TEMP NETWORK";

										if(d.SendVirtualISOFileDVD(GetDiscPath(), sTempName, iTemp, bJoliet, this, bInstantStart))
										{
											// Set Job status - sending disc image
											SetStatus(JOB_SENDING_DISC_IMAGE);

											// Continue with next status
											bProgress = true;
										}
										else
										{
											// Return Mutex
											d.releaseDownloadMutex(getDeviceMutex());
										}

										break;
									}

									case IMAGE_TYPE_VIRTUAL_BD_ISO:
									{
										d.setFixate(bFixate);

										String sTempName = "~TEMP NETWORK";

										if(d.SendVirtualISOFileBD(GetDiscPath(), sTempName, iTemp, bJoliet, this, bInstantStart))
										{
											// Set Job status - sending disc image
											SetStatus(JOB_SENDING_DISC_IMAGE);

											// Continue with next status
											bProgress = true;
										}
										else
										{
											// Return Mutex
											d.releaseDownloadMutex(getDeviceMutex());
										}

										break;
									}
								}
							}
						}

						// Disc image already sent
						else
						{
							// Set job status to schedule job on burner
							SetStatus(JOB_SCHEDULE_JOB);
							bProgress = true;
						}
					}

					// Job has no image element - clear for next stage
					else
					{
						// Set job status to schedule job on burner
						SetStatus(JOB_SCHEDULE_JOB);
						bProgress = true;
					}
					break;
				}


/////////////////////////////////////////////////////////////////////
/////           Disc Image sending to burner - poll for response ////
/////////////////////////////////////////////////////////////////////
				case JOB_SENDING_DISC_IMAGE:
				{
					// Check if transfer completed
					if(d.GetTransferComplete() == true)
					{

						// Check for error
						iTemp = d.GetSentFileHandle();

						// A sent-file handle of -1 marks a failed transfer and moves the job to
						// JOB_ERROR. Any other value becomes the disc handle that CreateDeviceJob
						// later uses.
						if(iTemp != -1)
						{
							SetDiscHandle(iTemp);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Mutex no longer
							setDeviceMutex(0);

							// No job flags set
							if(GetJobFlags() == 0)
							{
								// Fake job completion
								SetStatus(JOB_COMPLETE);
							}

							// Handle copy or compare requests
							else if((GetJobFlags() & (JOB_FLAG_COPY | JOB_FLAG_COMPARE_COPY)) != 0)
							{
								// Set job status to schedule job on burner
								SetStatus(JOB_SCHEDULE_JOB);
							}

							// Nothing to schedule
							else
							{
								// Fake job completion
								SetStatus(JOB_COMPLETE);
							}

							bProgress = true;
						}
						else
						{
							// Set error state
							SetStatus(JOB_ERROR);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Mutex no longer
							setDeviceMutex(0);
						}
					}

					// Transfer still active
					else
					{
						// Check if error or user abort
						if(d.GetFileTransferPercent() == -1)
						{
							// Retry the disc image send
							SetStatus(JOB_SEND_DISC_IMAGE);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Mutex no longer
							setDeviceMutex(0);
						}
						else
						{
							bDeviceBusy = true;
						}
					}

					break;
				}


////////////////////////////////////////////////////////
/////          Job sending print file                 ////
////////////////////////////////////////////////////////
				case JOB_SEND_PRINT_IMAGE:
				{
					// The print send step reports the device busy even when no send starts, for
					// example when no download mutex is free. The caller therefore keeps polling
					// this job rather than treating the device as idle.
					bDeviceBusy = true;

					// Check if job actually needs a print image
					if((GetJobFlags() & (JOB_FLAG_PRINT | JOB_FLAG_SEND_PRINT)) != 0)
					{
						// If print image handle not set then start a send
						if(GetPrintHandle() == -1)
						{
							// Look for a valid transfer mutex
							iTemp = d.getDownloadMutex();

							// If valid mutex available
							if(iTemp > 0)
							{
								// Set Mutex
								setDeviceMutex(iTemp);

								// Start image file send
								String sTempName;

								 // Jobs from the API or the remote dialog keep their own image
								 // name on the device. GUI jobs all send under the fixed name
								 // "~TEMP NETWORK".
								 if((iJobSource == JOB_SOURCE_REMOTE_DIALOG) || (iJobSource == JOB_SOURCE_API))
								 {
									 sTempName = GetPrintName();
								 }
								 else
								 {
									 sTempName = "~TEMP NETWORK";
								 }

								if(d.SendPrintFile(GetPrintPath(), sTempName, iTemp, this, false) == true)
								{
									SetStatus(JOB_SENDING_PRINT_IMAGE);
									bProgress = true;
								}
								else
								{
									// Release failed mutex
									d.releaseDownloadMutex(iTemp);

									// Set Device as busy
									bDeviceBusy = true;
								}
							}
						}

						// Print already sent
						else
						{
							// Move on to disc image send
							SetStatus(JOB_SEND_DISC_IMAGE);

							bProgress = true;
						}
					}
					else
					{
						// Move on to disc image send
						SetStatus(JOB_SEND_DISC_IMAGE);

						bProgress = true;
					}

					break;
				}

				case JOB_SENDING_PRINT_IMAGE:
				{
					bDeviceBusy = true;

					// Check if transfer completed
					if(d.GetTransferComplete() == true)
					{
						// Not busy
						bDeviceBusy = false;

						// Check for error
						iTemp = d.GetSentFileHandle();

						// A negative handle from the device means the transfer failed.
						if(iTemp < 0)
						{
							// Set error state
							SetStatus(JOB_ERROR);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// No Mutex
							setDeviceMutex(0);
						}
						else
						{
							// Store image handle
							SetPrintHandle(iTemp);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// No Mutex
							setDeviceMutex(0);

							// Nothing to copy or print
							if((GetJobFlags() & (JOB_FLAG_COPY | JOB_FLAG_COMPARE_COPY | JOB_FLAG_PRINT)) == 0)
							{
								// Fake job completion
								SetStatus(JOB_COMPLETE);
							}

							// Move on to disc image send
							else
							{
								SetStatus(JOB_SEND_DISC_IMAGE);
							}

							bProgress = true;
						}
					}
					else
					{
						// Check if error or user abort
						if(d.GetFileTransferPercent() == -1)
						{
							// Retry the print image send
							SetStatus(JOB_SEND_PRINT_IMAGE);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// No Mutex
							setDeviceMutex(0);

							// Not busy
							bDeviceBusy = false;
						}
						else
						{
							bDeviceBusy = true;
						}
					}

					break;
				}

/////////////////////////////////////////////////////////////////////
/////           Files sent - Send job to burner                   ////
/////////////////////////////////////////////////////////////////////
				case JOB_SCHEDULE_JOB:
				{
					// With instant start the send calls were given bInstantStart, and no device
					// job is created here. The job is only logged and marked queued.
					if(bInstantStart == false)
					{
						// Create the job on the device
						iTemp = d.CreateDeviceJob(0, GetJobFlags(), GetDiscHandle(), GetPrintHandle(), GetRequired(), GetAccepted(), GetReject(), iWriteSpeed, iMaxBad);

						// Check for error
						switch(iTemp)
						{
							// -1 leaves the job in JOB_SCHEDULE_JOB without progress, so creation
							// is tried again on the next poll. -2 and -3 are reported as a bad
							// disc or print image and end in JOB_ERROR. Any other value is the
							// device's job handle.
							case -1:
							{
								break;
							}

							case -2:
							{
								lf = new LogFile("Error - Invalid Disc Image,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
								lf = null;
								SetStatus(JOB_ERROR);
								break;
							}

							case -3:
							{
								lf = new LogFile("Error - Invalid Print Image,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
								lf = null;
								SetStatus(JOB_ERROR);
								break;
							}

							// Job Handle received
							default:
							{
								// Store handle
								SetJobHandle(iTemp);

								// Set job status to start job on burner
								SetStatus(JOB_QUEUED);

								bProgress = true;
								d = GetDevice();
								lf = new LogFile("Start Job,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
								lf = null;

								break;
							}
						}
 					}
					else
					{
						// Log job as queued
						lf = new LogFile("Start Job,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());

						// Set job status to start job on burner
						SetStatus(JOB_QUEUED);
					}

					break;
				}

////////////////////////////////////////////////////////
/////          Queued is transient state             ////
/////                                                ////
////////////////////////////////////////////////////////
				case JOB_QUEUED:
				// These states only poll the device, and UpdateJobStatus is expected to move the
				// job on from there.
				case JOB_RUNNING:
				case JOB_INPUT_EMPTY:
				{
					// get job status from device
					d.UpdateJobStatus(this);

					break;
				}

//////////////////////////////////////////////////////////////////////
/////      Done to give continuous running status update          ////
//////////////////////////////////////////////////////////////////////
				case JOB_SCHEDULED:
				case JOB_PAUSING:
				{
					// get job status from device
					d.UpdateJobStatus(this);

					break;
				}


				// Terminal or waiting states. Nothing happens here until restartJob or resetJob
				// puts the job back to JOB_IDLE.
				case JOB_PAUSE_COMPLETE:
				case JOB_NO_VALID_MEDIA:
				case JOB_COMPLETE:
				case JOB_STOPPED_COMPLETE:
				case JOB_PAUSED_MEDIA_COMPLETE:
				case JOB_BUILD_AUDIO_IMAGE:
				{
					break;
				}


////////////////////////////////////////////////////////
/////          Job Done on Burner - get status       ////
/////          Queue Prn send if required            ////
////////////////////////////////////////////////////////
				case JOB_DONE:
				{
					// Progress is set only once the acknowledge is taken. If it fails the status
					// stays JOB_DONE, and the next poll logs and acknowledges once more.
					d = GetDevice();
					lf = new LogFile("Job Complete,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
					lf = null;

					// The build step stored the full temp path in sPrintName, so this removes the
					// generated .prn file. A failed delete is ignored.
					if(iPrintSource == PRINT_SOURCE_TEMPLATE)
					{
						// delete generated file
						File file = new File(sPrintName);
						if(file.exists())
						{
							try
							{
								file.delete();
							}
							catch(Exception e)
							{
							}
						}
					}

					// Acknowledge job completion to device
					if(d.AcknowledgeDone(this) == true)
					{
						SetStatus(JOB_COMPLETE);
						bProgress = true;
					}
					else
					{
						System.out.println("Acknowledge Done Failed - Retrying .....");
					}

					break;
				}


///////////////////////////////////////////////////////////////
/////          Job Error on Burner - log and update         ////
///////////////////////////////////////////////////////////////

				case JOB_ERROR:
				{
					d = GetDevice();
					lf = new LogFile("Job Error,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
					lf = null;

					// get job status from device
					d.UpdateJobStatus(this);

					// Progress only when UpdateJobStatus moved the job on, so the loop re-reads
					// that status; a job still in error is polled again at the next check.
					bProgress = (GetStatus() != JOB_ERROR);

					break;
				}

///////////////////////////////////////////////////////////////
/////          Job Lost - log and update                    ////
///////////////////////////////////////////////////////////////

				case JOB_LOST:
				{
					// Only reached once SetStatus has seen ten lost reports in a row. The job is
					// then logged and the device is asked again.
					d = GetDevice();
					lf = new LogFile("Job Lost,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
					lf = null;

					// get job status from device
					d.UpdateJobStatus(this);

					// Progress only when UpdateJobStatus moved the job on; a job still lost is
					// polled again at the next check.
					bProgress = (GetStatus() != JOB_LOST);

					break;
				}

///////////////////////////////////////////////////////////////
/////          Job aborted by burner                        ////
///////////////////////////////////////////////////////////////

				case JOB_ABORTED_DEVICE:
				{
					// Nothing here moves the job on, so the loop must not pass through it again.
					bProgress = false;
					break;
				}

//////////////////////////////////////////////////////////////////
/////          Job Paused for media - log and mark complete     ////
//////////////////////////////////////////////////////////////////
				case JOB_PAUSED_MEDIA:
				{
					// Moving to JOB_PAUSED_MEDIA_COMPLETE first means the "check media" log entry
					// is written only once per pause.
					bProgress = true;

					// Set job flag to paused complete
					SetStatus(JOB_PAUSED_MEDIA_COMPLETE);

					d = GetDevice();
					lf = new LogFile("Job Paused - Check Media,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
					lf = null;

					break;
				}

//////////////////////////////////////////////////////////////////
/////          Job Paused - send ackowledge to ensure complete   ////
/////          job will timeout if not properly acknowledged      ////
//////////////////////////////////////////////////////////////////
				case JOB_PAUSED:
				{
					// The pause is acknowledged to the device before the job is treated as paused.
					// A failed acknowledge leaves JOB_PAUSED, so the acknowledge is tried again on
					// the next poll.
					if(d.AcknowledgePause(this) == true)
					{
						// Set job flag to paused complete
						SetStatus(JOB_PAUSE_COMPLETE);

						d = GetDevice();
						lf = new LogFile("Job Paused,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
						lf = null;
					}
					else
					{
						System.out.println("Acknowledge Done Failed - Retrying .....");
					}

					break;
				}

//////////////////////////////////////////////////////////////////
/////          Job Stopped - send acknowledge to ensure complete ////
/////          job will timeout if not properly acknowledged     ////
/////          job logged as stopped                             ////
//////////////////////////////////////////////////////////////////
				case JOB_STOPPED:
				{
					// Acknowledge job completion to device
					if(d.AcknowledgeDone(this) == true)
					{
						SetStatus(JOB_STOPPED_COMPLETE);
						bProgress = true;
						d = GetDevice();
						LogFile lf = new LogFile("Job Stopped,"+MyJobNumber+","+d.GetDeviceName()+","+d.GetDeviceIP()+","+GetJobName()+","+GetDiscName()+","+GetPrintName()+","+GetJobOwner()+","+GetJobFlagsString()+","+iRequired+","+GetAccepted()+","+GetReject());
						lf = null;
					}
					else
					{
						System.out.println("Acknowledge Done Failed - Retrying .....");
					}

					break;
				}


//////////////////////////////////////////////////////////////////////
/////          Stopping - wait for status from device             ////
//////////////////////////////////////////////////////////////////////
				case JOB_STOPPING:
				{
					// get job status from device
					d.UpdateJobStatus(this);
					break;
				}

//////////////////////////////////////////////////////////////////
/////           Print file in Remote Output                  ////
//////////////////////////////////////////////////////////////////
				case JOB_GET_PRINT_IMAGE:
				{
					bDeviceBusy = true;

					iTemp = d.getDownloadMutex();

					// The fetch steps take a device mutex in the same way as the sends. A fetch
					// that cannot start releases the mutex at once and is tried again on the next
					// poll.
					if(iTemp > 0)
					{
						setDeviceMutex(iTemp);

						if(d.GetPrintFile(GetPrintPath(), GetPrintHandle(), iTemp))
						{
							SetStatus(JOB_GETTING_PRINT_IMAGE);
							bProgress = true;
						}
						else
						{
							// Release Mutex
							d.releaseDownloadMutex(iTemp);
						}
					}
					break;
				}

				case JOB_GETTING_PRINT_IMAGE:
				{
					bDeviceBusy = true;

					// Check if transfer completed
					if(d.GetTransferComplete() == true)
					{
						bDeviceBusy = false;

						// Return Mutex
						d.releaseDownloadMutex(getDeviceMutex());

						SetStatus(JOB_COMPLETE);
						bProgress = true;
					}
					else
					{
						// Check if error or user abort
						if(d.GetFileTransferPercent() == -1)
						{
							bDeviceBusy = false;

							// Return to job queue
							SetStatus(JOB_GET_PRINT_IMAGE);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Set mutex to zero
							setDeviceMutex(0);
						}
					}

					break;
				}

//////////////////////////////////////////////////////////////////
/////           RQI file in Remote output                  ////
//////////////////////////////////////////////////////////////////
				case JOB_GET_RQI_IMAGE:
				{
					bDeviceBusy = true;

					iTemp = d.getDownloadMutex();

					if(iTemp > 0)
					{
						setDeviceMutex(iTemp);

						if(d.GetRQIFile(GetDiscPath(), GetDiscHandle(), iTemp))
						{
							SetStatus(JOB_GETTING_RQI_IMAGE);

							bProgress = true;
						}
						else
						{
							// Release Mutex
							d.releaseDownloadMutex(iTemp);
						}
					}
					break;
				}

				case JOB_GETTING_RQI_IMAGE:
				{
					bDeviceBusy = true;

					// Check if transfer completed
					if(d.GetTransferComplete() == true)
					{
						bDeviceBusy = false;

						// Return Mutex
						d.releaseDownloadMutex(getDeviceMutex());

						SetStatus(JOB_COMPLETE);
						bProgress = true;
					}
					else
					{
						// Check if error or user abort
						if(d.GetFileTransferPercent() == -1)
						{
							bDeviceBusy = false;

							// Return to job queue
							SetStatus(JOB_GET_RQI_IMAGE);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Set mutex to zero
							setDeviceMutex(0);
						}
					}

					break;
				}

///////////////////////////////////////////////////////////////
/////          Generic DVD/CD Disc Image Send               ////
///////////////////////////////////////////////////////////////

				case JOB_SEND_DVD_ISO_IMAGE:
				{
					bDeviceBusy = true;

					iTemp = d.getDownloadMutex();

					// The generic ISO sends always switch fixate on and ignore the job's own
					// bFixate. They also always use the job's own disc name.
					if(iTemp > 0)
					{
						setDeviceMutex(iTemp);

						// Switch on finalise/fixate
						d.setFixate(true);

						if(d.SendISOFileDVD(GetDiscPath(), GetDiscName(), iTemp, this, bInstantStart))
						{
							SetStatus(JOB_SENDING_DVD_ISO_IMAGE);

							bProgress = true;
						}
						else
						{
							// Release Mutex
							d.releaseDownloadMutex(iTemp);
						}
					}
					break;
				}

				case JOB_SEND_CD_ISO_IMAGE:
				{
					// Unlike the DVD case, the device is marked busy only once a mutex has been
					// obtained.
					iTemp = d.getDownloadMutex();

					if(iTemp > 0)
					{
						bDeviceBusy = true;

						setDeviceMutex(iTemp);

						// Switch on finalise/fixate
						d.setFixate(true);

						if(d.SendISOFileCD(GetDiscPath(), GetDiscName(), iTemp, this, bInstantStart))
						{
							SetStatus(JOB_SENDING_CD_ISO_IMAGE);
							bProgress = true;
						}
						else
						{
							// Release Mutex
							d.releaseDownloadMutex(iTemp);
						}
					}
					break;
				}

				case JOB_SENDING_DVD_ISO_IMAGE:
				{
					bDeviceBusy = true;

					// Check if transfer completed
					if(d.GetTransferComplete() == true)
					{
						bDeviceBusy = false;

						// Return Mutex
						d.releaseDownloadMutex(getDeviceMutex());

						SetStatus(JOB_COMPLETE);
						bProgress = true;
					}
					else
					{
						// Check if error or user abort
						if(d.GetFileTransferPercent() == -1)
						{
							bDeviceBusy = false;

							// Return to job queue
							SetStatus(JOB_SEND_DVD_ISO_IMAGE);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Set mutex to zero
							setDeviceMutex(0);
						}
					}

					break;
				}

				case JOB_SENDING_CD_ISO_IMAGE:
				{
					bDeviceBusy = true;

					// Check if transfer completed
					if(d.GetTransferComplete() == true)
					{
						bDeviceBusy = false;

						// Return Mutex
						d.releaseDownloadMutex(getDeviceMutex());

						SetStatus(JOB_COMPLETE);
						bProgress = true;
					}
					else
					{
						// Check if error or user abort
						if(d.GetFileTransferPercent() == -1)
						{
							bDeviceBusy = false;

							// Return to job queue
							SetStatus(JOB_SEND_CD_ISO_IMAGE);

							// Return Mutex
							d.releaseDownloadMutex(getDeviceMutex());

							// Set mutex to zero
							setDeviceMutex(0);

						}
					}

					break;
				}

///////////////////////////////////////////////////////////////////
/////          Print Image from CDprinter                      ////
///////////////////////////////////////////////////////////////////

				case JOB_BUILD_PRINT_IMAGE:
				{
					// getBusyFlag lets only one print build run at a time. If the flag is taken,
					// the job stays in JOB_BUILD_PRINT_IMAGE and tries again on the next poll.
					if(getBusyFlag())
					{
						// These device reads have no effect here; the build thread reads the same
						// printer values again.
						Settings s = new Settings(System.getProperty("user.dir")+System.getProperty("file.separator")+"Settings.dat");

						d.getPrinterColour();

						d.getPrinterXOffset();

						d.getPrinterYOffset();

						d.getPrinterStrobe();

						try
						{
							// Create a temp print file name
							String sTempPath = s.getProperty("API_PRINT_DIR", g.getUserDirectory());

							File tempDir = new File(sTempPath);

							File temp = File.createTempFile("temp", ".prn", tempDir);

							// The full path is stored as the print name as well, so the JOB_DONE
							// step can delete the generated file by that name.
							SetPrintPath(tempDir+System.getProperty("file.separator")+temp.getName());
							SetPrintName(sPrintPath);
							// The handle is reset so the newly built file is sent instead of any
							// image already on the device.
							SetPrintHandle(-1);
							// The status is set before the thread starts, because the thread moves
							// it on to JOB_SEND_PRINT_IMAGE when the build finishes.
							SetStatus(JOB_BUILDING_PRINT_IMAGE);


							bProgress = true;

							if(Globals.bLogPrnGenerator)
							{
								LogFile lf = new LogFile(Globals.sPrnGenLogFile, "===========================================\n\rCreating Print Object");
								if(lf != null)
								{
									lf = null;
								}
							}

							// Call building app - pass name / template / path & strings
							BuildPrintFile builder = new BuildPrintFile(this);

							builder.start();

							bDeviceBusy = true;
						}
						catch(Exception e)
						{
							System.out.println(e);

							// Release the build lock so later jobs can build
							freeBusyFlag();

							SetStatus(JOB_ERROR);
							bProgress = true;
						}
					}
					break;
				}

				case JOB_BUILDING_PRINT_IMAGE:
				{
					bDeviceBusy = true;

					// Mark temporary print file for deletion
					SetJobFlag(JOB_FLAG_DEL_TMP_PRINT);
					break;
				}

				case JOB_BUILDING_AUDIO_IMAGE:
				{
					bDeviceBusy = true;
					break;
				}

				default:
				{
					// get job status from device
					d.UpdateJobStatus(this);
					break;
				}
			}

			// Check if job has moved to next stage
			if(bProgress == true)
			{
				bJobProgress = true;

				bUpdated = true;
			}

		} while(bProgress == true);

		return bDeviceBusy;
	}

	/**
	 * The stop request is passed to the device only from the states listed. Every other state
	 * returns false and leaves the job alone.
	 */
	public boolean stopJob()
	{
		// Stop Job
		switch(GetStatus())
		{
			case JOB_RUNNING:
			case JOB_SCHEDULED:
			case JOB_SCHEDULE_JOB:
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_ERROR:
			case JOB_QUEUED:
			case JOB_NO_VALID_MEDIA:
			{
				d = GetDevice();
				d.StopJob(this);
				return true;
			}

			// Cant stop job - already completed or failed
			case JOB_COMPLETE:
			case JOB_LOST:
			case JOB_ABORTED_DEVICE:
			{
				return false;
			}

			default:
			{
				return false;
			}
		}
	}

	/**
	 * Works like stopJob. JOB_NO_VALID_MEDIA is accepted by stopJob but not here.
	 */
	public boolean pauseJob()
	{
		// Pause Job
		switch(GetStatus())
		{
			case JOB_RUNNING:
			case JOB_SCHEDULED:
			case JOB_SCHEDULE_JOB:
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_ERROR:
			case JOB_QUEUED:
			{
				d = GetDevice();
				d.PauseJob(this);
			    bUpdated = true;
				return true;
			}

			// Cant pause job - already completed or failed
			case JOB_COMPLETE:
			case JOB_ABORTED_DEVICE:
			case JOB_LOST:
			{
				return false;
			}

			default:
			{
				return false;
			}
		}
	}

	/**
	 * Puts a stopped, failed, lost or paused job back to JOB_IDLE with both image handles cleared,
	 * so both images are sent again. The accepted and rejected counts are kept.
	 */
	public boolean restartJob()
	{
		// Restart Job
		switch(GetStatus())
		{
			// Cant restart job
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_SCHEDULE_JOB:
			case JOB_SCHEDULED:
			case JOB_RUNNING:
			case JOB_COMPLETE:
			case JOB_ABORTED_DEVICE:
			case JOB_QUEUED:
			case JOB_PAUSING:
			{
				return false;
			}

			// reset handles and status
			case JOB_ERROR:
			case JOB_LOST:
			case JOB_STOPPED:
			case JOB_STOPPED_COMPLETE:
			case JOB_STOPPING:
			case JOB_PAUSE_COMPLETE:
			case JOB_PAUSED_MEDIA_COMPLETE:
			case JOB_NO_VALID_MEDIA:
			{
				// Reset handles
				SetDiscHandle(-1);
				SetPrintHandle(-1);

				// Reset status
				SetStatus(JOB_IDLE);

			    bUpdated = true;

				return true;
			}

			default:
			{
				return false;
			}
		}
	}

	/**
	 * Like restartJob but also clears the accepted and rejected counts. JOB_ERROR is refused here
	 * although restartJob accepts it, and JOB_COMPLETE is accepted here although restartJob
	 * refuses it.
	 */
	public boolean resetJob()
	{
		// Reset Job
		switch(GetStatus())
		{
			// Cant reset job - still active
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_SCHEDULE_JOB:
			case JOB_SCHEDULED:
			case JOB_RUNNING:
			case JOB_ERROR:
			case JOB_ABORTED_DEVICE:
			case JOB_QUEUED:
			case JOB_PAUSING:
			{
				return false;
			}

			// reset handles and status
			case JOB_COMPLETE:
			case JOB_LOST:
			case JOB_STOPPING:
			case JOB_STOPPED:
			case JOB_STOPPED_COMPLETE:
			case JOB_PAUSE_COMPLETE:
			case JOB_PAUSED_MEDIA_COMPLETE:
			case JOB_NO_VALID_MEDIA:
			{
				// Reset accepted
				SetAccepted(0);
				SetRejected(0);

				// Reset Print handle if present
				if((GetJobFlags() & (JOB_FLAG_PRINT | JOB_FLAG_SEND_PRINT)) != 0)
				{
					SetPrintHandle(-1);
				}

				// Reset Disc handle if present
				if((GetJobFlags() & (JOB_FLAG_COPY | JOB_FLAG_COMPARE_COPY | JOB_FLAG_SEND_DISC)) != 0)
				{
					SetDiscHandle(-1);
				}

				// Reset status
				SetStatus(JOB_IDLE);

				bUpdated = true;

				return true;
			}

			default:
			{
				return false;
			}
		}
	}


	// Check for delete enable
	public boolean isRemovable()
	{
		switch(GetStatus())
		{
			// Job Complete types
			case JOB_COMPLETE:
			case JOB_ERROR:
			case JOB_LOST:
			case JOB_ABORTED_DEVICE:
			case JOB_STOPPED_COMPLETE:
			case JOB_PAUSED_MEDIA_COMPLETE:
			case JOB_NO_VALID_MEDIA:

			// jobs not yet processed
			case JOB_IDLE:
			case JOB_SEND_DISC_IMAGE:
			case JOB_SEND_PRINT_IMAGE:
			case JOB_SCHEDULE_JOB:
			case JOB_SCHEDULED:
			{
				return true;
			}

			default:
			{
				return false;
			}
		}
	}

	// Check for any state where a stopped status is required
	public boolean isDone()
	{
		switch(GetStatus())
		{
			case JOB_COMPLETE:
			case JOB_ERROR:
			case JOB_LOST:
			{
				return true;
			}

			default:
			{
				return false;
			}
		}
	}

	public String getApiFile()
	{
		return ApiFile;
	}

	public void setApiFile(String value)
	{
		ApiFile = value;
	}

	public String getPublisher()
	{
		return Publisher;
	}

	public void setPublisher(String value)
	{
	    bUpdated = true;
		Publisher = value;
	}

	public String getPreparer()
	{
		return Preparer;
	}

	public void setPreparer(String value)
	{
	    bUpdated = true;
		Preparer = value;
	}

	public String getCopyright()
	{
		return Copyright;
	}

	public void setCopyright(String value)
	{
	    bUpdated = true;
		Copyright = value;
	}

	public String getBibliography()
	{
		return Bibliography;
	}

	public void setBibliography(String value)
	{
		Bibliography = value;
	}

	public String getAbstract()
	{
		return Abstract;
	}

	public void setAbstract(String value)
	{
		Abstract = value;
	}

	public String getVolident()
	{
		return Volident;
	}

	public void setVolident(String value)
	{
		Volident = value;
	}

	public String getPrinterType()
	{
		return PrinterType;
	}

	public void setPrinterType(String value)
	{
		PrinterType = value;
	}

	public String getBuildPath()
	{
		return BuildPath;
	}

	public void setBuildPath(String value)
	{
		BuildPath = value;
	}

	public boolean isComplete()
	{
		if(GetStatus() == JOB_COMPLETE)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * A media pause counts as an error here, as well as JOB_ERROR.
	 */
	public boolean isError()
	{
		if( (GetStatus() == JOB_ERROR) || (GetStatus() == JOB_PAUSED_MEDIA) )
		{
			return true;
		}
		
		return false;
	}

	public int getJobSource()
	{
		return iJobSource;
	}

	public void setJobSource(int Source)
	{
		iJobSource = Source;
	}

	/**
	 * Reads the update flag and clears it. A second call returns false until another setter or a
	 * state step sets the flag again.
	 */
	public boolean isUpdated()
	{
		if(bUpdated)
		{
			bUpdated = false;
			return true;
		}
		else
		{
			return false;
		}
	}

	// Flag indicating if job has encountered an API error
	public boolean getApiIsError()
	{
		return ApiIsError;
	}

	public void setApiIsError(boolean apiIsError)
	{
		ApiIsError = apiIsError;
	}

	public int getImageType()
	{
		return iImageType;
	}

	public int getPrintType()
	{
		return iPrintType;
	}

	// Returns job number
	public long GetJobNumber()
	{
		return MyJobNumber;
	}

	public void setImageType(int imageType)
	{
		iImageType = imageType;
	}

	public void setPrintType(int printType)
	{
		iPrintType = printType;
	}

	public boolean isFixate()
	{
		return bFixate;
	}

	public void setFixate(boolean fixate)
	{
		bFixate = fixate;
	}

	public boolean isColour()
	{
		return bColour;
	}

	public boolean isDraftMode()
	{
		return bDraftMode;
	}

	public String getSPrnFile()
	{
		return sPrnFile;
	}

	public String getSTemplate()
	{
		return sTemplate;
	}

	public Vector getVStrings()
	{
		return vStrings;
	}

	public void setColour(boolean colour)
	{
		bColour = colour;
	}

	public void setDraftMode(boolean draftMode)
	{
		bDraftMode = draftMode;
	}

	public void setPrnFile(String value)
	{
		sPrnFile = value;
	}

	public void setTemplate(String value)
	{
		sTemplate = value;
	}

	public void addString(String s)
	{
		vStrings.add(s);
	}

	public int getPrintSource()
	{
		return iPrintSource;
	}

	public void setPrintSource(int printSource)
	{
		iPrintSource = printSource;
	}

	public String getPrinterName()
	{
		return sPrinterName;
	}

	public void setPrinterName(String value)
	{
		sPrinterName = value;

	}

	public void setPrinterStrobe(int strobe)
	{
		iPrinterStrobe = strobe;
	}

	public void setPrinterX(int x)
	{
		iPrinterX = x;
	}

	public void setPrinterY(int y)
	{
		iPrinterY = y;
	}

	// Prevent multiple build jobs clashing
	boolean getBusyFlag()
	{
		synchronized (this)
		{
			if(BusyFlag == false)
			{
				BusyFlag = true;
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Clears the static build flag. Calling it when the flag is already clear does nothing.
	 */
	void freeBusyFlag()
	{
		synchronized (this)
		{
			if(BusyFlag == true)
			{
				BusyFlag = false;
			}
		}
	}

	// build PRN file thread - allow when device is occupied transferring data
	static class BuildPrintFile extends Thread
	{
		final Job job;

		BuildPrintFile(Job job)
		{
			this.job = job;
		}

		public void run()
		{
			try
			{
				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "BuildPrintFile Thread Started");
					if(lf != null)
					{
						lf = null;
					}
				}

				// Create and set up the settings object with the properties passed from the API
				CDprinterSettings settings = new CDprinterSettings();

				// Set device based variables

				settings.setPrinter(job.d.getPrinterName());
				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Printer Name="+job.d.getPrinterName());
					if(lf != null)
					{
						lf = null;
					}
				}

				settings.setTemplateFileName(job.sTemplate);
				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Template="+job.sTemplate);
					if(lf != null)
					{
						lf = null;
					}
				}

				settings.setPrintFile(job.sPrintPath);
				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Print Path="+job.sPrintPath);
					if(lf != null)
					{
						lf = null;
					}
				}

				settings.setInsertStrings(job.vStrings);
				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "String="+job.vStrings.toString());
					if(lf != null)
					{
						lf = null;
					}
				}

				// For these printer types, quality, media and brightness come from the job. For
				// all other types, strobe and brightness come from the device.
				if((job.d.GetPrinterType() == job.d.FLASH_JET) || (job.d.GetPrinterType() == job.d.FLASH_JET_2) || (job.d.GetPrinterType() == job.d.FLASH_JET_PRO))
				{
					settings.setPrintQuality(job.iQuality);
					settings.setPrintMedia(job.iMediaType);
					settings.setBrightness(job.iBrightness);

					if(Globals.bLogPrnGenerator)
					{
						LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Quality="+job.iQuality+",MediaType="+job.iMediaType+",Brightness="+job.iBrightness);
						if(lf != null)
						{
							lf = null;
						}
					}
				}
				else
				{
					settings.setStrobe(job.d.getPrinterStrobe());

					settings.setBrightness(job.d.getPrinterBrightness());
				}

				// Any quality other than PRINT_QUALITY_HIGH turns on draft mode.
				if(job.iPrintQuality == job.PRINT_QUALITY_HIGH)
				{
					settings.setDraft_mode(false);
				}
				else
				{
					settings.setDraft_mode(true);
				}

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Draft Mode="+job.iPrintQuality);
					if(lf != null)
					{
						lf = null;
					}
				}

				settings.ColorType[settings.cd_printer] = job.d.getPrinterColour();

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Colour="+job.d.getPrinterColour());
					if(lf != null)
					{
						lf = null;
					}
				}

				settings.setXoffset(job.d.getPrinterXOffset());

				settings.setYoffset(job.d.getPrinterYOffset());

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Offsets: X="+job.d.getPrinterXOffset()+",Y="+job.d.getPrinterYOffset());
					if(lf != null)
					{
						lf = null;
					}
				}

				// The background is set only when one was given. The default set in the
				// constructors is null.
				if(job.sPrintBackground != null)
				{
					settings.setBackgroundFileName(job.sPrintBackground);
				}

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Background="+job.sPrintBackground);
					if(lf != null)
					{
						lf = null;
					}
				}

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Starting Printer App");
					if(lf != null)
					{
						lf = null;
					}
				}

				// Initialise and run the CDprinterApp object
				CDprinterApp cdp = new CDprinterApp(settings, 1);

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Object="+cdp);
					if(lf != null)
					{
						lf = null;
					}
				}

				// Print file built - send it to the device
				job.SetStatus(job.JOB_SEND_PRINT_IMAGE);

				job.freeBusyFlag();
			}
			catch(Exception e)
			{
				job.freeBusyFlag();

				job.SetStatus(job.JOB_ERROR);
				System.out.println(e);

				if(Globals.bLogPrnGenerator)
				{
					LogFile lf = new LogFile(Globals.sPrnGenLogFile, "Exception : "+e);
					if(lf != null)
					{
						lf = null;
					}
				}
			}
			catch(Error err)
			{
				job.freeBusyFlag();

				job.SetStatus(job.JOB_ERROR);
				System.out.println("Error Trapped: "+err);
			}
		}
	}

	public int getPrintQuality()
	{
		return iPrintQuality;
	}

	public void setPrintQuality(int printQuality)
	{
		iPrintQuality = printQuality;
	}

	public void setPrintBackground(String sFile)
	{
		sPrintBackground = sFile;
	}

	public void setWriteSpeed(int iSpeed)
	{
		iWriteSpeed = iSpeed;
	}

	public void setMaxBad(int iBad)
	{
		iMaxBad = iBad;
	}

	public void setAudioTracks(Vector audioTracks)
	{
		AudioTracks = audioTracks;
	}

	public void setAutoDeleteApi(boolean autoDeleteApi)
	{
		bAutoDeleteAPI = autoDeleteApi;
	}

	public boolean getAutoDeleteApi()
	{
		return bAutoDeleteAPI;
	}

	public void setDiscSource(int discSource)
	{
		iDiscSource = discSource;
	}

	public int getDiscSource()
	{
		return iDiscSource;
	}

	public String getFTPPassword()
	{
		return FTPPassword;
	}

	public String getFTPUrl()
	{
		return FTPUrl;
	}

	public String getFTPUser()
	{
		return FTPUser;
	}

	public void setFTPPassword(String value)
	{
		FTPPassword = value;
	}

	public void setFTPUrl(String value)
	{
		FTPUrl = value;
	}

	public void setMediaType(int mediaType)
	{
		iMediaType = mediaType;
	}

	public void setQuality(int quality)
	{
		iQuality = quality;
	}

	public void setBrightness(int brightness)
	{
		iBrightness = brightness;
	}

	public void setFTPUser(String value)
	{
		FTPUser = value;
	}

	public boolean getInstantStart()
	{
		return bInstantStart;
	}

	public void setInstantStart(boolean instantStart)
	{
		bInstantStart = instantStart;
	}

	/**
	 * Once paths are merged, bMergePaths stays true; there is no call here to clear it.
	 */
	public void setMergePaths(Vector MergeSource, Vector MergeDestination)
	{
		bMergePaths = true;
		vMergeSource= MergeSource;
		vMergeDestination = MergeDestination;
	}

	public Vector getMergeSource()
	{
		return vMergeSource;
	}

	public Vector getMergeDest()
	{
		return vMergeDestination;
	}

	public boolean getMerge()
	{
		return bMergePaths;
	}
}
