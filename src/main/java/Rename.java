/*
 * Shows a small fixed-size dialog with a text field pre-filled with a name and two localized
 * buttons. OK stores true and Cancel stores false in one flag, and either button disposes the
 * dialog. The caller then reads that flag through getOK and the edited text through getName.
 */
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Rename extends JDialog
{
    private JButton bOK;
    private JButton bCancel;
    /**
     * Stays false unless OK was pressed, so closing the window from its frame reads the same as
     * Cancel.
     */
    private boolean bButton;

    private JPanel mainPanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JTextField tf;
	private int dialogReturn;
	Language l = new Language(); 

    private JDialog Diag;

    public Rename(String name)
    {
        this.setBounds(50,50,350,125);
        this.getContentPane().setLayout(gridBagLayout1);
        mainPanel.setLayout(gridBagLayout2);
        this.setTitle(l.getString("RN.Title"));
        // Both buttons use this fixed 100x25 size as their minimum, maximum and preferred size, so
        // the layout can neither stretch nor shrink them.
        Dimension b1=new Dimension(100,25);
        tf=new JTextField(name);
        this.setResizable(false);
        bOK=new JButton(l.getString("RN.OK"));
        bOK.setMinimumSize(b1);
        bOK.setMaximumSize(b1);
        bOK.setPreferredSize(b1);
        bOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                bButton=true;
                Rename.this.dispose();
            }
        });
        bCancel=new JButton(l.getString("RN.Cancel"));
        bCancel.setMinimumSize(b1);
        bCancel.setMaximumSize(b1);
        bCancel.setPreferredSize(b1);
        bCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                bButton=false;
                Rename.this.dispose();
            }
        });
        // The field spans both columns of row 0. The buttons below are anchored east and west in
        // their own columns, so they sit side by side near the middle.
        mainPanel.add(tf,new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 10, 10, 10), 0, 0));
        mainPanel.add(bOK,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));
        mainPanel.add(bCancel,new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(10, 10, 0, 0), 0, 0));

        // The bottom inset leaves 20 pixels below the panel, and the internal padding adds 16
        // pixels to its width.
        this.getContentPane().add(mainPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 20, 0), 16, 0));

    }
    public boolean getOK()
    {
        return bButton;
    }
    /**
     * Overrides Component.getName, so anything asking this dialog for its name gets the current
     * field text.
     */
    public String getName()
    {
        return tf.getText();
    }
}
