/*
 * Plays a playlist of media locators through an MMAPI Player on a skinned full-screen canvas, and
 * handles keys, touch and a popup menu. A track is chosen by skipTrack, which moves currentIndex
 * and passes the path to a PlayerCommandThread through dispatchAction. loadTrack opens the player
 * with openPlayer or openPlayerBuffered, depending on loadMode, then resets loop, lyric and title
 * state. A thread started in the constructor runs run() about every 50 ms: it ages the on-screen
 * message, checks the sleep timer, repaints, tracks the last media time, enforces the A-B loop and
 * advances the lyric window. The box, touch, scroll-bar and icon arrays stay null until loadSkin
 * fills them, and paint, drawIcons and loadTrack index them, so the skin must be loaded first.
 */
package zalvaza.MPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import unnamed.ConfigStore;
import unnamed.Gfx;
import unnamed.LyricFile;
import unnamed.MenuItem;
import unnamed.PopupMenu;
import unnamed.StringUtil;

public final class PlayerCanvas extends Canvas implements Runnable,CommandListener,PlayerListener {
   
   /**
    * Split on "|" into status texts. openPlayer and openPlayerBuffered use index 0 when loading a
    * "res:" resource and 1 for any other locator. They use index 2 as the prefix when the player
    * cannot be created and 3 when preparing it fails.
    */
   private static final String[] messages=Lang.split(Lang.getText(222),"|");
   public MainCanvas owner;
   
   /**
    * Kept parallel to playingList, so one index names the same track in both. addTrack appends to
    * both and clearPlaylist empties both.
    */
   private Vector playlist=new Vector(); //Include full path
   private List playingList=new List("Playing",List.IMPLICIT); //a list for show {playlist}
   /**
    * skipTrack changes this after a range check. Random and wrap-around playback assign it
    * directly, then call skipTrack(0) to load the entry.
    */
   public int currentIndex=0;  //the current index of Play,the index of playlist
   private PopupMenu menu=new PopupMenu();
   private String trackTitle="";  // Title of current Playing
   
   //MediaPlayer, And many Controls
   public Player player=null; // MediaPlayer
   public RateControl rateControl=null;   //RateControl
   public VolumeControl volumeControl=null; //VolumeControl
   public PitchControl pitchControl=null; //PitchControl
   public VideoControl videoControl=null; //VideoControl
   public FramePositioningControl framePositioningControl=null; //FramePositioningControl

   public MediaControls controls=new MediaControls(this);   //Controls---for current Media
   
   /**
    * Percent step handed to controls.adjustVolume by actions 7 (up) and 8 (down).
    */
   private int volumeStep=5;
   /**
    * True while openPlayer swaps players. paint skips the time and seek drawing, and playerUpdate
    * ignores every event until it is cleared.
    */
   private boolean loading=false;
   /**
    * Slots 0..3 receive the Name, Author, Info and Contact lines of the skin's d1.txt.
    */
   private String[] skinInfo=new String[4];
   static final Font[] fonts=Gfx.fonts;

   private int[] videoBox=new int[4]; //Video Box x y width height
   /**
    * Slot 6 is written by drawBox as the scroll counter, and loadTrack resets it to 0 so a new
    * title starts unscrolled.
    */
   private int[] titleBox; //BoxArray: X Y FontIndex Color Anchor Flags(1:scroll) XCurrentOffset
   private int[] timeBox; //BoxArray: X Y FontIndex Color Anchor Flags(1:scroll) XOffset
   private int[] nowTimeBox; //BoxArray: X Y FontIndex Color Anchor Flags(1:scroll) XOffset
   private int[] seekTimeBox; //BoxArray: X Y FontIndex Color Anchor Flags(1:scroll) XOffset
   private int[] itemBox; //BoxArray: X Y FontIndex Color Anchor Flags(1:scroll) XOffset
   /**
    * The bar's height is not stored here; paint and pointerPressed take it from
    * nowImage.getHeight().
    */
   private int[] nowPos; //the now bar pos: x y w
   
   /**
    * Slots 6/7 and 8/9 are the background colour and alpha of alternating wrapped rows. A negative
    * colour skips the background and a negative alpha fills it opaque. Slot 4 colours the current
    * lyric row and slot 5 the rows around it.
    */
   int[] lrcBox; //x y w fontIndex currentColor otherColor bgColor0 bgColor1 alpha0 alpha1
   /**
    * Each row is x1, y1, x2, y2 and an action code that pointerPressed passes to performAction
    * when a press falls inside the rectangle.
    */
   private int[][] touchAreas; //touch events
   /**
    * Each row is x1, y1, x2, y2, then a direction (0 grows downward, 1 upward, 2 rightward, 3
    * leftward), then a target (0 volume, 1 rate, 2 pitch).
    */
   private int[][] scrollBars; //scroll bars
   
   private int bgColor=0x000000;
   private Image backgroundImage=null;
   private Image nowImage=null;
   Image iconImage=null; //icons image
   private IconItem[] iconBar; //buttons array
   
   /**
    * Media time in microseconds to continue from. playerUpdate fills it from lastPosition on
    * STOPPED or DEVICE_UNAVAILABLE and clears it on STARTED. performAction(1) seeks to it before
    * restarting, and a long LEFT or RIGHT hold also sets it.
    */
   private long resumePosition=0;   //RESUME Position
   /**
    * keyPressed records these for keys other than FIRE and NUM1. keyReleased reads them to pick
    * the volume or seek branch, then zeroes them.
    */
   int lastKey=0,lastAction=0; //to restore
   /**
    * Zeroed on each press. A value above 500 turns LEFT and RIGHT from track skips into seeks of
    * holdTicks*10000 microseconds. For example, 800 ticks seeks 8,000,000 microseconds, which is 8
    * seconds.
    */
   long holdTicks=0; // lastkey hold ticks
   
   public int loadMode=0;
   //0:open the new player before closing the old one
   //1:close the old player first, 2:as 1 and read local files into memory
   
   public boolean fullScreen=false;
   //show message
   private int msgElapsed=0,msgDuration=0,msgHeight=0;
   /**
    * msgElapsed and msgDuration are milliseconds counted by run in 50 ms steps, and msgHeight is
    * the pixel height of the wrapped lines in msgLines.
    */
   private boolean msgVisible=false;
   private Vector msgLines=null;
   private int msgColor=0xFFFFFF; // color of message
   private int lastPos=0;
   
   /**
    * Read at END_OF_MEDIA in playerUpdate. Mode 0 advances and stops after the last track, 1
    * replays the track, 2 wraps to the first track, and 3 picks a random one. It is persisted as
    * config byte (2,1).
    */
   int modeIndex=0; // mode0:SEQ mode1:ONE mode2:ALL mode3:RAND --- correspond to TXT
   private KeyPoller keyRepeater=new KeyPoller(this);
   /**
    * Last positive media time seen by run while the player was STARTED. It becomes resumePosition
    * when the player stops.
    */
   private long lastPosition=0;
   private static TimeZone timeZone=TimeZone.getDefault();
   
   private static Command backCommand=new Command(Lang.getText(3),Command.BACK,2);
   private static Command timerCommand=new Command(Lang.getText(21),Command.OK,1);
   /**
    * Numeric entry of at most two digits, read as minutes for the sleep timer.
    */
   private TextBox timerBox=new TextBox(Lang.getText(213),"10",2,TextField.NUMERIC);
   /**
    * Absolute System.currentTimeMillis() value at which run fires the owner's exit command.
    */
   private long timerDeadline=0; //temp --- for sleep
   
   //SleepTimer
   public boolean sleepTimerOn=false; //sleep timer armed
   
   //A.B.
   public long loopStart=0,loopEnd=0;   //The time mark
   /**
    * loopStart and loopEnd are media times in microseconds. A loopStart of 0 counts as "no first
    * mark yet" in performAction(2). The loop is enforced only while loopActive is true.
    */
   public boolean loopActive=false; //on-- off--
   
   //Lyric
   public LyricFile lyrics=null; // current lyric
   public boolean lyricsOn=false; // if show lrc
   /**
    * Reset to -9 on each load so the next sync differs from it. Because -9 is not one below 0,
    * index 0 takes the full-rebuild branch in run.
    */
   private int lyricLine=-9; // the current lrc time
   /**
    * Rows 0, 1 and 2 hold the previous, current and next lyric lines, each wrapped into a Vector
    * of pieces. loadTrack replaces the array with nulls, and paint's lyric drawing throws and is
    * caught until run refills it.
    */
   public Vector[] lyricWindow=new Vector[3]; // the current lrc window
   private LyricCanvas lyricsView;
   
   //Streams
   private InputStream stream;
   
   /**
    * Index into scrollBars of the bar being dragged, or -1 when no drag is in progress.
    * pointerPressed sets it and pointerReleased clears it.
    */
   private int dragArea=-1;
   /**
    * The value text drawn top-left during a scroll-bar drag, or null to hide it.
    */
   private String overlayText=null;
   
   //INFO
   private Form infoForm=new Form(Lang.getText(17));
   /**
    * Labels 0..2 caption the track name, content type and duration rows of the MINFO form.
    */
   private String[] infoLabels=Lang.split(Lang.getText(225),"|");
   
   /**
    * Starts the run thread first, then wires the commands, builds the popup menu and restores
    * saved settings. The run loop wraps its player access in a catch, so it tolerates running
    * before a player exists. The menu has top-level entries 0 (mode submenu), 1 (playing list), 2
    * (other submenu), 3 (lyrics) and 4 (media info), and later code indexes them by those
    * positions.
    */
   public PlayerCanvas(final MainCanvas owner_){
      setTitle("LPlayer");
      setFullScreenMode(true);
      
      this.owner=owner_;
      //Thread
      new Thread(this).start();
      
      //Commands
      timerBox.addCommand(backCommand);
      timerBox.addCommand(timerCommand);
      timerBox.setCommandListener(this);
      playingList.addCommand(backCommand);
      playingList.setCommandListener(this);
      infoForm.addCommand(backCommand);     
      infoForm.setCommandListener(this);
      
      //Menu
      menu.setListener(this);
      // Three fields: the mode submenu label, the title of the playing list, and the "other"
      // submenu label.
      String[] subLabels=Lang.splitFields(Lang.getText(309),3);
      MenuItem men;
      men = new MenuItem("mode_list",subLabels[0]);
      men.hasSubmenu=true;
      // modeIndex is still 0 here, so the four mode entries take texts 8, 9, 10 and 11.
      men.add(new MenuItem("MODE=0",Lang.getText(8+modeIndex)));
      men.add(new MenuItem("MODE=1",Lang.getText(9+modeIndex)));
      men.add(new MenuItem("MODE=2",Lang.getText(10+modeIndex)));
      men.add(new MenuItem("MODE=3",Lang.getText(11+modeIndex)));
      menu.addItem(men);      
      playingList.setTitle(subLabels[1]);
      menu.addItem(new MenuItem("PLAYING",playingList.getTitle()));
      //add others
      men=new MenuItem("other",subLabels[2]);
      men.hasSubmenu=true;
      String[] s3=Lang.split(Lang.getText(308),",");
      // Entries OTHER=0..n come from a comma list. handleCommand maps 0 to effects, 1 to full
      // screen, 2 to the sleep timer and 3 to the A-B loop.
      for(int i=0;i<s3.length;i++){
         men.add(new MenuItem("OTHER="+i,s3[i]));
      }
      menu.addItem(men);

      
      //Config
      // note that Config[0] -- volume -- in DataStore
      
      //Config[2] -- FullScreen
      fullScreen=ConfigStore.readByte(2,2,(byte)0)!=0;
      // items[2].children[1] is the OTHER=1 full-screen entry, so text 308 needs at least two
      // entries. The following handleCommand call must come after the menu is built, because it
      // checks an entry under items[0] for the saved mode and writes that mode back.
      menu.items[2].children[1].checked=fullScreen;
      
      //Config[1] -- Reserved for MODEIndex
      handleCommand("MODE="+ConfigStore.readByte(2,1,(byte)0));
      
      // LRC=0 toggles lyrics through performAction(15), and LRC=1 opens the lyric view through
      // performAction(22).
      men=new MenuItem("LRC",Lang.getText(310));
      s3=Lang.split(Lang.getText(311),"|");
      for(int i=0;i<s3.length;i++){
         men.add(new MenuItem("LRC="+i,s3[i]));
      }
      menu.addItem(men);

      menu.addItem(new MenuItem("MINFO",Lang.getText(312)));
      
      // LyricView
      lyricsView = new LyricCanvas(this);
   }

   /**
    * Draws in layers from back to front: background colour and image, "BG" icons, play time and
    * progress bar, the seek preview, the text boxes, "L1" icons, lyrics between "GQ" and "GC"
    * icons, "TP" icons, the message panel, the drag overlay, the soft-key bar, and finally the
    * popup menu.
    */
   protected final void paint(final Graphics gg){
      int i=0,j=0,k;
      long seekPos;
      
      if(fullScreen){
         // In full screen with attached video and no menu showing, only a black fill is drawn and
         // the video output is left alone.
         if(videoControl!=null && controls.attached && !menu.visible){
            //no need to paint. Let the video draw only
            gg.setColor(0x000000);
            gg.fillRect(0,0,getWidth(),getHeight());
            return;
         }
      }
      
      gg.setColor(bgColor); 
      gg.fillRect(0,0,getWidth(),getHeight());
      if(backgroundImage!=null){
         gg.drawImage(backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
      }
      
      //just BG
      drawIcons(gg,"BG");
      
      gg.setFont(fonts[0]);
      try {
         if(!loading && player!=null){
            // Pixel x of the current play position. The progress-bar loop below uses it to choose
            // played or unplayed pixels.
            i=currentBarPosition();

            drawBox(gg,formatTime(player.getMediaTime())+"/"+formatTime(player.getDuration()),nowTimeBox);
         }
      }
      catch(Exception ex){
         ex.printStackTrace();
      }
      
      if(nowImage!=null){
         // nowImage supplies two source columns: column 1 for screen columns at or left of the
         // position and column 0 for the rest. With nowPos x=10, width 100 and position 40,
         // columns 10..40 use column 1 and 41..109 use column 0.
         for(j=nowPos[0];j<nowPos[0]+nowPos[2];j++){
            gg.drawRegion(nowImage,j>i?0:1,0,1,nowImage.getHeight(),0,j,nowPos[1],Graphics.TOP|Graphics.LEFT);
         }
         if(!loading && player!=null){
            //seeking: key hold or touch
            if(holdTicks>500){               
               k=-1;
               seekPos=0;
               if(lastAction==Canvas.RIGHT){
                  seekPos=player.getMediaTime()+holdTicks*10000;
                  k=0x00FFFFFF;
               }
               else if(lastAction==Canvas.LEFT){
                  seekPos=player.getMediaTime()-holdTicks*10000;
                  k=0;
               }
               
               if(k!=-1){
                  drawBox(gg,formatTime(seekPos),seekTimeBox);
                  // Width of the tint, from the bar start to the preview target. It is drawn only
                  // when positive, so a target before the bar start draws no tint.
                  j=positionToX(seekPos)-nowPos[0];
                  if(j>0){
                     Gfx.fillAlpha(gg,nowPos[0],nowPos[1],j,nowImage.getHeight(),k,100);
                  }
               }
            }
            
         }   
      }
       
      //Draw Box Styles
      drawBox(gg,trackTitle,titleBox);
      // Hour and minute are not zero-padded, so five past nine shows as "9:5".
      Calendar cc=Calendar.getInstance(timeZone);
      drawBox(gg,
         cc.get(Calendar.HOUR_OF_DAY)+":"+cc.get(Calendar.MINUTE)
         ,
         timeBox);
      // One-based position in the playlist, for example "3/12".
      drawBox(gg,
         (currentIndex+1)+"/"+playlist.size()
         ,
         itemBox);

      drawIcons(gg,"L1");
      
      if(lyricsOn){
      try{            
         int LYC=0,LYN=0,LYA,L;
         
         drawIcons(gg,"GQ");
         // L is the y of the next row. It starts at lrcBox[1] and grows by one font height per
         // wrapped piece across all three window rows.
         L=lrcBox[1];
         gg.setFont(fonts[lrcBox[3]]);
         for (k=0;k<=2;k++)
         for(j=0;j<lyricWindow[k].size(); j++){
            //黑白两色替换
            LYC= LYN!=0?lrcBox[7]:lrcBox[6];          
            // LYN flips between 0 and 0xFF after each drawn piece, so row backgrounds alternate
            // between the lrcBox[6]/[8] pair and the lrcBox[7]/[9] pair.
            LYA= LYN!=0?lrcBox[9]:lrcBox[8];               
            if (LYC>-1){
               if (LYA>-1){
                  Gfx.fillAlpha(gg,lrcBox[0],L,lrcBox[2],fonts[lrcBox[3]].getHeight(),LYC,LYA);
               }
               else{
                  gg.setColor (LYC);
                  gg.fillRect(lrcBox[0],L,lrcBox[2],fonts[lrcBox[3]].getHeight());
               }
            }
            
            // Pieces of the current lyric line (window row 1) use lrcBox[4]. The previous and next
            // lines use lrcBox[5].
            gg.setColor(k==1?lrcBox[4]:lrcBox[5]);
            gg.drawString(lyricWindow[k].elementAt(j).toString(),lrcBox[0],L,Graphics.TOP|Graphics.LEFT);
            
            L+=fonts[lrcBox[3]].getHeight();
            
            LYN= LYN!=0?0:0xFF;
         }
         
            drawIcons(gg,"GC");         

      }
      catch(Exception ex){
      }}

      drawIcons(gg,"TP");
      
      // The panel spans the full width at the top and is msgHeight tall, with one centred line per
      // entry in msgLines.
      if(msgVisible){
         Gfx.fillAlpha(gg,0,0,getWidth(),msgHeight,0x00,100);
         gg.setColor(msgColor);
         for(j=0;j<msgLines.size();j++){
            gg.drawString(msgLines.elementAt(j).toString(),getWidth()/2,j*fonts[0].getHeight(),Graphics.TOP|Graphics.HCENTER);
         }
      }
      
      if(overlayText!=null){
         Gfx.fillAlpha(gg,0,0,getWidth()/3,fonts[0].getHeight(),0,160);
         gg.setColor(0xFFFFFF);
         gg.drawString(overlayText,0,0,Graphics.TOP|Graphics.LEFT);
      }
      
      //soft key bar
      gg.setColor(0x666666);
      // One font height tall along the bottom. The left label is the current play-mode name and
      // the right label is the owner's back command. pointerPressed maps taps on this strip to
      // soft-key codes.
      gg.fillRect(0,getHeight()-fonts[0].getHeight(),getWidth(),fonts[0].getHeight());
      gg.setColor(0xFFFFFF);
      gg.drawString(menu.items[0].children[modeIndex].label,0,getHeight(),Graphics.BOTTOM|Graphics.LEFT);
      gg.drawString(owner.backCommand.getLabel(),getWidth(),getHeight(),Graphics.BOTTOM|Graphics.RIGHT); 
      
      //DRAW POPUP MENU
      menu.paint(gg);
   }   
   
   /**
    * Returns 0 when the player is null or its time cannot be read, so the whole bar draws as
    * unplayed.
    */
   private int currentBarPosition(){
      int j;
      try {
         j=positionToX(player.getMediaTime());
      } catch (Exception ex) {
         j= 0;
      }
      return j;
   }
   
   /**
    * Draws s using boxInfo as x, y, font index, colour, anchor, flags and scroll counter, then
    * restores the caller's colour and font. Any failure is swallowed, for example a box that is
    * still null before loadSkin has run.
    */
   private void drawBox(Graphics gg,String s,int[] boxInfo){
      int j=gg.getColor(),k=0,i;
      Font f0=gg.getFont();
      
      try{
         gg.setFont(fonts[boxInfo[2]]);
         gg.setColor(boxInfo[3]);
         if((boxInfo[5]&0x01)==1){
            // i is the overflow measured as text width minus screen width minus box x. Scrolling
            // happens only when it is positive. Each paint advances the counter, which wraps at
            // 2*(i+20), and k follows a triangle wave. k is then shifted by 10 and clamped to
            // 0..i, so the text pauses at both ends. For example, with i=30: a counter of 60 gives
            // offset 30, and a counter of 70 folds to 30-10=20.
            i=Gfx.measureText(s,fonts[boxInfo[2]])-getWidth()-boxInfo[0];
            if(i>0){
               boxInfo[6]++;
               if(boxInfo[6]>(i+20)<<1){boxInfo[6]=0;}
               k=boxInfo[6];
               if(k>(i+20))k=((i+20)<<1)-k;
               k=k-10;
               if(k>i)k=i;
               if(k<0)k=0;
            }
         }
         gg.drawString(s,boxInfo[0]-k,boxInfo[1],boxInfo[4]);
      }catch(Exception ex){}
      gg.setColor(j);
      gg.setFont(f0);
   }
 
   /**
    * Action 2 makes the command thread save the playlist off the calling thread.
    */
   public final void savePlaylistInBackground(){
      dispatchAction(2,null,null);
   }
   
   /**
    * Replaces the "LastPlay" store. Record 1 holds "size,currentIndex" and records 2..size+1 hold
    * each path in playlist order. Any failure returns silently, which can leave the store deleted
    * or partly written.
    */
   public final void savePlaylist(){
      int i;
      RecordStore rs;
      
      try{
         try{RecordStore.deleteRecordStore("LastPlay");}
         catch(Exception ex){}
         rs=null;
         rs=RecordStore.openRecordStore("LastPlay",true);
         ConfigStore.writeString(rs,1,playlist.size()+","+currentIndex);
         for(i=0;i<playlist.size();i++){
            ConfigStore.writeString(rs,i+2,playlist.elementAt(i).toString());
         }
         rs.closeRecordStore();
      }catch(Exception ex){
         return;
      }
   }
   
   /**
    * Offset is relative to currentIndex. The target must lie in 0..size-1, otherwise nothing
    * changes and false is returned, and an empty list also returns false. skipTrack(0) reloads the
    * current entry. For example, with 5 tracks, index 4 and Offset 1, the target 5 is rejected. On
    * success the load runs on a command thread, and record 1 of "LastPlay" is updated.
    */
   public final boolean skipTrack(final int Offset){
      if(playlist.size()>0){
         if(playlist.size()<=currentIndex+Offset){return false;}
         
         if(currentIndex+Offset<0){return false;}
         
         currentIndex+=Offset;
         
         dispatchAction(1,playlist.elementAt(currentIndex).toString(),null);
         playingList.setSelectedIndex(currentIndex,true);
         try{
            ConfigStore.writeRecord("LastPlay",1,playlist.size()+","+currentIndex);
         }catch(Exception ex){
            ConfigStore.writeRecord("LastPlay",1,playlist.size()+","+0);
         }
         return true;
      }
      return false;
   }   
   
   /**
    * Events arriving while loading is set are ignored, so stop and close events from a player
    * being replaced do not disturb state. Image content is ignored as well.
    */
   public final void playerUpdate(final Player player, 
      final String event, 
      final Object eventData){
      if(loading)return;
      if(player.getContentType().startsWith("image"))return;
      
      System.out.println(event);
      if(event.equals(PlayerListener.DEVICE_UNAVAILABLE)){
         if(lastPosition!=0){
               resumePosition=lastPosition;
         }
         return;
      }
      if(event.equals(PlayerListener.STOPPED)){
         if(lastPosition!=0){
               resumePosition=lastPosition;
         }
         return;
      }
      if(event.equals(PlayerListener.STARTED)){
         resumePosition=0;
         return;
      }
      if(event == PlayerListener.END_OF_MEDIA){
         // Sequential mode: skipTrack returns false after the last track, so playback simply ends
         // there.
         if(modeIndex==0){
            skipTrack(1);
         }
         else if(modeIndex==1){
            // The player has stopped at the end, so the seek alone would not play it again.
            controls.seek(0);
            controls.startPlayback();
         }
         else if(modeIndex==2){
            // Wrap mode: when advancing fails at the end, the index is set to 0 and skipTrack(0)
            // loads the first track.
            if(!skipTrack(1)){
               currentIndex=0;
               skipTrack(0);
            };
         }
         else if (modeIndex==3){ //in Rand mode
            // Random mode goes through performAction(6), which may pick the same track again.
            performAction(6);
         }
         return;
      }
   }
   
   /**
    * The popup menu gets the key first and consumes it when open. NUM1 toggles lyrics and FIRE
    * toggles play and pause. Any other key is remembered and starts a new KeyPoller thread, and
    * keyReleased later decides between a tap and a hold.
    */
   protected final void keyPressed(final int keyCode){
      int actionCode;
      
      if(menu.handleKey(keyCode,getGameAction(keyCode)))return;
      if(keyCode==Canvas.KEY_NUM1){performAction(15);}
      else{         
         try{
            actionCode=getGameAction(keyCode);
            if(actionCode==Canvas.FIRE){
               performAction(1);
            }
            else{
               // accelerated playback
               lastKey=keyCode;
               lastAction=getGameAction(keyCode);
               holdTicks=0;
               new Thread(keyRepeater).start();
            }
         }
         catch(Exception ex){
         }
      }
      
      repaint();
   }
   
   public final int positionToX(final long pos){
      try{
         // This maps media time linearly onto the bar as nowPos[2]*pos/duration +
         // nowPos[0]. With nowPos {10,y,110}, half the duration maps to 65. A null player or a
         // zero duration falls into the catch and returns 0.
         return (int)(nowPos[2]*pos/player.getDuration()+nowPos[0]);
      }
      catch(Exception ex){
         return 0;
      }
   }
   
   /**
    * Dispatches numeric action codes, which come from keys, touch areas and menu commands. Every
    * failure, such as a null player, is swallowed by the outer catch.
    */
   public final void performAction(final int event){
      try{
         if(event==1){
            // Action 1 toggles play and pause. Pausing uses stop(). The STOPPED event then saves
            // the position through playerUpdate, so the next start can seek back to it.
            if(player.getState()==Player.STARTED){
               player.stop();
               return;
            }
            // resume from the saved position
            if(resumePosition!=0){
               try{
                  controls.seek(resumePosition);
               }
               catch(Exception ex){}
            }
            controls.startPlayback();
            return;
         }
         if(event==2){ //AB loop checkpoint
            if(!loopActive){ //Only when loop is not active
               // The first press stores the start mark. The second stores the end mark and
               // activates the loop, and further presses do nothing until the loop is reset.
               if(loopStart==0){ //First checkpoint
               loopStart=player.getMediaTime();
               showMessage(Lang.getText(217),2000);
               }
               else{ //Second checkpoint
               loopEnd=player.getMediaTime();
               showMessage(Lang.getText(218),2500);
               loopActive=true;
               }
            }
            return;
         }
         if(event==3){
            resetLoop(true);
            return;
         }
         if(event==4){ //Prev
            // At index 0 a step back fails, and skipTrack(size-1) jumps from 0 to the last entry.
            // For example, with 5 tracks this is offset 4, giving index 4.
            if(!skipTrack(-1)){
               skipTrack(playlist.size()-1);
            }
            return;
         }
         if(event==5){ //Next
            // At the last index a step forward fails, and -currentIndex brings the index back to
            // 0.
            if(!skipTrack(1)){
               skipTrack(-currentIndex);
               //Skip To Head
            }
            return;
         }
         if(event==6){ //Rand
            if(playlist.size()>0){
               Random rr;
               rr=new Random();
               // nextInt() % size lies between -(size-1) and size-1, and Math.abs maps it into
               // 0..size-1. For example, -7 % 5 = -2, which gives index 2.
               currentIndex=Math.abs(rr.nextInt() % playlist.size());
               skipTrack(0);
            }
            return;
         }
         if(event==7){  //volume up
            int r;
            // A return of -1 from adjustVolume means nothing changed, so no message is shown.
            r=controls.adjustVolume(volumeStep);
            if(r!=-1){
               showMessage(Lang.getText(102)+controls.volumeLevel+"%",500);
            }
            return;
         }
         if(event==8){ //volume down
            int r;
            r=controls.adjustVolume(-volumeStep);
            if(r!=-1){
               showMessage(Lang.getText(102)+controls.volumeLevel+"%",500);
            }
            return;
         }
         if(event==9){ //rate up
            int r;
            // The rate up step is 4% of defaultRate and the down step is 1%. With a defaultRate of
            // 100000, up adds 4000 and down subtracts 1000.
            r=controls.adjustRate((controls.defaultRate<<2)/100);
            if(r!=-1){
               showMessage(Lang.getText(101)+controls.getRatePercent()+"%",500);
            }
            return;
         }
         if(event==10){ //rate down
            int r;
            r=controls.adjustRate(-controls.defaultRate/100);
            if(r!=-1){
               showMessage(Lang.getText(101)+controls.getRatePercent()+"%",500);
            }
            return;
         }
         if(event==11){ //rate reset
            int r;
            r=controls.setRate(controls.defaultRate);
            if(r!=-1){
               showMessage(Lang.getText(101)+"100%",500);
            }
            return;
         }
         if(event==12){ //pitch up
            // PitchControl works in milli-semitones, so ±1000 moves one semitone. The message
            // appears only when a pitch control exists.
            controls.adjustPitch(1000);
            if(pitchControl!=null){
               showMessage(Lang.getText(103)+controls.getPitchSemitones(), 500);
            }
            return;
         }
         if(event==13){ //pitch down
            controls.adjustPitch(-1000);
            if(pitchControl!=null){
               showMessage(Lang.getText(103)+controls.getPitchSemitones(), 500);
            }
            return;
         }
         if(event==14){ //pitch reset
            controls.setPitch(0);
            if(pitchControl!=null){
               showMessage(Lang.getText(103)+controls.getPitchSemitones(), 500);
            }
            return;
         }
         if(event==15){ //Lyric        
            if(lyricsOn){
               lyricsOn = false;
               return;
            }
            try{
               if(!playlist.elementAt(currentIndex).toString().toLowerCase().startsWith("file://")){
                  showMessage(Lang.getText(220),800);
                  return;
               }
               
               String lrcPath;
               String lc=playlist.elementAt(currentIndex).toString();
               lrcPath=lc.substring(0,lc.length()-4)+".lrc";
               System.out.println(lrcPath);
               if(lyrics==null){
                  lyrics=new LyricFile(owner);
               }
               lyrics.load(lrcPath);
               showMessage("Lrc载入(Loaded)",400);
               lyricsOn=true;
            }
            catch(Exception ex){
               ex.printStackTrace();
               showMessage(Lang.getText(214)+"\n"+ex.getMessage()+"\n(LRCMan)",400);
            }
            return;
         }
         if(event==16){ //Fullscreen
            // The new state is also written to config byte (2,2). The check mark goes on the menu
            // entry at the popup menu's current cursor, which is the full-screen entry when this
            // action is reached through the menu.
            fullScreen=!fullScreen;
            try{
               videoControl.setDisplayFullScreen(fullScreen);
            }catch(Exception ex){}
            
            ConfigStore.write(2,2,(byte)(fullScreen?1:0),true); //WRITE FULLSCREEN SWTICH
            menu.items[menu.cursors[0]].children[menu.cursors[1]].checked=fullScreen;
            return;
         }
         if(event==17){ //Sleep
            // A second invocation while armed disarms the timer. Otherwise the minutes box is
            // shown, and commandAction arms the timer from it.
            if(sleepTimerOn){
               sleepTimerOn=false;
               menu.items[menu.cursors[0]].children[menu.cursors[1]].checked=false;
               showMessage(Lang.getText(216),1200);
               return;
            }
            owner.display.setCurrent(timerBox);
            return;
         }
         if(event==18){ //FX
            owner.loadFx("fxman");
            if(owner.fxManager!=null)
            owner.fxManager.show();
            return;
         }
         if(event==19){ //Hide
            owner.midlet.display.setCurrent(owner);
            return;
         }
         if(event==20){ //ShowList
            try{playingList.setSelectedIndex(currentIndex,true);}
            catch(Exception ex){}
            owner.display.setCurrent(playingList);
            return;
         }
         if(event==21){ //A <-> B
            if(loopActive){
               performAction(3);
            }
            else{
               performAction(2);
            }
            return;
         }
         if(event==22){ //k-view
            
            // Shows the lyric view full screen on the owner's display. The view is refreshed
            // through updateLines calls made in run.
            lyricsView.display=lyricsView.player.owner.display;
            lyricsView.display.getCurrent();
            
            lyricsView.display.setCurrent(lyricsView);
            lyricsView.setFullScreenMode(true);
            return;
         }
      }
      catch(Exception ex){
      }
   }
   
   /**
    * Nothing happens while the menu is visible. After a volume-key session, the level plus one is
    * stored in config byte (2,0). For LEFT and RIGHT, a tap under 500 ticks skips a track and a
    * longer hold seeks by holdTicks*10000 microseconds. For NUM3, a hold clears the A-B loop and a
    * tap sets the next mark.
    */
   protected final void keyReleased(final int keyCode){
      if(menu.isVisible())return;
      // & and | on booleans evaluate every operand. The volume branch takes priority over the
      // LEFT, RIGHT and NUM3 branches below.
      if((volumeControl!=null) & 
      (
      (lastKey==Canvas.KEY_NUM7) |
      (lastKey==Canvas.KEY_STAR) |
      (lastAction==Canvas.UP) |
      (lastAction==Canvas.DOWN)
      )
      ){
         ConfigStore.write(2,0,(byte)(volumeControl.getLevel()+1),true);   
      }
      else if(getGameAction(keyCode)==Canvas.LEFT){
         if(holdTicks<500){
            performAction(4);
         }
         else{
            // Assigning resumePosition as well as seeking makes a later play after a pause
            // continue from the new point.
            resumePosition=player.getMediaTime()-holdTicks*10000;
            controls.seek(resumePosition);
         }
      }
      else if(getGameAction(keyCode)==Canvas.RIGHT){
         if(holdTicks<500){
            performAction(5);
         }
         else{
            resumePosition=player.getMediaTime()+holdTicks*10000;
            controls.seek(resumePosition);
         }
      }
      else if(keyCode==Canvas.KEY_NUM3){
         if(holdTicks>500){
            performAction(3);
         }
         else{
            if(!loopActive){
               performAction(2);
            }
         }
      }
      
      lastKey=0;
      lastAction=0;
   }
   
   /**
    * Converts the pointer into a 0..100 percent along the dragged bar according to its direction,
    * clamps it, and applies it to the target. For example, on a bar with y from 100 to 200 growing
    * upward, y=150 gives 100-50=50. The resulting value is shown in the overlay.
    */
   protected final void pointerDragged(final int x, final int y){
      if(dragArea<0)return;
      int i=0;
      
      try {
         int j=dragArea;
         
         if(scrollBars[j][4]==0){ // to bottom
            i=(y-scrollBars[j][1])*100/(scrollBars[j][3]-scrollBars[j][1]);
         }
         else if(scrollBars[j][4]==1){ // to top
            i=100-(y-scrollBars[j][1])*100/(scrollBars[j][3]-scrollBars[j][1]);
         }
         else if(scrollBars[j][4]==2) { // to right
            i=(x-scrollBars[j][0])*100/(scrollBars[j][2]-scrollBars[j][0]);
         }
         else if(scrollBars[j][4]==3) { // to left
            i=100-(x-scrollBars[j][0])*100/(scrollBars[j][2]-scrollBars[j][0]);
         }
         if(i>100){i=100;}else if(i<0){i=0;}
         
         if(scrollBars[j][5]==0){ // volume
         i=controls.setVolume(i);
         }
         else if(scrollBars[j][5]==1){ //speed
         // Maps the percent linearly into the rate range. With a range of 50000..200000, 50% gives
         // 125000. The overlay then shows the rate as a percent from controls.
         controls.setRate(i*(controls.maxRate-controls.minRate)/100+controls.minRate);
            i=controls.getRatePercent();
         }
         else if(scrollBars[j][5]==2){
         controls.setPitch(i*(controls.maxPitch-controls.minPitch)/100+controls.minPitch);
            i=controls.getPitchSemitones();
         }
         // show value panel
         overlayText=" "+i;
      } catch (Exception e) {
      }
   }
   
   /**
    * Ends any drag and hides the value overlay.
    */
   protected final void pointerReleased(final int x,final int y){
      dragArea=-1;
      overlayText=null;
   }
   
   /**
    * Checks in this order: the soft-key strip, the popup menu, the progress bar, the touch areas
    * and then the scroll bars. The first matching touch area or scroll bar wins.
    */
   protected final void pointerPressed(final int x, final int y){
      
      int k=0,j1=0;
      
      //Hot keys
      if(y>=getHeight()-fonts[0].getHeight()){
         // Taps on the bottom strip are sent to keyPressed as codes -21 (left half) and -22 (right
         // half), and the press then continues into the checks below.
         if(x<getWidth()/2){ //left soft key
            keyPressed(-21);
         }else{
            keyPressed(-22);
         }
      }
      
      if(menu.handlePointer(x,y))return;
      
      //in nowBar
      if(x>=nowPos[0] & y>=nowPos[1] & x<=nowPos[0]+nowPos[2] & y<=nowPos[1]+nowImage.getHeight()){   
         //Seek in Bar
         try {
            // Seeks to the duration fraction at x. For example, with a bar starting at 10 and 100
            // wide, x=60 and a duration of 200,000,000 microseconds, the seek goes to 100,000,000
            // microseconds. The product is a long, so it does not overflow int.
            controls.seek(
               (x-nowPos[0])*player.getDuration()/nowPos[2]
            );
         } catch (Exception e) {
         }
         return;
      }
      //Touch Events: Jump
      for(k=0;k<touchAreas.length;k++){
         if(x>=touchAreas[k][0] & y>=touchAreas[k][1] & x<=touchAreas[k][2] & y<=touchAreas[k][3]){
            performAction(touchAreas[k][4]);
            return;
         }               
      }
      //Drag Events: TouchScrollBar 
      for(k=0;k<scrollBars.length;k++){
         // The percent is not clamped here because the press is already inside the bar's
         // rectangle. dragArea is set even if applying the value failed, so pointerDragged keeps
         // updating the same bar.
         if(x>=scrollBars[k][0] & y>=scrollBars[k][1] & x<=scrollBars[k][2] & y<=scrollBars[k][3]){
            
         try {
            if(scrollBars[k][4]==0){ // to bottom
               j1=(y-scrollBars[k][1])*100/(scrollBars[k][3]-scrollBars[k][1]);
            }
            else if(scrollBars[k][4]==1){ // to top
               j1=100-(y-scrollBars[k][1])*100/(scrollBars[k][3]-scrollBars[k][1]);
            }
            else if(scrollBars[k][4]==2) { // to right
               j1=(x-scrollBars[k][0])*100/(scrollBars[k][2]-scrollBars[k][0]);
            }
            else if(scrollBars[k][4]==3) { // to left
               j1=100-(x-scrollBars[k][0])*100/(scrollBars[k][2]-scrollBars[k][0]);
            }               
            if(scrollBars[k][5]==0){ // volume
            controls.setVolume(j1);
            }
            else if(scrollBars[k][5]==1){ //speed
               controls.setRate(j1*(controls.maxRate-controls.minRate)/100+controls.minRate);
            }
            else if(scrollBars[k][5]==2){
               controls.setPitch(j1*(controls.maxPitch-controls.minPitch)/100+controls.minPitch);
            }
         }
         catch(Exception ex){}
               
            dragArea=k;
            return;
         }
      }
      
   }

   /**
    * Wraps the text at spaces to the screen width minus 4 and restarts the display timer. run
    * hides the panel once time milliseconds have been counted in 50 ms steps.
    */
   private void showMessage(final String text,final int time){
      msgLines=Gfx.splitText(text,fonts[0],getWidth()-4," ");
      msgHeight=msgLines.size()*fonts[0].getHeight();
      msgDuration=time;msgElapsed=0;
      msgVisible=true;
      
      this.repaint();
   }
   
   /**
    * Never returns. Each pass sleeps 50 ms, so a 500 ms message lasts about 10 passes. Player
    * failures, such as a null player before the first load, are caught so the loop keeps running.
    */
   public final void run(){
      int i=0;
      
      while(true){
         if(msgVisible){
            msgElapsed+=50;
            if(msgElapsed>=msgDuration){
               msgVisible=false;
            }
         }
         
         //SLEEP TIMER
         if(sleepTimerOn){
            // When the deadline passes, the timer disarms itself and sends the owner's exit
            // command.
            if(System.currentTimeMillis()>timerDeadline){
               sleepTimerOn=false;
               owner.commandAction(owner.exitCommand,owner);
            }
         }
         
         repaint();
         
         try{
            if(player.getState()==Player.STARTED){
               long mediaTime=player.getMediaTime();
               if(mediaTime>0){lastPosition=mediaTime;}
               
               // Once the media time reaches loopEnd, playback jumps back to loopStart, checked
               // about every 50 ms while the player is started.
               if(loopActive && mediaTime>=loopEnd){
                  controls.seek(loopStart);
               }
            }
            
            // Sync Lyrics
            if(lyricsOn && lyrics!=null){
               try{
                  // The next line (i+1) is always re-wrapped. When the index advanced by exactly
                  // one, rows 0 and 1 shift up and reuse their wrapping. Any other change rebuilds
                  // the previous and current rows from i-1 and i.
                  i=lyrics.lineIndexAt(player.getMediaTime());
                  if(lyricLine!=i){
                     Vector v1=Gfx.splitText(lyrics.lineText(i+1),fonts[lrcBox[3]],lrcBox[2],
                     " ");

                     if(lyricLine==i-1){
                        lyricWindow[0]=lyricWindow[1];
                        lyricWindow[1]=lyricWindow[2];
                     }
                     else{
                        System.out.println("LRC!BIG JUMP: From "+lyricLine+" to "+i);
                        lyricWindow[0]=Gfx.splitText(lyrics.lineText(i-1),fonts[lrcBox[3]],lrcBox[2],
                           " ");
                        lyricWindow[1]=Gfx.splitText(lyrics.lineText(i),fonts[lrcBox[3]],lrcBox[2],
                        " ");
                     }
                     lyricWindow[2]=v1;
                     lyricLine=i;
                     
                     //K-VIEW
                     lyricsView.updateLines(i);
                  }
               }
               catch(Exception ex){
               }
            }
         }catch(Exception ex){
         }
         
         try {
            Thread.sleep(50);
         } catch (Exception e) {
         }
      }
   }
   
   /**
    * Draws every non-null icon on the named layer and ignores failures of single icons. iconBar
    * must already be allocated by the skin's "IconBar_c" line.
    */
   private void drawIcons(Graphics gg,String subLayer){
      int i;
      for(i=0;i<iconBar.length;i++){
         if(iconBar[i]!=null)
         try {
            iconBar[i].draw(gg,subLayer);
         } catch (Exception e) {
            
         }
      }
   }
   
   /**
    * Loads the three images from /skin/<name>/ and scales the background to the canvas size. The
    * background's Graphics is kept so that "IconFirst" and "AlphaBox" lines are drawn into it
    * once, at load time. The rest of the skin comes from d1.txt, read line by line.
    */
   public final void loadSkin(String name){
      String s;
      String bk1;
      
      backgroundImage=Gfx.loadImage("/skin/"+name+"/bgImage.PNG");
      nowImage=Gfx.loadImage("/skin/"+name+"/Now.PNG");
      iconImage=Gfx.loadImage("/skin/"+name+"/MyIcons.PNG");
      
      Graphics g=null;
      if(backgroundImage!=null){
         backgroundImage=Gfx.scaleImage(backgroundImage,getWidth(),getHeight());
         g=backgroundImage.getGraphics();
      }
      
      try{
         s=StringUtil.readAll(getClass().getResourceAsStream("/skin/"+name+"/d1.txt"));
         int iindex=0,i,j;
         int[] ap;
         
         do{         
            // Each line is expected to end with CR LF: the character before each LF is dropped,
            // and the next line starts after the LF. A final line without a trailing newline is
            // not read.
            i=s.indexOf("\n",iindex+1)-1;
            if(i<0)break;
            bk1=s.substring(iindex,i);
            
            if(bk1.length()>0 & !bk1.startsWith(";")){
               //WRITE SKIN
               
               if(bk1.startsWith("Name")){skinInfo[0]=bk1.substring(6);}
               else if(bk1.startsWith("Author")){skinInfo[1]=bk1.substring(8);}
               else if(bk1.startsWith("Info")){skinInfo[2]=bk1.substring(7);}
               else if(bk1.startsWith("Contact")){skinInfo[3]=bk1.substring(8);}
               else if(bk1.startsWith("bgColor")){
                  // Parsed as a decimal integer.
                  bgColor=Integer.parseInt(bk1.substring("bgColor".length()+1));
               }
               //boxes
               else if(bk1.startsWith("VideoBox")){videoBox=parseRect(bk1.substring("VideoBox".length()+1),4);fitVideo();}
               else if(bk1.startsWith("NowPos")){nowPos=parseRect(bk1.substring("NowPos".length()+1),3);}
               else if(bk1.startsWith("TitleBox")){titleBox=parseRect(bk1.substring("TitleBox".length()+1),7);}
               else if(bk1.startsWith("TimeBox")){timeBox=parseRect(bk1.substring("TimeBox".length()+1),7);}
               else if(bk1.startsWith("NowTimeBox")){nowTimeBox=parseRect(bk1.substring("NowTimeBox".length()+1),7);}
               else if(bk1.startsWith("SeekTimeBox")){seekTimeBox=parseRect(bk1.substring("SeekTimeBox".length()+1),7);}
               else if(bk1.startsWith("ItemBox")){itemBox=parseRect(bk1.substring("ItemBox".length()+1),7);}
               //icons
               else if(bk1.startsWith("IconBar_")){
                  // "IconBar_c=N" allocates N slots, and "IconBar_<k>=..." fills slot k. The count
                  // line must come before any indexed line. "TOUCH" and "TCSCR" follow the same
                  // rule.
                  String bc1=bk1.substring("IconBar_".length(),bk1.indexOf("="));
                  if(StringUtil.matches(bc1,"c")){
                     iconBar=new IconItem[Integer.parseInt(bk1.substring("IconBar_c=".length()))];
                  }
                  else{
                     j=Integer.parseInt(bc1);
                     iconBar[j]=new IconItem(this,bk1.substring(1+bk1.indexOf("=")));                     
                  }
               }
               else if(bk1.startsWith("TOUCH")){
                  String bc1=bk1.substring("TOUCH".length(),bk1.indexOf("="));
                  if(StringUtil.matches(bc1,"c")){
                     touchAreas=new int[Integer.parseInt(bk1.substring("TOUCHc=".length()))][5];
                  }
                  else{
                     j=Integer.parseInt(bc1);
                     touchAreas[j]=parseRect(bk1.substring(1+bk1.indexOf("=")),5);
                  }                     
               }
               else if(bk1.startsWith("TCSCR")){
                  String bc1=bk1.substring("TCSCR".length(),bk1.indexOf("="));
                  if(StringUtil.matches(bc1,"c")){
                     scrollBars=new int[Integer.parseInt(bk1.substring("TCSCRc=".length()))][6];
                  }
                  else{
                     j=Integer.parseInt(bc1);
                     scrollBars[j]=parseRect(bk1.substring(1+bk1.indexOf("=")),6);
                  }                     
               }
               // Draw on BGI
               else if(bk1.startsWith("IconFirst") & g!=null){
                  //Icon @ Background
                  IconItem bka=new IconItem(this,bk1.substring("IconFirst".length()+1));
                  // Drawn onto the scaled background image, not the screen, so it costs nothing
                  // per paint. It is skipped when the skin has no background image.
                  bka.draw(g,"B1");
               }
               // LrcBox
               else if(bk1.startsWith("LRCBox")){
                  lrcBox=parseRect(bk1.substring("LRCBox".length()+1),10);
               }
               //Alpha Box
               else if(bk1.startsWith("AlphaBox=") & g!=null){
                  ap=parseRect(bk1.substring("AlphaBox".length()+1),6);
                  Gfx.fillAlpha(g,ap[0],ap[1],ap[2],ap[3],ap[4],ap[5]);
               }
            }
            
            iindex=i+2;            
         }while(iindex>0);
         
      }catch(Exception ex){
         System.out.println("ERROR! @LOADING SKIN");
         ex.printStackTrace();
      }
   }   
   
   /**
    * Shrinks the video box to the source aspect ratio and keeps its top-left corner. Ratios are
    * width/height scaled by 1000. For example, a 240x180 box gives 1333 and a 176x144 source gives
    * 1222; since the box is wider, the width becomes 240*1222/1333 = 220. It does nothing without
    * a video control.
    */
   void fitVideo(){
      long r1,r2;
      int w=videoBox[2],h=videoBox[3];
      int x1=videoBox[0],y1=videoBox[1];
      
      if(videoControl!=null){
         r1=1000*w/h;
         r2=1000*videoControl.getSourceWidth()/videoControl.getSourceHeight();
         if(r1>r2){
            w=(int)(w*r2/r1);
         }
         else if(r1<r2){
            h=(int)(h*r1/r2);
         }
         
         try{
            videoControl.setDisplayLocation(x1,y1);
            videoControl.setDisplaySize(w,h);
         }catch(Exception ex){}            
      }
   }
   
   /**
    * Same as the three-argument form with screen-relative prefixes accepted.
    */
   public final int[] parseRect(final String s1,final int aCnt){
      return parseRect(s1,aCnt,true);
   }   
   
   /**
    * Reads up to aCnt comma-separated integers, and slots without a field stay 0. With
    * acceptMethod, a leading H, V, R or B adds half the width, half the height above the soft-key
    * bar, the full width, or that height. For example, on a 240-wide screen "R-30" gives 210. The
    * prefix letter is removed only when the added value is non-zero.
    */
   public final int[] parseRect(final String s1, final int aCnt, final boolean acceptMethod){
      int[] delta=new int[aCnt];
      int c1=0,c2,c3=0,c4;
      
      while(true){
         c2=s1.indexOf(",",c1+1);
         if(c2==-1){c2=s1.length();}
         String bk1=s1.substring(c1,c2);

         c4=0;
         if(acceptMethod){
            if(bk1.startsWith("H")){c4=getWidth()/2;}
            else if(bk1.startsWith("V")){c4=(getHeight()-fonts[0].getHeight())/2;}
            else if(bk1.startsWith("R")){c4=getWidth();}
            else if(bk1.startsWith("B")){c4=(getHeight()-fonts[0].getHeight());}
         }
         if(c4!=0){bk1=bk1.substring(1);}
         delta[c3]=c4+Integer.parseInt(bk1);
         
         c3++;c1=c2+1;
         if(c3>=aCnt | c1<=-1 | c1>=s1.length()){break;}
      }
      return delta;
   }

   /**
    * Action 1 makes the command thread call the load off the calling thread.
    */
   public final void loadTrackInBackground(final String s){
      dispatchAction(1,s,null);
   }
   
   /**
    * Closes the stream kept from the previous "res:" or RAM load, opens the new locator by
    * loadMode, and resets the A-B loop, lyrics, resume point and title scroll. It then takes the
    * title from the metadata "title" key, falling back to the file name without its extension.
    */
   public final void loadTrack(final String s1){
      if(stream!=null){
         try{
            stream.close();
         }catch(Exception ex){}
         stream=null;
      }
      
      if(loadMode==0){
         openPlayer(s1);
      }
      else if(loadMode==1 | loadMode==2){
         openPlayerBuffered(s1);
      }
      System.out.println("Load!");
      
      resetLoop(false);
      lyricsOn=false;
      lyricWindow=new Vector[3];
      lyricLine=-9;
      resumePosition=0;
      titleBox[6]=0;
      
      try{
         trackTitle="";
         
         MetaDataControl md=null;
         if((md=(MetaDataControl)player.getControl("MetaDataControl"))!=null){
            trackTitle=md.getKeyValue("title");
                 if(trackTitle==null){trackTitle=" ";}
            else if(trackTitle.length()<1){trackTitle=" ";}
            // A first character of 0 or at least 255 is treated as unreadable metadata for .mp3
            // files, and the title is dropped.
            if(trackTitle.charAt(0)<=0 | trackTitle.charAt(0)>=(char)255){
               if(s1.toLowerCase().endsWith(".mp3"))trackTitle="";
            }

                 // The identity test matches the " " literal assigned above, because equal string
                 // literals share one interned object.
                 if(trackTitle==" "){trackTitle="";}
            else if(StringUtil.matches(trackTitle,"unknown")){trackTitle="";}
         }
      }
      catch(Exception ex){}
      if(trackTitle==null | trackTitle.length()==0){
         trackTitle=StringUtil.lastSegment(s1,"/");
         
         try{
            trackTitle=trackTitle.substring(0,trackTitle.lastIndexOf('.'));
         }
         catch(Exception ex){}
      }
      System.out.println("Loaded!");
   }
   
   /**
    * Loading mode 0 creates the new player before touching the old one. If creation fails, only a
    * message is shown and the old player keeps playing. On success the new player is realized,
    * then the old one loses its listener and is stopped and closed. The new player is then
    * prefetched, attached to controls, rewound and started, and only then gets this listener.
    */
   private boolean openPlayer(final String s){
      Player p;
      p=null;
      
      try{
         // "res:" locators name a JAR resource after the prefix, and MainCanvas.mimeType supplies
         // the content type. The stream is kept so the next load can close it.
         if(s.startsWith("res:")){
            showMessage(messages[0],800);
            stream=this.getClass().getResourceAsStream(s.substring(4));
            p=Manager.createPlayer(stream,MainCanvas.mimeType(s));
         }
         else{
            showMessage(messages[1],800);
            p=Manager.createPlayer(s);
         }
      }
      catch(IOException ex){
         showMessage(messages[2]+":IO"+"\n"+ex.getMessage(),800);
      }
      catch(MediaException ex){
         showMessage(messages[2]+":Media"+"\n"+ex.getMessage(),800);
      }
      catch(Exception ex){
         showMessage(messages[2]+":Unknown"+"\n"+ex.getMessage(),800);
      }
      
      if(p!=null){
         Player backup;
         
         //PLAYER LOADED
         //__ENTER HERE IF LOADING
         loading=true;
         
         System.out.println("Temp Player ---OK");
         
         System.out.println("Start Exchange");
         
         // The player field switches to the new instance before realize, so code on other threads
         // sees the new player from here on.
         backup=player;
         player=null;
         player=p;
         p=null;
         
         System.out.println("Start Exchange ---OK");
         try{
            player.realize();
            System.out.println("realize ---OK");
            if(backup!=null){try{
                  backup.removePlayerListener(this);
                  System.out.println("Remove Play Listener");
                  backup.stop();
                  System.out.println("Stoped");
                  backup.deallocate();
                  backup.close();
               System.out.println("Closed");
               }
               catch(Exception ex){
                System.out.println("Error! While stoping player.now");
                ex.printStackTrace();
               }
            }
            
            player.prefetch();
            System.out.println("prefetch ---OK");
            controls.attach(player);
            System.out.println("Controls ---OK");
            // A failure to rewind is ignored, so playback still starts.
            try{player.setMediaTime(0);}catch(Exception ex){}
            
            controls.startPlayback();
            System.out.println("StartPlay ---OK");
            
            player.addPlayerListener(this);
            System.out.println("Listener ---OK");
         }
         catch(Exception ex){
            System.out.println("Error! While open player.now");
            ex.printStackTrace();
            showMessage(messages[3]+"\n"+ex.getMessage(),800);
            // A failed realize leaves the old player open and playing; close it.
            if(backup!=null)backup.close();
            
            //__ENTER HERE IF BAD LOADING            
            loading=false;
            return false;
         }
         System.out.println("End Of Loading2");
         
         //__ENTER HERE IF LOADED
         loading=false;
         return true;
      }
      return false;
   }   
   
   /**
    * Loading modes 1 and 2. In mode 2, a "file:" locator is read into memory through the file
    * browser's cache when its size is below the free memory measured after a gc. Otherwise the
    * locator is opened directly. prefetch realizes the player implicitly, and reapplySettings runs
    * after start so the controls' stored values take effect on the new player.
    */
   private boolean openPlayerBuffered(final String s){
      Player p;

      p=null;
      
      try{
         if(s.startsWith("res:")){
            showMessage(messages[0],800);
            stream=this.getClass().getResourceAsStream(s.substring(4));
            p=Manager.createPlayer(stream,MainCanvas.mimeType(s));
         }
         else{
            showMessage(messages[1],800);
            if(loadMode==2 & s.toLowerCase().startsWith("file:")){
               owner.fileBrowser.cache.setUrl(s);
               System.gc();
               if(owner.fileBrowser.cache.data.fileSize()<Runtime.getRuntime().freeMemory()){
                  System.out.println("WARNING: READ TO RAM");
                  stream=owner.fileBrowser.cache.openStream();
                  p=Manager.createPlayer(stream,MainCanvas.mimeType(s));
                  owner.fileBrowser.cache.close();
               }
               else{
                  System.out.println("WARNING: READ TO RAM > too big!");
                  owner.fileBrowser.cache.close();
                  p=Manager.createPlayer(s);
               }
            }
            else{
               p=Manager.createPlayer(s);
            }
         }
      }
      catch(IOException ex){
         showMessage(messages[2]+":IO"+"\n"+ex.getMessage(),800);
      }
      catch(MediaException ex){
         showMessage(messages[2]+":Media"+"\n"+ex.getMessage(),800);
      }
      catch(Exception ex){
         showMessage(messages[2]+":Unknown"+"\n"+ex.getMessage(),800);
      }
      
      //OPEN STREAM -- while streams are availible
      if(p!=null){
                  // In modes 1 and 2 the old player is closed before the new one is prefetched, so
                  // only one holds the device. Its listener goes first, so its STOPPED event
                  // reaches no one (as in openPlayer).
                  if(player!=null){                 
                     try{player.removePlayerListener(this);player.stop();}catch(Exception ex){}
                     player.close();
                  }
                  
                  player=null;
                  player=p;
                  try{
                     // Unlike openPlayer, the loading flag is not set here. The listener is added
                     // last, so the new player's start events are not seen.
                     player.prefetch();
                  controls.attach(player);
                  controls.startPlayback();
                  controls.reapplySettings();
                  
                  player.addPlayerListener(this);
                  }
                  catch(Exception ex){
                     showMessage(messages[3]+"\n"+ex.getMessage(),800);
                     p=null;
                     return false;
                  }
         return true;
      }
      return false;
   }
   
   /**
    * Each call starts a new PlayerCommandThread with the action code and the path. This class uses
    * code 1 to load and code 2 to save.
    */
   private void dispatchAction(final int action,final String line,final String line1){
      new PlayerCommandThread(this).start(action,line,null);
   }   
    
   /**
    * Takes microseconds and returns "mm:ss", with minutes growing past 99 as needed. For example,
    * 125,000,000 becomes 125 s, which gives "02:05". A negative time, such as an unknown duration
    * of -1, gives "00:00".
    */
   private static String formatTime(final long time){
      int pos;
      String s1="";   
      
      pos=(int)(time/1000);
      int seconds,m;
      
      seconds=pos/1000;
      m=seconds/60;
      
      if(m>=10){
         s1+=m+":";
      }
      else if(m>0){
         s1="0"+m+":";
      }
      else{s1="00:";}

      if(seconds>=60){seconds%=60;}
      if(seconds>=10){
         s1+=seconds+"";
      }
      else if(seconds>0){
         s1+="0"+seconds+"";
      }
      else{
         s1+="00";
      }
      
      return s1;
   }   
   
   /**
    * Clears both marks and deactivates the loop. The message is optional.
    */
   private void resetLoop(final boolean showAlert){
      loopStart=0;
      loopEnd=0;
      loopActive=false;
      if(showAlert)showMessage(Lang.getText(219),1000);
   }

   /**
    * Routes string ids from the popup menu and the owner. "System.Hide" and "System.Show" toggle
    * video visibility, and MODE, OTHER and LRC carry a numeric suffix.
    */
   public final void handleCommand(final String s1){
      if(s1.equals("System.Right")){
         performAction(19);
      }
      else if(s1.equals("System.Hide")){
         if(videoControl!=null)
         videoControl.setVisible(false);
      }
      else if(s1.equals("System.Show")){
         if(videoControl!=null)
         videoControl.setVisible(true);
      }
      else if(s1.startsWith("MODE=")){
         // Unchecks the old mode entry before changing modeIndex, so only one entry stays checked,
         // and persists the new mode to config byte (2,1).
         menu.items[0].children[modeIndex].checked=false;
         modeIndex=Integer.parseInt(s1.substring("MODE=".length()));
         ConfigStore.write(2,1,(byte)modeIndex,true);
         menu.items[0].children[modeIndex].checked=true;
      }
      else if(s1.startsWith("OTHER=")){
          int i=Integer.parseInt(s1.substring("OTHER=".length()));
          if(i==0){performAction(18);}
             else if(i==1){performAction(16);}
             else if(i==2){performAction(17);}
             else if(i==3){performAction(21);}
      }
      else if (s1=="PLAYING"){
         performAction(20);
      }
      else if (s1=="MINFO"){  
      // Shows the track label, content type and duration. Any failure, such as no player yet,
      // leaves the current screen unchanged.
      try{
        infoForm.deleteAll();
        infoForm.append(new StringItem(infoLabels[0],playingList.getString(currentIndex)));
        infoForm.append(new StringItem(infoLabels[1],player.getContentType()));
        infoForm.append(new StringItem(infoLabels[2],formatTime(player.getDuration())));
        owner.display.setCurrent(infoForm);
      }
      catch(Exception ex){}
      }
      else if (s1.startsWith("LRC=")){
         int i=Integer.parseInt(s1.substring("LRC=".length()));
           if(i==0){performAction(15);}
           else if(i==1){performAction(22);}
      }
   }
   
   public final void commandAction(final Command c,final Displayable d){
      if(d.equals(playingList)){
         if(c.equals(List.SELECT_COMMAND)){
            // Passes the difference as an offset. For example, index 2 with row 5 selected calls
            // skipTrack(3).
            skipTrack(playingList.getSelectedIndex()-currentIndex);
         }
         showPlayer();
         return;
      }
      if(d.equals(timerBox)){
         if(c.equals(backCommand)){
            showPlayer();
            return;
         }
         else if(c.equals(timerCommand)){
           try{
            long j;
            // Minutes times 60000 gives milliseconds, so "10" arms the timer ten minutes from now.
            // Bad input shows an error alert and stays on the text box.
            j=Long.parseLong(timerBox.getString())*1000*60;
            timerDeadline=System.currentTimeMillis()+j;
            sleepTimerOn=true;
            menu.items[menu.cursors[0]].children[menu.cursors[1]].checked=true;
            showMessage(Lang.replaceAll("%x%",timerBox.getString(),Lang.getText(215)),2000);
            showPlayer();
            return;
           }
           catch(Exception ex){
            ex.printStackTrace();
            owner.showAlert(Lang.getText(214),AlertType.ERROR);
           }
         }
      }
      else if(d.equals(infoForm)){
         if(c.equals(backCommand))showPlayer();
      }
   }
   
   /**
    * The list row shows only the part after the last "/", while playlist keeps the full locator.
    */
   public final void addTrack(final String s){
      playlist.addElement(s);
      playingList.append(StringUtil.lastSegment(s,"/"),null);
   }
   
   /**
    * Besides showing this canvas, it sizes the popup menu layout to the current canvas and font.
    */
   public final void showPlayer(){
      owner.display.setCurrent(this);
      setFullScreenMode(true);
      PopupMenu.configure(getWidth(),getHeight(),fonts[0]);
   }
   
   /**
    * currentIndex is left as it is. skipTrack checks its target against the new size.
    */
   public final void clearPlaylist(){
      playingList.deleteAll();
      playlist.removeAllElements();
   }
  
}
