package P2P;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Channel ids are kept per name and stream until the channel is closed. */
public class SDKTest {

	@Test
	public void channelIdsLiveUntilClosed() {
		SDK.setServerHost("127.0.0.1:9511");
		long main = SDK.getIdFor("cam", 0);
		long sub = SDK.getIdFor("cam", 1);
		assertEquals(main, SDK.getIdFor("cam", 0));
		assertNotEquals(main, sub);

		SDK.closeChannel("cam", 0);
		assertTrue(SDK.getIdFor("cam", 0) > sub);
		SDK.closeAllChannels();
		long again = SDK.getIdFor("cam", 1);
		assertTrue(again > sub);
		// nothing was logged in or opened, so shutting down touches no native call
		SDK.shutdown();
	}
}
