/**
 * Stand-in for the ad network's class that its build tool injects into the MIDlet. The ad
 * service can't be had here, so no ad is shown: showAtStart runs the MIDlet's own start and
 * showAtEnd ends the MIDlet.
 */
public class VSERV_BCI_CLASS_000 {
	private final FoosBall_N240_320 midlet;

	public VSERV_BCI_CLASS_000(FoosBall_N240_320 midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.VSERV_BCI_orgApp_Start_000();
		midlet.VSERV_BCI_orgApp_Start_001();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
