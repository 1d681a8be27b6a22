/*
 * Runs one PlayerCanvas action on a new thread: start stores the command and arguments, and run
 * calls loadTrack with the first argument for 1, savePlaylist for 2, and nothing for other codes.
 */
package zalvaza.MPlayer;

//Runs a player command on a background thread
public final class PlayerCommandThread implements Runnable {
	private PlayerCanvas player;
	private Thread actionPlanter;
	private int cmd;
	private String[] arguments;

	public PlayerCommandThread(PlayerCanvas holder) {
		player=holder;
		arguments=new String[2];
	}

	public final void start(int command,String argu1,String argu2) {
		cmd=command;
		arguments[0]=argu1;
		arguments[1]=argu2;

		actionPlanter=new Thread(this);

		actionPlanter.start();
	}

	public final void run() {
		if (cmd==1) {
			player.loadTrack(arguments[0]);
		} else if (cmd==2){
			player.savePlaylist();
		}
	}

}
