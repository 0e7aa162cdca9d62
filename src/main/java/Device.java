/*
 * Talks to a disc-production device over two TCP ports: short fixed-size command packets go to
 * TN_CMD_PORT and image payloads stream over TN_DATA_PORT. Each command method takes the comms
 * lock with getCommsMutex, opens a fresh command socket through CreateDeviceCommandSocket, writes
 * one TN_PACKET_SIZE request and usually reads one reply whose first byte is a status code, then
 * closes the socket and hands the token back with releaseCommsMutex. Image uploads and downloads
 * need the caller to hold the newest token from getDownloadMutex; the Send and Get file methods
 * then win the device's transfer slot through GetDownloadBusy and pass the work to a
 * RemoteFileTransfer thread, which reports back through iDownloadBusy, bTransferComplete and the
 * shared JobHandle. Multi-byte packet fields are little-endian and are packed and parsed by the
 * Int*ToBuffer and BufferTo* helpers. Device facts such as drive counts, printer settings and
 * firmware are cached in fields that GetDeviceAttributes fills.
 */
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

// This class provides an interface to POBS devices over TCP/IP

public class Device
{
    final boolean SHUTDOWN_SOCKETS = true;
    /**
     * Values stored in iStatus through SetDeviceStatus and read back by GetDeviceStatus; every
     * constructor starts a device at TN_DEVICE_ENABLED.
     */
    public final int TN_DEVICE_ENABLED=1;
    public final int TN_DEVICE_DISABLED=2;

    /**
     * Job-flag bits, one per bit position, so several can be ORed into one word; for example
     * NW_JOB_COPY | NW_JOB_PRINT is 0x41. CreateDeviceJob tests the COPY and PRINT bits to insist
     * on the matching image handle, and the word travels at offset 28 of the create-job packet or
     * offset 45 of the instant-load header.
     */
    public final int NW_JOB_COPY 		= 0x01;
    public final int NW_JOB_COMPARE_COPY	= 0x02;
    public final int NW_JOB_COMPARE_MASTER	= 0x04;
    public final int NW_JOB_READ 		= 0x08;
    public final int NW_JOB_COPY_ON_FLY		= 0x10;
    public final int NW_JOB_READ_PRINT		= 0x20;
    public final int NW_JOB_PRINT		= 0x40;
    public final int NW_JOB_ERASE		= 0x80;
    public final int NW_JOB_NO_MASTER		= 0x0100;
    public final int NW_JOB_BATCH_COPY		= 0x0200;
    public final int NW_JOB_QUICK_COPY		= 0x0400;
    public final int NW_JOB_AUTOCYCLE		= 0x0800;
    public final int NW_JOB_BURN_FLAG		= 0x1000;

    /**
     * Result codes of isNetworkMode and isOldNetworkMode. genericNetworkCommand reuses the two
     * negative ones, NW_MODE_TIMEOUT when the reply stream ends before any byte and NW_MODE_NO
     * when an exception is thrown, so its callers test for a negative result rather than for one
     * value.
     */
    public final int NW_MODE_OK		= 0;
    public final int NW_MODE_NO		= -1;
    public final int NW_MODE_TIMEOUT	= -2;

    /**
     * Per-colour ink percentages, written only by the four-ink printer branch of
     * GetDeviceAttributes from reply bytes 28 to 31 in the order K, C, M, Y; other printer types
     * leave the last values in place.
     */
    public int CInkLevel;
    public int MInkLevel;
    public int YInkLevel;
    public int KInkLevel;

    public final boolean bVerbose = false;

    /**
     * Printer type codes, matched against byte 4 of the inquiry reply after masking it to 0..255.
     * A code outside this table, or NO_PRINTERS, leaves iPrinterCount at 0.
     */
    public final byte NO_PRINTERS = 0;
    public final byte PRIMERA_LC = 1;
    public final byte RIMAGE_PAR = 2;
    public final byte VERITY_LC = 3;
    public final byte RQ_POWER_PRO = 4;
    public final byte SIG_PRO = 5;
    public final byte INSCRIPTA = 6;
    public final byte PRIMERA_LC_PRO = 7;
    public final byte TEAC_P55 = 8;
    public final byte FLASH_JET = 9;
    public final byte RQ_POWER_PRO_3 = 10;
    public final byte FLASH_JET_PRO = 11;
    public final byte TEAC_P55C = 12;
    public final byte FLASH_JET_2 = 13;

    /**
     * Every command request is TN_PACKET_SIZE bytes and most replies are read back into the same
     * 128-byte array; TN_REPLY_SHORT_SIZE is the exact reply length getMediaTypePresent waits for
     * before it scans the media list.
     */
    public final int TN_PACKET_SIZE = 128;
    public final int TN_REPLY_SHORT_SIZE = 32;
    public final int TN_REPLY_BIG_SIZE = 128;

    /**
     * Command codes placed in byte 0 of a request on the command port. Replies start with a code
     * from the same table: TN_ACCEPT_REQUEST (16) for success, TN_ACCEPT_JOB for a created job,
     * TN_JOB_COMPLETE after a finished upload and TN_REJECT_HD_NOT_ENOUGH_SPACE for a refused one.
     */
    public final byte TN_CHECK_FOR_JOB = 0;
    public final byte TN_SEND_RQUEST_IMAGE = 1;
    public final byte TN_RECEIVE_IMAGE = 2;
    public final byte TN_GET_JOB_WITH_IMAGE = 3;
    public final byte TN_SEND_ISO_IMAGE = 4;
    public final byte TN_SEND_AUDIO_IMAGE = 5;
    public final byte TN_GET_ISO_INFO = 6;
    public final byte TN_TERMINATE_CONECTION = 7;
    public final byte TN_JOB_COMPLETE = 8;
    public final byte TN_SEND_PRINT_IMAGE = 9;
    public final byte TN_REQUEST_DIR = 10;
    public final byte TN_INQUIRY = 11;
    public final byte TN_REQUEST_STATUS = 12;
    public final byte TN_REQUEST_SETUP = 13;
    public final byte TN_UPLOAD_PRINT = 14;
    public final byte TN_SEND_PRINT = 15;
    public final byte TN_ACCEPT_REQUEST = 16;
    public final byte TN_REJECT_REQUEST = 17;
    public final byte TN_ABORT_JOB = 18;
    public final byte TN_SEND_IMAGE = 19;
    public final byte TN_KILL_JOB = 20;
    public final byte TN_CREATE_JOB = 21;
    public final byte TN_GET_JOB_STATUS = 22;
    public final byte TN_DELETE_IMAGE = 23;
    public final byte TN_ACCEPT_JOB = 24;
    public final byte TN_QUEUE_FULL = 25;
    public final byte TN_ACK_DONE = 26;
    public final byte TN_RELEASE_DOWNLOAD = 27;
    public final byte TN_ERROR_BURN_MISMATCH = 28;
    public final byte TN_REJECT_JOB = 29;
    public final byte TN_NOT_NETWORK_MODE = 30;
    public final byte TN_JOB_RENAME_IMAGE = 31;
    public final byte TN_GET_LOADER_STATUS = 32;
    public final byte TN_JOB_REQUEST_NAME = 33;
    public final byte TN_JOB_FORMAT_HD = 34;
    public final byte TN_UPDATE_FIRMWARE = 35;
    public final byte TN_UPDATE_LOADER_FIRMWARE = 36;
    public final byte TN_REQUEST_JOB_LIST = 37;
    public final byte TN_REQUEST_DIR_LIST = 38;
    public final byte TN_GET_NW_MODE = 39;
    public final byte TN_UPDATE_DRIVE_FIRMWARE = 40;
    public final byte TN_PAUSE_JOB = 41;
    public final byte TN_ACK_PAUSE = 42;
    public final byte TN_REJECT_HD_NOT_ENOUGH_SPACE = 43;
    public final byte TN_JOB_FIND_DISC_IMAGE_BY_NAME = 44;
    public final byte TN_JOB_FIND_PRINT_IMAGE_BY_NAME = 45;
    public final byte TN_REQUEST_DIR_BINARY = 46;
    public final byte TN_OVERWRITE_DIR_BINARY = 47;
    public final byte TN_PUT_DIR_BINARY = 48;
    public final byte TN_STOP_JOB_EOD = 49;
    public final byte TN_GET_FILE_LIST = 50;
    public final byte TN_WRONG_MEDIA_TYPE = 51;
    public final byte TN_GET_MEDIA_SETTINGS = 52;

    /**
     * File-type codes sent in byte 1 of a data-port header. The four virtual types (5, 6, 7 and 9)
     * are built on this side, so the transfer thread announces them as the type it actually
     * streams: the raw type of the same media for ISO, TN_FILE_IS_RQ_IMAGE for audio.
     */
    public final byte TN_FILE_IS_UNSUPPORTED = 0; 	// The file is not supported(by AutoLoader POBS)
    public final byte TN_FILE_IS_RQ_IMAGE = 1; 		// The file is a POBS disc image.
    public final byte TN_FILE_IS_PRN = 2; 		// The file is a printer OCP output file.
    public final byte TN_FILE_IS_RAW_CD = 3; 		// The file is RAW RQ CD image
    public final byte TN_FILE_IS_RAW_DVD = 4;		// The file is RAW RQ DVD image
    public final byte TN_FILE_IS_VIRTUAL_ISO_CD = 5;	// The file is ISO9660 CD image
    public final byte TN_FILE_IS_VIRTUAL_AUDIO_CD = 6;	// The file is AUDIO CD image
    public final byte TN_FILE_IS_VIRTUAL_ISO_DVD = 7;	// The file is ISO9660 DVD image
    public final byte TN_FILE_IS_RAW_BD = 8;		// The file is RAW RQ BD image
    public final byte TN_FILE_IS_VIRTUAL_ISO_BD = 9;	// The file is ISO9660 BD image


    /**
     * Job state codes as reported at offset 24 of a TN_GET_JOB_STATUS reply; UpdateJobStatus
     * translates the ones it recognises into the Job class's status values. The numbering jumps
     * from 23 to 29.
     */
    private final byte NW_JOB_STATE_FREE 		= 0;
    private final byte NW_JOB_STATE_SCHEDULED 	        = 1;
    private final byte NW_JOB_STATE_DOWNLOADING 	= 2;
    private final byte NW_JOB_STATE_DOWNLOADED 	        = 3;
    private final byte NW_JOB_STATE_RUNNING 		= 4;
    private final byte NW_JOB_STATE_DONE 		= 5;
    private final byte NW_JOB_STATE_ERROR 		= 6;
    private final byte NW_JOB_STATUE_WAIT_BUILD         = 7;
    private final byte NW_JOB_STATE_BUILDING            = 8;
    private final byte NW_JOB_STATE_QUEUED              = 9;
    private final byte NW_JOB_STATE_COMPLETED	        = 10;
    private final byte NW_JOB_STATE_CREATING		= 11;
    private final byte NW_JOB_SOURCE_API		= 12;
    private final byte NW_JOB_SOURCE_GUI		= 13;
    private final byte NW_JOB_STATE_LOADER_ERROR	= 14;
    private final byte NW_JOB_STATE_STOPPING		= 15;
    private final byte NW_JOB_STATE_STOPPED		= 16;
    private final byte NW_JOB_STATE_ABORTED		= 17;
    private final byte NW_JOB_STATE_BURN_MISMATCH	= 18;
    private final byte NW_JOB_STATE_LOADER_OK    	= 19;
    private final byte NW_JOB_STATE_KILLED		= 20;
    private final byte NW_JOB_STATE_PAUSING             = 21;
    private final byte NW_JOB_STATE_PAUSED		= 22;
    private final byte NW_JOB_STATE_PAUSED_MEDIA	= 23;
    private final byte NW_JOB_STATE_INPUT_EMPTY 	= 29;

    /**
     * Version codes for the first byte of an image file: a media bit (128 for DVD, 64 for BD, 32
     * for HDDVD, none for CD) added to a format version (3 legacy, 4 current). getRQIFileMediaType
     * relies on these sums, for example 128 + 4 = 132 for a current DVD image.
     */
    public final int IMAGE_FILE_LEGACY_VERSION = 3;
    public final int IMAGE_FILE_VERSION = 4;
    public final int DVD_IMAGE_FILE_VERSION = 128;
    public final int BD_IMAGE_FILE_VERSION = 64;
    public final int HDDVD_IMAGE_FILE_VERSION = 32;

    /**
     * Media type codes returned by getRQIFileMediaType and matched by getMediaTypePresent against
     * the list in a TN_GET_MEDIA_SETTINGS reply; MEDIA_TYPE_ANY in that list stands for every
     * media type.
     */
    public final int MEDIA_TYPE_UNKNOWN = -1;
    public final int MEDIA_TYPE_ANY = 0;
    public final int MEDIA_TYPE_CD      = 1;
    public final int MEDIA_TYPE_CD_RW   = 2;
    public final int MEDIA_TYPE_DVD     = 3;
    public final int MEDIA_TYPE_DVD_RW  = 4;
    public final int MEDIA_TYPE_DVD_DL  = 5;
    public final int MEDIA_TYPE_BD      = 6;
    public final int MEDIA_TYPE_BDRE    = 7;
    public final int MEDIA_TYPE_BD_DL   = 8;
    public final int MEDIA_TYPE_BDRE_DL = 9;
    public final int MEDIA_TYPE_HDDVD    = 10;
    public final int MEDIA_TYPE_HDDVD_DL = 11;
    public final int MEDIA_TYPE_HDDVD_RW    = 12;
    public final int MEDIA_TYPE_HDDVD_RW_DL = 13;

    /**
     * Values for iDiscSource, set through setDiscSource; every constructor starts at
     * DISC_IMAGE_IS_LOCAL.
     */
    public final int DISC_IMAGE_IS_LOCAL = 0;
    public final int DISC_IMAGE_IS_FTP = 1;

    /**
     * Set by GetDeviceAttributes when inquiry byte 21 equals 1 and cleared otherwise.
     */
    private boolean bRQuest;
    /**
     * Milliseconds; used as the inquiry read timeout.
     */
    private final int ONE_SECOND = 1000;
    /**
     * Last formatted ink text, replaced by GetDeviceAttributes, UpdateJobStatus and, for the
     * second printer group, by GetInkLevelsString while it builds the string; empty until one of
     * them runs.
     */
    private String DeviceInkLevels = "";

    /**
     * Builders for virtual ISO and audio images, created by the transfer thread for each such send
     * and left in place afterwards; GetFileTransferPercent asks them for progress while a virtual
     * image is being built.
     */
    private ISOBuilder ib = null;
    private AudioBuilder ab = null;
    private boolean bWindowsOS;
    /**
     * True from the start of the three-argument constructor until its background lookup thread has
     * finished SetDeviceIP.
     */
    private boolean bGettingFastIPFlag = false;
    /**
     * Download lock: iDownloadMutex is 1 while a token is out, and iMutexCount is the most
     * recently issued token, which every Send and Get file method compares with the caller's
     * token.
     */
    private int iDownloadMutex;
    private int iMutexCount;
    /**
     * Cleared when a transfer is granted or a send thread starts, set true when an upload gets its
     * final reply, when a download ends without abort, or when ReleaseFileTransferPermision runs;
     * read through GetTransferComplete.
     */
    private boolean bTransferComplete;


    Vector vRemoteFiles = new Vector();

    int iMyIp;

    /**
     * Fixate flag, sent as byte 2 (1 or 0) of every upload header; set through setFixate.
     */
    private boolean bFixate;

    /**
     * Fixed TCP ports: short command packets go to TN_CMD_PORT and image data to TN_DATA_PORT.
     */
    static final int TN_CMD_PORT = 23034;
    static final int TN_DATA_PORT = 23035;

    /**
     * Cleared by StopPolling and read by GetPollState.
     */
    boolean bRunning;		// Polling this device ?

    int iAutoloader;		// Autoloader Present ?
    int iCDDriveCount;	// Number of CD Drives (off-line drives)
    int iDVDDriveCount;	// Number of DVD Drives
    int iBDDriveCount;          // Number of BD Drives
    int iBDDLDriveCount;
    int iHDSLDriveCount;
    int iHDDLDriveCount;
    int iPrinterCount;	// Number Of Printers
    int iPrinterType;		// Installed Printer type
    int iPrinterBrightness;
    int iStatus;		// Device state

    int iFirmware;		// Firmware Version Number
    int iFirmwareMinor;

    boolean iAlive;		//device is alive
    String sIP;			//hostname/IP Address of device
    /**
     * Resolved device address; null means unresolved, and both socket factories call SetDeviceIP
     * to fill it before connecting.
     */
    InetAddress iIP;		// Symbolic IP address of device
    /**
     * Transfer thread of the latest Send or Get file call; null until the first one, so
     * GetSentFileHandle, GetFileTransferPercent and abortTransfer need a transfer to have been
     * started.
     */
    RemoteFileTransfer r;
    /**
     * Set by GetDownloadBusy when a transfer is granted and cleared by the transfer thread, and by
     * SendFirmware, when it ends; while it is true no new transfer is granted.
     */
    boolean iDownloadBusy;	//true if a file is being downloaded
    String sDeviceName;		//Symbolic Device name

    /**
     * Set by GetDeviceAttributes for the printer types the switch marks as API compatible; read by
     * isPrinterApiCompatible.
     */
    boolean bPrinterApiComptable;
    String sPrinterName;
    int iPrinterStrobe;

    /**
     * True when inquiry byte 32 equals 1.
     */
    boolean TNFastStart=false;
    boolean bFixedIP=false;

    /**
     * Printer offsets from inquiry bytes 18 and 19, kept as signed bytes in the range -128..127.
     */
    int iOffsetX, iOffsetY;
    int iPrinterColour;

    /**
     * Read by the transfer thread when it estimates and builds an ISO image; the ISO send methods
     * set it from their argument.
     */
    boolean bJoliet;		// Should ISO Creation be joliet compatible ?

    /**
     * Job of the current upload. The transfer thread reads its metadata, FTP settings and download
     * token from here and writes status and remote handle back, so it must be set before the
     * thread starts.
     */
    Job JobHandle;		// Job of the current transfer
    boolean ProgressFlag=true;
    /**
     * Shared by all instances; each constructor uses it once to set bWindowsOS.
     */
    static Globals g = new Globals();

    int iDiscSource;
    boolean bImageIsFTP = false;

    /**
     * Comms lock guarding command exchanges: iCommsMutex is 1 while held and iCommsMutexCount is
     * the newest token; releaseCommsMutex clears the lock only for that token.
     */
    int iCommsMutex;
    int iCommsMutexCount;

    /**
     * Builds a device without touching the network; iIP stays null until SetDeviceIP or a socket
     * factory resolves sIP.
     */
    public Device()
    {
        ib = null;
        iAutoloader=0;
        iCDDriveCount=0;
        iDVDDriveCount=0;
        iBDDriveCount=0;
        iPrinterCount=0;
        iPrinterType=NO_PRINTERS;
        iCommsMutex=0;
        iCommsMutexCount=0;
        iStatus=TN_DEVICE_ENABLED;
        sIP="0.0.0.0";
        iDownloadMutex=0;
        iMutexCount=0;
        bPrinterApiComptable=false;
        bWindowsOS=g.checkOSChar('d',3);

        iDiscSource = DISC_IMAGE_IS_LOCAL;

    }

    /**
     * Resolves the given host at once by opening and closing a connection to the data port; the
     * call blocks until that connect succeeds or fails, and a failure only leaves iIP null for
     * later resolution.
     */
    public Device(String sDevIP)
    {
        ib = null;
        sIP = sDevIP;

        // Retrieve Devices Symbolic IP address
        try
        {
            Socket s = new Socket(sIP,TN_DATA_PORT);
            iIP=s.getInetAddress();
            s.close();
        }
        catch(Exception e)
        {
            iIP = null;
        }


        // Initialise Some device parameters
        iAutoloader=0;
        iCDDriveCount=0;
        iDVDDriveCount=0;
        iBDDriveCount=0;
        iPrinterCount=0;
        iPrinterType=NO_PRINTERS;
        iStatus=TN_DEVICE_ENABLED;
        iDownloadMutex=0;
        iMutexCount=0;
        bPrinterApiComptable=false;
        bWindowsOS=g.checkOSChar('d',3);

        iDiscSource = DISC_IMAGE_IS_LOCAL;
    }

    /**
     * Returns at once and resolves the address on a GetFastIPAddress thread. sIP is assigned
     * before start(), so the thread sees it; the fields set after start() are not used by that
     * thread.
     */
    public Device(String sDevName, String sDevIP, boolean FixedIP)
    {
        ib = null;
        sIP = sDevIP;
        iIP=null;
        // Raised before the thread starts so GetFastIFlag reports the lookup from the first
        // moment; the thread clears it when SetDeviceIP returns.
        bGettingFastIPFlag = true;

        // get Symbolic IP in thread
        GetFastIPAddress gfip = new GetFastIPAddress(this);
        gfip.start();

        bFixedIP=FixedIP;



        // Initialise Some device parameters
        sDeviceName = sDevName;
        iAutoloader=0;
        iCDDriveCount=0;
        iDVDDriveCount=0;
        iBDDriveCount=0;
        iPrinterCount=0;
        iPrinterType=NO_PRINTERS;
        iStatus=TN_DEVICE_ENABLED;
        iDownloadMutex=0;
        iMutexCount=0;
        bPrinterApiComptable=false;
        bWindowsOS=g.checkOSChar('d',3);

        iDiscSource = DISC_IMAGE_IS_LOCAL;
    }

    /**
     * True while the constructor's background address lookup is still running.
     */
    boolean GetFastIFlag()
    {
        return(bGettingFastIPFlag);
    }

    boolean GetFixedIP()
    {
        return (bFixedIP);
    }

    /**
     * Formats ink information for the two printer groups that report two cartridge slots, each as
     * a type code plus a level. The first group returns a new string without touching any field;
     * the second writes its text into DeviceInkLevels as it goes and returns that field. Any other
     * printer type yields an empty string.
     */
    String GetInkLevelsString(int Ink1Type, int Ink2Type, int Ink1Level, int Ink2Level)
    {
        if(iPrinterType!=PRIMERA_LC_PRO && iPrinterType!=FLASH_JET_PRO)
        {
            // Each slot with type 1, 2 or 3 becomes a labelled percentage and any other type a
            // single space; the two slots are joined by one space. For example types 0 and 2 with
            // a second level of 60 give two spaces followed by the labelled 60%.
            if(iPrinterType==FLASH_JET || iPrinterType==FLASH_JET_2)
            {
                String sInk1, sInk2;

                switch(Ink1Type)
                {
                    case 0:
                        sInk1=" ";
                        break;

                    case 1:
                        sInk1="C56="+Ink1Level+"%";
                        break;

                    case 2:
                        sInk1="C57="+Ink1Level+"%";
                        break;

                    case 3:
                        sInk1="C58="+Ink1Level+"%";
                        break;

                    default:
                        sInk1=" ";
                        break;
                }

                switch(Ink2Type)
                {
                    case 0:
                        sInk2=" ";
                        break;

                    case 1:
                        sInk2="C56="+Ink2Level+"%";
                        break;

                    case 2:
                        sInk2="C57="+Ink2Level+"%";
                        break;

                    case 3:
                        sInk2="C58="+Ink2Level+"%";
                        break;

                    default:
                        sInk2=" ";
                        break;
                }

                return (sInk1+" "+sInk2);
            }
            else if(iPrinterType==TEAC_P55 || iPrinterType==TEAC_P55C)
            {
                // The cartridge name for type 0..3 starts DeviceInkLevels, the first level
                // follows, and the second level is added as a transfer figure.
                if(Ink1Type!=(byte)-1)
                {
                    switch(Ink1Type)
                    {
                        case 0:
                            DeviceInkLevels="Black ";
                            break;

                        case 1:
                            DeviceInkLevels="Color ";
                            break;

                        case 2:
                            DeviceInkLevels="Photo ";
                            break;

                        case 3:
                            DeviceInkLevels="Versamax ";
                            break;

                        default:
                            break;
                    }

                    // Levels 0..200 print as percentages and anything else prints as unknown. For
                    // example type 0 with level 75 and a second level of 250 gives "Black 75%",
                    // while a second level of 50 gives "Black 75% Transfer 50%".
                    if(Ink1Level>=0 && Ink1Level<=200)
                    {
                        DeviceInkLevels += Ink1Level+"%";
                    }
                    else
                    {
                        DeviceInkLevels+=" (Unknown)";
                    }

                    if(Ink2Level>=0 && Ink2Level<=200)
                    {
                        DeviceInkLevels+=" Transfer "+Ink2Level+"%";
                    }

                    return (DeviceInkLevels);
                }
            }
        }

        // Reached for printer types outside both groups and when the first type equals (byte)-1.
        return("");
    }

    public String getDeviceInkLevels()
    {
        return(DeviceInkLevels);
    }

    public boolean getFastStart()
    {
        return(TNFastStart);
    }

    public void SetDeviceName(String sName)
    {
        sDeviceName = sName;
    }

    public String GetDeviceName()
    {
        return(sDeviceName);
    }

    public void StopPolling()
    {
        bRunning = false;
    }

    public boolean GetPollState()
    {
        return(bRunning);
    }

    public void SetAllowedProgress(boolean b)
    {
        ProgressFlag = b;
    }

    public boolean GetAllowedprogress()
    {
        return (ProgressFlag);
    }

    /**
     * Grants the single transfer slot: it fails at once if a transfer is already flagged busy,
     * otherwise asks the device through GetFileTransferPermision and marks the slot busy only on
     * acceptance. The whole network round trip runs while this object's monitor is held, so the
     * synchronized mutex methods called from other threads wait behind it.
     */
    private synchronized boolean GetDownloadBusy()
    {
        if(!iDownloadBusy)
        {
            if(GetFileTransferPermision())
            {
                bTransferComplete=false;
                iDownloadBusy=true;
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Non-blocking: returns a new token (1, 2, 3 and so on) when the lock is free and 0 when it is
     * already held. The caller passes the token to a Send or Get file method and later to
     * releaseDownloadMutex.
     */
    public synchronized int getDownloadMutex()
    {
        if(iDownloadMutex==0)
        {
            iDownloadMutex=1;
            iMutexCount++;

            return(iMutexCount);
        }

        return(0);
    }

    /**
     * Only the newest token unlocks, so a holder of an older token can't clear a later grant; an
     * unknown token is ignored.
     */
    public synchronized void releaseDownloadMutex(int iMutex)
    {
        if(iMutex==iMutexCount)
        {
            iDownloadMutex=0;
        }
    }

    /**
     * Returns a token of at least 1 when the comms lock is won, retrying 20 times at 500 ms (10
     * seconds in all) while it is taken, and 0 when it never frees. Every command method pairs it
     * with releaseCommsMutex on all of its exits.
     */
    public synchronized int getCommsMutex(String Caller)
    {
        if(iCommsMutex==0)
        {
            iCommsMutex=1;
            iCommsMutexCount++;

            return(iCommsMutexCount);
        }
        else
        {
            // The method is synchronized, so the sleeping thread keeps the monitor and other
            // getCommsMutex callers queue on it; releaseCommsMutex is not synchronized, which lets
            // the current holder clear the flag during this wait. An interrupted sleep is
            // swallowed and still uses up one retry.
            for(int iRetry=20; iRetry>0; iRetry--)
            {
                try
                {
                    Thread.sleep(500);
                    if(iCommsMutex==0)
                    {
                        iCommsMutex=1;
                        iCommsMutexCount++;

                        return(iCommsMutexCount);
                    }
                }
                catch(Exception e)
                {
                }
            }

            // Token 0 after a failed wait; once any token has been issued, releaseCommsMutex(0)
            // leaves the lock alone.
            return (0);
        }
    }

    /**
     * Clears the lock only when given the newest token.
     */
    public void releaseCommsMutex(int iMutex)
    {
        if(iMutex==iCommsMutexCount)
        {
            iCommsMutex=0;
        }
    }

    /**
     * GetFileTransferPercent returns -1 once the busy flag is cleared, so callers read the final
     * outcome here.
     */
    public boolean GetTransferComplete()
    {
        return(bTransferComplete);
    }

    /**
     * Firmware is a 32-bit number in hundredths: 250 shows as "2.5" and 499 as "4.99". Only for
     * 499 with a positive minor number is the minor appended, so minor 3 gives "4.99.3".
     */
    public String getFirmwareVersion()
    {
        double dFirmware=iFirmware;
        dFirmware/=100;

        String s=""+dFirmware;

        if(iFirmware==499 && (iFirmwareMinor>0))
        {
            s+="."+iFirmwareMinor;
        }

        return(s);
    }

    /**
     * Minor number in hundredths as a double, so 3 gives "0.03".
     */
    public String getFirmwareMinorVersion()
    {
        double dFirmware=iFirmwareMinor;
        dFirmware/=100;

        String s=""+dFirmware;

        return(s);
    }

    public boolean getRQuest()
    {
        return (true);
    }

    public void setFTP(boolean b)
    {
        bImageIsFTP=b;
    }

    public boolean getFTP()
    {
        return(bImageIsFTP);
    }

    /**
     * Sends TN_INQUIRY and caches the reply's printer, drive, firmware and flag fields in this
     * object. Returns false when no command socket can be made or the exchange throws;
     * isNetworkMode, isOldNetworkMode and isPrinterApiCompatible run it first to refresh these
     * fields.
     */
    public boolean GetDeviceAttributes()
    {
        int iMutex=0;
        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];
            // Taken before the socket exists so the inquiry can't interleave with another command;
            // the early return below hands it back.
            iMutex=getCommsMutex("Get Device Attributes");

            Socket s = CreateDeviceCommandSocket();
            if(s==null)
            {
                releaseCommsMutex(iMutex);
                return (false);
            }

            s.setSendBufferSize(1600);
            s.setReceiveBufferSize(1600);

            int iCount=s.getSendBufferSize();
            iCount=s.getReceiveBufferSize();

            // A one-second read timeout, against 15 seconds in most commands; a late reply throws
            // SocketTimeoutException and the method returns false.
            s.setSoTimeout(ONE_SECOND);

            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create Job
            Job[0]=this.TN_INQUIRY;

            for (iCount = 1; iCount < TN_PACKET_SIZE; iCount++)
            {
                Job[iCount] = 0;
            }

            // One read into the same array: a short reply leaves the remaining bytes as they were
            // in the request, which are zero except byte 0.
            os.write(Job);

            // Read "Accept" Response
            is.read(Job);

            // Byte 4 masked to 0..255 picks the printer type; the count starts at 1 and the switch
            // sets it back to 0 for no printer or an unrecognised code.
            iPrinterType=Job[4];
            iPrinterType &= 0xff;
            iPrinterCount=1;

            bPrinterApiComptable=false;
            sPrinterName="";

            // Strobe and colour are masked to 0..255, but the offsets (bytes 18 and 19) and
            // brightness (byte 22) stay signed, so a byte of 0xFE gives -2.
            iPrinterStrobe = Job[17] & 0xff;
            iOffsetX = Job[18];
            iOffsetY = Job[19];
            iPrinterColour = Job[20]&0xff;

            iPrinterBrightness = Job[22];

            switch(iPrinterType)
            {
                case NO_PRINTERS:
                    iPrinterCount=0;
                    break;

                case PRIMERA_LC:
                    bPrinterApiComptable=true;
                    sPrinterName="Signature4";
                    break;

                case RIMAGE_PAR:
                    bPrinterApiComptable=true;
                    sPrinterName="Prism";
                    break;

                case VERITY_LC:
                    sPrinterName="OptiPrinter";
                    break;

                case RQ_POWER_PRO:
                    bPrinterApiComptable=true;
                    sPrinterName="PowerPro";
                    break;

                case PRIMERA_LC_PRO:
                case SIG_PRO:
                    bPrinterApiComptable=true;
                    sPrinterName="SignaturePro";

                    break;

                case TEAC_P55:
                case TEAC_P55C:
                {
                    bPrinterApiComptable=true;
                    sPrinterName="Teac P55";

                    // Two-slot printers: bytes 28 and 29 hold the slot types and 30 and 31 their
                    // levels, all masked to 0..255, and GetInkLevelsString formats them.
                    int Ink1Type=(Job[28]&0xff);
                    int Ink2Type=(Job[29]&0xff);

                    int Ink1Level=(Job[30]&0xff);
                    int Ink2Level=(Job[31]&0xff);

                    DeviceInkLevels=GetInkLevelsString(Ink1Type, Ink2Type, Ink1Level, Ink2Level);
                }

                break;

                case FLASH_JET:
                {
                    bPrinterApiComptable=true;
                    sPrinterName="FlashJet 4800";

                    int Ink1Type=(Job[28]&0xff);
                    int Ink2Type=(Job[29]&0xff);

                    int Ink1Level=(Job[30]&0xff);
                    int Ink2Level=(Job[31]&0xff);

                    DeviceInkLevels=GetInkLevelsString(Ink1Type, Ink2Type, Ink1Level, Ink2Level);
                }
                break;

                case FLASH_JET_2:
                {
                    bPrinterApiComptable=true;
                    sPrinterName="FlashJet 2";

                    int Ink1Type=(Job[28]&0xff);
                    int Ink2Type=(Job[29]&0xff);

                    int Ink1Level=(Job[30]&0xff);
                    int Ink2Level=(Job[31]&0xff);

                    DeviceInkLevels=GetInkLevelsString(Ink1Type, Ink2Type, Ink1Level, Ink2Level);
                }
                break;

                case FLASH_JET_PRO:
                    bPrinterApiComptable=true;
                    sPrinterName="FlashJet Pro";

                    bPrinterApiComptable=true;
                    sPrinterName="FlashJet Pro";

                    // Four-ink printer: bytes 28..31 are the K, C, M and Y levels, reordered for
                    // display, so K=80, C=50, M=40 and Y=30 give "C=50%,M=40%,Y=30%,K=80%".
                    KInkLevel=(Job[28]&0xff);
                    CInkLevel=(Job[29]&0xff);
                    MInkLevel=(Job[30]&0xff);
                    YInkLevel=(Job[31]&0xff);

                    DeviceInkLevels="C="+CInkLevel+"%,M="+MInkLevel+"%,Y="+YInkLevel+"%,K="+KInkLevel+"%";

                    break;

                case RQ_POWER_PRO_3:
                    bPrinterApiComptable=true;
                    sPrinterName="PowerPro 3";
                    break;

                default:
                    iPrinterCount=0;
                    sPrinterName="";
                    break;
            }

            // Byte 5 is the loader flag returned by GetAutomatic; bytes 6 and 7 are the CD and DVD
            // drive counts.
            iAutoloader=Job[5];
            iAutoloader&=0x000000ff;

            if(iAutoloader!=0)
            {
            }

            iCDDriveCount=Job[6];
            iCDDriveCount&=0x000000ff;

            iDVDDriveCount=Job[7];
            iDVDDriveCount&=0x000000ff;

            // Bytes 8..11 form a little-endian 32-bit firmware number, low byte first; bytes F3 01
            // 00 00 give 0x1F3, which is 499.
            iFirmware=Job[8];
            iFirmware&=0x000000ff;

            iFirmware+=((Job[9]&0xff)<<8);
            iFirmware+=((Job[10]&0xff)<<16);
            iFirmware+=((Job[11]&0xff)<<24);

            // Bytes 24..27 form the minor number the same way.
            iFirmwareMinor=Job[24];
            iFirmwareMinor&=0x000000ff;

            iFirmwareMinor+=((Job[25]&0xff)<<8);
            iFirmwareMinor+=((Job[26]&0xff)<<16);
            iFirmwareMinor+=((Job[27]&0xff)<<24);

            bRQuest =false;

            if(Job[21]==1)
            {
                bRQuest =true;
            }

            if(Job[32]==1)
            {
                TNFastStart=true;
            }
            else
            {
                TNFastStart=false;
            }

            // Bytes 33..36 are the BD, BDDL, HDSL and HDDL drive counts, each 0..255.
            iBDDriveCount=Job[33]&0xff;
            iBDDLDriveCount=Job[34]&0xff;
            iHDSLDriveCount=Job[35]&0xff;
            iHDDLDriveCount=Job[36]&0xff;

            // shutdownOutput sends end-of-stream to the device before the streams and socket
            // close; most command methods end in this same order.
            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);
            return true;
        }
        catch(Exception e)
        {
            System.out.println("GetDeviceAttributes - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Asks the device for the transfer slot with TN_SEND_IMAGE and returns true only on
     * TN_ACCEPT_REQUEST. GetDownloadBusy calls it, and ReleaseFileTransferPermision gives the slot
     * back on the device side.
     */
    private boolean GetFileTransferPermision()
    {
        int iMutex=0;

        // Checked before the comms lock is taken: isNetworkMode takes and returns that lock
        // itself, twice, so calling it while holding a token would make it wait on that token. Any
        // result but NW_MODE_OK refuses the transfer.
        if(isNetworkMode()!=0)
        {
            return(false);
        }



        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("Get File Transfer Permission");

            Socket s = CreateDeviceCommandSocket();

            // A 15-second read timeout, the usual value for command replies.
            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create Download request
            Job[0] = this.TN_SEND_IMAGE;

            os.write(Job);

            // Read "Accept" Response
            int iCount =is.read(Job);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            // A reply stream that ends before any byte counts as a refusal.
            if(iCount==-1)
            {
                return(false);
            }

            // Masked to 0..255 before it is compared with the reply code.
            if((Job[0]&0xff)==TN_ACCEPT_REQUEST)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            releaseCommsMutex(iMutex);
            System.out.println("GetFileTransferPermission - "+e);
            return false;
        }
    }

    /**
     * Asks the device for an image whose name matches NewName and returns its handle from reply
     * bytes 4..7, or -1 on refusal or error. bIsDisc picks the disc-image or the print-image
     * lookup code.
     */
    public int getImageUniqueByName(String NewName, boolean bIsDisc)
    {
        int iMutex=0;

        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("Get Unique By Name");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create find request
            if(bIsDisc)
            {
                Job[0] = this.TN_JOB_FIND_DISC_IMAGE_BY_NAME;
            }
            else
            {
                Job[0] = this.TN_JOB_FIND_PRINT_IMAGE_BY_NAME;
            }

            // Write Name
            int iTemp=NewName.length();
            // The name field is bytes 8..21: at most 14 characters, cut at the first '.', so
            // "Backup.iso" sends "Backup" and a 20-character name sends its first 14. Each char
            // keeps only its low byte.
            if(iTemp>14) iTemp=14;

            int iCount;

            for(iCount=0; ((iCount<iTemp) && (((byte)NewName.charAt(iCount))!=(byte)'.')); iCount++)
            {
                Job[iCount+8]=(byte)((NewName.charAt(iCount))&0xff);
            }

            os.write(Job);

            // Read "Accept" Response
            iCount=is.read(Job);
            // The handle is read before the reply code is checked but is returned only when that
            // code is TN_ACCEPT_REQUEST.
            int iHandle=this.BufferToInt32(Job,4);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if((Job[0]&0xff)==TN_ACCEPT_REQUEST)
            {
                return (iHandle);
            }
            else
            {
                return(-1);
            }
        }
        catch(Exception e)
        {
            System.out.println("RenameImage - "+e);
            releaseCommsMutex(iMutex);
            return(-1);
        }
    }

    /**
     * Renames the image with handle iHandle on the device; the handle goes at offset 4 and the
     * name at offset 8, cut like in getImageUniqueByName. Either TN_ACCEPT_REQUEST or an echoed
     * TN_JOB_RENAME_IMAGE counts as success.
     */
    public boolean RenameImage(int iHandle, String NewName)
    {
        int iMutex=0;

        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("Rename Image");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create rename request
            Job[0] = this.TN_JOB_RENAME_IMAGE;

            // Write image handle
            Int32ToBuffer(iHandle, Job, 4);

            // Write Name
            int iTemp=NewName.length();
            if(iTemp>14) iTemp=14;

            int iCount;

            for(iCount=0; ((iCount<iTemp) && (((byte)NewName.charAt(iCount))!=(byte)'.')); iCount++)
            {
                Job[iCount+8]=(byte)((NewName.charAt(iCount))&0xff);
            }

            os.write(Job);

            // Read "Accept" Response
            iCount=is.read(Job);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(false);
            }

            if(((Job[0]&0xff)==TN_ACCEPT_REQUEST) || ((Job[0]&0xff)==TN_JOB_RENAME_IMAGE))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            System.out.println("RenameImage - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Deletes the image with handle iHandle, sent little-endian at offset 4. Success is a reply of
     * TN_ACCEPT_REQUEST or the echoed TN_DELETE_IMAGE; an empty reply, any other code or an
     * exception gives false.
     */
    public boolean DeleteImage(int iHandle)
    {
        int iMutex=0;

        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("Delete Image");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create delete request
            Job[0] = this.TN_DELETE_IMAGE;

            // Write image handle
            Int32ToBuffer(iHandle, Job, 4);

            os.write(Job);


            // Read "Accept" Response
            int iCount=is.read(Job);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(false);
            }

            if(((Job[0]&0xff)==TN_ACCEPT_REQUEST) || ((Job[0]&0xff)==TN_DELETE_IMAGE))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            System.out.println("DeleteImage - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Same network-mode question as isNetworkMode, coded by hand: after refreshing attributes it
     * sends TN_GET_NW_MODE and returns NW_MODE_OK on TN_ACCEPT_REQUEST, NW_MODE_NO on another code
     * and NW_MODE_TIMEOUT on an empty reply or an exception, whereas isNetworkMode folds those
     * last two cases into NW_MODE_NO.
     */
    public int isOldNetworkMode()
    {
        Language lg;

        lg = new Language();

        int iMutex=0;
        // Runs before this method takes the comms lock, since GetDeviceAttributes takes and
        // releases the same lock.
        GetDeviceAttributes();

        try
        {
            byte[] Job1 = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("IsNetworkMode");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Check Network status
            Job1[0] = this.TN_GET_NW_MODE;

            os.write(Job1);

            // Read Response
            int iCount=is.read(Job1);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(this.NW_MODE_TIMEOUT);
            }

            if((Job1[0]&0xff)==this.TN_ACCEPT_REQUEST)
            {
                return (this.NW_MODE_OK);
            }
            else
            {
                return(this.NW_MODE_NO);
            }
        }
        catch(Exception e)
        {
            System.out.println("IsNetworkMode - "+e);
            releaseCommsMutex(iMutex);
            return(this.NW_MODE_TIMEOUT);
        }
    }

    /**
     * Sends the first SendLength bytes of CmdBuffer and reads at most ReplyLength bytes into
     * ReplyBuffer. Returns the byte count read, NW_MODE_TIMEOUT (-2) when the stream ends at once,
     * or NW_MODE_NO (-1) on any exception. The two buffers may be the same array, as in
     * isNetworkMode.
     */
    public int genericNetworkCommand(byte[] CmdBuffer, byte[] ReplyBuffer, int SendLength, int ReplyLength)
    {
        int iMutex=0;

        try
        {
            iMutex=getCommsMutex("IsNetworkMode");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // One read may return fewer bytes than ReplyLength when the reply arrives in pieces;
            // the returned count tells the caller how much is valid.
            os.write(CmdBuffer, 0, SendLength);
            int iCount=is.read(ReplyBuffer, 0, ReplyLength);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(this.NW_MODE_TIMEOUT);
            }
            else
            {
                return (iCount);
            }
        }
        catch(Exception e)
        {
            System.out.println("IsNetworkMode - "+e);
            releaseCommsMutex(iMutex);
            return(this.NW_MODE_NO);
        }
    }

    /**
     * Refreshes attributes, then asks TN_GET_NW_MODE through genericNetworkCommand with one array
     * as request and reply. A negative result and any code other than TN_ACCEPT_REQUEST give
     * NW_MODE_NO; GetFileTransferPermision goes on only on NW_MODE_OK.
     */
    public int isNetworkMode()
    {
        Language lg;

        lg = new Language();

        GetDeviceAttributes();

        byte[] Job = new byte[TN_PACKET_SIZE];

        Job[0]=this.TN_GET_NW_MODE;

        int iResult=genericNetworkCommand(Job, Job, TN_PACKET_SIZE, TN_PACKET_SIZE);

        if(iResult<0)
        {
            return(this.NW_MODE_NO);
        }

        if((Job[0]&0xff)==this.TN_ACCEPT_REQUEST)
        {
            return (this.NW_MODE_OK);
        }
        else
        {
            return(this.NW_MODE_NO);
        }
    }

    /**
     * Queries TN_GET_MEDIA_SETTINGS and scans the reply's media list for iMediaType or
     * MEDIA_TYPE_ANY. The transfer thread calls it before instant-load uploads and sets
     * JOB_NO_VALID_MEDIA on the job when it returns false.
     */
    public boolean getMediaTypePresent(int iMediaType)
    {
        byte[] Job = new byte[TN_PACKET_SIZE];
        byte[] Results = new byte[TN_REPLY_SHORT_SIZE];

        Job[0]=this.TN_GET_MEDIA_SETTINGS;

        // The list is scanned only when exactly TN_REPLY_SHORT_SIZE (32) bytes came back in the
        // single read; entries start at byte 5, one byte each, so a full reply has room for 27.
        int iResult=genericNetworkCommand(Job, Results, TN_PACKET_SIZE, TN_REPLY_SHORT_SIZE);

        if(iResult==TN_REPLY_SHORT_SIZE)
        {
            for(int iCount=0; iCount<Results[4]; iCount++) // Byte 4 is the number of media items
            {
                if(Results[iCount+5]==MEDIA_TYPE_ANY)   // If ANY disc is supported
                {
                    return(true);
                }

                if(Results[iCount+5]==iMediaType)       // If correct Media type is supported
                {
                    return(true);
                }
            }

            return(true);
        }
        else
        {
            return(true);
        }
    }

    /**
     * A null socket from CreateDeviceCommandSocket raises a NullPointerException, which is caught
     * with the rest, so the comms lock is released and false is returned.
     */
    private boolean ReleaseFileTransferPermision()
    {
        int iMutex=0;

        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            // Set before any network step, so the flag is true even when the release request
            // itself fails.
            bTransferComplete=true;

            iMutex=getCommsMutex("Release File Trans");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create Release request
            Job[0] = this.TN_RELEASE_DOWNLOAD;

            os.write(Job);

            // Read "Accept" Response
            int iCount=is.read(Job);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(false);
            }

            if((Job[0]&0xff)==TN_ACCEPT_REQUEST)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(java.net.UnknownHostException f)
        {
            releaseCommsMutex(iMutex);
            return false;
        }
        catch(Exception f)
        {
            releaseCommsMutex(iMutex);
            return false;
        }
    }


    public int GetDeviceStatus()
    {
        return(iStatus);
    }

    public void SetDeviceStatus(int iNewState)
    {
        iStatus=iNewState;
    }

    /**
     * Classifies a local image file by its first byte, the version code described at
     * IMAGE_FILE_VERSION. Returns 0, which is MEDIA_TYPE_ANY, when the file can't be read, and
     * MEDIA_TYPE_UNKNOWN for a byte it doesn't recognise.
     */
    public int getRQIFileMediaType(String sImageFile)
    {
        int iTemp;

        byte[] Buffer = new byte[65536];

        try
        {
            FileInputStream fs = new FileInputStream(sImageFile);

            // One read of up to 64 KiB, of which only byte 0 is used; an empty file reads nothing,
            // leaves that byte 0 and ends in MEDIA_TYPE_UNKNOWN.
            fs.read(Buffer,0,65536);

            fs.close();

            iTemp=Buffer[0]&0xff;
        }
        catch(Exception e)
        {
            System.out.println("File Exception : "+ e);

            return(0);
        }

        // 3 and 4 are the plain CD versions; 131 and 132 add the DVD bit 128 to them; 68 is 64 + 4
        // for BD and 36 is 32 + 4 for HDDVD.
        switch(iTemp)
        {
            case 3:
                return(MEDIA_TYPE_CD);

            case 4:
                return(MEDIA_TYPE_CD);

            case 131:
                return(MEDIA_TYPE_DVD);

            case 132:
                return(MEDIA_TYPE_DVD);

            case 68:
                return(MEDIA_TYPE_BD);

            case 36:
                return(MEDIA_TYPE_HDDVD);

            default:
                return(MEDIA_TYPE_UNKNOWN);
        }
    }

    /**
     * Starts an upload of an image file on a background thread. It requires iMutex to be the
     * newest download token and the slot to be granted by GetDownloadBusy, and returns false
     * without starting anything otherwise. A true result means only that the thread was started;
     * progress and outcome come from GetFileTransferPercent, GetTransferComplete and the job's
     * status.
     */
    public boolean SendRQIFile(String sImageFile, String sImageName, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                // Stored before the thread exists because the thread reads JobHandle for metadata,
                // FTP settings and the token it releases on failure.
                setJobHandle(jobHandle);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                // With instant load the thread sends the job parameters inside its header; write
                // speed and max-bad count are passed as 0 here.
                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                // SetDirSend below resets both counters to 0, so GetFileTransferPercent reports 0
                // until the thread sets the real length.
                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_RQ_IMAGE);


                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Handle the device reported for the latest upload: -1 from the start of a send until a
     * TN_JOB_COMPLETE reply; for a download it is the handle that was requested.
     */
    public int GetSentFileHandle()
    {
        return(r.iRemoteHandle);
    }

    /**
     * Sends TN_KILL_JOB with the job's handle at offset 4 and returns true only on
     * TN_ACCEPT_REQUEST. The handle is read inside the try, so a null job throws there and the
     * method returns false.
     */
    public boolean StopJob(Job j)
    {
        // Stop a running job
        int iMutex=0;

        try
        {
            byte[] Job1 = new byte[TN_PACKET_SIZE];

            int iCount = j.GetJobHandle();

            iMutex=getCommsMutex("GetSentFileHandle");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create kill request
            Job1[0] = this.TN_KILL_JOB;

            // Write handle
            Int32ToBuffer(iCount, Job1, 4);

            os.write(Job1);

            // Read "Accept" Response
            iCount =is.read(Job1);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(false);
            }

            if((Job1[0]&0xff)==TN_ACCEPT_REQUEST)
            {
                return true;
            }
            else
            {
                return(false);
            }
        }
        catch(Exception e)
        {
            System.out.println("StopJob - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Same exchange as StopJob with TN_PAUSE_JOB in byte 0.
     */
    public boolean PauseJob(Job j)
    {
        // Pause a running job
        int iMutex=0;

        try
        {
            byte[] Job1 = new byte[TN_PACKET_SIZE];

            int iCount = j.GetJobHandle();

            iMutex=getCommsMutex("Pause Job");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            // Create pause request
            Job1[0] = this.TN_PAUSE_JOB;

            // Write handle
            Int32ToBuffer(iCount, Job1, 4);

            os.write(Job1);

            // Read "Accept" Response
            iCount =is.read(Job1);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(false);
            }

            if((Job1[0]&0xff)==TN_ACCEPT_REQUEST)
            {
                return true;
            }
            else
            {
                return(false);
            }
        }
        catch(Exception e)
        {
            System.out.println("StopJob - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Polls the device for one job's progress with TN_GET_JOB_STATUS and copies the reply into the
     * Job: flags at offset 8, required, accepted and rejected counts at 12, 16 and 20, state at
     * 24, owner name at 32..51 and ink bytes at 52..55. On any exception the job is marked
     * JOB_LOST and false is returned.
     */
    public boolean UpdateJobStatus(Job j)
    {
        int iMutex=0;

        Socket s=null;
        DataOutputStream os=null;
        DataInputStream is=null;

        try
        {
            byte[] Job1 = new byte[TN_PACKET_SIZE];

            int iHandle=j.GetJobHandle();

            iMutex=getCommsMutex("Update JobsStatus");

            s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            os = new DataOutputStream(s.getOutputStream());
            is =  new DataInputStream(s.getInputStream());

            // Create status request
            Job1[0] = this.TN_GET_JOB_STATUS;

            // Write handle
            Int32ToBuffer(iHandle, Job1, 4);

            os.write(Job1);

            // Read "Accept" Response
            int iCount =is.read(Job1);
            // These fields are copied into the job before the reply code is checked, so a refused
            // reply still overwrites them.
            int iFlags=BufferToInt32(Job1,8);
            j.SetJobFlags(iFlags);

            iCount=BufferToInt32(Job1,12);	//required
            j.SetRequired(iCount);

            iCount=BufferToInt32(Job1,16);	//accepted
            j.SetAccepted(iCount);

            iCount=BufferToInt32(Job1,20);	//Rejected
            j.SetRejected(iCount);

            int iState=BufferToInt32(Job1,24);		// State

            iCount=BufferToInt32(Job1,28);		// Error Count

            String sOwner="";

            // Up to 20 bytes from offset 32, stopping at the first zero; each byte is widened to a
            // char on its own.
            for(iCount=0; ((iCount<20) && (Job1[iCount+32]!=0)); iCount++)
            {
                sOwner+=(char)Job1[iCount+32];
            }

            j.SetJobOwner(sOwner);

            // Same slot layout as inquiry bytes 28..31, moved to 52..55; the formatted text goes
            // into both DeviceInkLevels and the job.
            int Ink1Type=(Job1[52]&0xff);
            int Ink2Type=(Job1[53]&0xff);
            int Ink1Level=(Job1[54]&0xff);
            int Ink2Level=(Job1[55]&0xff);

            DeviceInkLevels=GetInkLevelsString(Ink1Type, Ink2Type, Ink1Level, Ink2Level);
            j.setInkLevelsString(DeviceInkLevels);

            // Map the device job state to a job status
            switch(iState)
            {
                // States with no case here, such as 0, 2, 3, 6 and 7, leave the job's status as it
                // was; several setup and end states collapse to JOB_IDLE.
                case NW_JOB_STATE_SCHEDULED:
                case NW_JOB_STATE_BUILDING:
                case NW_JOB_STATE_CREATING:
                case NW_JOB_SOURCE_API:
                case NW_JOB_SOURCE_GUI:
                case NW_JOB_STATE_ABORTED:
                case NW_JOB_STATE_BURN_MISMATCH:
                case NW_JOB_STATE_LOADER_OK:
                case NW_JOB_STATE_KILLED:
                    j.SetStatus(j.JOB_IDLE);
                    break;

                case NW_JOB_STATE_RUNNING:
                    j.SetStatus(j.JOB_RUNNING);
                    break;

                case NW_JOB_STATE_DONE:
                    j.SetStatus(j.JOB_DONE);
                    break;

                case NW_JOB_STATE_QUEUED:
                    j.SetStatus(j.JOB_QUEUED);
                    break;

                case NW_JOB_STATE_COMPLETED:
                    j.SetStatus(j.JOB_COMPLETE);
                    break;

                case NW_JOB_STATE_LOADER_ERROR:
                    j.SetStatus(j.JOB_ERROR);
                    break;

                case NW_JOB_STATE_STOPPING:
                    j.SetStatus(j.JOB_STOPPING);
                    break;

                case NW_JOB_STATE_STOPPED:
                    j.SetStatus(j.JOB_STOPPED);
                    break;

                case NW_JOB_STATE_PAUSING:
                    j.SetStatus(j.JOB_PAUSING);
                    break;

                case NW_JOB_STATE_PAUSED:
                    j.SetStatus(j.JOB_PAUSED);
                    break;

                case NW_JOB_STATE_PAUSED_MEDIA:
                    j.SetStatus(j.JOB_PAUSED_MEDIA);
                    break;

                case NW_JOB_STATE_INPUT_EMPTY:
                    j.SetStatus(j.JOB_INPUT_EMPTY);
                    break;

            }

            if(s != null) s.shutdownOutput();
            if(os != null) os.close();
            if(is != null) is.close();

            if(s != null) s.close();

            releaseCommsMutex(iMutex);

            if(iCount==-1)
            {
                return(false);
            }

            if((Job1[0]&0xff)==TN_ACCEPT_REQUEST)
            {
                return true;
            }
            else
            {
                return(false);
            }
        }
        catch(Exception e)
        {
            // JOB_LOST marks a job whose status couldn't be fetched. The streams are closed here
            // because they are declared outside the try block.
            j.SetStatus(j.JOB_LOST);
            try
            {
                if(s != null) s.shutdownOutput();
                if(os != null) os.close();
                if(is != null) is.close();
                if(s != null) s.close();
            }
            catch(Exception cl)
            {
                System.out.println("Exception closing sockets");
            }

            releaseCommsMutex(iMutex);

            return false;
        }
    }

    /**
     * Tells the device the job's done state has been seen: TN_ACK_DONE with the handle at offset
     * 4. No reply is read, so true means only that the packet was written.
     */
    public boolean AcknowledgeDone(Job j)
    {
        int iMutex=0;

        // Acknowledge DONE to the server
        try
        {
            byte[] Job1 = new byte[TN_PACKET_SIZE];

            int iCount = j.GetJobHandle();

            iMutex=getCommsMutex("Ack Done");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());

            // Create acknowledge request
            Job1[0] = this.TN_ACK_DONE;

            // Write handle
            Int32ToBuffer(iCount, Job1, 4);

            os.write(Job1);

            if(s != null) s.shutdownOutput();
            os.close();

            s.close();

            releaseCommsMutex(iMutex);

            return(true);

        }
        catch(Exception e)
        {
            System.out.println("AcknowledgeDone - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Same one-way exchange as AcknowledgeDone, with TN_ACK_PAUSE.
     */
    public boolean AcknowledgePause(Job j)
    {
        int iMutex=0;

        // Acknowledge PAUSE to the server
        try
        {
            byte[] Job1 = new byte[TN_PACKET_SIZE];

            int iCount = j.GetJobHandle();

            iMutex=getCommsMutex("AckPause");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());

            // Create acknowledge request
            Job1[0] = this.TN_ACK_PAUSE;

            // Write handle
            Int32ToBuffer(iCount, Job1, 4);

            os.write(Job1);

            if(s != null) s.shutdownOutput();
            os.close();

            s.close();

            releaseCommsMutex(iMutex);

            return(true);

        }
        catch(Exception e)
        {
            System.out.println("AcknowledgeDone - "+e);
            releaseCommsMutex(iMutex);
            return false;
        }
    }

    /**
     * Creates a job on the device from images already stored there and returns the device's job
     * handle. Other results: 0 when the address can't be resolved, -2 for a copy flag without a
     * disc image, -3 for a print flag without a print image and -1 when the device refuses or the
     * exchange fails.
     */
    public int CreateDeviceJob(int iImageFlags, int iJobFlags, int iDiscImage, int iPrintImage,
                               int iRequired, int iAccepted, int iRejected,
                               int iWriteSpeed, int iMaxBad)
    {
        // With no cached address, a failed resolve returns 0 before the lock or the command socket
        // is touched.
        if(iIP==null)
        {
            if(!SetDeviceIP(sIP))
            {
                return(0);
            }
        }

        String sUser = System.getProperty("user.name");
        int iMutex=0;
        // The local IPv4 address as an unsigned 32-bit value from getMyIPAddress, cast to int when
        // it is written at offset 32.
        long iIPAddress=getMyIPAddress();

        try
        {
            // A copy job needs a disc image and a print job needs a print image

            if(((iJobFlags&NW_JOB_COPY)==NW_JOB_COPY) && (iDiscImage<0))
            {
                // Checked before the comms lock is taken, so these early returns have nothing to
                // release.
                return(-2);
            }

            if(((iJobFlags&NW_JOB_PRINT)==NW_JOB_PRINT) && (iPrintImage<0))
            {
                return(-3);
            }

            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("CreateJob");

            Socket s = CreateDeviceCommandSocket();

            s.setSoTimeout(15000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            int iCount;

            // Clear Job
            for(iCount=0; iCount<TN_PACKET_SIZE; iCount++)
            {
                Job[iCount]=0;
            }

            // Create CreateJob request
            Job[0] = this.TN_CREATE_JOB;

            // Write Flags
            Int32ToBuffer(iImageFlags, Job, 4);

            // Write Disc Image handle
            Int32ToBuffer(iDiscImage, Job, 8);

            // Write Print Image Handle
            Int32ToBuffer(iPrintImage, Job, 12);

            // Write required
            Int32ToBuffer(iRequired, Job, 16);

            // Write accepted
            Int32ToBuffer(iAccepted, Job, 20);

            // Write Rejected
            Int32ToBuffer(iRejected, Job, 24);

            // Write Job Flags
            Int32ToBuffer(iJobFlags, Job, 28);

            // Write IP address
            Int32ToBuffer((int)iIPAddress, Job, 32);

            // Write user name
            int iStrLen = sUser.length();
            // User name at offsets 36..54: up to 19 characters, low byte of each char; offset 55
            // stays 0.
            if(iStrLen > 19) iStrLen = 19;
            for(iCount=0; iCount < iStrLen; iCount++)
            {
                Job[iCount+36] = (byte)sUser.charAt(iCount);
            }

            // Write speed as 16 bits little-endian at 56..57 and the max-bad count as one byte at
            // 58; bytes 59..63 stay zero.
            Job[56]=(byte)iWriteSpeed;
            Job[57]=(byte)(iWriteSpeed>>>8);

            Job[58]=(byte)iMaxBad;
            Job[59]=(byte)0;

            Int32ToBuffer(0, Job, 60);

            os.write(Job);

            // Read "Accept" Response
            iCount =is.read(Job);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            s.close();

            releaseCommsMutex(iMutex);

            // Success is TN_ACCEPT_JOB rather than TN_ACCEPT_REQUEST, with the new handle at
            // offsets 4..7. An empty reply leaves byte 0 as TN_CREATE_JOB and so gives -1.
            if((Job[0]&0xff)==TN_ACCEPT_JOB)
            {
                int iJob=BufferToInt32(Job,4);
                return(iJob);
            }
            else
            {
                return(-1);
            }
        }
        catch(Exception e)
        {
            System.out.println("CreateDeviceJob - "+e);
            releaseCommsMutex(iMutex);
            return(-1);
        }
    }

    public void setJobHandle(Job j)
    {
        JobHandle=j;
    }

    /**
     * Uploads an ISO CD image built on the fly from sImageFile: the transfer thread estimates its
     * size, checks it against the CD cap and streams the built image as TN_FILE_IS_RAW_CD. Same
     * token and slot rules as SendRQIFile.
     */
    public boolean SendVirtualISOFileCD(String sImageFile, String sImageName, int iMutex,
                                        boolean bJoliet, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);
                // The Joliet choice is stored on the device object, where the transfer thread
                // reads it during estimate and build.
                setJoliet(bJoliet);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);

                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_VIRTUAL_ISO_CD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * DVD variant of SendVirtualISOFileCD: same steps, with the DVD size cap and
     * TN_FILE_IS_RAW_DVD on the wire.
     */
    public boolean SendVirtualISOFileDVD(String sImageFile, String sImageName, int iMutex,
                                         boolean bJoliet, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);
                setJoliet(bJoliet);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_VIRTUAL_ISO_DVD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * BD variant of SendVirtualISOFileCD, with the BD size cap and TN_FILE_IS_RAW_BD on the wire.
     */
    public boolean SendVirtualISOFileBD(String sImageFile, String sImageName, int iMutex,
                                        boolean bJoliet, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);
                setJoliet(bJoliet);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_VIRTUAL_ISO_BD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Uploads an audio CD image built from the files in vAudioFiles; the thread sizes it with
     * AudioBuilder and announces it as TN_FILE_IS_RQ_IMAGE. No Joliet setting applies.
     */
    public boolean SendVirtualAudioCD(Vector vAudioFiles, String sImageName, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);
                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.setAudioVector(vAudioFiles);
                // The local file name is a fixed label because the data comes from the audio
                // vector; sImageName is the name sent to the device.
                r.SetImageNames("[Virtual Audio]",sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_VIRTUAL_AUDIO_CD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Uploads an existing raw CD image file as TN_FILE_IS_RAW_CD, streamed in 64 KiB blocks; same
     * token and slot rules as SendRQIFile.
     */
    public boolean SendISOFileCD(String sImageFile, String sImageName, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_RAW_CD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Raw BD image variant of SendISOFileCD, sent as TN_FILE_IS_RAW_BD.
     */
    public boolean SendISOFileBD(String sImageFile, String sImageName, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_RAW_BD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Raw DVD image variant of SendISOFileCD, sent as TN_FILE_IS_RAW_DVD.
     */
    public boolean SendISOFileDVD(String sImageFile, String sImageName, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);

                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_RAW_DVD);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Uploads a print file as TN_FILE_IS_PRN under the same rules as SendRQIFile.
     */
    public boolean SendPrintFile(String sImageFile, String sImageName, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);
                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetImageNames(sImageFile, sImageName);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_PRN);

                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Downloads the device image with handle iHandle into the local file sImageFile on a
     * background thread. Needs the newest download token and a granted slot but sets no job;
     * GetFile reports its outcome only through bTransferComplete.
     */
    public boolean GetRQIFile(String sImageFile, int iHandle, int iMutex)
    {
        // get a remote file
        if(iMutex==iMutexCount)
        {
            if(GetDownloadBusy())
            {
                // Create File Transfer thread
                r=new RemoteFileTransfer(this);
                r.iRemaining = 1;

                // Set file Details
                r.SetFileName(sImageFile);
                r.SetRemoteHandle(iHandle);
                r.SetDirSend(false);
                r.SetImageType(TN_FILE_IS_RQ_IMAGE);
                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Variant of SendRQIFile without an image name: only the local file name is set and the remote
     * handle starts at 0.
     */
    public boolean SendRQIFile(String sImageFile, int iMutex, Job jobHandle, boolean bInstantLoad)
    {
        // Check that client is valid
        if(iMutex==iMutexCount)
        {
            // Check that file transfer not in progress
            if(GetDownloadBusy())
            {
                setJobHandle(jobHandle);
                // Create File Transfer thread
                r=new RemoteFileTransfer(this);

                if(bInstantLoad)
                {
                    r.setJobParameters(jobHandle.GetJobFlags(), jobHandle.GetPrintHandle(), jobHandle.GetRequired(),
                                       jobHandle.GetAccepted(), jobHandle.GetReject(), 0, 0);
                }

                r.setInstantLoad(bInstantLoad);

                r.iRemaining = 1;

                // Set file Details
                r.SetFileName(sImageFile);
                r.SetRemoteHandle(0);
                r.SetDirSend(true);
                r.SetImageType(TN_FILE_IS_RQ_IMAGE);
                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Print-file counterpart of GetRQIFile, requesting TN_FILE_IS_PRN.
     */
    public boolean GetPrintFile(String sImageFile, int iHandle, int iMutex)
    {
        // get a remote file
        if(iMutex==iMutexCount)
        {
            if(GetDownloadBusy())
            {
                // Create File Transfer thread
                r=new RemoteFileTransfer(this);
                r.iRemaining = 1;

                // Set file Details
                r.SetFileName(sImageFile);
                r.SetRemoteHandle(iHandle);
                r.SetDirSend(false);
                r.SetImageType(TN_FILE_IS_PRN);
                // Go..
                r.start();
                return(true);
            }
            else
            {
                return(false);
            }
        }
        else
        {
            return(false);
        }
    }

    /**
     * Delegates to the latest transfer thread; see RemoteFileTransfer.GetFileTransferPercent for
     * the -1, 0 and 100 cases.
     */
    public int GetFileTransferPercent()
    {
        return(r.GetFileTransferPercent());
    }

    /**
     * Resolves sNewIP by opening and closing a connection to the command port, which both checks
     * reachability and stores the address in iIP. Returns true without any network step when the
     * address string is unchanged and already resolved.
     */
    public boolean SetDeviceIP(String sNewIP)
    {
        if(!sIP.equals(sNewIP) || iIP==null)
        {
            sIP = sNewIP;

            try
            {
                Socket s = new Socket(sIP,TN_CMD_PORT);
                iIP=s.getInetAddress();
                s.close();
            }
            catch(Exception e)
            {
                // A failed probe clears iIP, so the next socket request tries to resolve again.
                iIP = null;
                System.out.println(sIP+": "+e);
                return(false);
            }
        }
        return(true);
    }

    /**
     * Connects to the command port, retrying up to five times with a 5.5-second pause after each
     * failure, so an unreachable device returns null after about 27.5 seconds. Callers that use
     * the result without a null check rely on their catch blocks for that case.
     */
    private Socket CreateDeviceCommandSocket()
    {
        Socket s=null;

        // The counter goes down only on failure; a successful connect ends the loop through the s
        // == null test.
        for(int iRetry=5; ((s==null) && (iRetry>0)); )
        {
            // On Mac OS X each attempt connects by the host string and so resolves it again;
            // elsewhere the cached InetAddress is used and is resolved first when missing.
            if(System.getProperty("os.name").equals("Mac OS X"))
            {
                // Create socket to specific device
                try
                {
                    s = new Socket(sIP,TN_CMD_PORT);
                }
                catch(Exception m)
                {
                    iRetry--;
                    System.out.println("Exception thrown in CreateDeviceCommandSocket ("+iRetry+") - "+sIP+": "+m);
                    try
                    {
                        Thread.sleep(5500);
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
            else
            {
                if(iIP==null)
                {
                    SetDeviceIP(sIP);
                }

                // Create socket to specific device
                try
                {
                    s = new Socket(iIP,TN_CMD_PORT);
                }
                catch(Exception e)
                {
                    iRetry--;
                    System.out.println("Exception thrown in CreateDeviceCommandSocket ("+iRetry+") - "+sIP+": "+e);
                    try
                    {
                        Thread.sleep(5500);
                    }
                    catch(Exception n)
                    {
                    }
                }
            }
        }
        return(s);
    }

    /**
     * Connects once to the data port and returns null on failure, which the transfer methods meet
     * as an exception at the first use of the socket.
     */
    private Socket CreateDeviceDataSocket()
    {
        Socket s = null;

        if(iIP==null)
        {
            SetDeviceIP(sIP);
        }

        // Create socket to specific device

        try
        {
            s = new Socket(iIP,TN_DATA_PORT);
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown in CreateDeviceDataSocket - "+sIP+": "+e);
        }

        return(s);
    }

    /**
     * Closes without rethrowing; a failure, or a null socket, is printed with the device address.
     */
    private void CloseDeviceSocket(Socket s)
    {
        // Close the socket
        try
        {
            s.close();
        }
        catch(Exception e)
        {
            System.out.println(sIP+": "+e);
        }
    }

    public String GetDeviceIP()
    {
        return(sIP);
    }

    public int GetAutomatic()
    {
        return(iAutoloader);
    }

    public int GetCDDriveCount()
    {
        return(iCDDriveCount);
    }

    public int GetDVDDriveCount()
    {
        return(iDVDDriveCount);
    }

    public int GetBDDriveCount()
    {
        return (iBDDriveCount);
    }

    public int GetBDDLDriveCount()
    {
        return (iBDDLDriveCount);
    }

    public int GetHDSLDriveCount()
    {
        return(iHDSLDriveCount);
    }

    public int GetHDDLDriveCount()
    {
        return(iHDDLDriveCount);
    }
    public int GetPrinterCount()
    {
        return(iPrinterCount);
    }

    public int GetPrinterType()
    {
        return(iPrinterType);
    }

    void setDiscSource(int i)
    {
        iDiscSource=i;
    }

    int getDiscSource()
    {
        return(iDiscSource);
    }

    /**
     * Queries the device before answering; when the query fails, the last cached value is
     * returned.
     */
    public boolean isPrinterApiCompatible()
    {
        this.GetDeviceAttributes();
        return(bPrinterApiComptable);
    }

    public String getPrinterName()
    {
        return(sPrinterName);
    }

    public int getPrinterColour()
    {
        return(iPrinterColour);
    }

    public int getPrinterXOffset()
    {
        return(iOffsetX);
    }

    public int getPrinterYOffset()
    {
        return(iOffsetY);
    }

    public int getPrinterStrobe()
    {
        return(iPrinterStrobe);
    }

    public int getPrinterBrightness()
    {
        return(iPrinterBrightness);
    }

    /**
     * Raises the abort flag of the latest transfer thread; the block loops test it before each 64
     * KiB block and then stop.
     */
    void abortTransfer()
    {
        r.bAbortTransfer=true;
    }

    public void setJoliet(boolean b)
    {
        bJoliet=b;
    }

    /**
     * Fills an empty vector with one RemoteFile per image listed by TN_REQUEST_DIR and returns how
     * many were added. A non-empty vector gets -1 without any network traffic, and so does any
     * failure.
     */
    public int GetRemoteFileList(Vector Files)
    {
        int iMutex=0;
        int iFileCount=0;

        if(Files.size()==0)
        {
            try
            {
                byte[] Job = new byte[TN_PACKET_SIZE];
                byte[] Dir = new byte[65536];

                iMutex=getCommsMutex("Get Remote File List");

                // create Socket
                Socket s = CreateDeviceCommandSocket();

                System.out.println("Socket is open");

                // Create Job
                Job[0]=this.TN_REQUEST_DIR;

                for (int iCount = 1; iCount < TN_REPLY_SHORT_SIZE; iCount++)
                {
                    Job[iCount] = 0;
                }

                s.setSoTimeout(15000);

                DataOutputStream os = new DataOutputStream(s.getOutputStream());
                DataInputStream is =  new DataInputStream(s.getInputStream());

                os.write(Job);
                // readFully waits for exactly 65536 bytes; a device that sends fewer and closes
                // causes an EOFException and a result of -1.
                is.readFully(Dir,0,65536);

                int iCount=0;
                int iEntryCount=0;

                // Each entry is 27 bytes: a 4-byte type, a 15-byte name field ending in a zero, a
                // 4-byte handle and a 4-byte size. A zero first byte ends the list, so two entries
                // sit at offsets 0 and 27 with the end marker at 54.
                while(Dir[iCount]!=0)
                {
                    iEntryCount++;


                    int iType=this.BufferToInt32(Dir, iCount);

                    iCount+=4;
                    String cString = "";

                    for(int nCount=0; (Dir[iCount+nCount]!=0); nCount++)
                    {
                        cString+=((char)Dir[iCount+nCount]);
                    }

                    // Skips the whole 15-byte name field, however long the name read above was.
                    iCount+=15;
                    int iHandle=this.BufferToInt32(Dir, iCount);

                    iCount+=4;
                    int iSize=this.BufferToInt32(Dir, iCount);

                    iCount+=4;
                    iFileCount++;

                    Files.add(new RemoteFile(cString,iType,iSize,iHandle));


                }

                if(s != null) s.shutdownOutput();
                os.close();
                is.close();

                CloseDeviceSocket(s);

                releaseCommsMutex(iMutex);

                return(iFileCount);
            }
            catch(Exception e)
            {
                System.out.println("GetRemotefilelist - "+e);
                releaseCommsMutex(iMutex);
                return(-1);
            }
        }
        else
        {
            return(-1);
        }
    }

    /**
     * Fetches the device's raw directory block with TN_REQUEST_DIR_BINARY. Always returns a 64 KiB
     * array: filled on success, and all zero or partly filled after a failure, which is only
     * printed to the console.
     */
    public byte[] GetDirBinary()
    {
        int iMutex=0;
        int iFileCount=0;

        byte[] Dir = new byte[65536];
        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("GetDirBinary");

            // create Socket
            Socket s = CreateDeviceCommandSocket();

            s.setSendBufferSize(1600);
            s.setReceiveBufferSize(1600);

            int iCount=s.getSendBufferSize();
            iCount=s.getReceiveBufferSize();

            // Create Job
            Job[0]=this.TN_REQUEST_DIR_BINARY;

            for (iCount = 1; iCount < TN_REPLY_SHORT_SIZE; iCount++)
            {
                Job[iCount] = 0;
            }

            s.setSoTimeout(15000);

            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            os.write(Job);
            is.readFully(Dir,0,65536);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            CloseDeviceSocket(s);

            releaseCommsMutex(iMutex);
            return(Dir);
        }
        catch(Exception e)
        {
            System.out.println("GetDirbinary - "+e);
            releaseCommsMutex(iMutex);
            return(Dir);
        }
    }

    /**
     * Sends a TN_PUT_DIR_BINARY header followed by exactly 65536 bytes of Dir, with no reply read,
     * so true means the bytes were written. A Dir shorter than 65536 throws inside the try and
     * gives false.
     */
    public boolean PutDirBinary(byte[] Dir)
    {
        int iMutex=0;
        int iFileCount=0;

        try
        {
            byte[] Job = new byte[TN_PACKET_SIZE];

            iMutex=getCommsMutex("PutDirBinary");

            // create Socket
            Socket s = CreateDeviceCommandSocket();

            s.setSendBufferSize(1600);
            s.setReceiveBufferSize(1600);

            int iCount=s.getSendBufferSize();
            iCount=s.getReceiveBufferSize();

            // Create Job
            Job[0]=this.TN_PUT_DIR_BINARY;

            for (iCount = 1; iCount < TN_REPLY_SHORT_SIZE; iCount++)
            {
                Job[iCount] = 0;
            }

            s.setSoTimeout(15000);

            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            os.write(Job);
            os.write(Dir,0,65536);

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            CloseDeviceSocket(s);

            releaseCommsMutex(iMutex);

            return(true);
        }
        catch(Exception e)
        {
            System.out.println("PutDirBinary - "+e);
            releaseCommsMutex(iMutex);
            return(false);
        }
    }

    /**
     * Local IPv4 address as an unsigned number: octets a.b.c.d become (a << 24) + (b << 16) + (c
     * << 8) + d. Returns 0 when the local host can't be resolved; only the first four address
     * bytes are read.
     */
    private long getMyIPAddress()
    {
        byte[] b=new byte[20];
        long t;
        long l=0;
        int i=0;

        try
        {
            InetAddress local = InetAddress.getLocalHost();
            b = local.getAddress();
        }
        catch (Exception e)
        {
            System.out.println(e);
            return(l);
        }

        t=b[3]&0xff;
        l=t;

        t=b[2]&0xff;
        l+=(t<<8);

        t=b[1]&0xff;
        l+=(t<<16);

        t=b[0]&0xff;
        l+=(t<<24);

        return(l);
    }

    /**
     * Fills an empty vector with one Job per handle in the TN_REQUEST_JOB_LIST reply and returns
     * true; a non-empty vector returns false without network traffic, and any failure also returns
     * false.
     */
    public boolean GetRemoteJobList(Vector RemoteJobs, boolean bMask)
    {
        int iMutex=0;
        int iCount=0;
        int iHandle;

        long iJobIP;
        long t;

        getMyIPAddress();

        if(RemoteJobs.size()==0)
        {
            try
            {
                byte[] Job1 = new byte[TN_PACKET_SIZE];
                byte[] Dir = new byte[65536];

                iMutex=getCommsMutex("GetRemoteJobList");

                // create Socket
                Socket s = CreateDeviceCommandSocket();

                s.setSendBufferSize(1600);
                s.setReceiveBufferSize(1600);

                iCount=s.getSendBufferSize();
                iCount=s.getReceiveBufferSize();

                s.setSoTimeout(15000);

                DataOutputStream os = new DataOutputStream(s.getOutputStream());
                DataInputStream is =  new DataInputStream(s.getInputStream());

                // Create Job
                Job1[0]=this.TN_REQUEST_JOB_LIST;

                for (iCount = 1; iCount < TN_REPLY_SHORT_SIZE; iCount++)
                {
                    Job1[iCount] = 0;
                }

                os.write(Job1);
                // A single read; whatever has not arrived yet stays zero in Dir.
                is.read(Dir);

                // Entries start at offset 4 and are 8 bytes each: a little-endian handle, then the
                // owner's IPv4 address with its first octet in the last byte. Handles 3, 7 and -1
                // at offsets 4, 12 and 20 add jobs 3 and 7 and stop.
                iCount=4;

                do
                {

                    iHandle=this.BufferToInt32(Dir, iCount);

                    // IP address of the job's owner
                    t=Dir[iCount+7]&0xff;
                    iJobIP=(t<<24);

                    t=Dir[iCount+6]&0xff;
                    iJobIP+=(t<<16);

                    t=Dir[iCount+5]&0xff;
                    iJobIP+=(t<<8);

                    t=Dir[iCount+4];
                    iJobIP+=t;

                    iCount+=8;

                    // A handle of 128 or more is still added and then ends the loop through the
                    // while test.
                    if(iHandle>=0)
                    {
                        RemoteJobs.add(new Job(iHandle));
                    }
                }
                while((iHandle>=0) && (iHandle<128));

                if(s != null) s.shutdownOutput();
                os.close();
                is.close();

                CloseDeviceSocket(s);
            }
            catch(Exception e)
            {
                System.out.println("GetRemoteJobList - "+e);
                releaseCommsMutex(iMutex);
                return(false);
            }

            // Released here on success; the catch releases it itself before returning.
            releaseCommsMutex(iMutex);

            return(true);
        }
        else
        {
            return(false);
        }
    }

    public void setFixate(boolean b)
    {
        bFixate=b;
    }

    /**
     * The three firmware senders differ only in the opcode they pass to SendFirmware.
     */
    public boolean SendSystemFirmware(String fName)
    {
        return (SendFirmware(TN_UPDATE_FIRMWARE, fName));
    }

    public boolean SendLoaderFirmware(String fName)
    {
        return (SendFirmware(TN_UPDATE_LOADER_FIRMWARE, fName));
    }

    public boolean SendDriveFirmware(String fName)
    {
        return (SendFirmware(TN_UPDATE_DRIVE_FIRMWARE, fName));
    }

    /**
     * Little-endian 16-bit read: bytes 34 12 give 0x1234 (4660), and FF FF gives -1 after the cast
     * to short.
     */
    private short BufferToInt16(byte[] Buffer, int iOffset)
    {
        int Data;

        Data = Buffer[iOffset++] & 0xff;
        Data += ((Buffer[iOffset++]&0xff)<<8);

        return ((short)Data);
    }

    /**
     * Little-endian 32-bit read: bytes 78 56 34 12 give 0x12345678; a top byte of 0x80 or more
     * makes the int negative, so FF FF FF FF is -1.
     */
    private int BufferToInt32(byte[] Buffer, int iOffset)
    {
        int Data;

        int iTemp;

        Data = Buffer[iOffset++] & 0xff;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 8;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 16;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 24;
        Data += iTemp;

        return Data;
    }

    /**
     * Little-endian 64-bit read; each byte is masked to 0..255 and widened to long before
     * shifting, so shifts of 32 and above keep their bits.
     */
    private long BufferToInt64(byte[] Buffer, int iOffset)
    {
        long Data;
        long iTemp;

        Data = Buffer[iOffset++] & 0xff;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 8;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 16;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 24;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 32;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 40;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 48;
        Data += iTemp;

        iTemp = Buffer[iOffset++] & 0xff;
        iTemp <<= 56;
        Data += iTemp;

        return Data;
    }

    /**
     * Writes the low byte at iOffset and the high byte after it.
     */
    private void Int16ToBuffer(short Data, byte[] Buffer, int iOffset)
    {
        Buffer[iOffset++] = (byte) Data;
        Buffer[iOffset++] = (byte) (Data >>> 8);
    }

    /**
     * Writes 4 bytes low byte first, so 0x12345678 becomes 78 56 34 12; the buffer needs room up
     * to iOffset + 3.
     */
    private void Int32ToBuffer(int Data, byte[] Buffer, int iOffset)
    {
        Buffer[iOffset++] = (byte) Data;
        Buffer[iOffset++] = (byte) (Data >>> 8);
        Buffer[iOffset++] = (byte) (Data >>> 16);
        Buffer[iOffset] = (byte) (Data >>> 24);
    }

    /**
     * Writes 8 bytes low byte first; a length of 2,048,000 (0x1F4000) becomes 00 40 1F 00 00 00 00
     * 00.
     */
    private void Int64ToBuffer(long Data, byte[] Buffer, int iOffset)
    {
        Buffer[iOffset++] = (byte) Data;
        Buffer[iOffset++] = (byte) (Data >>> 8);
        Buffer[iOffset++] = (byte) (Data >>> 16);
        Buffer[iOffset++] = (byte) (Data >>> 24);
        Buffer[iOffset++] = (byte) (Data >>> 32);
        Buffer[iOffset++] = (byte) (Data >>> 40);
        Buffer[iOffset++] = (byte) (Data >>> 48);
        Buffer[iOffset++] = (byte) (Data >>> 56);
    }

    /**
     * Uploads a firmware file over the command port: a header with the opcode and the 64-bit file
     * length, an accept, the file bytes, then a second accept. Returns true only when both replies
     * are TN_ACCEPT_REQUEST.
     */
    private boolean SendFirmware(int iType, String sFileName)
    {
        byte[] Buffer = new byte[65536];
        byte[] Job = new byte[TN_PACKET_SIZE];
        byte[] Response = new byte[TN_PACKET_SIZE];

        int iMutex=0;
        boolean bSuccess = false;

        try
        {
            File f = new File(sFileName);

            // The length comes from File.length, which is 0 for a missing file; the
            // FileInputStream below then throws before the comms lock is taken.
            long iRemaining = f.length();
            long iFileLength = iRemaining;

            FileInputStream fs = new FileInputStream(sFileName);
            iMutex=getCommsMutex("SendFirmware");

            Socket s = CreateDeviceCommandSocket();

            // A 200-second read timeout applies to both replies, against 15 seconds in the other
            // commands.
            s.setSoTimeout(200000);
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            DataInputStream is =  new DataInputStream(s.getInputStream());

            s.setSendBufferSize(1600);
            s.setReceiveBufferSize(1600);

            // Clear header
            for(int iCount=10; iCount<TN_PACKET_SIZE; iCount++)
            {
                Job[iCount]=0;
            }

            // Bytes 10..127 were cleared above; the length then fills 4..11, overwriting 10 and
            // 11.
            Job[0]=(byte)iType;
            Int64ToBuffer(iFileLength,Job,4);

            os.write(Job);
            is.read(Response);

            // Compared as a signed byte, which matches because TN_ACCEPT_REQUEST is 16.
            if(Response[0]==TN_ACCEPT_REQUEST)
            {
                // Streams the file in 64 KiB blocks: a 150,000-byte file goes out as 65536, 65536
                // and 18928 bytes, with iRemaining stepping through 150000, 84464 and 18928 to
                // -46608, which ends the loop.
                while (iRemaining>0)
                {
                    // Get Data from file
                    if(iRemaining>65536)
                    {
                        fs.read(Buffer, 0, 65536);
                        os.write(Buffer, 0, 65536);
                    }
                    else
                    {
                        fs.read(Buffer, 0, (int)iRemaining);
                        os.write(Buffer, 0, (int)iRemaining);
                    }
                    iRemaining-=65536;
                }

                is.read(Response);

                if(Response[0]==TN_ACCEPT_REQUEST)
                {
                    bSuccess = true;
                }
            }

            if(s != null) s.shutdownOutput();
            os.close();
            is.close();

            CloseDeviceSocket(s);
            fs.close();

            releaseCommsMutex(iMutex);
            // Cleared on both exits together with the comms lock.
            iDownloadBusy=false;

            return(bSuccess);
        }
        catch(Exception e)
        {
            System.out.println("SendFirmware - "+e);
            iDownloadBusy=false;
            releaseCommsMutex(iMutex);
            return(false);
        }
    }

    /**
     * Background thread of the three-argument constructor: it runs SetDeviceIP on the stored host
     * name, then clears the device's lookup flag.
     */
    static class GetFastIPAddress extends Thread
    {
        final Device device;

        GetFastIPAddress(Device device)
        {
            this.device = device;
        }

        public void run()
        {
            device.SetDeviceIP(device.sIP);
            device.bGettingFastIPFlag=false;
        }
    }

    /**
     * Background worker for one upload or download. The starting Device method sets direction,
     * names, type and, for instant loads, job parameters, then calls start(); run() picks the
     * transfer method, and the thread reports through the device's iDownloadBusy and
     * bTransferComplete, its own iRemoteHandle and bAbortTransfer, and the shared JobHandle.
     */
    static class RemoteFileTransfer extends Thread
    {
        /**
         * Opcodes of the data port, separate from the TN_* command codes: TN_SEND_FILE and
         * TN_SEND_FILE_WITH_WRITE start uploads and TN_GET_FILE starts a download.
         */
        static final byte TN_SEND_FILE            = 1;
        static final byte TN_GET_FILE             = 2;
        static final byte TN_SEND_FILE_WITH_WRITE = 3;

        DataInputStream bin;

        int     iImageFlags;

        int     iJobFlags;
        int     iDiscImage;
        int     iPrintImage;
        int     iRequired;
        int     iAccepted;
        int     iRejected;
        int     iWriteSpeed;
        int     iMaxBad;

        boolean bDirSend;
        String  sFileName;
        String  sImageName;

        int     iFileType;
        /**
         * Image handle on the device: which image GetFile fetches, and for sends -1 until a
         * TN_JOB_COMPLETE reply supplies the stored image's handle.
         */
        int     iRemoteHandle;
        /**
         * Total size and bytes still to move; GetFileTransferPercent derives progress from them
         * for plain file transfers.
         */
        long    iFileLength;
        long    iRemaining;
        /**
         * Set by abortTransfer or by a failure; the block loops stop at their next test.
         */
        boolean bAbortTransfer;

        Vector  vAudioFiles;
        boolean bInstantLoad;

        final Device device;

        /**
         * Job fields sent in the instant-load header; SendFile doesn't read them.
         */
        void setJobParameters(int iJobFlags, int iPrintImage, int iRequired, int iAccepted,
                              int iRejected, int iWriteSpeed, int iMaxBad)
        {
            this.iJobFlags		= iJobFlags;
            this.iPrintImage   	= iPrintImage;
            this.iRequired		= iRequired;
            this.iAccepted		= iAccepted;
            this.iRejected     	= iRejected;
            this.iWriteSpeed   	= iWriteSpeed;
            this.iMaxBad        = iMaxBad;
        }

        void setInputStream(DataInputStream Input)
        {
            bin   = Input;
        }

        void setInstantLoad(boolean bInstantLoad)
        {
            this.bInstantLoad    = bInstantLoad;
        }

        /**
         * Runs at maximum thread priority: uploads go to InstantCopySendFile when instant load was
         * requested and to SendFile otherwise, and downloads go to GetFile.
         */
        public void run()
        {
            setPriority(Thread.MAX_PRIORITY);

            if(bDirSend)
            {
                iRemoteHandle=-1;

                if(bInstantLoad)
                {
                    InstantCopySendFile();
                }
                else
                {
                    SendFile();
                }
            }
            else
            {
                GetFile();
            }
        }

        /**
         * iRemaining starts at 10 and SetDirSend later resets it; bInstantLoad starts false.
         */
        public RemoteFileTransfer(Device device)
        {
            this.device = device;
            bInstantLoad=false;
            iRemaining=10;
        }

        /**
         * Progress in percent for a caller polling the device: -1 after an abort or once the
         * device's busy flag is cleared, the builder's own figure for virtual images, and
         * otherwise 100 minus the remaining bytes in hundredths of the length.
         */
        int GetFileTransferPercent()
        {
            if(bAbortTransfer)
                return(-1);

            if(device.iDownloadBusy==false)
            {
                return(-1);
            }

            if((iFileType==device.TN_FILE_IS_VIRTUAL_ISO_CD)||(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_DVD)||(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_BD))
            {
                if(device.ib==null)
                    return(0);

                return(device.ib.getBuildPercent());
            }
            else if(iFileType==device.TN_FILE_IS_VIRTUAL_AUDIO_CD)
            {
                if(device.ab==null)
                    return(0);

                return(device.ab.getBuildPercent());
            }
            else
            {
                // 100 only while the thread is still flagged busy, every byte is sent and
                // bTransferComplete is set.
                if((iRemaining==0)&&(device.bTransferComplete))
                    return(100);

                if(iFileLength==0)
                    return(0);

                // One percent of the length: for 1,000,000 bytes that is 10,000, so 250,000
                // remaining gives 100 - 25 = 75. Lengths under 100 bytes give 0 here so that the
                // division below never divides by zero.
                long iPercent=iFileLength/100;

                if(iPercent==0)
                    return(0);

                return((int)(100-iRemaining/iPercent));
            }
        }

        void setAudioVector(Vector v)
        {
            vAudioFiles=v;
        }

        void SetImageNames(String FileName, String ImageName)
        {
            sFileName=FileName;
            sImageName=ImageName;
        }

        void SetFileName(String FileName)
        {
            sFileName=FileName;
        }

        void SetImageName(String ImageName)
        {
            sImageName=ImageName;
        }

        /**
         * Also zeroes both counters, so it must be called before start(); callers set iRemaining
         * just before it, and this call replaces that value with 0.
         */
        void SetDirSend(boolean iDirection)
        {
            bDirSend=iDirection;

            iFileLength=0;
            iRemaining=0;
        }

        boolean SetImageType(int iType)
        {
            iFileType=iType;

            return(true);
        }

        void SetRemoteHandle(int iHandle)
        {
            iRemoteHandle=iHandle;
        }

        /**
         * Instant-load upload: checks media and size, prepares the source (a built ISO or audio
         * image, an FTP stream or a local file), sends a TN_SEND_FILE_WITH_WRITE header carrying
         * the job parameters, streams the data and records the device's handle in the job. Most
         * failure paths release the device slot, the download token and the busy flag before
         * returning false.
         */
        public boolean InstantCopySendFile()
        {
            byte[] Buffer = new byte[65536];
            byte[] Job1 = new byte[device.TN_PACKET_SIZE];

            byte[] Response = new byte[device.TN_PACKET_SIZE];

            FileInputStream fs=null;

            Socket s=null;

            DataOutputStream os;
            DataInputStream is;
            DataInputStream in = null;

            bAbortTransfer=false;
            device.bTransferComplete=false;

            // Read once up front and placed at offset 49 of the header.
            long iIPAddress=device.getMyIPAddress();

            if(device.iIP==null)
            {
                if(!device.SetDeviceIP(device.sIP))
                {
                    return(false);
                }
            }

            String sUser = System.getProperty("user.name");

            // 0 while reading the source and 1 while writing to the socket; only the IOException
            // handler reads it.
            int iDir = 0;

            try
            {
                // If we are creating an ISO image, then do a pre-estimate of the ISO size to verify we can burn to the disc
                switch(iFileType)
                {
                    // Each case block here only returns on a failed media check and has no break,
                    // so a matching image runs the later checks too before reaching the ISO
                    // builder set-up below. JOB_NO_VALID_MEDIA is the status set on the job when the
                    // media check fails.
                    case 5:	// virtual ISO CD
                    {
                        if(device.getMediaTypePresent(device.MEDIA_TYPE_CD)==false)
                        {
                            // Undoes, in order, what the send call set up: the device's transfer
                            // slot, the download token held by the job, then the busy flag;
                            // bAbortTransfer makes GetFileTransferPercent report -1.
                            device.ReleaseFileTransferPermision();
                            device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                            device.JobHandle.SetStatus(device.JobHandle.JOB_NO_VALID_MEDIA);
                            device.iDownloadBusy=false;

                            bAbortTransfer=true;
                            return(false);
                        }
                    }

                    case 7:	// virtual ISO DVD
                    {
                        if(device.getMediaTypePresent(device.MEDIA_TYPE_DVD)==false)
                        {
                            device.ReleaseFileTransferPermision();
                            device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                            device.JobHandle.SetStatus(device.JobHandle.JOB_NO_VALID_MEDIA);
                            device.iDownloadBusy=false;

                            bAbortTransfer=true;

                            return(false);
                        }
                    }

                    case 9:	// virtual ISO BD
                    {
                        if(device.getMediaTypePresent(device.MEDIA_TYPE_BD)==false)
                        {
                            device.ReleaseFileTransferPermision();
                            device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                            device.JobHandle.SetStatus(device.JobHandle.JOB_NO_VALID_MEDIA);
                            device.iDownloadBusy=false;

                            bAbortTransfer=true;

                            return(false);
                        }
                    }

                    // Reached by all three ISO types after their media checks; the job's text
                    // fields and optional merge paths are handed to the builder before the
                    // estimate.
                    device.ib = new ISOBuilder();

                    device.ib.setPublisherText(device.JobHandle.getPublisher());
                    device.ib.setPreparerText(device.JobHandle.getPreparer());
                    device.ib.setCopyrightText(device.JobHandle.getCopyright());
                    device.ib.setAbstractText(device.JobHandle.getAbstract());
                    device.ib.setBiblioText(device.JobHandle.getBibliography());
                    device.ib.setVolumeText(device.JobHandle.getVolident());

                    if(device.JobHandle.getMerge())
                    {
                        device.ib.setMergePath(device.JobHandle.getMergeSource(), device.JobHandle.getMergeDest());
                    }

                    iFileLength=device.ib.Estimate(sFileName, device.bJoliet);

                    int iMaxLength=0;

                    if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_CD)
                    {
                        iMaxLength=359999;
                    }
                    else if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_DVD)
                    {
                        iMaxLength=2359296;
                    }
                    else
                    {
                        iMaxLength=23652352/2;
                    }

                    // The estimate is in 2048-byte sectors, so the caps come to 737,277,952 bytes
                    // for CD (359999 × 2048), 4,831,838,208 bytes for DVD (2359296 × 2048) and
                    // 24,220,008,448 bytes for BD (11826176 × 2048). An image over the cap ends
                    // the job with JOB_ERROR before any data socket is opened.
                    if(iFileLength>iMaxLength)	// Limits are in 2048 byte sectors
                    {
                        device.ReleaseFileTransferPermision();
                        device.JobHandle.SetStatus(device.JobHandle.JOB_ERROR);

                        device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                        device.iDownloadBusy=false;

                        bAbortTransfer=true;

                        return(false);
                    }
                    // Sectors become bytes for the header length, so 300,000 sectors announce
                    // 614,400,000 bytes.
                    iRemaining=iFileLength;
                    iRemaining*=2048;

                    break;

                    case 6:	// virtual audio CD
                    {
                        if(device.getMediaTypePresent(device.MEDIA_TYPE_CD)==false)
                        {
                            device.ReleaseFileTransferPermision();
                            device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                            device.JobHandle.SetStatus(device.JobHandle.JOB_NO_VALID_MEDIA);
                            device.iDownloadBusy=false;

                            bAbortTransfer=true;

                            return(false);
                        }
                    }

                    // The audio estimate is used directly as iRemaining, the length written into
                    // the header.
                    device.ab = new AudioBuilder(vAudioFiles);

                    iFileLength=device.ab.EstimateAudioImage();
                    iRemaining=iFileLength;

                    break;

                    default:
                        if(device.getFTP()==true)
                        {
                            URL url;
                            // With no user set, the URL has no credentials; otherwise user and
                            // password are embedded in it.
                            if(device.JobHandle.getFTPUser()==null)
                            {
                                url = new URL("ftp://" + device.JobHandle.getFTPUrl());
                            }
                            else
                            {
                                url = new URL("ftp://" + device.JobHandle.getFTPUser()+":"+device.JobHandle.getFTPPassword()+"@"+device.JobHandle.getFTPUrl());
                            }

                            URLConnection urlConn = url.openConnection();
                            urlConn.connect();

                            // getContentLength returns an int and gives -1 both for an unknown
                            // length and for one above Integer.MAX_VALUE, so such images take the
                            // error path below.
                            iFileLength=urlConn.getContentLength();
                            iRemaining=iFileLength;

                            // An unknown FTP length of -1 ends the job with JOB_ERROR.
                            if(iFileLength<0)
                            {
                                device.ReleaseFileTransferPermision();
                                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                                device.JobHandle.SetStatus(device.JobHandle.JOB_ERROR);
                                device.iDownloadBusy=false;

                                bAbortTransfer=true;

                                return(false);
                            }

                            in = new DataInputStream(urlConn.getInputStream());
                        }
                        else
                        {
                            // A local image is checked against the device's media list using the
                            // type read from its first byte; an unreadable file reports
                            // MEDIA_TYPE_ANY.
                            int iMediaType=device.getRQIFileMediaType(sFileName);

                            if(device.getMediaTypePresent(iMediaType)==false)
                            {
                                device.ReleaseFileTransferPermision();
                                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                                device.JobHandle.SetStatus(device.JobHandle.JOB_NO_VALID_MEDIA);
                                device.iDownloadBusy=false;

                                bAbortTransfer=true;

                                return(false);
                            }

                            // Get the size of the file
                            File f = new File(sFileName);

                            iFileLength = f.length();
                            iRemaining = iFileLength;

                            // Open the file for reading
                            fs = new FileInputStream(sFileName);
                            in = new DataInputStream(fs);
                        }

                }

                // Checked again after the source is prepared; a failed resolve here releases
                // everything acquired so far.
                if(device.iIP==null)
                {
                    if(!device.SetDeviceIP(device.sIP))
                    {
                        device.ReleaseFileTransferPermision();
                        device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                        device.iDownloadBusy=false;
                        bAbortTransfer=true;
                        return(false);
                    }
                }

                // One connection attempt; a null socket makes setSoTimeout throw
                // NullPointerException, which the SocketException catch below doesn't take, so the
                // general handler releases slot and token.
                s = device.CreateDeviceDataSocket();

                try
                {
                    s.setSoTimeout(10000);
                }
                catch(SocketException se)
                {
                    System.out.println("Unable to set timeout");
                }

                os = new DataOutputStream(s.getOutputStream());
                is =  new DataInputStream(s.getInputStream());

                int iCount;

                // Clear Job
                for(iCount=10; iCount<device.TN_PACKET_SIZE; iCount++)
                {
                    // Bytes 10..127 are cleared; bytes 0..9 of the fresh array are already zero
                    // and 6..13 receive the length next.
                    Job1[iCount]=0;
                }

                Job1[0]=TN_SEND_FILE_WITH_WRITE;

                // Built images are announced as what actually streams: ISO as the raw type of the
                // same media and audio as TN_FILE_IS_RQ_IMAGE; other types keep their own code.
                if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_CD)
                {
                    Job1[1]=device.TN_FILE_IS_RAW_CD;
                }
                else if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_DVD)
                {
                    Job1[1]=device.TN_FILE_IS_RAW_DVD;
                }
                else if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_BD)
                {
                    Job1[1]=device.TN_FILE_IS_RAW_BD;
                }
                else if(iFileType==device.TN_FILE_IS_VIRTUAL_AUDIO_CD)
                {
                    Job1[1]=device.TN_FILE_IS_RQ_IMAGE;
                }
                else
                {
                    Job1[1]=(byte)iFileType;
                }

                if(device.bFixate)
                {
                    Job1[2]=(byte)1;
                }
                else
                {
                    Job1[2]=(byte)0;
                }

                // Write length
                device.Int64ToBuffer(iRemaining, Job1, 6);

                // Write Name
                int iTemp=sImageName.length();
                // Image name at 14..27: up to 14 characters, cut at the first '.', low byte of
                // each char.
                if(iTemp>14) iTemp=14;

                for(iCount=0; ((iCount<iTemp) && (((byte)sImageName.charAt(iCount))!=(byte)'.')); iCount++)
                {
                    Job1[iCount+14]=(byte)((sImageName.charAt(iCount))&0xff);
                }

                // Job parameters follow at 29 (print image), 33, 37 and 41 (required, accepted and
                // rejected counts), 45 (job flags) and 49 (local address), each 4 bytes
                // little-endian.
                device.Int32ToBuffer(iPrintImage, Job1, 29);

                // Write required
                device.Int32ToBuffer(iRequired, Job1, 33);

                // Write accepted
                device.Int32ToBuffer(iAccepted, Job1, 37);

                // Write Rejected
                device.Int32ToBuffer(iRejected, Job1, 41);

                // Write Job Flags
                device.Int32ToBuffer(iJobFlags, Job1, 45);

                // Write IP Address
                device.Int32ToBuffer((int)iIPAddress, Job1, 49);

                // Write speed at 53..54 and the max-bad count at 55; the Send methods pass 0 for
                // both.
                device.Int16ToBuffer((short)iWriteSpeed,Job1,53);
                Job1[55]=(byte)iMaxBad;

                // User name at 61..79, at most 19 characters, low byte of each char.
                int iStrLen = sUser.length();

                if(iStrLen > 19) iStrLen = 19;
                for(iCount=0; iCount < iStrLen; iCount++)
                {
                    Job1[iCount+61] = (byte)sUser.charAt(iCount);
                }

                os.write(Job1);

                // Read ready to start response
                is.read(Response);

                // The device answers the header first; only TN_ACCEPT_REQUEST lets data flow, and
                // TN_REJECT_HD_NOT_ENOUGH_SPACE is handled below. Any other code skips the data
                // and ends with bTransferComplete still false.
                if(Response[0]==device.TN_ACCEPT_REQUEST)
                {
                    switch(iFileType)
                    {
                        case 5:
                        case 7:
                        case 9:
                        {
                            // The ISO builder writes the image straight into the socket stream;
                            // its return value replaces iRemaining, which progress reporting
                            // doesn't read for virtual types.
                            iRemaining=device.ib.Build(sFileName, sFileName, device.bJoliet, os);
                            break;
                        }

                        case 6:
                        {
                            // Audio data passes through a buffer wrapped around the socket stream.
                            BufferedOutputStream bos=new BufferedOutputStream(os);
                            iRemaining=device.ab.BuildToOutput(bos);
                            break;
                        }

                        default:
                            // Reads the source in 64 KiB blocks and writes each to the socket:
                            // 150,000 bytes go out as 65536, 65536 and 18928, leaving iRemaining
                            // at 84464, 18928 and 0. readFully throws EOFException if the source
                            // ends before the announced length.
                            while (iRemaining>0 && !bAbortTransfer)
                            {
                                // Get Data from file
                                if(iRemaining>65536)
                                {
                                    iDir = 0;
                                    in.readFully(Buffer,0,65536);
                                    iDir = 1;
                                    try
                                    {
                                        // An InterruptedIOException on a full block is printed and
                                        // the loop goes on with the next block; on the last block
                                        // it aborts instead.
                                        os.write(Buffer, 0, 65536);
                                    }
                                    catch (InterruptedIOException ex)
                                    {
                                        System.out.println("Write Exception");
                                    }
                                }
                                else
                                {
                                    in.readFully(Buffer,0,(int)iRemaining);
                                    try
                                    {
                                        os.write(Buffer, 0, (int)iRemaining);
                                    }
                                    catch (InterruptedIOException ex)
                                    {
                                        bAbortTransfer=true;
                                    }
                                }

                                if(iRemaining>65536)
                                {
                                    iRemaining-=65536;
                                }
                                else
                                {
                                    iRemaining=0;
                                }
                            }
                            break;
                    }

                    // After the data, one reply is read within the 10-second timeout; whatever
                    // code it carries, the transfer is then marked complete.
                    if(!bAbortTransfer)
                    {
                        is.read(Response);

                        // The device's handle for the stored image comes from reply bytes 2..5 and
                        // is written into the job as its job handle.
                        if(Response[0]==device.TN_JOB_COMPLETE)
                        {
                            iRemoteHandle=device.BufferToInt32(Response,2);
                            device.JobHandle.SetJobHandle(iRemoteHandle);
                        }

                        device.bTransferComplete=true;
                    }
                }
                else if(Response[0]==device.TN_REJECT_HD_NOT_ENOUGH_SPACE)
                {
                    // Refused for lack of disk space: the streams are closed here, then the slot
                    // and the token are released.
                    bAbortTransfer=true;

                    if(s != null) s.shutdownOutput();
                    if(os != null) os.close();
                    if(is != null)is.close();
                    if(s != null) device.CloseDeviceSocket(s);
                    if(fs != null) fs.close();

                    device.iDownloadBusy=false;
                    bAbortTransfer=true;

                    device.ReleaseFileTransferPermision();
                    device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());

                    return(false);
                }

                // Normal end; it returns false when the header was answered with an unexpected
                // code.
                if(s != null) s.shutdownOutput();
                if(os != null) os.close();
                if(is != null)is.close();
                if(s != null) device.CloseDeviceSocket(s);
                if(fs != null) fs.close();
                if(in != null) in.close();

                device.iDownloadBusy=false;
                return(device.bTransferComplete);
            }
            catch(SocketException e)
            {
                // The handlers below all clear the busy flag, raise the abort flag and release the
                // device slot and the job's download token; they differ only in what they print.
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                device.ReleaseFileTransferPermision();
                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());

                return(false);
            }
            catch(SocketTimeoutException e)
            {
                System.out.println("GetFile - Socket Timeout");
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                device.ReleaseFileTransferPermision();
                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());

                return(false);
            }
            catch(java.net.UnknownHostException f)
            {
                System.out.println("SendFile - Unknown host Exception\n");
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                device.ReleaseFileTransferPermision();
                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());

                return(false);
            }
            catch(java.io.IOException f)
            {
                // iDir tells whether the failure hit reading the source (0) or writing the socket
                // (1).
                if(iDir==0)
                {
                    System.out.println("Reading.");
                }
                else
                {
                    System.out.println("Writing.");
                }

                System.out.println("SendFile - IOException - "+f+" "+iRemaining+" bytes remaining.");

                device.iDownloadBusy=false;
                bAbortTransfer=true;

                device.ReleaseFileTransferPermision();
                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());

                return(false);
            }
            catch(Exception e)
            {
                System.out.println("SendFile - "+e+" "+iRemaining+" bytes remaining.");

                device.ReleaseFileTransferPermision();
                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());

                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
            finally
            {
                // Closes the data socket and the file that a send failing midway leaves open; the
                // other paths have closed them already or never opened them.
                try
                {
                    if(s != null) device.CloseDeviceSocket(s);
                    if(in != null) in.close();
                    if(fs != null) fs.close();
                }
                catch(Exception ce)
                {
                }
            }
        }

        /**
         * Upload for a job created separately: no media check, a short TN_SEND_FILE header with
         * type, fixate flag, length and name, then the same streaming as InstantCopySendFile. On
         * TN_JOB_COMPLETE the device's handle stays in iRemoteHandle for GetSentFileHandle instead
         * of going into the job.
         */
        public boolean SendFile()
        {
            byte[] Buffer = new byte[65536];
            byte[] Job1 = new byte[device.TN_PACKET_SIZE];

            byte[] Response = new byte[device.TN_PACKET_SIZE];

            FileInputStream fs=null;
            LogFile lf=null;

            Socket s=null;

            DataOutputStream os=null;
            DataInputStream is=null;
            DataInputStream in=null;

            bAbortTransfer=false;
            device.bTransferComplete=false;

            if(device.iIP==null)
            {
                if(!device.SetDeviceIP(device.sIP))
                {
                    return(false);
                }
            }

            try
            {
                // If we are creating an ISO image, then do a pre-estimate of the ISO size to verify we can burn to the disc
                switch(iFileType)
                {
                    case 5:	// virtual ISO CD
                    case 7:	// virtual ISO DVD
                    case 9:	// virtual ISO BD
                    {
                        device.ib = new ISOBuilder();

                        device.ib.setPublisherText(device.JobHandle.getPublisher());
                        device.ib.setPreparerText(device.JobHandle.getPreparer());
                        device.ib.setCopyrightText(device.JobHandle.getCopyright());
                        device.ib.setAbstractText(device.JobHandle.getAbstract());
                        device.ib.setBiblioText(device.JobHandle.getBibliography());
                        device.ib.setVolumeText(device.JobHandle.getVolident());

                        if(device.JobHandle.getMerge())
                        {
                            device.ib.setMergePath(device.JobHandle.getMergeSource(), device.JobHandle.getMergeDest());
                        }

                        iFileLength = device.ib.Estimate(sFileName, device.bJoliet);

                        int iMaxLength=0;

                        if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_CD)
                        {
                            iMaxLength=359999;
                        }
                        else if(iFileType==device.TN_FILE_IS_VIRTUAL_ISO_DVD)
                        {
                            iMaxLength=2359296;
                        }
                        else
                        {
                            iMaxLength=23652352/2;
                        }

                        // Unlike the instant-load path, a negative estimate is refused as well as
                        // an oversized one.
                        if(iFileLength < 0 || iFileLength > iMaxLength)	// Limits are in 2048 byte sectors
                        {
                            device.ReleaseFileTransferPermision();
                            device.JobHandle.SetStatus(device.JobHandle.JOB_ERROR);
                            device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                            device.iDownloadBusy=false;
                            bAbortTransfer=true;
                            return(false);
                        }

                        iRemaining=iFileLength;
                        iRemaining*=2048;

                        break;
                    }

                    case 6:	// virtual audio CD
                    {
                        // No media check here; the estimate becomes the byte count announced in
                        // the header.
                        device.ab = new AudioBuilder(vAudioFiles);

                        iFileLength=device.ab.EstimateAudioImage();
                        iRemaining=iFileLength;

                        break;
                    }

                    default:
                    {
                        if(device.getFTP()==true)
                        {
                            URL url;

                            if(device.JobHandle.getFTPUser()==null)
                            {
                                url = new URL("ftp://" + device.JobHandle.getFTPUrl());
                            }
                            else
                            {
                                url = new URL("ftp://" + device.JobHandle.getFTPUser()+":"+device.JobHandle.getFTPPassword()+"@"+device.JobHandle.getFTPUrl());
                            }

                            URLConnection urlConn = url.openConnection();
                            urlConn.connect();

                            iFileLength=urlConn.getContentLength();
                            iRemaining=iFileLength;

                            // An unknown FTP length of -1 ends the job with JOB_ERROR.
                            if(iFileLength<0)
                            {
                                bAbortTransfer=true;

                                device.ReleaseFileTransferPermision();
                                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                                device.iDownloadBusy=false;

                                device.JobHandle.SetStatus(device.JobHandle.JOB_ERROR);
                                return(device.bTransferComplete);
                            }

                            in = new DataInputStream(urlConn.getInputStream());
                        }
                        else
                        {
                            // Get the size of the file
                            File f = new File(sFileName);

                            // File.length is 0 for a missing file, so such a file takes the
                            // too-small path below.
                            iFileLength = f.length();
                            iRemaining = iFileLength;

                            lf = new LogFile("Sending Image : "+sFileName+", Length="+iFileLength);

                            // Files under 10 bytes are refused with JOB_ERROR before any data
                            // socket is opened.
                            if(iFileLength<10)
                            {
                                lf = new LogFile("Aborting File Send : "+sFileName+", Length="+iFileLength+", File is too small");
                                device.bTransferComplete=false;
                                bAbortTransfer=true;

                                device.ReleaseFileTransferPermision();
                                device.releaseDownloadMutex(device.JobHandle.getDeviceMutex());
                                device.iDownloadBusy=false;

                                device.JobHandle.SetStatus(device.JobHandle.JOB_ERROR);
                                return(false);
                            }

                            // Open the file for reading
                            fs = new FileInputStream(sFileName);
                            in = new DataInputStream(fs);
                        }
                    }

                }

                // Single attempt; a null socket reaches the general Exception handler through a
                // NullPointerException.
                s = device.CreateDeviceDataSocket();

                try
                {
                    s.setSoTimeout(10000);
                }
                catch(SocketException se)
                {
                    System.out.println("Unable to set timeout");
                }

                os = new DataOutputStream(s.getOutputStream());
                is =  new DataInputStream(s.getInputStream());

                int iCount;

                for(iCount=10; iCount<device.TN_PACKET_SIZE; iCount++)
                {
                    Job1[iCount]=0;
                }

                // Header: opcode in byte 0, announced type in byte 1, fixate flag in byte 2,
                // 64-bit length at 6..13 and name at 14..27; the rest stays zero.
                Job1[0]=TN_SEND_FILE;

                // Set Image Type
                switch(iFileType)
                {
                    case 5:	// virtual ISO CD
                        Job1[1]=device.TN_FILE_IS_RAW_CD;
                        break;

                    case 7:	// virtual ISO DVD
                        Job1[1]=device.TN_FILE_IS_RAW_DVD;
                        break;

                    case 9:	// virtual ISO BD
                        Job1[1]=device.TN_FILE_IS_RAW_BD;
                        break;

                    case 6:	// virtual audio CD
                        Job1[1]=device.TN_FILE_IS_RQ_IMAGE;
                        break;

                    default:
                        Job1[1]=(byte)iFileType;
                        break;
                }

                if(device.bFixate)
                {
                    Job1[2]=(byte)1;
                }
                else
                {
                    Job1[2]=(byte)0;
                }

                // Write length
                device.Int64ToBuffer(iRemaining, Job1, 6);

                // Write Name
                int iTemp=sImageName.length();
                if(iTemp>14) iTemp=14;

                for(iCount=0; ((iCount<iTemp) && (((byte)sImageName.charAt(iCount))!=(byte)'.')); iCount++)
                {
                    Job1[iCount+14]=(byte)((sImageName.charAt(iCount))&0xff);
                }

                os.write(Job1);

                // Read ready to start response
                is.read(Response);

                // Only TN_ACCEPT_REQUEST starts the data; other answers are handled in the
                // branches below.
                if(Response[0]==device.TN_ACCEPT_REQUEST)
                {
                    switch(iFileType)
                    {
                        case 5:
                        case 7:
                        case 9:
                        {
                            iRemaining=device.ib.Build(sFileName, sFileName, device.bJoliet, os);
                            break;
                        }

                        case 6:
                        {
                            BufferedOutputStream bos=new BufferedOutputStream(os);
                            iRemaining=device.ab.BuildToOutput(bos);
                            break;
                        }

                        default:
                            // Same block loop as the instant-load path, except that an
                            // InterruptedIOException on any block aborts.
                            while (iRemaining>0 && !bAbortTransfer)
                            {
                                // Get Data from file
                                if(iRemaining>65536)
                                {
                                    in.readFully(Buffer,0,65536);

                                    try
                                    {
                                        os.write(Buffer, 0, 65536);
                                    }
                                    catch(InterruptedIOException ex)
                                    {
                                        System.out.println("Not Connected "+ex);
                                        bAbortTransfer=true;
                                    }
                                }
                                else
                                {
                                    in.readFully(Buffer,0,(int)iRemaining);

                                    try
                                    {
                                        os.write(Buffer, 0, (int)iRemaining);
                                    }
                                    catch(InterruptedIOException ex)
                                    {
                                        System.out.println("Not Connected "+ex);
                                        bAbortTransfer=true;
                                    }
                                }

                                if(iRemaining>65536)
                                {
                                    iRemaining-=65536;
                                }
                                else
                                {
                                    iRemaining=0;
                                }
                            }
                            break;
                    }

                    if(!bAbortTransfer)
                    {
                        is.read(Response);

                        // The stored image's handle is in reply bytes 2..5; only this code marks
                        // the transfer complete.
                        if(Response[0]==device.TN_JOB_COMPLETE)
                        {
                            iRemoteHandle=device.BufferToInt32(Response,2);
                            device.bTransferComplete=true;
                        }
                        else
                        {
                            // Any other final code is logged and the method returns false.
                            lf = new LogFile("Remote File Transfer Incomplete ("+Response[0]+")");
                            System.out.println("Remote File Transfer Incomplete ("+Response[0]+")");
                            device.bTransferComplete=false;
                            bAbortTransfer=true;

                            return(false);
                        }
                    }
                }
                else if(Response[0]==device.TN_REJECT_HD_NOT_ENOUGH_SPACE)
                {
                    // Refused for lack of disk space: the busy flag is cleared here and the
                    // finally block closes the streams.
                    lf = new LogFile("File Transfer Refused - not enough remote HDD Space");

                    bAbortTransfer=true;

                    device.iDownloadBusy=false;
                    bAbortTransfer=true;

                    return(false);
                }
                else
                {
                    // An unexpected answer to the header is logged; the code then falls through to
                    // the normal end with bTransferComplete still false.
                    lf = new LogFile("Remote File Transfer Error : Unknown");
                    System.out.println("Unexpected Error - Unkown Cause");
                }

                lf = new LogFile("Send File Complete");

                // Clearing busy lets GetDownloadBusy grant the next transfer.
                device.iDownloadBusy=false;
                return(device.bTransferComplete);
            }
            catch(SocketException e)
            {
                // Each handler logs, clears busy and raises the abort flag; the finally block
                // closes whatever was opened.
                lf = new LogFile("Send File Exception : "+e);
                System.out.println("SendFile - Socket Exception");
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
            catch(SocketTimeoutException e)
            {
                lf = new LogFile("Send File Exception : "+e);
                System.out.println("GetFile - Socket Timeout");
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
            catch(java.net.UnknownHostException f)
            {
                lf = new LogFile("Send File Exception : "+f);
                System.out.println("SendFile - Unknown host Exception\n");
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
            catch(java.io.IOException f)
            {
                lf = new LogFile("Send File Exception : "+f);
                System.out.println("SendFile - IOException - "+f);
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
            catch(Exception f)
            {
                lf = new LogFile("Send File Exception : "+f);
                System.out.println("SendFile - "+f+" "+iRemaining+" bytes remaining.");
                device.ReleaseFileTransferPermision();
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
            finally
            {
                try
                {
                    // Runs on every exit from the try, early returns included, and closes the
                    // socket, streams and file; errors while closing are ignored.
                    if(s != null) s.shutdownOutput();
                    if(os != null) os.close();
                    if(is != null)is.close();
                    if(s != null) device.CloseDeviceSocket(s);
                    if(fs != null) fs.close();
                    if(in != null) in.close();
                }
                catch(Exception ce)
                {
                }

                os = null;
                is = null;
                s = null;
                fs = null;
                in = null;

                Runtime r = Runtime.getRuntime();

                r.gc();
            }
        }

        /**
         * Downloads the image with handle iRemoteHandle from the data port into sFileName. A
         * partial or aborted download deletes the local file; the outcome is reported only through
         * the device's bTransferComplete, as every path returns false.
         */
        public boolean GetFile()
        {
            byte[] Buffer = new byte[65536];
            byte[] Job = new byte[device.TN_PACKET_SIZE];
            byte[] Response = new byte[device.TN_PACKET_SIZE];

            // Placeholders until the reply gives the real length: one percent is 10000 / 100 =
            // 100, so progress reads 100 - 10000 / 100 = 0 meanwhile.
            iRemaining=10000;
            iFileLength=10000;

            bAbortTransfer=false;

            try
            {
                FileOutputStream fs = new FileOutputStream(sFileName);
                BufferedOutputStream bfs = new BufferedOutputStream(fs);
                Socket s = device.CreateDeviceDataSocket();

                // The connected socket's address replaces the cached one; a null socket throws
                // here and the catch deletes the file.
                device.iIP=s.getInetAddress();

                DataOutputStream os = new DataOutputStream(s.getOutputStream());
                DataInputStream is =  new DataInputStream(s.getInputStream());

                s.setSoTimeout(10000);

                // Build request
                Job[0]=this.TN_GET_FILE;
                // Request: TN_GET_FILE, the file type in byte 1, the remote handle at 2..5 and
                // zeros after.
                Job[1]=(byte)iFileType;
                device.Int32ToBuffer(iRemoteHandle, Job, 2);

                for(int iCount=6; iCount<device.TN_PACKET_SIZE; iCount++)
                {
                    Job[iCount]=0;
                }

                os.write(Job);

                // Read ready to send response
                is.read(Response);

                // On acceptance the file length is a 64-bit little-endian value at reply bytes
                // 6..13.
                if(Response[0]==device.TN_ACCEPT_REQUEST)
                {
                    // Get file Length
                    iRemaining=device.BufferToInt64(Response,6);
                    iFileLength=iRemaining;

                    System.out.println("Length="+iFileLength);

                    // Reads a full 64 KiB block, or the last partial one, from the socket and
                    // writes it to the file; readFully throws EOFException if the device stops
                    // early.
                    while (iRemaining>0 && !bAbortTransfer)
                    {
                        // Read Data from socket
                        if(iRemaining>65536)
                        {
                            is.readFully(Buffer,0,65536);
                            bfs.write(Buffer,0,65536);
                        }
                        else
                        {
                            is.readFully(Buffer,0,(int)iRemaining);
                            bfs.write(Buffer,0,(int)iRemaining);
                        }

                        // The counter steps down a whole block each time, so 100,000 bytes go
                        // 100000, 34464, then -31072, which ends the loop without counting as
                        // bytes still owed.
                        iRemaining-=65536;	//Assume it works for now.
                    }
                }

                System.out.println("Remaining = "+iRemaining+" Abort = "+bAbortTransfer);

                if(s != null) s.shutdownOutput();
                os.close();
                is.close();
                device.CloseDeviceSocket(s);
                bfs.close();
                fs.close();

                // Deleted when aborted or when bytes are still owed, which includes a refused
                // request where iRemaining keeps its 10000 placeholder.
                if(bAbortTransfer||(iRemaining>0))
                {
                    File f = new File(sFileName);
                    f.delete();
                }

                device.iDownloadBusy=false;

                if(bAbortTransfer==false)
                {
                    device.bTransferComplete=true;
                }

                return(false);
            }
            catch(Exception e)
            {
                File f = new File(sFileName);
                f.delete();

                System.out.println("GetFile - " + e);

                // On any exception the device slot is also released and completion cleared.
                device.ReleaseFileTransferPermision();
                device.bTransferComplete=false;
                device.iDownloadBusy=false;
                bAbortTransfer=true;

                return(false);
            }
        }
    }

}
