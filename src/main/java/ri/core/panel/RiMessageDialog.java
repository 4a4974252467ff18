package ri.core.panel;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** A message dialog, titled with its heading, that shows itself at once. */
public class RiMessageDialog extends JDialog {

	/** @param messageType a JOptionPane message type, e.g. 1 for INFORMATION_MESSAGE */
	public RiMessageDialog(Frame owner, String heading, String message, int messageType, boolean modal) {
		super(owner, heading, modal);
		JOptionPane pane = new JOptionPane(message, messageType);
		pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				dispose();
			}
		});
		setContentPane(pane);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
