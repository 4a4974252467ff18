package ri.core.riri;

import ri.core.guru.sm.GuruSystemMessage;

/**
 * An application registered with the Guru. What the Guru sends it arrives on the Swing event
 * thread.
 */
public interface RiriApp {

	/** The Guru asks the application to exit. */
	void ririExitApplication();

	/** The Guru's user changed to cid. */
	void ririUserChanged(String cid);

	/** The Guru asks the application to come to the front. */
	void ririZorderTop();

	void receiveGuruSystemMessage(GuruSystemMessage sm);
}
