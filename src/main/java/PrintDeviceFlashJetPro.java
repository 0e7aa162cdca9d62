/************************************************************************/
/*                                                                      */
/* Printing code for the FlashJet Pro printer                           */
/*                                                                      */
/************************************************************************/
public class PrintDeviceFlashJetPro extends PrintDevice
{
	int BASE_RES=300;
	private final int LWID_PIXELS300=1425;  /* pixels, printable width */
	private final int MARGIN_DOWN_PIXELS2400=(-10*8);
	private final int MARGIN_LEFT_PIXELS2400=(4*8);

	byte[] lastLineBuff;
	byte[] CompressOutBuff;
	boolean draftMode;

	PrintDeviceFlashJetPro(boolean draft_mode, int ColorType, int pQuality, int pMedia, String options)
	{
		if(Globals.bLogPrnGenerator)
		{
			LogFile lf=new LogFile(Globals.sPrnGenLogFile, draft_mode+""+ColorType+""+pQuality+""+pMedia);
			if(lf!=null)
			{
				lf=null;
			}
		}


		draftMode=false;
		this.res=600;
		
		switch(pMedia)
		{
			case 0:
			{
				res=300;
  			}
			break;
			case 1:
			{
				res=300;
			}
			break;
			case 2:
			{
				switch(pQuality)
				{
					case 0:
					case 1:
					{
						res=600;
					}
					break;
					case 2:
					case 3:
					{
						res=600;
					}
					break;
				}
			}
			break;
			case 3:
			{
				switch(pQuality)
				{
					case 0:
					case 1:
					{
						res=1200;
					}
					break;
					case 2:
					case 3:
					{
						res=1200;
					}
					break;
				}
			}
			break;
		}
		this.PrinterWidth=(LWID_PIXELS300)*res/BASE_RES;
		this.bwPrint = false;
		this.bitsPerPrime = 8;
		this.SepPrimes=3;
		if (this.bwPrint)
		{
			this.cmap=new byte[1][];
			this.cmap[0]=this.default_tint();
			this.primeOrder = new int[1];
			this.primeOrder[0]=0;
		}
		else
		{
			this.cmap=new byte[3][];
			this.cmap[0]=this.default_tint(); /* -r */
			this.cmap[1]=this.default_tint(); /* -g */
			this.cmap[2]=this.default_tint(); /* -b */
		}
		this.pQuality=pQuality;		
		this.pMedia=pMedia;		
	}
	int pQuality=0;
	int pMedia=0;



  public boolean Open_Printer(String fname, int width, int length, double media_diameter, double media_height, int Vert_off, int Horiz_off)
  {
    int WinHorizOff = MARGIN_LEFT_PIXELS2400 * this.res / 2400;
    int WinVertOff = MARGIN_DOWN_PIXELS2400 * this.res / 2400;

    if (this.Open_OutputStream(fname) == false)
    {
      return(false);
    }
    this.width = width;
    this.Horizontal_off=Horiz_off + this.mediaOffsetX(media_diameter) + WinHorizOff;
    this.Vertical_off=Vert_off + this.mediaOffsetY(media_height) + WinVertOff;

	this.out_line = 0;
	
    /* confirm we are not trying to print too wide a line */
    if (width > (this.PrinterWidth - this.Horizontal_off*this.res/BASE_RES))
    {
      this.width = (this.PrinterWidth - this.Horizontal_off*this.res/BASE_RES);
    }
	this.PlotAscii("");
	this.PlotAscii("");
	this.PlotAscii("");
	this.PlotAscii("");
	this.PlotAscii("");
	this.PlotStr("",22); /* job title */

	/* pre-positioning */
	this.PlotAsciiCount("", "", pMedia);

	/*Left edge of crop rect*/
	this.PlotStr("",10);
	/*Bottom edge of crop rect*/
	this.PlotStr("",10);
	/*Width of crop rect*/
	this.PlotStr("",10);
	/*Height of crop rect*/
	this.PlotStr("",10);
	/*Rotation of image*/
	this.PlotStr("",10);
	/*DEFAULT SIDE 0=Front*/
	this.PlotStr("",10);
	/*FORMAT ID (Document Paper Size ID)*/
	this.PlotAscii("");
	/*Copies one data block for each combo*/
	this.PlotStr("",10);

	/* OPEN-TAG */
	this.PlotAsciiCount("", "", pQuality);

	/*DATA CLASS This appears to be a version identifier*/
	this.PlotAscii("");
	/*Number of following sub-blocks*/
	this.PlotStr("",10);
	/*This is a number identifier*/
	this.PlotStr("",22);

    /* data is SINT8CS at the moment. */
    this.PlotAsciiCount("", "", this.res);
    this.PlotAsciiCount("", "", (int)(4.75 * this.res));
  
	this.PlotAscii("");
	this.PlotAscii("");


	/*Length in bytes of next data block*/
	this.PlotStr("",12);

	if(this.bwPrint)
	{
		/*Number of color components*/
		this.PlotStr("",10);
	}
	else
	{
		/*Number of color components*/
		this.PlotStr("",10);
	}
	/*Byte sequence is RGB*/
	this.PlotStr("",10);

	/*Pixel format is INT8QM*/
	this.PlotAscii("");
	/*Length of orow index*/
	this.PlotStr("",04);	
	/*First orow index*/
	this.PlotShort(this.res);	
	/*Second orow index*/
	this.PlotShort(this.res);	
	/*Length of subblock*/
	this.PlotStr("",04);

	/* CLOSE-TAG */
	this.PlotAscii("");


	/*Y offset for separation data*/
    this.PlotAsciiCount("", "", (16+this.Vertical_off)*this.res/BASE_RES);/*minimum margin needed*/

	cmykBitBuff = new byte[(PrinterWidth+16)*3];
	lastLineBuff = new byte[(PrinterWidth+16)*3];
	CompressOutBuff = new byte[(PrinterWidth+16)*4];

	return(true);
  }

  boolean LoadCalibrationOffsets(int[][] LineOffsets, int line, int lineWidth, int maxLines, int[][] CalibOffsets)
  {
	boolean LinesRemaining;

	if(bwPrint)
	{
		LineOffsets[0][0] = 0;
		LineOffsets[1][0] = 0;
		if ( line < maxLines)
		{
			LinesRemaining=true;
		}
		else
		{
			LinesRemaining=false;
		}
	}
	else
	{  /* This generates an 8 bit Color image */
    	LinesRemaining=super.LoadCalibrationOffsets(LineOffsets, line, lineWidth, maxLines, CalibOffsets);
       	LineOffsets[0][0] = LineOffsets[0][primeOrder[0]];
       	LineOffsets[1][0] = LineOffsets[1][primeOrder[0]];
	}
	return(LinesRemaining);
  }


  public int Close_Printer()
  {
  	this.PlotAscii("");
  	this.PlotAscii("");
	this.PlotStr("",10); /* # extra bytes in aditional info. */
	this.PlotStr("",10); /* How many images are being sent*/
	this.PlotAscii("");
	this.Close_OutputStream(); 
    return(0);
  }


	/* converts a bitmap line into an compressed line draw plotter format */
	public int Print_Line()
	{
		int curCount=0;
		int place=0;
		int offset;
		int start;
		int r,g,b;
		int count;
		int fullCount;
		int outCount=0;
		int lineBytes=(width*3);


		while(place<lineBytes)
		{
			start=place;
			while(((cmykBitBuff[place]&0xfe) ==
				   (lastLineBuff[place]&0xfe))
			      &&
				  ((cmykBitBuff[place+1]) ==
				   (lastLineBuff[place+1]))
			      &&
				  ((cmykBitBuff[place+2]) ==
				   (lastLineBuff[place+2]))
				  &&
				   place<lineBytes) /* advance to scan boundary */
			{
				place+=3;
			}
			if(place>=lineBytes)
			{
				break;
			}
			offset= place-start;
			offset/=3;
			start=place;

			/* add X off to the first offset. */
			if(outCount==0)
				offset+=(this.Horizontal_off*this.res/BASE_RES);

			while(((cmykBitBuff[start]&0xfe) ==
				   (cmykBitBuff[place+3]&0xfe))
			      &&
				  ((cmykBitBuff[start+1]) ==
				   (cmykBitBuff[place+4]))
			      &&
				  ((cmykBitBuff[start+2]) ==
				   (cmykBitBuff[place+5]))
				  &&
				   place<(lineBytes-3)) /* scan while pixels repeat */
			{
				place+=3;
				lastLineBuff[place]=cmykBitBuff[start];
				lastLineBuff[place+1]=cmykBitBuff[start+1];
				lastLineBuff[place+2]=cmykBitBuff[start+2];
			}
			if(place!=start) /* run of identical pixels */
			{
				count=place-start;
				count/=3;
				place+=3;

				if(offset>=3)
				{
					if(count>7)
					{
						CompressOutBuff[outCount++]=(byte)(0x9f); /* repeat of RGB run. */
					}
					else
					{
						CompressOutBuff[outCount++]=(byte)(0x98|(count-1)); /* repeat of RGB run. */
					}
					offset-=3;
					while(offset >= 0xff)
					{
						CompressOutBuff[outCount++]=(byte)(0xff); /* max 0xff offsets in 0xff repeats */
						offset-=0xff;
					}
					CompressOutBuff[outCount++]=(byte)(offset); /* offset to imagedata. */
				}
				else
				{
					if(count>7)
					{
						CompressOutBuff[outCount++]=(byte)(0x80|(offset<<3)|(7)); /* repeat of RGB run. */
					}
					else
					{
						CompressOutBuff[outCount++]=(byte)(0x80|(offset<<3)|(count-1)); /* repeat of RGB run. */
					}
				}


				b=(cmykBitBuff[start]&0xfe)-(lastLineBuff[start]&0xfe);
				b=b>>1;
				/* small change from the last line: 2 byte delta, otherwise 3 byte absolute value */
				if((out_line!=0)
				   &&(b>=-16)&&(b<=15)
				   &&((g=(cmykBitBuff[start+1]&0xff)-(lastLineBuff[start+1]&0xff))>=-16)&&(g<=15)
				   &&((r=(cmykBitBuff[start+2]&0xff)-(lastLineBuff[start+2]&0xff))>=-16)&&(r<=15)
				   )
				{
					CompressOutBuff[outCount++]=(byte)(0x80|(((r<<2)&0x7c)|(0x3&(g>>3))));
					CompressOutBuff[outCount++]=(byte)(((g<<5)&0xe0)|(0x1f&b));
				}
				else
				{
					CompressOutBuff[outCount++]=(byte)((cmykBitBuff[start+2]>>1)&0x7f);
					CompressOutBuff[outCount++]=(byte)(((cmykBitBuff[start+1]>>1)&0x7f)|((cmykBitBuff[start+2]<<7)&0x80));
					CompressOutBuff[outCount++]=(byte)(((cmykBitBuff[start+0]>>1)&0x7f)|((cmykBitBuff[start+1]<<7)&0x80));
				}

				lastLineBuff[start] = cmykBitBuff[start];
				lastLineBuff[++start] = cmykBitBuff[start];
				lastLineBuff[++start] = cmykBitBuff[start];

				/* run lengths beyond 8 are sent as extra length bytes */
				count-=8;
				while(count>0)
				{
					if(count>=255)
					{
						CompressOutBuff[outCount++]=(byte)(0xff);
					}
					else
					{
						CompressOutBuff[outCount++]=(byte)(count);
					}
					count-=255;
				}
				if(count==0)
				{
					CompressOutBuff[outCount++]=0;
				}
			}
			else
			{
				while((((cmykBitBuff[place]&0xfe) !=
					   (lastLineBuff[place]&0xfe))
				      ||
					  ((cmykBitBuff[place+1]) !=
					   (lastLineBuff[place+1]))
				      ||
					  ((cmykBitBuff[place+2]) !=
					   (lastLineBuff[place+2])))
					  &&
					   place<(lineBytes) /* scan while different than last scan */
				      &&
					  (((cmykBitBuff[place]&0xfe) !=
					   (cmykBitBuff[place+3]&0xfe))
				      ||
					  ((cmykBitBuff[place+1]) !=
					   (cmykBitBuff[place+4]))
				      ||
					  ((cmykBitBuff[place+2]) !=
					   (cmykBitBuff[place+5]))
					  ||
					   place>=(lineBytes-3))) /* and different than next pixel */
				{
					place+=3;
				}
				count=(place-start)/3;

				if(count>0)
				{
					/* no need to recompare to last scan, we will just compress by triple. */
					if(offset>=3)
					{
						if(count>7)
						{
							CompressOutBuff[outCount++]=(byte)(0x1f); /* literal RGB run. */
						}
						else
						{
							CompressOutBuff[outCount++]=(byte)(0x18|(count-1)); /* literal RGB run. */
						}
						offset-=3;
						while(offset >= 0xff)
						{
							CompressOutBuff[outCount++]=(byte)(0xff); /* max 0xff offsets in 0xff repeats */
							offset-=0xff;
						}
						CompressOutBuff[outCount++]=(byte)(offset); /* offset to imagedata. */
					}
					else
					{
						if(count>7)
						{
							CompressOutBuff[outCount++]=(byte)((offset<<3)|(7)); /* literal RGB run. */
						}
						else
						{
							CompressOutBuff[outCount++]=(byte)((offset<<3)|(count-1)); /* literal RGB run. */
						}
					}
					for(fullCount=8;count!=0;)
					{
						if(count>=fullCount)
						{
							curCount=fullCount;
						}
						else
						{
							curCount=count;
						}

						if(fullCount==255)
						{
							CompressOutBuff[outCount++]=(byte)(curCount);
						}
						for(int i=0;i<curCount;i++) /* add run to outbuff for at-most 255 pixels */
						{
							b=(cmykBitBuff[start]&0xfe)-(lastLineBuff[start]&0xfe);
							b=b>>1;
							/* small change from the last line: 2 byte delta, otherwise 3 byte absolute value */
							if((out_line!=0)
							   &&(b>=-16)&&(b<=15)
							   &&((g=(cmykBitBuff[start+1]&0xff)-(lastLineBuff[start+1]&0xff))>=-16)&&(g<=15)
							   &&((r=(cmykBitBuff[start+2]&0xff)-(lastLineBuff[start+2]&0xff))>=-16)&&(r<=15)
							   )
							{
								CompressOutBuff[outCount++]=(byte)(0x80|(((r<<2)&0x7c)|(0x3&(g>>3))));
								CompressOutBuff[outCount++]=(byte)(((g<<5)&0xe0)|(0x1f&b));
							}
							else
							{
								CompressOutBuff[outCount++]=(byte)((cmykBitBuff[start+2]>>1)&0x7f);
								CompressOutBuff[outCount++]=(byte)(((cmykBitBuff[start+1]>>1)&0x7f)|((cmykBitBuff[start+2]<<7)&0x80));
								CompressOutBuff[outCount++]=(byte)(((cmykBitBuff[start+0]>>1)&0x7f)|((cmykBitBuff[start+1]<<7)&0x80));
							}

							lastLineBuff[start] = cmykBitBuff[start];
							lastLineBuff[++start] = cmykBitBuff[start];
							lastLineBuff[++start] = cmykBitBuff[start];
							start++;
						}
						count-=curCount;
						if(count!=0)
						{
							fullCount=255; /* length in bytes required. */
						}
					}
					if(curCount==fullCount)
					{
						CompressOutBuff[outCount++]=0;
					}
				}
			}
		}

		PlotAsciiCount("", "",outCount); /* # bytes in imagedata */
		PlotData(CompressOutBuff, 0, outCount);
		this.out_line++;
		return(0);
	}


	private int PlotAscii(String s)
	{
		int len=s.length();
		byte[] b=new byte[len];
		b=s.getBytes();
		PlotData(b, 0, len);
		return(0);
	}
	private int PlotStr(String s, int count)
	{
		int len=count;
		byte[] b=new byte[len];
		// the field is count bytes; a shorter string leaves the rest zero
		for(int i=0;i<count && i<s.length();i++)
		{
			b[i]=(byte)(s.charAt(i));
		}
		PlotData(b, 0, len);
		return(0);
	}
	private int PlotShort(int val)
	{
		byte[] b=new byte[2];
		BigEndianShort(b,0,val);
		PlotData(b, 0, 2);
		return(0);
	}
	private int PlotAsciiCount(String sStart, String sEnd, int count)
	{
		return(PlotAscii(sStart+Integer.toString(count)+sEnd));
	}


	public boolean supportsThumbnail()
	{
		return true;
	}
}
