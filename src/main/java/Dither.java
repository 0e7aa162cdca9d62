/**
 * Converts one raster line at a time into printer output, choosing a path by bits per prime and
 * number of separations: the 8-bit paths map each byte through per-prime tables, while the 1-bit
 * path runs Floyd–Steinberg error diffusion that alternates direction each line. Tables passed in
 * are gamma-corrected by setGamma, and UpdateDither rebuilds them and resets the error rows when
 * the prime layout changes. Calibration offsets give, for each prime, a start column in row 0 and
 * a line delay in row 1, where a negative delay skips that prime. Dots accumulates the dots set
 * per prime across every 1-bit line.
 */
public class Dither {
  private int lineLen;
  private int SepPrimes;
  private int bitsPerPrime;
  /**
   * Gamma-corrected lookup tables, one per prime, indexed by the unsigned input byte.
   */
  private byte[][] cMap;
  /**
   * Gives each prime's byte position within an input pixel; its length is also used as the input
   * byte stride per pixel.
   */
  private int[] primeOrder;

  /**
   * Direction of the next 1-bit pass, flipped after every line so error diffusion snakes across
   * the page.
   */
  private boolean PositiveLineDirection;
  private double Gamma;
  /**
   * Per-prime error carried into the next line; the extra column lets the rightmost pixel pass
   * error to i+1.
   */
  private int[][] FS_Err;
  public int[] Dots;

  private byte[] bdataWBGR;

	public Dither(int lineLen, int SepPrimes, byte[][] cmap, double Gamma, int[] primeOrder, int bitsPerPrime) {
    this.lineLen = lineLen;
    this.SepPrimes = SepPrimes;
    this.Gamma = Gamma;
    this.primeOrder = primeOrder;
    this.bitsPerPrime = bitsPerPrime;
    Dots = new  int [SepPrimes];

    // A currentMaps of 0 makes setGamma allocate fresh tables whenever Gamma is not 1.
    setGamma(0, SepPrimes, cmap, Gamma);
    if (bitsPerPrime == 1) {
      FS_Err = new int[SepPrimes][lineLen+1];
      PositiveLineDirection = true;
    }
  }

  // if cmap or primeOrder change
  public void UpdateDither(int SepPrimes, byte[][] cmap, int[] primeOrder) {
    int currentMaps = this.SepPrimes;
    this.SepPrimes = SepPrimes;
    this.primeOrder = primeOrder;
    Dots = new int[SepPrimes];
    // Passing the old count lets setGamma reuse the table array when the prime count does not
    // grow.
    setGamma(currentMaps, this.SepPrimes, cmap, Gamma);
    if (bitsPerPrime == 1) {
      FS_Err = new int[SepPrimes][lineLen+1];
      PositiveLineDirection = true;
    }
  }

	public void Dither_Line(byte bdata[], int offset, byte outBuff[], int calibrationOffsets[][]) {

    if(Globals.bLogPrnGenerator) {
      Runtime r = java.lang.Runtime.getRuntime();      
 	    LogFile lf = null;
			lf = new LogFile(Globals.sPrnGenLogFile,"FreeMem: " +r.freeMemory());
			lf.WriteLog(Globals.sPrnGenLogFile, "Ditherline: BDataSize=" + bdata.length +" Offset=" + offset + " OutBuffSize=" + outBuff.length + " CO=" +calibrationOffsets.toString() );
      if (lf!=null)
        lf=null;
    }
	  
    if (bitsPerPrime == 1) {
    	if(Globals.bLogPrnGenerator) {
    	 	LogFile lf = null;
        lf = new LogFile(Globals.sPrnGenLogFile,"Dither1BitPerLine");
        if (lf!=null)
          lf=null;
      }
      Dither_Line1bitPerPrime(bdata, offset, outBuff, calibrationOffsets);
			return;
    } else if (SepPrimes == 3 && bitsPerPrime == 8) {
    	if(Globals.bLogPrnGenerator) {
    	  LogFile lf = null;
          lf = new LogFile(Globals.sPrnGenLogFile,"DitherSep3 Prime3");
          if (lf!=null)
            lf=null;
      }
      // A single prime means one input byte per pixel, copied into all three output bytes.
      if(primeOrder.length == 1) {
        for(int i =0, place = 0; i < lineLen; place+=3, i++) {
          byte b = (byte)cmap(0, bdata[i+offset]);
          outBuff[place + 2] = b;
          outBuff[place + 1] = b;
          outBuff[place] = b;
        }
      } else {
        for(int i =0; i < lineLen*3; i+=3) {
          outBuff[i] =  (byte)cmap(0, bdata[i+offset]);
          outBuff[i+1] =  (byte)cmap(1, bdata[i+offset+1]);
          outBuff[i+2] =  (byte)cmap(2, bdata[i+offset+2]);
        }
      }
      return;
    } else if (SepPrimes == 1 && bitsPerPrime == 8) {
    	if(Globals.bLogPrnGenerator) {
      	 	LogFile lf = null;
        lf = new LogFile(Globals.sPrnGenLogFile,"DitherSep1 Prime8");
        if (lf!=null)
          lf=null;
      }

      int primeSkip = primeOrder.length;
      int curPrime = primeOrder[0];
      // A negative line delay means this prime has nothing to print on this line.
      if (calibrationOffsets[1][curPrime] < 0) {
        return;
      }
      // Steps back by the delay in whole input lines, e.g. delay 2 with lineLen 100 and three
      // primes moves back 600 bytes.
      int prime_off = offset - calibrationOffsets[1][curPrime] * lineLen * primeSkip;
      int Xstart = calibrationOffsets[0][curPrime];

      if(primeOrder.length == 1) {
        for(int i = Xstart; i < lineLen; i++) {
          // Inverting gives 255 minus the mapped value, so a mapped 0 is written as 255.
          outBuff[i] = (byte)~cmap(0, bdata[prime_off++]);
        }
      } else switch(curPrime) {
        case 0: // Blue
          if(Globals.bLogPrnGenerator) {
            LogFile lf = null;
            lf = new LogFile(Globals.sPrnGenLogFile,"Blue_Input_Order");
            if (lf!=null)
              lf=null;
        }
        for(int i = Xstart; i < lineLen; i++) {
          outBuff[i] = UnderColorBlue(bdata[prime_off], bdata[prime_off+1], bdata[prime_off+2]);
          prime_off += 3;
        }
        break;
      case 1: // Green
          if(Globals.bLogPrnGenerator) {
             LogFile lf = null;
             lf = new LogFile(Globals.sPrnGenLogFile,"Green_Input_Order");
             if (lf!=null)
               lf=null;
        }
        for(int i = Xstart; i < lineLen; i++) {
          outBuff[i] = UnderColorGreen(bdata[prime_off], bdata[prime_off+1], bdata[prime_off+2]);
          prime_off += 3;
        }
        break;
      case 2: // Red
        if(Globals.bLogPrnGenerator) {
          LogFile lf = null;
          lf = new LogFile(Globals.sPrnGenLogFile,"Red_Input_Order");
          if (lf!=null)
            lf=null;
        }
        for(int i = Xstart; i < lineLen; i++) {
          outBuff[i] = UnderColorRed(bdata[prime_off], bdata[prime_off+1], bdata[prime_off+2]);
          prime_off += 3;
        }
        break;
      default: // White
        for(int i = Xstart; i < lineLen; i++) {
          outBuff[i] = UnderColorWhite(bdata[prime_off], bdata[prime_off+1], bdata[prime_off+2]);
          prime_off += 3;
        }
      }
    }
    if(Globals.bLogPrnGenerator) {
    	LogFile lf = null;
      lf = new LogFile(Globals.sPrnGenLogFile,"Unsupported Raster Format");
      if (lf!=null)
        lf=null;
    }
	}

	public void Dither_Line1bitPerPrime(byte bdata[], int offset, byte outBuff[], int calibrationOffsets[][]) {
		if (SepPrimes == 4) {
			// Widens each BGR pixel to four bytes, B, G, R then W, before the error diffuser reads
			// it.
			bdataWBGR = new byte[(lineLen+32) * primeOrder.length];
			for (int i=0; i<lineLen; i++) {
				UnderColorRemoval(bdata, ((i*3)+offset), bdataWBGR, (i*4));
			}
			doDither_Line1bitPerPrime( bdataWBGR, 0, outBuff, calibrationOffsets);
			return;
		} else {
			doDither_Line1bitPerPrime(bdata, offset, outBuff, calibrationOffsets);
		}
	}

	public void doDither_Line1bitPerPrime(byte bdata[], int offset, byte outBuff[], int calibrationOffsets[][]) {
		int data_bit = 1;
		int primeSkip = primeOrder.length;
		// each prime uses its own bit in the output byte
		for (int c = 0; c < SepPrimes; c++, data_bit <<= 1) {
      if (calibrationOffsets[1][primeOrder[c]] < 0) {
        continue;
      }
      // Starts at this prime's byte within the first pixel, shifted back by its line delay.
      int prime_off = offset + primeOrder[c] - calibrationOffsets[1][primeOrder[c]] * lineLen * primeSkip;
      int Xstart = calibrationOffsets[0][primeOrder[c]];
      int FS_NextErr = 0;
      int bits = 0;

			if (PositiveLineDirection) {
	    	for (int i = Xstart; i < lineLen; i++) {
	            int val = cmap(c, bdata[prime_off]) + FS_NextErr;
	            // Values below mid-grey set this prime's bit, so low mapped values print dots; the
	            // carried error is the value itself when a dot is set, otherwise the value minus
	            // 255.
	            if (val < 128) {
	              outBuff[i] |= data_bit;
	              bits++;
	            } else {
	                val -= 255;
	            }
	            // FS_Err at i+1 still holds error from the previous line for the next pixel, so it
	            // is read into FS_NextErr before being overwritten with the 1/16 share for the
	            // line below. Example: val 100 sends 43 right, 6 below-right, 31 below and 18
	            // below-left.
	            FS_NextErr = FS_Err[c][i + 1] + 7 * val / 16;
	            FS_Err[c][i + 1] = val / 16;
	            FS_Err[c][i] += 5 * val / 16;
	            if (i != 0) {
	              FS_Err[c][i - 1] += 3 * val / 16;
	            }
	            prime_off+=primeSkip;
	          }
			} else {
	    	  // Moves to the last pixel of the line so the loop can walk right to left.
	    	  prime_off += ((lineLen - 1 - Xstart) * primeSkip);

	    	  for (int i = lineLen - 1; i >= Xstart; i--) {
	    		  int val = (cmap(c, bdata[prime_off]) + FS_NextErr);

	    		  if (val < 128) {
	    	            outBuff[i] |= data_bit;
	    	            bits++;
	    	          } else {
	    	            val -= 255;
	    	          }
	    	          if (i != 0) {
	    	            // Mirror of the forward pass: the pixel to the left is next, and index
	    	            // lineLen is in range for the i+1 write.
	    	            FS_NextErr = FS_Err[c][i - 1] + 7 * val / 16;
	    	            FS_Err[c][i - 1] = val / 16;
	    	          }
	    	          FS_Err[c][i] += 5 * val / 16;
	    	          FS_Err[c][i+1] += 3 * val / 16;
	    		  prime_off-=primeSkip;
	    	  }
			}
			Dots[c] += bits;
		}
      // Flips once per line, for all primes together.
      PositiveLineDirection = (!PositiveLineDirection);
	}

	private int cmap(int prime, int tint_value) {
		// Masks both the index and the result to 0..255.
		return cMap[prime][tint_value & 0xff] & 0xff;
	}

	private void setGamma(int currentMaps, int Maps, byte[][] cmap, double Gamma) {
		if (Gamma == 1) {
			// With Gamma 1 the caller's array is used directly rather than copied.
			this.cMap = cmap;
		}
		else {
			if (currentMaps < Maps) {
				// Tables are reallocated only when the prime count grows; a smaller count reuses
				// the existing rows.
				cMap = new byte[Maps][256];
			}
			for (int i=0; i<Maps; i++) { //prime
				for (int j=0; j<256; j++) {
					int tint_value = cmap[i][j] & 0xff;
					if (tint_value == 0 || tint_value == 255) {
						cMap[i][j] = (byte) tint_value;
					}
					else {
						// Endpoints are kept exactly; other values are rounded, e.g. 128 with
						// Gamma 2.2 gives 56.
						cMap[i][j] = (byte)(Math.pow(tint_value/255.0, Gamma)*255.0+0.49);
					}
				}
			}
		}
	}

	private boolean UnderColorRemoval(byte rgb[], int rgb_offset, byte rgbw[], int rgbw_offset) {
		int R = (rgb[rgb_offset+2] & 0xff);
		int G = (rgb[rgb_offset+1] & 0xff);
		int B = (rgb[rgb_offset] & 0xff);
		int max; //W value;
		max = R;
		if (max < G) max = G;
		if (max < B) max = B;

		// Adding ~max subtracts max plus one, so each channel stores 255 minus its distance below
		// the brightest channel; R 200, G 100, B 50 gives 255, 155, 105 with W 200.
		rgbw[rgbw_offset+2] = (byte)(R + (~max));
    rgbw[rgbw_offset+1] = (byte)(G + (~max));
    rgbw[rgbw_offset] = (byte)(B + (~max));
    rgbw[rgbw_offset+3] = (byte)max; // W : White value

		return true;
	}

  private byte UnderColorRed(byte Blu, byte Grn, byte Red) {
    int R = (Red & 0xff);
    int G = (Grn & 0xff);
    int max = (Blu & 0xff); //W value;
    if (max < R) max = R;
    if (max < G) max = G;
    // The result depends only on red, looked up in table 0 and inverted.
    max = (255 - cmap(0, R));
    return (byte)max;
  }
  private byte UnderColorGreen(byte Blu, byte Grn, byte Red) {
    int max = (Red & 0xff); //W value;
    int G = (Grn & 0xff);
    int B = (Blu & 0xff);
    if (max < G) max = G;
    if (max < B) max = B;
    max = (255 - cmap(0, G));
    return (byte)max;
  }
  private byte UnderColorBlue(byte Blu, byte Grn, byte Red) {
    int max = (Red & 0xff); //W value;
    int G = (Grn & 0xff);
    int B = (Blu & 0xff);
    if (max < G) max = G;
    if (max < B) max = B;
    max = (255 - cmap(0, B));
    return (byte)max;
  }
  private byte UnderColorWhite(byte Blu, byte Grn, byte Red) {
	  int max = (Red & 0xff);
      int G = (Grn & 0xff);
      int B = (Blu & 0xff);
      if (max < G) max = G;
      if (max < B) max = B;
      // The white separation gets 0 for every pixel here.
      return 0;
	}
}
