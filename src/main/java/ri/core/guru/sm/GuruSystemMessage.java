package ri.core.guru.sm;

/** A message that the Guru sends to the applications registered with it. */
public class GuruSystemMessage {
	private final String _text;

	public GuruSystemMessage(String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}
}
