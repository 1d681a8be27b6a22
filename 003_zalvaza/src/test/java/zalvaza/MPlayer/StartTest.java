package zalvaza.MPlayer;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsMainMenu() throws Exception {
		Emu.start();
		MainCanvas m = Emu.main();
		assertSame(m, Emu.current());
		assertNull(m.errorLog);
	}
}
