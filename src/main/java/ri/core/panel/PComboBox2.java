package ri.core.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * An editable combo box whose entries are remembered with java.util.prefs under a key in a
 * class's node, most recent first and at most max of them. An entry that is picked or typed
 * moves to the front and is saved.
 */
public class PComboBox2 extends JComboBox<String> {
	private final Preferences _prefs;
	private final String _key;
	private final int _max;

	/** @param defaults comma-separated entries, used while none are stored */
	public PComboBox2(Class<?> cls, String key, int max, String defaults) {
		super(Preferences.userNodeForPackage(cls).get(key, defaults).split(","));
		_prefs = Preferences.userNodeForPackage(cls);
		_key = key;
		_max = max;
		setEditable(true);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remember(getText());
			}
		});
	}

	/** The text in the edit field */
	public String getText() {
		Object item = getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	private void remember(String entry) {
		if (entry.length() == 0) {
			return;
		}
		List<String> entries = new ArrayList<String>();
		entries.add(entry);
		for (int i = 0; i < getItemCount() && entries.size() < _max; i++) {
			if (!entry.equals(getItemAt(i))) {
				entries.add(getItemAt(i));
			}
		}
		// A new model, because removing the selected entry from this one would fire more actions.
		setModel(new DefaultComboBoxModel<String>(entries.toArray(new String[0])));
		_prefs.put(_key, String.join(",", entries));
	}
}
