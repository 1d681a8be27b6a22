/*
 * Keeps the rate, pitch and volume for the PlayerCanvas's current Player, and stores that player's
 * MMAPI controls in fields of the owner. attach must run for each new player. It clears the
 * owner's controls, picks up those the player offers, reads their ranges and restores the saved
 * volume. For content that is not audio it also sets up direct video. The set methods clamp to the
 * read ranges and return -1 when the control is missing. startPlayback and reapplySettings push
 * the stored values back to the player after it starts.
 */
package zalvaza.MPlayer;

import javax.microedition.media.Player;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import unnamed.AppFlags;
import unnamed.ConfigStore;

//MediaControls。管理音量，速率等参数
public final class MediaControls {
  /**
   * These rate and pitch values stay as set in the constructor until attach reads real ranges.
   * MMAPI counts rate in milli-percent and pitch in milli-semitones.
   */
  public int currentRate;
  public int defaultRate;
  public int maxRate;
  public int minRate;

  public int currentPitch;
  private int defaultPitch;
  public int maxPitch;
  public int minPitch;

  public int volumeLevel;

  /**
   * Set true only after the video control has been set up for display; audio content leaves it
   * false.
   */
  boolean attached;	
  private PlayerCanvas owner;

  public MediaControls(PlayerCanvas owner) {
      this.owner = owner;
      currentRate = 1000;
      defaultRate = 1000;
      maxRate = 100000;
      minRate = 500;

      currentPitch = 1000;
      defaultPitch = -1;
      maxPitch = 100000;
      minPitch = 500;

      volumeLevel = 55;

      attached = false;
  }

  /**
   * Each control is looked up in its own try, so if one is missing or a call fails, the others are
   * still picked up. Fields of a missing control keep their earlier values.
   */
  public final void attach(Player  p) {		
      owner.rateControl = null;
      owner.volumeControl = null;
      owner.pitchControl = null;
      owner.videoControl = null;
      owner.framePositioningControl = null;
      attached=false;

		 try {
			owner.rateControl=(RateControl)p.getControl("RateControl");

			this.defaultRate = owner.rateControl.getRate();
			this.maxRate = owner.rateControl.getMaxRate();
			this.minRate = owner.rateControl.getMinRate();
			this.currentRate = this.defaultRate;
		} catch (Exception e) {}

		try {
			owner.volumeControl=(VolumeControl)p.getControl("VolumeControl");
			try		{
				// The stored byte is read as the level plus one, with 0 treated as 81. A stored 0
				// therefore gives level 80, and a stored 56 gives 55.
				int iVolume = ConfigStore.readByte(2, 0, (byte)81) ;
				if (iVolume == 0) { iVolume = 81; }
				iVolume--;
				setVolume(iVolume);
				this.volumeLevel=owner.volumeControl.getLevel();
			} catch (Exception e) {e.printStackTrace();};
		} catch (Exception e) { }

		try {
			owner.pitchControl=(PitchControl)p.getControl("PitchControl");

			this.defaultPitch = owner.pitchControl.getPitch();
			this.maxPitch = owner.pitchControl.getMaxPitch();
			this.minPitch = owner.pitchControl.getMinPitch();
			this.currentPitch = this.defaultPitch;
		} catch (Exception e) { }

		// Video controls are requested only when the content type does not start with "audio/".
		if (!p.getContentType().toLowerCase().startsWith("audio/")) {
			 try {
				owner.videoControl=(VideoControl)p.getControl("VideoControl");	owner.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,owner.owner.engine);
				owner.fitVideo();	owner.videoControl.setVisible(true); owner.videoControl.setDisplayFullScreen(owner.fullScreen);
				owner.framePositioningControl=(FramePositioningControl)p.getControl("FramePositioningControl");
				attached=true;
			} catch (Exception e) {					
			}
		}
  }

  public final int adjustPitch(int d) {
      return setPitch(this.currentPitch + d);
  }

  /**
   * Clamps first to maxPitch and then to minPitch. If setPitch throws, currentPitch keeps its old
   * value, and that value is returned.
   */
  public final int setPitch(int p) {
      if(owner.pitchControl == null) {
          return -1;
      }
      int pm = p;
      if (p > this.maxPitch)
        pm = this.maxPitch; 
      if (pm < this.minPitch)
        pm = this.minPitch; 
      try {
        owner.pitchControl.setPitch(pm);
        this.currentPitch = pm; //Check back the correct pitch
      } catch (Exception e) {
      } 

      return this.currentPitch;
  }

  public final int adjustRate(int d) {
      return setRate(this.currentRate + d);
  }

  /**
   * For example, setRate(200000) with maxRate 100000 sends and stores 100000. Returns -1 without a
   * RateControl.
   */
  public final int setRate(int r) {
      if(owner.rateControl==null) { return -1;}
      int rm = r;
      if (r > this.maxRate)
        rm = this.maxRate; 
      if (rm < this.minRate)
        rm = this.minRate;

      try {
        owner.rateControl.setRate(rm);
        this.currentRate = rm; //Check back the correct rate
      } catch (Exception e) {
      }
      return this.currentRate;
  }

  public final int adjustVolume(int d) {
      return setVolume(this.volumeLevel + d);
  }

  /**
   * Clamps to 0..100. There is no try here, so an exception from setLevel reaches the caller and
   * volumeLevel is left unchanged.
   */
  public final int setVolume(int v) {
      if(owner.volumeControl==null) { return -1; }
      int vm = v;
      if (v > 100)
        vm = 100; 
      if (vm < 0)
        vm = 0;
      owner.volumeControl.setLevel(vm);
      this.volumeLevel = vm; //Check back the correct Volume
      return vm;
  }
  
  /**
   * A rate of 150000 against a default of 100000 gives 150.
   */
  public final int getRatePercent() {
    return this.currentRate * 100 / this.defaultRate;
  }
  
  public final int getPitchSemitones() {
      return this.currentPitch / 1000;
  }
    
  /**
   * Rate and pitch are resent only when they differ from the player's defaults, while volume is
   * always resent. The system volume is applied from config byte 0 only when that byte is positive
   * and a VolumeControl exists.
   */
  public final void reapplySettings()
  {
		if (this.currentPitch != this.defaultPitch) this.adjustPitch(0);
		if (this.currentRate != this.defaultRate) this.adjustRate(0);
		this.adjustVolume(0);
		if (ConfigStore.readByte(0) > 0 & owner.volumeControl != null) AppFlags.setSystemVolume(ConfigStore.readByte(0));
  }
  
  public final void startPlayback()
  {
      try {
		owner.player.start();
      } catch (Exception e) { e.printStackTrace(); }
      reapplySettings();
  }
  
  /**
   * t is a media time in microseconds. With frame positioning, the frame is total frames × t /
   * duration, worked out in long. For example, 3000 frames, a duration of 120000000 and t =
   * 60000000 give frame 1500.
   */
  public final void seek(long t)
  {
	try {
		if (owner.framePositioningControl != null)
		{
			int newFrame = ((int) (owner.framePositioningControl.mapTimeToFrame(owner.player.getDuration()) *t/owner.player.getDuration()));
			newFrame = owner.framePositioningControl.seek(newFrame);
			System.out.println("Jump to frame #"+newFrame+" / "+owner.framePositioningControl.mapTimeToFrame(owner.player.getDuration()));
			System.out.println(" But is "+t+" / "+owner.player.getDuration());
		} else {
	      // A running player is stopped around setMediaTime. It is then restarted through
	      // startPlayback so that rate, pitch and volume are applied again.
	      boolean p = owner.player.getState() == Player.STARTED;
	      if (p) {
	           owner.player.stop();
	      }
	      owner.player.setMediaTime(t);
	      if (p) {
	           startPlayback();
	           return;
	      }
		}
	} catch (Exception e) { }
  }

  
}
