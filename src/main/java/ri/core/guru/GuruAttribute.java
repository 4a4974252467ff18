package ri.core.guru;

/** An attribute's value as the Guru answered it. */
public class GuruAttribute {
	private final String _val;

	GuruAttribute(String val) {
		_val = val;
	}

	public String getVal() {
		return _val;
	}
}
