/*
 * Turns text job files of KEY=VALUE lines in a watched directory into Job objects for attached
 * devices, and tracks each file's progress by its extension: .job waiting, .bsy claimed, .err
 * failed, .don done. checkApi claims each .job file by renaming it to .bsy. ReadSettings, with
 * getBuildInformation and getPrintInformation, then parses that file and either queues a Job or
 * writes ERROR_CODE and ERROR_TEXT into it. While a job runs, updateApiFile writes its counts and
 * handle back into the .bsy file, then moves the file on or deletes it. On start, checkApiRecovery
 * reads JOB_HANDLE from leftover .bsy files to requeue or resume them. getProperty, setProperty
 * and deleteProperty do all the file reads and rewrites.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

public class Api
{
    /**
     * Numeric codes that setFileError writes as ERROR_CODE into a failed job file, next to a
     * matching ERROR_TEXT; ReadSettings picks the code from the exception or check that failed.
     */
    private static final int API_DEVICE_NOT_FOUND = 1;
    private static final int API_OPTION_NOT_SUPPORTED = 2;
    private static final int API_BAD_IMAGE_FILE_TYPE = 3;
    private static final int API_BAD_FIXATE_PARAMETER = 4;
    private static final int API_IMAGE_FILE_NOT_FOUND = 5;
    private static final int API_PRINT_FILE_NOT_FOUND = 6;
    private static final int API_TEMPLATE_FILE_NOT_FOUND = 7;
    private static final int API_UNSUPPORTED_BUILD_TYPE = 8;
    private static final int API_PRINTER_NOT_DYNAMIC = 9;
    private static final int API_INVALID_PRINT_QUALITY = 10;
    private static final int API_INVALID_BUILD_PATH = 11;
    private static final int API_BACKGROUND_FILE_NOT_FOUND = 12;
    private static final int API_INVALID_BACKGROUND_FILE = 13;
    private static final int API_NO_AUDIO_TRACKS = 14;
    private static final int API_BAD_AUDIO = 15;
    private static final int API_REMOTE_DISC_IMAGE_NOT_FOUND = 16;
    private static final int API_REMOTE_PRINT_IMAGE_NOT_FOUND = 17;
    private static final int API_DEVICE_NOT_NETWORK_MODE = 18;
    private static final int API_RECOVERY_FAILED_NO_JOB = 18;
    private static final int API_IMAGE_FILE_TOO_SHORT = 19;
    /**
     * Shared Globals instance, read by getBuildInformation for the settings file that supplies ISO
     * defaults.
     */
    private static Globals g = new Globals();
    /**
     * Checked exceptions that carry one kind of job-file failure out of the parsing helpers;
     * ReadSettings maps the ones it catches to a code and text pair, and any other one falls
     * through to its generic catch.
     */
    private static class NoDeviceException extends Exception { NoDeviceException(){} NoDeviceException(String s){ super(s); }};
    private static class ImageTypeException extends Exception { ImageTypeException(){} ImageTypeException(String s){super(s);}};
    private static class FixateException extends Exception { FixateException(){} FixateException(String s){super(s);}};
    private static class ImageException extends Exception { ImageException(){} ImageException(String s){super(s);}};
    private static class PrintException extends Exception { PrintException(){} PrintException(String s){super(s);}};
    private static class TemplateException extends Exception { TemplateException(){} TemplateException(String s){super(s);}};
    private static class BuildTypeException extends Exception { BuildTypeException(){} BuildTypeException(String s){super(s);}};
    private static class DynamicException extends Exception { DynamicException(){} DynamicException(String s){super(s);}};
    private static class QualityException extends Exception { QualityException(){} QualityException(String s){super(s);}};
    private static class MediaException extends Exception { MediaException(){} MediaException(String s){super(s);}};
    private static class BuildPathException extends Exception { BuildPathException(){} BuildPathException(String s){super(s);}};
    private static class BackgroundException extends Exception { BackgroundException(){} BackgroundException(String s){super(s);}};
    private static class BadBackgroundException extends Exception {BadBackgroundException(){} BadBackgroundException(String s){super(s);}};
    private static class NoAudioException extends Exception {NoAudioException(){} NoAudioException(String s){super(s);}};
    private static class BadAudioException extends Exception {BadAudioException(){} BadAudioException(String s){super(s);}};
    private static class RemoteDiscException extends Exception {RemoteDiscException(){} RemoteDiscException(String s){super(s);}};
    private static class RemotePrintException extends Exception {RemotePrintException(){} RemotePrintException(String s){super(s);}};
    private static class NetworkModeException extends Exception {NetworkModeException(){} NetworkModeException(String s){super(s);}};

	/**
	 * Directory scanned by checkApi and checkApiRecovery, set by the constructor or by
	 * setApiDirectory.
	 */
	private String sApiDir;
	/**
	 * Scratch field that getPrintInformation reuses for the template path and then the background
	 * path; after a parse it holds whichever was read last.
	 */
	private String sTemp;
	private String sApiPrintDir;
	/**
	 * Path stem, without extension, of the job file checkApi is handling; it keeps the last stem
	 * after the loop ends and is not cleared.
	 */
	String CurrentName;

    public Api(String ApiDir)
    {
        sApiDir = ApiDir;
    }

    public void setApiDirectory(String ApiDir)
    {
        sApiDir = ApiDir;
    }

    public void setApiPrintDirectory(String Dir)
    {
        sApiPrintDir = Dir;
    }

    /**
     * Claims and parses waiting job files one at a time and appends each accepted Job to vJobs; a
     * file that fails to parse ends up as .err with its error written inside. The method returns 0
     * in every case, including an empty or missing directory.
     */
    public int checkApi(Vector vJobs, Vector vDevice)
    {
        try
        {
            File aFileList = new File(sApiDir);

            // The filter matches ".job" anywhere in a name, not only at the end, so a name like
            // a.job.bak is also picked up and its stem is cut at the last ".job".
            File [] sFiles = aFileList.listFiles(new Api.NamedFileFilter(".job"));

            // If the directory does not exist, listFiles returns null and this length check
            // throws; the empty catch below swallows it, so nothing is parsed.
            if (sFiles.length>0)
            {

                for (int i = 0; i<sFiles.length;i++)
                {
                    File f = new File(sFiles[i].getAbsoluteFile().toString());
					// CurrentName is the path up to the last ".job"; renameFile and ReadSettings
					// rely on it staying set while this job is parsed.
					String sName = f.getPath().subSequence(0,f.getPath().lastIndexOf(".job")).toString();
					CurrentName = sName;
                    sName = sName + ".bsy";
                    File t = new File(sName);
                    // A leftover .bsy with the same stem is removed so that the waiting .job can
                    // take its name.
                    if (t.exists())
                    {
                        try
                        {
                            t.delete();
                        }
                        catch (Exception e){}
                    }
                    // The rename comes before parsing, so ReadSettings reads and writes the .bsy
                    // copy, and another scan does not pick the same .job up again.
                    renameFile(CurrentName,".job",".bsy");
                    // A true result also covers the delete job types, which ReadSettings has
                    // already moved to .don without queuing a Job.
                    if (!ReadSettings(vJobs,vDevice,sName))
                    {
                        renameFile(CurrentName,".bsy",".err");
                    }
                    // The cap counts every job in vJobs, including those already there before this
                    // call; once it is reached, the remaining .job files stay untouched for a
                    // later call.
                    if (vJobs.size() >= Globals.MAX_JOB_COUNT)
                          return 0;
                }
            }
        }
        catch (Exception e)
        {
        }

        return 0;
    }

    /**
     * Runs at power-on over .bsy files left from an earlier run. A file with no JOB_HANDLE, or
     * with handle 0, goes back to .job to be parsed again. A file with a real handle is requeued
     * as .job if the device rejects the status update, or added to vJobs as a recovered job if the
     * update succeeds. Each step is written to the log through LogFile.
     */
    public int checkApiRecovery(Vector vJobs, Vector vDevice)
    {

        boolean bResult = false;
        LogFile lf = new LogFile("---- Power On Begin API Recovery Check ----");

        try
        {
            File aFileList = new File(sApiDir);

            File [] sFiles = aFileList.listFiles(new Api.NamedFileFilter(".bsy"));

            if (sFiles.length>0)
            {

                for (int i = 0; i<sFiles.length;i++)
                {
                    File f = new File(sFiles[i].getAbsoluteFile().toString());

					String sName = f.getPath();
                    // The default -2 comes back both when the key is absent and when the file
                    // cannot be read.
                    String sJob = getProperty(sName,"JOB_HANDLE","-2");

                    // ReadSettings writes JOB_HANDLE=0 right after a successful parse, so 0 means
                    // parsed but never started; such a file is simply parsed again.
                    if (sJob.equals("-2") || sJob.equals("0"))
                    {
                        lf = new LogFile("Resetting " + sName + " to " + sName.subSequence(0,sName.lastIndexOf(".bsy")).toString() + ".job");
                        sName = f.getPath().subSequence(0,sName.lastIndexOf(".bsy")).toString();
                        renameFile(sName, ".bsy", ".job");

                    }
                    else
                    {
                        // A handle that is not a number throws here; the outer catch then prints
                        // its message and ends the scan, leaving the remaining .bsy files as they
                        // are.
                        int iJob = new Integer(sJob).intValue();
                        // The stem is the full path up to the last dot, which strips ".bsy".
                        String sJobName = sName.substring(0,sName.lastIndexOf("."));
                        Job j = new Job(sJobName,1);
                        
                        j.SetJobHandle(iJob);

                        // A device not attached now leaves its file as .bsy for a later start;
                        // the other .bsy files are still checked.
                        Device d = null;
                        try
                        {
                            d = FindDevice(vDevice,getProperty(sName,"DEVICE",null));
                        }
                        catch (NoDeviceException nde) {}
                        if (d!= null)
                        {
                            j.SetDevice(d);

                            // A false result means this handle could not be resumed, so the file
                            // is renamed to .job and goes through a full parse on the next
                            // checkApi.
                            bResult = d.UpdateJobStatus(j);
                            if (!bResult)
                            {
                                sName = f.getPath().subSequence(0,sName.lastIndexOf(".bsy")).toString();
                                renameFile(sName, ".bsy", ".job");
                                lf = new LogFile("Resetting " + sName + ".bsy to " + sName + ".job");
                            }
                            else
                            {
                                // The original disc and print paths are not read back from the
                                // file, so fixed labels stand in for display.
                                j.SetDiscPath("Recovered API");
                                j.SetDiscName("Recovered API");
                                j.SetPrintName("Recovered API");
                                j.SetPrintPath("Recovered API");
                                j.setJobSource(j.JOB_SOURCE_API);
                                // The job file is the stem without ".bsy", the form updateApiFile
                                // appends extensions to.
                                j.setJobFile(sName.substring(0,sName.lastIndexOf(".")));

                                File NewFile = new File(sName);
                                String sTemp = NewFile.getName();
                                // The job name is the bare file name with its last extension cut,
                                // for example "order7" from ".../order7.bsy".
                                j.setJobName(sTemp.substring(0,sTemp.lastIndexOf(".")));

                                lf = new LogFile("Recovering Running Job " + sName);
                                vJobs.add(j);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("No File Found");
        }

        lf = new LogFile("---- End of API Recovery Check ----");

        return 0;
    }

    /**
     * Takes no action on the vector and always reports success.
     */
    public boolean ApiAbort(Vector v)
    {
        return true;
    }

    /**
     * Writes a running job's progress back into its .bsy file and moves the file when the job
     * ends. The result is true on every path.
     */
    public boolean updateApiFile(Job j)
    {
        String sName = j.GetJobFile()+".bsy";

        // A job flagged as an API error earlier had its file moved to .err. It must return to .bsy
        // before the writes below, which target the .bsy name. setProperty does nothing on a
        // missing file, so without this step the updates would be lost.
        if (!j.isError() && j.getApiIsError())
        {
            // we have a recovering job, clear out the error bit.
            renameFile(j.GetJobFile(),".err", ".bsy");
            j.setApiIsError(false);
        }
       
        // Counts and status are written before any rename, so the .don or .err file carries the
        // final values.
        setProperty(sName,"ACCEPTED",j.GetAcceptedString());
        setProperty(sName,"REJECTED",j.GetRejectedString());
        setProperty(sName,"STATUS",j.GetApiStatusString());
        // Recording the handle is what lets checkApiRecovery resume this job after a restart.
        setProperty(sName,"JOB_HANDLE",new Integer(j.GetJobHandle()).toString());

        if (j.isComplete())
        {

            // With AUTO_DELETE=YES the finished file is removed; otherwise it is kept as .don with
            // its final counts.
            if (j.getAutoDeleteApi())
            {
                File t = new File(sName);
                if (t.exists())
                {
                    try
                    {
                        t.delete();
                    }
                    catch (Exception e){}
                }
            }
            else
            {
                renameFile(j.GetJobFile(),".bsy",".don");
            }

            return true;
        }
        else
        if (j.isError())
        {
            // The flag records that the file now sits under .err, so that a later call with the
            // job no longer in error moves it back first.
            j.setApiIsError(true);
            renameFile(j.GetJobFile(),".bsy",".err");
            return true;
        }

        return true;

    }


    /**
     * Renames Name+Current to Name+New, replacing any existing target, and does nothing if the
     * source is missing. It returns true whether or not the rename happened, so callers cannot
     * tell a failure apart.
     */
    private boolean renameFile(String Name, String Current, String New)
    {
        File OldFile = new File(Name+Current);
        File NewFile = new File(Name+New);
        int iRetry = 10;

        if (OldFile.exists())
        {
            if (NewFile.exists())
            {
                // The retry path runs only if delete throws; a false return from delete counts as
                // done and ends the loop after one pass.
                while (iRetry>0)
                {
                    try
                    {
                        NewFile.delete();
                        iRetry = 0;
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            Thread.sleep(250);
                        }
                        catch (Exception e1){}
                        iRetry--;
                    }
                }
            }
            iRetry = 10;
            // Up to 10 attempts, 250 ms apart, so a file held open elsewhere gets about 2.5
            // seconds to be released before the rename is given up and the file keeps its old
            // extension.
            while (iRetry>0)
            {
                if (!OldFile.renameTo(NewFile))
                {
                    System.out.println("Rename Failed - Rename " + OldFile + " " + NewFile);
                    try
                    {
                        Thread.sleep(250);
                    }
                    catch (Exception e1){}
                    iRetry--;
                }
                else
                    iRetry = 0;
            }
        }

        return true;
    }

    /**
     * Each setProperty call rewrites the whole file, so the code and the text are two separate
     * rewrites of the job file.
     */
    private boolean setFileError(String sFile, int iError, String sError)
    {
        Integer i = new Integer(iError);
        setProperty(sFile,"ERROR_CODE",i.toString());
        setProperty(sFile,"ERROR_TEXT",sError);
        return true;
    }

    /**
     * Parses the claimed job file at sName (a .bsy path) into a Job on the named device, and adds
     * it to Jobs unless the file only asks for a remote image to be deleted. It returns false
     * after writing ERROR_CODE and ERROR_TEXT for each failure it recognizes. The delete branches
     * rename through CurrentName, so it must point at this file's stem.
     */
    public boolean ReadSettings(Vector Jobs, Vector Devices, String sName)
    {

        Job j = null;
        boolean bCreateJob = true;

            // The job is created before the try block so that its file and name are filled in even
            // if device lookup fails.
            String sJobName = sName.substring(0,sName.lastIndexOf("."));
            j = new Job(sJobName,1);

            // initialize with the job file name in case it is needed.
			File NewFile = new File(sName);
			// The job file is the .bsy path with its extension cut, for example ".../order7" from
			// ".../order7.bsy".
			j.setJobFile(sName.substring(0,sName.lastIndexOf(".")));
			String sTemp = NewFile.getName();
			j.setJobName(sTemp.substring(0,sTemp.lastIndexOf(".")));

        try
        {
            // A missing DEVICE key passes null, which matches no device name, so it reports DEVICE
            // NOT FOUND like an unknown name does.
            Device d = FindDevice(Devices,getProperty(sName,"DEVICE",null));
            d.GetDeviceAttributes();
            j.SetDevice(d);

		// An empty JOB_NAME= returns "" rather than the default, and it keeps the name taken from
		// the file.
		String JobName = getProperty(sName,"JOB_NAME","");
		if (JobName.length() > 0) {
			j.setJobName(JobName);
		}

		j.setJobSource(j.JOB_SOURCE_API);

        // JOB_TYPE is tested by substring, so one value can combine actions; for example "COPY
        // PRINT" sets the copy flag, runs the image checks and then reads the print settings.
        String sJob = getProperty(sName,"JOB_TYPE","COPY");

        if (sJob.indexOf("COPY") != -1)
            j.SetJobFlag(Job.JOB_FLAG_COPY);

        if (sJob.indexOf("COMPARE")!= -1)
            j.SetJobFlag(j.JOB_FLAG_COMPARE_COPY);

            // BUILD takes priority: a value such as "BUILD COPY" builds an image and skips reading
            // IMAGE_FILE or REMOTE_IMAGE, although the COPY flag is still set above.
            if (sJob.indexOf("BUILD") != -1)
            {
                getBuildInformation(sName,j);
            }
            else if (sJob.indexOf("COPY")!=-1 || sJob.indexOf("COMPARE")!= -1 )
            {

                // IMAGE_FILE names a local file and REMOTE_IMAGE names one already stored on the
                // device; IMAGE_FILE is checked first and wins if both are given.
                String sFileName = getProperty(sName,"IMAGE_FILE",null);

                if (sFileName != null)
                {
                    // it's a local file.
                    j.SetJobFlag(j.JOB_FLAG_DEL_IMAGE);
                    try
                    {
                        File f = new File(sFileName);
                        // file must be at least 10 bytes long
                        long iFileLength = f.length();
                        // File.length returns 0 for a file that does not exist, so a missing file
                        // and one under 10 bytes both report IMAGE FILE NOT FOUND.
                        if (iFileLength < 10)
                        {
                            setFileError(sName,API_IMAGE_FILE_NOT_FOUND,"IMAGE FILE NOT FOUND");
                            return false;
                        }
                        else
                        {
                            j.SetDiscPath(sFileName);
                            j.SetDiscName(f.getName());
                        }
                    }
                    catch (Exception e)
                    {
                        setFileError(sName,API_IMAGE_FILE_NOT_FOUND,"IMAGE FILE NOT FOUND");
                        return false;
                    }


                }
                else
                {
                    // look for remote disk image
                    sFileName = getProperty(sName,"REMOTE_IMAGE",null);
                    if (sFileName != null)
                    {
                        // A result of -1 means no image of that name was found on the device.
                        int iDisc = d.getImageUniqueByName(sFileName,true);

                        if (iDisc == -1)
                        {
                            setFileError(sName,API_REMOTE_DISC_IMAGE_NOT_FOUND,"REMOTE DISC IMAGE NOT FOUND");
                            return false;
                        }

                        // A remote image lives on the device, so the delete-image flag set for
                        // local files is cleared.
                        j.ClearJobFlag(j.JOB_FLAG_DEL_IMAGE);
                        j.SetDiscHandle(iDisc);
                        j.SetDiscPath(sFileName);
                        j.SetDiscName(sFileName);
                        // The resolved handle is written back as IMAGE_HANDLE in the job file.
                        setProperty(sName, "IMAGE_HANDLE",iDisc+"");
                    }
                }


                // defaults to RQI
                String sImageType = getProperty(sName,"IMAGE_TYPE","RQI");
                // The type chooses how the image is handled: a missing key or RQI keeps the
                // default, RAW_CD and RAW_DVD map to the ISO types, and any other value such as
                // "ISO" fails with BAD IMAGE FILE TYPE.
                if (sImageType.equals("RQI"))
                    j.setImageType(j.IMAGE_TYPE_RQI);
                else if (sImageType.equals("RAW_CD"))
                {
                    try
                    {
                        // A remote image, found above, is on the device, so only a local file is
                        // measured.  With neither key set, a null name throws and reports the file
                        // as not found.
                        File f = new File(sFileName);
                        // raw CD image must be at least 600K
                        long iFileLength = f.length();
                        // 600 * 1024 is 614400 bytes, so a local raw CD image of 500000 bytes is
                        // rejected, while a remote one is not measured.
                        if (j.GetDiscHandle() == -1 && iFileLength < 600*1024)
                        {
                            setFileError(sName,API_IMAGE_FILE_TOO_SHORT,"IMAGE FILE TOO SHORT (<600K)");
                            return false;
                        }
                    }
                    catch (Exception e)
                    {
                        setFileError(sName,API_IMAGE_FILE_NOT_FOUND,"IMAGE FILE NOT FOUND");
                        return false;
                    }


                        j.setImageType(j.IMAGE_TYPE_CD_ISO);
                }
                else if (sImageType.equals("RAW_DVD"))
                    j.setImageType(j.IMAGE_TYPE_DVD_ISO);
                else
                {
                    setFileError(sName,API_BAD_IMAGE_FILE_TYPE,"BAD IMAGE FILE TYPE");
                    return false;
                }

                // FIXATE is read only for raw images and defaults to YES; anything other than YES
                // or NO fails the parse.
                if (!sImageType.equals("RQI"))
                {
                    String sFixate = getProperty(sName,"FIXATE","YES");
                    if (sFixate.equals("YES"))
                        j.setFixate(true);
                    else if (sFixate.equals("NO"))
                        j.setFixate(false);
                    else
                    {
                        setFileError(sName,API_BAD_FIXATE_PARAMETER,"BAD FIXATE PARAMETER (Use YES or NO)");
                        return false;
                    }
                }

                // FAST_START is read only on this copy or compare path and sets instant start
                // either way; INSTANT_START below can still turn it on.
                String InstantStart = getProperty(sName,"FAST_START","NO");
                if (InstantStart.equals("YES"))
                    j.setInstantStart(true);
                else
                    j.setInstantStart(false);
     

            }

            if (sJob.indexOf("PRINT") != -1)
            {
                getPrintInformation(sName,j,d,false);
            }

            // A disc-send job uploads a local image to the device instead of burning; the image
            // type also chooses the job's starting status.
            if (sJob.indexOf("SEND_DISC") != -1)
            {
                // SEND_DISC IMAGE_TYPE IMAGE_FILE

                // default to RQI
                String sImageType = getProperty(sName,"IMAGE_TYPE","RQI");
                if (sImageType.equals("RQI"))
                {
                    j.setImageType(j.IMAGE_TYPE_RQI);
                    j.SetStatus(j.JOB_SEND_DISC_IMAGE);
                }
                else if (sImageType.equals("RAW_CD"))
                {
                    j.setImageType(j.IMAGE_TYPE_CD_ISO);
                    j.SetStatus(j.JOB_SEND_CD_ISO_IMAGE);
                }
                else if (sImageType.equals("RAW_DVD"))
                {
                    j.setImageType(j.IMAGE_TYPE_DVD_ISO);
                    j.SetStatus(j.JOB_SEND_DVD_ISO_IMAGE);
                }
                else
                {
                    setFileError(sName,API_BAD_IMAGE_FILE_TYPE,"BAD IMAGE FILE TYPE");
                    return false;
                }

                j.setJobSource(j.JOB_SOURCE_API);
                // The handle is reset so that the job does not reuse a handle; the send produces
                // its own.
                j.SetDiscHandle(-1);

                String sFileName = getProperty(sName,"IMAGE_FILE",null);
                if (sFileName != null)
                {
                    // it's a local file.
                    j.SetJobFlag(j.JOB_FLAG_DEL_IMAGE);
                    j.SetDiscPath(sFileName);
                    // The display name is the part after the last separator, for example "a.rqi"
                    // from "/data/a.rqi"; a separator only at index 0 keeps the whole string.
                    int iIndex = sFileName.lastIndexOf(System.getProperty("file.separator"));
                    if (iIndex > 0)
                    {
                        String sSubName = sFileName.substring(iIndex+1,sFileName.length());
                        j.SetDiscName(sSubName);

                    }
                    else
                        j.SetDiscName(sFileName);

                    /// make sure file exists and is nonzero length
                    try
                    {
                        File f = new File(sFileName);
                        // file must be nonzero length
                        long iFileLength = f.length();
                        // Only a missing or empty file is refused here, unlike the 10-byte minimum
                        // on the copy path.
                        if (iFileLength < 1)
                        {
                            setFileError(sName,API_IMAGE_FILE_NOT_FOUND,"IMAGE FILE NOT FOUND");
                            return false;
                        }
                    }
                    catch (Exception e)
                    {
                        setFileError(sName,API_IMAGE_FILE_NOT_FOUND,"IMAGE FILE NOT FOUND");
                        return false;
                    }

                }
                else
                {

                    // A disc send needs a local IMAGE_FILE; a REMOTE_IMAGE alone is not accepted.
                    setFileError(sName,API_IMAGE_FILE_NOT_FOUND,"IMAGE FILE NOT FOUND");
                    return false;
                }

                j.SetJobFlags(j.JOB_FLAG_SEND_DISC);
                j.setSendDisc();
                j.SetDevice(d);
                // The owner is the operating-system user running this program.
                j.SetJobOwner(System.getProperty("user.name"));

            }

            
            // A print-send job passes true, so getPrintInformation sets neither the print flag nor
            // the delete-print flag.
            if (sJob.indexOf("SEND_PRN") != -1)
            {
                getPrintInformation(sName,j,d,true);
                j.SetJobFlags(j.JOB_FLAG_SEND_PRINT);
                j.setJobSource(j.JOB_SOURCE_API);
                j.SetStatus(j.JOB_SEND_PRINT_IMAGE);
            }

            // Deletes a named disc image stored on the device at parse time, then finishes the
            // file as .don without queuing a Job. The handle must be found and the device must be
            // in network mode before anything is deleted.
            if (sJob.indexOf("DELETE_DISC") != -1)
            {

                String sFileName = getProperty(sName,"REMOTE_IMAGE", null);

                if (sFileName == null)
                {
                    setFileError(sName, API_REMOTE_DISC_IMAGE_NOT_FOUND,"REMOTE DISC IMAGE NOT FOUND");
                    return false;
                }
                else
                {
                    // prefetch the handle.
                    int iDisc = d.getImageUniqueByName(sFileName, true);
                    if (iDisc == -1)
                    {
                        setFileError(sName,API_REMOTE_DISC_IMAGE_NOT_FOUND,"REMOTE DISC IMAGE NOT FOUND");
                        return false;
                    }
                    else
                    {
                        //verify that the device is in network mode
                        if (d.isNetworkMode() != d.NW_MODE_OK)
                        {
                            setFileError(sName, API_DEVICE_NOT_NETWORK_MODE, "DEVICE NOT IN NETWORK MODE");
                            return false;
                        }

                        // The delete runs only after both checks pass, so a failed check leaves
                        // the stored image in place.
                        d.DeleteImage(iDisc);
                        // STATUS is written before the rename so that the .don file keeps it;
                        // returning true below also keeps checkApi from moving the file to .err.
                        setProperty(sName, "STATUS", "Done");
                        renameFile(CurrentName,".bsy",".don");
                        bCreateJob = false;
                    }
                }
            }

            // Print counterpart of DELETE_DISC: the lookup passes false and reads REMOTE_PRINT,
            // and the file is finished as .don in the same way.
            if (sJob.indexOf("DELETE_PRN") != -1)
            {

                String sFileName = getProperty(sName,"REMOTE_PRINT", null);

                if (sFileName == null)
                {
                    setFileError(sName, API_REMOTE_DISC_IMAGE_NOT_FOUND,"REMOTE PRINT IMAGE NOT FOUND");
                    return false;
                }
                else
                {
                    // prefetch the handle.
                    int iDisc = d.getImageUniqueByName(sFileName, false);
                    if (iDisc == -1)
                    {
                        setFileError(sName,API_REMOTE_DISC_IMAGE_NOT_FOUND,"REMOTE PRINT IMAGE NOT FOUND");
                        return false;
                    }
                    else
                    {
                        //verify that the device is in network mode
                        if (d.isNetworkMode() != d.NW_MODE_OK)
                        {
                            setFileError(sName, API_DEVICE_NOT_NETWORK_MODE, "DEVICE NOT IN NETWORK MODE");
                            return false;
                        }

                        d.DeleteImage(iDisc);
                        setProperty(sName, "STATUS", "Done");
                        renameFile(CurrentName,".bsy",".don");
                        // this is a one-shot delete. No need to create a job.
                        bCreateJob = false;
                    }
                }
            }

			// After a delete branch has renamed the file, these reads find no .bsy file and return
			// their defaults, which is harmless because no job is created.
			String sBurn = getProperty(sName,"BURN","YES");
            if (sBurn.equals("YES"))
                j.SetJobFlag(j.JOB_FLAG_BURN);

            // INSTANT_START can only turn instant start on. FAST_START=NO with INSTANT_START=YES
            // ends as true.
            String sInstant = getProperty(sName,"INSTANT_START","NO");
            if (sInstant.equals("YES"))
                    j.setInstantStart(true);

            String sAutoDel = getProperty(sName,"AUTO_DELETE","NO");
            if (sAutoDel.equals("YES"))
                    j.setAutoDeleteApi(true);
            else
                j.setAutoDeleteApi(false);

            // A value that is not a number, such as "two", throws NumberFormatException, which
            // reaches the generic catch and returns false with no error text.
            String sQuantity = getProperty(sName,"QUANTITY", "1");
            j.SetRequired(Integer.parseInt(sQuantity));

			String sWriteSpeed = getProperty(sName,"WRITE_SPEED", "0");
            j.setWriteSpeed(Integer.parseInt(sWriteSpeed));

            String sMaxBad = getProperty(sName,"MAX_CONSECUTIVE_REJECT","0");
            j.setMaxBad(Integer.parseInt(sMaxBad));

			// JOB_HANDLE=0 marks the file as parsed but not started, the state checkApiRecovery
			// resets to .job.
			if (bCreateJob)
			{
			setProperty(sName,"STATUS","PARSED OK");
			setProperty(sName,"JOB_HANDLE",new Integer(0).toString());
                        Jobs.add(j);
                        d = j.GetDevice();
                        // One comma-separated log line per created job, giving job number, device,
                        // file, image and print names, owner, flags and counts.
                        new LogFile("Create Job [API]," + j.GetJobNumber() + "," + d.GetDeviceName() + "," + d.GetDeviceIP() + "," +  j.GetJobFile()+ "," + j.GetDiscName() + "," + j.GetPrintName()+ "," + j.GetJobOwner()+ "," + j.GetJobFlagsString() + "," + j.iRequired + "," + j.GetAccepted() + "," + j.GetReject());
			}


            return true;

        }
        catch (NoDeviceException nde)
        { setFileError(sName, API_DEVICE_NOT_FOUND,"DEVICE NOT FOUND"); return false; }

        catch (BuildPathException e)
        { setFileError(sName, API_INVALID_BUILD_PATH, "INVALID BUILD PATH"); return false; }
        catch (BuildTypeException e)
        { setFileError(sName, API_UNSUPPORTED_BUILD_TYPE, "UNSUPPORTED BUILD TYPE"); return false; }
        catch (Api.QualityException e)
        { setFileError(sName, API_INVALID_PRINT_QUALITY, "INVALID PRINT QUALITY"); return false; }

        catch (PrintException e)
        { setFileError(sName, API_PRINT_FILE_NOT_FOUND, "PRINT FILE NOT FOUND"); return false; }
        catch (TemplateException e)
        { setFileError(sName, API_TEMPLATE_FILE_NOT_FOUND, "TEMPLATE FILE NOT FOUND"); return false; }
        catch (DynamicException e)
        { setFileError(sName, API_PRINTER_NOT_DYNAMIC, "PRINTER IS NOT DYNAMIC"); return false; }
        catch (BackgroundException e)
        { setFileError(sName, API_INVALID_BACKGROUND_FILE, "INVALID BACKGROUND"); return false; }
        catch (RemotePrintException e)
        { setFileError(sName, API_REMOTE_PRINT_IMAGE_NOT_FOUND, "REMOTE PRINT IMAGE NOT FOUND"); return false; }

        catch (BadAudioException e)
        { setFileError(sName, API_BAD_AUDIO, "INCOMPATIBLE AUDIO FILE"); return false; }
        catch (NoAudioException e)
        { setFileError(sName, API_NO_AUDIO_TRACKS, "NO AUDIO TRACKS"); return false; }

        catch (Exception e)
        { 
             // Any exception without its own catch, including bad numbers and an invalid print
             // media value, returns false with no ERROR_CODE written; checkApi still renames the
             // file to .err.
             return false; 
        }



    }

    /**
     * Fills in the print part of a job from one of three sources, checked in order: PRINT_FILE (a
     * local print file), PRINT_TEMPLATE (a template plus text entries), or REMOTE_PRINT (an image
     * stored on the device). With none of these keys no print source is set and no error is
     * raised. bApiSend is true for a print upload, which leaves out the print and delete-print
     * flags.
     */
    private void getPrintInformation(String sName, Job j, Device d, boolean bApiSend)
            throws QualityException, MediaException,PrintException,TemplateException,
            DynamicException, BackgroundException, RemotePrintException

    {

        if (!bApiSend)
        {
            j.SetJobFlag(j.JOB_FLAG_PRINT);
        }

        // dynamic printer types
        if (d.GetPrinterType() == d.FLASH_JET || d.GetPrinterType() == d.FLASH_JET_2 || d.GetPrinterType() == d.FLASH_JET_PRO)
        {
            // new dynamic stuff.
            String sPrintQuality = getProperty(sName,"PRINT_QUALITY","FAST");
            // On these printer types TEXT and FAST both map to quality 0, NORMAL to 1 and BEST to
            // 2; the default is FAST.
            if (sPrintQuality.equals("TEXT"))
                j.setQuality(0);
            else if (sPrintQuality.equals("FAST"))
                j.setQuality(0);
            else if (sPrintQuality.equals("NORMAL"))
                j.setQuality(1);
            else if (sPrintQuality.equals("BEST"))
                j.setQuality(2);
            else
                throw new QualityException("Invalid Print Quality");
            
            // Media values map PLAIN to 0, MATTE to 1, PREMIUM to 2 and PHOTO to 3, with PREMIUM
            // as the default; any other value throws MediaException.
            String sPrintMedia = getProperty(sName,"PRINT_MEDIA","PREMIUM");
            if (sPrintMedia.equals("PLAIN"))
                j.setMediaType(0);
            else if (sPrintMedia.equals("MATTE"))
                j.setMediaType(1);
            else if (sPrintMedia.equals("PREMIUM"))
                j.setMediaType(2);
            else if (sPrintMedia.equals("PHOTO"))
                j.setMediaType(3);
            else
                throw new MediaException("Invalid Print Media");

            // Brightness is clamped to -75..75, so 120 becomes 75 and -90 becomes -75. A value
            // that is not a number throws NumberFormatException up to ReadSettings's generic
            // catch.
            String sBrightness = getProperty(sName,"BRIGHTNESS","0");
            Integer brightness = new Integer(sBrightness);
            if (brightness.intValue() < -75)
                brightness = new Integer("-75");
            if (brightness.intValue() > 75)
                brightness = new Integer("75");
            j.setBrightness(brightness);
        }
        else
        {
            // old legacy stuff

            String sPrintQuality = getProperty(sName,"PRINT_QUALITY","HIGH");
            // Other printer types accept only HIGH (the default) or DRAFT.
            if (sPrintQuality.equals("HIGH"))
                j.setPrintQuality(j.PRINT_QUALITY_HIGH);
            else if (sPrintQuality.equals("DRAFT"))
                j.setPrintQuality(j.PRINT_QUALITY_DRAFT);
            else
                throw new QualityException("Invalid Print Quality");
        }
        String sPrintFile = getProperty(sName,"PRINT_FILE",null);
        if ( sPrintFile != null)
        {
            // it's a local path
            try
            {
                File f = new File(sPrintFile);
                // file must be at least 10 bytes long
                long iFileLength = f.length();
                // A missing file has length 0, so it fails the same 10-byte minimum as a tiny
                // file; the catch rethrows a fresh PrintException either way.
                if (iFileLength < 10)
                    throw new PrintException("PRINT FILE NOT FOUND");
            }
            catch (Exception e){throw new PrintException("PRINT FILE NOT FOUND");}

            j.SetPrintPath(sPrintFile);
            // Same name rule as the disc send: the text after the last separator when it is past
            // index 0, otherwise the whole path.
            int iIndex = sPrintFile.lastIndexOf(System.getProperty("file.separator"));
            if (iIndex > 0)
            {
                String sSubName = sPrintFile.substring(iIndex+1,sPrintFile.length());
                j.SetPrintName(sSubName);
            }
            else
            {
                j.SetPrintName(sPrintFile);
            }
            j.setPrintSource(j.PRINT_SOURCE_PRN);

			if (!bApiSend)
			{
				j.SetJobFlag(j.JOB_FLAG_DEL_PRINT);
			}
        }
        else
        {
			// The delete-print flag is set ahead of the template check and is cleared again below
			// only if a remote print image is used.
			if (!bApiSend)
			{
				j.SetJobFlag(j.JOB_FLAG_DEL_PRINT);
			}
            // try the template path
            sTemp = getProperty(sName,"PRINT_TEMPLATE",null);

            // A template is accepted if it exists and is non-empty and the device reports an
            // API-compatible printer.
            if (sTemp != null)
            {
                try
                {
                    File f = new File(sTemp);
                    long iFileLength = f.length();
                    if (iFileLength < 1)
                        throw new TemplateException("TEMPLATE FILE NOT FOUND");
                }
                catch (Exception e)
                {throw new TemplateException("TEMPLATE FILE NOT FOUND");}


                if (!d.isPrinterApiCompatible())
                    throw new DynamicException("PRINTER IS NOT DYNAMIC");

                j.setPrinterName(d.getPrinterName());
                j.setTemplate(sTemp);
                j.setPrintSource(j.PRINT_SOURCE_TEMPLATE);

                // Reads PRINT_ENTRY_1, PRINT_ENTRY_2 and so on until the first missing number, and
                // a " " is added for that miss too. With entries 1 and 2 present, the job gets
                // value1, value2 and " ", and an entry 4 after a gap at 3 is never read.
                int iStringCount = 1;
                String TempPrint = null;
                do
                {
                    String StringName = "PRINT_ENTRY_"+(iStringCount++);
                    TempPrint = getProperty(sName,StringName, null);
                    if (TempPrint == null)
                        j.addString(" ");
                    else
                        j.addString(TempPrint);
                } while (TempPrint != null );

                // The background is optional; if given, it must exist and be non-empty or the
                // parse fails with INVALID BACKGROUND.
                sTemp = getProperty(sName,"PRINT_BACKGROUND",null);
                if (sTemp != null)
                {
                  try
                  {
                      File f = new File(sTemp);
                      long iFileLength = f.length();
                      if (iFileLength < 1)
                          throw new BackgroundException("INVALID BACKGROUND");
                  }
                  catch (Exception e ){throw new BackgroundException("INVALID BACKGROUND");}


                  j.setPrintBackground(sTemp);
                }
            }
            else
            {
                // look for remote print image
                sPrintFile = getProperty(sName,"REMOTE_PRINT",null);
                // The remote name is resolved to a device handle, and -1 means it is not on the
                // device.
                if (sPrintFile != null)
                {
                    int iPrint = d.getImageUniqueByName(sPrintFile,false);
                    if (iPrint == -1)
                    {
                        throw new RemotePrintException("REMOTE PRINT IMAGE NOT FOUND");
                    }
                    // The image stays on the device, so the delete-print flag set above is cleared
                    // and the handle is saved as PRINT_HANDLE.
                    j.ClearJobFlag(j.JOB_FLAG_DEL_PRINT);
                    j.SetPrintHandle(iPrint);
                    j.SetPrintPath(sPrintFile);
                    j.SetPrintName(sPrintFile);
                    setProperty(sName, "PRINT_HANDLE",iPrint+"");
                }
            }
        }

    }
    /**
     * Sets up a job that builds its image instead of copying a file. For ISO_CD and ISO_DVD it
     * reads a build path, volume metadata and merge pairs; for AUDIO_CD it reads a list of tracks.
     * Any other BUILD_TYPE, or none at all, throws BuildTypeException.
     */
    private void getBuildInformation(String sName, Job j)
            throws BuildPathException, BuildTypeException, BadAudioException, NoAudioException
    {
        j.SetJobFlag(j.JOB_FLAG_DEL_IMAGE);

        String sBuildType = getProperty(sName,"BUILD_TYPE",null);
        if (sBuildType != null)
        {
            // Only these two values reach the ISO branch, so the image type chosen inside is
            // always virtual CD or virtual DVD.
            if (sBuildType.equals("ISO_CD") || sBuildType.equals("ISO_DVD"))
            {
                    j.SetJobFlag(Job.JOB_FLAG_COPY);
                    j.SetJobFlag(j.JOB_FLAG_DEL_IMAGE);
                    String sBuildPath = getProperty(sName,"BUILD_PATH",null);
                    if ( sBuildPath == null)
                        throw new BuildPathException("INVALID BUILD PATH");
                    else
                    {
                    // The settings file supplies defaults for each metadata field the job file
                    // leaves out.
                    Settings s = new Settings(g.getSettingsFile());
                    if (sBuildType.equals("ISO_CD"))
                        j.setImageType(j.IMAGE_TYPE_VIRTUAL_CD_ISO);
                    else if (sBuildType.equals("ISO_DVD"))
                        j.setImageType(j.IMAGE_TYPE_VIRTUAL_DVD_ISO);
                    else if (sBuildType.equals("ISO_BD"))        
                        j.setImageType(j.IMAGE_TYPE_VIRTUAL_BD_ISO);

                    j.setBuildPath(sBuildPath);
	            j.SetDiscPath(sBuildPath);
	            j.SetDiscName(sBuildPath);

                    //  BUILD_TYPE BUILD_PATH PUBLISHER PREPARER COPYRIGHT
                    // ABSTRACT BIBLIOGRAPHY VOLIDENT JOLIET


                    j.setBuildPath(getProperty(sName,"BUILD_PATH",s.getProperty("ISO_BUILD_PATH"," ")));
                    // Each field is resolved in order: the job file's key, then the settings key,
                    // then a single space; for example, with no PUBLISHER line and no
                    // ISO_PUBLISHER setting, the publisher is " ".
                    j.setPublisher(getProperty(sName,"PUBLISHER",s.getProperty("ISO_PUBLISHER"," ")));
                    j.setPreparer(getProperty(sName,"PREPARER",s.getProperty("ISO_PREPARED"," ")));
                    j.setCopyright(getProperty(sName,"COPYRIGHT",s.getProperty("ISO_COPYRIGHT"," ")));
                    j.setBibliography(getProperty(sName,"BIBLIOGRAPHY",s.getProperty("ISO_BIBLIO"," ")));
                    j.setAbstract(getProperty(sName,"ABSTRACT",s.getProperty("ISO_ABSTRACT"," ")));

                    j.setVolident(getProperty(sName,"VOLIDENT",s.getProperty("ISO_VOLUME"," ")));
                    if (j.getVolident() == " ")
                    {
                        j.setVolident(getProperty(sName,"VOLUME",s.getProperty("ISO_VOLUME"," ")));
                    }
                    // Only an exact YES enables Joliet; a missing key or any other value leaves it
                    // off.
                    String sJoliet = getProperty(sName,"JOLIET","NO");
                    if (sJoliet.equals("YES"))
                        j.setJoliet(true);
                    else
                        j.setJoliet(false);

                    int iStringCount = 1;
                    String TempMergeSource = null;
                    String TempMergeDest = null;
                    Vector ms = new Vector();
                    Vector mt = new Vector();

                    // Pairs are read as MERGE_SOURCE_n and MERGE_TARGET_n from n=1 up to the first
                    // missing source. A source without a target is skipped but the count still
                    // moves on, so sources 1..3 with no MERGE_TARGET_2 give the pairs 1 and 3. The
                    // two vectors stay index-aligned.
                    do
                    {
                        String StringName = "MERGE_SOURCE_"+(iStringCount);
                        TempMergeSource = getProperty(sName,StringName, null);
                        if (TempMergeSource != null)
                        {
                            StringName = "MERGE_TARGET_"+(iStringCount++);
                            TempMergeDest = getProperty(sName,StringName,null);
                            if (TempMergeDest != null)
                            {
                                ms.add(TempMergeSource);
                                mt.add(TempMergeDest);
                            }
                        }
                    } while (TempMergeSource != null);

                    // Merge paths are set only when at least one complete pair was found.
                    if (ms.size() != 0)
                        j.setMergePaths(ms,mt);

                }
            }
            else if (sBuildType.equals("AUDIO_CD"))
            {
                // Tracks are read as TRACK_1, TRACK_2 and so on, stopping at the first missing
                // number, so TRACK_3 after a gap at TRACK_2 is ignored.
                Vector Tracks = new Vector();
                int iStringCount = 1;
                String TempTrack = null;
                do
                {
                    String StringName = "TRACK_"+(iStringCount++);
                    TempTrack = getProperty(sName,StringName, null);
                    if (TempTrack != null)
                        Tracks.add(TempTrack);
                } while (TempTrack != null);

                if ( Tracks.size() == 0)
                    throw new NoAudioException("NO AUDIO TRACKS");

                j.SetJobFlag(Job.JOB_FLAG_COPY);
                j.setImageType(j.IMAGE_TYPE_VIRTUAL_AUDIO_CD);

                AudioBuilder ab = new AudioBuilder(Tracks);
                // A negative estimate from the builder is taken to mean the tracks cannot form an
                // audio image, and the parse fails with INCOMPATIBLE AUDIO FILE.
                if (ab.EstimateAudioImage() < 0)
                    throw new BadAudioException("INCOMPATIBLE AUDIO FILE");

                j.setAudioTracks(Tracks);
                // An audio build has no file path, so a fixed label stands in as build, disc path
                // and disc name.
                j.setBuildPath("[VIRTUAL AUDIO]");
	        j.SetDiscPath("[VIRTUAL AUDIO]");
	        j.SetDiscName("[VIRTUAL AUDIO]");
            }
            else
            {
                throw new BuildTypeException("UNSUPPORTED BUILD TYPE");
            }
        }
        else
        {
            throw new BuildTypeException("UNSUPPORTED BUILD TYPE");
        }
    }

    /**
     * Returns the first device whose name equals sDevice exactly, with case counted; a null name
     * or no match throws NoDeviceException.
     */
    private Device FindDevice(Vector Devices, String sDevice) throws NoDeviceException
    {
        Device d = null;
        for (int i = 0; i<Devices.size(); i++)
        {
            d = (Device) Devices.get(i);
            if (d.GetDeviceName().equals(sDevice))
            {
                return d;
            }
        }
        throw new NoDeviceException("Device Not Found");

    }

    /**
     * Filename filter that accepts any name containing the given text anywhere, used with ".job"
     * and ".bsy".
     */
    public final class NamedFileFilter implements FilenameFilter
    {

        private String _name;


        public NamedFileFilter(String name)
        {
            _name = name;
        }


        public boolean accept(File dir, String name)
        {
            int i = name.indexOf(_name);
            if (i != -1)
                return true;
            else
                return false;
        }

    }

    /**
     * Reads one value from a job file. The file is scanned from the top, and the trimmed text
     * after the first "=" on the first matching line is returned. Default is returned when the
     * file is missing, unreadable, or has no matching line.
     */
    public static String getProperty(String file, String keyword, String Default)
    {
        BufferedReader fr = null;
        try
        {
            fr = new BufferedReader (new FileReader(file));
            // End of file is found by readLine returning null: the trim then throws, and the catch
            // below closes the reader and returns Default; an empty file gives Default the same
            // way.
            String sLine = fr.readLine().trim();
            while (true)
            {
                // Matching is by line prefix, so the first line that begins with the keyword text
                // wins. For the key QUANTITY, a line QUANTITY_MAX=5 placed before QUANTITY=2 would
                // give "5".
                if (sLine.indexOf(keyword) != -1 && sLine.startsWith(keyword))
                {
                    if (sLine.indexOf("=")+1 > sLine.length())
                        return Default;
                    if ( sLine.startsWith("#") || sLine.startsWith("[") )
                    {
                        sLine = fr.readLine().trim();
                        continue;
                    }
                    fr.close();
                    // Only the text after the first "=" is kept and trimmed, so "KEY= a=b " gives
                    // "a=b" and "KEY=" gives "", not the default.
                    return sLine.substring(sLine.indexOf("=") +1,sLine.length()).trim();
                }
                sLine = fr.readLine().trim();
            }
        }

        catch (Exception e) { try { fr.close(); }catch (Exception e1){} return Default; }

     }

    /**
     * Sets KEY=Value in a job file by copying it line by line into a .tmp file beside it,
     * replacing matching lines or appending one at the end, then moving the copy over the
     * original. If the file does not exist, opening the reader fails first and nothing is written
     * or moved. It returns true in every case.
     */
    public static boolean setProperty(String file,String keyword, String Value)
    {
        BufferedWriter fw = null;
        BufferedReader fr = null;
        boolean iUpdated = false;

        // Two files sharing a stem share one .tmp file.
        String sName = file.subSequence(0,file.lastIndexOf(".")).toString();
        // For "dir/order7.bsy" the copy is "dir/order7.tmp".
        sName = sName + ".tmp";

        try
        {
            fr = new BufferedReader (new FileReader(file));
            File testFile = new File(sName);
            if (!testFile.exists())
            {
                try
                {
                    testFile.createNewFile();
                }
                catch ( IOException e){}
            }

            fw = new BufferedWriter(new FileWriter(sName));
            // As in getProperty, the loop ends when readLine returns null and trim throws; an
            // empty file ends here at once, and the key is then appended.
            String sLine = fr.readLine().trim();

            while (true )
            {
                // Every line of the keyword itself is replaced, not lines of other keys or values
                // that contain its text.
                if (sLine.startsWith(keyword + "=") && !sLine.startsWith("#") && !sLine.startsWith("["))
                {
                    sLine = keyword + "="+Value;
                    iUpdated = true;
                }
                // Each line is written back trimmed, so leading spaces are dropped from every
                // line, including lines that did not change.
                fw.write(sLine);
                fw.newLine();
                sLine = fr.readLine().trim();
            } 
        }

        // end of file: readLine() returned null
        catch (NullPointerException npe)
        {
            // A key not found in the file is appended as a new last line, for example
            // STATUS=PARSED OK on a file that had no STATUS line.
            if ( !iUpdated)
            {
                String sLine = keyword + "=" + Value;
                try
                {
                fw.write(sLine);
                fw.newLine();
                }
                catch (Exception e1){}
            }
        }
        catch (Exception e) {}
        finally
        {
            // The .tmp copy replaces the original in one move, so a failed move leaves the
            // original as it was; a read that failed part way still replaces it with the copy.
            try
            {
            fr.close();
            fw.close();
            File t = new File(file);
            File newFile = new File(sName);
            try
            {
                Files.move(newFile.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e2)
            {
                System.out.println("Rename Failed - Set Properties");
            }
            }
            catch (Exception e) {}
        }
        return true;
     }

    /**
     * Removes every KEY= line from a job file through the same .tmp copy and move as setProperty.
     * A missing file or a key that is not present leaves the file's content unchanged. It returns
     * true in every case.
     */
    public static boolean deleteProperty(String file,String keyword)
    {
        BufferedWriter fw = null;
        BufferedReader fr = null;
        boolean iUpdated = false;

        String sName = file.subSequence(0,file.lastIndexOf(".")).toString();
        sName = sName + ".tmp";
    
        try
        {
            fr = new BufferedReader (new FileReader(file));
            File testFile = new File(sName);
            if (!testFile.exists())
            {
                try
                {
                    testFile.createNewFile();
                }
                catch ( IOException e){}
            }

            fw = new BufferedWriter(new FileWriter(sName));
            String sLine = fr.readLine().trim();

            while (true )
            {
                // Removes every line of the keyword itself, not lines of other keys or values
                // that contain its text.
                if (sLine.startsWith(keyword + "=") && !sLine.startsWith("#") && !sLine.startsWith("["))
                {
                    // Matching lines are left out of the copy; all other lines are written
                    // trimmed.
                    iUpdated = true;
                }
                else
                {
                    fw.write(sLine);
                    fw.newLine();
                }
                sLine = fr.readLine().trim();
            }
        }

        catch (NullPointerException npe){}

        catch (Exception e) {}
        finally
        {
            try
            {
            fr.close();
            fw.close();
            File t = new File(file);
            File newFile = new File(sName);
            try
            {
                Files.move(newFile.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e2)
            {
                System.out.println("Rename Failed - Delete Property");
            }
            }
            catch (Exception e) {}
        }
        return true;
     }


}
