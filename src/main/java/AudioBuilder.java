import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/** This class creates a CD disk image for Audio Tracks from a list of .WAV files **/
public class AudioBuilder
{
    /**
     * Shared scratch buffer of 65536 bytes, one 64K output batch: 27 CD blocks of 2352 bytes
     * (63504) plus 2032 zero bytes of padding.
     */
    byte Buffer[] = new byte[65536];
    /**
     * Shared by the builder and WaveFileInfo, whose constructor opens and closes its own stream in
     * this same field.
     */
    FileInputStream fs = null;

    CDImage cdi = new CDImage();
    SessionInfo si = new SessionInfo();
    TrackInfo ti = new TrackInfo();

    Vector AudioFiles;
    String sWaveFile;

    int iCurrentCDBlock = 0; // Current Position on the CD
    /**
     * The image header takes 1024 blocks of 512 bytes (524288 bytes), so the first track's data
     * starts at block 1024.
     */
    int iCurrentHDBlock = 1024; // Current Block Streaming to the Output
    int iLastCDBlock;
    int iCurrentBuildBlock = 0; // Creating to the Output
    int iTotalImageSize = 0;

    // Set by abortBuild (the progress dialog's Cancel) or a failed build; read by the build loop.
    volatile boolean bAbortBuild = false;

    /**
     * Set by the WaveFileInfo constructor, so it holds the value for the file most recently
     * parsed.
     */
    int BufferPtr; // Offset of the first audio data byte in the current .WAV file

    AudioBuilder(Vector InputFiles)
    {
        AudioFiles = InputFiles;
    }

    // Build progress in percent
    int getBuildPercent()
    {

        // -1 once the build is aborted or has failed, as ISOBuilder reports it.
        if(bAbortBuild)
            return -1;

        // Returns 0 before the estimate has run or before any block is written, which also avoids
        // dividing by zero.
        if((iCurrentBuildBlock == 0) || (iLastCDBlock == 0))
            return 0;

        // The build counts whole 27-block batches of 128 HD blocks each, padded per track, so the
        // written HD blocks are set against the image's HD blocks past the 1024-block header, in
        // long to avoid overflow; 100 is reached only when the last batch has been written.
        return (int)(((long)iCurrentBuildBlock / 27 * 128 * 100) / (iCurrentHDBlock - 1024));
    }


    // Request the build to stop
    void abortBuild()
    {
        bAbortBuild = true;
    }

    // This Entry point is called to Build a CD File from an Input Array of .WAV Audio Files.
    // The .WAV files MUST be 16 bit PCM 2 channel .WAV Files

    int BuildAudioImageFile(String sOutputFile)
    {
        // Negative results are the WAV format error codes from the estimate and are passed through
        // before any output file is created.
        int iResult = EstimateAudioImage();
        if(iResult < 0) return iResult;

        try {
            FileOutputStream os = new FileOutputStream(sOutputFile);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            iResult = BuildToOutput(bos);
            bos.close();
            if(iResult < 0) return -1;
        }
        catch (Exception e)
        {
            return -1;
        }

        // On success returns the total CD blocks, which is also the lead-out position, not the
        // byte size.
        return iCurrentCDBlock;
    }

    // Build the Audio Image to a Virtual Output
    int BuildVirtualAudioImage(BufferedOutputStream bos)
    {
        // Does not run the estimate; the caller must have called EstimateAudioImage on this
        // instance first, or the track table is empty.
        BuildToOutput(bos);
        return 0;
    }

    String getRunningTimeString()
    {
        int iMin,iSec,iFrame;

        // 75 blocks per second, 4500 per minute; e.g. 4600 blocks gives 1m 1s 25f.
        iMin = iCurrentCDBlock / 4500;
        iSec = (iCurrentCDBlock - (iMin * 4500)) / 75;
        iFrame = iCurrentCDBlock - (iMin * 4500) - (iSec * 75);

        String s =  getRunningMinutes() + "m "+getRunningSeconds()+"s "+getRunningFrames()+"f";
        return s;
    }

    int getRunningMinutes()
    {
        return iCurrentCDBlock / 4500;
    }

    int getRunningSeconds()
    {
        int iMin;
        iMin = iCurrentCDBlock / 4500;
        return (iCurrentCDBlock - (iMin * 4500)) / 75;
    }

    int getRunningFrames()
    {
        int iMin,iSec;

        iMin = iCurrentCDBlock / 4500;
        iSec = (iCurrentCDBlock - (iMin * 4500)) / 75;
        return iCurrentCDBlock - (iMin * 4500) - (iSec * 75);
    }

    // Estimate the size of the CD Image
    int EstimateAudioImage()
    {
        // Set up the Session
        // We will process each Track of the Input Array of .WAV Files

        si.setLeadIn(1,-150);

        // Positions accumulate in the instance fields, so this should run once per AudioBuilder; a
        // second run would start after the previous totals.
        for(int i = 0; i < AudioFiles.size(); i++)
        {
            // Error codes: -1 not PCM, -2 not 16 bit, -3 not stereo, -4 the data chunk is not
            // smaller than the file.
            sWaveFile = AudioFiles.get(i).toString();
            WaveFileInfo wfi = new WaveFileInfo(sWaveFile);

            if(wfi.getAudioFormat() != 1)
                return -1;

            if(wfi.getBitsPerSample() != 16)
                return -2;

            if(wfi.getChannels() != 2)
                return -3;

            if(wfi.getFileComplete() == false)
                return -4;

            // Track numbers are 1-based; slot 0 of the track table is written as an empty record.
            ti.setTrackStartBlock(i + 1,iCurrentCDBlock);
            ti.setTrackLength(i + 1,wfi.getChunkSize());
            ti.setTrackHDStartBlock(i + 1,iCurrentHDBlock);

            // A track's disc length is its data size in 2352-byte blocks rounded up, e.g. 1000000
            // bytes gives 426 blocks.
            iCurrentCDBlock += ti.getDiscBlocksUsed(i + 1);
            // HD space is counted in 64K batches of 128 blocks; 426 CD blocks need 16 batches, so
            // 2048 HD blocks.
            iCurrentHDBlock += ti.getHDBlocksUsed(i + 1);

            wfi = null; //Garbage Collection


        }

        si.setTrackCount(1,1,AudioFiles.size());
        // The lead-out starts right after the last track, at the total CD block count.
        si.setLeadOut(1,iCurrentCDBlock);

        iLastCDBlock = iCurrentCDBlock;

        // Size in bytes: HD blocks times 512, including the 512K header.
        iTotalImageSize = (iCurrentHDBlock * 512);

        System.out.println("Total Estimated System Blocks = "+iTotalImageSize);

        return iTotalImageSize;

    }


    int BuildToOutput(BufferedOutputStream bos)
    {

        // Session values are set again here so the header is correct even if only the virtual
        // build path is used after the estimate.
        si.setLeadIn(1,-150);
        si.setTrackCount(1,1,AudioFiles.size());
        si.setLeadOut(1,iCurrentCDBlock);

        try {

            int iBytesWritten = 0;
            // Write out the System CDI Block
            iBytesWritten += cdi.WriteCDImage(bos);

            // Write out the Sessions
            iBytesWritten += si.WriteSessions(bos);

            // Write out the individual Tracks

            iBytesWritten += ti.WriteTracks(bos);

            // Now fill the Header block with Zero Bytes so we get ready to merge .WAV files
            int iBytesToWrite = 512 * 1024;
            // Header parts write 60 + 99*20 + 100*1244 = 126440 bytes, leaving 397848 zero bytes
            // to reach the 524288-byte data start.
            iBytesToWrite = iBytesToWrite - iBytesWritten;


            for(int i = 0; i < 65536; i++)
                Buffer[i] = 0;

            while(iBytesToWrite > 0)  // Finalize the Output to the System Area
            {
                bos.write(Buffer,0,1);
                iBytesToWrite--;
            }

            // So! Now we will begin the merging of the .WAV File tracks, writing them out...
            // First we read in the Input .WAV file and merge the Tracks. Each Track needs to
            // be a multiple of 2352 bytes Long. We need to pad out each Track to the number of
            // Blocks specified in the The TrackInfo Output for the Track.
            // We also find the Beginning of the Wave Chunk so we know where the actual audio data starts.

            // Each .WAV File is an Audio Track.

            for(int iFile = 0; iFile < AudioFiles.size(); iFile++)
            {
                // Each file gets its own 64K-aligned area, matching the HD start blocks set during
                // the estimate.
                sWaveFile = AudioFiles.get(iFile).toString();
                System.out.println("Merging "+sWaveFile+"...");
                // WaveFileInfo must be built before fs is opened: its constructor reassigns fs and
                // sets BufferPtr for this file.
                WaveFileInfo wfi = new WaveFileInfo(sWaveFile);
                fs = new FileInputStream(sWaveFile);
                // Skips the WAV header and any chunks before the data chunk, so the next read
                // starts at the first audio byte.
                fs.read(Buffer,0,BufferPtr);

                int i,iChunkSize;
                iChunkSize = wfi.getChunkSize();

                // Same round-up as setTrackLength, so the batches written match the disc length in
                // the track table.
                int iBlocks = iChunkSize / 2352;
                System.out.println("iBlocks = "+iBlocks+" Chunk Size = "+wfi.getChunkSize());
                if((iBlocks * 2352) != wfi.getChunkSize())
                    iBlocks++;

                // Fill the Buffer Array with zeros!
                for( i=0; i< 65536; i++)
                    Buffer[i] = 0;

                int iBlocksUsed = 0;

                // Each pass writes one full 64K batch, whatever number of CD blocks remain.
                for(i = 0; i < iBlocks; i = i + 27)
                {
                    if(bAbortBuild)
                    {
                        fs.close();
                        return -1;
                    }

                    // If it is the last bunch of blocks for the Buffer, segregate the File data
                    // Otherwise do the usual
                    if((iBlocks - i) <= 27)
                    {

                        // Clear the Buffer
                        for(int iClear = 0; iClear < 65536; iClear++)
                            Buffer[iClear] = 0;

                        // Bytes left in the data chunk; the buffer was cleared just above, so
                        // everything after them stays zero as padding to whole blocks.
                        int iLength = iChunkSize - (i * 2352);

                        // Read in whatever the file has left
                        fs.read(Buffer,0,iLength);

                    }
                    else
                        fs.read(Buffer,0,63504);

                    // Write out 27 CD Blocks padded out to 64K
                    System.out.println("Writing Blocks "+ iCurrentBuildBlock + " ("+((iCurrentBuildBlock * 2352) / 512)+")");
                    // Always 65536 bytes, so each batch fills exactly 128 HD blocks as counted in
                    // getHDBlocksUsed.
                    bos.write(Buffer,0,65536);

                    iCurrentBuildBlock = iCurrentBuildBlock + 27;
                    iBlocksUsed += 27;

                }

                fs.close();  // Do need to be cleaned up properly after each Track is processed
                System.out.println("Source File Closed");

            }

            System.out.println("Done.");


        }
        catch (Exception e)
        {
            System.out.println(e);
            bAbortBuild = true; // so getBuildPercent reports the failure
            return -1;
        }

        return 0;
    }

    /***************************************************************************
     *                           Wave File Class                               *
     ***************************************************************************/

    class WaveFileInfo
    {
        byte Buffer[] = new byte[65536];
        long iFileSize;  // Total size of the Source File

        // Wave File Header
        int ChunkID;  // "RIFF" (Big Endian)
        /**
         * The header fields up to the fmt chunk are read little-endian from fixed offsets; the
         * chunks after it are found by their sizes.
         */
        int ChunkSize;  // 4 + (8 + SubChunk1Size) + (8 + SubChunk2Size)
        int Format; // "WAVE" (Big Endian)
        int SubChunk1ID; // "fmt " (Big Endian
        int SubChunk1Size;  // 16 For PCM Format
        int AudioFormat;  // PCM = 1
        int Channels;   // Mono 1 = Stereo = 2, etc.
        int SampleRate;  // 8000, 44100, etc.
        int ByteRate;   // Sample Rate * Channels * Bits Per Sample / 8
        int BlockAlign;  // Channels * Bit Per Sample / 8
        int BitsPerSample;  /// 8 bits = 8, 16 bits = 16, etc.
        int SubChunk2ID;  // "data"
        int SubChunk2Size; // Number of Data Bytes

        WaveFileInfo(String sFileName)
        {
            try {
                File f = new File(sFileName);
                fs = new FileInputStream(sFileName);
                iFileSize = f.length();
                // Only the first 64K is read; the search for the data chunk must find it inside
                // that range.
                fs.read(Buffer,0,65536);
                fs.close();

                System.out.println(sFileName);
                ChunkID = (Buffer[0] & 0xFF) + ((Buffer[1] & 0xFF) << 8) + ((Buffer[2] & 0xFF) << 16) + ((Buffer[3] & 0xFF) << 24);
                ChunkSize = (Buffer[4] & 0xFF) + ((Buffer[5] & 0xFF) << 8) + ((Buffer[6] & 0xFF) << 16) + ((Buffer[7] & 0xFF) << 24);
                Format = (Buffer[8] & 0xFF) + ((Buffer[9] & 0xFF) << 8) + ((Buffer[10] & 0xFF) << 16) + ((Buffer[11] & 0xFF) << 24);
                SubChunk1ID = (Buffer[12] & 0xFF) + ((Buffer[13] & 0xFF) << 8) + ((Buffer[14] & 0xFF) << 16) + ((Buffer[15] & 0xFF) << 24);
                SubChunk1Size = (Buffer[16] & 0xFF) + ((Buffer[17] & 0xFF) << 8) + ((Buffer[18] & 0xFF) << 16) + ((Buffer[19] & 0xFF) << 24);
                AudioFormat = (Buffer[20] & 0xFF) + ((Buffer[21] & 0xFF) << 8);
                Channels = (Buffer[22] & 0xFF) + ((Buffer[23] & 0xFF) << 8);
                SampleRate = (Buffer[24] & 0xFF) + ((Buffer[25] & 0xFF) << 8) + ((Buffer[26] & 0xFF) << 16) + ((Buffer[27] & 0xFF) << 24);
                ByteRate = (Buffer[28] & 0xFF) + ((Buffer[29] & 0xFF) << 8) + ((Buffer[30] & 0xFF) << 16) + ((Buffer[31] & 0xFF) << 24);
                BlockAlign = (Buffer[32] & 0xFF) + ((Buffer[33] & 0xFF) << 8);
                BitsPerSample = (Buffer[34] & 0xFF) + ((Buffer[35] & 0xFF) << 8);
                // The chunk after "fmt " starts at 20 + its size: 36 for 16 bytes, 38 for 18.
                BufferPtr = 20 + SubChunk1Size;
                SubChunk2ID = (Buffer[BufferPtr] & 0xFF) + ((Buffer[BufferPtr+1] & 0xFF) << 8) + ((Buffer[BufferPtr+2] & 0xFF) << 16) + ((Buffer[BufferPtr+3] & 0xFF) << 24);
                SubChunk2Size = (Buffer[BufferPtr+4] & 0xFF) + ((Buffer[BufferPtr+5] & 0xFF) << 8) + ((Buffer[BufferPtr+6] & 0xFF) << 16) + ((Buffer[BufferPtr+7] & 0xFF) << 24);

                // If that chunk is the data chunk, audio begins right after its 8-byte header.
                BufferPtr = BufferPtr + 8; // Set the Start to the First Data Byte

                // Each pass skips the current chunk's body by its size, then reads the next
                // chunk's ID and size, until the data chunk ID is found.
                while(SubChunk2ID != 1635017060) // Need to keep looking for the data Chunk
                {
                    BufferPtr = BufferPtr + SubChunk2Size;
                    SubChunk2ID = (Buffer[BufferPtr] & 0xFF) + ((Buffer[BufferPtr+1] & 0xFF) << 8) + ((Buffer[BufferPtr+2] & 0xFF) << 16) + ((Buffer[BufferPtr+3] & 0xFF) << 24);
                    SubChunk2Size = (Buffer[BufferPtr+4] & 0xFF) + ((Buffer[BufferPtr+5] & 0xFF) << 8) + ((Buffer[BufferPtr+6] & 0xFF) << 16) + ((Buffer[BufferPtr+7] & 0xFF) << 24);

                    BufferPtr = BufferPtr + 8;
                }

            }
            catch(Exception e)
            {
                // No data chunk in the first 64K, or the file cannot be read: the estimate refuses
                // it as not PCM rather than use a stale chunk size and offset.
                AudioFormat = 0;
            }

        }

        int getSampleSize()
        {
            return BitsPerSample;
        }

        int getChannels()
        {
            return Channels;
        }

        int getBitsPerSample()
        {
            return BitsPerSample;
        }

        int getAudioFormat()
        {
            return AudioFormat;
        }

        boolean getFileComplete()
        {
            // True only when the declared data size is smaller than the file's actual size.
            if(SubChunk2Size < iFileSize)
                return true;
            else
                return false;
        }

        int getChunkSize()
        {
            return SubChunk2Size;
        }


    }

    /***************************************************************************
     *                   global Audio CD Data Classes - session/track ...      *
     ***************************************************************************/

    class SessionInfo {
        // Session Data

        int FirstTrack[] = new int[100];
        /**
         * Indexed by session number 1..99; slot 0 is never written.
         */
        int LastTrack[] = new int[100];
        int StartOfLeadIn[] = new int[100];
        int StartOfLeadOut[] = new int[100];
        char SessionType[] = new char[100];
        char FixateFlag[] = new char[100];


        SessionInfo()  // Initialize the Sessions
        {
            for( int i = 0; i < 100; i++)
            {
                FirstTrack[i] = 0;
                LastTrack[i] = 0;
                StartOfLeadIn[i] = 0;
                StartOfLeadOut[i] = 0;
                SessionType[i] = 0;
                FixateFlag[i] = 0;
            }

            // Defaults for one session holding track 1; the builder overwrites the track count and
            // lead-out.
            FirstTrack[1] = 1;
            LastTrack[1] = 1;
            StartOfLeadIn[1] = -150;

            FixateFlag[1] = 1;
        }

        void setTrackCount(int Session,int First, int Last)
        {
            FirstTrack[Session] = First;
            LastTrack[Session] = Last;

        }

        void setLeadIn(int Session,int iBlock)
        {
            StartOfLeadIn[Session] = iBlock;
        }

        void setLeadOut(int Session,int iBlock)
        {
            StartOfLeadOut[Session] = iBlock;
        }

        int WriteSessions(BufferedOutputStream bos)
        {

            byte Buffer[] = new byte[65536];
            int iBytesWritten = 0;

            for(int i = 0; i < 65536; i++)
                Buffer[i] = 0;

            try {
                // Each record is 20 bytes, all fields little-endian; bytes 18 and 19 stay zero, so
                // 99 records take 1980 bytes.
                for (int Session = 1; Session < 100; Session++) {
                    Buffer[0] = (byte) FirstTrack[Session];
                    Buffer[1] = (byte) (FirstTrack[Session] >>> 8);
                    Buffer[2] = (byte) (FirstTrack[Session] >>> 16);
                    Buffer[3] = (byte) (FirstTrack[Session] >>> 24);
                    Buffer[4] = (byte) LastTrack[Session];
                    Buffer[5] = (byte) (LastTrack[Session] >>> 8);
                    Buffer[6] = (byte) (LastTrack[Session] >>> 16);
                    Buffer[7] = (byte) (LastTrack[Session] >>> 24);
                    // A negative lead-in such as -150 is written in two's complement over all four
                    // bytes.
                    Buffer[8] = (byte) StartOfLeadIn[Session];
                    Buffer[9] = (byte) (StartOfLeadIn[Session] >>> 8);
                    Buffer[10] = (byte) (StartOfLeadIn[Session] >>> 16);
                    Buffer[11] = (byte) (StartOfLeadIn[Session] >>> 24);
                    Buffer[12] = (byte) StartOfLeadOut[Session];
                    Buffer[13] = (byte) (StartOfLeadOut[Session] >>> 8);
                    Buffer[14] = (byte) (StartOfLeadOut[Session] >>> 16);
                    Buffer[15] = (byte) (StartOfLeadOut[Session] >>> 24);
                    Buffer[16] = (byte) SessionType[Session];
                    Buffer[17] = (byte) FixateFlag[Session];

                    bos.write(Buffer, 0, 20);
                    iBytesWritten += 20;
                }

                return iBytesWritten;

            } catch (Exception e) {
                return -1;
            }
        }

    }

    // Track Info Class

    class TrackInfo {

        // Track Data

        int StartBlock[] = new int[100];
        /**
         * Length is held in CD blocks, not bytes.
         */
        int Length[] = new int[100];
        int HDBlock[] = new int[100];


        char AdrCtl[] = new char[100];
        int iScmsFound[] = new int[100];
        int iBlockSize[] = new int[100];
        char Mode[] = new char[100];
        char Form[] = new char[100];
        char RawMode[] = new char[100];
        int iWriteMode[] = new int[100];
        int FirstIndex[] = new int[100];
        int LastIndex[] = new int[100];
        int IndexEntry[][] = new int[100][99];
        int PacketInfo[][] = new int[100][784];
        int TCATAValid[] = new int[100];
        int TCATA[] = new int[100];
        char ISRCValid[] = new char[100];
        char ISCR[][] = new char[100][12];
        char Index0Fill[] = new char[100];

        TrackInfo()  // Initialize the Tracks
        {
            for( int i = 0; i < 100; i++)
            {
                StartBlock[i] = 0;
                Length[i] = 0;
                HDBlock[i] = 0;
                AdrCtl[i] = 1;
                iScmsFound[i] = 0;
                // Raw audio sector size; also used as the block size when the track length is
                // derived.
                iBlockSize[i] = 2352;
                Mode[i] = 0;
                Form[i] = 1;
                RawMode[i] = 0;
                iWriteMode[i] = 0;
                FirstIndex[i] = 1;
                LastIndex[i] = 1;

                for(int a = 0; a < 99; a++)
                    IndexEntry[i][a] = 0;

                for(int a = 0; a < 98; a++)
                    PacketInfo[i][a] = 0;

                TCATAValid[i] = 0;
                TCATA[i] = 0;
                ISRCValid[i] = 0;

                for(int a = 0; a < 12; a++)
                    ISCR[i][0] = 0;

                Index0Fill[i] = 0;

            }
        }

        void setTrackHDStartBlock(int Track, int Block)
        {
            HDBlock[Track] = Block;
        }

        void setTrackStartBlock(int Track, int Block)
        {
            StartBlock[Track] = Block;
        }

        void setTrackLength(int Track,int iLength)
        {
            // Rounds up so a partial last block still gets a full 2352-byte block.
            Length[Track] = iLength / 2352;
            if((Length[Track] * 2352) != iLength)
                Length[Track]++;
        }

        int getDiscBlocksUsed(int Track)
        {
            return Length[Track];
        }

        int getHDBlocksUsed(int Track)
        {
            int iBlocks = 0;

            int iCDBlocks = getDiscBlocksUsed(Track);
            // 27 CD blocks make one 64K batch; rounding up counts a partial batch, and each batch
            // is 128 blocks of 512 bytes.
            iBlocks = iCDBlocks / 27;
            if((iBlocks * 27) != iCDBlocks)
                iBlocks++;

            return iBlocks * 128;
        }

        void setAdrCtl(int Track,char iAdr)
        {
            AdrCtl[Track] = iAdr;
        }

        void setMode(int Track,char cMode)
        {
            Mode[Track] = cMode;
        }

        void setForm(int Track,char cForm)
        {
            Form[Track] = cForm;
        }

        void setFirstLastIndex(int Track,int iFirst,int iLast)
        {
            FirstIndex[Track] = iFirst;
            LastIndex[Track] = iLast;
        }

        // Write all the Tracks to the output
        int WriteTracks(BufferedOutputStream bos)
        {

            // The buffer is reused across tracks; every field is rewritten at the same offsets
            // each pass, so no stale values carry over.
            byte Buffer[] = new byte[65536];
            int iBytesWritten = 0;

            for(int i = 0; i < 65536; i++)
                Buffer[i] = 0;

            try {
                for (int Track = 0; Track < 100; Track++) {
                    // Slot 0 is written as an all-zero record so that record N in the file belongs
                    // to track N.
                    if(Track == 0)
                    {
                        bos.write(Buffer,0,1244);
                        iBytesWritten += 1244;
                    }
                    else
                    {
                        Buffer[0] = (byte) StartBlock[Track];
                        Buffer[1] = (byte) (StartBlock[Track] >>> 8);
                        Buffer[2] = (byte) (StartBlock[Track] >>> 16);
                        Buffer[3] = (byte) (StartBlock[Track] >>> 24);
                        Buffer[4] = (byte) Length[Track];
                        Buffer[5] = (byte) (Length[Track] >>> 8);
                        Buffer[6] = (byte) (Length[Track] >>> 16);
                        Buffer[7] = (byte) (Length[Track] >>> 24);
                        Buffer[8] = (byte) HDBlock[Track];
                        Buffer[9] = (byte) (HDBlock[Track] >>> 8);
                        Buffer[10] = (byte) (HDBlock[Track] >>> 16);
                        Buffer[11] = (byte) (HDBlock[Track] >>> 24);
                        Buffer[12] = (byte) AdrCtl[Track];
                        Buffer[16] = (byte) iScmsFound[Track];
                        Buffer[17] = (byte) (iScmsFound[Track] >>> 8);
                        Buffer[18] = (byte) (iScmsFound[Track] >>> 16);
                        Buffer[19] = (byte) (iScmsFound[Track] >>> 24);
                        Buffer[20] = (byte) iBlockSize[Track];
                        Buffer[21] = (byte) (iBlockSize[Track] >>> 8);
                        Buffer[22] = (byte) (iBlockSize[Track] >>> 16);
                        Buffer[23] = (byte) (iBlockSize[Track] >>> 24);
                        Buffer[24] = (byte) Mode[Track];
                        Buffer[25] = (byte) Form[Track];
                        Buffer[26] = (byte) RawMode[Track];
                        Buffer[28] = (byte) iWriteMode[Track];
                        Buffer[29] = (byte) (iWriteMode[Track] >>> 8);
                        Buffer[30] = (byte) (iWriteMode[Track] >>> 16);
                        Buffer[31] = (byte) (iWriteMode[Track] >>> 24);

                        // We are going to do simplistic for the Packet and Index Info
                        // Nothing fancy is supported!

                        Buffer[32] = (byte) 1;
                        // Bytes 32..43 hold three little-endian values of 1, one index only, and
                        // bytes 44..47 give that index's start, which is the track start.
                        Buffer[33] = (byte) 0;
                        Buffer[34] = (byte) 0;
                        Buffer[35] = (byte) 0;

                        Buffer[36] = (byte) 1;
                        Buffer[37] = (byte) 0;
                        Buffer[38] = (byte) 0;
                        Buffer[39] = (byte) 0;

                        Buffer[40] = (byte) 1;
                        Buffer[41] = (byte) 0;
                        Buffer[42] = (byte) 0;
                        Buffer[43] = (byte) 0;

                        Buffer[44] = (byte) StartBlock[Track];
                        Buffer[45] = (byte) (StartBlock[Track] >>> 8);
                        Buffer[46] = (byte) (StartBlock[Track] >>> 16);
                        Buffer[47] = (byte) (StartBlock[Track] >>> 24);

                        // Every track record is a fixed 1244 bytes; 100 records take 124400 bytes.
                        bos.write(Buffer, 0, 1244);  // The extra bytes are so empty space

                        iBytesWritten += 1244;
                    }

                }

                return iBytesWritten;

            } catch (Exception e) {
                return -1;
            }
        }

    }

    /****************************************************************************************
     *                  CDI Class Definition                                               *
     ***************************************************************************************/

    // Here are the structures Global to these java classes.  We are not passing them
    // In and out of different methods - at least not the CD information, they are
    // just one object.

    class CDImage {

        // CD Image Data - which is not all that complicated!

        int Version;  // Field 0
        int FirstSession;
        int LastSession;
        int ValidPrint;
        char UPCValid;
        char UPC[] = new char[13];
        short PrintFile;
        char CDText;
        char Reserved;
        int PrintLength;

        CDImage()  // Initialize the CDI Header
        {
            Version = 3;
            FirstSession = 1;
            LastSession = 1;
            ValidPrint = 0; // Skip this for now, Fill up Later
            UPCValid = 0;   // Save this for Audio CDs.  Maybe do at least basic code?
            for(int i = 0; i < 13; i++)
                UPC[i] = 0;
            PrintFile = 0;
            CDText = 0;
            Reserved = 0;
            PrintLength = 0;

        }

        int WriteCDImage(BufferedOutputStream bos)
        {

            // Copy Buffer to the Output Buffer
            byte Buffer[] = new byte[65536];
            int iBytesWritten = 0;

            for( int i = 0; i < 65536; i++)
                Buffer[i] = 0;

            try {

                // Every field is little-endian; the UPC bytes and the gaps between fields stay
                // zero.
                Buffer[0] = (byte)Version;
                Buffer[1] = (byte)(Version >>> 8);
                Buffer[2] = (byte)(Version >>> 16);
                Buffer[3] = (byte)(Version >>> 24);
                Buffer[4] = (byte)FirstSession;
                Buffer[5] = (byte)(FirstSession >>> 8);
                Buffer[6] = (byte)(FirstSession >>> 16);
                Buffer[7] = (byte)(FirstSession >>> 24);
                Buffer[8] = (byte)LastSession;
                Buffer[9] = (byte)(LastSession >>> 8);
                Buffer[10] = (byte)(LastSession >>> 16);
                Buffer[11] = (byte)(LastSession >>> 24);
                Buffer[12] = (byte)ValidPrint;
                Buffer[13] = (byte)(ValidPrint >>> 8);
                Buffer[14] = (byte)(ValidPrint >>> 16);
                Buffer[15] = (byte)(ValidPrint >>> 24);
                // Let's not muck with the UPC Yet
                Buffer[19] = (byte)UPCValid;
                Buffer[30] = (byte)PrintFile;
                Buffer[31] = (byte)(PrintFile >>> 8);
                Buffer[32] = (byte)CDText;
                Buffer[33] = (byte)Reserved;
                Buffer[36] = (byte)PrintLength;
                Buffer[37] = (byte)(PrintLength >>> 8);
                Buffer[38] = (byte)(PrintLength >>> 16);
                Buffer[39] = (byte)(PrintLength >>> 24);

                // The CD image header is a fixed 60 bytes.
                bos.write(Buffer,0,60);
                iBytesWritten += 60;

                return iBytesWritten;

            }
            catch(Exception e)
            {
                return -1;
            }
        }

    }


}
