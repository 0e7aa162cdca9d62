/*
 * Shows a small dialog where the user picks a media type and a print quality from two combo boxes
 * and types a brightness value. initialize first loads the stored brightness, then builds the
 * absolutely positioned content pane, then selects the stored combo indexes and restores the
 * window position, all from the Settings file. Pressing OK writes the choices and the window
 * location back to Settings, copies them into the fields the public getters read, marks the dialog
 * confirmed and disposes it. NumericFieldFocus keeps the brightness text within -75 to 75, and
 * NumTrim pulls the number out of that text.
 */
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * This class is the dialog that lets the user select the Flash Jet
 *         Media Type and Quality parameters.
 */

public class MediaType extends JDialog {

    static final long serialVersionUID = 0L;

    /**
     * Filled with localized labels just before the combo is built. A combo's selected index is
     * what gets stored, so the entry order fixes the meaning of stored values, e.g. MEDIA_TYPE 3
     * is the fourth label.
     */
    private String sMediaTypes[] = {"","","",""};
    private String sQualityTypes[] = {"","",""};
    /**
     * Set only by the OK handler, so both stay 0 until the user confirms.
     */
    private int iMediaType, iQuality;

    private JPanel jContentPane = null; 
    private boolean bOK=false;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JLabel jLabel2 = null;
    private JTextField BrightnessInput;
    private JComboBox MediaTypeCombo = null;
    private JComboBox QualityCombo = null;
    private JButton OKButton = null;

    /**
     * Starts at 0,0, is replaced by the stored position, and is overwritten with the dialog
     * location when OK is pressed.
     */
    private Point p = new Point(0, 0);  

    /**
     * Returned by getBrightness; stays 0 unless OK completes.
     */
    private int iFJBrightness=0;

    Language l=new Language();
    /**
     * Must be loaded before the content pane is built, because getBrightnessInput calls toString
     * on it to fill the field.
     */
    private Integer iBrightness;
        /**
         * This is the constructor for the dialog.
         * 
         * It attempts to restore all its visual characteristics to what
         *         they are set to in the Settings file.
         */
	public MediaType() {
		super();


		initialize();
	}

	private void initialize() {
                Globals sGlobalSettings = new Globals();
                Settings s=new Settings(sGlobalSettings.getSettingsFile());
                // Integer.valueOf throws NumberFormatException if the stored value is not a plain
                // integer.
                iBrightness = Integer.valueOf(s.getProperty("FJ_BRIGHTNESS","1"));
		this.setSize(311, 216);
		this.setContentPane(getJContentPane());
		this.setTitle("FlashJet 4800 "+l.getString("MT.Title"));
                // setSelectedIndex rejects an index outside the combo's range. The default 2
                // selects the third media label, and the quality default 1 selects the second.
                Integer i = Integer.valueOf(s.getProperty("MEDIA_TYPE","2"));
                MediaTypeCombo.setSelectedIndex(i.intValue());
                i=Integer.valueOf(s.getProperty("QUALITY_TYPE","1"));
                QualityCombo.setSelectedIndex(i.intValue());
                i=Integer.valueOf(s.getProperty("FJ_BRIGHTNESS","1"));
                p.x=Integer.parseInt(s.getProperty("MEDIA_TYPE_X","50"));
                p.y=Integer.parseInt(s.getProperty("MEDIA_TYPE_Y","50"));
                this.setLocation(p);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// With a null layout each component is placed only by its own bounds, so the order of
			// the add calls does not affect position.
			jContentPane.setLayout(null);
			jContentPane.add(getJLabel(), null);
			jContentPane.add(getJLabel1(), null);
			jContentPane.add(getJLabel2(), null);
			jContentPane.add(getMediaTypeCombo(), null);
			jContentPane.add(getQualityCombo(), null);
			jContentPane.add(getBrightnessInput(), null);
			jContentPane.add(getOKButton(), null);
		}
		return jContentPane;
	}

	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setBounds(9, 14, 112, 25);
			jLabel.setText(l.getString("MT.MediaType"));
		}
		return jLabel;
	}
	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setSize(112, 25);
			jLabel1.setText(l.getString("MT.Quality"));
			jLabel1.setLocation(10, 45);
		}
		return jLabel1;
	}

	private JLabel getJLabel2() {
		if (jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setSize(112, 25);
			jLabel2.setText(l.getString("MT.Brightness"));
			jLabel2.setLocation(10, 79);
		}
		return jLabel2;
	}

	private JComboBox getMediaTypeCombo() {
		if (MediaTypeCombo == null) {
                        sMediaTypes[0]=l.getString("MT.Plain");
                        sMediaTypes[1]=l.getString("MT.Matte");
                        sMediaTypes[2]=l.getString("MT.Premium");
                        sMediaTypes[3]=l.getString("MT.Photo");
			MediaTypeCombo = new JComboBox(sMediaTypes);
			MediaTypeCombo.setBounds(129, 14, 165, 25);
		}
		return MediaTypeCombo;
	}

	private JComboBox getQualityCombo() {
		if (QualityCombo == null) {
                        sQualityTypes[0]=l.getString("MT.Text");
                        sQualityTypes[1]=l.getString("MT.Fast");
                        sQualityTypes[2]=l.getString("MT.Normal");
			QualityCombo = new JComboBox(sQualityTypes);
			QualityCombo.setSize(165, 25);
			QualityCombo.setLocation(130, 45);
		}
		return QualityCombo;
	}

	private JTextField getBrightnessInput() {
		if (BrightnessInput == null) {
			BrightnessInput = new JTextField();
			// On focus loss the listener clamps the text to -75..75 and appends "%", so the field
			// can hold text like "25%".
			BrightnessInput.addFocusListener(new NumericFieldFocus(this, BrightnessInput,-75,75,"%"));
			// The initial text has no "%" until the field first loses focus.
			BrightnessInput.setText(iBrightness.toString());
			BrightnessInput.setSize(50, 20);
			BrightnessInput.setLocation(130, 79);
		}
		return BrightnessInput;
	}

	private JButton getOKButton() {
		if (OKButton == null) {
			OKButton = new JButton();
			OKButton.setBounds(106, 134, 103, 28);
			OKButton.setText("OK");
			OKButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
                                        // The media and quality indexes are stored before the
                                        // brightness is parsed, so a parse failure below still
                                        // leaves them saved.
                                        iMediaType = MediaTypeCombo.getSelectedIndex();
                                        iQuality = QualityCombo.getSelectedIndex();
                                        Globals sGlobalSettings = new Globals();
                                        Settings s=new Settings(sGlobalSettings.getSettingsFile());
                                        Integer i=Integer.valueOf(MediaTypeCombo.getSelectedIndex());
                                        s.setProperty("MEDIA_TYPE",i.toString());
                                        i=Integer.valueOf(QualityCombo.getSelectedIndex());
                                        s.setProperty("QUALITY_TYPE",i.toString());
                                        // NumTrim strips the tail, e.g. "25%" becomes "25" and
                                        // then 25. Text with no digits gives " ", and text like
                                        // "12.5" survives trimming; both make Integer.valueOf
                                        // throw, so FJ_BRIGHTNESS, the location and bOK are not
                                        // updated and the dialog stays open.
                                        i = Integer.valueOf(NumTrim(BrightnessInput.getText()));
                                        s.setProperty("FJ_BRIGHTNESS",i.toString());
                                        iFJBrightness=i.intValue();
                                        // Storing the current location makes the next initialize
                                        // reopen the dialog at the same place.
                                        p = MediaType.this.getLocation();
                                        s.setProperty("MEDIA_TYPE_X",new Integer(MediaType.this.p.x).toString());
                                        s.setProperty("MEDIA_TYPE_Y",new Integer(MediaType.this.p.y).toString());
                                        // bOK becomes true only after every setting is written;
                                        // closing the window any other way leaves it false.
                                        bOK=true;
                                        MediaType.this.dispose();
				}
			});
		}
		return OKButton;
	}

        /**
         * returns the Media Type selected.
         * @return media type code
         */
        public int getMediaType() {
            return iMediaType;
        }
        /**
         * returns the quality code chosen.
         * @return quality code
         */
         public int getQuality() {
            return iQuality;
        }

         /**
          * returns the brightness value entered by the user.
          * @return brightness value
          */
         public int getBrightness() {
            return iFJBrightness;
        }

         /**
          *
          * @return true if the user has confirmed the settings; false
          *         if there was a cancel or window close event.
          */
         public boolean getOK() {
             return bOK;
         }




	/**
	 * Skips leading characters until the first digit, '-' or '.', then keeps digits and dots up to
	 * the next other character. For example "abc-12.5%x" gives "-12.5" and "75%" gives "75". An
	 * empty string or one with no such character returns " ", which makes the callers' integer
	 * parsing fail.
	 */
	private String NumTrim(String s)
	{
		int start=0;
		int end=0;
		int len=s.length();
		char c;

		for (start=0;(start<len);start++)
		{
			c=s.charAt(start);
			if (((c>='0')&&(c<='9'))||(c=='-')||(c=='.'))
			{
				break;
			}
		}
		if (start==len)
		{
			return(" ");	// No numeric characters found
		}
		// A '-' is kept only as the first character, so "--5" gives "-".
		for (end=start+1;(end<len);end++)
		{
			c=s.charAt(end);
			if (((c<'0')||(c>'9'))&&(c!='.'))
			{
				break;
			}

		}
		return(s.substring(start,end));


	}



           /**
            * Focus listener for a numeric text field. Which constructor is called, int or double
            * bounds, selects integer or decimal mode. owner supplies NumTrim, and tail is appended
            * to the value written back.
            */
           static class NumericFieldFocus extends FocusAdapter {
            JTextField f;
            int min,max;
            double dmin,dmax;
            String tail;  //  - useful for posting % or dpi
            boolean DoubleMode;
            final MediaType owner;
            NumericFieldFocus(MediaType type, JTextField field,int min,int max,String tail) {
                super();
                owner=type;
                this.f=field;
                this.min=min;
                this.max=max;
                this.tail=tail;
                DoubleMode=false;
            }
            NumericFieldFocus(MediaType type,JTextField field, double min,double max,String tail) {
                super();
                owner=type;
                this.f=field;
                this.dmin=min;
                this.dmax=max;
                this.tail=tail;
                DoubleMode=true;
            }

            /**
             * Parses the trimmed text, uses the minimum if parsing throws for any reason, clamps
             * the result to the range, and writes it back with the tail. In integer mode with
             * -75..75 and "%", "200" becomes "75%", "abc" becomes "-75%", and "12.5" also becomes
             * "-75%" because parseInt rejects it.
             */
            public void focusLost(FocusEvent e)
            {
                double temp;
                if ( DoubleMode) {
                    try {
                        temp=Double.parseDouble(owner.NumTrim(f.getText()));
                    } catch(Exception ne) {
                        temp=dmin;
                    }

                    if(temp>dmax) {
                        temp=dmax;
                    } else if(temp<dmin) {
                        temp=dmin;
                    }
                    f.setText(new Double(temp).toString()+tail);
                } else {
                    try {
                        temp=Integer.parseInt(owner.NumTrim(f.getText()));
                    } catch(Exception ne) {
                        temp=min;
                    }

                    if(temp>max) {
                        temp=max;
                    } else if(temp<min) {
                        temp=min;
                    }
                    // temp holds a whole number in this branch, so the cast loses nothing.
                    f.setText(new Integer((int)temp).toString()+tail);
                }
            }
        }

}
