/*
 * Shows a small fixed-size titled frame whose only content is a text field holding a startup
 * status message, which setText replaces.
 */
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

// SPLASHSCREEN FRAME
public class SplashScreen extends JFrame

{

	static final long serialVersionUID = 0L;

	private JPanel mainPanel = new JPanel();		
	private JTextField InitText = new JTextField();		
	boolean bSuccess;

	Language l = new Language();

	public SplashScreen()
	{
	    this.setBounds(75,75,200,100);
			this.setResizable(false);
			InitText.setText("Initializing Network Devices...");
			mainPanel.add(InitText);

			this.getContentPane().add(mainPanel,null);
			this.setTitle("TrueNet");
			this.invalidate();

	}
    /**
     * Changes only the text; nothing in this class shows or hides the frame.
     */
    public void setText(String s)
    {
		InitText.setText(s);
    }
}
